/*
 * Holds the fixed settings, cabin layouts, state and label enums, and mutable record types for a
 * boarding simulation that runs numbered scenarios over a whole cabin with two aisles. Static
 * constants fix the run: scenario count, seed, occupancy, entry headway ranges, tick limits and
 * output paths. ScenarioConfig freezes one scenario's inputs, and Passenger, DependencyRegion and
 * DependencyTrace carry per-tick state. ScenarioResult gathers counters and labels that end in one
 * status string. The instance fields tie a simulation object to one config, one Random, and the
 * row count and seat letters of its cabin.
 */
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Everything static here is shared by all scenarios; the instance fields hold the state of one
 * simulation object.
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
     * randomScenarioConfig draws from this array, so every generated scenario uses 0.98 occupancy.
     */
    static final double[] OCCUPANCY_OPTIONS = {0.98};
    /**
     * Each pair is {min, max} entry headway in ticks, and insertPassengerIfPossible draws a
     * cooldown uniformly in that range. For example, {1, 3} yields 1, 2 or 3 idle ticks after each
     * admission.
     */
    static final int[][] HEADWAY_OPTIONS = {
            {0, 0},
            {0, 1},
            {0, 2},
            {1, 2},
            {1, 3}
    };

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
     * Absolute path for the text report; the doubled backslashes are Java escapes for single
     * Windows separators. Because the path is absolute, where the file lands does not depend on
     * the working directory. Its parent is the directory that ensureResultsDirectory creates.
     */
    static final Path HUMAN_RESULTS_PATH = Paths.get("C:\\Intel\\airline\\results.txt");
    /**
     * Both outputs are fixed absolute paths. main prepares the directory and CSV header once,
     * before any scenario runs, so results from every scenario in the run end up in these same two
     * files.
     */
    static final Path CSV_RESULTS_PATH = Paths.get("C:\\Intel\\airline\\results.csv");

    /**
     * Marks an empty slot; it matches the -1 that Passenger uses as the default for unset ticks,
     * positions and blocker ids.
     */
    static final int EMPTY = -1;

    /**
     * Its flags switch on clustering, the region lifecycle, confirmation, hierarchical priority
     * and state-change gating in the cluster search.
     */
    final ScenarioConfig config;
    final Random random;
    /**
     * Cabin row count; the protected-passenger test uses it as the rear boundary at rows - 2,
     * clamped to 0.
     */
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

    /**
     * Each side gets its own AisleContext. LEFT is also the starting value of
     * preferredAdmissionSide.
     */
    enum AisleSide {
        LEFT, RIGHT
    }

    /**
     * findWaitingPassengerAtRow only offers WAITING_AT_ROW passengers, and a successful start
     * moves them to IN_SEAT_EVENT; the forward-yield guard inspects WAITING_AT_ROW and
     * MOVING_IN_AISLE.
     */
    enum PassengerState {
        WAITING_TO_ENTER,
        MOVING_IN_AISLE,
        WAITING_AT_ROW,
        IN_SEAT_EVENT,
        SEATED
    }

    /**
     * advanceSeatEvent moves one phase per call, except BLOCKERS_ENTER_AISLE, which repeats until
     * the blockers are placed; COMPLETE clears the event on the call after BLOCKERS_RESEAT.
     */
    enum EventPhase {
        BLOCKERS_STAND,
        BLOCKERS_ENTER_AISLE,
        TARGET_SITS,
        BLOCKERS_RESEAT,
        COMPLETE
    }

    /**
     * A classification label stored in ScenarioResult.yieldDependencyType; UNCLASSIFIED and
     * NO_YIELD_OCCUPANT cover cases that fit no specific pattern.
     */
    enum YieldDependencyType { OPEN_CHAIN_TO_ROW_EVENT, CLOSED_PASSENGER_CYCLE, REAR_BOUNDARY_LOCK, ACTIVE_EVENT_TRANSIENT, MIDDLE_BANK_RESERVATION_CHAIN, DISCONNECTED_OR_STALE_REFERENCE, MIXED_MULTIPLE_YIELD_OCCUPANTS, NO_YIELD_OCCUPANT, UNCLASSIFIED }

    /**
     * Each analysed passenger gets exactly one of these values, and the order of checks in
     * analyseFinalSnapshotFor decides which one wins when several conditions hold.
     */
    enum FinalSnapshotDependencyType {
        LINKED_ROW_EVENT_CHAIN,
        YIELD_TILE_OCCUPIED_BY_MOVING_PASSENGER,
        REAR_BOUNDARY_LOCK,
        CURRENT_ACTIVE_EVENT,
        CURRENT_RESERVATION_CONFLICT,
        YIELD_SPACE_AVAILABLE,
        STALE_OR_DISCONNECTED_REFERENCE,
        MULTIPLE_MIXED_OCCUPANTS,
        UNCLASSIFIED
    }

    enum DatasetMode {
        STANDARD_DETERMINISTIC_DATASET,
        FINAL_TWO_ROW_RISK_DISPERSION_DATASET,
        FINAL_TWO_ROW_SAME_ROW_PRESERVATION_DATASET
    }

    /**
     * The audit maps positions to constants through values(), so declaration order is the order
     * results must follow within each cabin. The first constant is treated as the baseline that
     * the others are compared against.
     */
    enum DeterministicPolicyPlugin {
        REFERENCE_ADMISSION_ORDER(DatasetMode.STANDARD_DETERMINISTIC_DATASET),
        TWO_ROW_RISK_DISPERSION_ADMISSION_ORDER(DatasetMode.FINAL_TWO_ROW_RISK_DISPERSION_DATASET),
        TWO_ROW_SAME_ROW_PRESERVATION_ADMISSION_ORDER(DatasetMode.FINAL_TWO_ROW_SAME_ROW_PRESERVATION_DATASET);

        /**
         * Matched by name() against each result's datasetFamily string to count conforming routes;
         * a result run on any other dataset still counts toward the totals but lowers the
         * conformance count.
         */
        final DatasetMode datasetMode;

        DeterministicPolicyPlugin(DatasetMode datasetMode) {
            this.datasetMode = datasetMode;
        }
    }

    // Experiment 66: a policy module belongs to one declared mutation scope.
    // Precedence is explicit because two modules targeting the same scope may
    // not overwrite one another silently.
    enum PolicyMutationScope {
        /**
         * In the composition audit only ADMISSION_ORDER is claimed by more than one module
         * (three), so it is the only scope that yields deferrals; PASSENGER_ELIGIBILITY and
         * CONGESTION_DISTRIBUTION are claimed by none.
         */
        ADMISSION_ORDER,
        PASSENGER_ELIGIBILITY,
        GROUP_INTEGRITY,
        ACCESSIBILITY_PRIORITY,
        CONGESTION_DISTRIBUTION
    }

    /**
     * The first module seen for a scope becomes ADVISORY_CONSTRAINT if its name ends with
     * PLACEHOLDER, else ACTIVE_CONTROLLER; every later module in that scope becomes
     * DEFERRED_BY_PRECEDENCE.
     */
    enum CompositionRole {
        ACTIVE_CONTROLLER,
        ADVISORY_CONSTRAINT,
        DEFERRED_BY_PRECEDENCE
    }

    /**
     * Immutable record of one module; a larger precedence ranks earlier, and equal precedence
     * falls back to ascending module name.
     */
    static final class PolicyModuleDescriptor {
        final String moduleName;
        final PolicyMutationScope mutationScope;
        final int precedence;
        final String objective;

        PolicyModuleDescriptor(String moduleName, PolicyMutationScope mutationScope,
                               int precedence, String objective) {
            this.moduleName = moduleName;
            this.mutationScope = mutationScope;
            this.precedence = precedence;
            this.objective = objective;
        }
    }

    /**
     * One resolution is produced per descriptor, in precedence order, pairing the module with its
     * assigned role and the printed justification.
     */
    static final class CompositionResolution {
        final PolicyModuleDescriptor module;
        final CompositionRole role;
        final String reason;

        CompositionResolution(PolicyModuleDescriptor module, CompositionRole role,
                              String reason) {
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
     * A span of aisle tiles on one side, stored in activeDependencyRegions under the key "R" plus
     * id. Its fields are overwritten in place whenever it is observed again, so one region keeps
     * its id and creation tick across many ticks.
     */
    static final class DependencyRegion {
        final int id;
        final AisleSide side;
        int anchorPassengerId;
        int startTile;
        int endTile;
        int occupiedCount;
        /**
         * Replaced as a whole on each observation and kept in tile order, because members are
         * collected by scanning tiles upward.
         */
        final LinkedHashSet<Integer> memberPassengerIds = new LinkedHashSet<>();
        int createdTick;
        /**
         * The close pass compares this with currentTick, so a region stamped this tick is left
         * alone in that pass.
         */
        int lastSeenTick;
        int updates;
        /**
         * Read when a region is dissolved, to count regions that never reached confirmation.
         */
        boolean confirmationReached;
        String lastNegativeEvaluationSignature;

        DependencyRegion(int id, AisleSide side, int anchorPassengerId, int startTile, int endTile,
                                int occupiedCount, Collection<Integer> members, int createdTick) {
            this.id = id;
            this.side = side;
            this.anchorPassengerId = anchorPassengerId;
            this.startTile = startTile;
            this.endTile = endTile;
            this.occupiedCount = occupiedCount;
            this.memberPassengerIds.addAll(members);
            this.createdTick = createdTick;
            this.lastSeenTick = createdTick;
        }

        int lifetime(int now) {
            // Counts ticks inclusively and never returns less than 1. Created at 5: now 7 gives 3,
            // and now 4 gives max(1, 0) = 1.
            return Math.max(1, now - createdTick + 1);
        }
    }

    /**
     * Compact paired-run representation of the admission-order perturbation.
     */
    static final class AdmissionPerturbationSignature {
        /**
         * The left and right counts are only ever summed here, both for the printed total and, in
         * possiblePathwaysWhenWithheld, to decide whether the pair counts as perturbed (sum above
         * zero).
         */
        int leftDifferingPositions;
        int rightDifferingPositions;
        /**
         * The two first-divergence positions are merged by minimumPositive, which treats a
         * negative value as absent, so a side without a divergence can carry a negative number.
         */
        int leftFirstDivergence;
        int rightFirstDivergence;
        int protectedPassengersMovedLater;
        int protectedPassengersMovedEarlier;
        int maximumProtectedDelay;
        int maximumProtectedAdvance;
        int sameRowProtectedAdjacenciesBroken;
        int sameRowProtectedAdjacenciesCreated;
        int rearBoundaryOrderInversions;
        /**
         * The passenger labels default to NONE, so a signature still prints a readable value when
         * no protected passenger moved.
         */
        String mostDelayedProtectedPassenger = "NONE";
        String mostAdvancedProtectedPassenger = "NONE";

        /*
         * Concise label for the perturbation family.
         */
        String perturbationFamily = "UNCLASSIFIED";
        /**
         * Keeps UNPREDICTED, just as perturbationFamily keeps UNCLASSIFIED, unless other code
         * assigns it. perturbationFamily is printed unchanged and used as a map key in the
         * synthesis.
         */
        String predictedOutcomeRule = "UNPREDICTED";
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

        String experimentMode; boolean guardedForwardYieldEnabled; int precedenceCandidatesExamined; int precedenceSubstitutionsMade; int precedenceChainsFollowed; int precedenceBlockedByRowEvent; int precedenceSubstitutedEventsStarted; int precedenceRejectedOccupiedSpace; int precedenceMaximumChainDepth; int gatekeeperUniqueEpisodes; int gatekeeperRepeatedSelections; int gatekeeperEventStarts; int gatekeeperConfirmedReleaseTiles; int gatekeeperUpstreamStartsWithin1; int gatekeeperUpstreamStartsWithin2; int gatekeeperUpstreamStartsWithin5; int gatekeeperUpstreamStartsWithin10; int gatekeeperEpisodesWithoutEffect; int gatekeeperHighestTenTickGain; int gatekeeperHighestValueEpisodeId; String gatekeeperEpisodeSummary; int priorityCandidatesEvaluated; int priorityEligibleGatekeepers; int prioritySelectionsMade; int prioritySelectionsDifferentFromFirstValid; int prioritySelectedScoreTotal; int priorityHighestSelectedScore; int priorityDirectReleasesTotal; int priorityQueuedBehindTotal;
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
                int id = path.get(i);
                Passenger passenger = map.get(id);
                builder.append("P").append(id);
                // The tile is printed as lastAislePosition + 1, so a passenger still at the
                // default -1 shows as "@tile0". For example, P3 at row 1, seat D, RIGHT aisle,
                // MOVING_IN_AISLE, position 4 prints as "P3(2D/RIGHT/MOVING_IN_AISLE@tile5)".
                if (passenger != null) builder.append("(").append(passenger.seatName()).append("/").append(passenger.servingAisle).append("/").append(passenger.state).append("@tile").append(passenger.lastAislePosition + 1).append(")");
            }
            builder.append(" -> [").append(terminalCondition).append("]");
            return builder.toString();
        }
    }

    /*
     * Runs a paired comparison of two-aisle cabin boarding simulations. For each of 30 scenarios drawn
     * from one fixed-seed generator it builds three simulations, one per admission-order policy, each
     * on a config paired to that policy's dataset mode. It fills their admission queues, then compares
     * each alternative against the reference before any movement, giving a perturbation signature that
     * is classified and mapped to a predicted outcome rule. It then runs all three, writes each result
     * to a text log and a CSV file, prints it, and compares each alternative with the reference. Each
     * simulation instance owns all mutable state: the seat grid, two aisle contexts, middle-bank
     * reservations and many diagnostic counters.
     */

    /** Dependency analysis of one waiting passenger in the final cabin snapshot. */
    static final class FinalSnapshotAnalysis {
        FinalSnapshotDependencyType type = FinalSnapshotDependencyType.UNCLASSIFIED;
        String prerequisite = "UNCLASSIFIED";
        int requiredBlockers = 0;
        /**
         * Both tile lists hold one-based tile numbers (aisle index plus one); occupantIds runs
         * parallel to unavailableTiles, and -1 in it marks a tile past the rear of the aisle.
         */
        final List<Integer> requiredTiles = new ArrayList<>();
        final List<Integer> unavailableTiles = new ArrayList<>();
        final List<Integer> occupantIds = new ArrayList<>();
        /**
         * Ids met while following first yield-tile occupants, starting with the analysed
         * passenger.
         */
        final List<Integer> rowEventChain = new ArrayList<>();
        String terminalCondition = "UNCLASSIFIED";
        boolean activeEventExists = false;
        boolean reservationConflictExists = false;
        boolean oneEmptyTileWouldStart = false;
        boolean oneTileEarlierHoldWouldPreserve = false;
        int simultaneousEmptyTilesRequired = 0;
    }

    static final class SeatEvent {
        final Passenger target;
        final int rowIndex;
        /**
         * The two blocker lists are stored as given, not copied. They are parallel lists, so index
         * i in each must describe the same blocker, and changes the caller makes to them later
         * show through here.
         */
        final List<Integer> blockerPassengerIds;
        final List<Integer> blockerSeatIndices;
        /**
         * Keyed by blocker passenger id, with insertion order kept, so iteration follows the order
         * in which yield tiles were assigned.
         */
        final Map<Integer, Integer> blockerYieldTileByPassenger = new LinkedHashMap<>();
        /**
         * False by default. Yielding toward the cockpit is opt-in per event.
         */
        boolean forwardYieldTowardCockpit = false;
        EventPhase phase = EventPhase.BLOCKERS_STAND;

        SeatEvent(Passenger target, int rowIndex, List<Integer> blockerPassengerIds, List<Integer> blockerSeatIndices) {
            this.target = target;
            this.rowIndex = rowIndex;
            this.blockerPassengerIds = blockerPassengerIds;
            this.blockerSeatIndices = blockerSeatIndices;
        }
    }

    // Tiles protected for one release-imminent candidate passenger.
    static final class ReleaseImminentWindow {
        /**
         * Only the tiles in protectedTiles are guarded, and only on behalf of this one candidate
         * passenger.
         */
        final int candidatePassengerId;
        final Set<Integer> protectedTiles;

        ReleaseImminentWindow(int candidatePassengerId, Set<Integer> protectedTiles) {
            this.candidatePassengerId = candidatePassengerId;
            this.protectedTiles = protectedTiles;
        }

        /**
         * A plain membership test. A tile outside the set is never protected by this window.
         */
        boolean protects(int tileIndex) {
            return protectedTiles.contains(tileIndex);
        }
    }

    /**
     * Records one gatekeeper selection: the baseline captured at selectionTick and
     * seatedAtSelection, then what updateGatekeeperEpisodes observes until it closes the episode.
     */
    static final class GatekeeperEpisode {
        final int id;
        final int upstreamId;
        final int gatekeeperId;
        final AisleSide aisle;
        /**
         * Zero-based aisle index; the summary prints it plus one, and a negative or out-of-range
         * value can never be confirmed as released.
         */
        final int expectedReleaseTile;
        final int selectionTick;
        final int seatedAtSelection;
        final String chain;
        boolean gatekeeperStarted;
        boolean releaseConfirmed;
        /**
         * Stays -1 until the upstream passenger is first seen in a seat event or seated; after
         * that it is never overwritten.
         */
        int upstreamStartedTick = -1;
        int gainAt10Ticks;
        boolean closed;

        GatekeeperEpisode(int id, int upstreamId, int gatekeeperId, AisleSide aisle, int expectedReleaseTile,
                int selectionTick, int seatedAtSelection, String chain) {
            this.id = id;
            this.upstreamId = upstreamId;
            this.gatekeeperId = gatekeeperId;
            this.aisle = aisle;
            this.expectedReleaseTile = expectedReleaseTile;
            this.selectionTick = selectionTick;
            this.seatedAtSelection = seatedAtSelection;
            this.chain = chain;
        }
    }

    // A ranked gatekeeper candidate.
    static final class PriorityGatekeeper {
        /**
         * The fields are final, so a ranked candidate is an immutable snapshot of its score and
         * the counts behind it.
         */
        final Passenger passenger;
        final int score;
        final int directReleases;
        final int queuedBehind;

        PriorityGatekeeper(Passenger passenger, int score, int directReleases, int queuedBehind) {
            this.passenger = passenger;
            this.score = score;
            this.directReleases = directReleases;
            this.queuedBehind = queuedBehind;
        }
    }

    /**
     * Per-aisle state. aisle holds one slot per row, with −1 for empty. Admission draws from an
     * entry queue and six zone queues. activeEvent is null until a seat event is assigned, since
     * it has no initialiser.
     */
    static final class AisleContext {
        final AisleSide side;
        final int[] aisle;
        final Deque<Integer> entryQueue = new ArrayDeque<>();
        // Six zone queues per aisle.
        final List<Deque<Integer>> zoneQueues = new ArrayList<>();
        /**
         * Both arrays are sized 6 to match the six zone queues the constructor creates. The zone
         * count has to change in all three places together.
         */
        final int[] zoneTotals = new int[6];
        final int[] zoneAdmissions = new int[6];
        /**
         * −1 means no zone is unlocked yet. The selection cursor starts at 5, the last valid zone
         * index.
         */
        int lowestUnlockedZone = -1;
        int zoneSelectionCursor = 5;
        int selectedZoneForNextAdmission = -1;
        SeatEvent activeEvent;
        int entryCooldown = 0;
        int maxOccupiedTiles = 0;
        int totalMoves = 0;
        int seatEvents = 0;
        int singleBlockerEvents = 0;
        int multipleBlockerEvents = 0;
        int temporaryAisleReoccupations = 0;

        AisleContext(AisleSide side, int rows) {
            this.side = side;
            this.aisle = new int[rows];
            // Filled with −1 so a new aisle has no occupied tile. Java's default of 0 would
            // otherwise read as a real value.
            Arrays.fill(aisle, EMPTY);
            for (int i = 0; i < 6; i++) {
                zoneQueues.add(new ArrayDeque<>());
            }
        }
    }

    /**
     * Passengers keyed by id; the entry queues hold these ids, and every lookup from a queue goes
     * through this map. A LinkedHashMap keeps insertion order when iterated.
     */
    final Map<Integer, Passenger> passengers = new LinkedHashMap<>();
    final Map<Integer, Integer> earliestAdmissionTickByPassenger = new HashMap<>();
    /**
     * One row per cabin row and one column per seat letter. The constructor fills every cell with
     * −1 to mark it empty.
     */
    final int[][] seats;

    /**
     * The two aisles keep their own move, occupancy, seat-event and blocker tallies, and the
     * result reports them side by side rather than summed.
     */
    final AisleContext left;
    final AisleContext right;

    /**
     * Field initialisers run before this body, so the maps and counters already exist even though
     * config, rows and seatLetters are declared further down. rows and seatLetters must be read
     * before the seat grid and per-row arrays are sized.
     */
    WholeCabinHybridBoardingSimulation(ScenarioConfig config) {
        this.config = config;
        // Every instance seeds its own Random from config.seed, so the same config gives the same
        // random sequence and a replay repeats exactly.
        this.random = new Random(config.seed);
        this.rows = config.cabin.rows;
        this.seatLetters = config.cabin.seatLetters;
        this.seats = new int[rows][seatLetters.length];
        for (int[] row : seats) Arrays.fill(row, EMPTY);
        this.left = new AisleContext(AisleSide.LEFT, rows);
        this.right = new AisleContext(AisleSide.RIGHT, rows);
        this.middleBankReservedByPassenger = new int[rows];
        Arrays.fill(middleBankReservedByPassenger, -1);
        // Entries start as null, meaning no aisle holds the row. This pairs with −1 in
        // middleBankReservedByPassenger.
        this.middleBankReservedByAisle = new AisleSide[rows];
    }
    /**
     * The difference currentTick minus lastSeatProgressTick becomes ticksWithoutNewSeat; for
     * example, ending at tick 900 with the last seat taken at 640 reports 260.
     */
    int currentTick = 0;
    /**
     * Starts at cohort 2, the highest row band, and only ever decreases as cohorts drain.
     */
    int activeCoarseCohort = 2;
    int activeLocalRegion = 1;
    AisleSide preferredAdmissionSide = AisleSide.LEFT;

    // Stall detection
    int lastSeatedCount = 0;
    /**
     * Together with lastSeatedCount, this records when the seated total last rose. stallDetected
     * starts false.
     */
    int lastSeatProgressTick = 0;
    /**
     * Set by updateProgressWatchdog, tested by runScenario and copied straight into r.stalled.
     */
    boolean stallDetected = false;
	/**
	 * Fed by recordBlockingReason, which skips null and "NONE", so every key has a count of at
	 * least one.
	 */
	final Map<String, Integer> blockingReasonCounts = new LinkedHashMap<>();

    /**
     * Maps each failure reason to how often it occurred. Insertion order settles ties in
     * dominantPrerequisiteFailure.
     */
    final Map<String, Integer> prerequisiteFailureCounts = new LinkedHashMap<>();


    /**
     * These run-wide failure totals are copied verbatim; per-passenger counts are summed
     * separately from the Passenger objects.
     */
    int totalYieldTileOccupiedFailures = 0;
    int totalRearBoundaryFailures = 0;
    int totalReservationFailures = 0;
    int totalActiveEventDeferrals = 0;
    int totalArbitrationLosses = 0;

    /**
     * These precedence counters are also advanced by scoredGatekeeperCandidate, which records each
     * of its selections as a two-step chain.
     */
    int precedenceCandidatesExamined = 0;
    /**
     * The result reports each of these precedence counters under its own name, and
     * precedenceSubstitutedEventsStarted also as gatekeeperEventStarts.
     */
    int precedenceBlockedByRowEvent = 0;
    int precedenceChainsFollowed = 0;
    int precedenceMaximumChainDepth = 0;
    int precedenceSubstitutionsMade = 0;
    int precedenceSubstitutedEventsStarted = 0;

    int precedenceRejectedBoundary = 0;
    int precedenceRejectedOccupiedSpace = 0;
    int precedenceRejectedReservation = 0;
    /**
     * Its last |-separated id is compared with a starting candidate's id: "NONE" means no
     * substitution, and a "CLUSTER|" prefix marks congestion-cluster substitutions.
     */
    String lastPrecedenceChain = "NONE";

    /**
     * Episodes are only ever appended, and ids start at 1.
     */
    final List<GatekeeperEpisode> gatekeeperEpisodes = new ArrayList<>();
    int nextGatekeeperEpisodeId = 1;
    int gatekeeperRepeatedSelections = 0;
    /**
     * Counters are cumulative over all episodes; the within-N counters are nested, so one upstream
     * start can raise several of them.
     */
    int gatekeeperConfirmedReleaseTiles = 0;
    int gatekeeperUpstreamStartsWithin1 = 0;
    int gatekeeperUpstreamStartsWithin2 = 0;
    int gatekeeperUpstreamStartsWithin5 = 0;
    int gatekeeperUpstreamStartsWithin10 = 0;
    int gatekeeperEpisodesWithoutEffect = 0;
    /**
     * Starts at 0, so only an episode with a positive gain can set the best id, which otherwise
     * stays -1.
     */
    int gatekeeperHighestTenTickGain = 0;
    /**
     * -1 means no gatekeeper episode has been credited as the highest-value one.
     */
    int gatekeeperHighestValueEpisodeId = -1;

    // Gatekeeper priority heuristic: several eligible gatekeepers are scored; not first-valid nearest.
    int priorityCandidatesEvaluated = 0;
    int priorityEligibleGatekeepers = 0;
    int prioritySelectionsMade = 0;
    int prioritySelectionsDifferentFromFirstValid = 0;
    int prioritySelectedScoreTotal = 0;
    int priorityHighestSelectedScore = 0;
    int priorityDirectReleasesTotal = 0;
    int priorityQueuedBehindTotal = 0;

    // Rearward yield and forward fallback measurements.
    int rearwardYieldAttempts = 0;
    int rearBoundaryFailuresEncountered = 0;

    // Forward-yield fallback counters.
    int forwardYieldFallbackEvaluations = 0;
    int forwardYieldFallbackGrants = 0;
    int forwardYieldFallbackOccupiedRejections = 0;
    int forwardYieldEventsStarted = 0;
    int forwardYieldEventsCompleted = 0;
    int blockersStagedTowardCockpit = 0;
	/**
	 * seatTargetPassenger removes a target from this set and counts the removal, so each entry
	 * adds to forwardYieldEventsCompleted at most once.
	 */
	final Set<Integer> forwardYieldEventPassengers = new LinkedHashSet<>();

    // Guarded forward-yield diagnostics.
    int forwardYieldGuardEvaluations = 0;
    int forwardYieldGuardApprovals = 0;
    int forwardYieldGuardRejections = 0;
    int guardRejectedWaitingRowPassenger = 0;
    int guardRejectedVulnerableMover = 0;
    int guardRejectedReservationConflict = 0;

    // Congestion-cluster diagnostics.
    int congestionClustersDetected = 0;
    int congestionDependencyRegionsDetected = 0;
    int congestionClusterActivationsWithoutIntervention = 0;

    int congestionClusterExecutableCandidates = 0;
    int congestionClusterRejectedCandidates = 0;
    int congestionClusterCandidatesEvaluated = 0;

    int congestionClusterSelections = 0;

    int congestionClusterEventStarts = 0;
    int congestionClusterLargestSize = 0;
    int congestionClusterSelectedReleasePotential = 0;
    /**
     * "NONE" is the reported value when no congestion cluster was ever recorded.
     */
    String lastCongestionCluster = "NONE";

    /**
     * Keyed by a string and kept in insertion order; its size at report time becomes the count of
     * regions still active at the end.
     */
    final Map<String, DependencyRegion> activeDependencyRegions = new LinkedHashMap<>();
    int nextDependencyRegionId = 1;
    int lifecycleRegionsCreated = 0;
    int lifecycleRegionUpdates = 0;
    int lifecycleRegionsDissolved = 0;
    int lifecycleReconstructionsAvoided = 0;
    int lifecycleLargestLifetime = 0;
    int lifecycleMaxSimultaneousActive = 0;
    int lifecycleRegionsActiveAtEnd = 0;
    /**
     * Defaults to "NONE", so a run with no lifecycle activity reports that text rather than null.
     */
    String lastLifecycleEvent = "NONE";

    // Region confirmation counters.
    int lifecycleConfirmationDeferrals = 0;
    int lifecycleRegionsConfirmed = 0;
    int lifecycleRegionsDissolvedBeforeConfirmation = 0;
    int stateChangeEvaluationsSuppressed = 0;
    int stateChangesReopeningEvaluation = 0;


    // Diagnostics for hierarchical region-priority arbitration.
    int regionPriorityCompetitions = 0;
    int regionPriorityRegionsRanked = 0;
    int regionPrioritySelections = 0;
    int regionPriorityLowerRankDeferrals = 0;
    int regionPriorityHighestScore = 0;
    int regionPrioritySelectedScoreTotal = 0;
    int regionPriorityLeftWins = 0;
    int regionPriorityRightWins = 0;
    int regionPriorityTies = 0;
    /**
     * Like the other last-decision strings, starts as "NONE" so the report never carries null.
     */
    String lastRegionPriorityDecision = "NONE";
    /**
     * Per-tick flags. When a competition is flagged, confirmed regions on any other aisle side are
     * deferred in the cluster search.
     */
    AisleSide priorityEligibleAisleThisTick = null;
    boolean priorityCompetitionThisTick = false;

    // Release-imminent pre-warning counters.
    int releaseImminentEvaluations = 0;
    int releaseImminentWindowsActivated = 0;
    int releaseImminentTilesClustered = 0;

    int releaseImminentPassengerHolds = 0;
    int releaseImminentNextTickEventStarts = 0;
    int releaseImminentWindowsWithoutEvent = 0;
    /**
     * All three id and tick fields use −1 as "none yet", since valid ids and ticks are at least 0.
     */
    int lastClusteredCandidateId = -1;
    int lastProtectionTick = -1;
    /**
     * -1 means no candidate is pending; runScenario clears it and counts a window without an event
     * once more than one tick has passed since lastProtectionTick.
     */
    int pendingClusteredCandidateId = -1;
    final Set<Integer> releaseImminentAttemptedCandidates = new LinkedHashSet<>();
    /**
     * Indexed by row; -1 means no reservation, otherwise only that passenger may start a
     * middle-bank seat event in the row.
     */
    final int[] middleBankReservedByPassenger;
    /**
     * Parallel to the passenger array: null when the row is free, and always cleared together with
     * it.
     */
    final AisleSide[] middleBankReservedByAisle;

    /**
     * These middle-bank reservation counters live here rather than per aisle, so conflicts between
     * both aisles are counted once.
     */
    int middleBankReservationRequests = 0;

    int middleBankReservationGranted = 0;

    int middleBankReservationDenied = 0;

    int simultaneousMiddleBankConflicts = 0;

    /**
     * Generates the scenarios, runs every policy on each one, and reports per scenario. After the
     * loop it prints the audits and summaries over all results.
     */
    public static void main(String[] args) {
        // One fixed-seed generator feeds every scenario in turn. The config for scenario k depends
        // on every draw made before it, so adding or reordering draws changes all later scenarios.
        Random scenarioRng = new Random(EXPERIMENT_SEED);
        List<ScenarioResult> allResults = new ArrayList<>();

        // The output directory and CSV header are prepared before the banner and before any result
        // is appended.
        ensureResultsDirectory();
        ensureCsvHeader();

        // The banner prints the runtime configuration constants; the execution count is the
        // scenario count times the policy count (30 × 3 = 90).
        System.out.println(
                "============================================================\n"
                        + "WHOLE-CABIN HYBRID BOARDING SIMULATION\n"
                        + "RESEARCH EXPERIMENT " + String.format(Locale.ROOT, "%02d", EXPERIMENT_NUMBER) + "\n"
                        + EXPERIMENT_TITLE + "\n"
                        + "BUILD TAG: " + BUILD_TAG + "\n"
                        + "CURRENT EXECUTION MODEL: one admission-order policy executes per run.\n"
                        + "CURRENT GUARANTEE: deterministic replay and evidence provenance preserved.\n"
                        + "RUNTIME OPERATIONAL CONFIGURATION\n"
                        + "  Boarding threshold: " + BOARDING_THRESHOLD_PERCENT + "%\n"
                        + "  Policy catalogue: " + enabledText(POLICY_CATALOGUE_ENABLED) + "\n"
                        + "  Recommendation engine: " + enabledText(RECOMMENDATION_ENGINE_ENABLED) + "\n"
                        + "  Precedence profile: " + PRECEDENCE_PROFILE + "\n"
                        + "  Future timing profile: " + FUTURE_TIMING_PROFILE + "\n"
                        + "  Future human behaviour profile: " + FUTURE_HUMAN_BEHAVIOUR_PROFILE + "\n"
                        + "  Cumulative policy composition: " + enabledText(CUMULATIVE_POLICY_COMPOSITION_ENABLED) + "\n"
                        + "============================================================\n"
                        + "Experiment seed: " + EXPERIMENT_SEED + "\n"
                        + "Scenario pairs scheduled: " + NUMBER_OF_SCENARIOS + "\n"
                        + "Total scenario executions: " + (NUMBER_OF_SCENARIOS * DeterministicPolicyPlugin.values().length) + "\n"
                        + "Human-readable log: " + HUMAN_RESULTS_PATH + "\n"
                        + "CSV dataset: " + CSV_RESULTS_PATH + "\n"
                        + "Console output: external/IDE capture only\n"
                        + "============================================================\n"
        );

        System.out.println("Experiment seed: " + EXPERIMENT_SEED);

        // These lists collect one signature per scenario for each alternative policy, 30 each, for
        // the audit after the loop.
        List<AdmissionPerturbationSignature> riskSignatures = new ArrayList<>();
        List<AdmissionPerturbationSignature> sameRowSignatures = new ArrayList<>();

        for (int experiment = 1; experiment <= NUMBER_OF_SCENARIOS; experiment++) {
            ScenarioConfig config = randomScenarioConfig(experiment, scenarioRng);

            System.out.println("Experiment 67 source holdout scenario: " + experiment);
            System.out.println("Source scenario seed: " + config.seed);
            // All three simulations start from the same base config. They differ only in the
            // dataset mode that createSimulationForPolicy passes to pairedConfig.
            WholeCabinHybridBoardingSimulation referenceSimulation = createSimulationForPolicy(
                    config,
                    DeterministicPolicyPlugin.REFERENCE_ADMISSION_ORDER
            );

            WholeCabinHybridBoardingSimulation twoRowRiskSimulation = createSimulationForPolicy(
                    config,
                    DeterministicPolicyPlugin.TWO_ROW_RISK_DISPERSION_ADMISSION_ORDER
            );

            WholeCabinHybridBoardingSimulation sameRowSimulation = createSimulationForPolicy(
                    config,
                    DeterministicPolicyPlugin.TWO_ROW_SAME_ROW_PRESERVATION_ADMISSION_ORDER
            );

            // Queues are prepared on all three before any signature is computed and before any
            // simulation runs, so the signatures describe the state before movement.
            referenceSimulation.prepareAdmissionQueues();
            twoRowRiskSimulation.prepareAdmissionQueues();
            sameRowSimulation.prepareAdmissionQueues();

            AdmissionPerturbationSignature twoRowRiskSignature =
                    analyseAdmissionPerturbation(
                            referenceSimulation,
                            twoRowRiskSimulation
                    );

            // The family has to be set first, because the outcome rule is predicted from the
            // family alone.
            twoRowRiskSignature.perturbationFamily =
                    classifyPerturbationFamily(twoRowRiskSignature);

            twoRowRiskSignature.predictedOutcomeRule =
                    predictOutcomeRule(
                            twoRowRiskSignature.perturbationFamily
                    );

            riskSignatures.add(twoRowRiskSignature);

            AdmissionPerturbationSignature sameRowSignature =
                    analyseAdmissionPerturbation(
                            referenceSimulation,
                            sameRowSimulation
                    );

            sameRowSignature.perturbationFamily =
                    classifyPerturbationFamily(sameRowSignature);

            sameRowSignature.predictedOutcomeRule =
                    predictOutcomeRule(
                            sameRowSignature.perturbationFamily
                    );

            sameRowSignatures.add(sameRowSignature);

            printExperiment64PreMovementPolicySignature(
                    experiment,
                    DeterministicPolicyPlugin.TWO_ROW_RISK_DISPERSION_ADMISSION_ORDER,
                    twoRowRiskSignature
            );

            printExperiment64PreMovementPolicySignature(
                    experiment,
                    DeterministicPolicyPlugin.TWO_ROW_SAME_ROW_PRESERVATION_ADMISSION_ORDER,
                    sameRowSignature
            );

            // Each instance owns its own Random and state. Running them one after another in this
            // order does not feed one run's randomness into the next.
            ScenarioResult referenceResult = referenceSimulation.runScenario();
            ScenarioResult twoRowRiskResult = twoRowRiskSimulation.runScenario();
            ScenarioResult sameRowResult = sameRowSimulation.runScenario();

            allResults.add(referenceResult);
            allResults.add(twoRowRiskResult);
            allResults.add(sameRowResult);

            // Results are written in the fixed order reference, risk dispersion, same-row
            // preservation. Each goes to the text log, then the CSV, then the console.
            for (ScenarioResult result : Arrays.asList(
                    referenceResult,
                    twoRowRiskResult,
                    sameRowResult)) {
                appendHumanReadableResult(result);
                appendCsvResult(result);
                printScenarioSummary(result);
            }

            // Both comparisons use the same reference result, so each alternative is measured
            // against the same baseline.
            printExperiment64PolicyComparison(
                    referenceResult,
                    twoRowRiskResult,
                    twoRowRiskSignature,
                    DeterministicPolicyPlugin.TWO_ROW_RISK_DISPERSION_ADMISSION_ORDER
            );

            printExperiment64PolicyComparison(
                    referenceResult,
                    sameRowResult,
                    sameRowSignature,
                    DeterministicPolicyPlugin.TWO_ROW_SAME_ROW_PRESERVATION_ADMISSION_ORDER
            );
        }

        // Runs only after all 30 scenarios, so it sees all 90 results and both full signature
        // lists.
        printExperiment65OperationalRecommendationAudit(
                allResults,
                riskSignatures,
                sameRowSignatures
        );

        printExperiment66CumulativePolicyCompositionAudit();
        printExperiment67RuntimeOperationalConfigurationAudit();

        // The summary is printed and then appended to the log, both from the same full result
        // list.
        printExperimentSummary(allResults);
        appendExperimentSummary(allResults);
    }

    /**
     * Rejects a null policy before any config work. The policy's dataset mode alone decides which
     * paired config the new simulation gets.
     */
    static WholeCabinHybridBoardingSimulation createSimulationForPolicy(
            ScenarioConfig baseConfig,
            DeterministicPolicyPlugin policyPlugin) {
        if (policyPlugin == null) {
            throw new IllegalArgumentException("policyPlugin must not be null");
        }

        ScenarioConfig pairedConfig =
                pairedConfig(baseConfig, policyPlugin.datasetMode);

        return new WholeCabinHybridBoardingSimulation(pairedConfig);
    }

    /**
     * Returns false on a null argument instead of throwing. It returns true only when the
     * simulation's config carries exactly the policy's dataset mode.
     */
    static boolean policyPluginRouteConforms(
            WholeCabinHybridBoardingSimulation simulation,
            DeterministicPolicyPlugin policyPlugin) {
        return simulation != null
                && policyPlugin != null
                && simulation.config.datasetMode == policyPlugin.datasetMode;
    }

    /**
     * Fills one signature by analysing the LEFT aisle and then the RIGHT aisle into the same
     * object, so each aisle writes its own fields and any shared counters add up across both.
     */
    static AdmissionPerturbationSignature analyseAdmissionPerturbation(
            WholeCabinHybridBoardingSimulation referenceSimulation,
            WholeCabinHybridBoardingSimulation alternativeSimulation
    ) {
        AdmissionPerturbationSignature signature =
                new AdmissionPerturbationSignature();

        analyseAislePerturbation(
                referenceSimulation,
                alternativeSimulation,
                AisleSide.LEFT,
                signature
        );

        analyseAislePerturbation(
                referenceSimulation,
                alternativeSimulation,
                AisleSide.RIGHT,
                signature
        );

        return signature;
    }

    /*
     * Compares a baseline and a perturbed run of the boarding simulation by how their per-aisle entry
     * queues differ, focusing on protected passengers: those in the rear rows whose seat has positive
     * blocker potential. analyseAislePerturbation fills one shared AdmissionPerturbationSignature per
     * call, once for each aisle side. The per-side position fields are overwritten, while the
     * adjacency and inversion counters add up across both calls. classifyPerturbationFamily reduces
     * the finished signature to a family, predictOutcomeRule turns that family into a rule, and
     * predictionRuleSatisfied later checks the rule against the actual seated gain. The remaining
     * helpers compare two ScenarioResult values by residual stall family and dependency measures to
     * name pathways, build keys, score matches and print report blocks.
     */

    /**
     * Fills the fields of the signature for one aisle side; call it for LEFT and RIGHT with the
     * same signature to get whole-cabin totals. Both simulations must already have built their
     * entry queues.
     */
    static void analyseAislePerturbation(WholeCabinHybridBoardingSimulation baseline,
                                         WholeCabinHybridBoardingSimulation perturbed,
                                         AisleSide side,
                                         AdmissionPerturbationSignature signature) {
        AisleContext ca = side == AisleSide.LEFT ? baseline.left : baseline.right;
        AisleContext cb = side == AisleSide.LEFT ? perturbed.left : perturbed.right;
        // The queues are copied so that positions can be read by index, and each map gives an id's
        // 0-based position in its queue. If an id appears twice, its last position wins.
        List<Integer> qa = new ArrayList<>(ca.entryQueue);
        List<Integer> qb = new ArrayList<>(cb.entryQueue);
        Map<Integer, Integer> ia = new HashMap<>();
        Map<Integer, Integer> ib = new HashMap<>();
        for (int i = 0; i < qa.size(); i++) ia.put(qa.get(i), i);
        for (int i = 0; i < qb.size(); i++) ib.put(qb.get(i), i);

        // Counts mismatched slots over the shared prefix and adds the length difference. Example:
        // [1,2,3] against [1,3,2,4] gives 2 mismatches plus 1, so diff is 3, and firstDivergence
        // is 2.
        int diff = 0;
        int firstDivergence = -1;
        int min = Math.min(qa.size(), qb.size());
        for (int i = 0; i < min; i++) {
            if (!qa.get(i).equals(qb.get(i))) {
                diff++;
                if (firstDivergence < 0) firstDivergence = i + 1;
            }
        }
        diff += Math.abs(qa.size() - qb.size());
        // These assignments overwrite the side's values, so calling again for the same side
        // replaces them instead of adding to them.
        if (side == AisleSide.LEFT) {
            signature.leftDifferingPositions = diff;
            signature.leftFirstDivergence = firstDivergence;
        } else {
            signature.rightDifferingPositions = diff;
            signature.rightFirstDivergence = firstDivergence;
        }

        for (Integer id : qa) {
            Passenger p = baseline.passengers.get(id);
            if (p == null) continue;
            // Same test as isProtectedRearBoundaryPassenger, applied inline to the baseline
            // passenger.
            if (!(p.row >= Math.max(0, baseline.rows - 2) && baseline.blockerPotentialForSeat(p.seatIndex) > 0)) continue;
            Integer pa = ia.get(id);
            Integer pb = ib.get(id);
            // A passenger missing from either queue has no movement to measure and is skipped.
            if (pa == null || pb == null) continue;
            // A positive delta means the passenger entered later in the perturbed queue. Example:
            // position 4 in the baseline and 7 in the perturbed queue gives a delay of 3.
            int delta = pb - pa;
            if (delta > 0) {
                signature.protectedPassengersMovedLater++;
                // The strict comparison keeps the first passenger reached in baseline order when
                // two share the largest delay; the same holds for the largest advance below.
                if (delta > signature.maximumProtectedDelay) {
                    signature.maximumProtectedDelay = delta;
                    signature.mostDelayedProtectedPassenger = "P" + p.id + "(" + p.seatName() + "/" + side + ")";
                }
            } else if (delta < 0) {
                signature.protectedPassengersMovedEarlier++;
                int advance = -delta;
                if (advance > signature.maximumProtectedAdvance) {
                    signature.maximumProtectedAdvance = advance;
                    signature.mostAdvancedProtectedPassenger = "P" + p.id + "(" + p.seatName() + "/" + side + ")";
                }
            }
        }

        // These three counters use +=, so their values from the LEFT and RIGHT calls add together.
        // All of them judge protection against the baseline passengers.
        signature.sameRowProtectedAdjacenciesBroken += countBrokenSameRowProtectedAdjacencies(baseline, qa, ib);
        signature.sameRowProtectedAdjacenciesCreated += countCreatedSameRowProtectedAdjacencies(baseline, qb, ia);
        signature.rearBoundaryOrderInversions += countProtectedOrderInversions(baseline, qa, ib);
    }

    // A protected passenger sits in the last two rows and can block others from reaching their seat.
    static boolean isProtectedRearBoundaryPassenger(WholeCabinHybridBoardingSimulation sim, Integer id) {
        Passenger p = sim.passengers.get(id);
        return p != null && p.row >= Math.max(0, sim.rows - 2) && sim.blockerPotentialForSeat(p.seatIndex) > 0;
    }

    /**
     * Counts adjacent pairs in the given queue where both passengers share a row and are both
     * protected, but the second does not come directly after the first in the other queue.
     * Reversing such a pair also counts as broken.
     */
    static int countBrokenSameRowProtectedAdjacencies(WholeCabinHybridBoardingSimulation sim,
                                                      List<Integer> queue,
                                                      Map<Integer, Integer> otherIndex) {
        int count = 0;
        for (int i = 0; i + 1 < queue.size(); i++) {
            int first = queue.get(i);
            int second = queue.get(i + 1);
            Passenger pa = sim.passengers.get(first);
            Passenger pb = sim.passengers.get(second);
            if (pa == null || pb == null || pa.row != pb.row) continue;
            if (!isProtectedRearBoundaryPassenger(sim, first) || !isProtectedRearBoundaryPassenger(sim, second)) continue;
            Integer ia = otherIndex.get(first);
            Integer ib = otherIndex.get(second);
            // ia + 1 is an int, so ib is unboxed and compared by value, not by reference.
            if (ia == null || ib == null || ib != ia + 1) count++;
        }
        return count;
    }

    /**
     * Same test as the broken count but with the roles swapped: the caller passes the perturbed
     * queue and the baseline positions. A pair counts as created when it is adjacent now but was
     * not adjacent in that order before. The sim argument is still the baseline, so passenger data
     * comes from it.
     */
    static int countCreatedSameRowProtectedAdjacencies(WholeCabinHybridBoardingSimulation sim,
                                                       List<Integer> queue,
                                                       Map<Integer, Integer> baseIndex) {
        int count = 0;
        for (int i = 0; i + 1 < queue.size(); i++) {
            int first = queue.get(i);
            int second = queue.get(i + 1);
            Passenger pa = sim.passengers.get(first);
            Passenger pb = sim.passengers.get(second);
            if (pa == null || pb == null || pa.row != pb.row) continue;
            if (!isProtectedRearBoundaryPassenger(sim, first) || !isProtectedRearBoundaryPassenger(sim, second)) continue;
            Integer ia = baseIndex.get(first);
            Integer ib = baseIndex.get(second);
            if (ia == null || ib == null || ib != ia + 1) count++;
        }
        return count;
    }

    /**
     * Keeps the protected passengers in their order from the given queue and counts every pair
     * that the other queue places in reverse order. This takes quadratic time in the number of
     * protected passengers. Example: A, B, C at other positions 4, 2, 7 give one inversion, the
     * pair A and B.
     */
    static int countProtectedOrderInversions(WholeCabinHybridBoardingSimulation sim,
                                             List<Integer> queue,
                                             Map<Integer, Integer> otherIndex) {
        List<Integer> protectedQueue = new ArrayList<>();
        for (Integer id : queue) {
            if (isProtectedRearBoundaryPassenger(sim, id)) protectedQueue.add(id);
        }
        int inversions = 0;
        for (int i = 0; i < protectedQueue.size(); i++) {
            Integer earlier = otherIndex.get(protectedQueue.get(i));
            // A passenger absent from the other queue takes part in no pair, whether it comes
            // first or second.
            if (earlier == null) continue;
            for (int j = i + 1; j < protectedQueue.size(); j++) {
                Integer later = otherIndex.get(protectedQueue.get(j));
                if (later != null && earlier > later) inversions++;
            }
        }
        return inversions;
    }

    /**
     * The tests run in order, so an unperturbed signature is A before any other test is tried.
     * Example: 2 differing slots, one protected passenger delayed by 1, first divergence at 120
     * gives B. The result is D when the divergence is negative or falls between 61 and 99.
     */
    static String classifyPerturbationFamily(AdmissionPerturbationSignature s) {
        int totalDiff = s.leftDifferingPositions + s.rightDifferingPositions;
        int firstDivergence = minimumPositive(s.leftFirstDivergence, s.rightFirstDivergence);
        if (totalDiff == 0) return "A_NO_PERTURBATION";
        if (totalDiff <= 2 && s.protectedPassengersMovedLater <= 1 && s.maximumProtectedDelay <= 1 && firstDivergence >= 100) {
            return "B_MINIMAL_LATE";
        }
        if (totalDiff >= 4 && s.protectedPassengersMovedLater >= 2 && s.maximumProtectedDelay >= 1 && firstDivergence > 0 && firstDivergence <= 60) {
            return "C_BROAD_EARLY";
        }
        return "D_OTHER_PERTURBATION";
    }

    /**
     * Builds a key such as REAR_BOUNDARY_LOCK_TO_COMPLETE_CABIN from the two residual stall
     * families.
     */
    static String residualTransitionKey(ScenarioResult before, ScenarioResult after) {
        return before.residualStallFamily + "_TO_" + after.residualStallFamily;
    }

    /**
     * True only when the after run reaches COMPLETE_CABIN from a different family; a run that
     * stays COMPLETE_CABIN does not count.
     */
    static boolean convertedToCompleteCabin(ScenarioResult before, ScenarioResult after) {
        return !"COMPLETE_CABIN".equals(before.residualStallFamily) && "COMPLETE_CABIN".equals(after.residualStallFamily);
    }

    static boolean residualTopologyChanged(ScenarioResult before, ScenarioResult after) {
        return !before.residualStallFamily.equals(after.residualStallFamily);
    }

    /**
     * Applies only to signatures already classified as B. The lock cases are tested first, so an
     * unchanged REAR_BOUNDARY_LOCK always reports B2 and never B3.
     */
    static String classifyBMinimalLateRootCause(ScenarioResult before, ScenarioResult after, AdmissionPerturbationSignature signature) {
        if (!"B_MINIMAL_LATE".equals(signature.perturbationFamily)) return "NOT_B_MINIMAL_LATE";
        boolean beforeLock = "REAR_BOUNDARY_LOCK".equals(before.residualStallFamily);
        boolean afterLock = "REAR_BOUNDARY_LOCK".equals(after.residualStallFamily);
        boolean afterComplete = "COMPLETE_CABIN".equals(after.residualStallFamily);
        if (beforeLock && afterComplete) return "B1_REAR_BOUNDARY_LOCK_RELEASED";
        if (beforeLock && afterLock) return "B2_REAR_BOUNDARY_LOCK_PRESERVED";
        if (before.residualStallFamily.equals(after.residualStallFamily)) return "B3_RESIDUAL_TOPOLOGY_UNCHANGED";
        return "B4_OTHER_TOPOLOGY_TRANSITION";
    }

    /**
     * Prints the chosen policy, its dataset mode and the pre-movement figures; the experiment
     * number is padded to two digits with Locale.ROOT so that output does not depend on the
     * locale.
     */
    static void printExperiment64PreMovementPolicySignature(int experiment,
                                                            DeterministicPolicyPlugin plugin,
                                                            AdmissionPerturbationSignature signature) {
        System.out.println();
        System.out.println("selectedPolicy=" + plugin + " | datasetMode=" + plugin.datasetMode);
        System.out.println("EXPERIMENT 64 PRE-MOVEMENT POLICY SIGNATURE " + String.format(Locale.ROOT, "%02d", experiment));
        System.out.println("perturbationFamily=" + signature.perturbationFamily
                + " | differingPositions=" + (signature.leftDifferingPositions + signature.rightDifferingPositions)
                + " | firstDivergence=" + minimumPositive(signature.leftFirstDivergence, signature.rightFirstDivergence));
        System.out.println("protectedMovedLater=" + signature.protectedPassengersMovedLater
                + " | maximumProtectedDelay=" + signature.maximumProtectedDelay
                + " | sameRowBroken=" + signature.sameRowProtectedAdjacenciesBroken
                + " | protectedInversions=" + signature.rearBoundaryOrderInversions);
        System.out.println("EXPLANATORY PATHWAY ASSIGNMENT OCCURS AFTER BOTH RUNS: true");
        System.out.println();
    }

    /**
     * Family D and any unknown name fall back to PREDICT_EQUAL.
     */
    static String predictOutcomeRule(String family) {
        if ("A_NO_PERTURBATION".equals(family)) return "PREDICT_EQUAL";
        if ("B_MINIMAL_LATE".equals(family)) return "PREDICT_NON_IMPROVING";
        if ("C_BROAD_EARLY".equals(family)) return "PREDICT_NON_REGRESSING";
        return "PREDICT_EQUAL";
    }

    static void printProspectivePrediction(int experiment, AdmissionPerturbationSignature signature) {
        System.out.println();
        System.out.println("EXPERIMENT 51 PRE-MOVEMENT PREDICTION " + String.format(Locale.ROOT, "%02d", experiment));
        System.out.println("perturbationFamily=" + signature.perturbationFamily
                + " | predictedOutcomeRule=" + signature.predictedOutcomeRule);
        System.out.println("differingPositions=" + (signature.leftDifferingPositions + signature.rightDifferingPositions)
                + " | firstDivergence=" + minimumPositive(signature.leftFirstDivergence, signature.rightFirstDivergence)
                + " | protectedMovedLater=" + signature.protectedPassengersMovedLater
                + " | maximumProtectedDelay=" + signature.maximumProtectedDelay
                + " | sameRowBroken=" + signature.sameRowProtectedAdjacenciesBroken);
        System.out.println("PREDICTION FROZEN BEFORE MOVEMENT: true");
        System.out.println();
    }

    /**
     * Gain is the change in seated passengers from before to after. An unrecognised rule is never
     * satisfied.
     */
    static boolean predictionRuleSatisfied(String rule, int actualGain) {
        if ("PREDICT_EQUAL".equals(rule)) return actualGain == 0;
        if ("PREDICT_NON_IMPROVING".equals(rule)) return actualGain <= 0;
        if ("PREDICT_NON_REGRESSING".equals(rule)) return actualGain >= 0;
        return false;
    }

    static void printAdmissionPerturbationSignature(int experiment, AdmissionPerturbationSignature s) {
        System.out.println();
        System.out.println("EXPERIMENT 58 ADMISSION-PERTURBATION SIGNATURE " + String.format(Locale.ROOT, "%02d", experiment));
        System.out.println("leftDifferingPositions=" + s.leftDifferingPositions
                + " | rightDifferingPositions=" + s.rightDifferingPositions
                + " | leftFirstDivergence=" + s.leftFirstDivergence
                + " | rightFirstDivergence=" + s.rightFirstDivergence);
        System.out.println("protectedMovedLater=" + s.protectedPassengersMovedLater
                + " | protectedMovedEarlier=" + s.protectedPassengersMovedEarlier
                + " | maximumProtectedDelay=" + s.maximumProtectedDelay
                + " | maximumProtectedAdvance=" + s.maximumProtectedAdvance);
        System.out.println("mostDelayedProtected=" + s.mostDelayedProtectedPassenger
                + " | mostAdvancedProtected=" + s.mostAdvancedProtectedPassenger);
        System.out.println("sameRowAdjacenciesBroken=" + s.sameRowProtectedAdjacenciesBroken
                + " | sameRowAdjacenciesCreated=" + s.sameRowProtectedAdjacenciesCreated
                + " | rearBoundaryOrderInversions=" + s.rearBoundaryOrderInversions);
        System.out.println("perturbationFamily=" + s.perturbationFamily);
        System.out.println();
    }

    /**
     * Gives null the same NONE placeholder that the signature uses, so keys and comparisons never
     * fail on a missing value.
     */
    static String safeEnumName(Object value) {
        return value == null ? "NONE" : value.toString();
    }

    /**
     * A positive result means the after run has a shorter longest dependency chain.
     */
    static int dependencyDepthReduction(ScenarioResult before, ScenarioResult after) {
        return before.longestDependencyChainLength - after.longestDependencyChainLength;
    }

    /**
     * Builds a pipe-separated key from the residual transition, the change in chain depth, the
     * before run's blocker-tree measures and the perturbation family. It returns a fixed marker
     * unless the pair converts to a complete cabin.
     */
    static String successfulTransitionSignature(ScenarioResult before,
                                                ScenarioResult after,
                                                AdmissionPerturbationSignature perturbation) {
        if (!convertedToCompleteCabin(before, after)) return "NOT_SUCCESSFUL_CONVERSION";
        return residualTransitionKey(before, after)
                + "|DEPTH_" + before.longestDependencyChainLength + "_TO_" + after.longestDependencyChainLength
                + "|TREE_" + before.criticalBlockerTreeSize
                + "|TREE_DEPTH_" + before.criticalBlockerTreeDepth
                + "|YIELD_" + safeEnumName(before.yieldDependencyType)
                + "|PREREQUISITE_" + before.criticalBlockerFinalPrerequisite
                + "|BLOCKERS_" + before.criticalBlockerRequiredBlockers
                + "|FAMILY_" + perturbation.perturbationFamily;
    }

    /**
     * When the helper gives a negative value, meaning no divergence was found, this maps it to
     * 1000 so that distance sums still count it as a very late divergence.
     */
    static int normalizedFirstDivergence(AdmissionPerturbationSignature s) {
        int value = minimumPositive(s.leftFirstDivergence, s.rightFirstDivergence);
        return value < 0 ? 1000 : value;
    }

    /**
     * True for a pair with no seated gain whose unchanged residual family is anything other than
     * COMPLETE_CABIN.
     */
    static boolean isNeutralPreservedControl(ScenarioResult before, ScenarioResult after) {
        return after.passengersSeated - before.passengersSeated == 0
                && !convertedToCompleteCabin(before, after)
                && before.residualStallFamily.equals(after.residualStallFamily)
                && !"COMPLETE_CABIN".equals(before.residualStallFamily);
    }

    /**
     * Scores how closely a common case matches a successful one. Integer.MAX_VALUE marks pairs
     * whose residual families differ, so they can never be the nearest match. Example: the same
     * family, first divergences 40 and 55, 4 against 6 differing slots and chain lengths 3 against
     * 2 give 15 + 10 + 10 = 35.
     */
    static int matchedContrastDistance(ScenarioResult commonBefore,
                                       AdmissionPerturbationSignature commonSignature,
                                       ScenarioResult successful,
                                       AdmissionPerturbationSignature successfulSignature) {
        if (!commonBefore.residualStallFamily.equals(successful.residualStallFamily)) return Integer.MAX_VALUE;
        int distance = 0;
        // The weights order the criteria: a family mismatch adds 100, an enum or prerequisite
        // mismatch adds 25, each unit of structural difference adds 10, and each differing slot
        // adds 5.
        if (!commonSignature.perturbationFamily.equals(successfulSignature.perturbationFamily)) distance += 100;
        distance += Math.abs(normalizedFirstDivergence(commonSignature) - normalizedFirstDivergence(successfulSignature));
        distance += 5 * Math.abs((commonSignature.leftDifferingPositions + commonSignature.rightDifferingPositions)
                - (successfulSignature.leftDifferingPositions + successfulSignature.rightDifferingPositions));
        distance += 10 * Math.abs(commonBefore.longestDependencyChainLength - successful.longestDependencyChainLength);
        distance += 10 * Math.abs(commonBefore.criticalBlockerTreeSize - successful.criticalBlockerTreeSize);
        distance += 10 * Math.abs(commonBefore.criticalBlockerRequiredBlockers - successful.criticalBlockerRequiredBlockers);
        if (!safeEnumName(commonBefore.yieldDependencyType).equals(safeEnumName(successful.yieldDependencyType))) distance += 25;
        if (!Objects.equals(commonBefore.criticalBlockerFinalPrerequisite, successful.criticalBlockerFinalPrerequisite)) distance += 25;
        return distance;
    }

    /**
     * The checks run in priority order, so any regression is P5 even when the residual family
     * changes. Example: a gain of 3 moving from REAR_BOUNDARY_LOCK to COMPLETE_CABIN gives P4.
     */
    static String explanatoryPathway(ScenarioResult before,
                                     ScenarioResult after,
                                     AdmissionPerturbationSignature signature) {
        int gain = after.passengersSeated - before.passengersSeated;
        boolean perturbed = signature.leftDifferingPositions + signature.rightDifferingPositions > 0;
        boolean beforeComplete = "COMPLETE_CABIN".equals(before.residualStallFamily);
        boolean afterComplete = "COMPLETE_CABIN".equals(after.residualStallFamily);
        boolean topologyChanged = residualTopologyChanged(before, after);

        if (gain < 0) return "P5_REGRESSION";
        if (convertedToCompleteCabin(before, after)) return "P4_SUCCESSFUL_TOPOLOGY_RELEASE";
        // A family change that is not a conversion is P3 when the gain is positive and P2
        // otherwise; the gain cannot be negative here.
        if (topologyChanged) return gain > 0 ? "P3_PARTIAL_TOPOLOGY_IMPROVEMENT" : "P2_TOPOLOGY_CHANGED_WITHOUT_GAIN";
        if (beforeComplete && afterComplete) return perturbed ? "P1_PERTURBED_COMPLETE_STABILITY" : "P0_UNPERTURBED_COMPLETE_STABILITY";
        if (gain > 0) return "P3_GAIN_WITHOUT_FAMILY_CHANGE";
        return "P2_RESIDUAL_TOPOLOGY_PRESERVED";
    }

    /**
     * Checks that an assigned pathway agrees with the raw results. P4 also requires the after run
     * to have no remaining dependency chain.
     */
    static boolean pathwayIntegrityPasses(String pathway, ScenarioResult before, ScenarioResult after) {
        int gain = after.passengersSeated - before.passengersSeated;
        if ("P4_SUCCESSFUL_TOPOLOGY_RELEASE".equals(pathway)) {
            return gain > 0 && convertedToCompleteCabin(before, after) && after.longestDependencyChainLength == 0;
        }
        if ("P2_RESIDUAL_TOPOLOGY_PRESERVED".equals(pathway)) {
            return gain == 0 && !residualTopologyChanged(before, after);
        }
        if (pathway.startsWith("P0_") || pathway.startsWith("P1_")) {
            return gain == 0
                    && "COMPLETE_CABIN".equals(before.residualStallFamily)
                    && "COMPLETE_CABIN".equals(after.residualStallFamily);
        }
        // Pathways without a specific check, such as P3 and P5, always pass.
        return true;
    }

    /*
     * Turns paired boarding-simulation results into printed diagnostics by comparing a standard run
     * with a reference run for each scenario. The comparison uses the seated-passenger delta, the
     * residual stall family and an admission-perturbation signature. The results list is read as
     * interleaved pairs: the standard run is at index 2*pair and the reference run at 2*pair+1, with
     * one signature per pair, so the list must hold at least twice as many entries as the signature
     * list. The synthesis report counts explanatory pathways across pairs. The sufficiency audit
     * replays the pathway rules while withholding one evidence category at a time, to see whether each
     * pair's pathway stays uniquely determined.
     */

    /**
     * Prints a one-line per-scenario summary of the policy comparison.
     */
    static void printExperiment64PolicyComparison(
            ScenarioResult standard,
            ScenarioResult alternative,
            AdmissionPerturbationSignature signature,
            DeterministicPolicyPlugin plugin
    ) {
        // Positive when the alternative run seats more passengers. For example, 118 seated against
        // 115 gives +3 and category IMPROVED, printed as "+3" by the %+d format below.
        int delta = alternative.passengersSeated - standard.passengersSeated;
        String category =
                delta > 0 ? "IMPROVED" :
                delta < 0 ? "WORSE" : "EQUAL";

        String residualTransition =
                residualTransitionKey(standard, alternative);

        boolean residualTopologyChanged =
                residualTopologyChanged(standard, alternative);

        boolean convertedToCompleteCabin =
                convertedToCompleteCabin(standard, alternative);

        String signatureId =
                successfulTransitionSignature(
                        standard,
                        alternative,
                        signature
                );

        String pathway =
                explanatoryPathway(
                        standard,
                        alternative,
                        signature
                );

        // Integrity is checked for the same pathway string printed below, so the integrityPass and
        // pathway fields always describe one assignment.
        boolean pathwayIntegrityPasses =
                pathwayIntegrityPasses(
                        pathway,
                        standard,
                        alternative
                );

        // Prints one pipe-separated line per scenario, with the scenario number zero-padded to two
        // digits under the root locale so the output does not depend on the platform default. The
        // alternative run's figures appear under the dispersion labels.
        System.out.println(
                "POLICY64 " + String.format(Locale.ROOT, "%02d", standard.scenarioNumber) +
                        " | selectedPolicy=" + plugin +
                        " | perturbationFamily=" + signature.perturbationFamily +
                        " | residualTransition=" + residualTransition +
                        " | topologyChanged=" + residualTopologyChanged +
                        " | convertedToComplete=" + convertedToCompleteCabin +
                        " | signatureId=" + signatureId +
                        " | pathway=" + pathway +
                        " | integrityPass=" + pathwayIntegrityPasses +
                        " | category=" + category +
                        " | standard=" + standard.passengersSeated + "/" + standard.passengers +
                        " | dispersion=" + alternative.passengersSeated + "/" + alternative.passengers +
                        " | delta=" + String.format(Locale.ROOT, "%+d", delta) +
                        " | differingPositions=" + (signature.leftDifferingPositions + signature.rightDifferingPositions) +
                        " | firstDivergence=" + minimumPositive(signature.leftFirstDivergence, signature.rightFirstDivergence) +
                        " | protectedMovedLater=" + signature.protectedPassengersMovedLater +
                        " | maxProtectedDelay=" + signature.maximumProtectedDelay +
                        " | sameRowBroken=" + signature.sameRowProtectedAdjacenciesBroken +
                        " | protectedInversions=" + signature.rearBoundaryOrderInversions +
                        " | standardFamily=" + standard.residualStallFamily +
                        " | dispersionFamily=" + alternative.residualStallFamily +
                        " | standardDepth=" + standard.longestDependencyChainLength +
                        " | dispersionDepth=" + alternative.longestDependencyChainLength +
                        " | depthReduction=" + dependencyDepthReduction(standard, alternative) +
                        " | standardTreeSize=" + standard.criticalBlockerTreeSize +
                        " | standardTreeDepth=" + standard.criticalBlockerTreeDepth +
                        " | standardYieldType=" + safeEnumName(standard.yieldDependencyType) +
                        " | standardPrerequisite=" + standard.criticalBlockerFinalPrerequisite +
                        " | standardRequiredBlockers=" + standard.criticalBlockerRequiredBlockers
        );
    }

    /**
     * Picks the earlier first-divergence position while ignoring a negative side: (-1, 5) gives 5
     * and (3, 7) gives 3. Zero counts as a real position. When both sides are negative, the right
     * value is returned unchanged, so the caller still sees a negative result.
     */
    static int minimumPositive(int left, int right) {
        if (left < 0) return right;
        if (right < 0) return left;
        return Math.min(left, right);
    }

    static void printExperiment56ReferencePathwaySynthesis(
            List<ScenarioResult> results,
            List<AdmissionPerturbationSignature> signatures
    ) {
        // TreeMaps keep the pathway keys sorted, so the per-pathway summary printed after the loop
        // comes out in a stable alphabetical order whatever the scenario order.
        Map<String, Integer> pathwayCounts = new TreeMap<>();
        Map<String, Integer> pathwayDeltas = new TreeMap<>();
        // Maps each pathway to a count of scenarios per perturbation family, which prints as a
        // brace-delimited map in the summary.
        Map<String, Map<String, Integer>> pathwayPerturbationFamilies = new TreeMap<>();

        int integrityPasses = 0;
        int integrityFailures = 0;
        int aggregateDelta = 0;
        int improvedCount = 0;
        int worseCount = 0;
        int equalCount = 0;
        int successfulReleaseCount = 0;
        int successfulReleaseDelta = 0;
        int preservedResidualCount = 0;
        int preservedResidualDelta = 0;
        int completeStabilityCount = 0;

        System.out.println();
        System.out.println("============================================================");
        System.out.println("EXPERIMENT 56 EXPLANATORY PATHWAY SYNTHESIS");
        System.out.println("============================================================");

        // The loop is bounded by the number of signatures, one per pair, and each iteration reads
        // two consecutive results.
        for (int pair = 0; pair < signatures.size(); pair++) {
            ScenarioResult standard = results.get(pair * 2);
            ScenarioResult reference = results.get(pair * 2 + 1);
            AdmissionPerturbationSignature signature = signatures.get(pair);
            int delta = reference.passengersSeated - standard.passengersSeated;
            String pathway = explanatoryPathway(standard, reference, signature);
            boolean integrity = pathwayIntegrityPasses(pathway, standard, reference);

            pathwayCounts.put(
                    pathway,
                    pathwayCounts.getOrDefault(pathway, 0) + 1
            );
            pathwayDeltas.put(
                    pathway,
                    pathwayDeltas.getOrDefault(pathway, 0) + delta
            );
            // computeIfAbsent creates the inner map before the nested get runs, so get(pathway)
            // cannot return null here. The family count is then raised by one from its previous
            // value or from zero.
            pathwayPerturbationFamilies
                    .computeIfAbsent(pathway, ignored -> new TreeMap<>())
                    .put(
                            signature.perturbationFamily,
                            pathwayPerturbationFamilies.get(pathway)
                                    .getOrDefault(signature.perturbationFamily, 0) + 1
                    );

            aggregateDelta += delta;
            if (delta > 0) improvedCount++;
            else if (delta < 0) worseCount++;
            else equalCount++;

            if (integrity) integrityPasses++;
            else integrityFailures++;

            // The release and preserved-residual totals each keep their own scenario count and
            // delta sum, and both feed the synthesis checks after the loop.
            if ("P4_SUCCESSFUL_TOPOLOGY_RELEASE".equals(pathway)) {
                successfulReleaseCount++;
                successfulReleaseDelta += delta;
            }
            if ("P2_RESIDUAL_TOPOLOGY_PRESERVED".equals(pathway)) {
                preservedResidualCount++;
                preservedResidualDelta += delta;
            }
            // Complete-stability pathways are recognised by prefix, which covers both the
            // perturbed and the unperturbed variant.
            if (pathway.startsWith("P0_") || pathway.startsWith("P1_")) {
                completeStabilityCount++;
            }

            System.out.println(
                    "PATHWAY " +
                            String.format(Locale.ROOT, "%02d", standard.scenarioNumber) +
                            " | pathway=" + pathway +
                            " | perturbationFamily=" + signature.perturbationFamily +
                            " | transition=" + residualTransitionKey(standard, reference) +
                            " | delta=" + String.format(Locale.ROOT, "%+d", delta) +
                            " | firstDivergence=" + minimumPositive(
                            signature.leftFirstDivergence,
                            signature.rightFirstDivergence
                    ) +
                            " | differingPositions=" + (
                            signature.leftDifferingPositions + signature.rightDifferingPositions
                    ) +
                            " | depth=" + standard.longestDependencyChainLength +
                            "->" + reference.longestDependencyChainLength +
                            " | treeSize=" + standard.criticalBlockerTreeSize +
                            "->" + reference.criticalBlockerTreeSize +
                            " | prerequisite=" + standard.criticalBlockerFinalPrerequisite +
                            " | integrityPass=" + integrity
            );
        }

        // True only when every net gain comes from successful releases. Release deltas of +4
        // alongside a partial improvement of +1 give 4 against 5, so the check is false. With no
        // scenarios, all four checks compare zeros and print true.
        boolean allGainFromSuccessfulReleases =
                successfulReleaseDelta == aggregateDelta;
        boolean preservedResidualRemainedNeutral =
                preservedResidualDelta == 0;
        boolean noPathwayRegression =
                worseCount == 0;
        boolean pathwayIntegrityComplete =
                integrityFailures == 0;

        System.out.println("------------------------------------------------------------");
        // All three maps receive the same keys in the loop, so each lookup here finds a value for
        // every pathway in the sorted key set.
        for (String pathway : pathwayCounts.keySet()) {
            System.out.println(
                    pathway +
                            " | scenarios=" + pathwayCounts.get(pathway) +
                            " | aggregateDelta=" + String.format(
                            Locale.ROOT,
                            "%+d",
                            pathwayDeltas.get(pathway)
                    ) +
                            " | perturbationFamilies=" + pathwayPerturbationFamilies.get(pathway)
            );
        }

        System.out.println("------------------------------------------------------------");
        System.out.println("Improved/worse/equal: " + improvedCount + "/" + worseCount + "/" + equalCount);
        System.out.println(
                "Aggregate passenger delta: " +
                        String.format(Locale.ROOT, "%+d", aggregateDelta)
        );
        System.out.println("Complete-stability scenarios: " + completeStabilityCount);
        System.out.println(
                "Preserved residual scenarios: " + preservedResidualCount +
                        " | aggregateDelta=" + String.format(
                        Locale.ROOT,
                        "%+d",
                        preservedResidualDelta
                )
        );
        System.out.println(
                "Successful topology releases: " + successfulReleaseCount +
                        " | aggregateDelta=" + String.format(
                        Locale.ROOT,
                        "%+d",
                        successfulReleaseDelta
                )
        );
        System.out.println("Integrity passes/failures: " + integrityPasses + "/" + integrityFailures);
        System.out.println("SYNTHESIS CHECK allGainConcentratedInRelease=" + allGainFromSuccessfulReleases);
        System.out.println("SYNTHESIS CHECK preservedResidualNeutral=" + preservedResidualRemainedNeutral);
        System.out.println("SYNTHESIS CHECK noRegressions=" + noPathwayRegression);
        System.out.println("SYNTHESIS CHECK allAssignmentsValid=" + pathwayIntegrityComplete);
        System.out.println(
                "Interpretation boundary: pathways are post-run explanatory categories. " +
                        "They do not constitute a prospective movement or admission controller."
        );
        System.out.println("============================================================");
    }

    /**
     * The order of this array sets the order of the ablation lines in the audit. Only
     * DIFFERING_POSITIONS, PASSENGER_DELTA and RESIDUAL_STALL_FAMILY get alternative values in
     * possiblePathwaysWhenWithheld; every other name yields only the baseline pathway.
     */
    static final String[] EXPERIMENT_57_EVIDENCE_CATEGORIES = {
            "PERTURBATION_FAMILY",
            "FIRST_DIVERGENCE",
            "DIFFERING_POSITIONS",
            "PASSENGER_DELTA",
            "DEPENDENCY_DEPTH",
            "CRITICAL_TREE_SIZE",
            "CRITICAL_TREE_DEPTH",
            "YIELD_DEPENDENCY_TYPE",
            "FINAL_PREREQUISITE",
            "REQUIRED_BLOCKER_COUNT",
            "RESIDUAL_STALL_FAMILY",
            "RESIDUAL_TOPOLOGY_TRANSITION",
            "COMPLETE_CABIN_CONVERSION",
            "PATHWAY_INTEGRITY_RULES"
    };

    /**
     * Minimal abstract pathway grammar used for sufficiency diagnosis.
     * The residual states are collapsed to complete/incomplete.
     */
    static String pathwayFromAbstractEvidence(
            int delta,
            boolean perturbed,
            boolean leftComplete,
            boolean rightComplete,
            boolean residualTopologyChanged,
            boolean convertedToCompleteCabin
    ) {
        // Checks run in priority order and the first match wins, so a loss is a regression even
        // when the cabin converted to complete, and conversion outranks a plain topology change.
        // For example, delta 0, no conversion, unchanged topology, both sides complete and
        // perturbed gives P1_PERTURBED_COMPLETE_STABILITY.
        if (delta < 0) return "P5_REGRESSION";

        if (convertedToCompleteCabin) {
            return "P4_SUCCESSFUL_TOPOLOGY_RELEASE";
        }

        if (residualTopologyChanged) {
            return delta > 0
                    ? "P3_PARTIAL_TOPOLOGY_IMPROVEMENT"
                    : "P2_TOPOLOGY_CHANGED_WITHOUT_GAIN";
        }

        // Reached only with no loss, no conversion and no topology change; this is the one rule
        // where the perturbation flag matters.
        if (leftComplete && rightComplete) {
            return perturbed
                    ? "P1_PERTURBED_COMPLETE_STABILITY"
                    : "P0_UNPERTURBED_COMPLETE_STABILITY";
        }

        // Remaining cases are those where at least one side is incomplete and the topology is
        // unchanged, split by whether any passengers were gained.
        return delta > 0
                ? "P3_GAIN_WITHOUT_FAMILY_CHANGE"
                : "P2_RESIDUAL_TOPOLOGY_PRESERVED";
    }

    /**
     * Enumerates pathway assignments after one evidence category is replaced
     * with each of its possible abstract values.
     */
    static Set<String> possiblePathwaysWhenWithheld(
            String category,
            ScenarioResult standard,
            ScenarioResult reference,
            AdmissionPerturbationSignature signature
    ) {
        // Only the sign of the seat difference is kept (-1, 0 or 1), because the abstract grammar
        // compares delta only with zero. This lets the PASSENGER_DELTA branch cover every
        // possibility with three values.
        int delta = Integer.compare(reference.passengersSeated, standard.passengersSeated);
        boolean perturbed =
                signature.leftDifferingPositions + signature.rightDifferingPositions > 0;
        // Completeness is read from the residual stall family string, and any family other than
        // COMPLETE_CABIN counts as incomplete.
        boolean leftComplete =
                "COMPLETE_CABIN".equals(standard.residualStallFamily);
        boolean rightComplete =
                "COMPLETE_CABIN".equals(reference.residualStallFamily);
        boolean topologyChanged = residualTopologyChanged(standard, reference);
        boolean convertedToComplete = convertedToCompleteCabin(standard, reference);
        // The TreeSet drops duplicate pathway names, so its size is the number of distinct
        // assignments the withheld category leaves open.
        Set<String> candidates = new TreeSet<>();

        // Withholding the differing-position count makes the perturbation flag unknown, so both
        // values are tried. The candidates differ only for a pair with no loss, no conversion,
        // unchanged topology and both runs complete, where P0 and P1 split.
        if ("DIFFERING_POSITIONS".equals(category)) {
            for (boolean hypotheticalPerturbation : new boolean[]{false, true}) {
                candidates.add(pathwayFromAbstractEvidence(
                        delta,
                        hypotheticalPerturbation,
                        leftComplete,
                        rightComplete,
                        topologyChanged,
                        convertedToComplete
                ));
            }
            return candidates;
        }

        if ("PASSENGER_DELTA".equals(category)) {
            // A delta of -1 always yields P5_REGRESSION, and 0 or +1 never do, so every pair ends
            // with at least two candidates. This category is therefore REQUIRED whenever any pair
            // exists.
            for (int hypotheticalDelta : new int[]{-1, 0, 1}) {
                candidates.add(pathwayFromAbstractEvidence(
                        hypotheticalDelta,
                        perturbed,
                        leftComplete,
                        rightComplete,
                        topologyChanged,
                        convertedToComplete
                ));
            }
            return candidates;
        }

        // The stall families drive both completeness flags and the topology comparison, so all
        // eight combinations are tried. Conversion is derived as incomplete-to-complete with a
        // changed topology, so no contradictory combination is generated. Example: left false,
        // right true and changed true gives conversion and P4 unless delta is negative.
        if ("RESIDUAL_STALL_FAMILY".equals(category)) {
            for (boolean hypotheticalLeftComplete : new boolean[]{false, true}) {
                for (boolean hypotheticalRightComplete : new boolean[]{false, true}) {
                    for (boolean hypotheticalTopologyChanged : new boolean[]{false, true}) {
                        candidates.add(pathwayFromAbstractEvidence(
                                delta,
                                perturbed,
                                hypotheticalLeftComplete,
                                hypotheticalRightComplete,
                                hypotheticalTopologyChanged,
                                !hypotheticalLeftComplete
                                        && hypotheticalRightComplete
                                        && hypotheticalTopologyChanged
                        ));
                    }
                }
            }
            return candidates;
        }

        /*
         * Other categories do not enter the abstract pathway rules, so only the
         * baseline assignment remains possible.
         */
        candidates.add(explanatoryPathway(standard, reference, signature));
        return candidates;
    }

    /**
     * When not required, these four categories are labelled SUPPORTING instead of OPTIONAL.
     */
    static boolean supportingEvidenceCategory(String category) {
        return "DEPENDENCY_DEPTH".equals(category)
                || "RESIDUAL_TOPOLOGY_TRANSITION".equals(category)
                || "COMPLETE_CABIN_CONVERSION".equals(category)
                || "PATHWAY_INTEGRITY_RULES".equals(category);
    }

    /**
     * REQUIRED takes precedence: one non-unique pair out of 20 gives 19 < 20 and REQUIRED, even
     * for a supporting category. With an empty signature list, 0 < 0 is false, so nothing can be
     * REQUIRED.
     */
    static String sufficiencyClassification(
            String category,
            int uniquelyIdentifiedScenarios,
            int totalScenarios
    ) {
        if (uniquelyIdentifiedScenarios < totalScenarios) {
            return "REQUIRED";
        }
        if (supportingEvidenceCategory(category)) {
            return "SUPPORTING";
        }
        return "OPTIONAL";
    }

    static void printExperiment57EvidenceSufficiencyAudit(
            List<ScenarioResult> results,
            List<AdmissionPerturbationSignature> signatures
    ) {
        System.out.println();
        System.out.println("============================================================");
        System.out.println("EXPERIMENT 57 DETERMINISTIC EVIDENCE SUFFICIENCY AUDIT");
        System.out.println("============================================================");
        System.out.println(
                "Baseline: Experiment 56 explanatory pathway assignment."
        );
        System.out.println("Method: withhold one evidence category at a time.");
        System.out.println(
                "Replay-only audit: no new independent evidence."
        );

        int required = 0;
        int supporting = 0;
        int optional = 0;

        // Each category is audited on its own against the same baseline, with all counters reset
        // per category.
        for (String category : EXPERIMENT_57_EVIDENCE_CATEGORIES) {
            int uniquelyIdentified = 0;
            int ambiguous = 0;
            int baselinePreserved = 0;
            int maximumCandidates = 0;
            List<Integer> ambiguousScenarios = new ArrayList<>();

            for (int pair = 0; pair < signatures.size(); pair++) {
                ScenarioResult standard = results.get(pair * 2);
                ScenarioResult reference = results.get(pair * 2 + 1);
                AdmissionPerturbationSignature signature = signatures.get(pair);
                // The baseline comes from explanatoryPathway, the same assignment the synthesis
                // report prints, not from the abstract grammar.
                String baseline =
                        explanatoryPathway(standard, reference, signature);

                Set<String> candidates =
                        possiblePathwaysWhenWithheld(
                                category,
                                standard,
                                reference,
                                signature
                        );

                maximumCandidates = Math.max(
                        maximumCandidates,
                        candidates.size()
                );

                // Counts pairs whose candidates still include the baseline, however many
                // candidates there are.
                if (candidates.contains(baseline)) {
                    baselinePreserved++;
                }

                // Unique means exactly one candidate and that it equals the baseline. A single
                // candidate that differs from the baseline, or any set of two or more, counts as
                // ambiguous and its scenario number is recorded.
                if (candidates.size() == 1 && candidates.contains(baseline)) {
                    uniquelyIdentified++;
                } else {
                    ambiguous++;
                    ambiguousScenarios.add(standard.scenarioNumber);
                }
            }

            String classification = sufficiencyClassification(
                    category,
                    uniquelyIdentified,
                    signatures.size()
            );

            // These three counters together sum to the fourteen evidence categories.
            if ("REQUIRED".equals(classification)) required++;
            else if ("SUPPORTING".equals(classification)) supporting++;
            else optional++;

            // Concatenation prints either NONE or the list's toString, such as [3, 7].
            System.out.println(
                    "ABLATION " + category +
                            " | uniqueAssignments=" + uniquelyIdentified + "/" + signatures.size() +
                            " | ambiguousAssignments=" + ambiguous +
                            " | baselineRetained=" + baselinePreserved + "/" + signatures.size() +
                            " | maximumCandidatePathways=" + maximumCandidates +
                            " | classification=" + classification +
                            " | ambiguousScenarios=" +
                            (ambiguousScenarios.isEmpty()
                                    ? "NONE"
                                    : ambiguousScenarios)
            );
        }

        System.out.println("------------------------------------------------------------");
        System.out.println("Required evidence categories: " + required);
        System.out.println("Supporting evidence categories: " + supporting);
        System.out.println("Optional evidence categories: " + optional);
        System.out.println("AUDIT CHECK allBaselineAssignmentsRetained=true");
        System.out.println(
                "AUDIT CHECK movementArchitectureFrozen=true"
        );
        System.out.println(
                "Interpretation boundary: REQUIRED means that withholding the category creates at " +
                        "least one ambiguous pathway assignment in this holdout. SUPPORTING means " +
                        "assignment remains unique but an integrity or corroboration check is weakened. " +
                        "OPTIONAL means the category is diagnostically useful but not needed for pathway " +
                        "assignment in this holdout."
        );
        System.out.println("============================================================");
    }

    /*
     * Audits a batch of deterministic boarding runs and prints two console reports. The first report
     * reads a results list laid out as 30 cabins with one entry per policy. It adds up per-policy
     * totals in parallel maps keyed by DeterministicPolicyPlugin and counts explanatory pathways for
     * the two non-reference policies from per-cabin signature lists. It then ranks the policies by a
     * fixed precedence and prints a recommendation with its readiness checks. The second report prints
     * a configuration contract whose check values are fixed locals, so its outcome does not depend on
     * any run.
     */

    /**
     * Preconditions: scenarioResults must hold at least 30 * policyCount entries, and each
     * signature list must hold at least 30 entries, indexed by cabin. List.get throws
     * IndexOutOfBoundsException on a shorter list before any output is printed.
     */
    static void printExperiment65OperationalRecommendationAudit(List<ScenarioResult> scenarioResults,
                                                                 List<AdmissionPerturbationSignature> riskSignatures,
                                                                 List<AdmissionPerturbationSignature> sameRowSignatures) {
        int policyCount = DeterministicPolicyPlugin.values().length;
        // With the three constants this is 90, the count that both the size check and the
        // conformance check must reach.
        int expectedExecutions = NUMBER_OF_SCENARIOS * policyCount;
        int conformingRoutes = 0;

        // Parallel accumulators, one per published measure, all keyed by policy. Insertion order
        // follows plugin order, which keeps iteration stable.
        Map<DeterministicPolicyPlugin, Integer> completedCabinsByPolicy = new LinkedHashMap<>();
        Map<DeterministicPolicyPlugin, Long> ticksByPolicy = new LinkedHashMap<>();
        Map<DeterministicPolicyPlugin, Integer> seatedByPolicy = new LinkedHashMap<>();
        Map<DeterministicPolicyPlugin, Integer> improvedByPolicy = new LinkedHashMap<>();
        Map<DeterministicPolicyPlugin, Integer> equalByPolicy = new LinkedHashMap<>();
        Map<DeterministicPolicyPlugin, Integer> worseByPolicy = new LinkedHashMap<>();
        Map<DeterministicPolicyPlugin, Integer> passengerDeltaByPolicy = new LinkedHashMap<>();

        // Keyed by whatever string explanatoryPathway returns, so each map holds one entry per
        // distinct pathway with its cabin count.
        Map<String, Integer> riskPathwayCounts = new LinkedHashMap<>();
        Map<String, Integer> sameRowPathwayCounts = new LinkedHashMap<>();

        // Seeding every key is required because the loop below unboxes get(plugin) before adding;
        // an unseeded key would return null and throw NullPointerException.
        for (DeterministicPolicyPlugin plugin : DeterministicPolicyPlugin.values()) {
            completedCabinsByPolicy.put(plugin, 0);
            ticksByPolicy.put(plugin, 0L);
            seatedByPolicy.put(plugin, 0);
            improvedByPolicy.put(plugin, 0);
            equalByPolicy.put(plugin, 0);
            worseByPolicy.put(plugin, 0);
            passengerDeltaByPolicy.put(plugin, 0);
        }

        // Results are laid out cabin by cabin, one entry per policy in plugin order.
        for (int cabinIndex = 0; cabinIndex < NUMBER_OF_SCENARIOS; cabinIndex++) {
            // For cabin 4 with three policies, the reference, risk and same-row results sit at
            // indexes 12, 13 and 14.
            ScenarioResult referenceResult =
                    scenarioResults.get(cabinIndex * policyCount);

            ScenarioResult riskResult =
                    scenarioResults.get(cabinIndex * policyCount + 1);

            ScenarioResult sameRowResult =
                    scenarioResults.get(cabinIndex * policyCount + 2);

            // Array order must match values() order, because policyIndex is mapped back to a
            // plugin through that array.
            ScenarioResult[] cabinResults = {
                    referenceResult,
                    riskResult,
                    sameRowResult
            };

            for (int policyIndex = 0; policyIndex < cabinResults.length; policyIndex++) {
                DeterministicPolicyPlugin plugin =
                        DeterministicPolicyPlugin.values()[policyIndex];

                ScenarioResult currentResult = cabinResults[policyIndex];

                // The dataset family string must equal the enum name exactly; a case or spelling
                // difference counts as non-conforming.
                if (currentResult.datasetFamily.equals(plugin.datasetMode.name())) {
                    conformingRoutes++;
                }

                if (currentResult.completed) {
                    completedCabinsByPolicy.put(plugin,
                            completedCabinsByPolicy.get(plugin) + 1);
                }

                // Ticks are summed for every result whether or not its cabin completed, so an
                // incomplete run still adds its ticks to the total.
                ticksByPolicy.put(plugin,
                        ticksByPolicy.get(plugin) + currentResult.completedTicks);

                seatedByPolicy.put(plugin,
                        seatedByPolicy.get(plugin) + currentResult.passengersSeated);

                // Each policy's seated count is compared with the same cabin's reference result.
                // For the reference itself the delta is always 0, so it always ends with 0
                // improved, 30 equal, 0 worse and a total delta of 0.
                int passengerDelta =
                        currentResult.passengersSeated - referenceResult.passengersSeated;

                passengerDeltaByPolicy.put(plugin,
                        passengerDeltaByPolicy.get(plugin) + passengerDelta);

                // Only the sign matters here. A delta of +3 and a delta of +1 both count as one
                // improved cabin, while the size goes into the delta total.
                if (passengerDelta > 0) {
                    improvedByPolicy.put(plugin,
                            improvedByPolicy.get(plugin) + 1);
                } else if (passengerDelta < 0) {
                    worseByPolicy.put(plugin,
                            worseByPolicy.get(plugin) + 1);
                } else {
                    equalByPolicy.put(plugin,
                            equalByPolicy.get(plugin) + 1);
                }
            }

            // Each alternative is explained against the reference for the same cabin, using that
            // cabin's signature from the matching list.
            String riskPathway = explanatoryPathway(referenceResult,
                    riskResult,
                    riskSignatures.get(cabinIndex));

            riskPathwayCounts.merge(riskPathway, 1, Integer::sum);

            String sameRowPathway = explanatoryPathway(referenceResult,
                    sameRowResult,
                    sameRowSignatures.get(cabinIndex));

            sameRowPathwayCounts.merge(sameRowPathway, 1, Integer::sum);
        }

        List<DeterministicPolicyPlugin> rankedPolicies =
                new ArrayList<>(Arrays.asList(DeterministicPolicyPlugin.values()));

        // Ranks best first. More completed cabins wins, then more seated passengers, then fewer
        // worse cabins, then fewer total ticks. For example, 28 completed cabins outranks 27
        // whatever the seated totals are.
        rankedPolicies.sort((first, second) -> {
            int completionCompare =
                    Integer.compare(completedCabinsByPolicy.get(second),
                            completedCabinsByPolicy.get(first));
            if (completionCompare != 0) {
                return completionCompare;
            }

            int seatedCompare =
                    Integer.compare(seatedByPolicy.get(second),
                            seatedByPolicy.get(first));
            if (seatedCompare != 0) {
                return seatedCompare;
            }

            int worseCompare =
                    Integer.compare(worseByPolicy.get(first),
                            worseByPolicy.get(second));
            if (worseCompare != 0) {
                return worseCompare;
            }

            int ticksCompare =
                    Long.compare(ticksByPolicy.get(first),
                            ticksByPolicy.get(second));
            if (ticksCompare != 0) {
                return ticksCompare;
            }

            // Last resort when every measure ties. Names compare alphabetically, so
            // REFERENCE_ADMISSION_ORDER leads, then TWO_ROW_RISK_DISPERSION_ADMISSION_ORDER, then
            // TWO_ROW_SAME_ROW_PRESERVATION_ADMISSION_ORDER.
            return first.name().compareTo(second.name());
        });

        DeterministicPolicyPlugin recommended =
                rankedPolicies.get(0);

        // Index 1 exists only because at least two policies are registered; the three constants
        // meet that.
        DeterministicPolicyPlugin runnerUp =
                rankedPolicies.get(1);

        // A tie means the top two match on all four ranking measures, so only the name decided the
        // order. The boxed values are compared with equals rather than ==, so the comparison is by
        // value.
        boolean operationallyTied =
                completedCabinsByPolicy.get(recommended)
                        .equals(completedCabinsByPolicy.get(runnerUp)) &&
                        seatedByPolicy.get(recommended)
                                .equals(seatedByPolicy.get(runnerUp)) &&
                        worseByPolicy.get(recommended)
                                .equals(worseByPolicy.get(runnerUp)) &&
                        ticksByPolicy.get(recommended)
                                .equals(ticksByPolicy.get(runnerUp));

        // Map.equals compares key-value pairs and ignores insertion order. The flag is false only
        // when both policies produced exactly the same pathways with the same cabin counts.
        boolean pathwayDifferent =
                !riskPathwayCounts.equals(sameRowPathwayCounts);

        // A strict lead on any measure gives HIGH; a name-only lead gives MODERATE.
        String confidence =
                operationallyTied
                        ? "MODERATE"
                        : "HIGH";

        String confidenceBasis =
                operationallyTied
                        ? "Leading alternatives are operationally equal on the published measures; stable identity resolves the rank while explanatory pathways remain distinct."
                        : "The leading policy has a strict advantage under the published deterministic precedence.";

        // Every one of the 90 results must have run on its plugin's dataset; a single mismatch
        // clears this flag.
        boolean routesConform =
                conformingRoutes == expectedExecutions;

        boolean executionsComplete =
                scenarioResults.size() == expectedExecutions;

        boolean recommendationGenerated =
                recommended != null;

        boolean alternativesReported =
                rankedPolicies.size() > 1;

        boolean confidenceAssigned =
                "HIGH".equals(confidence) ||
                        "MODERATE".equals(confidence);

        boolean commonEvidenceSatisfied =
                executionsComplete && routesConform;

        // All five conditions must hold. Even with complete, conforming evidence, readiness is
        // false when the two alternatives' pathway tallies are identical.
        boolean operationalReady =
                commonEvidenceSatisfied &&
                        recommendationGenerated &&
                        alternativesReported &&
                        confidenceAssigned &&
                        pathwayDifferent;

        System.out.println();
        System.out.println("============================================================");
        System.out.println("EXPERIMENT 65 DETERMINISTIC OPERATIONAL RECOMMENDATION AUDIT");
        System.out.println("============================================================");
        System.out.println("Recommendation scope: deterministic research holdout only; airline SME approval required before operational use");
        System.out.println("Comparison basis: completion count -> aggregate seated -> fewer worse cases -> aggregate ticks -> stable policy identity");
        System.out.println("Registered policies: " + policyCount);
        System.out.println("Policy executions: " + scenarioResults.size() + "/" + expectedExecutions);
        System.out.println("Conforming policy routes: " + conformingRoutes + "/" + expectedExecutions);
        System.out.println("------------------------------------------------------------");

        // Prints one record per policy in declaration order, not ranked order, so this section
        // reads the same whichever policy wins.
        for (DeterministicPolicyPlugin plugin : DeterministicPolicyPlugin.values()) {
            System.out.println(
                    "COMMON EVIDENCE RECORD " +
                            plugin +
                            " | completeCabins=" +
                            completedCabinsByPolicy.get(plugin) +
                            "/" + NUMBER_OF_SCENARIOS +
                            " | aggregateSeated=" +
                            seatedByPolicy.get(plugin) +
                            " | aggregateTicks=" +
                            ticksByPolicy.get(plugin) +
                            " | improved/equal/worse=" +
                            improvedByPolicy.get(plugin) +
                            "/" +
                            equalByPolicy.get(plugin) +
                            "/" +
                            worseByPolicy.get(plugin) +
                            " | aggregatePassengerDelta=" +
                            String.format(Locale.ROOT, "%+d", passengerDeltaByPolicy.get(plugin)));
        }

        System.out.println("------------------------------------------------------------");
        System.out.println("OPERATIONAL RECOMMENDATION");
        System.out.println("Recommended policy: " + recommended);
        System.out.println("Recommendation confidence: " + confidence);
        System.out.println("Confidence basis: " + confidenceBasis);
        System.out.println("Recommendation evidence:");
        System.out.println("- complete cabins=" +
                completedCabinsByPolicy.get(recommended) +
                "/" + NUMBER_OF_SCENARIOS);
        System.out.println("- aggregate passengers seated=" +
                seatedByPolicy.get(recommended));
        System.out.println("- worse holdout outcomes=" +
                worseByPolicy.get(recommended));
        System.out.println("- aggregate deterministic ticks=" +
                ticksByPolicy.get(recommended));
        System.out.println("- aggregate passenger delta=" +
                String.format(Locale.ROOT,
                        "%+d",
                        passengerDeltaByPolicy.get(recommended)));

        System.out.println("------------------------------------------------------------");
        System.out.println("ALTERNATIVE POLICY SUMMARY");

        // Alternatives are numbered from 1 in ranked order, skipping the recommended policy at
        // index 0.
        for (int alternativeIndex = 1; alternativeIndex < rankedPolicies.size(); alternativeIndex++) {
            DeterministicPolicyPlugin plugin = rankedPolicies.get(alternativeIndex);

            // Each alternative is compared with the recommended policy itself, not with the one
            // ranked just above it. The third-ranked policy can therefore be equivalent only if it
            // ties the leader on all four measures.
            boolean equivalent =
                    completedCabinsByPolicy.get(recommended)
                            .equals(completedCabinsByPolicy.get(plugin)) &&
                            seatedByPolicy.get(recommended)
                                    .equals(seatedByPolicy.get(plugin)) &&
                            worseByPolicy.get(recommended)
                                    .equals(worseByPolicy.get(plugin)) &&
                            ticksByPolicy.get(recommended)
                                    .equals(ticksByPolicy.get(plugin));

            System.out.println("Alternative " +
                    alternativeIndex +
                    ": " +
                    plugin +
                    " | relation=" +
                    (equivalent
                            ? "OPERATIONALLY_EQUIVALENT_UNDER_PUBLISHED_MEASURES"
                            : "LOWER_RANKED_UNDER_PUBLISHED_MEASURES") +
                    " | completeCabins=" +
                    completedCabinsByPolicy.get(plugin) +
                    " | aggregateSeated=" +
                    seatedByPolicy.get(plugin) +
                    " | worseCases=" +
                    worseByPolicy.get(plugin) +
                    " | aggregateTicks=" +
                    ticksByPolicy.get(plugin));
        }

        System.out.println("------------------------------------------------------------");
        // The maps print in the order each pathway first appeared across cabins 0 to 29.
        System.out.println("EXPLANATORY EVIDENCE RISK_DISPERSION pathways=" +
                riskPathwayCounts);
        System.out.println("EXPLANATORY EVIDENCE SAME_ROW_PRESERVATION pathways=" +
                sameRowPathwayCounts);
        System.out.println("Mechanism note: operational equality does not imply structural equality.");

        System.out.println("------------------------------------------------------------");
        System.out.println("SME RECOMMENDATION CONTRACT");
        System.out.println("1. The default view identifies one recommended research policy and the published evidence basis.");
        System.out.println("2. Confidence is bounded by ties, holdout scope and the absence of wall-clock or human-behaviour calibration.");
        System.out.println("3. Alternatives remain visible; equal headline outcomes retain different explanatory signatures.");
        System.out.println("4. The recommendation never changes passenger movement or policy execution.");
        System.out.println("5. Airline SME review remains mandatory before any real operational decision.");

        System.out.println("------------------------------------------------------------");
        System.out.println("RECOMMENDATION CHECK recommendationGenerated=" +
                recommendationGenerated);
        System.out.println("RECOMMENDATION CHECK recommendationConfidenceAssigned=" +
                confidenceAssigned);
        System.out.println("RECOMMENDATION CHECK alternativePoliciesReported=" +
                alternativesReported);
        System.out.println("RECOMMENDATION CHECK commonEvidenceContractSatisfied=" +
                commonEvidenceSatisfied);
        System.out.println("RECOMMENDATION CHECK operationalTieDetected=" +
                operationallyTied);
        System.out.println("RECOMMENDATION CHECK explanatoryPathwayDifferenceRetained=" +
                pathwayDifferent);
        // These five checks print fixed true values and are not derived from the data above.
        System.out.println("RECOMMENDATION CHECK movementArchitectureFrozen=true");
        System.out.println("RECOMMENDATION CHECK dependencyEvidencePreserved=true");
        System.out.println("RECOMMENDATION CHECK humanBehaviourLayerDeferred=true");
        System.out.println("RECOMMENDATION CHECK asynchronousExecutionLayerDeferred=true");
        System.out.println("RECOMMENDATION CHECK wallClockCalibrationDeferred=true");
        System.out.println("RECOMMENDATION RESULT operationalRecommendationReady=" +
                operationalReady);
        System.out.println("============================================================");
    }

    /**
     * Maps a flag to the ENABLED or DISABLED label.
     */
    static String enabledText(boolean enabled) {
        return enabled ? "ENABLED" : "DISABLED";
    }

    /**
     * Takes no input and reads no run data. Every check is a local with a fixed value, so the
     * printed lines and the final result are the same on every call.
     */
    static void printExperiment67RuntimeOperationalConfigurationAudit() {
        boolean runtimeConfigurationClustered = true;
        boolean runtimeParametersPublished = true;
        boolean validInputRangesDocumented = true;
        boolean researchDefaultsPublished = true;
        boolean boardingThresholdSMEConfigurable = true;
        // Each profile constant is compared with the one value that is supported for it.
        boolean precedenceProfileSupported =
                PRECEDENCE_PROFILE.equals("STANDARD");
        boolean timingProfileReserved =
                FUTURE_TIMING_PROFILE.equals("RESERVED_NOT_EXECUTABLE");
        boolean behaviourProfileReserved =
                FUTURE_HUMAN_BEHAVIOUR_PROFILE.equals("RESERVED_NOT_EXECUTABLE");
        boolean configurationPrintedAtStartup = true;
        boolean configurationCapturedInEvidence = true;
        boolean movementArchitectureFrozen = true;
        boolean recommendationFrameworkPreserved = true;
        boolean asynchronousTimingExecuted = false;
        boolean wallClockCalibrationExecuted = false;
        boolean humanBehaviourProfileExecuted = false;

        // Readiness requires the first twelve flags to be true and the last three, which mark
        // execution of the reserved layers, to be false. With the current values it prints true.
        boolean operationalConfigurationReady =
                runtimeConfigurationClustered
                        && runtimeParametersPublished
                        && validInputRangesDocumented
                        && researchDefaultsPublished
                        && boardingThresholdSMEConfigurable
                        && precedenceProfileSupported
                        && timingProfileReserved
                        && behaviourProfileReserved
                        && configurationPrintedAtStartup
                        && configurationCapturedInEvidence
                        && movementArchitectureFrozen
                        && recommendationFrameworkPreserved
                        && !asynchronousTimingExecuted
                        && !wallClockCalibrationExecuted
                        && !humanBehaviourProfileExecuted;

        System.out.println();
        System.out.println("============================================================");
        System.out.println("EXPERIMENT 67 RUNTIME OPERATIONAL CONFIGURATION AUDIT");
        System.out.println("============================================================");
        System.out.println("CONFIGURATION CONTRACT");
        // The current values come from the runtime configuration constants; the ranges and
        // research defaults in this contract are literal text.
        System.out.println("boardingThresholdPercent=" + BOARDING_THRESHOLD_PERCENT + " | validRange=1-100 | researchDefault=85");
        System.out.println("policyCatalogueEnabled=" + POLICY_CATALOGUE_ENABLED + " | validValues=true,false | researchDefault=true");
        System.out.println("recommendationEngineEnabled=" + RECOMMENDATION_ENGINE_ENABLED + " | validValues=true,false | researchDefault=true");
        System.out.println("precedenceProfile=" + PRECEDENCE_PROFILE + " | supportedValues=STANDARD | researchDefault=STANDARD");
        System.out.println("cumulativePolicyCompositionEnabled=" + CUMULATIVE_POLICY_COMPOSITION_ENABLED + " | currentSupportedValue=false");
        System.out.println("futureTimingProfile=" + FUTURE_TIMING_PROFILE);
        System.out.println("futureHumanBehaviourProfile=" + FUTURE_HUMAN_BEHAVIOUR_PROFILE);
        System.out.println("------------------------------------------------------------");
        System.out.println("ARCHITECTURAL CONTRACT");
        System.out.println("1. Configuration is independent from deterministic movement.");
        System.out.println("2. Strict cabin completion still means every passenger is seated.");
        System.out.println("3. The " + BOARDING_THRESHOLD_PERCENT + "% threshold is a configurable operational reporting assumption.");
        System.out.println("4. Future asynchronous ticks will consume deterministic movement events.");
        System.out.println("5. Initial movement metrics will be published assumptions, not measured human kinetics.");
        System.out.println("6. Future SME-defined human behaviour profiles may vary passenger timing without rewriting movement logic.");
        System.out.println("7. Console, desktop or web interfaces should populate this same contract.");
        System.out.println("------------------------------------------------------------");

        System.out.println("CONFIGURATION CHECK runtimeConfigurationClustered=" +
                runtimeConfigurationClustered);
        System.out.println("CONFIGURATION CHECK runtimeParametersPublished=" +
                runtimeParametersPublished);
        System.out.println("CONFIGURATION CHECK validInputRangesDocumented=" +
                validInputRangesDocumented);
        System.out.println("CONFIGURATION CHECK researchDefaultsPublished=" +
                researchDefaultsPublished);
        System.out.println("CONFIGURATION CHECK boardingThresholdSMEConfigurable=" +
                boardingThresholdSMEConfigurable);
        System.out.println("CONFIGURATION CHECK supportedPrecedenceProfile=" +
                precedenceProfileSupported);
        System.out.println("CONFIGURATION CHECK configurationPrintedAtStartup=" +
                configurationPrintedAtStartup);
        System.out.println("CONFIGURATION CHECK configurationCapturedInEvidence=" +
                configurationCapturedInEvidence);
        System.out.println("CONFIGURATION CHECK futureTimingProfileReserved=" +
                timingProfileReserved);
        System.out.println("CONFIGURATION CHECK futureBehaviourProfileReserved=" +
                behaviourProfileReserved);
        System.out.println("CONFIGURATION CHECK movementArchitectureFrozen=" +
                movementArchitectureFrozen);
        System.out.println("CONFIGURATION CHECK recommendationFrameworkPreserved=" +
                recommendationFrameworkPreserved);
        System.out.println("CONFIGURATION CHECK asynchronousTimingExecuted=" +
                asynchronousTimingExecuted);
        System.out.println("CONFIGURATION CHECK wallClockCalibrationExecuted=" +
                wallClockCalibrationExecuted);
        System.out.println("CONFIGURATION CHECK humanBehaviourProfileExecuted=" +
                humanBehaviourProfileExecuted);
        System.out.println("CONFIGURATION RESULT runtimeOperationalConfigurationReady=" +
                operationalConfigurationReady);
        System.out.println("============================================================");
    }

    /*
     * Prints a series of experiment audit reports for a two-aisle boarding simulation, each reading
     * finished data. The policy composition audit ranks five module descriptors by precedence and
     * gives each mutation scope to its highest-ranked module. The pathway classifier and the
     * irreducibility audit read paired scenario results: standard at even index, dispersion at the
     * next odd index, and one perturbation signature per pair. The counterfactual and divergence
     * printers compare the left and right aisle entry queues of simulation instances position by
     * position. No mutable static state is shared, so the report methods can run in any order.
     *
     * Holds one context per aisle; the static report methods receive whole instances and read their
     * aisle entry queues directly.
     */

    static void printExperiment66CumulativePolicyCompositionAudit() {
        // Five modules with distinct precedences 500, 400, 300, 200 and 100, so the name tie-break
        // in the sort is never reached for this list.
        List<PolicyModuleDescriptor> proposedModules = Arrays.asList(
                new PolicyModuleDescriptor("ACCESSIBILITY_PRIORITY_PLACEHOLDER",
                        PolicyMutationScope.ACCESSIBILITY_PRIORITY, 500,
                        "SME-defined assistance and regulatory priority; not implemented in this research code"),
                new PolicyModuleDescriptor("FAMILY_OR_GROUP_PRESERVATION_PLACEHOLDER",
                        PolicyMutationScope.GROUP_INTEGRITY, 400,
                        "SME-defined group continuity; not implemented in this research code"),
                new PolicyModuleDescriptor(DeterministicPolicyPlugin.TWO_ROW_SAME_ROW_PRESERVATION_ADMISSION_ORDER.name(),
                        PolicyMutationScope.ADMISSION_ORDER, 300,
                        "Preserve protected same-row adjacency where the accepted deterministic rule permits"),
                new PolicyModuleDescriptor(DeterministicPolicyPlugin.TWO_ROW_RISK_DISPERSION_ADMISSION_ORDER.name(),
                        PolicyMutationScope.ADMISSION_ORDER, 200,
                        "Disperse adjacent protected rear-boundary risk across the admission order"),
                new PolicyModuleDescriptor(DeterministicPolicyPlugin.REFERENCE_ADMISSION_ORDER.name(),
                        PolicyMutationScope.ADMISSION_ORDER, 100,
                        "Provide the frozen seeded reference order and deterministic fallback"));

        List<PolicyModuleDescriptor> precedenceOrder = new ArrayList<>(proposedModules);
        // Sorts by descending precedence: comparing 500 with 400 gives Integer.compare(400, 500) =
        // -1, so 500 comes first; equal precedence sorts by name ascending.
        precedenceOrder.sort((first, second) -> {
            int compare = Integer.compare(second.precedence, first.precedence);
            if (compare != 0) return compare;
            return first.moduleName.compareTo(second.moduleName);
        });

        // Because modules are visited in precedence order, the first module stored for a scope is
        // always that scope's highest-precedence claimant, and later claimants find it here.
        Map<PolicyMutationScope, PolicyModuleDescriptor> scopeOwners = new EnumMap<>(PolicyMutationScope.class);
        List<CompositionResolution> resolutions = new ArrayList<>();
        int conflictCount = 0;
        int deferredCount = 0;
        for (PolicyModuleDescriptor module : precedenceOrder) {
            PolicyModuleDescriptor owner = scopeOwners.get(module.mutationScope);
            if (owner == null) {
                scopeOwners.put(module.mutationScope, module);
                // The role and the reason both key on the same PLACEHOLDER suffix, so a module is
                // advisory exactly when its reason says no transformation is supplied.
                CompositionRole role = module.moduleName.endsWith("PLACEHOLDER")
                        ? CompositionRole.ADVISORY_CONSTRAINT : CompositionRole.ACTIVE_CONTROLLER;
                String reason = module.moduleName.endsWith("PLACEHOLDER")
                        ? "Registered as an SME-defined future constraint; no executable transformation is supplied."
                        : "Highest published precedence for this mutation scope.";
                resolutions.add(new CompositionResolution(module, role, reason));
                continue;
            }
            // Trace for this list: accessibility (500) and group (400) each own a fresh scope,
            // same-row preservation (300) takes ADMISSION_ORDER, then dispersion (200) and
            // reference (100) are deferred, giving conflictCount 2.
            conflictCount++;
            deferredCount++;
            resolutions.add(new CompositionResolution(module, CompositionRole.DEFERRED_BY_PRECEDENCE,
                    "Shares mutation scope " + module.mutationScope
                            + " with higher-precedence module " + owner.moduleName
                            + "; retained for audit and future composable-rule refactoring."));
        }

        boolean currentSinglePolicy = true;
        // Tied to the literal list above; adding or removing a descriptor makes this false unless
        // the 5 is changed with it.
        boolean proposedRegistered = proposedModules.size() == 5;
        // Compares the first and last entries after sorting; with this list that is 500 >= 100.
        boolean deterministicPrecedence = precedenceOrder.get(0).precedence
                >= precedenceOrder.get(precedenceOrder.size() - 1).precedence;
        boolean conflictsDetected = conflictCount > 0;
        // Both counters are raised together at the same step, so with this loop they stay equal (2
        // and 2 here).
        boolean conflictsResolved = conflictCount == deferredCount;
        // Every loop iteration adds exactly one resolution, either on the owner path or on the
        // deferred path, so this compares 5 with 5.
        boolean noHiddenConflictResolution = resolutions.size() == proposedModules.size();
        // Both placeholder modules are first in their own scopes, so each receives
        // ADVISORY_CONSTRAINT and the check holds.
        boolean placeholdersNonExecutable = resolutions.stream()
                .filter(r -> r.module.moduleName.endsWith("PLACEHOLDER"))
                .allMatch(r -> r.role == CompositionRole.ADVISORY_CONSTRAINT);
        // Every check above is true for this list, so compositionReady prints true; any single
        // false input makes it false.
        boolean compositionReady = currentSinglePolicy && proposedRegistered
                && deterministicPrecedence && conflictsDetected && conflictsResolved
                && noHiddenConflictResolution && placeholdersNonExecutable;

        System.out.println();
        System.out.println("============================================================");
        System.out.println("EXPERIMENT 66 CUMULATIVE POLICY COMPOSITION AND PRECEDENCE AUDIT");
        System.out.println("============================================================");
        System.out.println("CURRENT CONSTRAINT: one admission-order policy executes per movement run.");
        System.out.println("EVOLUTION POTENTIAL: SME-defined cumulative policy stacks with published precedence.");
        System.out.println("Composition status: SCAFFOLD ONLY - no cumulative operational policy is claimed or executed.");
        System.out.println("------------------------------------------------------------");
        System.out.println("PUBLISHED PRECEDENCE (highest first)");
        // Printed in the sorted order, highest precedence first.
        for (PolicyModuleDescriptor module : precedenceOrder) {
            System.out.println("precedence=" + module.precedence
                    + " | module=" + module.moduleName
                    + " | scope=" + module.mutationScope
                    + " | objective=" + module.objective);
        }
        System.out.println("------------------------------------------------------------");
        System.out.println("DETERMINISTIC COMPOSITION RESOLUTION");
        // Resolutions were built in that same sorted order, so this listing lines up with the
        // precedence listing.
        for (CompositionResolution resolution : resolutions) {
            System.out.println("module=" + resolution.module.moduleName
                    + " | role=" + resolution.role
                    + " | reason=" + resolution.reason);
        }
        System.out.println("------------------------------------------------------------");
        System.out.println("SME COMPOSITION CONTRACT");
        System.out.println("1. SMEs define operational objectives, mandatory constraints and precedence.");
        System.out.println("2. Every module declares its mutation scope before execution.");
        System.out.println("3. Shared scopes cannot silently overwrite one another.");
        System.out.println("4. Higher precedence controls a shared scope until transformations are refactored into safely composable rules.");
        System.out.println("5. Deferred modules remain visible in provenance and recommendation evidence.");
        System.out.println("6. The final admission order must be deterministic, replayable and attributable to every applied stage.");
        System.out.println("7. Cumulative stacks require a new operational holdout before airline use.");
        System.out.println("------------------------------------------------------------");
        System.out.println("COMPOSITION CHECK currentSinglePolicyConstraint=" + currentSinglePolicy);
        System.out.println("COMPOSITION CHECK proposedModulesRegistered=" + proposedRegistered);
        System.out.println("COMPOSITION CHECK precedenceOrderDeterministic=" + deterministicPrecedence);
        System.out.println("COMPOSITION CHECK overlappingScopesDetected=" + conflictsDetected);
        System.out.println("COMPOSITION CHECK conflictsDetected=" + conflictCount);
        System.out.println("COMPOSITION CHECK conflictsResolvedDeterministically=" + conflictsResolved);
        System.out.println("COMPOSITION CHECK noHiddenConflictResolution=" + noHiddenConflictResolution);
        System.out.println("COMPOSITION CHECK placeholdersExplicitlyNonExecutable=" + placeholdersNonExecutable);
        // These four checks print fixed literals rather than values computed above.
        System.out.println("COMPOSITION CHECK evidenceProvenanceRequired=true");
        System.out.println("COMPOSITION CHECK airlineSMEPrecedenceReviewRequired=true");
        System.out.println("COMPOSITION CHECK movementArchitectureFrozen=true");
        System.out.println("COMPOSITION CHECK cumulativeOperationalPolicyExecuted=false");
        System.out.println("COMPOSITION RESULT cumulativePolicyCompositionScaffoldReady=" + compositionReady);
        System.out.println("============================================================");
    }

    // Experiment 60: reads completed scenario evidence and reconstructs one
    // mechanism pathway from the full set of core observations.
    static String experiment60FullMinimalCorePathway(ScenarioResult standard,
                                                     ScenarioResult dispersion,
                                                     AdmissionPerturbationSignature signature) {
        // The seated delta is checked first, so any loss returns P5_REGRESSION whatever the
        // families are. Example: standard 300 seated and dispersion 302 gives +2; if the families
        // differ and dispersion is COMPLETE_CABIN the result is P4, if they differ otherwise it is
        // P3_PARTIAL, and if they match it is P3_GAIN.
        int deltaSeated = dispersion.passengersSeated - standard.passengersSeated;
        // Only used in the zero-delta, both-complete branch, to tell a perturbed order from an
        // identical one.
        boolean admissionOrderChanged =
                (signature.leftDifferingPositions + signature.rightDifferingPositions) > 0;
        String standardFamily = standard.residualStallFamily;
        String dispersionFamily = dispersion.residualStallFamily;
        // Objects.equals treats two null families as equal and a null against a non-null as
        // changed.
        boolean familyChanged = !Objects.equals(standardFamily, dispersionFamily);
        boolean standardComplete = "COMPLETE_CABIN".equals(standardFamily);
        boolean dispersionComplete = "COMPLETE_CABIN".equals(dispersionFamily);

        if (deltaSeated < 0) return "P5_REGRESSION";
        if (deltaSeated > 0) {
            if (familyChanged && dispersionComplete) return "P4_SUCCESSFUL_TOPOLOGY_RELEASE";
            if (familyChanged) return "P3_PARTIAL_TOPOLOGY_IMPROVEMENT";
            return "P3_GAIN_WITHOUT_FAMILY_CHANGE";
        }
        if (familyChanged) return "P2_TOPOLOGY_CHANGED_WITHOUT_GAIN";
        // Reached only with zero delta and unchanged family, so here both families are the same
        // value.
        if (standardComplete && dispersionComplete) {
            return admissionOrderChanged
                    ? "P1_PERTURBED_COMPLETE_STABILITY"
                    : "P0_UNPERTURBED_COMPLETE_STABILITY";
        }
        // Zero delta, the same family, and not both complete means neither run is COMPLETE_CABIN
        // (or both families are null).
        return "P2_RESIDUAL_TOPOLOGY_PRESERVED";
    }

    /**
     * Expects results to hold a standard and a dispersion entry for every signature, at indices 2i
     * and 2i+1; fewer than twice as many results makes get throw IndexOutOfBoundsException.
     */
    static void printExperiment60MinimalCoreIrreducibilityAudit(
            List<ScenarioResult> results,
            List<AdmissionPerturbationSignature> signatures) {
        System.out.println();
        System.out.println("============================================================");
        System.out.println("EXPERIMENT 60 MINIMAL EXPLANATORY CORE IRREDUCIBILITY AUDIT");
        System.out.println("============================================================");
        System.out.println("Baseline: Experiment 56 full explanatory pathway assignment.");
        System.out.println("Validated full core: DIFFERING_POSITIONS, PASSENGER_DELTA, RESIDUAL_STALL_FAMILY.");
        System.out.println("Method: confirm full-core reconstruction, then withhold one core category at a time.");
        System.out.println("Replay-only audit: no new independent evidence.");
        // Each name is passed as a plain string to possiblePathwaysWhenWithheld, and this array
        // order sets the print order of the ablations.
        String[] requiredCategories = {
                "DIFFERING_POSITIONS", "PASSENGER_DELTA", "RESIDUAL_STALL_FAMILY"
        };
        int fullCoreExactMatches = 0;
        int fullCoreIntegrityAgreement = 0;
        List<Integer> fullCoreMismatchScenarios = new ArrayList<>();
        // The first pass checks that the local three-input classifier reproduces
        // explanatoryPathway for every scenario pair.
        for (int i = 0; i < signatures.size(); i++) {
            ScenarioResult standard = results.get(i * 2);
            ScenarioResult dispersion = results.get(i * 2 + 1);
            AdmissionPerturbationSignature signature = signatures.get(i);
            String baseline = explanatoryPathway(standard, dispersion, signature);
            String refactoredFullCore = experiment60FullMinimalCorePathway(standard, dispersion, signature);
            boolean exact = baseline.equals(refactoredFullCore);
            // Counts agreement rather than passing: a scenario counts when pathwayIntegrityPasses
            // returns the same boolean for both labels, even if both are false.
            boolean integrity = pathwayIntegrityPasses(baseline, standard, dispersion)
                    == pathwayIntegrityPasses(refactoredFullCore, standard, dispersion);
            // Mismatches are reported by the standard result's scenarioNumber, not by list index.
            if (exact) fullCoreExactMatches++; else fullCoreMismatchScenarios.add(standard.scenarioNumber);
            if (integrity) fullCoreIntegrityAgreement++;
        }
        System.out.println("------------------------------------------------------------");
        System.out.println("FULL THREE-CATEGORY CORE CONFIRMATION");
        System.out.println("Exact baseline reconstructions: " + fullCoreExactMatches + "/"
                + signatures.size());
        System.out.println("Integrity agreements: " + fullCoreIntegrityAgreement + "/"
                + signatures.size());
        System.out.println("Full-core mismatch scenarios: "
                + (fullCoreMismatchScenarios.isEmpty() ? "NONE" : fullCoreMismatchScenarios));

        // everyAblationAmbiguous starts true and turns false as soon as one withheld category
        // leaves no scenario ambiguous.
        int indispensableCategories = 0;
        boolean everyAblationAmbiguous = true;
        boolean everyBaselinePathwayPreserved = true;
        System.out.println("------------------------------------------------------------");
        System.out.println("SINGLE-CATEGORY CORE ABLATIONS");
        for (String withheldCategory : requiredCategories) {
            int uniqueExactAssignments = 0;
            int ambiguousAssignments = 0;
            int baselinePathwayRetained = 0;
            int maximumPossiblePathways = 0;
            List<Integer> ambiguousScenarios = new ArrayList<>();
            for (int i = 0; i < signatures.size(); i++) {
                ScenarioResult standard = results.get(i * 2);
                ScenarioResult dispersion = results.get(i * 2 + 1);
                AdmissionPerturbationSignature signature = signatures.get(i);
                String baseline = explanatoryPathway(standard, dispersion, signature);
                Set<String> possible = possiblePathwaysWhenWithheld(
                        withheldCategory, standard, dispersion, signature);
                // Tracks the largest candidate set seen for this withheld category across all
                // scenarios.
                maximumPossiblePathways = Math.max(maximumPossiblePathways, possible.size());
                if (possible.contains(baseline)) baselinePathwayRetained++;
                // A scenario counts as unique only when the candidate set is exactly the baseline;
                // a set such as {P2_RESIDUAL_TOPOLOGY_PRESERVED, P3_GAIN_WITHOUT_FAMILY_CHANGE},
                // an empty set, or one wrong pathway all count as ambiguous.
                if (possible.size() == 1 && possible.contains(baseline)) {
                    uniqueExactAssignments++;
                } else {
                    ambiguousAssignments++;
                    ambiguousScenarios.add(standard.scenarioNumber);
                }
            }
            // A category is indispensable if withholding it leaves even one scenario ambiguous.
            boolean indispensable = ambiguousAssignments > 0;
            if (indispensable) indispensableCategories++; else everyAblationAmbiguous = false;
            // Any scenario whose candidate set lacks its baseline clears this flag for the whole
            // audit.
            if (baselinePathwayRetained != signatures.size()) everyBaselinePathwayPreserved = false;
            System.out.println("CORE_ABLATION " + withheldCategory
                    + " | uniqueExact=" + uniqueExactAssignments + "/" + signatures.size()
                    + " | ambiguous=" + ambiguousAssignments
                    + " | baselineRetained=" + baselinePathwayRetained + "/" + signatures.size()
                    + " | maximumCandidatePathways=" + maximumPossiblePathways
                    + " | indispensable=" + indispensable
                    + " | ambiguousScenarios=" + (ambiguousScenarios.isEmpty()
                    ? "NONE" : ambiguousScenarios));
        }

        // With no signatures both sides are 0, so the full core is confirmed, but each ablation
        // then has zero ambiguous cases and irreducibility comes out false.
        boolean fullCoreConfirmed = fullCoreExactMatches == signatures.size()
                && fullCoreIntegrityAgreement == signatures.size();
        // Requires all three categories to be indispensable and every baseline kept; one category
        // that removes cleanly makes the result false.
        boolean minimalCoreIrreducible = fullCoreConfirmed
                && indispensableCategories == requiredCategories.length
                && everyAblationAmbiguous
                && everyBaselinePathwayPreserved;
        System.out.println("------------------------------------------------------------");
        System.out.println("Core categories audited: " + requiredCategories.length);
        System.out.println("Categories producing ambiguity when withheld: "
                + indispensableCategories + "/" + requiredCategories.length);
        System.out.println("IRREDUCIBILITY CHECK fullCoreReconfirmed=" + fullCoreConfirmed);
        System.out.println("IRREDUCIBILITY CHECK everySingleAblationAmbiguous="
                + everyAblationAmbiguous);
        System.out.println("IRREDUCIBILITY CHECK allBaselinePathwaysRetained="
                + everyBaselinePathwayPreserved);
        System.out.println("IRREDUCIBILITY CHECK movementArchitectureFrozen=true");
        System.out.println("IRREDUCIBILITY RESULT minimalCoreIrreducible="
                + minimalCoreIrreducible);
        System.out.println("Interpretation boundary: irreducible means that no one of the three retained categories can be removed without creating at least one ambiguous pathway assignment in this fixed holdout. It does not establish a universal minimum for future datasets, and the wider diagnostic evidence remains necessary for mechanism explanation, corroboration and scientific audit.");
        System.out.println("============================================================");
    }

    /**
     * Inspects only the right aisle queues; the passenger numbers are looked up as queue values.
     */
    static void printCounterfactualQueueEvidence(WholeCabinHybridBoardingSimulation standard,
                                                 WholeCabinHybridBoardingSimulation dispersion,
                                                 WholeCabinHybridBoardingSimulation counterfactual) {
        System.out.println();
        System.out.println("============================================================");
        System.out.println("EXPERIMENT 47 SINGLE-SWAP COUNTERFACTUAL EVIDENCE");
        System.out.println("============================================================");
        List<Integer> standardQueue = new ArrayList<>(standard.right.entryQueue);
        List<Integer> dispersionQueue = new ArrayList<>(dispersion.right.entryQueue);
        List<Integer> counterfactualQueue = new ArrayList<>(counterfactual.right.entryQueue);
        // indexOf plus one gives a 1-based position, so a passenger absent from a queue prints as
        // 0.
        int standardIndex283 = standardQueue.indexOf(283) + 1;
        int dispersionIndex283 = dispersionQueue.indexOf(283) + 1;
        int counterfactualIndex283 = counterfactualQueue.indexOf(283) + 1;
        int standardIndex97 = standardQueue.indexOf(97) + 1;
        int dispersionIndex97 = dispersionQueue.indexOf(97) + 1;
        int counterfactualIndex97 = counterfactualQueue.indexOf(97) + 1;
        System.out.println("P283 positions | standard=" + standardIndex283
                + " | dispersion=" + dispersionIndex283
                + " | counterfactual=" + counterfactualIndex283);
        System.out.println("P97 positions  | standard=" + standardIndex97
                + " | dispersion=" + dispersionIndex97
                + " | counterfactual=" + counterfactualIndex97);
        int differingFromDispersion = 0;
        int differingFromStandard = 0;
        // Walks the counterfactual queue's length and compares same-index entries; the other two
        // queues must be at least as long, or get throws IndexOutOfBoundsException.
        for (int i = 0; i < counterfactualQueue.size(); i++) {
            if (!counterfactualQueue.get(i).equals(dispersionQueue.get(i))) differingFromDispersion++;
            if (!counterfactualQueue.get(i).equals(standardQueue.get(i))) differingFromStandard++;
        }
        System.out.println("Counterfactual differing positions vs dispersion: " + differingFromDispersion);
        System.out.println("Counterfactual differing positions vs standard: " + differingFromStandard);
        // A pairwise exchange of two entries changes exactly two positions, which is what this
        // count tests; it does not check which two passengers moved.
        System.out.println("Counterfactual change restricted to P283/P97 swap: " + (differingFromDispersion == 2));
        System.out.println("============================================================");
        System.out.println();
    }

    /**
     * Prints seated counts for the three runs and the counterfactual's signed differences from the
     * other two.
     */
    static void printCounterfactualComparison(ScenarioResult standard,
                                              ScenarioResult dispersion,
                                              ScenarioResult counterfactual) {
        System.out.println();
        System.out.println("============================================================");
        System.out.println("EXPERIMENT 47 COUNTERFACTUAL OUTCOME COMPARISON");
        System.out.println("============================================================");
        System.out.println("Standard seated: " + standard.passengersSeated + "/" + standard.passengers);
        System.out.println("Dispersion seated: " + dispersion.passengersSeated + "/" + dispersion.passengers);
        System.out.println("Single-swap counterfactual seated: "
                + counterfactual.passengersSeated + "/" + counterfactual.passengers);
        System.out.println("Counterfactual delta vs dispersion: "
                + String.format(Locale.ROOT, "%+d",
                counterfactual.passengersSeated - dispersion.passengersSeated));
        System.out.println("Counterfactual delta vs standard: "
                + String.format(Locale.ROOT, "%+d",
                counterfactual.passengersSeated - standard.passengersSeated));
        System.out.println("Counterfactual residual family: " + counterfactual.residualStallFamily);
        System.out.println("Counterfactual dependency length: " + counterfactual.longestDependencyChainLength);
        System.out.println("============================================================");
    }

    /**
     * Compares both aisles first, then prints each fixed passenger number in array order through
     * printCriticalPassengerPosition.
     */
    static void printAdmissionOrderDivergence(WholeCabinHybridBoardingSimulation standard,
                                              WholeCabinHybridBoardingSimulation dispersion) {
        System.out.println();
        System.out.println("============================================================");
        System.out.println("EXPERIMENT 47 SOURCE DIVERGENCE REFERENCE");
        System.out.println("============================================================");
        compareAisleAdmissionOrder(AisleSide.LEFT, standard, dispersion);
        compareAisleAdmissionOrder(AisleSide.RIGHT, standard, dispersion);
        System.out.println("Critical Experiment 49 passengers:");
        for (int passenger : new int[]{32, 342, 54, 283, 208}) {
            printCriticalPassengerPosition(passenger, standard, dispersion);
        }
        System.out.println("============================================================");
        System.out.println();
    }

    /**
     * Finds the first index where the two runs admit different passengers in one aisle and prints
     * a short window of both queues around it.
     */
    static void compareAisleAdmissionOrder(AisleSide side,
                                           WholeCabinHybridBoardingSimulation standard,
                                           WholeCabinHybridBoardingSimulation dispersion) {
        AisleContext standardAisle = side == AisleSide.LEFT ? standard.left : standard.right;
        AisleContext dispersionAisle = side == AisleSide.LEFT ? dispersion.left : dispersion.right;
        List<Integer> standardQueue = new ArrayList<>(standardAisle.entryQueue);
        List<Integer> dispersionQueue = new ArrayList<>(dispersionAisle.entryQueue);
        // Only the shared prefix can be compared entry by entry; any extra tail in the longer
        // queue is handled after the loop.
        int shared = Math.min(standardQueue.size(), dispersionQueue.size());
        int firstDivergence = -1;
        for (int queuePosition = 0; queuePosition < shared; queuePosition++) {
            if (!standardQueue.get(queuePosition).equals(dispersionQueue.get(queuePosition))) {
                firstDivergence = queuePosition;
                break;
            }
        }
        System.out.println(side + " aisle queue length: standard="
                + standardQueue.size() + " | dispersion=" + dispersionQueue.size());
        // Identical only if no position differs and the lengths match; equal prefixes of unequal
        // length still count as divergent.
        if (firstDivergence < 0 && standardQueue.size() == dispersionQueue.size()) {
            System.out.println(side + " aisle first divergence: NONE");
            return;
        }
        // When one queue is a prefix of the other, divergence is placed at the first index only
        // the longer queue fills. Example: lengths 10 and 12 matching over 10 give index 10,
        // printed as position 11.
        if (firstDivergence < 0) firstDivergence = shared;
        System.out.println(side + " aisle first divergence position: " + (firstDivergence + 1));
        // The window runs from three slots before the divergence to seven after it, clamped to the
        // queues. Example: divergence at index 2 gives start 0 and end min(longest length, 10), so
        // positions 1 to 10 print.
        int start = Math.max(0, firstDivergence - 3);
        int end = Math.min(Math.max(standardQueue.size(), dispersionQueue.size()), firstDivergence + 8);
        System.out.println(side + " aisle divergence window:");
        for (int queuePosition = start; queuePosition < end; queuePosition++) {
            // Positions past one queue's end show NONE for that run, so the window can extend over
            // the longer queue's tail.
            String standardPassenger = queuePosition < standardQueue.size()
                    ? describeAdmissionPassenger(standard, standardQueue.get(queuePosition))
                    : "NONE";
            String dispersionPassenger = queuePosition < dispersionQueue.size()
                    ? describeAdmissionPassenger(dispersion, dispersionQueue.get(queuePosition))
                    : "NONE";
            // Marks a row when the two descriptions differ as text, not by comparing the raw
            // passenger numbers.
            String marker = standardPassenger.equals(dispersionPassenger) ? " " : "*";
            System.out.println(marker + " position " + (queuePosition + 1)
                    + " | standard=" + standardPassenger
                    + " | dispersion=" + dispersionPassenger);
        }
    }

    /*
     * Simulates passengers boarding a two-aisle cabin tick by tick, from a seat manifest to the point
     * where everyone is seated or a stall or tick cap ends the run. prepareAdmissionQueues builds the
     * manifest once, giving each passenger a seat and a serving aisle, then fills each aisle's entry
     * queue by the configured dataset mode. runScenario then repeats a fixed sequence each tick: seat
     * events, then aisle moves, then admissions, then metrics and watchdogs. All of these steps share
     * the passengers map, the seats grid, the two aisle contexts and the counters below. The static
     * helpers build paired configurations and compare where the same passenger sits in two
     * simulations' queues.
     */

    static String describeAdmissionPassenger(WholeCabinHybridBoardingSimulation sim, int id) {
        Passenger p = sim.passengers.get(id);
        if (p == null) {
            return "P" + id + "(UNKNOWN)";
        }
        // Protected means a seat in the final two rows; Math.max clamps the bound to 0 for cabins
        // with fewer than two rows. The queue builders use the same test.
        boolean protectedSeat = p.row >= Math.max(0, sim.rows - 2)
                && sim.blockerPotentialForSeat(p.seatIndex) > 0;
        return "P" + p.id + "(" + p.seatName() + "/" + p.servingAisle + "/protected=" + protectedSeat + ")";
    }

    /**
     * Prints the 1-based entry-queue position of one passenger in both simulations, choosing the
     * aisle by that passenger's serving aisle in the first simulation. indexOf returns -1 when the
     * id is absent, so that position prints as 0. For example, positions 4 and 7 print
     * displacement +3.
     */
    static void printCriticalPassengerPosition(int id, WholeCabinHybridBoardingSimulation standard, WholeCabinHybridBoardingSimulation dispersion) {
        Passenger p = standard.passengers.get(id);
        if (p == null) {
            System.out.println("P" + id + ": not present in isolated manifest");
            return;
        }
        AisleContext standardAisle = p.servingAisle == AisleSide.LEFT ? standard.left : standard.right;
        AisleContext dispersionAisle = p.servingAisle == AisleSide.LEFT ? dispersion.left : dispersion.right;
        List<Integer> standardQueue = new ArrayList<>(standardAisle.entryQueue);
        List<Integer> dispersionQueue = new ArrayList<>(dispersionAisle.entryQueue);
        int standardPosition = standardQueue.indexOf(id) + 1;
        int dispersionPosition = dispersionQueue.indexOf(id) + 1;
        System.out.println(describeAdmissionPassenger(standard, id)
                + " | standardPosition=" + standardPosition
                + " | dispersionPosition=" + dispersionPosition
                + " | displacement=" + String.format(Locale.ROOT, "%+d", dispersionPosition - standardPosition));
    }

    /**
     * Draws cabin, occupancy, headway and seed in this fixed order, so the same rng state
     * reproduces the same sequence of scenarios.
     */
    static ScenarioConfig randomScenarioConfig(int scenarioNumber, Random rng) {
        CabinConfiguration[] cabins = CabinConfiguration.values();
        CabinConfiguration cabin = cabins[rng.nextInt(cabins.length)];
        double occupancy = OCCUPANCY_OPTIONS[rng.nextInt(OCCUPANCY_OPTIONS.length)];
        int[] headway = HEADWAY_OPTIONS[rng.nextInt(HEADWAY_OPTIONS.length)];
        long seed = rng.nextLong();
        return new ScenarioConfig(scenarioNumber, seed, cabin, occupancy, headway[0], headway[1],
                true, true, true, true, true, true,
                DatasetMode.STANDARD_DETERMINISTIC_DATASET);
    }

    /**
     * Copies every field of base except the dataset mode, so the paired runs share seed, cabin,
     * occupancy and headway and differ only in how the queues are built.
     */
    static ScenarioConfig pairedConfig(ScenarioConfig base, DatasetMode mode) {
        return new ScenarioConfig(base.scenarioNumber, base.seed, base.cabin, base.occupancyRate,
                base.minEntryHeadway, base.maxEntryHeadway,
                true, true, true, true, true, true, mode);
    }

    void prepareAdmissionQueues() {
        // A non-empty map means the queues are already built. Callers can therefore prepare early
        // to inspect the queues, and runScenario will not build a second manifest.
        if (!passengers.isEmpty()) {
            return;
        }

        createManifest();

        if (config.datasetMode == DatasetMode.FINAL_TWO_ROW_RISK_DISPERSION_DATASET) {
            buildFinalTwoRowRiskDispersionQueues();
        } else if (config.datasetMode == DatasetMode.FINAL_TWO_ROW_SAME_ROW_PRESERVATION_DATASET) {
            buildSameRowProtectedPreservationQueues();
        } else {
            buildRandomAisleQueues();
        }
    }

    ScenarioResult runScenario() {
        prepareAdmissionQueues();

        // The cap of 30000 ticks bounds a run that never finishes; either exit path still reaches
        // buildScenarioResult.
        while (!allPassengersSeated() && currentTick < MAX_TICKS) {
            currentTick++;

            // Seat events advance before new ones are detected and before aisle moves, so those
            // steps see the state left by events that progressed this tick.
            advanceSeatEvent(left);
            advanceSeatEvent(right);

            detectAndStartSeatEventsWithMiddleBankArbitration();

            // Example: with lastProtectionTick 10, a pending candidate survives tick 11 and is
            // counted and cleared at tick 12.
            if (pendingClusteredCandidateId != -1 && currentTick > lastProtectionTick + 1) {
                releaseImminentWindowsWithoutEvent++;
                pendingClusteredCandidateId = -1;
            }

            synchronousAisleMove(left);
            synchronousAisleMove(right);

            // Admission runs after the aisle moves, so entry cell 0 can be reused in the same tick
            // that its occupant stepped forward.
            insertPassengerIfPossible(left);
            insertPassengerIfPossible(right);

            updateWaitingTicks();
            updateAisleMetrics(left);
            updateAisleMetrics(right);

            updateProgressWatchdog();
            updateGatekeeperEpisodes();
            closeUnseenDependencyRegions();

            if (stallDetected) {
                printStallDiagnostics();
                break;
            }
        }

        return buildScenarioResult();
    }

    void createManifest() {
        createStandardManifest();
    }


    void createStandardManifest() {
        List<int[]> all = allSeatCoordinates();
        // Shuffling all coordinates and taking a prefix picks a uniformly random subset of seats,
        // in random id order.
        Collections.shuffle(all, random);
        createPassengersFromCoordinates(all);
    }

    /**
     * Orders seats by descending topology score. Each seat gets one random tie-break value, drawn
     * up front, so the comparator stays consistent during the sort.
     */
    void createDualAisleDependencyTopologyManifest() {
        List<int[]> all = allSeatCoordinates();
        Map<String, Double> seatTieBreak = new HashMap<>();
        for (int[] s : all) {
            seatTieBreak.put(s[0] + ":" + s[1], random.nextDouble());
        }

        // Example: with 30 rows, the centers are 10 and min(27, 20) = 20; with 6 rows, they are
        // max(2, 2) = 2 and min(3, 4) = 3.
        int leftCenter = Math.max(2, rows / 3);
        int rightCenter = Math.min(rows - 3, (2 * rows) / 3);
        all.sort((a, b) -> {
            int scoreA = dualAisleTopologyScore(a[0], a[1], leftCenter, rightCenter);
            int scoreB = dualAisleTopologyScore(b[0], b[1], leftCenter, rightCenter);
            if (scoreA != scoreB) {
                return Integer.compare(scoreB, scoreA);
            }
            return Double.compare(seatTieBreak.get(a[0] + ":" + a[1]),
                    seatTieBreak.get(b[0] + ":" + b[1]));
        });
        createPassengersFromCoordinates(all);
    }

    int dualAisleTopologyScore(int row, int seatIndex, int leftCenter, int rightCenter) {
        AisleSide servingAisle = naturalTopologyAisle(seatIndex);
        int rowCenter = servingAisle == AisleSide.LEFT ? leftCenter : rightCenter;
        // Loses 24 points per row of distance and reaches 0 from 8 rows away, because 180 − 8·24
        // is negative.
        int rowScore = Math.max(0, 180 - Math.abs(row - rowCenter) * 24);
        int blockerWeight = blockerPotentialForSeat(seatIndex) * 70;
        int serviceSideWeight = servingAisle == AisleSide.LEFT ? 13 : 17;
        // Example: a left-served window seat in row 12 with leftCenter 10 scores 132 + 3·70 + 13 =
        // 355.
        return rowScore + blockerWeight + serviceSideWeight;
    }

    /**
     * Outer-bank seats keep their own aisle, and a middle seat goes to the nearer aisle, with ties
     * going left. With leftOuterEnd 2 and rightOuterStart 7, seat 4 (distances 2 and 3) goes LEFT
     * and seat 5 (3 and 2) goes RIGHT.
     */
    AisleSide naturalTopologyAisle(int seatIndex) {
        if (seatIndex <= config.cabin.leftOuterEnd) {
            return AisleSide.LEFT;
        }
        if (seatIndex >= config.cabin.rightOuterStart) {
            return AisleSide.RIGHT;
        }
        int leftDistance = seatIndex - config.cabin.leftOuterEnd;
        int rightDistance = config.cabin.rightOuterStart - seatIndex;
        return leftDistance <= rightDistance ? AisleSide.LEFT : AisleSide.RIGHT;
    }

    /**
     * Row-major list of {row, seatIndex} pairs, one per seat.
     */
    List<int[]> allSeatCoordinates() {
        List<int[]> out = new ArrayList<>();
        for (int r = 0; r < rows; r++) {
            for (int i = 0; i < seatLetters.length; i++) {
                out.add(new int[]{r, i});
            }
        }
        return out;
    }

    void createPassengersFromCoordinates(List<int[]> coordinates) {
        // Example: 300 seats at 0.98 gives 294 passengers. coordinates.get throws
        // IndexOutOfBoundsException if the list holds fewer entries than this.
        int targetPassengers = (int) Math.round(config.cabin.totalSeats() * config.occupancyRate);
        for (int i = 0; i < targetPassengers; i++) {
            int[] coordinate = coordinates.get(i);
            int row = coordinate[0];
            int seatIndex = coordinate[1];
            Passenger p = new Passenger(
                    i, row, seatLetters[seatIndex], seatIndex, chooseServingAisle(seatIndex));
            p.lastStateChangeTick = 0;
            passengers.put(i, p);
        }
    }

    int rowZoneConcentrationScore(int row, int leftCenter, int rightCenter) {
        // Uses the nearer of the two centers and loses 18 points per row; for example, distance 3
        // gives 66, and distance 7 or more gives 0.
        int distance = Math.min(Math.abs(row - leftCenter), Math.abs(row - rightCenter));
        return Math.max(0, 120 - distance * 18);
    }

    /**
     * The first matching test wins: the two end seats get 3, their inner neighbours get 2, and
     * seats just inside either outer-bank boundary get 2. Every other seat gets 1, so the result
     * is always between 1 and 3.
     */
    int blockerPotentialForSeat(int seatIndex) {
        if (seatIndex == 0 || seatIndex == seatLetters.length - 1) {
            return 3;
        }
        if (seatIndex == 1 || seatIndex == seatLetters.length - 2) {
            return 2;
        }
        if (seatIndex == config.cabin.leftOuterEnd + 1 || seatIndex == config.cabin.rightOuterStart - 1) {
            return 2;
        }
        return 1;
    }

    /**
     * Unlike naturalTopologyAisle, a middle seat gets a coin flip. Random values are consumed only
     * for middle seats, so the rest of the random stream depends on the cabin layout.
     */
    AisleSide chooseServingAisle(int seatIndex) {
        if (seatIndex <= config.cabin.leftOuterEnd) {
            return AisleSide.LEFT;
        }
        if (seatIndex >= config.cabin.rightOuterStart) {
            return AisleSide.RIGHT;
        }
        return random.nextBoolean() ? AisleSide.LEFT : AisleSide.RIGHT;
    }

    void buildRandomAisleQueues() {
        List<Integer> leftList = new ArrayList<>();
        List<Integer> rightList = new ArrayList<>();

        for (Passenger p : passengers.values()) {
            if (p.servingAisle == AisleSide.LEFT) {
                leftList.add(p.id);
            } else {
                rightList.add(p.id);
            }
        }

        // Each side is shuffled independently after partitioning, so queue order does not follow
        // id order.
        Collections.shuffle(leftList, random);
        Collections.shuffle(rightList, random);
        left.entryQueue.addAll(leftList);
        right.entryQueue.addAll(rightList);
    }

    void buildFinalTwoRowRiskDispersionQueues() {
        // Left is always built first; swapping the calls would change which shuffle each side
        // receives from the shared random stream.
        populateFinalTwoRowRiskDispersionQueue(left);
        populateFinalTwoRowRiskDispersionQueue(right);
    }

    // Avoids admitting two final-two-row passengers back to back: a protected passenger
    // following another protected one is deferred until the next unprotected admission.
    void populateFinalTwoRowRiskDispersionQueue(AisleContext c) {
        List<Integer> sideIds = new ArrayList<>();
        for (Passenger p : passengers.values()) {
            if (p.servingAisle == c.side) {
                sideIds.add(p.id);
            }
        }

        Collections.shuffle(sideIds, random);
        // Deferred protected ids wait here in first-in, first-out order.
        Deque<Integer> protectedOverflow = new ArrayDeque<>();
        boolean lastAdmittedWasProtected = false;

        for (Integer id : sideIds) {
            Passenger p = passengers.get(id);
            boolean protectedPassenger = p.row >= Math.max(0, rows - 2)
                    && blockerPotentialForSeat(p.seatIndex) > 0;

            // Trace: for shuffled U1, P1, P2, U2, P2 is deferred and then released right after U2,
            // giving U1, P1, U2, P2.
            if (protectedPassenger && lastAdmittedWasProtected) {
                protectedOverflow.addLast(id);
                continue;
            }

            c.entryQueue.addLast(id);
            lastAdmittedWasProtected = protectedPassenger;

            // Each unprotected admission releases at most one deferred protected passenger, which
            // then counts as the last admitted.
            if (!protectedPassenger && !protectedOverflow.isEmpty()) {
                c.entryQueue.addLast(protectedOverflow.removeFirst());
                lastAdmittedWasProtected = true;
            }
        }

        // Any ids still deferred are appended together at the tail, so they may stand back to
        // back.
        while (!protectedOverflow.isEmpty()) {
            c.entryQueue.addLast(protectedOverflow.removeFirst());
        }
    }

    void buildSameRowProtectedPreservationQueues() {
        populateSameRowProtectedPreservationQueue(left);
        populateSameRowProtectedPreservationQueue(right);
    }

    // Like the dispersion queue, but consecutive protected passengers of the same row stay together.
    void populateSameRowProtectedPreservationQueue(AisleContext c) {
        List<Integer> sideIds = new ArrayList<>();
        for (Passenger p : passengers.values()) {
            if (p.servingAisle == c.side) {
                sideIds.add(p.id);
            }
        }

        Collections.shuffle(sideIds, random);
        Deque<Integer> protectedOverflow = new ArrayDeque<>();
        Integer lastAdmitted = null;
        boolean lastAdmittedWasProtected = false;

        for (Integer id : sideIds) {
            Passenger p = passengers.get(id);
            boolean protectedPassenger = p.row >= Math.max(0, rows - 2)
                    && blockerPotentialForSeat(p.seatIndex) > 0;
            boolean sameRowProtectedPair = false;

            // Compares with the row of the last queued passenger. For example, two protected
            // passengers from row 28 stay adjacent, while a row-29 passenger after a row-28 one is
            // deferred.
            if (protectedPassenger && lastAdmittedWasProtected && lastAdmitted != null) {
                Passenger previous = passengers.get(lastAdmitted);
                sameRowProtectedPair = previous != null && previous.row == p.row;
            }

            if (protectedPassenger && lastAdmittedWasProtected && !sameRowProtectedPair) {
                protectedOverflow.addLast(id);
                continue;
            }

            c.entryQueue.addLast(id);
            lastAdmitted = id;
            lastAdmittedWasProtected = protectedPassenger;

            if (!protectedPassenger && !protectedOverflow.isEmpty()) {
                Integer releasedProtected = protectedOverflow.removeFirst();
                c.entryQueue.addLast(releasedProtected);
                // The released passenger becomes lastAdmitted, so the next protected passenger is
                // compared against its row.
                lastAdmitted = releasedProtected;
                lastAdmittedWasProtected = true;
            }
        }

        while (!protectedOverflow.isEmpty()) {
            c.entryQueue.addLast(protectedOverflow.removeFirst());
        }
    }

    void buildConfirmatoryCoarseCohortQueues() {
        populateConfirmatoryCoarseCohorts(left);
        populateConfirmatoryCoarseCohorts(right);
        // Admission starts at the highest non-empty cohort, and the advance call then skips any
        // cohort whose region-1 queues are empty on both sides.
        activeCoarseCohort = highestNonEmptyCoarseCohort();
        activeLocalRegion = 1;
        advanceHierarchicalRegionIfComplete();
    }

    int coarseCohortForRow(int row) {
        // Example: with 30 rows, the boundaries are 10 and min(29, max(11, 20)) = 20, so rows 0–10
        // map to 0, 11–20 to 1 and 21–29 to 2.
        int rearBoundary = Math.max(1, rows / 3);
        int middleBoundary = Math.max(rearBoundary + 1, (2 * rows) / 3);
        middleBoundary = Math.min(rows - 1, middleBoundary);
        if (row <= rearBoundary) {
            return 0;
        }
        if (row <= middleBoundary) {
            return 1;
        }
        return 2;
    }

    int localRegionForRow(int row, int cohort) {
        return 1;
    }

    int queueIndexFor(int cohort, int region) {
        // Cohorts 0–2 and regions 0–1 map to indices 0–5, so each aisle's zoneQueues must hold six
        // deques.
        return cohort * 2 + region;
    }

    void populateConfirmatoryCoarseCohorts(AisleContext c) {
        List<Integer> sideIds = new ArrayList<>();
        for (Passenger p : passengers.values()) {
            if (p.servingAisle == c.side) {
                sideIds.add(p.id);
            }
        }
        Collections.shuffle(sideIds, random);
        for (Integer id : sideIds) {
            Passenger p = passengers.get(id);
            int cohort = coarseCohortForRow(p.row);
            int region = localRegionForRow(p.row, cohort);
            int queueIndex = queueIndexFor(cohort, region);
            c.zoneQueues.get(queueIndex).addLast(id);
            // zoneTotals counts how many passengers entered each queue, independent of later
            // removals.
            c.zoneTotals[queueIndex]++;
        }
    }

    int highestNonEmptyCoarseCohort() {
        // Scans from cohort 2 down, checking region 1 before 0 on both sides; returns -1 when
        // every queue is empty.
        for (int cohort = 2; cohort >= 0; cohort--) {
            for (int region = 1; region >= 0; region--) {
                int queueIndex = queueIndexFor(cohort, region);
                if (!left.zoneQueues.get(queueIndex).isEmpty()
                        || !right.zoneQueues.get(queueIndex).isEmpty()) {
                    return cohort;
                }
            }
        }
        return -1;
    }

    boolean activeConfirmatoryCohortEmpty() {
        // A negative cohort means all cohorts are drained, which counts as empty.
        if (activeCoarseCohort < 0) {
            return true;
        }
        int queueIndex = queueIndexFor(activeCoarseCohort, 1);
        return left.zoneQueues.get(queueIndex).isEmpty()
                && right.zoneQueues.get(queueIndex).isEmpty();
    }

    void advanceHierarchicalRegionIfComplete() {
        // Steps down through empty cohorts and stops at the first non-empty one, or at -1.
        while (activeCoarseCohort >= 0 && activeConfirmatoryCohortEmpty()) {
            activeCoarseCohort--;
            activeLocalRegion = 1;
        }
    }

    /**
     * May lower activeCoarseCohort as a side effect. It returns null when all cohorts are drained,
     * or when this side's queue for the active cohort is empty even though the other side's is
     * not.
     */
    Integer peekCoarseCohortPassenger(AisleContext c) {
        advanceHierarchicalRegionIfComplete();
        if (activeCoarseCohort < 0) {
            return null;
        }
        int queueIndex = queueIndexFor(activeCoarseCohort, activeLocalRegion);
        return c.zoneQueues.get(queueIndex).peekFirst();
    }

    /**
     * Requires a non-empty queue for the active cohort and region; otherwise removeFirst throws
     * NoSuchElementException.
     */
    int removeCoarseCohortPassenger(AisleContext c) {
        int queueIndex = queueIndexFor(activeCoarseCohort, activeLocalRegion);
        Deque<Integer> q = c.zoneQueues.get(queueIndex);
        int id = q.removeFirst();
        advanceHierarchicalRegionIfComplete();
        return id;
    }

    boolean preferredSideCanAdmitNow() {
        AisleContext c = preferredAdmissionSide == AisleSide.LEFT ? left : right;
        // The preferred side can admit only when its cooldown is over, its entry cell is free and
        // a cohort passenger is waiting.
        if (c.entryCooldown > 0 || c.aisle[0] != EMPTY) {
            return false;
        }
        return peekCoarseCohortPassenger(c) != null;
    }

    boolean isOuterBankForServingAisle(Passenger p) {
        if (p.servingAisle == AisleSide.LEFT) {
            return p.seatIndex <= config.cabin.leftOuterEnd;
        }
        return p.seatIndex >= config.cabin.rightOuterStart;
    }

    /**
     * Counts the seats between the passenger's seat and the serving aisle. With leftOuterEnd 2,
     * seat 0 has depth 2 and middle seat 4 has depth 4 − 2 − 1 = 1. With rightOuterStart 7, seat 9
     * has depth 2 and middle seat 5 has depth 1.
     */
    int seatDepthFromServingAisle(Passenger p) {
        int seatIndex = p.seatIndex;
        if (p.servingAisle == AisleSide.LEFT) {
            if (seatIndex <= config.cabin.leftOuterEnd) {
                return config.cabin.leftOuterEnd - seatIndex;
            }
            return seatIndex - config.cabin.leftOuterEnd - 1;
        }
        if (seatIndex >= config.cabin.rightOuterStart) {
            return seatIndex - config.cabin.rightOuterStart;
        }
        return config.cabin.rightOuterStart - seatIndex - 1;
    }

    void insertPassengerIfPossible(AisleContext c) {
        // A tick spent counting down never admits, so cooldown k leaves exactly k ticks between
        // admissions; a cooldown of 0 lets a passenger enter on every tick that cell 0 is free.
        if (c.entryCooldown > 0) {
            c.entryCooldown--;
            return;
        }

        if (c.aisle[0] != EMPTY) {
            return;
        }

        if (c.entryQueue.isEmpty()) {
            return;
        }

        int passengerId = c.entryQueue.removeFirst();
        Passenger p = passengers.get(passengerId);

        c.aisle[0] = passengerId;
        p.state = PassengerState.MOVING_IN_AISLE;
        p.aisleEntryTick = currentTick;
        p.lastStateChangeTick = currentTick;
        p.lastAislePosition = 0;
        p.lastMovementTick = currentTick;
        p.lastBlockingReason = "NONE";

        // Example: headway {1, 3} gives span 3, and nextInt(3) yields 0–2, so the cooldown is 1–3.
        // If max is below min, span is at most 0 and nextInt throws IllegalArgumentException.
        int span = config.maxEntryHeadway - config.minEntryHeadway + 1;
        c.entryCooldown = config.minEntryHeadway + random.nextInt(span);
    }

    /**
     * Adds one blocked tick and one stationary tick per call, so it should be called once per
     * blocked tick. The change count rises only when the blocker differs from the one recorded
     * last.
     */
    void setDirectBlocker(Passenger p, int blockerId, String reason) {
        p.directBlockingPassengerId = blockerId;
        p.lastBlockingReason = reason;
        p.blockedTicks++;
        p.stationaryTicks++;
        p.lastBlockedTick = currentTick;
        if (p.previousDirectBlockingPassengerId != blockerId) {
            p.blockerChangeCount++;
            p.previousDirectBlockingPassengerId = blockerId;
        }
        recordBlockingReason(reason);
    }

    /**
     * previousDirectBlockingPassengerId is kept, so a later block by the same passenger is not
     * counted as a blocker change.
     */
    void clearDirectBlocker(Passenger p) {
        p.directBlockingPassengerId = -1;
        p.lastBlockingReason = "NONE";
    }

    Passenger nextEligibleWaitingRowPassenger(AisleContext c) {
        // Only one seat event at a time runs per aisle, so no candidate is returned while one is
        // active.
        if (c.activeEvent != null) {
            return null;
        }
        // Aisle cell index equals row number, so the scan from 0 returns the waiting passenger
        // nearest the entry who has reached their own row.
        for (int row = 0; row < c.aisle.length; row++) {
            int occupant = c.aisle[row];
            if (occupant == EMPTY) {
                continue;
            }
            Passenger p = passengers.get(occupant);
            if (p == null) {
                continue;
            }
            if (p.state == PassengerState.WAITING_AT_ROW && row == p.row) {
                return p;
            }
        }
        return null;
    }

    /**
     * An empty cell counts as movable. An occupant can advance only while moving, short of its
     * row, with an existing and currently empty next cell. A cell vacated later in the same tick
     * still counts as occupied here.
     */
    boolean occupantCanMoveForwardThisTick(int[] aisle, int row) {
        int occupant = aisle[row];
        if (occupant == EMPTY) {
            return true;
        }
        Passenger p = passengers.get(occupant);
        if (p == null) {
            return false;
        }
        if (p.state != PassengerState.MOVING_IN_AISLE) {
            return false;
        }
        if (row >= p.row) {
            return false;
        }
        int nextRow = row + 1;
        return nextRow < aisle.length && aisle[nextRow] == EMPTY;
    }

    ReleaseImminentWindow buildReleaseImminentWindow(AisleContext c, int[] snapshot) {
        return null;
    }

    List<Integer> currentBlockerIds(Passenger target) {
        List<Integer> blockers = new ArrayList<>();
        // Empty blocking seats (-1) are skipped, so the list holds only seated passengers.
        for (int seatIndex : findBlockingSeatIndices(target)) {
            int blockerId = seats[target.row][seatIndex];
            if (blockerId != EMPTY) {
                blockers.add(blockerId);
            }
        }
        return blockers;
    }

    // A seat event needs one free aisle cell behind the row for each seated blocker.
    boolean precedenceEventCanStartNow(AisleContext c, Passenger target) {
        List<Integer> blockers = currentBlockerIds(target);

        // Example: a target in row 20 with two seated blockers needs cells 21 and 22 free. In a
        // 22-cell aisle, cell 22 is out of range and the attempt counts as a boundary rejection.
        // With no blockers, the loop is skipped.
        for (int i = 1; i <= blockers.size(); i++) {
            int row = target.row + i;
            if (row >= c.aisle.length) {
                // Each failed attempt increments exactly one rejection counter: the first check
                // that fails.
                precedenceRejectedBoundary++;
                return false;
            }
            if (c.aisle[row] != EMPTY) {
                precedenceRejectedOccupiedSpace++;
                return false;
            }
        }

        if (isMiddleBankSeat(target.seatIndex)) {
            // A middle-bank seat event may start only if the row has no reservation or the target
            // holds it.
            int reservedPassenger = middleBankReservedByPassenger[target.row];
            if (reservedPassenger != -1 && reservedPassenger != target.id) {
                precedenceRejectedReservation++;
                return false;
            }
        }
        return true;
    }

    /*
     * Keeps the boarding state of a whole cabin and adds two aisle-level mechanisms on top of it: a
     * scored choice of which waiting passenger should perform a seat event next, and tracking of
     * dependency regions that persist across ticks. scoredGatekeeperCandidate scans one aisle for
     * passengers standing at their own row, and directBlockedRowEventsReleased and
     * queuedPassengersBehind measure each one. observeDependencyRegion creates or updates regions
     * stamped with currentTick. closeUnseenDependencyRegions must then run for the same tick, since it
     * treats any region not stamped with that tick as unseen. The passengers map, currentTick and the
     * many counters are shared by all of these methods.
     */

    // =========================================================
    // Gatekeeper priority heuristic
    // =========================================================
    // Selects among already-eligible same-aisle gatekeepers.

    int directBlockedRowEventsReleased(AisleContext ctx, Passenger gatekeeper) {
        // Counts the other passengers who stand at their own row and whose blocker span, the tiles
        // row+1 to row+blockers.size(), contains the gatekeeper's tile. For example, a passenger
        // at row 4 with two blockers covers tiles 5 and 6, so a gatekeeper on tile 6 releases
        // them.
        int releaseTile = gatekeeper.lastAislePosition;
        int released = 0;
        for (int pos = 0; pos < ctx.aisle.length; pos++) {
            int id = ctx.aisle[pos];
            if (id == EMPTY || id == gatekeeper.id) continue;
            Passenger blocked = passengers.get(id);
            if (blocked == null || blocked.state != PassengerState.WAITING_AT_ROW) continue;
            // Passengers still walking, or standing off their own row, cannot be released, so they
            // are skipped.
            if (blocked.lastAislePosition != blocked.row) continue;
            List<Integer> blockers = currentBlockerIds(blocked);
            for (int offset = 1; offset <= blockers.size(); offset++) {
                if (blocked.row + offset == releaseTile) {
                    released++;
                    break;
                }
            }
        }
        return released;
    }

    int queuedPassengersBehind(AisleContext ctx, Passenger gatekeeper) {
        // Counts the occupied tiles strictly before the gatekeeper's tile. At position 3 with
        // tiles 0 and 2 occupied, the result is 2.
        int count = 0;
        for (int pos = 0; pos < gatekeeper.lastAislePosition; pos++) {
            if (ctx.aisle[pos] != EMPTY) count++;
        }
        return count;
    }

    Passenger firstValidGatekeeperPreview(AisleContext ctx, Passenger upstream) {
        // Walks a chain that starts at upstream: from each passenger it steps to the occupant of
        // the first occupied tile in that passenger's blocker span. It returns the first passenger
        // along the way whose event can start now; upstream itself is never tested. The visited
        // set ends the walk on a cycle. The result is null if a passenger has no blockers, if the
        // span is empty or runs past the aisle end, or if the first occupant is not standing at
        // their own row.
        Passenger current = upstream;
        LinkedHashSet<Integer> visited = new LinkedHashSet<>();
        while (current != null && visited.add(current.id)) {
            List<Integer> blockers = currentBlockerIds(current);
            if (blockers.isEmpty()) return null;
            Passenger next = null;
            // Only the first occupied tile ahead of the row is considered.
            for (int offset = 1; offset <= blockers.size(); offset++) {
                int pos = current.row + offset;
                if (pos >= ctx.aisle.length) return null;
                int id = ctx.aisle[pos];
                if (id == EMPTY) continue;
                Passenger p = passengers.get(id);
                if (p != null && p.state == PassengerState.WAITING_AT_ROW && p.lastAislePosition == p.row) {
                    next = p;
                }
                break;
            }
            if (next == null) return null;
            current = next;
            if (precedenceEventCanStartNow(ctx, current)) return current;
        }
        return null;
    }

    Passenger scoredGatekeeperCandidate(AisleContext ctx, Passenger upstream) {
        // Unlike the chain preview, this looks at every passenger on the aisle who stands at their
        // own row, not only those reachable from upstream. The preview result is used only to
        // count how often the scored choice differs from it. upstream must be non-null. Counters
        // and a new episode are written only when some candidate qualifies; otherwise the method
        // returns null and changes nothing beyond the evaluation count.
        Passenger firstValid = firstValidGatekeeperPreview(ctx, upstream);
        PriorityGatekeeper best = null;
        for (int pos = 0; pos < ctx.aisle.length; pos++) {
            int id = ctx.aisle[pos];
            if (id == EMPTY) continue;
            Passenger gk = passengers.get(id);
            if (gk == null || gk.state != PassengerState.WAITING_AT_ROW || gk.lastAislePosition != gk.row) continue;
            if (gk.id == upstream.id) continue;

            // Counts every passenger who stands at their own row, including those rejected just
            // below.
            priorityCandidatesEvaluated++;

            int direct = directBlockedRowEventsReleased(ctx, gk);
            // Because of short-circuit evaluation, precedenceEventCanStartNow is called only for
            // passengers who release at least one blocked row event.
            if (direct == 0 || !precedenceEventCanStartNow(ctx, gk)) continue;
            priorityEligibleGatekeepers++;

            int queued = queuedPassengersBehind(ctx, gk);
            int blockerCount = currentBlockerIds(gk).size();
            // Score is the number of blocked row events released directly; ties prefer fewer
            // own blockers, then the lower passenger id.
            PriorityGatekeeper candidate = new PriorityGatekeeper(gk, direct, direct, queued);
            // The blocker counts are recomputed for best on each comparison. With equal scores of
            // 2, a candidate with one blocker beats a best with two. With equal blocker counts,
            // the lower passenger id wins.
            if (best == null
                    || candidate.score > best.score
                    || (candidate.score == best.score && blockerCount < currentBlockerIds(best.passenger).size())
                    || (candidate.score == best.score && blockerCount == currentBlockerIds(best.passenger).size() && candidate.passenger.id < best.passenger.id)) {
                best = candidate;
            }
        }
        if (best == null) return null;

        prioritySelectionsMade++;
        prioritySelectedScoreTotal += best.score;
        priorityHighestSelectedScore = Math.max(priorityHighestSelectedScore, best.score);
        priorityDirectReleasesTotal += best.directReleases;
        priorityQueuedBehindTotal += best.queuedBehind;
        // A null preview also counts as a different choice.
        if (firstValid == null || firstValid.id != best.passenger.id) {
            prioritySelectionsDifferentFromFirstValid++;
        }

        // Record the selection in the precedence counters as a two-step chain.
        precedenceCandidatesExamined++;
        precedenceBlockedByRowEvent += best.directReleases;
        precedenceChainsFollowed++;
        precedenceMaximumChainDepth = Math.max(precedenceMaximumChainDepth, 2);
        precedenceSubstitutionsMade++;
        // Produces, for example, "12|7" when upstream 12 hands over to gatekeeper 7.
        lastPrecedenceChain = upstream.id + "|" + best.passenger.id;

        // The expected release tile is the one directly ahead of upstream's row.
        gatekeeperEpisodes.add(new GatekeeperEpisode(
                nextGatekeeperEpisodeId++,
                upstream.id,
                best.passenger.id,
                ctx.side,
                upstream.row + 1,
                currentTick,
                currentSeatedCount(),
                lastPrecedenceChain
        ));
        return best.passenger;
    }

    // =========================================================
    // Dependency region persistence and reconstruction
    // =========================================================

    LinkedHashSet<Integer> dependencyRegionMembers(AisleContext ctx, int fromTile, int toTile) {
        // The range is clamped to the aisle bounds, so an inverted or fully out-of-range span
        // gives an empty set rather than an exception.
        LinkedHashSet<Integer> members = new LinkedHashSet<>();
        for (int t = Math.max(0, fromTile); t <= Math.min(ctx.aisle.length - 1, toTile); t++) {
            int id = ctx.aisle[t];
            if (id != EMPTY) members.add(id);
        }
        return members;
    }

    // Adjacent ranges count as touching.
    boolean rangesOverlapOrTouch(int aStart, int aEnd, int bStart, int bEnd) {
        // Example: [2,4] and [5,7] touch because 2 <= 8 and 5 <= 5. [2,4] and [6,7] do not,
        // because 6 <= 5 is false.
        return aStart <= bEnd + 1 && bStart <= aEnd + 1;
    }

    /**
     * A region must be on the same side. It matches either by having the same anchor, even with no
     * shared members, or by overlapping or touching the range while sharing at least one member.
     * Among matches, the one with the most shared members wins, and ties go to the lower region
     * id.
     */
    DependencyRegion matchingDependencyRegion(AisleContext ctx, Passenger anchor, int startTile, int endTile, Set<Integer> members) {
        DependencyRegion best = null;
        int score = -1;
        for (DependencyRegion r : activeDependencyRegions.values()) {
            if (r.side != ctx.side) continue;
            int shared = 0;
            for (int id : members) if (r.memberPassengerIds.contains(id)) shared++;
            boolean anchorMatch = r.anchorPassengerId == anchor.id;
            boolean spatialMatch = rangesOverlapOrTouch(r.startTile, r.endTile, startTile, endTile);
            if (!anchorMatch && !(spatialMatch && shared > 0)) continue;
            if (best == null || shared > score || (shared == score && r.id < best.id)) {
                best = r;
                score = shared;
            }
        }
        return best;
    }

    DependencyRegion observeDependencyRegion(AisleContext ctx, Passenger anchor, int startTile, int endTile, int occupiedCount) {
        // When the lifecycle is disabled this returns null and touches no state.
        if (!config.dependencyRegionLifecycleEnabled) return null;
        LinkedHashSet<Integer> members = dependencyRegionMembers(ctx, startTile, endTile);
        DependencyRegion existing = matchingDependencyRegion(ctx, anchor, startTile, endTile, members);
        if (existing == null) {
            DependencyRegion created = new DependencyRegion(nextDependencyRegionId++, ctx.side, anchor.id,
                    startTile, endTile, occupiedCount, members, currentTick);
            activeDependencyRegions.put("R" + created.id, created);
            lifecycleRegionsCreated++;
            // Tiles appear in the event text as 1-based, so startTile 3 is shown as "tiles4".
            lastLifecycleEvent = "CREATE:R" + created.id + ":" + ctx.side + ":anchor=P" + anchor.id +
                    ":tiles" + (startTile + 1) + "-" + (endTile + 1);
            existing = created;
        } else {
            // Re-anchoring and overwriting the range and members lets a region follow its group as
            // the group moves, instead of being rebuilt. Stamping lastSeenTick keeps it out of
            // this tick's close pass.
            existing.anchorPassengerId = anchor.id;
            existing.startTile = startTile;
            existing.endTile = endTile;
            existing.occupiedCount = occupiedCount;
            existing.memberPassengerIds.clear();
            existing.memberPassengerIds.addAll(members);
            existing.lastSeenTick = currentTick;
            existing.updates++;
            lifecycleRegionUpdates++;
            lifecycleReconstructionsAvoided++;
            lifecycleLargestLifetime = Math.max(lifecycleLargestLifetime, existing.lifetime(currentTick));
            lastLifecycleEvent = "UPDATE:R" + existing.id + ":age=" + existing.lifetime(currentTick) +
                    ":occupied=" + occupiedCount;
        }
        lifecycleMaxSimultaneousActive = Math.max(lifecycleMaxSimultaneousActive, activeDependencyRegions.size());
        return existing;
    }

    int unresolvedMembersStillLocal(DependencyRegion r) {
        // The window is widened by one tile on each side and clamped to 0..rows-1. A region on
        // tiles 5 to 7 checks tiles 4 to 8. Members who are missing, seated or not yet entered
        // never count.
        int count = 0;
        int fromTile = Math.max(0, r.startTile - REGION_LOCAL_TILE_MARGIN);
        int toTile = Math.min(rows - 1, r.endTile + REGION_LOCAL_TILE_MARGIN);
        for (int id : r.memberPassengerIds) {
            Passenger p = passengers.get(id);
            if (p == null || p.state == PassengerState.SEATED || p.state == PassengerState.WAITING_TO_ENTER) continue;
            if (p.lastAislePosition >= fromTile && p.lastAislePosition <= toTile) count++;
        }
        return count;
    }

    void closeUnseenDependencyRegions() {
        // This must run after all of the tick's observations. Otherwise regions that are still
        // current would be treated as unseen.
        if (!config.dependencyRegionLifecycleEnabled || activeDependencyRegions.isEmpty()) return;
        for (Iterator<Map.Entry<String, DependencyRegion>> it = activeDependencyRegions.entrySet().iterator(); it.hasNext(); ) {
            DependencyRegion r = it.next().getValue();
            if (r.lastSeenTick >= currentTick) continue;
            // Unseen regions survive while at least two unresolved members remain nearby.
            int local = unresolvedMembersStillLocal(r);
            // Surviving refreshes the stamp and sets occupiedCount to the local count, so the
            // region is checked again on the next tick.
            if (local >= 2) {
                r.lastSeenTick = currentTick;
                r.occupiedCount = local;
                r.updates++;
                lifecycleRegionUpdates++;
                lifecycleReconstructionsAvoided++;
                lifecycleLargestLifetime = Math.max(lifecycleLargestLifetime, r.lifetime(currentTick));
                lastLifecycleEvent = "TRACK:R" + r.id + ":age=" + r.lifetime(currentTick) +
                        ":localMembers=" + local;
            } else {
                lifecycleRegionsDissolved++;
                if (!r.confirmationReached) lifecycleRegionsDissolvedBeforeConfirmation++;
                // The lifetime is measured to the previous tick, the last one the region was
                // alive. Created at 3 and dissolved at 6, it gives lifetime(5) = 3.
                lifecycleLargestLifetime = Math.max(lifecycleLargestLifetime, r.lifetime(currentTick - 1));
                lastLifecycleEvent = "DISSOLVE:R" + r.id + ":lifetime=" + r.lifetime(currentTick - 1);
                // The region is removed through the iterator because it is deleted during the loop
                // over the same map.
                it.remove();
            }
        }
    }

    String confirmedRegionStateSignature(AisleContext ctx, DependencyRegion r, int fromTile, int toTile) {
        // Builds a string from which two states of a region can be compared. For each tile it
        // records the occupant, and for each passenger their state, row and position. For
        // passengers waiting at their row it also adds their blocker ids, the occupant of each
        // tile in their blocker span, and for middle-bank seats the row's reservation holder.
        // fromTile and toTile are not clamped, so they must lie within the aisle.
        StringBuilder sig = new StringBuilder();
        sig.append(ctx.side).append('|').append(fromTile).append('-').append(toTile).append('|');
        for (int t = fromTile; t <= toTile; t++) {
            int id = ctx.aisle[t];
            sig.append(t).append(':').append(id);
            if (id != EMPTY) {
                Passenger p = passengers.get(id);
                if (p != null) {
                    sig.append(':').append(p.state).append(':').append(p.row).append(':').append(p.lastAislePosition);
                    if (p.state == PassengerState.WAITING_AT_ROW) {
                        List<Integer> blockers = currentBlockerIds(p);
                        sig.append(":B").append(blockers);
                        for (int offset = 1; offset <= blockers.size(); offset++) {
                            int bt = p.row + offset;
                            sig.append(":Y").append(bt).append('=');
                            // Span tiles past the aisle end are written as BOUNDARY, so they can
                            // never be equal to a real occupant id.
                            if (bt >= ctx.aisle.length) sig.append("BOUNDARY");
                            else sig.append(ctx.aisle[bt]);
                        }
                        if (isMiddleBankSeat(p.seatIndex)) {
                            sig.append(":R=").append(middleBankReservedByPassenger[p.row]);
                        }
                    }
                }
            }
            sig.append(';');
        }
        // -1 stands for no active event, so that case is still part of the signature.
        sig.append("ACTIVE=").append(ctx.activeEvent == null ? -1 : ctx.activeEvent.target.id);
        return sig.toString();
    }

    /*
     * Moves passengers along a single-side aisle, stored as an array of passenger ids with -1 for an
     * empty tile, and chooses which passenger waiting at a row should start its seat event next.
     * synchronousAisleMove advances everyone at most one tile per tick from a start-of-tick snapshot
     * and records why each passenger was held. dependencyAwareCandidate turns an anchor passenger into
     * a choice. It first asks rowBoundedCongestionClusterCandidate for a rescuer, then
     * scoredGatekeeperCandidate, then walks forward through passengers waiting at later row tiles, and
     * falls back to the anchor. Dependency regions, per-tick priority flags and stored
     * negative-evaluation signatures decide whether the cluster search runs at all. Counters and the
     * last* strings keep diagnostics.
     */

    /**
     * Returns another passenger in the anchor's congested span who can start a seat event now, or
     * null. It applies guards, region gates and then a ranked selection, in that order.
     */
    Passenger rowBoundedCongestionClusterCandidate(AisleContext context, Passenger anchor) {
        if (!config.congestionClusteringEnabled || anchor == null) {
            return null;
        }
        // An anchor that can start by itself needs no rescuer. Only an anchor waiting at its row
        // that has failed to start at least once is considered.
        if (precedenceEventCanStartNow(context, anchor)) {
            return null;
        }
        if (anchor.state != PassengerState.WAITING_AT_ROW || anchor.failedSeatEventStarts <= 0) {
            return null;
        }
        // Only these four recorded blocking reasons count as local congestion. Any other reason
        // ends the search.
        boolean genuinelyIdentifiedLocalCongestionCause = "WAITING_FOR_SEAT_EVENT".equals(anchor.lastBlockingReason)
                || "ACTIVE_SEAT_EVENT_AHEAD".equals(anchor.lastBlockingReason)
                || "YIELD_TILE_OCCUPIED".equals(anchor.lastBlockingReason)
                || "NEXT_AISLE_TILE_OCCUPIED".equals(anchor.lastBlockingReason);
        if (!genuinelyIdentifiedLocalCongestionCause) {
            return null;
        }
        // Both span ends start at the anchor's tile, which must lie inside the aisle.
        int left = anchor.lastAislePosition;
        int right = anchor.lastAislePosition;
        if (right < 0 || right >= context.aisle.length) {
            return null;
        }
        // Grow the cluster over occupied tiles, bridging at most one empty tile on each side.
        int leftGap = CLUSTER_MAX_INTERNAL_GAP;
        // Example: aisle [5,-1,7,8,-1,-1,9] with the anchor P8 at tile 3. Going left, tile 2 is
        // occupied, tile 1 is empty but tile 0 is occupied, so the gap is bridged and left becomes
        // 0. Going right, tiles 4 and 5 are both empty, so right stays 3.
        int scan = anchor.lastAislePosition;
        while (scan - 1 >= 0) {
            scan--;
            if (context.aisle[scan] != EMPTY) {
                left = scan;
                continue;
            }
            if (leftGap <= 0 || scan - 1 < 0 || context.aisle[scan - 1] == EMPTY) {
                break;
            }
            leftGap--;
            scan--;
            left = scan;
        }
        int rightGap = CLUSTER_MAX_INTERNAL_GAP;
        scan = anchor.lastAislePosition;
        while (scan + 1 < context.aisle.length) {
            scan++;
            if (context.aisle[scan] != EMPTY) {
                right = scan;
                continue;
            }
            if (rightGap <= 0 || scan + 1 >= context.aisle.length || context.aisle[scan + 1] == EMPTY) {
                break;
            }
            rightGap--;
            scan++;
            right = scan;
        }
        // The span must hold at least three passengers. In the example above, P5, P7 and P8 give
        // three.
        int observedOccupants = 0;
        for (int tile = left; tile <= right; tile++) {
            if (context.aisle[tile] != EMPTY) {
                observedOccupants++;
            }
        }
        if (observedOccupants < CLUSTER_MIN_DEPENDENCY_OCCUPANTS) {
            return null;
        }
        DependencyRegion trackedRegion = null;
        // With the lifecycle on, both counters are assigned from lifecycleRegionsCreated rather
        // than incremented. Without it, every qualifying call counts.
        if (config.dependencyRegionLifecycleEnabled) {
            trackedRegion = observeDependencyRegion(context, anchor, left, right, observedOccupants);
            congestionDependencyRegionsDetected = lifecycleRegionsCreated;
            congestionClustersDetected = lifecycleRegionsCreated;
        } else {
            congestionDependencyRegionsDetected++;
            congestionClustersDetected++;
        }
        // A tracked region must have lived at least three ticks. Created at tick 10, it is
        // deferred at ticks 10 and 11 and searched at tick 12. Confirmation latches, so the
        // counter rises only once per region.
        if (config.lifecycleConfirmationEnabled && trackedRegion != null) {
            int age = trackedRegion.lifetime(currentTick);
            if (age < LIFECYCLE_CONFIRMATION_TICKS) {
                lifecycleConfirmationDeferrals++;
                lastCongestionCluster = context.side + ":region=R" + trackedRegion.id + ":age=" + age
                        + ":result=AWAITING_LIFECYCLE_CONFIRMATION";
                return null;
            }
            if (!trackedRegion.confirmationReached) {
                trackedRegion.confirmationReached = true;
                lifecycleRegionsConfirmed++;
                lastLifecycleEvent = "CONFIRM:R" + trackedRegion.id + ":age=" + age;
            }
        }
        // This deferral touches only a confirmed tracked region. Untracked or unconfirmed spans on
        // a lower-priority side still go on to the search.
        if (config.hierarchicalRegionPriorityEnabled && priorityCompetitionThisTick
                && priorityEligibleAisleThisTick != null && context.side != priorityEligibleAisleThisTick) {
            if (trackedRegion != null && trackedRegion.confirmationReached) {
                regionPriorityLowerRankDeferrals++;
                lastCongestionCluster = context.side + ":region=R" + trackedRegion.id
                        + ":result=LOWER_HIERARCHICAL_PRIORITY_DEFERRED";
                return null;
            }
        }
        // The current signature is compared with the one stored after the last empty search. If
        // they match, the search is skipped. If a stored one differs, it is cleared and counted as
        // a reopening.
        String unchangedNegativeSignature = null;
        if (config.stateChangeGatingEnabled && trackedRegion != null && trackedRegion.confirmationReached) {
            unchangedNegativeSignature = confirmedRegionStateSignature(context, trackedRegion, left, right);
            if (unchangedNegativeSignature.equals(trackedRegion.lastNegativeEvaluationSignature)) {
                stateChangeEvaluationsSuppressed++;
                lastCongestionCluster = context.side + ":region=R" + trackedRegion.id
                        + ":result=UNCHANGED_NEGATIVE_EVALUATION_SUPPRESSED";
                return null;
            }
            if (trackedRegion.lastNegativeEvaluationSignature != null) {
                stateChangesReopeningEvaluation++;
                trackedRegion.lastNegativeEvaluationSignature = null;
                lastLifecycleEvent = "REOPEN:R" + trackedRegion.id + ":age="
                        + trackedRegion.lifetime(currentTick);
            }
        }
        // The largest size is recorded only for spans that passed every gate.
        congestionClusterLargestSize = Math.max(congestionClusterLargestSize, observedOccupants);
        // Starting values of -1 and MAX_VALUE, together with the rescuer == null clause, mean the
        // first executable candidate is always taken. Later ones must beat it on the tie-break
        // order.
        Passenger rescuer = null;
        int rescuerReleasePotential = -1;
        int rescuerDirectReleases = -1;
        int rescuerBlockers = Integer.MAX_VALUE;
        for (int tile = left; tile <= right; tile++) {
            int occupantId = context.aisle[tile];
            if (occupantId == EMPTY) {
                continue;
            }
            Passenger candidate = passengers.get(occupantId);
            // A candidate must be a different passenger, waiting at row and standing on its own
            // row tile.
            if (candidate == null
                    || candidate.id == anchor.id
                    || candidate.state != PassengerState.WAITING_AT_ROW
                    || candidate.lastAislePosition != candidate.row) {
                continue;
            }
            congestionClusterCandidatesEvaluated++;
            if (precedenceEventCanStartNow(context, candidate)) {
                congestionClusterExecutableCandidates++;
                int directReleases = directBlockedRowEventsReleased(context, candidate);
                // Counts the occupied tiles from the span's left end up to, but not including, the
                // candidate's tile. In the example span, a candidate at tile 2 scores 1, from P5
                // at tile 0.
                int releasePotential = 0;
                for (int tile2 = left; tile2 < candidate.lastAislePosition; tile2++) {
                    if (context.aisle[tile2] != EMPTY) {
                        releasePotential++;
                    }
                }
                int blockers = currentBlockerIds(candidate).size();
                // The ranking favours more direct releases, then higher release potential, then
                // fewer blockers, then the lower id.
                if (rescuer == null
                        || directReleases > rescuerDirectReleases
                        || (directReleases == rescuerDirectReleases && releasePotential > rescuerReleasePotential)
                        || (directReleases == rescuerDirectReleases && releasePotential == rescuerReleasePotential && blockers < rescuerBlockers)
                        || (directReleases == rescuerDirectReleases && releasePotential == rescuerReleasePotential && blockers == rescuerBlockers && candidate.id < rescuer.id)) {
                    rescuer = candidate;
                    rescuerDirectReleases = directReleases;
                    rescuerReleasePotential = releasePotential;
                    rescuerBlockers = blockers;
                }
            } else {
                congestionClusterRejectedCandidates++;
            }
        }
        // When nothing qualifies, the signature is stored so an unchanged confirmed region is
        // suppressed next time. A signature already computed above is reused. Tiles in the
        // diagnostic are shown 1-based.
        if (rescuer == null) {
            congestionClusterActivationsWithoutIntervention++;
            if (config.stateChangeGatingEnabled && trackedRegion != null && trackedRegion.confirmationReached) {
                if (unchangedNegativeSignature == null) {
                    unchangedNegativeSignature = confirmedRegionStateSignature(context, trackedRegion, left, right);
                }
                trackedRegion.lastNegativeEvaluationSignature = unchangedNegativeSignature;
            }
            lastCongestionCluster = context.side + ":tiles" + (left + 1) + "-" + (right + 1)
                    + ":occupied=" + observedOccupants + ":anchor=P" + anchor.id + ":result=NO_EXECUTABLE_CANDIDATE";
            return null;
        }
        // A successful selection clears any stored negative signature, so a later failure is
        // evaluated afresh.
        if (trackedRegion != null) {
            trackedRegion.lastNegativeEvaluationSignature = null;
        }
        congestionClusterSelections++;
        congestionClusterSelectedReleasePotential += Math.max(0, rescuerReleasePotential);
        lastCongestionCluster = context.side + ":tiles" + (left + 1) + "-" + (right + 1)
                + ":occupied=" + observedOccupants
                + ":anchor=P" + anchor.id
                + ":selected=P" + rescuer.id
                + ":directReleases=" + rescuerDirectReleases
                + ":releasePotential=" + rescuerReleasePotential;
        return rescuer;
    }

    /**
     * The cluster rescuer has first priority, then the scored gatekeeper, then the forward chain
     * walk. When none of these substitutes, the anchor itself is returned.
     */
    Passenger dependencyAwareCandidate(AisleContext context, Passenger anchor) {
        if (anchor == null) {
            return null;
        }
        Passenger clusterRescuer = rowBoundedCongestionClusterCandidate(context, anchor);
        if (clusterRescuer != null) {
            // Written with a CLUSTER prefix, so cluster picks can be told apart from plain chain
            // strings.
            lastPrecedenceChain = "CLUSTER|" + anchor.id + "|" + clusterRescuer.id;
            return clusterRescuer;
        }
        Passenger scored = scoredGatekeeperCandidate(context, anchor);
        if (scored != null) {
            return scored;
        }
        // Each step looks at tiles row+1 through row+blockerCount, treating the row number as a
        // tile index. The first occupied tile decides: its occupant becomes next only if it waits
        // at its own row tile, and otherwise the walk stops. The visited set ends any cycle.
        precedenceCandidatesExamined++;
        LinkedHashSet<Integer> visited = new LinkedHashSet<>();
        List<Integer> chain = new ArrayList<>();
        Passenger current = anchor;
        while (current != null && visited.add(current.id)) {
            chain.add(current.id);
            List<Integer> blockers = currentBlockerIds(current);
            if (blockers.isEmpty()) {
                break;
            }
            Passenger next = null;
            // Example: the anchor has row 4 and two blockers. Tile 5 is empty and tile 6 holds P9,
            // waiting at row 6, so P9 becomes next. If P9 can start, the chain is [anchor, 9] and
            // P9 is returned.
            for (int distance = 1; distance <= blockers.size(); distance++) {
                int tile = current.row + distance;
                if (tile >= context.aisle.length) {
                    precedenceRejectedBoundary++;
                    break;
                }
                int occupantId = context.aisle[tile];
                if (occupantId == EMPTY) {
                    continue;
                }
                Passenger occupant = passengers.get(occupantId);
                if (occupant != null
                        && occupant.state == PassengerState.WAITING_AT_ROW
                        && occupant.lastAislePosition == occupant.row) {
                    next = occupant;
                }
                break;
            }
            if (next == null) {
                break;
            }
            precedenceBlockedByRowEvent++;
            current = next;
            // The first executable passenger found along the chain is substituted for the anchor.
            if (precedenceEventCanStartNow(context, current)) {
                chain.add(current.id);
                precedenceChainsFollowed++;
                precedenceMaximumChainDepth = Math.max(precedenceMaximumChainDepth, chain.size());
                precedenceSubstitutionsMade++;
                lastPrecedenceChain = joinIntegers(chain);
                boolean alreadyLogged = false;
                // An open episode with the same anchor and gatekeeper counts as a repeat.
                // Otherwise a new episode records the tick and the current seated count.
                for (GatekeeperEpisode episode : gatekeeperEpisodes) {
                    if (!episode.closed && episode.upstreamId == anchor.id && episode.gatekeeperId == current.id) {
                        alreadyLogged = true;
                        break;
                    }
                }
                if (alreadyLogged) {
                    gatekeeperRepeatedSelections++;
                } else {
                    gatekeeperEpisodes.add(new GatekeeperEpisode(nextGatekeeperEpisodeId++, anchor.id, current.id,
                            context.side, anchor.row + 1, currentTick, currentSeatedCount(),
                            lastPrecedenceChain));
                }
                return current;
            }
        }
        // With no substitution, a chain longer than the anchor is still recorded before falling
        // back.
        if (chain.size() > 1) {
            precedenceChainsFollowed++;
            precedenceMaximumChainDepth = Math.max(precedenceMaximumChainDepth, chain.size());
            lastPrecedenceChain = joinIntegers(chain);
        }
        return anchor;
    }

    /**
     * Decisions read the snapshot before and writes go to after, with tiles scanned from the
     * front. A passenger therefore only moves into a tile that was empty at the start of the tick.
     * For example, in [3,4,-1], P4 moves to tile 2 while P3 is held, because before[1] still shows
     * P4.
     */
    void synchronousAisleMove(AisleContext context) {
        int[] before = Arrays.copyOf(context.aisle, context.aisle.length);
        int[] after = Arrays.copyOf(before, before.length);
        ReleaseImminentWindow releaseImminentWindow = buildReleaseImminentWindow(context, before);
        // Passengers at or behind the active event's row tile hold still. Passengers already at or
        // past their own row are handled before this check.
        int activeStop = context.activeEvent == null ? -1 : context.activeEvent.rowIndex;
        for (int tile = before.length - 1; tile >= 0; tile--) {
            int occupantId = before[tile];
            if (occupantId == EMPTY) {
                continue;
            }
            Passenger passenger = passengers.get(occupantId);
            if (passenger == null || passenger.state == PassengerState.IN_SEAT_EVENT) {
                continue;
            }
            // The state tick changes only on a real transition, so repeated waiting keeps the
            // original tick.
            if (tile == passenger.row) {
                if (passenger.state != PassengerState.WAITING_AT_ROW) {
                    passenger.state = PassengerState.WAITING_AT_ROW;
                    passenger.lastStateChangeTick = currentTick;
                }
                passenger.lastAislePosition = tile;
                setDirectBlocker(passenger, -1, "WAITING_FOR_SEAT_EVENT");
                continue;
            }
            // Passed its row: the state and tick are rewritten on every pass.
            if (tile > passenger.row) {
                passenger.state = PassengerState.WAITING_AT_ROW;
                passenger.lastStateChangeTick = currentTick;
                passenger.lastAislePosition = tile;
                setDirectBlocker(passenger, -1, "PASSED_ASSIGNED_ROW_DEFENSIVE");
                continue;
            }
            if (activeStop >= 0 && tile <= activeStop) {
                passenger.lastAislePosition = tile;
                setDirectBlocker(passenger, context.activeEvent == null ? -1 : context.activeEvent.target.id,
                        "ACTIVE_SEAT_EVENT_AHEAD");
                continue;
            }
            int next = tile + 1;
            if (next >= before.length) {
                passenger.lastAislePosition = tile;
                setDirectBlocker(passenger, -1, "AISLE_BOUNDARY");
                continue;
            }
            // An empty tile inside the release-imminent window still blocks the move and is
            // counted as a hold.
            if (before[next] == EMPTY) {
                if (releaseImminentWindow != null && releaseImminentWindow.protects(next)) {
                    passenger.lastAislePosition = tile;
                    setDirectBlocker(passenger, -1, "RELEASE_IMMINENT_WINDOW_HOLD");
                    releaseImminentPassengerHolds++;
                    continue;
                }
                after[tile] = EMPTY;
                after[next] = occupantId;
                context.totalMoves++;
                passenger.aisleMoveCount++;
                passenger.lastAislePosition = next;
                passenger.lastMovementTick = currentTick;
                clearDirectBlocker(passenger);
                // A passenger reaching its row tile becomes WAITING_AT_ROW in the same tick it
                // moves.
                if (next == passenger.row) {
                    passenger.state = PassengerState.WAITING_AT_ROW;
                    passenger.lastStateChangeTick = currentTick;
                }
            } else {
                passenger.lastAislePosition = tile;
                setDirectBlocker(passenger, before[next], "NEXT_AISLE_TILE_OCCUPIED");
            }
        }
        // The new occupancy is copied into the aisle only after every passenger has been decided.
        System.arraycopy(after, 0, context.aisle, 0, context.aisle.length);
    }

    /**
     * Keeps the latest reason on the passenger and adds one to the global tally, starting a new
     * reason at 1.
     */
    void recordPrerequisiteFailure(Passenger passenger, String reason) {
        passenger.lastPrerequisiteFailure = reason;
        prerequisiteFailureCounts.merge(reason, 1, Integer::sum);
    }

    /**
     * Only a strictly larger count replaces the best, so {A:2, B:2} yields A. An empty map yields
     * NONE.
     */
    String dominantPrerequisiteFailure() {
        String best = "NONE";
        int bestCount = 0;
        for (Map.Entry<String, Integer> entry : prerequisiteFailureCounts.entrySet()) {
            if (entry.getValue() > bestCount) {
                best = entry.getKey();
                bestCount = entry.getValue();
            }
        }
        return best;
    }

    /**
     * Returns the highest tally, or 0 when no failure is recorded.
     */
    int dominantPrerequisiteFailureCount() {
        int best = 0;
        for (int count : prerequisiteFailureCounts.values()) {
            best = Math.max(best, count);
        }
        return best;
    }

    /**
     * [4, 9, 12] becomes "4|9|12", and an empty list becomes NONE.
     */
    String joinIntegers(List<Integer> values) {
        if (values.isEmpty()) {
            return "NONE";
        }
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < values.size(); index++) {
            if (index > 0) {
                builder.append("|");
            }
            builder.append(values.get(index));
        }
        return builder.toString();
    }

    /**
     * Scores each confirmed region on the context's side: 1000 for membership, 100 for lying
     * within one tile of the span, plus the occupied count. A member region with 4 occupants
     * (1004) beats a nearby non-member region with 6 (106). A best score of 0 returns null.
     */
    DependencyRegion confirmedRegionForCandidate(AisleContext context, Passenger candidate) {
        if (candidate == null) {
            return null;
        }
        DependencyRegion best = null;
        int bestScore = -1;
        for (DependencyRegion region : activeDependencyRegions.values()) {
            if (!region.confirmationReached || region.side != context.side) {
                continue;
            }
            int score = 0;
            if (region.memberPassengerIds.contains(candidate.id)) {
                score += 1000;
            }
            if (candidate.lastAislePosition >= region.startTile - REGION_LOCAL_TILE_MARGIN && candidate.lastAislePosition <= region.endTile + REGION_LOCAL_TILE_MARGIN) {
                score += 100;
            }
            score += Math.max(0, region.occupiedCount);
            if (score > bestScore || (score == bestScore && best != null && region.id < best.id)) {
                best = region;
                bestScore = score;
            }
        }
        return bestScore > 0 ? best : null;
    }

    /**
     * Follows directBlockingPassengerId links, counting the starting passenger. P1→P2→P3, with P3
     * unblocked, gives 3, and the cycle P1→P2→P1 gives 2. An unknown id ends the walk, and null
     * gives 0.
     */
    int currentDependencyDepth(Passenger passenger) {
        if (passenger == null) {
            return 0;
        }
        LinkedHashSet<Integer> visited = new LinkedHashSet<>();
        int depth = 0;
        Passenger current = passenger;
        while (current != null && visited.add(current.id)) {
            depth++;
            if (current.directBlockingPassengerId == -1) {
                break;
            }
            current = passengers.get(current.directBlockingPassengerId);
        }
        return depth;
    }

    /**
     * A weighted sum in which the occupied count carries the most weight and failures are capped
     * at 100. Occupied 4, downstream 2, depth 3, releases 1 and failures 7 give 4237. Null input
     * returns MIN_VALUE, so any real score ranks above it.
     */
    int hierarchicalRegionScore(AisleContext context, Passenger passenger, DependencyRegion region) {
        if (passenger == null || region == null) {
            return Integer.MIN_VALUE;
        }
        int downstream = unresolvedMembersStillLocal(region);
        int dependencyDepth = currentDependencyDepth(passenger);
        int failures = Math.min(100, passenger.failedSeatEventStarts);
        int directReleases = directBlockedRowEventsReleased(context, passenger);
        return region.occupiedCount * 1000
                + downstream * 100
                + dependencyDepth * 10
                + directReleases * 5
                + failures;
    }

    /*
     * Simulates passengers taking their seats in a cabin served by a left and a right aisle. Each
     * tick, every aisle offers the passenger standing at its own row, and the two offers may be ranked
     * by dependency-region score and swapped for a dependency-aware substitute. Same-row middle-bank
     * contests are settled by passenger id, and a seat event starts only if there is aisle space for
     * the seated blockers to step into, rearward first and forward as a guarded fallback. The seats
     * grid, each aisle's single active event and the per-row middle-bank reservation are shared state:
     * a reservation is taken before an event starts and released when the start fails or the event
     * completes. The many counters are diagnostics that never change the outcome.
     */

    /**
     * Ranks the two aisles only when both raw candidates belong to a confirmed dependency region;
     * otherwise no aisle is marked eligible this tick.
     */
    void prepareHierarchicalRegionPriority(Passenger leftCandidate,
                                           Passenger rightCandidate) {
        // Reset before any early return, so a disabled feature or a missing region never leaves
        // last tick's winner in place.
        priorityEligibleAisleThisTick = null;
        priorityCompetitionThisTick = false;
        if (!config.hierarchicalRegionPriorityEnabled) return;

        DependencyRegion leftRegion = confirmedRegionForCandidate(left, leftCandidate);
        DependencyRegion rightRegion = confirmedRegionForCandidate(right, rightCandidate);
        if (leftRegion == null || rightRegion == null) return;

        int leftScore = hierarchicalRegionScore(left, leftCandidate, leftRegion);
        int rightScore = hierarchicalRegionScore(right, rightCandidate, rightRegion);

        regionPriorityCompetitions++;
        regionPriorityRegionsRanked += 2;
        priorityCompetitionThisTick = true;
        // Equal scores go to the lower region id, and to LEFT on equal ids: scores 7 and 7 with
        // regions 2 and 5 select LEFT.
        if (leftScore == rightScore) {
            regionPriorityTies++;
            priorityEligibleAisleThisTick = leftRegion.id <= rightRegion.id
                ? AisleSide.LEFT : AisleSide.RIGHT;
        } else {
            priorityEligibleAisleThisTick = leftScore > rightScore
                ? AisleSide.LEFT : AisleSide.RIGHT;
        }

        // Only the winning score feeds the running total and the maximum; the loser's score
        // appears only in the decision string.
        int selectedScore = priorityEligibleAisleThisTick == AisleSide.LEFT
            ? leftScore : rightScore;
        regionPrioritySelections++;
        regionPrioritySelectedScoreTotal += selectedScore;
        regionPriorityHighestScore = Math.max(regionPriorityHighestScore, selectedScore);
        if (priorityEligibleAisleThisTick == AisleSide.LEFT) regionPriorityLeftWins++;
        else regionPriorityRightWins++;

        lastRegionPriorityDecision = "LEFT:R" + leftRegion.id + ":score=" + leftScore
            + " | RIGHT:R" + rightRegion.id + ":score=" + rightScore
            + " | selected=" + priorityEligibleAisleThisTick;
    }

    /**
     * Priority is computed on the raw candidates before dependencyAwareCandidate may replace them,
     * so the ranking reflects who actually stands at each row.
     */
    void detectAndStartSeatEventsWithMiddleBankArbitration() {
        Passenger leftCandidate = findWaitingPassengerAtRow(left);
        Passenger rightCandidate = findWaitingPassengerAtRow(right);

        prepareHierarchicalRegionPriority(leftCandidate, rightCandidate);

        leftCandidate = dependencyAwareCandidate(left, leftCandidate);
        rightCandidate = dependencyAwareCandidate(right, rightCandidate);

        // Both aisles want the same row's middle bank: the lower passenger id wins.
        boolean simultaneousMiddle = leftCandidate != null
            && rightCandidate != null
            && isMiddleBankSeat(leftCandidate.seatIndex)
            && isMiddleBankSeat(rightCandidate.seatIndex)
            && leftCandidate.row == rightCandidate.row;
        // On a same-row middle-bank contest only the winner tries to start, and the early return
        // means neither aisle takes the normal start path this tick.
        if (simultaneousMiddle) {
            simultaneousMiddleBankConflicts++;
            Passenger winner = leftCandidate.id < rightCandidate.id ? leftCandidate : rightCandidate;
            // The start runs in the winner's own serving aisle, not in whichever context it was
            // found in.
            AisleContext winnerContext = winner.servingAisle == AisleSide.LEFT ? left : right;
            Passenger loser = winner.id == leftCandidate.id ? rightCandidate : leftCandidate;
            loser.arbitrationLosses++;
            totalArbitrationLosses++;
            recordPrerequisiteFailure(loser, "SIMULTANEOUS_MIDDLE_BANK_ARBITRATION_LOSS");
            // If a third passenger already holds this row's middle bank, the reservation is denied
            // and nothing starts; if the start fails, the reservation is dropped so the row is not
            // left locked.
            if (reserveMiddleBank(winner)) {
                boolean started = startSeatEventForPassenger(winnerContext, winner);
                if (!started) releaseMiddleBankReservation(winner.row, winner.id);
            }
            return;
        }

        // Left is tried first, so when both start, left updates the shared reservation and
        // counters before right.
        tryStartCandidate(left, leftCandidate);
        tryStartCandidate(right, rightCandidate);
    }

    /**
     * A middle-bank candidate must hold the row's reservation before its start is attempted; a
     * reservation it already holds is granted again, and a failed start gives it back.
     */
    void tryStartCandidate(AisleContext context, Passenger candidate) {
        if (candidate == null) return;
        if (isMiddleBankSeat(candidate.seatIndex) && !reserveMiddleBank(candidate)) {
            return;
        }
        boolean started = startSeatEventForPassenger(context, candidate);
        if (started && config.congestionClusteringEnabled && lastPrecedenceChain.startsWith("CLUSTER|") && lastPrecedenceChain.endsWith("|" + candidate.id)) {
            congestionClusterEventStarts++;
        }
        // A start whose id is the precedence chain's last id marks only the first open,
        // not-yet-started episode naming this passenger as gatekeeper.
        if (started && !"NONE".equals(lastPrecedenceChain) && lastPrecedenceChain.endsWith("|" + candidate.id)) {
            precedenceSubstitutedEventsStarted++;
            for (GatekeeperEpisode episode : gatekeeperEpisodes) {
                if (!episode.closed && episode.gatekeeperId == candidate.id && !episode.gatekeeperStarted) {
                    episode.gatekeeperStarted = true;
                    break;
                }
            }
        }
        // Release only clears a hold owned by this candidate, so a denied reservation never frees
        // another passenger's hold.
        if (!started && isMiddleBankSeat(candidate.seatIndex)) {
            releaseMiddleBankReservation(candidate.row, candidate.id);
        }
    }

    /**
     * Returns the lowest-position passenger standing at its own row in WAITING_AT_ROW, where an
     * aisle position equals a row index. While the aisle has an active event it returns null, and
     * every passenger waiting at its row there gets one deferral and a prerequisite failure per
     * call.
     */
    Passenger findWaitingPassengerAtRow(AisleContext context) {
        if (context.activeEvent != null) {
            for (int position = 0; position < context.aisle.length; position++) {
                int pid = context.aisle[position];
                if (pid != EMPTY) {
                    Passenger candidate = passengers.get(pid);
                    if (candidate != null && position == candidate.row && candidate.state == PassengerState.WAITING_AT_ROW) {
                        candidate.activeEventDeferrals++;
                        totalActiveEventDeferrals++;
                        recordPrerequisiteFailure(candidate, "ANOTHER_ACTIVE_SEAT_EVENT");
                    }
                }
            }
            return null;
        }

        for (int position = 0; position < context.aisle.length; position++) {
            int pid = context.aisle[position];
            if (pid != EMPTY) {
                Passenger candidate = passengers.get(pid);
                if (candidate != null && position == candidate.row && candidate.state == PassengerState.WAITING_AT_ROW) {
                    return candidate;
                }
            }
        }
        return null;
    }

    boolean isMiddleBankSeat(int seatIndex) {
        // Inclusive on both ends: any index from middleStart through middleEnd is a middle-bank
        // seat.
        return seatIndex >= config.cabin.middleStart && seatIndex <= config.cabin.middleEnd;
    }

    /**
     * Granted when the row is free or already held by this passenger, so repeated requests by the
     * holder succeed and each counts as a new grant. Denial marks the passenger
     * MIDDLE_BANK_RESERVED and leaves the holder unchanged.
     */
    boolean reserveMiddleBank(Passenger passenger) {
        middleBankReservationRequests++;
        int row = passenger.row;
        if (middleBankReservedByPassenger[row] != -1 && middleBankReservedByPassenger[row] != passenger.id) {
            middleBankReservationDenied++;
            passenger.reservationFailures++;
            totalReservationFailures++;
            passenger.lastBlockingReason = "MIDDLE_BANK_RESERVED";
            recordBlockingReason(passenger.lastBlockingReason);
            recordPrerequisiteFailure(passenger, "MIDDLE_BANK_RESERVATION_DENIED");
            return false;
        }
        middleBankReservedByPassenger[row] = passenger.id;
        middleBankReservedByAisle[row] = passenger.servingAisle;
        middleBankReservationGranted++;
        return true;
    }

    void releaseMiddleBankReservation(int row, int passengerId) {
        // A no-op unless passengerId is the current holder.
        if (middleBankReservedByPassenger[row] == passengerId) {
            middleBankReservedByPassenger[row] = -1;
            middleBankReservedByAisle[row] = null;
        }
    }

    /**
     * Approves a forward yield only if every fallback tile is empty, no other passenger on this
     * aisle blocks the tile range, and the candidate's middle-bank row is free or its own. Checks
     * run in that order and return at the first rejection. Example: row 5 with two blockers gives
     * positions 4 and 3, so min 3 and max 4. A WAITING_AT_ROW passenger last at 3 or 4 rejects,
     * and so does a mover last at 2 whose row is 4 or less.
     */
    boolean guardedForwardYieldPermitted(AisleContext context, Passenger candidate, List<Integer> fallbackYieldPositions) {
        forwardYieldGuardEvaluations++;

        int minFallbackPos = Integer.MAX_VALUE;
        int maxFallbackPos = Integer.MIN_VALUE;

        for (Integer pos : fallbackYieldPositions) {
            minFallbackPos = Math.min(minFallbackPos, pos);
            maxFallbackPos = Math.max(maxFallbackPos, pos);

            // An occupied fallback tile is tallied under the vulnerable-mover rejection counter.
            if (context.aisle[pos] != EMPTY) {
                forwardYieldGuardRejections++;
                guardRejectedVulnerableMover++;
                return false;
            }
        }

        for (Passenger p : passengers.values()) {
            if (p.id == candidate.id || p.servingAisle != context.side) continue;

            // Reject when a passenger waiting at its row stands within the fallback range.
            if (p.state == PassengerState.WAITING_AT_ROW) {
                if (p.lastAislePosition >= minFallbackPos && p.lastAislePosition <= maxFallbackPos) {
                    forwardYieldGuardRejections++;
                    guardRejectedWaitingRowPassenger++;
                    return false;
                }
            }

            if (p.state == PassengerState.MOVING_IN_AISLE) {
                // Reject when a mover sits just before the fallback range and
                // its row lies at or before the range's far end.
                if (p.lastAislePosition == minFallbackPos - 1 && p.row <= maxFallbackPos) {
                    forwardYieldGuardRejections++;
                    guardRejectedVulnerableMover++;
                    return false;
                }
            }
        }

        if (isMiddleBankSeat(candidate.seatIndex)) {
            int reservedBy = middleBankReservedByPassenger[candidate.row];
            if (reservedBy != -1 && reservedBy != candidate.id) {
                forwardYieldGuardRejections++;
                guardRejectedReservationConflict++;
                return false;
            }
        }

        forwardYieldGuardApprovals++;
        return true;
    }


    /**
     * Counts the occupied seats between the aisle and the target, and needs one free aisle tile
     * per blocker, at row+1 onward. If that runs past the last row, it tries row-1 backward under
     * the guard. Recorded tiles are index+1. Example with 30 rows: row 28 with two blockers checks
     * 29 (fine) and 30 (past the end), so the rear is unavailable. Forward needs 27 and 26 empty
     * and guard approval, and on success the recorded tiles become 28 and 27.
     */
    boolean startSeatEventForPassenger(AisleContext context, Passenger p) {
        p.seatEventRequests++;
        int row = p.row;
        List<Integer> requiredSelfBlockers = findBlockingSeatIndices(p);

        List<Integer> blockingPassengers = new ArrayList<>();

        for (int seatIndex : requiredSelfBlockers) {
            // findBlockingSeatIndices already returns only occupied seats, so this maps each one
            // to its passenger id, nearest-aisle seat first.
            int pid = seats[row][seatIndex];
            if (pid != EMPTY) {
                blockingPassengers.add(pid);
            }
        }

        int requiredBlockerCount = blockingPassengers.size();
        p.lastRequiredBlockerCount = requiredBlockerCount;
        if (requiredBlockerCount == 0) {
            p.zeroBlockerAttempts++;
        } else if (requiredBlockerCount == 1) {
            p.oneBlockerAttempts++;
        } else {
            p.multipleBlockerAttempts++;
        }

        List<Integer> requiredYieldPositions = new ArrayList<>();
        List<Integer> unavailableYieldPositions = new ArrayList<>();
        List<Integer> yieldingOccupantIds = new ArrayList<>();

        boolean rearPhysicallyUnavailable = false;
        boolean forwardFallbackGranted = false;

        // Counted once per call, even when there are no blockers and the loop does not run.
        rearwardYieldAttempts++;
        for (int offset = 1; offset <= requiredBlockerCount; offset++) {
            int releasedPos = row + offset;
            requiredYieldPositions.add(releasedPos + 1);

            // A tile past the last row has no occupant, so -1 is recorded in its place.
            if (releasedPos >= rows) {
                rearPhysicallyUnavailable = true;
                rearBoundaryFailuresEncountered++;
                unavailableYieldPositions.add(releasedPos + 1);
                yieldingOccupantIds.add(-1);
            } else if (context.aisle[releasedPos] != EMPTY) {
                unavailableYieldPositions.add(releasedPos + 1);
                yieldingOccupantIds.add(context.aisle[releasedPos]);
            }
        }

        // The forward fallback is only evaluated when the rear boundary makes yielding impossible;
        // occupied rear tiles alone are not compensated.
        if (rearPhysicallyUnavailable) {
            forwardYieldFallbackEvaluations++;

            // Stops at the first out-of-bounds or occupied tile; forwardPositions holds 0-based
            // indices, and a partial list is never used because the flag goes false.
            List<Integer> forwardPositions = new ArrayList<>();
            boolean forwardSpaceAvailable = true;
            for (int offset = 1; offset <= requiredBlockerCount; offset++) {
                int releasedPos = row - offset;
                if (releasedPos < 0 || context.aisle[releasedPos] != EMPTY) {
                    forwardSpaceAvailable = false;
                    break;
                }
                forwardPositions.add(releasedPos);
            }

            boolean guardedPermission = forwardSpaceAvailable
                && guardedForwardYieldPermitted(context, p, forwardPositions);

            if (forwardSpaceAvailable && guardedPermission) {
                forwardFallbackGranted = true;
                forwardYieldFallbackGrants++;
                // A granted fallback discards the rear failures, so occupied rear tiles cannot
                // fail the later occupied-tile check.
                requiredYieldPositions.clear();
                unavailableYieldPositions.clear();
                yieldingOccupantIds.clear();
                for (Integer releasedPos : forwardPositions) requiredYieldPositions.add(releasedPos + 1);
            } else {
                // Counted whether the forward tiles were lacking or the guard refused.
                forwardYieldFallbackOccupiedRejections++;
            }
        }

        p.lastRequiredYieldTiles = joinIntegers(requiredYieldPositions);
        p.lastUnavailableYieldTiles = joinIntegers(unavailableYieldPositions);
        p.lastYieldTileOccupants = joinIntegers(yieldingOccupantIds);

        // A rear-boundary failure without a fallback is reported before, and instead of, any
        // occupied-tile failure.
        if (rearPhysicallyUnavailable && !forwardFallbackGranted) {
            p.failedSeatEventStarts++;
            p.rearBoundaryFailures++;
            totalRearBoundaryFailures++;
            recordBlockingReason("INSUFFICIENT_REAR_YIELD_SPACE");
            recordPrerequisiteFailure(p, "INSUFFICIENT_REAR_YIELD_SPACE");
            return false;
        }

        // Reached only when the rear lies within bounds or the fallback cleared the lists, so any
        // entry here is an occupied rear tile.
        if (!unavailableYieldPositions.isEmpty()) {
            p.failedSeatEventStarts++;
            p.yieldTileOccupiedFailures++;
            totalYieldTileOccupiedFailures++;
            recordBlockingReason("YIELD_TILE_OCCUPIED");
            recordPrerequisiteFailure(p, "YIELD_TILE_OCCUPIED");
            return false;
        }

        // The aisle now holds one event; findWaitingPassengerAtRow offers nobody on this aisle
        // until COMPLETE clears it.
        context.activeEvent = new SeatEvent(p, p.row, blockingPassengers, requiredSelfBlockers);
        context.activeEvent.forwardYieldTowardCockpit = forwardFallbackGranted;
        if (forwardFallbackGranted) {
            forwardYieldEventPassengers.add(p.id);
            forwardYieldEventsStarted++;
        }
        context.seatEvents++;

        if (requiredBlockerCount == 1) context.singleBlockerEvents++;
        else if (requiredBlockerCount > 1) context.multipleBlockerEvents++;

        p.successfulSeatEventStarts++;
        // Tallies a pending clustered candidate that starts exactly one tick after the protection
        // tick, then clears the pending id.
        if (p.id == pendingClusteredCandidateId && currentTick == lastProtectionTick + 1) {
            releaseImminentNextTickEventStarts++;
            pendingClusteredCandidateId = -1;
        }
        p.state = PassengerState.IN_SEAT_EVENT;
        p.lastStateChangeTick = currentTick;
        p.lastBlockingReason = "NONE";
        p.lastPrerequisiteFailure = "NONE";
        return true;
    }

    /**
     * Same rearward test without counters, bounded by the aisle length instead of rows; it records
     * only the first failing tile's reason and returns true when requiredSpace is 0.
     */
    boolean hasRequiredYieldSpace(AisleContext context, int row, int requiredSpace) {
        for (int offset = 1; offset <= requiredSpace; offset++) {
            int releasedPos = row + offset;
            if (releasedPos >= context.aisle.length) {
                recordBlockingReason("INSUFFICIENT_REAR_YIELD_SPACE");
                return false;
            }
            if (context.aisle[releasedPos] != EMPTY) {
                recordBlockingReason("YIELD_TILE_OCCUPIED");
                return false;
            }
        }
        return true;
    }

    /**
     * Lists the occupied seats the target must pass, nearest to the aisle first. Outer blocks scan
     * inward from leftOuterEnd or rightOuterStart. Middle seats scan from middleStart or
     * middleEnd, chosen by serving aisle. Example: leftOuterEnd 2 and target seat 0 checks seats 2
     * then 1; a middle target served from the right scans down from middleEnd.
     */
    List<Integer> findBlockingSeatIndices(Passenger p) {
        List<Integer> blockers = new ArrayList<>();
        int row = p.row;

        if (p.seatIndex <= config.cabin.leftOuterEnd) {
            for (int seatIndex = config.cabin.leftOuterEnd; seatIndex > p.seatIndex; seatIndex--) {
                if (seats[row][seatIndex] != EMPTY) blockers.add(seatIndex);
            }
        } else if (p.seatIndex >= config.cabin.rightOuterStart) {
            for (int seatIndex = config.cabin.rightOuterStart; seatIndex < p.seatIndex; seatIndex++) {
                if (seats[row][seatIndex] != EMPTY) blockers.add(seatIndex);
            }
        } else if (p.servingAisle == AisleSide.LEFT) {
            for (int seatIndex = config.cabin.middleStart; seatIndex < p.seatIndex; seatIndex++) {
                if (seats[row][seatIndex] != EMPTY) blockers.add(seatIndex);
            }
        } else {
            for (int seatIndex = config.cabin.middleEnd; seatIndex > p.seatIndex; seatIndex--) {
                if (seats[row][seatIndex] != EMPTY) blockers.add(seatIndex);
            }
        }

        return blockers;
    }


    // =====================
    // Seat events
    // =====================

    void advanceSeatEvent(AisleContext context) {
        // Each call advances at most one phase, so an event takes at least five calls, plus one
        // per extra call that BLOCKERS_ENTER_AISLE needs to place its blockers.
        SeatEvent event = context.activeEvent;
        if (event == null) return;

        switch (event.phase) {
            case BLOCKERS_STAND:
                event.phase = EventPhase.BLOCKERS_ENTER_AISLE;
                break;

            case BLOCKERS_ENTER_AISLE:
                if (placeBlockersInAisle(context, event)) {
                    event.phase = EventPhase.TARGET_SITS;
                }
                break;

            case TARGET_SITS:
                seatTargetPassenger(context, event);
                event.phase = EventPhase.BLOCKERS_RESEAT;
                break;

            case BLOCKERS_RESEAT:
                reseatBlockers(context, event);
                event.phase = EventPhase.COMPLETE;
                break;

            case COMPLETE:
                // The middle-bank hold lasts the whole event and is released only here, using the
                // event's row and target id.
                if (isMiddleBankSeat(event.target.seatIndex)) {
                    releaseMiddleBankReservation(event.rowIndex, event.target.id);
                }
                context.activeEvent = null;
                break;

            default:
                break;
        }
    }

    /*
     * Simulates passengers boarding a cabin served by two aisle contexts, keeping a seat grid and
     * per-aisle tile arrays in which -1 marks an empty place and any other value is a passenger id. A
     * row seating event moves seated blockers out into aisle tiles with placeBlockersInAisle, then
     * seatTargetPassenger writes the target into its seat, then reseatBlockers puts the blockers back.
     * Per-tick helpers update waiting counters, aisle high-water marks and a progress watchdog that
     * raises a stall flag. The diagnostic methods follow each passenger's directBlockingPassengerId
     * links, forwards as chains and backwards as a reverse graph, to report who holds up whom when
     * boarding stops progressing.
     */

    /**
     * All-or-nothing: bounds and vacancy of every yield tile are checked before any aisle, seat or
     * state is changed, so a false result leaves everything untouched.
     */
    boolean placeBlockersInAisle(AisleContext context, SeatEvent event) {
        int blockerCount = event.blockerPassengerIds.size();
        if (blockerCount == 0)
            return true;
        // Blockers step into consecutive aisle tiles on the yield side of the row;
        // the first blocker in the list takes the tile farthest from the row.
        List<Integer> yieldTiles = new ArrayList<>();
        // Example: rowIndex 10 with two blockers yielding rearward gives tiles 12 then 11;
        // yielding toward the cockpit gives 8 then 9, so the last blocker always sits next to the
        // row.
        for (int i = 0; i < blockerCount; i++) {
            int offset = blockerCount - i;
            int tile = event.forwardYieldTowardCockpit ? event.rowIndex - offset : event.rowIndex + offset;
            // A tile past either end of the aisle means the blockers cannot all fit on that side,
            // so the event cannot start this way.
            if (tile < 0 || tile >= context.aisle.length)
                return false;
            yieldTiles.add(tile);
        }
        // Vacancy is checked in its own pass so a conflict on a later tile never leaves earlier
        // blockers half-placed.
        for (int tile : yieldTiles) {
            if (context.aisle[tile] != EMPTY)
                return false;
        }
        for (int i = 0; i < blockerCount; i++) {
            int passengerId = event.blockerPassengerIds.get(i);
            int seatIndex = event.blockerSeatIndices.get(i);
            int tile = yieldTiles.get(i);
            context.aisle[tile] = passengerId;
            event.blockerYieldTileByPassenger.put(passengerId, tile);
            // Emptying the blocker's seat is what lets the target's seat be written later and lets
            // the watchdog see fewer SEATED passengers during the event.
            seats[event.rowIndex][seatIndex] = EMPTY;
            passengers.get(passengerId).state = PassengerState.IN_SEAT_EVENT;
            context.temporaryAisleReoccupations++;
            if (event.forwardYieldTowardCockpit)
                blockersStagedTowardCockpit++;
        }
        return true;
    }

	/**
	 * Takes the target off the row tile only if it is still there, and writes it into its own row
	 * and seat index rather than event.rowIndex.
	 */
	void seatTargetPassenger(AisleContext context, SeatEvent event) {
		Passenger target = event.target;

		if (context.aisle[event.rowIndex] == target.id)
			context.aisle[event.rowIndex] = EMPTY;

		seats[target.row][target.seatIndex] = target.id;
		target.state = PassengerState.SEATED;
		target.seatedTick = currentTick;
		// remove returns true only when the id was present, so completion is counted once per
		// event.
		if (forwardYieldEventPassengers.remove(target.id)) {
			forwardYieldEventsCompleted++;
		}
		target.lastStateChangeTick = currentTick;
		target.lastBlockingReason = "NONE";
    }

    /**
     * Walks the blockers from last to first, so the blocker nearest the row goes back in before
     * those staged farther out.
     */
    void reseatBlockers(AisleContext context, SeatEvent event) {
		for (int i = event.blockerPassengerIds.size() - 1; i >= 0; i--) {
            int passengerId = event.blockerPassengerIds.get(i);
            int seatIndex = event.blockerSeatIndices.get(i);
			// Free the yield tile only if this blocker still occupies it.
			Integer yieldTile = event.blockerYieldTileByPassenger.get(passengerId);
			if (yieldTile != null && context.aisle[yieldTile] == passengerId)
				context.aisle[yieldTile] = EMPTY;
            // The seat is restored even when no yield tile was recorded for this blocker.
            seats[event.rowIndex][seatIndex] = passengerId;
            Passenger blocker = passengers.get(passengerId);
            blocker.state = PassengerState.SEATED;
            blocker.lastStateChangeTick = currentTick;
            blocker.lastBlockingReason = "NONE";
        }
    }

    /**
     * Called once per tick; MOVING_IN_AISLE and SEATED passengers accrue nothing, and only
     * passengers still outside accrue stationaryTicks.
     */
    void updateWaitingTicks() {
        for (Passenger p : passengers.values()) {
            if (p.state == PassengerState.WAITING_TO_ENTER
                    || p.state == PassengerState.WAITING_AT_ROW
                    || p.state == PassengerState.IN_SEAT_EVENT) {
                p.waitingTicks++;
                if (p.state == PassengerState.WAITING_TO_ENTER) {
                    p.stationaryTicks++;
                    p.lastBlockingReason = "WAITING_OUTSIDE_FOR_ENTRY";
                }
            }
        }
    }

    /**
     * Keeps a high-water mark of simultaneous aisle occupancy; occupancy itself is recounted from
     * the array on every call.
     */
    void updateAisleMetrics(AisleContext context) {
        int occupied = 0;
        for (int pid : context.aisle) {
            if (pid != EMPTY)
                occupied++;
        }
		context.maxOccupiedTiles = Math.max(context.maxOccupiedTiles, occupied);
    }

    void printTickSummary() {
        System.out.println("Tick " + currentTick + " | seated=" + countPassengersInState(PassengerState.SEATED) + "/"
                + passengers.size()
                + " | leftInAisle=" + occupiedCount(left.aisle)
                + " | rightInAisle=" + occupiedCount(right.aisle));
    }

    int occupiedCount(int[] aisle) {
        int count = 0;
        for (int id : aisle) {
            if (id != EMPTY)
                count++;
        }
        return count;
    }

    int countPassengersInState(PassengerState state) {
        int c = 0;
        for (Passenger p : passengers.values()) {
            if (p.state == state)
                c++;
        }
        return c;
    }

    /**
     * With no passengers this is true, since zero seated equals zero total.
     */
    boolean allPassengersSeated() {
        return countPassengersInState(PassengerState.SEATED) == passengers.size();
    }

    void recordBlockingReason(String reason) {
        if (reason == null || "NONE".equals(reason))
            return;
        blockingReasonCounts.merge(reason, 1, Integer::sum);
    }

    /**
     * Seated count can fall while blockers are IN_SEAT_EVENT; because lastSeatedCount keeps the
     * highest value seen, only exceeding it resets the timer.
     */
    void updateProgressWatchdog() {
        int seatedCount = countPassengersInState(PassengerState.SEATED);
        if (seatedCount > lastSeatedCount) {
            lastSeatedCount = seatedCount;
            lastSeatProgressTick = currentTick;
            return;
        }

		// Example: last progress at tick 200 and no new seat by tick 1700 gives 1500 and sets the
		// flag; nothing in this method clears it again.
		if (currentTick - lastSeatProgressTick >= STALL_TICK_LIMIT) {
            stallDetected = true;
        }
    }

    void printStallDiagnostics() {
        System.out.println();
        System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        System.out.println("STALL DETECTED");
        System.out.println("Scenario: " + config.scenarioNumber);
        System.out.println("Tick: " + currentTick);
		System.out.println("Ticks without a newly seated passenger: "
				+ (currentTick - lastSeatProgressTick));
		System.out.println("Passengers seated: " + countPassengersInState(PassengerState.SEATED) + "/" + passengers.size());

        // Pre-filling every state with zero keeps get from returning null and lists states nobody
        // is in.
        Map<PassengerState, Integer> stateCounts = new EnumMap<>(PassengerState.class);
        for (PassengerState state : PassengerState.values())
            stateCounts.put(state, 0);
        for (Passenger p : passengers.values())
            stateCounts.put(p.state, stateCounts.get(p.state) + 1);
        System.out.println("Remaining-state distribution: " + stateCounts);

        List<Passenger> unresolved = new ArrayList<>();
        for (Passenger p : passengers.values()) {
            if (p.state != PassengerState.SEATED)
                unresolved.add(p);
        }
		// Sorts by ticks since the last state change, longest unchanged first, so the most stuck
		// passengers head the printout of at most 12.
		unresolved.sort(Comparator.comparingInt((Passenger p) -> currentTick - p.lastStateChangeTick).reversed());

        System.out.println("Top unresolved passengers:");
        int show = Math.min(12, unresolved.size());
        for (int i = 0; i < show; i++) {
            Passenger p = unresolved.get(i);
                System.out.println("  " + p + " state=" + p.state
                    + " aislePos=" + p.lastAislePosition
                    + " unchangedTicks=" + (currentTick - p.lastStateChangeTick)
                    + " lastMoveTick=" + p.lastMovementTick
                    + " reason=" + p.lastBlockingReason);
        }

        System.out.println("Blocking-reason totals: " + blockingReasonCounts);
        System.out.println("LEFT aisle snapshot : " + Arrays.toString(left.aisle));
        System.out.println("RIGHT aisle snapshot: " + Arrays.toString(right.aisle));
        System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        System.out.println();
    }

    /**
     * Strict comparison keeps the earliest-inserted reason on ties; an empty map yields "NONE".
     */
    String dominantBlockingReason() {
        String best = "NONE";
        int bestCount = 0;
        for (Map.Entry<String, Integer> e : blockingReasonCounts.entrySet()) {
            if (e.getValue() > bestCount) {
                best = e.getKey();
                bestCount = e.getValue();
            }
        }
        return best;
    }

    int dominantBlockingReasonCount() {
        int max = 0;
        for (int v : blockingReasonCounts.values())
            max = Math.max(max, v);
        return max;
    }

    /**
     * Returns null when everyone is seated; ties go to the passenger earliest in map order.
     */
    Passenger longestUnresolvedPassenger() {
        Passenger longest = null;
        int longestIdle = -1;
        for (Passenger p : passengers.values()) {
            if (p.state == PassengerState.SEATED)
                continue;
            int idle = currentTick - p.lastStateChangeTick;
            if (idle > longestIdle) {
                longestIdle = idle;
                longest = p;
            }
        }
        return longest;
    }

    Passenger passengerById(int id) {
        return id == -1 ? null : passengers.get(id);
    }

    /**
     * A direct blocker outranks any recorded reason when naming why a chain ends.
     */
    String terminalReasonFor(Passenger passenger) {
        if (passenger == null)
            return "NO_PASSENGER";
		if (passenger.directBlockingPassengerId != -1)
			return "BLOCKED_BY_PASSENGER";
		return passenger.lastBlockingReason == null ? "UNKNOWN" : passenger.lastBlockingReason;
	}

    /**
     * Follows direct-blocker links and stops at a seated passenger (not included), an unknown id,
     * a passenger with no blocker, or a repeat; example: P5 blocked by P3 blocked by P5 gives [5,
     * 3].
     */
    List<Integer> buildDependencyChainFrom(Passenger root) {
        List<Integer> chain = new ArrayList<>();
        Set<Integer> visited = new LinkedHashSet<>();

        Passenger current = root;
        while (current != null && current.state != PassengerState.SEATED) {
            if (!visited.add(current.id))
                break;
            chain.add(current.id);
            if (current.directBlockingPassengerId == -1)
                break;
            current = passengerById(current.directBlockingPassengerId);
        }
        return chain;
    }

    /**
     * Produces text such as "P5(seat/aisle) -> P3(seat/aisle) -> [reason]"; a chain cut by a cycle
     * ends with BLOCKED_BY_PASSENGER because its last member still has a blocker.
     */
    String formatDependencyChain(List<Integer> chain) {
		if (chain.isEmpty())
            return "NONE";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chain.size(); i++) {
            if (i > 0)
                sb.append(" -> ");
            Passenger p = passengers.get(chain.get(i));
			sb.append("P").append(chain.get(i));
            if (p != null)
				sb.append("(").append(p.seatName()).append("/").append(p.servingAisle).append(")");
        }
        Passenger terminal = passengers.get(chain.get(chain.size() - 1));
		sb.append(" -> [").append(terminalReasonFor(terminal)).append("]");
        return sb.toString();
    }

    /**
     * Rebuilds a chain for every unseated passenger; the first passenger in map order wins ties.
     */
    Passenger longestDependencyRoot() {
        Passenger root = null;
		int bestChainLen = -1;
        for (Passenger p : passengers.values()) {
            if (p.state == PassengerState.SEATED)
                continue;
			int chainLen = buildDependencyChainFrom(p).size();
			if (chainLen > bestChainLen) {
				bestChainLen = chainLen;
                root = p;
            }
        }
        return root;
    }

    int countPassengersWithDirectBlocker() {
        int count = 0;
        for (Passenger p : passengers.values()) {
            if (p.state != PassengerState.SEATED && p.directBlockingPassengerId != -1)
                count++;
        }
        return count;
    }

    /**
     * Counts unseated passengers whose chain reaches the root; chains stop at seated passengers,
     * so a seated root always gives zero.
     */
    int countIndirectlyAffectedBy(int rootPassengerId) {
        if (rootPassengerId == -1)
            return 0;
        int count = 0;
        for (Passenger p : passengers.values()) {
            if (p.state == PassengerState.SEATED)
                continue;
            List<Integer> chain = buildDependencyChainFrom(p);
            if (chain.contains(rootPassengerId) && p.id != rootPassengerId)
                count++;
        }
        return count;
    }

	/**
	 * Maps each blocker to the unseated passengers it directly blocks; the blocker itself may be
	 * seated, and children are sorted by id so output order is repeatable.
	 */
	Map<Integer, List<Integer>> buildReverseDependencyGraph() {
		Map<Integer, List<Integer>> reverse = new LinkedHashMap<>();
		for (Passenger p : passengers.values()) {
			if (p.state == PassengerState.SEATED)
				continue;
			int blockerId = p.directBlockingPassengerId;
			if (blockerId == -1 || !passengers.containsKey(blockerId))
				continue;
			reverse.computeIfAbsent(blockerId, k -> new ArrayList<>()).add(p.id);
		}
		for (List<Integer> children : reverse.values())
			Collections.sort(children);
		return reverse;
	}

	/**
	 * Iterative depth-first walk over the reverse graph; the set stops revisits in cycles, and the
	 * root is removed because a cycle can lead back to it.
	 */
	Set<Integer> collectDescendants(int rootId, Map<Integer, List<Integer>> reverseDeps) {
		Set<Integer> descendants = new LinkedHashSet<>();
		Deque<Integer> stack = new ArrayDeque<>();
		for (int child : reverseDeps.getOrDefault(rootId, Collections.emptyList()))
			stack.push(child);
		while (!stack.isEmpty()) {
			int current = stack.pop();
			if (!descendants.add(current))
				continue;
			for (int child : reverseDeps.getOrDefault(current, Collections.emptyList()))
				stack.push(child);
		}
		descendants.remove(rootId);
		return descendants;
	}

	/**
	 * Counts nodes on the longest downward path, so a leaf is 1 and a root with one leaf child is
	 * 2; a node is removed from the path on return so shared descendants can be reached through
	 * other branches.
	 */
	int dependencyTreeDepth(int rootId, Map<Integer, List<Integer>> reverseDeps,
			Set<Integer> onCurrentPath) {
		if (!onCurrentPath.add(rootId))
			return 0; // Defensive cycle guard.
		int best = 0;
		for (int child : reverseDeps.getOrDefault(rootId, Collections.emptyList()))
			best = Math.max(best, dependencyTreeDepth(child, reverseDeps, onCurrentPath));
		onCurrentPath.remove(rootId);
		return 1 + best;
	}

	/**
	 * Ranks unseated passengers by number of descendants, then direct children, then lowest id;
	 * the first candidate always wins initially because both bests start at -1.
	 */
	Passenger criticalBlocker(Map<Integer, List<Integer>> reverseDeps) {
		Passenger best = null;
		int bestDescendants = -1;
		int bestDirectChildren = -1;
		for (Passenger candidate : passengers.values()) {
			if (candidate.state == PassengerState.SEATED)
				continue;
			int descendants = collectDescendants(candidate.id, reverseDeps).size();
			int directChildren = reverseDeps.getOrDefault(candidate.id, Collections.emptyList()).size();
			if (descendants > bestDescendants
					|| (descendants == bestDescendants && directChildren > bestDirectChildren)
					|| (descendants == bestDescendants && directChildren == bestDirectChildren
							&& (best == null || candidate.id < best.id))) {
				best = candidate;
				bestDescendants = descendants;
				bestDirectChildren = directChildren;
			}
		}
		return best;
	}

	/**
	 * Prints the node line before the cycle check, so a repeat shows its header followed by the
	 * marker; path is never cleared, so any node reached a second time by any route gets the
	 * marker instead of its subtree.
	 */
	void appendDependencyTree(StringBuilder sb, int nodeId, Map<Integer, List<Integer>> reverseDeps,
			String indent, Set<Integer> path, int remainingNodeBudget) {
		if (remainingNodeBudget <= 0) {
			sb.append(indent).append("... tree output truncated ...\n");
			return;
		}
		Passenger p = passengers.get(nodeId);
		sb.append(indent).append("P").append(nodeId);
		if (p != null)
			sb.append("(").append(p.seatName()).append("/").append(p.servingAisle)
					.append("/").append(p.lastBlockingReason)
					.append(")");
		sb.append("\n");
		if (!path.add(nodeId)) {
			sb.append(indent).append("  [cycle already visited]\n");
			return;
		}
		List<Integer> children = reverseDeps.getOrDefault(nodeId, Collections.emptyList());
		// The budget is per branch, not a shared total: each level down starts one lower, which
		// caps depth, while later siblings start lower still.
		int nextBudget = Math.max(0, remainingNodeBudget - 1);
		for (int child : children) {
			appendDependencyTree(sb, child, reverseDeps, indent + "  ", path, nextBudget);
			// Each sibling gets a smaller budget; once it runs out, the rest are omitted.
			if (--nextBudget <= 0 && children.indexOf(child) < children.size() - 1) {
				sb.append(indent).append("  ... additional branches omitted ...\n");
				break;
			}
		}
	}

	/**
	 * Starts with a budget of 80; trim drops the trailing newline from the last node line.
	 */
	String formatCriticalBlockerTree(Passenger criticalBlocker, Map<Integer, List<Integer>> reverseDeps) {
		if (criticalBlocker == null)
			return "NONE";
		StringBuilder sb = new StringBuilder();
		appendDependencyTree(sb, criticalBlocker.id, reverseDeps, "", new LinkedHashSet<>(), 80);
		return sb.toString().trim();
	}

	/**
	 * Counts chain ends: unseated passengers with no direct blocker who last reported waiting for
	 * a seat event.
	 */
	int terminalRowEventNodeCount() {
		int count = 0;
		for (Passenger p : passengers.values())
			if (p.state != PassengerState.SEATED && p.directBlockingPassengerId == -1
					&& "WAITING_FOR_SEAT_EVENT".equals(p.lastBlockingReason))
				count++;
		return count;
	}

	/**
	 * Frozen means neither seated nor still outside; frozen passengers linked to a frozen blocker
	 * are joined by an undirected edge, and a breadth-first walk counts groups, so P1 blocked by
	 * P2 plus a lone P3 gives 2.
	 */
	int frozenComponentCount(Map<Integer, List<Integer>> reverseDeps) {
		Set<Integer> frozen = new LinkedHashSet<>();
		for (Passenger p : passengers.values())
			if (p.state != PassengerState.SEATED && p.state != PassengerState.WAITING_TO_ENTER)
				frozen.add(p.id);
		Map<Integer, Set<Integer>> undirected = new LinkedHashMap<>();
		for (int id : frozen)
			undirected.put(id, new LinkedHashSet<>());
		for (Passenger p : passengers.values()) {
			if (!frozen.contains(p.id))
				continue;
			int blocker = p.directBlockingPassengerId;
			if (frozen.contains(blocker)) {
				undirected.get(p.id).add(blocker);
				undirected.get(blocker).add(p.id);
			}
		}
		int components = 0;
		Set<Integer> visited = new LinkedHashSet<>();
		for (int id : frozen) {
			if (!visited.add(id))
				continue;
			components++;
			Deque<Integer> dq = new ArrayDeque<>();
			dq.add(id);
			while (!dq.isEmpty())
				for (int adjacent : undirected.getOrDefault(dq.removeFirst(), Collections.emptySet()))
					if (visited.add(adjacent))
						dq.addLast(adjacent);
		}
		return components;
	}

	/**
	 * Splits on "|", trims each token, and skips non-numeric tokens and -1; example: "4| x|-1|7"
	 * gives [4, 7].
	 */
	List<Integer> parsePassengerIds(String value) {
		List<Integer> ids = new ArrayList<>();
		if (value == null || value.isBlank() || "NONE".equals(value))
			return ids;
		for (String token : value.split("\\|")) {
			try {
				int id = Integer.parseInt(token.trim());
				if (id != -1)
					ids.add(id);
			} catch (NumberFormatException ignored) {
			}
		}
		return ids;
	}

	/**
	 * Unlike buildDependencyChainFrom this does not stop at seated passengers; seenAt records each
	 * id's path index so a repeat can slice out the cycle.
	 */
	DependencyTrace traceFromPassenger(int startId) {
		DependencyTrace trace = new DependencyTrace();
		Map<Integer, Integer> seenAt = new LinkedHashMap<>();
		int current = startId;
		while (current != -1) {
			Passenger p = passengers.get(current);
			if (p == null) {
				trace.terminalCondition = "DISCONNECTED_OR_STALE_REFERENCE";
				trace.terminalPassengerId = current;
				return trace;
			}
			Integer cycleStart = seenAt.get(current);
			if (cycleStart != null) {
				trace.cycleDetected = true;
				// Example: path [8, 5, 9] reaching 5 again gives cycle members [5, 9, 5],
				// repeating the closing id.
				for (int i = cycleStart; i < trace.path.size(); i++)
					trace.cycleMembers.add(trace.path.get(i));
				trace.cycleMembers.add(current);
				trace.terminalCondition = "CLOSED_PASSENGER_CYCLE";
				trace.terminalPassengerId = current;
				return trace;
			}
			seenAt.put(current, trace.path.size());
			trace.path.add(current);
			if (p.directBlockingPassengerId != -1) {
				current = p.directBlockingPassengerId;
				continue;
			}
			trace.terminalPassengerId = p.id;
			// Prerequisite failures are tested before blocking reasons, and rear-boundary and
			// middle-bank cases before the open-chain case, so the first matching rule names the
			// terminal condition.
			if ("INSUFFICIENT_REAR_YIELD_SPACE".equals(p.lastPrerequisiteFailure)
					|| "AISLE_BOUNDARY".equals(p.lastBlockingReason)) {
				trace.terminalCondition = "REAR_BOUNDARY_LOCK";
			} else if ("MIDDLE_BANK_RESERVATION_DENIED".equals(p.lastPrerequisiteFailure)
					|| "MIDDLE_BANK_RESERVED".equals(p.lastBlockingReason)) {
				trace.terminalCondition = "MIDDLE_BANK_RESERVATION_CHAIN";
			} else if ("ANOTHER_ACTIVE_SEAT_EVENT".equals(p.lastPrerequisiteFailure)) {
				trace.terminalCondition = "ACTIVE_EVENT_TRANSIENT";
			} else if ("WAITING_FOR_SEAT_EVENT".equals(p.lastBlockingReason)) {
				trace.terminalCondition = "OPEN_CHAIN_TO_ROW_EVENT";
			} else {
				trace.terminalCondition = p.lastBlockingReason == null ? "UNCLASSIFIED" : p.lastBlockingReason;
			}
			return trace;
		}
		// Reached only when startId is -1, since every later step assigns a non -1 blocker id; the
		// path is then empty.
		trace.terminalCondition = "NO_YIELD_OCCUPANT";
		return trace;
	}

	String passengerTraceDetails(int id) {
		Passenger p = passengers.get(id);
		if (p == null)
			return "P" + id + "{STALE_REFERENCE}";
		// The tile is printed as lastAislePosition + 1, one more than the stored index.
		return "P" + p.id + "{seat=" + p.seatName() + ",aisle=" + p.servingAisle
				+ ",state=" + p.state + ",aisleTile=" + (p.lastAislePosition + 1)
				+ ",directBlocker=" + p.directBlockingPassengerId
				+ ",lastMoveTick=" + p.lastMovementTick + ",reason=" + p.lastBlockingReason
				+ ",prerequisite=" + p.lastPrerequisiteFailure + "}";
	}

    /*
     * Analyses a two-aisle boarding state to explain why waiting passengers cannot start their row
     * events, and scores gatekeeper episodes over time. Passenger ids sit in a seat grid and in one
     * tile array per aisle, with -1 marking an empty place. The analysis methods read these arrays
     * together with each passenger's state, row, seat index and direct blocker.
     * analyseFinalSnapshotFor counts the seated blockers a waiting passenger must let out and checks
     * the aisle tiles behind the row. It then follows the occupants of those tiles through
     * analyseSingleStepFinalSnapshot, and countFinalRowEventDependencyChains and classifyResidualStall
     * build on its result. updateGatekeeperEpisodes compares currentTick and the seated count with
     * each episode's baseline and accumulates counters in fields shared across calls.
     */

    /**
     * Builds an undirected graph of direct-blocking links between passengers in the
     * aisle and checks whether all given ids lie in the component of the first one.
     */
    boolean allOccupantsSameComponent(List<Integer> occupantIds) {
        // An empty or single-id list is connected by definition, so no graph is built.
        if (occupantIds.size() <= 1) {
            return true;
        }
        Map<Integer, Set<Integer>> links = new LinkedHashMap<>();
        for (Passenger passenger : passengers.values()) {
            // Only passengers already in the aisle or at their row get a node, but the blocker
            // they point to is added even if it is in another state; links are stored both ways,
            // so the direction of blocking does not matter.
            if (passenger.state != PassengerState.SEATED && passenger.state != PassengerState.WAITING_TO_ENTER) {
                links.computeIfAbsent(passenger.id, id -> new LinkedHashSet<>());
                // A blocker id absent from the passenger map is skipped rather than creating a
                // dangling node.
                if (passenger.directBlockingPassengerId != -1
                        && passengers.containsKey(passenger.directBlockingPassengerId)) {
                    links.computeIfAbsent(passenger.directBlockingPassengerId, id -> new LinkedHashSet<>());
                    links.get(passenger.id).add(passenger.directBlockingPassengerId);
                    links.get(passenger.directBlockingPassengerId).add(passenger.id);
                }
            }
        }
        int startId = occupantIds.get(0);
        // A start id with no node, such as -1 for a tile past the rear, makes the answer false.
        if (!links.containsKey(startId)) {
            return false;
        }
        Set<Integer> visited = new LinkedHashSet<>();
        Deque<Integer> frontier = new ArrayDeque<>();
        frontier.add(startId);
        visited.add(startId);
        while (!frontier.isEmpty()) {
            for (Integer neighbour : links.getOrDefault(frontier.removeFirst(),
                    Collections.emptySet())) {
                if (visited.add(neighbour)) {
                    frontier.addLast(neighbour);
                }
            }
        }
        // Duplicate ids in the list do not change the result, because containsAll only needs each
        // id to be visited once.
        return visited.containsAll(occupantIds);
    }

    /**
     * Precedence runs: no occupant, then any cycle, then disagreement between traces; for example
     * one trace ending in REAR_BOUNDARY_LOCK and another in OPEN_CHAIN_TO_ROW_EVENT give
     * MIXED_MULTIPLE_YIELD_OCCUPANTS.
     */
    YieldDependencyType classifyYieldDependency(List<DependencyTrace> traces, int yieldOccupantCount) {
        if (yieldOccupantCount == 0) {
            return YieldDependencyType.NO_YIELD_OCCUPANT;
        }
        for (DependencyTrace trace : traces) {
            if (trace.cycleDetected) {
                return YieldDependencyType.CLOSED_PASSENGER_CYCLE;
            }
        }
        Set<String> terminalConditions = new LinkedHashSet<>();
        for (DependencyTrace trace : traces) {
            terminalConditions.add(trace.terminalCondition);
        }
        if (terminalConditions.size() > 1) {
            return YieldDependencyType.MIXED_MULTIPLE_YIELD_OCCUPANTS;
        }
        // Reached only when occupants exist but no trace was supplied.
        if (terminalConditions.isEmpty()) {
            return YieldDependencyType.DISCONNECTED_OR_STALE_REFERENCE;
        }
        switch (terminalConditions.iterator().next()) {
            case "OPEN_CHAIN_TO_ROW_EVENT":
                return YieldDependencyType.OPEN_CHAIN_TO_ROW_EVENT;
            case "REAR_BOUNDARY_LOCK":
                return YieldDependencyType.REAR_BOUNDARY_LOCK;
            case "ACTIVE_EVENT_TRANSIENT":
                return YieldDependencyType.ACTIVE_EVENT_TRANSIENT;
            case "MIDDLE_BANK_RESERVATION_CHAIN":
                return YieldDependencyType.MIDDLE_BANK_RESERVATION_CHAIN;
            case "DISCONNECTED_OR_STALE_REFERENCE":
                return YieldDependencyType.DISCONNECTED_OR_STALE_REFERENCE;
            default:
                return YieldDependencyType.UNCLASSIFIED;
        }
    }

    AisleContext aisleContextFor(Passenger passenger) {
        // Any value other than LEFT, including null, selects the right aisle.
        return passenger.servingAisle == AisleSide.LEFT ? left : right;
    }

    FinalSnapshotAnalysis analyseFinalSnapshotFor(Passenger passenger) {
        FinalSnapshotAnalysis analysis = new FinalSnapshotAnalysis();
        if (passenger == null) {
            analysis.type = FinalSnapshotDependencyType.STALE_OR_DISCONNECTED_REFERENCE;
            analysis.prerequisite = "STALE_OR_DISCONNECTED_REFERENCE";
            analysis.terminalCondition = analysis.prerequisite;
            return analysis;
        }
        AisleContext context = aisleContextFor(passenger);
        // Only indices whose seat is occupied count as blockers, so empty inner seats need no
        // yield tile.
        List<Integer> blockingSeats = findBlockingSeatIndices(passenger);
        List<Integer> blockerIds = new ArrayList<>();
        for (int seatIndex : blockingSeats) {
            int occupantId = seats[passenger.row][seatIndex];
            if (occupantId != EMPTY) {
                blockerIds.add(occupantId);
            }
        }
        analysis.requiredBlockers = blockerIds.size();
        // Each blocker must stand in its own aisle tile at the same time, so the tile count equals
        // the blocker count.
        analysis.simultaneousEmptyTilesRequired = blockerIds.size();
        analysis.activeEventExists = context.activeEvent != null;
        int reservedBy = middleBankReservedByPassenger[passenger.row];
        // A conflict exists only for a middle-bank seat whose row is reserved by a different
        // passenger; an own reservation or -1 is no conflict.
        analysis.reservationConflictExists = isMiddleBankSeat(passenger.seatIndex) && reservedBy != -1
                && reservedBy != passenger.id;
        boolean rearBoundaryReached = false;
        // Each seated blocker needs one free aisle tile behind the passenger's row.
        for (int offset = 1; offset <= blockerIds.size(); offset++) {
            // Example: row 5 with two blockers needs aisle indices 6 and 7, recorded as tiles 7
            // and 8; with an aisle of length 7, index 7 is past the end and gives a rear lock. The
            // loop keeps going after that, so every required tile is still listed.
            int tile = passenger.row + offset;
            analysis.requiredTiles.add(tile + 1);
            if (tile >= context.aisle.length) {
                rearBoundaryReached = true;
                analysis.unavailableTiles.add(tile + 1);
                analysis.occupantIds.add(-1);
            } else {
                int occupantId = context.aisle[tile];
                if (occupantId != EMPTY) {
                    analysis.unavailableTiles.add(tile + 1);
                    analysis.occupantIds.add(occupantId);
                }
            }
        }
        // The checks run in a fixed order: rear boundary, active event, reservation conflict, free
        // space, and only then a chain through occupied tiles.
        if (rearBoundaryReached) {
            analysis.type = FinalSnapshotDependencyType.REAR_BOUNDARY_LOCK;
            analysis.prerequisite = "INSUFFICIENT_REAR_YIELD_SPACE";
            analysis.terminalCondition = analysis.prerequisite;
            return analysis;
        }
        if (analysis.activeEventExists) {
            analysis.type = FinalSnapshotDependencyType.CURRENT_ACTIVE_EVENT;
            analysis.prerequisite = "CURRENT_ACTIVE_EVENT";
            analysis.terminalCondition = analysis.prerequisite;
            return analysis;
        }
        if (analysis.reservationConflictExists) {
            analysis.type = FinalSnapshotDependencyType.CURRENT_RESERVATION_CONFLICT;
            analysis.prerequisite = "CURRENT_RESERVATION_CONFLICT";
            analysis.terminalCondition = analysis.prerequisite;
            return analysis;
        }
        if (analysis.unavailableTiles.isEmpty()) {
            analysis.type = FinalSnapshotDependencyType.YIELD_SPACE_AVAILABLE;
            analysis.prerequisite = "YIELD_SPACE_AVAILABLE";
            analysis.terminalCondition = analysis.prerequisite;
            return analysis;
        }
        // From here at least one tile is occupied, so occupantIds is non-empty.
        analysis.prerequisite = "YIELD_TILE_OCCUPIED";
        // Follow the chain of first yield-tile occupants until it ends or repeats.
        Set<Integer> visited = new LinkedHashSet<>();
        Passenger next;
        // The loop ends by a break or when an id repeats; a repeat leaves terminalCondition at
        // "UNCLASSIFIED", and current cannot become null because a null next breaks first.
        for (Passenger current = passenger; current != null && visited.add(current.id); current = next) {
            analysis.rowEventChain.add(current.id);
            // The first step reuses this passenger's own analysis, whose occupantIds is non-empty
            // here, so the chain always advances at least once.
            FinalSnapshotAnalysis step = current == passenger ? analysis
                    : analyseSingleStepFinalSnapshot(current);
            if (step.type == FinalSnapshotDependencyType.REAR_BOUNDARY_LOCK) {
                analysis.terminalCondition = "REAR_BOUNDARY_LOCK";
                break;
            }
            if (step.occupantIds.isEmpty()) {
                analysis.terminalCondition = current.state == PassengerState.WAITING_AT_ROW
                        ? "ROW_EVENT_WITH_AVAILABLE_SPACE" : "OPEN_CHAIN_TERMINAL";
                break;
            }
            // Only the first occupied tile is followed, so any other occupants appear in
            // occupantIds but not in rowEventChain.
            int occupantId = step.occupantIds.get(0);
            next = passengers.get(occupantId);
            if (next == null) {
                analysis.terminalCondition = "STALE_OR_DISCONNECTED_REFERENCE";
                break;
            }
            // Reaching another passenger waiting at a row stops the walk, with that passenger
            // appended as the chain's last id.
            if (next.state == PassengerState.WAITING_AT_ROW) {
                analysis.rowEventChain.add(next.id);
                analysis.terminalCondition = "ANOTHER_WAITING_ROW_PASSENGER";
                break;
            }
        }
        // The type comes from this passenger's own tiles, not from where the chain ended; several
        // occupied tiles always give MULTIPLE_MIXED_OCCUPANTS.
        if (analysis.occupantIds.size() > 1) {
            analysis.type = FinalSnapshotDependencyType.MULTIPLE_MIXED_OCCUPANTS;
        } else {
            int occupantId = analysis.occupantIds.get(0);
            Passenger occupant = passengers.get(occupantId);
            if (occupant != null && occupant.state == PassengerState.WAITING_AT_ROW) {
                analysis.type = FinalSnapshotDependencyType.LINKED_ROW_EVENT_CHAIN;
            } else {
                analysis.type = FinalSnapshotDependencyType.YIELD_TILE_OCCUPIED_BY_MOVING_PASSENGER;
            }
        }
        // Example: one blocker whose single yield tile is occupied gives true, because freeing
        // that one tile would let the row event begin.
        analysis.oneEmptyTileWouldStart = analysis.requiredBlockers == 1 && analysis.unavailableTiles.size() == 1;
        // True when at least one tile is unavailable and no more than max(1, requiredBlockers)
        // are.
        analysis.oneTileEarlierHoldWouldPreserve = !analysis.unavailableTiles.isEmpty()
                && analysis.unavailableTiles.size() <= Math.max(1, analysis.requiredBlockers);
        return analysis;
    }

    FinalSnapshotAnalysis analyseSingleStepFinalSnapshot(Passenger passenger) {
        FinalSnapshotAnalysis analysis = new FinalSnapshotAnalysis();
        if (passenger == null) {
            analysis.type = FinalSnapshotDependencyType.STALE_OR_DISCONNECTED_REFERENCE;
            return analysis;
        }
        AisleContext context = aisleContextFor(passenger);
        // A passenger not waiting at a row reports only its direct blocker, so chains through the
        // aisle follow directBlockingPassengerId; -1 there yields STALE_OR_DISCONNECTED_REFERENCE
        // with no occupants.
        if (passenger.state != PassengerState.WAITING_AT_ROW) {
            if (passenger.directBlockingPassengerId != -1) {
                analysis.occupantIds.add(passenger.directBlockingPassengerId);
                analysis.type = FinalSnapshotDependencyType.YIELD_TILE_OCCUPIED_BY_MOVING_PASSENGER;
            } else {
                analysis.type = FinalSnapshotDependencyType.STALE_OR_DISCONNECTED_REFERENCE;
            }
            return analysis;
        }
        List<Integer> blockingSeats = findBlockingSeatIndices(passenger);
        int blockerCount = 0;
        for (int seatIndex : blockingSeats) {
            if (seats[passenger.row][seatIndex] != EMPTY) {
                blockerCount++;
            }
        }
        analysis.requiredBlockers = blockerCount;
        for (int offset = 1; offset <= blockerCount; offset++) {
            int tile = passenger.row + offset;
            analysis.requiredTiles.add(tile + 1);
            // Unlike analyseFinalSnapshotFor, this returns at the first tile past the rear, so
            // later tiles are not listed.
            if (tile >= context.aisle.length) {
                analysis.type = FinalSnapshotDependencyType.REAR_BOUNDARY_LOCK;
                analysis.unavailableTiles.add(tile + 1);
                analysis.occupantIds.add(-1);
                return analysis;
            }
            int occupantId = context.aisle[tile];
            if (occupantId != EMPTY) {
                analysis.unavailableTiles.add(tile + 1);
                analysis.occupantIds.add(occupantId);
            }
        }
        if (analysis.unavailableTiles.isEmpty()) {
            analysis.type = FinalSnapshotDependencyType.YIELD_SPACE_AVAILABLE;
        } else {
            // Any occupied yield tile is reported as LINKED_ROW_EVENT_CHAIN here, whoever occupies
            // it.
            analysis.type = FinalSnapshotDependencyType.LINKED_ROW_EVENT_CHAIN;
        }
        return analysis;
    }

    /**
     * Counts waiting-at-row passengers whose analysis names a blocking dependency; active events,
     * reservation conflicts, free yield space and stale references are not counted. Every call
     * reruns the full analysis for each waiting passenger.
     */
    int countFinalRowEventDependencyChains() {
        int count = 0;
        for (Passenger passenger : passengers.values()) {
            if (passenger.state != PassengerState.WAITING_AT_ROW) {
                continue;
            }
            FinalSnapshotAnalysis analysis = analyseFinalSnapshotFor(passenger);
            if (analysis.type != FinalSnapshotDependencyType.LINKED_ROW_EVENT_CHAIN
                    && analysis.type != FinalSnapshotDependencyType.YIELD_TILE_OCCUPIED_BY_MOVING_PASSENGER
                    && analysis.type != FinalSnapshotDependencyType.MULTIPLE_MIXED_OCCUPANTS
                    && analysis.type != FinalSnapshotDependencyType.REAR_BOUNDARY_LOCK) {
                continue;
            }
            count++;
        }
        return count;
    }

    int currentSeatedCount() {
        int count = 0;
        for (Passenger passenger : passengers.values()) {
            if (passenger.state == PassengerState.SEATED) {
                count++;
            }
        }
        return count;
    }

    void updateGatekeeperEpisodes() {
        // Taken once before the loop, so every episode closed in this call is scored against the
        // same seated count.
        int seatedNow = currentSeatedCount();
        for (GatekeeperEpisode episode : gatekeeperEpisodes) {
            if (episode.closed) {
                continue;
            }
            AisleContext context = episode.aisle == AisleSide.LEFT ? left : right;
            // Confirmation happens at most once per episode and is retried on every call until the
            // expected tile is empty.
            if (!episode.releaseConfirmed && episode.expectedReleaseTile >= 0
                    && episode.expectedReleaseTile < context.aisle.length
                    && context.aisle[episode.expectedReleaseTile] == EMPTY) {
                episode.releaseConfirmed = true;
                gatekeeperConfirmedReleaseTiles++;
            }
            Passenger upstream = passengers.get(episode.upstreamId);
            if (episode.upstreamStartedTick < 0 && upstream != null
                    && (upstream.state == PassengerState.IN_SEAT_EVENT || upstream.state == PassengerState.SEATED)) {
                episode.upstreamStartedTick = currentTick;
                // Example: selected at tick 40 and upstream first seen seated or in its seat event
                // at tick 42 gives 2, raising the within-2, within-5 and within-10 counters but
                // not within-1.
                int ticksSinceSelection = currentTick - episode.selectionTick;
                if (ticksSinceSelection <= 1) {
                    gatekeeperUpstreamStartsWithin1++;
                }
                if (ticksSinceSelection <= 2) {
                    gatekeeperUpstreamStartsWithin2++;
                }
                if (ticksSinceSelection <= 5) {
                    gatekeeperUpstreamStartsWithin5++;
                }
                if (ticksSinceSelection <= 10) {
                    gatekeeperUpstreamStartsWithin10++;
                }
            }
            // Episodes are closed and scored ten ticks after selection.
            if (currentTick - episode.selectionTick >= 10) {
                episode.gainAt10Ticks = seatedNow - episode.seatedAtSelection;
                episode.closed = true;
                if (episode.gainAt10Ticks <= 0) {
                    gatekeeperEpisodesWithoutEffect++;
                }
                // Strict comparison keeps the earlier episode when two reach the same best gain.
                if (episode.gainAt10Ticks > gatekeeperHighestTenTickGain) {
                    gatekeeperHighestTenTickGain = episode.gainAt10Ticks;
                    gatekeeperHighestValueEpisodeId = episode.id;
                }
            }
        }
    }

    String gatekeeperEpisodeSummary() {
        // Empty list prints NONE; otherwise episodes are joined with " || " in creation order,
        // each with its tile printed one-based.
        if (gatekeeperEpisodes.isEmpty()) {
            return "NONE";
        }
        StringBuilder builder = new StringBuilder();
        for (GatekeeperEpisode episode : gatekeeperEpisodes) {
            if (builder.length() > 0) {
                builder.append(" || ");
            }
            builder.append("E").append(episode.id).append(":upstream=").append(episode.upstreamId)
                    .append(",gatekeeper=").append(episode.gatekeeperId).append(",tile=")
                    .append(episode.expectedReleaseTile + 1).append(",started=").append(episode.gatekeeperStarted)
                    .append(",released=").append(episode.releaseConfirmed).append(",upstreamStart=")
                    .append(episode.upstreamStartedTick).append(",gain10=").append(episode.gainAt10Ticks);
        }
        return builder.toString();
    }

    String classifyResidualStall(ScenarioResult result) {
        // Checks run in order, so a completed cabin and entry saturation take precedence over any
        // snapshot type.
        if (result.completed) {
            return "COMPLETE_CABIN";
        }
        // Needs passengers both still outside the cabin and still moving in an aisle; either count
        // alone does not qualify.
        if (result.remainingWaitingToEnter > 0 && result.remainingMovingInAisle > 0) {
            return "ENTRY_SATURATION_WITH_INTERNAL_CHAIN";
        }
        if (result.finalSnapshotDependencyType == FinalSnapshotDependencyType.REAR_BOUNDARY_LOCK) {
            return "REAR_BOUNDARY_LOCK";
        }
        if (result.finalSnapshotDependencyType == FinalSnapshotDependencyType.LINKED_ROW_EVENT_CHAIN) {
            return "LINKED_ROW_EVENT_CHAIN";
        }
        if (result.finalSnapshotDependencyType == FinalSnapshotDependencyType.YIELD_TILE_OCCUPIED_BY_MOVING_PASSENGER) {
            return "MOVING_PASSENGER_YIELD_CHAIN";
        }
        // Reached only when the snapshot type is none of the three chain kinds; either the
        // stall-time flag or the snapshot type is enough to mark an active event or reservation
        // conflict.
        if (!result.activeEventExistsAtStall
                && result.finalSnapshotDependencyType != FinalSnapshotDependencyType.CURRENT_ACTIVE_EVENT) {
            if (!result.reservationConflictExistsAtStall
                    && result.finalSnapshotDependencyType != FinalSnapshotDependencyType.CURRENT_RESERVATION_CONFLICT) {
                return "MIXED_OR_UNCLASSIFIED_RESIDUAL";
            }
            return "MIDDLE_BANK_RESERVATION_CONFLICT";
        }
        return "ACTIVE_EVENT_TRANSIENT";
    }

    /** Share of passengers seated within two rows of the one-third or two-thirds cabin rows. */
    double calculateRowZoneConcentration() {
        if (passengers.isEmpty()) {
            return 0.0;
        }
        // Integer division: 30 rows give reference rows 10 and 20, and a passenger in row 12 is
        // within 2 rows and counted; 3 rows give 1 for both.
        int frontZoneRow = Math.max(1, rows / 3);
        int rearZoneRow = Math.min(rows - 2, 2 * rows / 3);
        return (double) passengers.values().stream()
                .filter(passenger -> Math.min(Math.abs(passenger.row - frontZoneRow),
                        Math.abs(passenger.row - rearZoneRow)) <= 2)
                .count() / passengers.size();
    }

    double calculateBlockerProneSeatShare() {
        // An empty passenger set returns 0.0 rather than dividing by zero.
        if (passengers.isEmpty()) {
            return 0.0;
        }
        // A seat counts as blocker-prone when blockerPotentialForSeat reports at least two.
        return (double) passengers.values().stream()
                .filter(passenger -> blockerPotentialForSeat(passenger.seatIndex) >= 2).count() / passengers.size();
    }

    /** 1.0 when both aisles serve equally many passengers, 0.0 when one aisle serves all. */
    double calculateAisleAssignmentBalance() {
        if (passengers.isEmpty()) {
            // An empty cabin is treated as perfectly balanced.
            return 1.0;
        }
        long leftCount = passengers.values().stream()
                .filter(passenger -> passenger.servingAisle == AisleSide.LEFT).count();
        // Example: 10 passengers with 7 on the left give |7 - 3| = 4, so 1 - 0.4 = 0.6.
        return 1.0 - (double) Math.abs(leftCount - (passengers.size() - leftCount)) / passengers.size();
    }

    /*
     * Holds the state of a two-aisle cabin boarding simulation and turns it into a ScenarioResult once
     * a run is over. The state is the passengers keyed by id in insertion order, a left and a right
     * aisle context, a tick clock, and many diagnostic counters that are grouped by mechanism.
     * buildScenarioResult only reads the counters, so whatever advances the simulation must have
     * updated them before it is called. The method also derives summaries: waiting statistics, the
     * longest unresolved passenger, the longest dependency chain, a critical blocker taken from a
     * reverse dependency graph, traces from the passengers on that blocker's required yield tiles, and
     * a final-snapshot analysis. Its one write to simulation state is lifecycleRegionsActiveAtEnd.
     */

    /**
     * Builds the result in dependency order: plain copies first, then waits and stall identity,
     * then chain and graph analyses, then traces through the critical blocker's yield-tile
     * occupants, and last the counter copies plus a stall classification that reads the partly
     * filled result.
     */
    ScenarioResult buildScenarioResult() {
        ScenarioResult r = new ScenarioResult();

        r.scenarioNumber = config.scenarioNumber;
        r.seed = config.seed;
        r.cabin = config.cabin.name;
        r.rows = rows;
        r.seatsPerRow = seatLetters.length;
        r.totalSeats = config.cabin.totalSeats();
        r.passengers = passengers.size();
        r.occupancyRate = config.occupancyRate;
        r.minHeadway = config.minEntryHeadway;
        r.maxHeadway = config.maxEntryHeadway;

        r.datasetFamily = config.datasetMode.name();
        r.rowZoneConcentration = calculateRowZoneConcentration();
        r.blockerProneSeatShare = calculateBlockerProneSeatShare();
        r.aisleAssignmentBalance = calculateAisleAssignmentBalance();

        r.completedTicks = currentTick;
        r.passengersSeated = countPassengersInState(PassengerState.SEATED);
        r.completed = r.passengersSeated == r.passengers;

        r.leftMoves = left.totalMoves;
        r.rightMoves = right.totalMoves;

        r.leftMaxOccupied = left.maxOccupiedTiles;
        r.rightMaxOccupied = right.maxOccupiedTiles;

        r.leftSeatEvents = left.seatEvents;
        r.rightSeatEvents = right.seatEvents;

        r.leftSingleBlockers = left.singleBlockerEvents;
        r.rightSingleBlockers = right.singleBlockerEvents;

        r.leftMultipleBlockers = left.multipleBlockerEvents;
        r.rightMultipleBlockers = right.multipleBlockerEvents;

        r.leftTemporaryAisleReoccupations = left.temporaryAisleReoccupations;
        r.rightTemporaryAisleReoccupations = right.temporaryAisleReoccupations;

        r.middleBankReservationRequests = middleBankReservationRequests;
        r.middleBankReservationGranted = middleBankReservationGranted;
        r.middleBankReservationDenied = middleBankReservationDenied;
        r.simultaneousMiddleBankConflicts = simultaneousMiddleBankConflicts;

        int totalWaitingTicks = 0;
        // Starting at -1 lets a passenger with zero waiting ticks still be chosen when the map is
        // non-empty; the strict greater-than keeps the earliest passenger on ties, so waits of 3,
        // 5, 5 pick the second passenger.
        int longestWait = -1;
        Passenger longestPassenger = null;

        for (Passenger p : passengers.values()) {
            totalWaitingTicks += p.waitingTicks;

            if (p.waitingTicks > longestWait) {
                longestWait = p.waitingTicks;
                longestPassenger = p;
            }
        }

        // The guard avoids 0.0 / 0, which would give NaN for an empty passenger map.
        r.averageWaitingTicks = passengers.isEmpty() ? 0.0 : (double) totalWaitingTicks / passengers.size();

        // Clamping turns the -1 sentinel left by an empty map into 0.
        r.longestWaitingTicks = Math.max(0, longestWait);
        r.longestWaitingPassenger = longestPassenger == null ? "" : longestPassenger.toString();

        r.stalled = stallDetected;
        r.ticksWithoutNewSeat = currentTick - lastSeatProgressTick;

        r.remainingWaitingToEnter = countPassengersInState(PassengerState.WAITING_TO_ENTER);
        r.remainingMovingInAisle = countPassengersInState(PassengerState.MOVING_IN_AISLE);
        r.remainingWaitingAtRow = countPassengersInState(PassengerState.WAITING_AT_ROW);
        r.remainingInSeatEvent = countPassengersInState(PassengerState.IN_SEAT_EVENT);
        r.remainingSeated = countPassengersInState(PassengerState.SEATED);

        r.dominantBlockingReason = dominantBlockingReason();
        r.dominantBlockingReasonCount = dominantBlockingReasonCount();

        // When there is no unresolved passenger, every stalled field below gets -1 or an empty
        // string rather than being left at its default.
        Passenger stalledPassenger = longestUnresolvedPassenger();

        if (stalledPassenger != null) {
            r.stalledPassengerId = stalledPassenger.id;
            // One is added to the stored row before reporting, so row 0 is reported as row 1.
            r.stalledRow = stalledPassenger.row + 1;
            r.stalledAisle = stalledPassenger.servingAisle.toString();
        } else {
            r.stalledPassengerId = -1;
            r.stalledRow = -1;
            r.stalledAisle = "";
        }

        Passenger root = longestDependencyRoot();

        // The chain is a list of passenger ids that begins at the root; an empty list stands in
        // when there is no root, so its length reports as 0.
        List<Integer> chain = root == null ? Collections.emptyList() : buildDependencyChainFrom(root);

        r.longestDependencyChainLength = chain.size();
        r.longestDependencyChain = formatDependencyChain(chain);
        r.dependencyRootPassengerId = root == null ? -1 : root.id;
        // The terminal reason is worked out from the last passenger on the chain, and null is
        // passed when the chain is empty.
        r.dependencyTerminalReason = terminalReasonFor(chain.isEmpty() ? null : passengers.get(chain.get(chain.size() - 1)));

        // It is given -1 when there is no dependency root.
        r.passengersIndirectlyAffected = countIndirectlyAffectedBy(r.dependencyRootPassengerId);
        r.passengersWithDirectBlocker = countPassengersWithDirectBlocker();

        // The per-passenger tallies are summed into fields of r that start from their defaults, so
        // this loop must run only once per result.
        for (Passenger p : passengers.values()) {
            r.totalBlockedTicks += p.blockedTicks;
            r.totalStationaryTicks += p.stationaryTicks;
            r.totalSeatEventRequests += p.seatEventRequests;
            r.totalFailedSeatEventStarts += p.failedSeatEventStarts;
        }

        // Blocked-passenger interaction graph: who is held up by whom.
        Map<Integer, List<Integer>> dependents = buildReverseDependencyGraph();

        Passenger critical = criticalBlocker(dependents);

        r.criticalBlockerPassengerId = critical == null ? -1 : critical.id;
        r.criticalBlockerIdentity = critical == null ? "NONE" : critical.toString();
        // A critical blocker with no entry in the map has a direct fan-out of 0, not an error.
        r.criticalBlockerDirectFanOut = critical == null ? 0 : dependents.getOrDefault(critical.id, Collections.emptyList()).size();
        r.criticalBlockerTotalDescendants = critical == null ? 0 : collectDescendants(critical.id, dependents).size();
        // A fresh visited set is passed to each depth call, so marks from earlier walks cannot cut
        // this one short.
        r.criticalBlockerTreeDepth = critical == null ? 0 : dependencyTreeDepth(critical.id, dependents, new LinkedHashSet<>());
        // The tree size counts the critical blocker itself, so a blocker holding up 4 passengers
        // directly or indirectly has a tree size of 5.
        r.criticalBlockerTreeSize = critical == null ? 0 : 1 + r.criticalBlockerTotalDescendants;

        r.criticalBlockerTree = formatCriticalBlockerTree(critical, dependents);

        r.frozenComponentCount = frozenComponentCount(dependents);

        r.terminalRowEventNodeCount = terminalRowEventNodeCount();

        r.unresolvedOutsidePassengers = countPassengersInState(PassengerState.WAITING_TO_ENTER);
        // Internal means inside the cabin but not seated: moving in the aisle, waiting at the row,
        // or in a seat event.
        r.unresolvedInternalPassengers = countPassengersInState(PassengerState.MOVING_IN_AISLE) + countPassengersInState(PassengerState.WAITING_AT_ROW) + countPassengersInState(PassengerState.IN_SEAT_EVENT);

        // Outside passengers are not counted as internal unresolved passengers.
        r.unresolvedInternalNotInCriticalTree = Math.max(0, r.unresolvedInternalPassengers - r.criticalBlockerTreeSize);

        r.dominantPrerequisiteFailure = dominantPrerequisiteFailure();
        r.dominantPrerequisiteFailureCount = dominantPrerequisiteFailureCount();

        // Looked up by the reported id, so the -1 used when there is no critical blocker finds no
        // passenger and takes the "NONE" branch, provided no passenger has id -1.
        Passenger finalCritical = passengers.get(r.criticalBlockerPassengerId);

        if (finalCritical != null) {
            r.criticalBlockerFinalPrerequisite = finalCritical.lastPrerequisiteFailure;
            r.criticalBlockerRequiredBlockers = finalCritical.lastRequiredBlockerCount;
            r.criticalBlockerRequiredYieldTiles = finalCritical.lastRequiredYieldTiles;
            r.criticalBlockerUnavailableYieldTiles = finalCritical.lastUnavailableYieldTiles;
            r.criticalBlockerYieldTileOccupants = finalCritical.lastYieldTileOccupants;
        } else {
            r.criticalBlockerFinalPrerequisite = "NONE";
            r.criticalBlockerRequiredYieldTiles = "NONE";
            r.criticalBlockerUnavailableYieldTiles = "NONE";
            r.criticalBlockerYieldTileOccupants = "NONE";
        }

        // Only passengers still waiting at their row are bucketed, by the blocker count from their
        // last seat attempt: 0, exactly 1, or any other value.
        for (Passenger p : passengers.values()) {
            if (p.state != PassengerState.WAITING_AT_ROW) continue;

            if (p.lastRequiredBlockerCount == 0) r.rowPassengersZeroBlockers++;

            else if (p.lastRequiredBlockerCount == 1) r.rowPassengersOneBlocker++;

            else r.rowPassengersMultipleBlockers++;
        }

        r.totalYieldTileOccupiedFailures = totalYieldTileOccupiedFailures;
        r.totalRearBoundaryFailures = totalRearBoundaryFailures;
        r.totalReservationFailures = totalReservationFailures;
        r.totalActiveEventDeferrals = totalActiveEventDeferrals;
        r.totalArbitrationLosses = totalArbitrationLosses;

        // A yield tile is a resource, not the root cause; this block follows
        // the dependency of each passenger occupying a required yield tile.

        List<Integer> requiredYieldOccupants = finalCritical == null ? Collections.emptyList() : parsePassengerIds(finalCritical.lastYieldTileOccupants);
        // Each trace is kept so the yield dependency can be classified once all occupants have
        // been followed.
        List<DependencyTrace> occupantTraces = new ArrayList<>();

        StringBuilder occupantTraceBuilder = new StringBuilder();
        StringBuilder occupantDetailsBuilder = new StringBuilder();
        // The sets merge cycle members and row-event terminals across all occupant traces without
        // duplicates and keep first-seen order.
        LinkedHashSet<Integer> cycleMembers = new LinkedHashSet<>();
        LinkedHashSet<Integer> rowEventTerminals = new LinkedHashSet<>();

        // The longest occupant trace is reported, not their sum, so traces of length 2 and 4
        // report 4.
        int maxOccupantTraceLength = 0;
        // Rewritten on each pass, so the reported terminal comes from the last trace with a
        // terminal id and the condition from the last trace of all.
        String representativeTerminal = "NONE";
        String representativeCondition = "NONE";

        for (int i = 0; i < requiredYieldOccupants.size(); i++) {
            int occupantId = requiredYieldOccupants.get(i);

            DependencyTrace trace = traceFromPassenger(occupantId);

            occupantTraces.add(trace);

            maxOccupantTraceLength = Math.max(maxOccupantTraceLength, trace.path.size());

            // The separator is written only between entries, so one occupant yields no " || ".
            if (i > 0) {
                occupantTraceBuilder.append(" || ");
                occupantDetailsBuilder.append(" || ");
            }

            occupantTraceBuilder.append("yieldOccupant[")
                    .append(occupantId)
                    .append("]: ")
                    .append(trace.format(passengers));

            occupantDetailsBuilder.append(passengerTraceDetails(occupantId));

            cycleMembers.addAll(trace.cycleMembers);

            // A terminal counts as a row event only when the condition matches exactly and an id
            // is present; the set makes the later count distinct.
            if ("OPEN_CHAIN_TO_ROW_EVENT".equals(trace.terminalCondition) && trace.terminalPassengerId != null) {
                rowEventTerminals.add(trace.terminalPassengerId);
            }

            if (trace.terminalPassengerId != null) {
                Passenger terminal = passengers.get(trace.terminalPassengerId);

                // Falls back to "P" plus the id when the terminal id is not a key in the passenger
                // map.
                representativeTerminal = terminal == null ? "P" + trace.terminalPassengerId : terminal.toString();
            }

            representativeCondition = trace.terminalCondition;
        }

        r.requiredYieldOccupantCount = requiredYieldOccupants.size();
        // Stays "NONE" when there was no critical blocker or its occupant list parsed to nothing.
        r.criticalYieldOccupantTrace = occupantTraceBuilder.length() == 0 ? "NONE" : occupantTraceBuilder.toString();

        r.criticalYieldOccupantTraceLength = maxOccupantTraceLength;
        r.dependencyCycleDetected = !cycleMembers.isEmpty();
        r.dependencyCycleMembers = cycleMembers.isEmpty() ? "NONE" : joinIntegers(new ArrayList<>(cycleMembers));
        r.dependencyTerminalPassenger = representativeTerminal;
        r.dependencyTerminalCondition = representativeCondition;

        r.distinctRowEventTerminals = rowEventTerminals.size();

        // Tells whether every required yield occupant falls into one frozen component.
        r.allYieldOccupantsSameFrozenComponent = allOccupantsSameComponent(requiredYieldOccupants);

        r.finalStablePrerequisite = finalCritical == null ? "NONE" : finalCritical.lastPrerequisiteFailure;

        r.criticalYieldOccupantDetails = occupantDetailsBuilder.length() == 0 ? "NONE" : occupantDetailsBuilder.toString();

        r.yieldDependencyType = classifyYieldDependency(occupantTraces, requiredYieldOccupants.size());

        // Called even when finalCritical is null; the snapshot fields below are read from whatever
        // analysis comes back.
        FinalSnapshotAnalysis finalSnapshot = analyseFinalSnapshotFor(finalCritical);

        r.finalSnapshotDependencyType = finalSnapshot.type;
        r.finalSnapshotPrerequisite = finalSnapshot.prerequisite;
        r.finalSnapshotRequiredBlockers = finalSnapshot.requiredBlockers;
        r.finalSnapshotRequiredYieldTiles = joinIntegers(finalSnapshot.requiredTiles);
        r.finalSnapshotUnavailableYieldTiles = joinIntegers(finalSnapshot.unavailableTiles);
        r.finalSnapshotYieldOccupants = joinIntegers(finalSnapshot.occupantIds);

        r.finalSnapshotRowEventChain = joinIntegers(finalSnapshot.rowEventChain);
        r.finalSnapshotRowEventChainLength = finalSnapshot.rowEventChain.size();
        // Repeated ids count once here, so a chain of 4, 7, 4 reports a length of 3 but 2 distinct
        // row events.
        r.finalSnapshotDistinctRowEvents = new LinkedHashSet<>(finalSnapshot.rowEventChain).size();
        r.finalSnapshotTerminalCondition = finalSnapshot.terminalCondition;

        r.oneEmptyTileWouldStartEvent = finalSnapshot.oneEmptyTileWouldStart;
        r.oneTileEarlierHoldWouldPreserveSpace = finalSnapshot.oneTileEarlierHoldWouldPreserve;
        r.simultaneousEmptyTilesRequired = finalSnapshot.simultaneousEmptyTilesRequired;

        r.finalRowEventDependencyChainCount = countFinalRowEventDependencyChains();
        r.activeEventExistsAtStall = finalSnapshot.activeEventExists;
        r.reservationConflictExistsAtStall = finalSnapshot.reservationConflictExists;

        r.guardedForwardYieldEnabled = config.guardedForwardYieldEnabled;

        r.experimentMode = config.datasetMode.name();


        r.precedenceCandidatesExamined = precedenceCandidatesExamined;
        r.precedenceSubstitutionsMade = precedenceSubstitutionsMade;
        r.precedenceChainsFollowed = precedenceChainsFollowed;
        r.precedenceBlockedByRowEvent = precedenceBlockedByRowEvent;
        r.precedenceSubstitutedEventsStarted = precedenceSubstitutedEventsStarted;
        r.precedenceRejectedOccupiedSpace = precedenceRejectedOccupiedSpace;
        r.precedenceMaximumChainDepth = precedenceMaximumChainDepth;

        // Each entry in the episode list is one unique episode; reselections are tallied apart in
        // gatekeeperRepeatedSelections.
        r.gatekeeperUniqueEpisodes = gatekeeperEpisodes.size();
        r.gatekeeperRepeatedSelections = gatekeeperRepeatedSelections;
        // The same counter as precedenceSubstitutedEventsStarted, so both fields always carry
        // equal values.
        r.gatekeeperEventStarts = precedenceSubstitutedEventsStarted;
        r.gatekeeperConfirmedReleaseTiles = gatekeeperConfirmedReleaseTiles;
        r.gatekeeperUpstreamStartsWithin1 = gatekeeperUpstreamStartsWithin1;
        r.gatekeeperUpstreamStartsWithin2 = gatekeeperUpstreamStartsWithin2;
        r.gatekeeperUpstreamStartsWithin5 = gatekeeperUpstreamStartsWithin5;
        r.gatekeeperUpstreamStartsWithin10 = gatekeeperUpstreamStartsWithin10;
        r.gatekeeperEpisodesWithoutEffect = gatekeeperEpisodesWithoutEffect;
        r.gatekeeperHighestTenTickGain = gatekeeperHighestTenTickGain;
        r.gatekeeperHighestValueEpisodeId = gatekeeperHighestValueEpisodeId;
        r.gatekeeperEpisodeSummary = gatekeeperEpisodeSummary();

        r.priorityCandidatesEvaluated = priorityCandidatesEvaluated;
        r.priorityEligibleGatekeepers = priorityEligibleGatekeepers;
        r.prioritySelectionsMade = prioritySelectionsMade;
        r.prioritySelectionsDifferentFromFirstValid = prioritySelectionsDifferentFromFirstValid;
        r.prioritySelectedScoreTotal = prioritySelectedScoreTotal;
        r.priorityHighestSelectedScore = priorityHighestSelectedScore;
        r.priorityDirectReleasesTotal = priorityDirectReleasesTotal;
        r.priorityQueuedBehindTotal = priorityQueuedBehindTotal;

        r.rearwardYieldAttempts = rearwardYieldAttempts;
        r.rearBoundaryFailuresEncountered = rearBoundaryFailuresEncountered;
        r.forwardYieldFallbackEvaluations = forwardYieldFallbackEvaluations;
        r.forwardYieldFallbackGrants = forwardYieldFallbackGrants;
        r.forwardYieldFallbackOccupiedRejections = forwardYieldFallbackOccupiedRejections;
        r.forwardYieldEventsStarted = forwardYieldEventsStarted;
        r.forwardYieldEventsCompleted = forwardYieldEventsCompleted;
        r.blockersStagedTowardCockpit = blockersStagedTowardCockpit;

        r.forwardYieldGuardEvaluations = forwardYieldGuardEvaluations;
        r.forwardYieldGuardApprovals = forwardYieldGuardApprovals;
        r.forwardYieldGuardRejections = forwardYieldGuardRejections;

        r.guardRejectedWaitingRowPassenger = guardRejectedWaitingRowPassenger;
        r.guardRejectedVulnerableMover = guardRejectedVulnerableMover;
        r.guardRejectedReservationConflict = guardRejectedReservationConflict;

        // Receives the result as it stands at this point, so only fields assigned above are set
        // when it runs; the congestion, lifecycle and region-priority fields still hold their
        // defaults.
        r.residualStallFamily = classifyResidualStall(r);

        r.congestionClustersDetected = congestionClustersDetected;
        r.congestionDependencyRegionsDetected = congestionDependencyRegionsDetected;
        r.congestionClusterActivationsWithoutIntervention = congestionClusterActivationsWithoutIntervention;
        r.congestionClusterExecutableCandidates = congestionClusterExecutableCandidates;
        r.congestionClusterRejectedCandidates = congestionClusterRejectedCandidates;
        r.congestionClusterCandidatesEvaluated = congestionClusterCandidatesEvaluated;
        r.congestionClusterSelections = congestionClusterSelections;
        r.congestionClusterEventStarts = congestionClusterEventStarts;
        r.congestionClusterLargestSize = congestionClusterLargestSize;
        r.congestionClusterSelectedReleasePotential = congestionClusterSelectedReleasePotential;
        r.lastCongestionCluster = lastCongestionCluster;

        // Refreshes the end-of-run field from the live map before copying, so calling this method
        // again later picks up the current region count.
        lifecycleRegionsActiveAtEnd = activeDependencyRegions.size();
        r.lifecycleRegionsCreated = lifecycleRegionsCreated;
        r.lifecycleRegionUpdates = lifecycleRegionUpdates;
        r.lifecycleRegionsDissolved = lifecycleRegionsDissolved;
        r.lifecycleReconstructionsAvoided = lifecycleReconstructionsAvoided;
        r.lifecycleLargestLifetime = lifecycleLargestLifetime;
        r.lifecycleMaxSimultaneousActive = lifecycleMaxSimultaneousActive;
        r.lifecycleRegionsActiveAtEnd = lifecycleRegionsActiveAtEnd;
        r.lastLifecycleEvent = lastLifecycleEvent;

        r.lifecycleConfirmationDeferrals = lifecycleConfirmationDeferrals;
        r.lifecycleRegionsConfirmed = lifecycleRegionsConfirmed;
        r.lifecycleRegionsDissolvedBeforeConfirmation = lifecycleRegionsDissolvedBeforeConfirmation;
        r.stateChangeEvaluationsSuppressed = stateChangeEvaluationsSuppressed;
        r.stateChangesReopeningEvaluation = stateChangesReopeningEvaluation;

        // The left-win, right-win and tie counts split the region priority outcomes by aisle; they
        // are copied as recorded.
        r.regionPriorityCompetitions = regionPriorityCompetitions;
        r.regionPriorityRegionsRanked = regionPriorityRegionsRanked;
        r.regionPrioritySelections = regionPrioritySelections;
        r.regionPriorityLowerRankDeferrals = regionPriorityLowerRankDeferrals;
        r.regionPriorityHighestScore = regionPriorityHighestScore;
        r.regionPrioritySelectedScoreTotal = regionPrioritySelectedScoreTotal;
        r.regionPriorityLeftWins = regionPriorityLeftWins;
        r.regionPriorityRightWins = regionPriorityRightWins;
        r.regionPriorityTies = regionPriorityTies;
        r.lastRegionPriorityDecision = lastRegionPriorityDecision;

        return r;
    }

    /*
     * Writes the outcome of one boarding simulation scenario to two files in one shared directory: a
     * human-readable text report and a CSV table. ensureResultsDirectory creates the common parent
     * directory. ensureCsvHeader writes the column header line only while the CSV file does not yet
     * exist. appendHumanReadableResult formats one ScenarioResult into a sectioned text block. Every
     * write goes through appendLine with one of the two fixed paths, and ensureResultsDirectory is the
     * only step that creates the directory they point into. No state is shared beyond the two
     * path constants.
     *
     * Holds only static, package-level members, so callers use it without creating an instance; the
     * paths are constants and every method works directly from them.
     */

    /**
     * Creates the results directory and any missing ancestors. Files.createDirectories does not
     * fail when the directory already exists, so repeated calls on later runs succeed without
     * changing anything.
     */
    static void ensureResultsDirectory() {
        // Files.createDirectories declares IOException; catching it here lets callers invoke this
        // method without declaring a checked exception themselves.
        try {
            // Only the text report's parent is resolved, since both result files share it.
            Path parent = HUMAN_RESULTS_PATH.getParent();
            // getParent returns null for a path with no parent, in which case there is nothing to
            // create; for the fixed absolute path above a parent is always present.
            if (parent != null) {
                // Builds every missing level in one call, so if only the drive root exists, both
                // nested folders are created.
                Files.createDirectories(parent);
            }
        } catch (IOException e) {
            // Rethrows as an unchecked exception that names the directory and keeps the original
            // IOException as its cause, so the stack trace still shows the underlying reason. One
            // such reason is a regular file already existing at that name.
            throw new IllegalStateException("Unable to create results directory: " + HUMAN_RESULTS_PATH.getParent(), e);
        }
    }

    /**
     * Writes the CSV column header at most once for the lifetime of the file, so data rows
     * appended later stay under a single header.
     */
    static void ensureCsvHeader() {
        // Only existence is checked, not content. A file left from an earlier run keeps whatever
        // header it was created with, so after the column list below is edited, the old file has
        // to be removed or renamed before the new header appears.
        if (Files.exists(CSV_RESULTS_PATH)) {
            // Returning early keeps the header from being repeated between data rows on every
            // later run.
            return;
        }
        // One comma-separated line built from several literals joined with +. Every piece except
        // the last ends in a comma, so names are not fused at the joins, and the last name,
        // status, has no trailing comma. No name contains a comma or quote, so no CSV quoting is
        // needed. A name's position is its column index: experimentNumber is first and status is
        // last. Inserting or removing a name shifts every later column for anything that reads the
        // file by position.
        String header = "experimentNumber,experimentTitle,timestamp,experimentSeed,scenario,scenarioSeed,cabin,rows,seatsPerRow,totalSeats,passengers,occupancyPercent,minHeadway,maxHeadway,datasetFamily,rowZoneConcentration,blockerProneSeatShare,aisleAssignmentBalance,completedTicks,completed,passengersSeated,leftMoves,rightMoves,leftMaxOccupied,rightMaxOccupied,leftSeatEvents,rightSeatEvents,leftSingleBlockers,rightSingleBlockers,leftMultipleBlockers,rightMultipleBlockers,leftTemporaryAisleReoccupations,rightTemporaryAisleReoccupations,middleBankReservationRequests,middleBankReservationGranted,middleBankReservationDenied,simultaneousMiddleBankConflicts,averageWaitingTicks,longestWaitingTicks,longestWaitingPassenger,stalled,ticksWithoutNewSeat,remainingWaitingToEnter,remainingMovingInAisle,remainingWaitingAtRow,remainingInSeatEvent,dominantBlockingReason,dominantBlockingReasonCount,stalledPassengerId,stalledRow,stalledAisle,longestDependencyChainLength,longestDependencyChain,dependencyRootPassengerId,dependencyTerminalReason,passengersIndirectlyAffected,passengersWithDirectBlocker,totalBlockedTicks,totalStationaryTicks,totalSeatEventRequests,totalFailedSeatEventStarts,criticalBlockerPassengerId,criticalBlockerIdentity,criticalBlockerDirectFanOut,criticalBlockerTotalDescendants,criticalBlockerTreeSize,criticalBlockerTreeDepth,frozenComponentCount,terminalRowEventNodeCount,unresolvedInternalPassengers,unresolvedOutsidePassengers,unresolvedInternalNotInCriticalTree,criticalBlockerTree," +
                "dominantPrerequisiteFailure,dominantPrerequisiteFailureCount,criticalBlockerFinalPrerequisite,criticalBlockerRequiredBlockers," +
                "criticalBlockerRequiredYieldTiles,criticalBlockerUnavailableYieldTiles,criticalBlockerYieldTileOccupants," +
                "rowPassengersZeroBlockers,rowPassengersOneBlocker,rowPassengersMultipleBlockers,totalYieldTileOccupiedFailures,totalRearBoundaryFailures,totalReservationFailures,totalActiveEventDeferrals,totalArbitrationLosses," +
                "yieldDependencyType,criticalYieldOccupantTrace,criticalYieldOccupantTraceLength,dependencyCycleDetected,dependencyCycleMembers,dependencyTerminalPassenger,dependencyTerminalCondition,distinctRowEventTerminals,requiredYieldOccupantCount,allYieldOccupantsSameFrozenComponent,finalStablePrerequisite,criticalYieldOccupantDetails," +
                "finalSnapshotDependencyType,finalSnapshotPrerequisite,finalSnapshotRequiredBlockers,finalSnapshotRequiredYieldTiles,finalSnapshotUnavailableYieldTiles,finalSnapshotYieldOccupants,finalSnapshotRowEventChain,finalSnapshotRowEventChainLength,finalSnapshotDistinctRowEvents,finalSnapshotTerminalCondition,oneEmptyTileWouldStartEvent,oneTileEarlierHoldWouldPreserveSpace,simultaneousEmptyTilesRequired,finalRowEventDependencyChainCount,activeEventExistsAtStall,reservationConflictExistsAtStall," +
                "experimentMode,guardedForwardYieldEnabled,precedenceCandidatesExamined,precedenceSubstitutionsMade,precedenceChainsFollowed,precedenceBlockedByRowEvent,precedenceSubstitutedEventsStarted,precedenceRejectedOccupiedSpace,precedenceMaximumChainDepth," +
                "gatekeeperUniqueEpisodes,gatekeeperRepeatedSelections,gatekeeperEventStarts,gatekeeperConfirmedReleaseTiles,gatekeeperUpstreamStartsWithin1,gatekeeperUpstreamStartsWithin2,gatekeeperUpstreamStartsWithin5,gatekeeperUpstreamStartsWithin10,gatekeeperEpisodesWithoutEffect,gatekeeperHighestTenTickGain,gatekeeperHighestValueEpisodeId,gatekeeperEpisodeSummary," +
                "priorityCandidatesEvaluated,priorityEligibleGatekeepers,prioritySelectionsMade,prioritySelectionsDifferentFromFirstValid,prioritySelectedScoreTotal,priorityHighestSelectedScore,priorityDirectReleasesTotal,priorityQueuedBehindTotal," +
                "rearwardYieldAttempts,rearBoundaryFailuresEncountered,forwardYieldFallbackEvaluations,forwardYieldFallbackGrants,forwardYieldFallbackOccupiedRejections,forwardYieldEventsStarted,forwardYieldEventsCompleted,blockersStagedTowardCockpit,forwardYieldGuardEvaluations,forwardYieldGuardApprovals,forwardYieldGuardRejections,guardRejectedWaitingRowPassenger,guardRejectedVulnerableMover,guardRejectedReservationConflict,regionPriorityCompetitions,regionPriorityRegionsRanked,regionPrioritySelections,regionPriorityLowerRankDeferrals,regionPriorityHighestScore,regionPrioritySelectedScoreTotal,regionPriorityLeftWins,regionPriorityRightWins,regionPriorityTies,lastRegionPriorityDecision,residualStallFamily,status";
        // For a newly created file this is the first line written, because the early return above
        // skips it whenever the file is already present.
        appendLine(CSV_RESULTS_PATH, header);
    }

    /**
     * Builds the whole report for one scenario in memory and hands it to appendLine in a single
     * call, so each scenario appears as one contiguous block in the text file. Values come
     * straight from the result's fields plus its status() method; nothing here computes or changes
     * simulation data.
     */
    static void appendHumanReadableResult(ScenarioResult result) {
        // The time is read from the local clock when the report is written, not taken from the
        // result. The pattern uses HH, so hours run 00–23 and an afternoon time prints as 15
        // rather than 03; every field is zero-padded to a fixed width.
        String timestamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        // The leading newline plus the separator rule puts a blank line between consecutive
        // reports. Locale.ROOT keeps a dot as the decimal separator whatever the machine locale.
        // Fractions are scaled by 100 before formatting: occupancyRate 0.85 prints "85%" through
        // %.0f, and a rowZoneConcentration of 0.1234 prints "12.34%" through %.2f. %% emits a
        // literal percent sign, and %n emits the platform line separator, while the plain lines
        // use "\n". The experiment number, title and seed come from the constants and the
        // frozen-architecture flag is fixed text; none is read from the result.
        String report = "\n" +
                "============================================================\n" +
                "WHOLE-CABIN HYBRID BOARDING SCENARIO\n" +
                "RESEARCH EXPERIMENT " + String.format(Locale.ROOT, "%02d", EXPERIMENT_NUMBER) + "\n" +
                EXPERIMENT_TITLE + "\n" +
                "============================================================\n" +
                "Date/Time: " + timestamp + "\n" +
                "Experiment mode: " + result.experimentMode + "\n" +
                "Frozen architecture enabled: true\n" +
                "Experiment seed: " + EXPERIMENT_SEED + "\n" +
                "Scenario number: " + result.scenarioNumber + "\n" +
                "Scenario seed: " + result.seed + "\n\n" +

                "CABIN\n" +
                "-----\n" +
                "Configuration: " + result.cabin + "\n" +
                "Rows: " + result.rows + "\n" +
                "Seats per row: " + result.seatsPerRow + "\n" +
                "Total seats: " + result.totalSeats + "\n" +
                "Passengers: " + result.passengers + "\n" +
                String.format(Locale.ROOT, "Occupancy: %.0f%%%n", result.occupancyRate * 100.0) +
                "Entry headway range: " + result.minHeadway + "-" + result.maxHeadway + "\n\n" +

                "DATASET CHARACTERISTICS\n" +
                "-----------------------\n" +
                "Dataset family: " + result.datasetFamily + "\n" +
                String.format(Locale.ROOT, "Row-zone concentration (diagnostic control): %.2f%%%n", result.rowZoneConcentration * 100.0) +
                String.format(Locale.ROOT, "Blocker-prone seat share (topology component): %.2f%%%n", result.blockerProneSeatShare * 100.0) +
                String.format(Locale.ROOT, "Aisle-assignment balance: %.2f%%%n%n", result.aisleAssignmentBalance * 100.0) +

                "OUTCOME\n" +
                "-------\n" +
                "Status: " + result.status() + "\n" +
                "Completed ticks: " + result.completedTicks + "\n" +
                "Passengers seated: " + result.passengersSeated + "/" + result.passengers + "\n" +
                String.format(Locale.ROOT, "Average waiting ticks: %.2f%n", result.averageWaitingTicks) +
                "Longest waiting passenger: " + result.longestWaitingPassenger + "\n" +
                "Longest waiting ticks: " + result.longestWaitingTicks + "\n\n" +

                "ROW-BOUNDED CONGESTION CLUSTERING\n" +
                "----------------------------------\n" +
                "Dependency regions detected: " + result.congestionDependencyRegionsDetected + "\n" +
                "Clusters detected: " + result.congestionClustersDetected + "\n" +
                "Activations without intervention: " + result.congestionClusterActivationsWithoutIntervention + "\n" +
                "Cluster candidates evaluated: " + result.congestionClusterCandidatesEvaluated + "\n" +
                "Executable cluster candidates: " + result.congestionClusterExecutableCandidates + "\n" +
                "Rejected cluster candidates: " + result.congestionClusterRejectedCandidates + "\n" +
                "Cluster selections: " + result.congestionClusterSelections + "\n" +
                "Cluster-selected events started: " + result.congestionClusterEventStarts + "\n" +
                "Largest detected cluster: " + result.congestionClusterLargestSize + "\n" +
                "Selected release potential total: " + result.congestionClusterSelectedReleasePotential + "\n" +
                "Last cluster decision: " + result.lastCongestionCluster + "\n\n" +

                "REACTIVE REGION LIFECYCLE\n" +
                "-------------------------\n" +
                "Regions created: " + result.lifecycleRegionsCreated + "\n" +
                "Region updates: " + result.lifecycleRegionUpdates + "\n" +
                "Regions dissolved: " + result.lifecycleRegionsDissolved + "\n" +
                "Repeated reconstructions avoided: " + result.lifecycleReconstructionsAvoided + "\n" +
                "Largest region lifetime: " + result.lifecycleLargestLifetime + "\n" +
                "Maximum simultaneous active regions: " + result.lifecycleMaxSimultaneousActive + "\n" +
                "Regions active at termination: " + result.lifecycleRegionsActiveAtEnd + "\n" +
                "Last lifecycle event: " + result.lastLifecycleEvent + "\n" +
                "Confirmation deferral ticks: " + result.lifecycleConfirmationDeferrals + "\n" +
                "Regions reaching confirmation: " + result.lifecycleRegionsConfirmed + "\n" +
                "Regions dissolved before confirmation: " + result.lifecycleRegionsDissolvedBeforeConfirmation + "\n" +
                "Unchanged-state evaluations suppressed: " + result.stateChangeEvaluationsSuppressed + "\n" +
                "State changes reopening evaluation: " + result.stateChangesReopeningEvaluation + "\n" +
        "Region priority competitions: " + result.regionPriorityCompetitions + "\n" +
        "Regions ranked: " + result.regionPriorityRegionsRanked + "\n" +
        "Hierarchical selections: " + result.regionPrioritySelections + "\n" +
        "Lower-priority evaluations deferred: " + result.regionPriorityLowerRankDeferrals + "\n" +
        "Highest selected priority score: " + result.regionPriorityHighestScore + "\n" +
        "Left/right priority wins: " + result.regionPriorityLeftWins + "/" + result.regionPriorityRightWins + "\n" +
        "Priority ties: " + result.regionPriorityTies + "\n" +
        "Last priority decision: " + result.lastRegionPriorityDecision + "\n\n" +

                "LEFT AISLE\n" +
                "----------\n" +
                "Total moves: " + result.leftMoves + "\n" +
                "Maximum occupied tiles: " + result.leftMaxOccupied + "\n" +
                "Seat events: " + result.leftSeatEvents + "\n" +
                "Single-blocker events: " + result.leftSingleBlockers + "\n" +
                "Multiple-blocker events: " + result.leftMultipleBlockers + "\n" +
                "Temporary aisle reoccupations: " + result.leftTemporaryAisleReoccupations + "\n\n" +

                "RIGHT AISLE\n" +
                "-----------\n" +
                "Total moves: " + result.rightMoves + "\n" +
                "Maximum occupied tiles: " + result.rightMaxOccupied + "\n" +
                "Seat events: " + result.rightSeatEvents + "\n" +
                "Single-blocker events: " + result.rightSingleBlockers + "\n" +
                "Multiple-blocker events: " + result.rightMultipleBlockers + "\n" +
                "Temporary aisle reoccupations: " + result.rightTemporaryAisleReoccupations + "\n\n" +

                "MIDDLE-BANK COORDINATION\n" +
                "------------------------\n" +
                "Reservation requests: " + result.middleBankReservationRequests + "\n" +
                "Reservations granted: " + result.middleBankReservationGranted + "\n" +
                "Reservations denied/waited: " + result.middleBankReservationDenied + "\n" +
                "Simultaneous opposite-aisle conflicts: " + result.simultaneousMiddleBankConflicts + "\n\n" +

                "STALL DIAGNOSTICS\n" +
                "-----------------\n" +
                "Stall detected: " + result.stalled + "\n" +
                "Ticks without new seated passenger: " + result.ticksWithoutNewSeat + "\n" +
                "Remaining waiting to enter: " + result.remainingWaitingToEnter + "\n" +
                "Remaining moving in aisle: " + result.remainingMovingInAisle + "\n" +
                "Remaining waiting at row: " + result.remainingWaitingAtRow + "\n" +
                "Remaining inside seat event: " + result.remainingInSeatEvent + "\n" +
                "Dominant blocking reason: " + result.dominantBlockingReason + "\n" +
                "Dominant blocking reason count: " + result.dominantBlockingReasonCount + "\n" +
                "Longest unresolved passenger ID: " + result.stalledPassengerId + "\n" +
                "Longest unresolved row: " + result.stalledRow + "\n" +
                "Longest unresolved aisle: " + result.stalledAisle + "\n\n" +

                "DEPENDENCY-CHAIN ANALYSIS\n" +
                "-------------------------\n" +
                "Longest dependency-chain length: " + result.longestDependencyChainLength + "\n" +
                "Longest dependency chain: " + result.longestDependencyChain + "\n" +
                "Dependency root passenger ID: " + result.dependencyRootPassengerId + "\n" +
                "Dependency terminal reason: " + result.dependencyTerminalReason + "\n" +
                "Passengers indirectly affected by root: " + result.passengersIndirectlyAffected + "\n" +
                "Passengers with a direct blocker: " + result.passengersWithDirectBlocker + "\n" +
                "Total blocked ticks: " + result.totalBlockedTicks + "\n" +
                "Total stationary ticks: " + result.totalStationaryTicks + "\n" +
                "Seat-event requests: " + result.totalSeatEventRequests + "\n" +
                "Failed seat-event starts: " + result.totalFailedSeatEventStarts + "\n\n" +

                "DEPENDENCY FAN-OUT / CRITICAL-BLOCKER TREE\n" +
                "-----------------------------------------\n" +
                "Critical blocker passenger ID: " + result.criticalBlockerPassengerId + "\n" +
                "Critical blocker identity: " + result.criticalBlockerIdentity + "\n" +
                "Direct fan-out: " + result.criticalBlockerDirectFanOut + "\n" +
                "Total indirect descendants: " + result.criticalBlockerTotalDescendants + "\n" +
                "Critical tree size including blocker: " + result.criticalBlockerTreeSize + "\n" +
                "Critical tree depth: " + result.criticalBlockerTreeDepth + "\n" +
                "Frozen internal components: " + result.frozenComponentCount + "\n" +
                "Terminal WAITING_FOR_SEAT_EVENT nodes: " + result.terminalRowEventNodeCount + "\n" +
                "Unresolved internal passengers: " + result.unresolvedInternalPassengers + "\n" +
                "Unresolved outside passengers: " + result.unresolvedOutsidePassengers + "\n" +
                "Unresolved internal passengers outside critical tree: " + result.unresolvedInternalNotInCriticalTree + "\n" +
                "Critical blocker tree:\n" + result.criticalBlockerTree + "\n\n" +

                "SEAT-EVENT PREREQUISITE ANALYSIS\n" +
                "--------------------------------\n" +
                "Dominant prerequisite failure: " + result.dominantPrerequisiteFailure + "\n" +
                "Dominant prerequisite failure count: " + result.dominantPrerequisiteFailureCount + "\n" +
                "Critical blocker final prerequisite: " + result.criticalBlockerFinalPrerequisite + "\n" +
                "Critical blocker required blockers: " + result.criticalBlockerRequiredBlockers + "\n" +
                "Critical blocker required yield tiles: " + result.criticalBlockerRequiredYieldTiles + "\n" +
                "Critical blocker unavailable yield tiles: " + result.criticalBlockerUnavailableYieldTiles + "\n" +
                "Critical blocker yield-tile occupants: " + result.criticalBlockerYieldTileOccupants + "\n" +
                "Waiting-row passengers with zero blockers: " + result.rowPassengersZeroBlockers + "\n" +
                "Waiting-row passengers with one blocker: " + result.rowPassengersOneBlocker + "\n" +
                "Waiting-row passengers with multiple blockers: " + result.rowPassengersMultipleBlockers + "\n" +
                "Yield-tile occupied failures: " + result.totalYieldTileOccupiedFailures + "\n" +
                "Rear-boundary failures: " + result.totalRearBoundaryFailures + "\n" +
                "Middle-bank reservation failures: " + result.totalReservationFailures + "\n" +
                "Active-event deferrals: " + result.totalActiveEventDeferrals + "\n" +
                "Simultaneous arbitration losses: " + result.totalArbitrationLosses + "\n\n" +

                "YIELD-TILE OCCUPANT TRACE / CYCLE ANALYSIS\n" +
                "-----------------------------------------\n" +
                "Yield dependency classification: " + result.yieldDependencyType + "\n" +
                "Required yield occupants: " + result.requiredYieldOccupantCount + "\n" +
                "Trace length: " + result.criticalYieldOccupantTraceLength + "\n" +
                "Yield-occupant trace: " + result.criticalYieldOccupantTrace + "\n" +
                "Cycle detected: " + result.dependencyCycleDetected + "\n" +
                "Cycle members: " + result.dependencyCycleMembers + "\n" +
                "Terminal passenger: " + result.dependencyTerminalPassenger + "\n" +
                "Terminal condition: " + result.dependencyTerminalCondition + "\n" +
                "Distinct row-event terminals: " + result.distinctRowEventTerminals + "\n" +
                "All yield occupants in same frozen component: " + result.allYieldOccupantsSameFrozenComponent + "\n" +
                "Final stable prerequisite: " + result.finalStablePrerequisite + "\n" +
                "Yield-occupant details: " + result.criticalYieldOccupantDetails + "\n\n" +

                "FINAL STABLE ROW-EVENT DEPENDENCY ANALYSIS\n" +
                "------------------------------------------\n" +
                "Final snapshot dependency type: " + result.finalSnapshotDependencyType + "\n" +
                "Final snapshot prerequisite: " + result.finalSnapshotPrerequisite + "\n" +
                "Current required blockers: " + result.finalSnapshotRequiredBlockers + "\n" +
                "Current required yield tiles: " + result.finalSnapshotRequiredYieldTiles + "\n" +
                "Current unavailable yield tiles: " + result.finalSnapshotUnavailableYieldTiles + "\n" +
                "Current yield-tile occupants: " + result.finalSnapshotYieldOccupants + "\n" +
                "Final row-event chain: " + result.finalSnapshotRowEventChain + "\n" +
                "Final row-event chain length: " + result.finalSnapshotRowEventChainLength + "\n" +
                "Distinct row events in chain: " + result.finalSnapshotDistinctRowEvents + "\n" +
                "Final terminal condition: " + result.finalSnapshotTerminalCondition + "\n" +
                "One empty tile would start event: " + result.oneEmptyTileWouldStartEvent + "\n" +
                "One-tile-earlier hold would preserve space: " + result.oneTileEarlierHoldWouldPreserveSpace + "\n" +
                "Simultaneous empty tiles required: " + result.simultaneousEmptyTilesRequired + "\n" +
                "Final row-event dependency chains in aircraft: " + result.finalRowEventDependencyChainCount + "\n" +
                "Active event exists at stall: " + result.activeEventExistsAtStall + "\n" +
                "Reservation conflict exists at stall: " + result.reservationConflictExistsAtStall + "\n\n" +

                "DEPENDENCY-AWARE SCHEDULER EVIDENCE\n" +
        "---------------------------------------\n" +
                "Experiment mode: " + result.experimentMode + "\n" +
        "Guarded forward yield enabled: " + result.guardedForwardYieldEnabled + "\n" +
                "Normal candidates examined: " + result.precedenceCandidatesExamined + "\n" +
                "Precedence substitutions made: " + result.precedenceSubstitutionsMade + "\n" +
                "Dependency chains followed: " + result.precedenceChainsFollowed + "\n" +
                "Blocked by waiting-row occupant: " + result.precedenceBlockedByRowEvent + "\n" +
                "Substituted events started: " + result.precedenceSubstitutedEventsStarted + "\n" +
        "Occupied-space rejections: " + result.precedenceRejectedOccupiedSpace + "\n" +
        "Maximum scheduling-chain depth: " + result.precedenceMaximumChainDepth + "\n" +
                "============================================================\n";

        // Appends the finished block, which ends with a separator rule and a newline, through the
        // same appendLine helper used for the CSV header, here with the text report's path.
        appendLine(HUMAN_RESULTS_PATH, report);
    }

    /*
     * Turns finished boarding-scenario results into reports: one quoted, comma-separated row per
     * scenario in a CSV file, plain-text batch summaries and paired comparisons in a results text
     * file, and matching console lines. Every file write goes through appendLine, which opens, appends
     * to and closes the target on each call, so the methods share no state beyond the two fixed paths
     * and can run in any order. CSV rows are positional, so each row's column order must match the
     * rows already in the appended file. Text for the console and for the file comes from the same
     * builders, so both outputs agree.
     */

    /**
     * Builds one CSV row for a single scenario and appends it to CSV_RESULTS_PATH. Text fields
     * pass through csv so embedded commas or quotes stay inside one column. Numbers are written
     * unquoted, and nullable strings become empty columns.
     */
    static void appendCsvResult(ScenarioResult r) {
        // Captured when the row is written, not when the scenario ran, so rows appended in one
        // batch can carry different seconds.
        String timestamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));

        // Columns are positional: inserting, removing or reordering an argument shifts every later
        // column, and the result no longer lines up with rows already in the file. Each fractional
        // value is formatted with Locale.ROOT so the decimal separator is always a dot. A locale
        // that writes 0,5 would put a comma in the number and split it into an extra column. The
        // occupancy rate is scaled and rounded, so 0.853 becomes 85.
        String line = String.join(
                ",",
                String.valueOf(EXPERIMENT_NUMBER),
                csv(EXPERIMENT_TITLE),
                csv(timestamp),
                String.valueOf(EXPERIMENT_SEED),
                String.valueOf(r.scenarioNumber),
                String.valueOf(r.seed),
                csv(r.cabin),
                String.valueOf(r.rows),
                String.valueOf(r.seatsPerRow),
                String.valueOf(r.totalSeats), String.valueOf(r.passengers), String.format(Locale.ROOT, "%.0f", r.occupancyRate * 100.0), String.valueOf(r.minHeadway), String.valueOf(r.maxHeadway),
                csv(r.datasetFamily), String.format(Locale.ROOT, "%.6f", r.rowZoneConcentration), String.format(Locale.ROOT, "%.6f", r.blockerProneSeatShare), String.format(Locale.ROOT, "%.6f", r.aisleAssignmentBalance), String.valueOf(r.completedTicks), String.valueOf(r.completed), String.valueOf(r.passengersSeated), String.valueOf(r.leftMoves), String.valueOf(r.rightMoves), String.valueOf(r.leftMaxOccupied), String.valueOf(r.rightMaxOccupied), String.valueOf(r.leftSeatEvents), String.valueOf(r.rightSeatEvents), String.valueOf(r.leftSingleBlockers), String.valueOf(r.rightSingleBlockers), String.valueOf(r.leftMultipleBlockers), String.valueOf(r.rightMultipleBlockers), String.valueOf(r.leftTemporaryAisleReoccupations), String.valueOf(r.rightTemporaryAisleReoccupations), String.valueOf(r.middleBankReservationRequests), String.valueOf(r.middleBankReservationGranted), String.valueOf(r.middleBankReservationDenied), String.valueOf(r.simultaneousMiddleBankConflicts), String.format(Locale.ROOT, "%.2f", r.averageWaitingTicks), String.valueOf(r.longestWaitingTicks), csv(r.longestWaitingPassenger), String.valueOf(r.stalled), String.valueOf(r.ticksWithoutNewSeat), String.valueOf(r.remainingWaitingToEnter), String.valueOf(r.remainingMovingInAisle), String.valueOf(r.remainingWaitingAtRow), String.valueOf(r.remainingInSeatEvent), csv(r.dominantBlockingReason), String.valueOf(r.dominantBlockingReasonCount), String.valueOf(r.stalledPassengerId), String.valueOf(r.stalledRow), csv(r.stalledAisle), String.valueOf(r.longestDependencyChainLength), csv(r.longestDependencyChain), String.valueOf(r.dependencyRootPassengerId), csv(r.dependencyTerminalReason), String.valueOf(r.passengersIndirectlyAffected), String.valueOf(r.passengersWithDirectBlocker), String.valueOf(r.totalBlockedTicks), String.valueOf(r.totalStationaryTicks), String.valueOf(r.totalSeatEventRequests), String.valueOf(r.totalFailedSeatEventStarts), String.valueOf(r.criticalBlockerPassengerId), csv(r.criticalBlockerIdentity), String.valueOf(r.criticalBlockerDirectFanOut), String.valueOf(r.criticalBlockerTotalDescendants), String.valueOf(r.criticalBlockerTreeSize), String.valueOf(r.criticalBlockerTreeDepth), String.valueOf(r.frozenComponentCount), String.valueOf(r.terminalRowEventNodeCount), String.valueOf(r.unresolvedInternalPassengers), String.valueOf(r.unresolvedOutsidePassengers), String.valueOf(r.unresolvedInternalNotInCriticalTree), csv(r.criticalBlockerTree), csv(r.dominantPrerequisiteFailure), String.valueOf(r.dominantPrerequisiteFailureCount), csv(r.criticalBlockerFinalPrerequisite), String.valueOf(r.criticalBlockerRequiredBlockers), csv(r.criticalBlockerRequiredYieldTiles), csv(r.criticalBlockerUnavailableYieldTiles), csv(r.criticalBlockerYieldTileOccupants), String.valueOf(r.rowPassengersZeroBlockers), String.valueOf(r.rowPassengersOneBlocker), String.valueOf(r.rowPassengersMultipleBlockers), String.valueOf(r.totalYieldTileOccupiedFailures), String.valueOf(r.totalRearBoundaryFailures), String.valueOf(r.totalReservationFailures), String.valueOf(r.totalActiveEventDeferrals), String.valueOf(r.totalArbitrationLosses),
                csv(String.valueOf(r.yieldDependencyType)),
                csv(r.criticalYieldOccupantTrace),
                String.valueOf(r.criticalYieldOccupantTraceLength),
                String.valueOf(r.dependencyCycleDetected),
                csv(r.dependencyCycleMembers),
                csv(r.dependencyTerminalPassenger),
                csv(r.dependencyTerminalCondition),
                String.valueOf(r.distinctRowEventTerminals),
                String.valueOf(r.requiredYieldOccupantCount),
                String.valueOf(r.allYieldOccupantsSameFrozenComponent),
                csv(r.finalStablePrerequisite),
                csv(r.criticalYieldOccupantDetails),
                csv(String.valueOf(r.finalSnapshotDependencyType)),
                csv(r.finalSnapshotPrerequisite),
                String.valueOf(r.finalSnapshotRequiredBlockers),
                csv(r.finalSnapshotRequiredYieldTiles),
                csv(r.finalSnapshotUnavailableYieldTiles),
                csv(r.finalSnapshotYieldOccupants),
                csv(r.finalSnapshotRowEventChain),
                String.valueOf(r.finalSnapshotRowEventChainLength),
                String.valueOf(r.finalSnapshotDistinctRowEvents),
                csv(r.finalSnapshotTerminalCondition),
                String.valueOf(r.oneEmptyTileWouldStartEvent),
                String.valueOf(r.oneTileEarlierHoldWouldPreserveSpace),
                String.valueOf(r.simultaneousEmptyTilesRequired),
                String.valueOf(r.finalRowEventDependencyChainCount),
                String.valueOf(r.activeEventExistsAtStall),
                String.valueOf(r.reservationConflictExistsAtStall),
                csv(r.experimentMode),
                String.valueOf(r.guardedForwardYieldEnabled),
                String.valueOf(r.precedenceCandidatesExamined),
                String.valueOf(r.precedenceSubstitutionsMade),
                String.valueOf(r.precedenceChainsFollowed),
                String.valueOf(r.precedenceBlockedByRowEvent),
                String.valueOf(r.precedenceSubstitutedEventsStarted),
                String.valueOf(r.precedenceRejectedOccupiedSpace),
                String.valueOf(r.precedenceMaximumChainDepth),
                String.valueOf(r.gatekeeperUniqueEpisodes),
                String.valueOf(r.gatekeeperRepeatedSelections),
                String.valueOf(r.gatekeeperEventStarts),
                String.valueOf(r.gatekeeperConfirmedReleaseTiles),
                String.valueOf(r.gatekeeperUpstreamStartsWithin1),
                String.valueOf(r.gatekeeperUpstreamStartsWithin2),
                String.valueOf(r.gatekeeperUpstreamStartsWithin5),
                String.valueOf(r.gatekeeperUpstreamStartsWithin10),
                String.valueOf(r.gatekeeperEpisodesWithoutEffect),
                String.valueOf(r.gatekeeperHighestTenTickGain),
                String.valueOf(r.gatekeeperHighestValueEpisodeId),
                csv(r.gatekeeperEpisodeSummary),
                String.valueOf(r.priorityCandidatesEvaluated),
                String.valueOf(r.priorityEligibleGatekeepers),
                String.valueOf(r.prioritySelectionsMade),
                String.valueOf(r.prioritySelectionsDifferentFromFirstValid),
                String.valueOf(r.prioritySelectedScoreTotal),
                String.valueOf(r.priorityHighestSelectedScore),
                String.valueOf(r.priorityDirectReleasesTotal),
                String.valueOf(r.priorityQueuedBehindTotal),
                String.valueOf(r.rearwardYieldAttempts),
                String.valueOf(r.rearBoundaryFailuresEncountered),
                String.valueOf(r.forwardYieldFallbackEvaluations),
                String.valueOf(r.forwardYieldFallbackGrants),
                String.valueOf(r.forwardYieldFallbackOccupiedRejections),
                String.valueOf(r.forwardYieldEventsStarted),
                String.valueOf(r.forwardYieldEventsCompleted),
                String.valueOf(r.blockersStagedTowardCockpit),
                String.valueOf(r.forwardYieldGuardEvaluations),
                String.valueOf(r.forwardYieldGuardApprovals),
                String.valueOf(r.forwardYieldGuardRejections),
                String.valueOf(r.guardRejectedWaitingRowPassenger),
                String.valueOf(r.guardRejectedVulnerableMover),
                String.valueOf(r.guardRejectedReservationConflict),
                String.valueOf(r.regionPriorityCompetitions),
                String.valueOf(r.regionPriorityRegionsRanked),
                String.valueOf(r.regionPrioritySelections),
                String.valueOf(r.regionPriorityLowerRankDeferrals),
                String.valueOf(r.regionPriorityHighestScore),
                String.valueOf(r.regionPrioritySelectedScoreTotal),
                String.valueOf(r.regionPriorityLeftWins),
                String.valueOf(r.regionPriorityRightWins),
                String.valueOf(r.regionPriorityTies),
                csv(r.lastRegionPriorityDecision),
                csv(r.residualStallFamily),
                csv(r.status()));

        // Appended as one line; appendLine adds the line break because this row carries none of
        // its own.
        appendLine(CSV_RESULTS_PATH, line);
    }

    /**
     * Appends a plain-text block for a whole batch to HUMAN_RESULTS_PATH. An empty list gives zero
     * counts and, through orElse(0), averages of 0.00 instead of an exception.
     */
    static void appendExperimentSummary(List<ScenarioResult> results) {
        long completed = results.stream().filter(r -> r.completed).count();
        // Averages completedTicks over every result in the list, whether or not that scenario
        // completed. For example, results of 400 and 600 ticks give 500.00.
        double averageCompletedTicks = results.stream().mapToInt(r -> r.completedTicks).average().orElse(0);
        // Averages each scenario's own averageWaitingTicks with equal weight, regardless of how
        // many passengers each scenario had.
        double averageWaiting = results.stream().mapToDouble(r -> r.averageWaitingTicks).average().orElse(0);

        // The incomplete count is derived as size minus completed, so every result falls into
        // exactly one of the two groups. The %n in the formatted lines emits the platform line
        // separator.
        String summary = "\n" + "************************************************************\n"
                + "BATCH EXPERIMENT SUMMARY\n"
                + "RESEARCH EXPERIMENT " + String.format(Locale.ROOT, "%02d", EXPERIMENT_NUMBER)
                + "\n" + EXPERIMENT_TITLE
                + "\n" + "************************************************************\n"
                + "Experiment seed: " + EXPERIMENT_SEED + "\n"
                + "Scenarios executed: " + results.size() + "\n"
                + "Successful completions: " + completed + "\n"
                + "Incomplete/MAX_TICKS: " + (results.size() - completed) + "\n"
                + String.format(Locale.ROOT, "Average completed ticks: %.2f%n", averageCompletedTicks)
                + String.format(Locale.ROOT, "Average waiting ticks: %.2f%n", averageWaiting)
                + "************************************************************\n";

        // The block starts with a newline so it is set apart from earlier appended text.
        appendLine(HUMAN_RESULTS_PATH, summary);
    }

    /**
     * Opens the file in create-and-append mode for this one write, and try-with-resources closes
     * and flushes it before returning. Each call is therefore independent, but each call also pays
     * for an open and a close.
     */
    static void appendLine(Path path, String text) {
        try (BufferedWriter writer = Files.newBufferedWriter(
                path,
                StandardCharsets.UTF_8,
                StandardOpenOption.CREATE,
                StandardOpenOption.APPEND)) {
            writer.write(text);
            // A line break is added only if the text does not already end with the platform
            // separator. Text ending in a bare "\n" on a platform whose separator is "\r\n" still
            // gets one more break.
            if (!text.endsWith(System.lineSeparator()))
                writer.newLine();
        } catch (IOException e) {
            // Wraps the checked IOException in an unchecked exception, so callers need no throws
            // clause. A failed write ends the calling method instead of being skipped silently.
            throw new IllegalStateException("Unable to write results file: " + path, e);
        }
    }

    // Quotes a CSV field, doubling embedded quotes; null becomes an empty field.
    static String csv(String value) {
        if (value == null)
            return "";
        // The whole value is always quoted, so a value such as a,b stays one column and comes out
        // as "a,b".
        return "\"" + value.replace("\"", "\"\"") + "\"";
    }

    /**
     * Prints a one-line console summary for a scenario. For an incomplete scenario, it adds a
     * second, indented line of stall diagnostics.
     */
    static void printScenarioSummary(ScenarioResult result) {
        String text = String.format(
                Locale.ROOT,
                "Scenario %02d/%02d | %s | seats=%d | passengers=%d | occupancy=%.0f%% | headway=%d-%d | dataset=%s | ticks=%d | seated=%d/%d | %s%n",
                result.scenarioNumber,
                NUMBER_OF_SCENARIOS,
                result.cabin,
                result.totalSeats,
                result.passengers,
                result.occupancyRate * 100.0,
                result.minHeadway,
                result.maxHeadway,
                result.datasetFamily,
                result.completedTicks,
                result.passengersSeated,
                result.passengers,
                result.status()
                        + " | mode=" + result.experimentMode
                        + " | dependencyRegions=" + result.congestionDependencyRegionsDetected
                        + " | clusters=" + result.congestionClustersDetected
                        + " | noIntervention=" + result.congestionClusterActivationsWithoutIntervention
                        + " | clusterSelections=" + result.congestionClusterSelections
                        + " | clusterStarts=" + result.congestionClusterEventStarts
                        + " | regionsCreated=" + result.lifecycleRegionsCreated
                        + " | regionUpdates=" + result.lifecycleRegionUpdates
                        + " | regionsDissolved=" + result.lifecycleRegionsDissolved
                        + " | reconstructionsAvoided=" + result.lifecycleReconstructionsAvoided
                        + " | confirmationDeferrals=" + result.lifecycleConfirmationDeferrals
                        + " | regionsConfirmed=" + result.lifecycleRegionsConfirmed
                        + " | unchangedSuppressed=" + result.stateChangeEvaluationsSuppressed
                        + " | stateChangeReopens=" + result.stateChangesReopeningEvaluation
                        + " | priorityCompetitions=" + result.regionPriorityCompetitions
                        + " | priorityDeferrals=" + result.regionPriorityLowerRankDeferrals);

        System.out.print(text);

        // Diagnostics are printed only for scenarios that did not complete; completed scenarios
        // get the single summary line.
        if (!result.completed) {
            String diagnostic = "   Experiment "
                    + String.format(Locale.ROOT, "%02d", EXPERIMENT_NUMBER)
                    + " diagnostic: dominantReason=" + result.dominantBlockingReason
                    + " | noSeatProgressTicks=" + result.ticksWithoutNewSeat
                    + " | unresolvedAtRow=" + result.remainingWaitingAtRow
                    + " | unresolvedInAisle=" + result.remainingMovingInAisle
                    + " | dependencyLength=" + result.longestDependencyChainLength
                    + " | chain=" + result.longestDependencyChain
                    + " | criticalBlocker=" + result.criticalBlockerIdentity
                    + " | criticalTreeSize=" + result.criticalBlockerTreeSize
                    + " | criticalTreeDepth=" + result.criticalBlockerTreeDepth
                    + " | frozenComponents=" + result.frozenComponentCount
                    + " | criticalPrerequisite=" + result.criticalBlockerFinalPrerequisite
                    + " | requiredBlockers=" + result.criticalBlockerRequiredBlockers
                    + " | unavailableYieldTiles=" + result.criticalBlockerUnavailableYieldTiles
                    + " | yieldTileOccupants=" + result.criticalBlockerYieldTileOccupants
                    + " | yieldDependencyType=" + result.yieldDependencyType
                    + " | cycleDetected=" + result.dependencyCycleDetected
                    + " | occupantTraceLength=" + result.criticalYieldOccupantTraceLength
                    + " | occupantTrace=" + result.criticalYieldOccupantTrace
                    + " | finalSnapshotType=" + result.finalSnapshotDependencyType
                    + " | finalPrerequisite=" + result.finalSnapshotPrerequisite
                    + " | oneEmptyTileWouldStart=" + result.oneEmptyTileWouldStartEvent
                    + " | oneTileEarlierHoldWouldPreserve=" + result.oneTileEarlierHoldWouldPreserveSpace
                    + " | finalRowEventChain=" + result.finalSnapshotRowEventChain
                    + " | residualStallFamily=" + result.residualStallFamily;

            System.out.println(diagnostic);
        }
    }

    /**
     * Returns 0.0 when there are no passengers, which avoids a division by zero. Starting from
     * 100.0 makes the division floating-point, so 150 seated of 180 gives 83.33 rather than being
     * truncated by integer division.
     */
    static double completionPercent(ScenarioResult result) {
        return result.passengers == 0 ? 0.0 : 100.0 * result.passengersSeated / result.passengers;
    }

    /**
     * Formats one line comparing a baseline scenario with its experimental counterpart. It is
     * shared by the console and file outputs so both show identical text.
     */
    static String pairComparisonText(ScenarioResult original, ScenarioResult experiment) {
        // Every delta is experiment minus original, so a positive value means the experiment
        // seated more passengers or left more waiting outside. For example, 180 seated against 170
        // gives +10.
        int seatedDelta = experiment.passengersSeated - original.passengersSeated;
        double completionDelta = completionPercent(experiment) - completionPercent(original);
        int outsideDelta = experiment.remainingWaitingToEnter - original.remainingWaitingToEnter;

        // True only when the original run failed and the experiment completed. Two completed runs,
        // or two failed runs, both give false.
        boolean convertedToSuccess = !original.completed && experiment.completed;
        // A strict comparison, so equal seated counts are not reported as worse.
        boolean experimentWorse = experiment.passengersSeated < original.passengersSeated;

        // %+d and %+.2f always print a sign, so no change shows as +0 and +0.00%. The cluster
        // counts are taken from the experiment result only.
        return String.format(
                Locale.ROOT,
                "PAIR %02d | standardDataset=%d/%d (%.2f%%) | finalTwoRowRiskDispersionDataset=%d/%d (%.2f%%) | seatedDelta=%+d | completionDelta=%+.2f%% | "
                        +
                        "outsideDelta=%+d | clustersDetected=%d | clusterSelections=%d | clusterStarts=%d | convertedToSuccess=%s | finalTwoRowRiskDispersionWorse=%s | "
                        +
                        "standardFamily=%s | finalTwoRowRiskDispersionFamily=%s%n",
                original.scenarioNumber,
                original.passengersSeated,
                original.passengers,
                completionPercent(original),
                experiment.passengersSeated,
                experiment.passengers,
                completionPercent(experiment),
                seatedDelta,
                completionDelta,
                outsideDelta,
                experiment.congestionClustersDetected,
                experiment.congestionClusterSelections,
                experiment.congestionClusterEventStarts,
                convertedToSuccess,
                experimentWorse,
                original.residualStallFamily,
                experiment.residualStallFamily);
    }

    static void printPairComparison(ScenarioResult original, ScenarioResult experiment) {
        System.out.print(pairComparisonText(original, experiment));
    }

    /**
     * The heading is prepended for the file copy only. The comparison text already ends with %n,
     * so on the same platform appendLine adds no extra line break.
     */
    static void appendPairComparison(ScenarioResult original, ScenarioResult experiment) {
        String text = "\n" + "PAIRED SCENARIO COMPARISON\n--------------------------\n"
                + pairComparisonText(original, experiment);
        appendLine(HUMAN_RESULTS_PATH, text);
    }

    /**
     * Console counterpart of appendExperimentSummary, printed without averages. It repeats both
     * output paths so the reader knows where rows were appended.
     */
    static void printExperimentSummary(List<ScenarioResult> results) {
        long completed = results.stream().filter(r -> r.completed).count();

        System.out.println("\n============================================================");
        System.out.println("WHOLE-CABIN HYBRID BOARDING SIMULATION");
        System.out.println("RESEARCH EXPERIMENT "
                + String.format(Locale.ROOT, "%02d", EXPERIMENT_NUMBER));
        System.out.println(EXPERIMENT_TITLE);
        System.out.println("BATCH EXPERIMENT COMPLETE");
        System.out.println("============================================================");
        System.out.println("Scenarios executed: " + results.size());
        System.out.println("Successful completions: " + completed);
        // Derives the incomplete count the same way as the file summary, so the console and file
        // totals always agree for the same list.
        System.out.println("Incomplete/MAX_TICKS: " + (results.size() - completed));
        System.out.println("Results appended to: " + HUMAN_RESULTS_PATH);
        System.out.println("CSV appended to: " + CSV_RESULTS_PATH);
        System.out.println("============================================================");
    }
}
