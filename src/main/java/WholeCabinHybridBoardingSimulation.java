/*
 * Holds the fixed settings, cabin layouts, state and label enums, and mutable record types for a
 * boarding simulation that runs numbered scenarios over a whole cabin with two aisles. Static
 * constants fix the run: scenario count, seed, occupancy, entry headway ranges, tick limits and
 * output paths. ScenarioConfig freezes one scenario's inputs, and Passenger, DependencyRegion and
 * DependencyTrace carry per-tick state. ScenarioResult gathers counters and labels that end in one
 * status string. The instance fields tie a simulation object to one config, one Random, and the
 * row count and seat letters of its cabin.
 */
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

/**
 * Everything static here is shared by all scenarios; only the four instance fields below differ
 * per simulation object.
 */
public class WholeCabinHybridBoardingSimulation {
    static final int EXPERIMENT_NUMBER = 67;
    static final String BUILD_TAG = "STRESS-EXP67-RUNTIME-OPERATIONAL-CONFIGURATION-CONSOLIDATION-AUDIT-001";
    static final String EXPERIMENT_TITLE = "RUNTIME OPERATIONAL CONFIGURATION CONSOLIDATION";
    /**
     * A whole-number percentage, so 85 means 85 out of 100.
     */
    static final int BOARDING_THRESHOLD_PERCENT = 85;

    static final boolean POLICY_CATALOGUE_ENABLED = true;
    static final boolean RECOMMENDATION_ENGINE_ENABLED = true;
    /**
     * The precedence profile and the two reserved profiles are plain labels; nothing in this class
     * branches on them.
     */
    static final String PRECEDENCE_PROFILE = "STANDARD";
    static final String FUTURE_TIMING_PROFILE = "RESERVED_NOT_EXECUTABLE";
    static final String FUTURE_HUMAN_BEHAVIOUR_PROFILE = "RESERVED_NOT_EXECUTABLE";
    static final boolean CUMULATIVE_POLICY_COMPOSITION_ENABLED = false;

    static final int NUMBER_OF_SCENARIOS = 30;
    static final int TARGET_SCENARIO = 14;
    static final long EXPERIMENT_SEED = 9783790101901L;
    /**
     * A single-element array, so every scenario draws from the same occupancy of 0.98.
     */
    static final double[] OCCUPANCY_OPTIONS = {0.98};

    // Pairs of {minimum, maximum} entry headway in ticks.
    static final int[][] HEADWAY_OPTIONS = {{0,0},{0,1},{0,2},{1,2},{1,3}};

    /**
     * A run that neither completes nor stalls before this many ticks is reported by
     * ScenarioResult.status() as MAX_TICKS_REACHED.
     */
    static final int MAX_TICKS = 30_000;

    /**
     * Measured in ticks, like ticksWithoutNewSeat in ScenarioResult; a stalled result reports
     * STALL_DETECTED unless it also completed.
     */
    static final int STALL_TICK_LIMIT = 1_500;
    /**
     * The cluster and region limits are counts of passengers, tiles or ticks, not percentages.
     */
    static final int CLUSTER_MIN_DEPENDENCY_OCCUPANTS = 3;
    static final int CLUSTER_MAX_INTERNAL_GAP = 1;
    static final int REGION_LOCAL_TILE_MARGIN = 1;
    static final int LIFECYCLE_CONFIRMATION_TICKS = 3;

    static final boolean VERBOSE_TICK_OUTPUT = false;
    static final boolean PRINT_STALL_DIAGNOSTICS = true;
    /**
     * Escaped backslashes make this an absolute Windows-style path; Paths.get only builds the Path
     * and neither checks nor creates the file or its folders.
     */
    static final Path HUMAN_RESULTS_PATH = Paths.get("C:\\Intel\\airline\\results.txt");

    static final Path CSV_RESULTS_PATH = Paths.get("C:\\Intel\\airline\\results.csv");

    /**
     * Marks an empty slot; it matches the -1 that Passenger uses as the default for unset ticks,
     * positions and blocker ids.
     */
    static final int EMPTY = -1;

    final ScenarioConfig config;
    final Random random;
    final int rows;
    final char[] seatLetters;

