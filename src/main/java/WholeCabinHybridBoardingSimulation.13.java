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
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class WholeCabinHybridBoardingSimulation {
    /**
     * Supplies the scenario number, seed, cabin, occupancy and headway settings that are copied
     * into the result unchanged.
     */
    final ScenarioConfig config;
    /**
     * The seat count per row is not stored separately; the report takes it from
     * seatLetters.length.
     */
    final int rows;
    final char[] seatLetters;

    /**
     * Every passenger is in one of these states; the result counts each state, and a run counts as
     * completed only when the SEATED count equals the number of passengers.
     */
    enum PassengerState {
        WAITING_TO_ENTER,
        MOVING_IN_AISLE,
        WAITING_AT_ROW,
        IN_SEAT_EVENT,
        SEATED
    }
    /**
     * Insertion order makes every scan over values() deterministic, which matters for the
     * tie-breaks below, such as the first of several equal longest waits.
     */
    final Map<Integer, Passenger> passengers = new LinkedHashMap<>();

    /**
     * The two aisles keep their own move, occupancy, seat-event and blocker tallies, and the
     * result reports them side by side rather than summed.
     */
    final AisleContext left;
    final AisleContext right;
    /**
     * The difference currentTick minus lastSeatProgressTick becomes ticksWithoutNewSeat; for
     * example, ending at tick 900 with the last seat taken at 640 reports 260.
     */
    int currentTick = 0;
    int lastSeatProgressTick = 0;
    /**
     * Copied straight into r.stalled; this method never sets or tests it.
     */
    boolean stallDetected = false;


    /**
     * These run-wide failure totals are copied verbatim; per-passenger counts are summed
     * separately from the Passenger objects.
     */
    int totalYieldTileOccupiedFailures = 0;
    int totalRearBoundaryFailures = 0;
    int totalReservationFailures = 0;
    int totalActiveEventDeferrals = 0;
    int totalArbitrationLosses = 0;

    // Precedence workload and diagnostics.
    int precedenceCandidatesExamined = 0;
    /**
     * Several of these precedence counters are reported twice, once under their own meaning and
     * again under the release-imminent names near the end of the result.
     */
    int precedenceBlockedByRowEvent = 0;
    int precedenceChainsFollowed = 0;
    int precedenceMaximumChainDepth = 0;
    int precedenceSubstitutionsMade = 0;
    int precedenceSubstitutedEventsStarted = 0;
    int precedenceRejectedOccupiedSpace = 0;

    // Gatekeeper release accounting.
    final List<GatekeeperEpisode> gatekeeperEpisodes = new ArrayList<>();
    int gatekeeperRepeatedSelections = 0;
    int gatekeeperConfirmedReleaseTiles = 0;
    int gatekeeperUpstreamStartsWithin1 = 0;
    int gatekeeperUpstreamStartsWithin2 = 0;
    int gatekeeperUpstreamStartsWithin5 = 0;
    int gatekeeperUpstreamStartsWithin10 = 0;
    int gatekeeperEpisodesWithoutEffect = 0;
    int gatekeeperHighestTenTickGain = 0;
    /**
     * -1 means no gatekeeper episode has been credited as the highest-value one.
     */
    int gatekeeperHighestValueEpisodeId = -1;

    // Gatekeeper-priority contention diagnostics.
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
    int forwardYieldFallbackEvaluations = 0;
    int forwardYieldFallbackGrants = 0;
    int forwardYieldFallbackOccupiedRejections = 0;
    int forwardYieldEventsStarted = 0;
    int forwardYieldEventsCompleted = 0;
    int blockersStagedTowardCockpit = 0;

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
    int lifecycleConfirmationDeferrals = 0;
    int lifecycleRegionsConfirmed = 0;
    int lifecycleRegionsDissolvedBeforeConfirmation = 0;
    int stateChangeEvaluationsSuppressed = 0;
    int stateChangesReopeningEvaluation = 0;

    // Multi-region priority competition diagnostics.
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
     * These middle-bank reservation counters live here rather than per aisle, so conflicts between
     * both aisles are counted once.
     */
    int middleBankReservationRequests = 0;
    int middleBankReservationGranted = 0;
    int middleBankReservationDenied = 0;
    int simultaneousMiddleBankConflicts = 0;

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


        // Release-imminent aliases of the precedence counters.
        r.releaseImminentEvaluations = precedenceCandidatesExamined;
        r.releaseImminentWindowsActivated = precedenceSubstitutionsMade;
        r.releaseImminentTilesClustered = precedenceChainsFollowed;
        r.releaseImminentPassengerHolds = precedenceBlockedByRowEvent;
        r.releaseImminentNextTickEventStarts = precedenceSubstitutedEventsStarted;
        r.releaseImminentWindowsWithoutEvent = precedenceRejectedOccupiedSpace;
        // This field is filled from the maximum precedence chain depth.
        r.lastClusteredCandidateId = precedenceMaximumChainDepth;

        // Each entry in the episode list is one unique episode; reselections are tallied apart in
        // gatekeeperRepeatedSelections.
        r.gatekeeperUniqueEpisodes = gatekeeperEpisodes.size();
        r.gatekeeperRepeatedSelections = gatekeeperRepeatedSelections;
        // The same counter as releaseImminentNextTickEventStarts, so both fields always carry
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

}