    /**
     * Seat-block bounds are zero-based indices into seatLetters and are inclusive. In 2-4-2, for
     * example, leftOuterEnd 1 is B, the middle runs from 2 (C) to 5 (F), and the right block
     * starts at 6 (G). Every constant keeps middleStart = leftOuterEnd + 1 and rightOuterStart =
     * middleEnd + 1, so each seat belongs to exactly one block. The layout string only mirrors
     * this for display.
     */
    enum CabinConfiguration {
        TWO_FOUR_TWO("2-4-2", 30, new char[]{'A','B','C','D','E','F','G','H'}, 1, 2, 5, 6,
                "A B | LEFT AISLE | C D E F | RIGHT AISLE | G H"),
        THREE_THREE_THREE("3-3-3", 32, new char[]{'A','B','C','D','E','F','G','H','I'}, 2, 3, 5, 6,
                "A B C | LEFT AISLE | D E F | RIGHT AISLE | G H I"),
        THREE_FOUR_THREE("3-4-3", 36, new char[]{'A','B','C','D','E','F','G','H','I','J'}, 2, 3, 6, 7,
                "A B C | LEFT AISLE | D E F G | RIGHT AISLE | H I J");

        /**
         * The field called name holds the short form such as "2-4-2", while the inherited
         * Enum.name() method still returns the constant identifier such as "TWO_FOUR_TWO".
         */
        final String name; final int rows; final char[] seatLetters; final int leftOuterEnd; final int middleStart; final int middleEnd; final int rightOuterStart; final String layout;
        /**
         * The seatLetters array is stored by reference with no copy, so writing to it would change
         * the layout for every user of that constant.
         */
        CabinConfiguration(String name, int rows, char[] seatLetters, int leftOuterEnd, int middleStart, int middleEnd, int rightOuterStart, String layout) { this.name=name; this.rows=rows; this.seatLetters=seatLetters; this.leftOuterEnd=leftOuterEnd; this.middleStart=middleStart; this.middleEnd=middleEnd; this.rightOuterStart=rightOuterStart; this.layout=layout; }
        /**
         * Gives 30 × 8 = 240 seats for 2-4-2, 32 × 9 = 288 for 3-3-3 and 36 × 10 = 360 for 3-4-3.
         */
        int totalSeats() { return rows * seatLetters.length; }
    }

    enum AisleSide { LEFT, RIGHT }
    /**
     * The constants are listed from boarding to seated, but the enum itself enforces no transition
     * order.
     */
    enum PassengerState { WAITING_TO_ENTER, MOVING_IN_AISLE, WAITING_AT_ROW, IN_SEAT_EVENT, SEATED }
    /**
     * The phases follow the steps of a seat event in which seated blockers make way, though
     * nothing here stops a phase being skipped.
     */
    enum EventPhase { BLOCKERS_STAND, BLOCKERS_ENTER_AISLE, TARGET_SITS, BLOCKERS_RESEAT, COMPLETE }

    /**
     * A classification label stored in ScenarioResult.yieldDependencyType; UNCLASSIFIED and
     * NO_YIELD_OCCUPANT cover cases that fit no specific pattern.
     */
    enum YieldDependencyType { OPEN_CHAIN_TO_ROW_EVENT, CLOSED_PASSENGER_CYCLE, REAR_BOUNDARY_LOCK, ACTIVE_EVENT_TRANSIENT, MIDDLE_BANK_RESERVATION_CHAIN, DISCONNECTED_OR_STALE_REFERENCE, MIXED_MULTIPLE_YIELD_OCCUPANTS, NO_YIELD_OCCUPANT, UNCLASSIFIED }
    /**
     * Stored in ScenarioResult.finalSnapshotDependencyType to describe dependencies as they stand
     * at the last tick.
     */
    enum FinalSnapshotDependencyType { LINKED_ROW_EVENT_CHAIN, YIELD_TILE_OCCUPIED_BY_MOVING_PASSENGER, REAR_BOUNDARY_LOCK, CURRENT_ACTIVE_EVENT, CURRENT_RESERVATION_CONFLICT, YIELD_SPACE_AVAILABLE, STALE_OR_DISCONNECTED_REFERENCE, MULTIPLE_MIXED_OCCUPANTS, UNCLASSIFIED }
    enum DatasetMode { STANDARD_DETERMINISTIC_DATASET, FINAL_TWO_ROW_RISK_DISPERSION_DATASET, FINAL_TWO_ROW_SAME_ROW_PRESERVATION_DATASET }

    /**
     * Each plugin maps to exactly one DatasetMode and each mode is used by exactly one plugin, so
     * a plugin fixes which dataset a scenario uses.
     */
    enum DeterministicPolicyPlugin {
        REFERENCE_ADMISSION_ORDER(DatasetMode.STANDARD_DETERMINISTIC_DATASET),
        TWO_ROW_RISK_DISPERSION_ADMISSION_ORDER(DatasetMode.FINAL_TWO_ROW_RISK_DISPERSION_DATASET),
        TWO_ROW_SAME_ROW_PRESERVATION_ADMISSION_ORDER(DatasetMode.FINAL_TWO_ROW_SAME_ROW_PRESERVATION_DATASET);

        final DatasetMode datasetMode;

        DeterministicPolicyPlugin(DatasetMode datasetMode) { this.datasetMode = datasetMode; }
    }

    enum PolicyMutationScope {
        ADMISSION_ORDER,
        PASSENGER_ELIGIBILITY,
        GROUP_INTEGRITY,
        ACCESSIBILITY_PRIORITY,
        CONGESTION_DISTRIBUTION
    }

    enum CompositionRole {
        ACTIVE_CONTROLLER,
        ADVISORY_CONSTRAINT,
        DEFERRED_BY_PRECEDENCE
    }

    /**
     * An immutable label for a policy module. This class does not say whether a higher or lower
     * precedence value wins.
     */
    static final class PolicyModuleDescriptor {
        final String moduleName;
        final PolicyMutationScope mutationScope;
        final int precedence;
        final String objective;

        PolicyModuleDescriptor(String moduleName, PolicyMutationScope mutationScope, int precedence, String objective) {
            this.moduleName = moduleName;
            this.mutationScope = mutationScope;
            this.precedence = precedence;
            this.objective = objective;
        }
    }

    /**
     * Pairs a module with the role it was given during composition and a free-text reason for that
     * role.
     */
    static final class CompositionResolution {
        final PolicyModuleDescriptor module;
        final CompositionRole role;
        final String reason;

        CompositionResolution(PolicyModuleDescriptor module, CompositionRole role, String reason) {
            this.module = module;
            this.role = role;
            this.reason = reason;
        }
    }

    /**
     * An immutable snapshot of one scenario's inputs. Only datasetMode is checked: a null mode
     * throws NullPointerException at construction. Cabin may be null, occupancy is not
     * range-checked, and minEntryHeadway is not checked against maxEntryHeadway.
     */
    static final class ScenarioConfig {
        final int scenarioNumber; final long seed; final CabinConfiguration cabin; final double occupancyRate; final int minEntryHeadway; final int maxEntryHeadway; final boolean guardedForwardYieldEnabled; final boolean congestionClusteringEnabled; final boolean dependencyRegionLifecycleEnabled; final boolean lifecycleConfirmationEnabled; final boolean stateChangeGatingEnabled; final boolean hierarchicalRegionPriorityEnabled; final DatasetMode datasetMode;
        ScenarioConfig(int scenarioNumber, long seed, CabinConfiguration cabin, double occupancyRate, int minEntryHeadway, int maxEntryHeadway, boolean guardedForwardYieldEnabled, boolean congestionClusteringEnabled, boolean dependencyRegionLifecycleEnabled, boolean lifecycleConfirmationEnabled, boolean stateChangeGatingEnabled, boolean hierarchicalRegionPriorityEnabled, DatasetMode datasetMode) {
            this.scenarioNumber=scenarioNumber; this.seed=seed; this.cabin=cabin; this.occupancyRate=occupancyRate; this.minEntryHeadway=minEntryHeadway; this.maxEntryHeadway=maxEntryHeadway; this.guardedForwardYieldEnabled=guardedForwardYieldEnabled; this.congestionClusteringEnabled=congestionClusteringEnabled; this.dependencyRegionLifecycleEnabled=dependencyRegionLifecycleEnabled; this.lifecycleConfirmationEnabled=lifecycleConfirmationEnabled; this.stateChangeGatingEnabled=stateChangeGatingEnabled; this.hierarchicalRegionPriorityEnabled=hierarchicalRegionPriorityEnabled; this.datasetMode=Objects.requireNonNull(datasetMode);
        }
    }

    /**
     * A region is tied to one aisle side by id and side, which never change. Its tile span, anchor
     * and counters are updated in place. memberPassengerIds keeps insertion order and silently
     * drops duplicate ids.
     */
    static final class DependencyRegion {
        final int id;
        final AisleSide side;
        int anchorPassengerId;
        int startTile;
        int endTile;
        int occupiedCount;
        final LinkedHashSet<Integer> memberPassengerIds = new LinkedHashSet<>();
        int createdTick;
        int lastSeenTick;
        int updates;
        boolean confirmationReached;
        String lastNegativeEvaluationSignature;

        DependencyRegion(int id, AisleSide side, int anchorPassengerId, int startTile, int endTile, int occupiedCount, Collection<Integer> memberIds, int createdTick) {
            // addAll copies the ids into this region's own set, so later changes to the caller's
            // collection do not reach it. lastSeenTick starts equal to createdTick, while updates
            // and confirmationReached start at zero and false.
            this.id = id; this.side = side; this.anchorPassengerId = anchorPassengerId; this.startTile = startTile; this.endTile = endTile; this.occupiedCount = occupiedCount; this.memberPassengerIds.addAll(memberIds); this.createdTick = createdTick; this.lastSeenTick = createdTick;
        }
        /**
         * Counts ticks inclusively and never returns less than 1. A region created at tick 10 has
         * lifetime 3 at tick 12, and a currentTick earlier than createdTick also gives 1.
         */
        int lifetime(int currentTick) { return Math.max(1, currentTick - createdTick + 1); }
    }

    /**
     * Counters start at zero and the three label strings start at NONE, UNCLASSIFIED and
     * UNPREDICTED until they are filled in.
     */
    static final class AdmissionPerturbationSignature {
        int leftDifferingPositions; int rightDifferingPositions; int leftFirstDivergence; int rightFirstDivergence; int protectedPassengersMovedLater; int protectedPassengersMovedEarlier; int maximumProtectedDelay; int maximumProtectedAdvance; int sameRowProtectedAdjacenciesBroken; int sameRowProtectedAdjacenciesCreated; int rearBoundaryOrderInversions; String mostDelayedProtectedPassenger = "NONE"; String mostAdvancedProtectedPassenger = "NONE"; String perturbationFamily = "UNCLASSIFIED"; String predictedOutcomeRule = "UNPREDICTED";
    }

    /**
     * A mutable bag of per-scenario outputs. Unset numbers read as zero, unset booleans as false,
     * and unset strings and enum fields as null, so code that formats them has to allow for null.
     */
    static final class ScenarioResult {
        int scenarioNumber; long seed; String cabin; int rows; int seatsPerRow; int totalSeats; int passengers; double occupancyRate; int minHeadway; int maxHeadway; String datasetFamily; double rowZoneConcentration; double blockerProneSeatShare; double aisleAssignmentBalance;
        int completedTicks; boolean completed; int passengersSeated; int leftMoves; int rightMoves; int leftMaxOccupied; int rightMaxOccupied; int leftSeatEvents; int rightSeatEvents; int leftSingleBlockers; int rightSingleBlockers; int leftMultipleBlockers; int rightMultipleBlockers; int leftTemporaryAisleReoccupations; int rightTemporaryAisleReoccupations;
        int middleBankReservationRequests; int middleBankReservationGranted; int middleBankReservationDenied; int simultaneousMiddleBankConflicts; double averageWaitingTicks; int longestWaitingTicks; String longestWaitingPassenger; boolean stalled; int ticksWithoutNewSeat; int remainingWaitingToEnter; int remainingMovingInAisle; int remainingWaitingAtRow; int remainingInSeatEvent; int remainingSeated; String dominantBlockingReason; int dominantBlockingReasonCount; int stalledRow; String stalledAisle; int stalledPassengerId; int longestDependencyChainLength; String longestDependencyChain; int dependencyRootPassengerId; String dependencyTerminalReason; int passengersIndirectlyAffected; int passengersWithDirectBlocker;
        int totalBlockedTicks; int totalStationaryTicks; int totalSeatEventRequests; int totalFailedSeatEventStarts; int criticalBlockerPassengerId; String criticalBlockerIdentity; int criticalBlockerDirectFanOut; int criticalBlockerTotalDescendants; int criticalBlockerTreeDepth; int criticalBlockerTreeSize; String criticalBlockerTree; int frozenComponentCount; int terminalRowEventNodeCount;
        int unresolvedInternalPassengers; int unresolvedOutsidePassengers; int unresolvedInternalNotInCriticalTree; String dominantPrerequisiteFailure; int dominantPrerequisiteFailureCount; String criticalBlockerFinalPrerequisite; int criticalBlockerRequiredBlockers; String criticalBlockerRequiredYieldTiles; String criticalBlockerUnavailableYieldTiles; String criticalBlockerYieldTileOccupants; int rowPassengersZeroBlockers; int rowPassengersOneBlocker; int rowPassengersMultipleBlockers; int totalYieldTileOccupiedFailures; int totalRearBoundaryFailures; int totalReservationFailures; int totalActiveEventDeferrals; int totalArbitrationLosses;
        YieldDependencyType yieldDependencyType; String criticalYieldOccupantTrace; int criticalYieldOccupantTraceLength; boolean dependencyCycleDetected; String dependencyCycleMembers; String dependencyTerminalPassenger; String dependencyTerminalCondition; int distinctRowEventTerminals; int requiredYieldOccupantCount; boolean allYieldOccupantsSameFrozenComponent; String finalStablePrerequisite; String criticalYieldOccupantDetails;
        FinalSnapshotDependencyType finalSnapshotDependencyType; String finalSnapshotPrerequisite; int finalSnapshotRequiredBlockers; String finalSnapshotRequiredYieldTiles; String finalSnapshotUnavailableYieldTiles; String finalSnapshotYieldOccupants; String finalSnapshotRowEventChain; int finalSnapshotRowEventChainLength; int finalSnapshotDistinctRowEvents; String finalSnapshotTerminalCondition; boolean oneEmptyTileWouldStartEvent; boolean oneTileEarlierHoldWouldPreserveSpace; int simultaneousEmptyTilesRequired; int finalRowEventDependencyChainCount; boolean activeEventExistsAtStall; boolean reservationConflictExistsAtStall;

        String experimentMode; boolean guardedForwardYieldEnabled; int releaseImminentEvaluations; int releaseImminentWindowsActivated; int releaseImminentTilesClustered; int releaseImminentPassengerHolds; int releaseImminentNextTickEventStarts; int releaseImminentWindowsWithoutEvent; int lastClusteredCandidateId; int gatekeeperUniqueEpisodes; int gatekeeperRepeatedSelections; int gatekeeperEventStarts; int gatekeeperConfirmedReleaseTiles; int gatekeeperUpstreamStartsWithin1; int gatekeeperUpstreamStartsWithin2; int gatekeeperUpstreamStartsWithin5; int gatekeeperUpstreamStartsWithin10; int gatekeeperEpisodesWithoutEffect; int gatekeeperHighestTenTickGain; int gatekeeperHighestValueEpisodeId; String gatekeeperEpisodeSummary; int priorityCandidatesEvaluated; int priorityEligibleGatekeepers; int prioritySelectionsMade; int prioritySelectionsDifferentFromFirstValid; int prioritySelectedScoreTotal; int priorityHighestSelectedScore; int priorityDirectReleasesTotal; int priorityQueuedBehindTotal;
        int rearwardYieldAttempts; int rearBoundaryFailuresEncountered; int forwardYieldFallbackEvaluations; int forwardYieldFallbackGrants; int forwardYieldFallbackOccupiedRejections; int forwardYieldEventsStarted; int forwardYieldEventsCompleted; int blockersStagedTowardCockpit; int forwardYieldGuardEvaluations; int forwardYieldGuardApprovals; int forwardYieldGuardRejections; int guardRejectedWaitingRowPassenger; int guardRejectedVulnerableMover; int guardRejectedReservationConflict; String residualStallFamily; int congestionClustersDetected; int congestionDependencyRegionsDetected; int congestionClusterActivationsWithoutIntervention; int congestionClusterExecutableCandidates; int congestionClusterRejectedCandidates; int congestionClusterCandidatesEvaluated; int congestionClusterSelections; int congestionClusterEventStarts; int congestionClusterLargestSize; int congestionClusterSelectedReleasePotential; String lastCongestionCluster; int lifecycleRegionsCreated; int lifecycleRegionUpdates; int lifecycleRegionsDissolved; int lifecycleReconstructionsAvoided; int lifecycleLargestLifetime; int lifecycleMaxSimultaneousActive; int lifecycleRegionsActiveAtEnd; String lastLifecycleEvent; int lifecycleConfirmationDeferrals; int lifecycleRegionsConfirmed; int lifecycleRegionsDissolvedBeforeConfirmation; int stateChangeEvaluationsSuppressed; int stateChangesReopeningEvaluation; int regionPriorityCompetitions; int regionPriorityRegionsRanked; int regionPrioritySelections; int regionPriorityLowerRankDeferrals; int regionPriorityHighestScore; int regionPrioritySelectedScoreTotal; int regionPriorityLeftWins; int regionPriorityRightWins; int regionPriorityTies; String lastRegionPriorityDecision;

        /**
         * The checks run in order, so a result flagged both completed and stalled reports SUCCESS;
         * only when neither flag is set does it report MAX_TICKS_REACHED.
         */
        String status() { if (completed) return "SUCCESS"; if (stalled) return "STALL_DETECTED"; return "MAX_TICKS_REACHED"; }
    }

    /**
     * Identity and seat (id, row, letter, index, aisle) are final, and everything else is per-tick
     * bookkeeping that changes in place. Ticks, aisle position and blocker ids default to -1
     * meaning not yet set, and every passenger starts as WAITING_TO_ENTER.
     */
    static final class Passenger {
        final int id; final int row; final char seatLetter; final int seatIndex; final AisleSide servingAisle; PassengerState state = PassengerState.WAITING_TO_ENTER; int aisleEntryTick = -1; int seatedTick = -1; int waitingTicks = 0; int lastStateChangeTick = 0; int lastAislePosition = -1; int lastMovementTick = 0; String lastBlockingReason = "NONE"; int aisleMoveCount = 0; int stationaryTicks = 0; int blockedTicks = 0; int blockerChangeCount = 0; int directBlockingPassengerId = -1; int previousDirectBlockingPassengerId = -1; int seatEventRequests = 0; int failedSeatEventStarts = 0; int lastBlockedTick = -1; int successfulSeatEventStarts = 0; int zeroBlockerAttempts = 0; int oneBlockerAttempts = 0; int multipleBlockerAttempts = 0; int yieldTileOccupiedFailures = 0; int rearBoundaryFailures = 0; int reservationFailures = 0; int activeEventDeferrals = 0; int arbitrationLosses = 0; int lastRequiredBlockerCount = 0; String lastPrerequisiteFailure = "NONE"; String lastRequiredYieldTiles = "NONE"; String lastUnavailableYieldTiles = "NONE"; String lastYieldTileOccupants = "NONE";
        Passenger(int id, int row, char seatLetter, int seatIndex, AisleSide servingAisle) { this.id=id; this.row=row; this.seatLetter=seatLetter; this.seatIndex=seatIndex; this.servingAisle=servingAisle; }
        /**
         * Rows are zero-based inside the model and one-based for display, so row 0 with letter C
         * prints as "1C".
         */
        String seatName() { return (row + 1) + String.valueOf(seatLetter); }
        /**
         * For example, id 7, row 4, letter B on the LEFT aisle prints as "P7->5B(LEFT)".
         */
        @Override public String toString() { return "P" + id + "->" + seatName() + "(" + servingAisle + ")"; }
    }

    /**
     * path lists the passenger ids of a dependency chain in visiting order. cycleMembers keeps
     * order without duplicates, and terminalPassengerId stays null until a terminal passenger is
     * set.
     */
    static final class DependencyTrace {
        final List<Integer> path = new ArrayList<>();
        final LinkedHashSet<Integer> cycleMembers = new LinkedHashSet<>();
        String terminalCondition = "UNCLASSIFIED";
        Integer terminalPassengerId = null;
        boolean cycleDetected = false;
        /**
         * Renders the chain with known passengers expanded and unknown ids printed bare, then
         * appends the terminal condition in brackets.
         */
        String format(Map<Integer, Passenger> map) {
            // An empty path returns "NONE" even when terminalCondition or cycle data has been set.
            if (path.isEmpty()) return "NONE";
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < path.size(); i++) {
                if (i > 0) builder.append(" -> ");
                // Unboxing means a null element in path throws NullPointerException here.
                int intValue = path.get(i);
                Passenger passenger = map.get(intValue);
                builder.append("P").append(intValue);
                // The tile is printed as lastAislePosition + 1, so a passenger still at the
                // default -1 shows as "@tile0". For example, P3 at row 1, seat D, RIGHT aisle,
                // MOVING_IN_AISLE, position 4 prints as "P3(2D/RIGHT/MOVING_IN_AISLE@tile5)".
                if (passenger != null) builder.append("(").append(passenger.seatName()).append("/").append(passenger.servingAisle).append("/").append(passenger.state).append("@tile").append(passenger.lastAislePosition + 1).append(")");
            }
            builder.append(" -> [").append(terminalCondition).append("]");
            return builder.toString();
        }
    }

}
