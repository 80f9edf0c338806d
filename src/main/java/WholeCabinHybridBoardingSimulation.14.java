/*
 * Writes the outcome of one boarding simulation scenario to two files in one shared directory: a
 * human-readable text report and a CSV table. ensureResultsDirectory creates the common parent
 * directory. ensureCsvHeader writes the column header line only while the CSV file does not yet
 * exist. appendHumanReadableResult formats one ScenarioResult into a sectioned text block. Every
 * write goes through appendLine with one of the two fixed paths, and ensureResultsDirectory is the
 * only shown step that creates the directory they point into. No state is shared beyond the two
 * path constants.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * Holds only static, package-level members, so callers use it without creating an instance; the
 * paths are constants and every method works directly from them.
 */
public class WholeCabinHybridBoardingSimulation {

    /**
     * Absolute path for the text report; the doubled backslashes are Java escapes for single
     * Windows separators. Because the path is absolute, where the file lands does not depend on
     * the working directory. Its parent is the directory that ensureResultsDirectory creates.
     */
    static final Path HUMAN_RESULTS_PATH = Paths.get("C:\\Intel\\airline\\results.txt");
    /**
     * Sits in the same directory as the text report, which is why creating the text report's
     * parent directory also covers this file.
     */
    static final Path CSV_RESULTS_PATH = Paths.get("C:\\Intel\\airline\\results.csv");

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
        String header = "experimentNumber,experimentTitle,timestamp,experimentSeed,scenario,scenarioSeed,cabin,rows,seatsPerRow,totalSeats,passengers,occupancyPercent,minHeadway,maxHeadway,completedTicks,completed,passengersSeated,leftMoves,rightMoves,leftMaxOccupied,rightMaxOccupied,leftSeatEvents,rightSeatEvents,leftSingleBlockers,rightSingleBlockers,leftMultipleBlockers,rightMultipleBlockers,leftTemporaryAisleReoccupations,rightTemporaryAisleReoccupations,middleBankReservationRequests,middleBankReservationGranted,middleBankReservationDenied,simultaneousMiddleBankConflicts,averageWaitingTicks,longestWaitingTicks,longestWaitingPassenger,stalled,ticksWithoutNewSeat,remainingWaitingToEnter,remainingMovingInAisle,remainingWaitingAtRow,remainingInSeatEvent,dominantBlockingReason,dominantBlockingReasonCount,stalledPassengerId,stalledRow,stalledAisle,longestDependencyChainLength,longestDependencyChain,dependencyRootPassengerId,dependencyTerminalReason,passengersIndirectlyAffected,passengersWithDirectBlocker,totalBlockedTicks,totalStationaryTicks,totalSeatEventRequests,totalFailedSeatEventStarts,criticalBlockerPassengerId,criticalBlockerIdentity,criticalBlockerDirectFanOut,criticalBlockerTotalDescendants,criticalBlockerTreeSize,criticalBlockerTreeDepth,frozenComponentCount,terminalRowEventNodeCount,unresolvedInternalPassengers,unresolvedOutsidePassengers,unresolvedInternalNotInCriticalTree,criticalBlockerTree," +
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
        // use "\n". The experiment number, frozen-architecture flag and experiment seed are fixed
        // text, not read from the result. The scheduler-evidence section prints releaseImminent
        // and lastClusteredCandidateId fields under its labels, so trace a printed value by the
        // field read rather than by the label.
        String report = "\n" +
                "============================================================\n" +
                "WHOLE-CABIN HYBRID BOARDING SCENARIO\n" +
                "RESEARCH EXPERIMENT " + String.format(Locale.ROOT, "%02d", 67) + "\n" +
                "RUNTIME OPERATIONAL CONFIGURATION CONSOLIDATION\n" +
                "============================================================\n" +
                "Date/Time: " + timestamp + "\n" +
                "Experiment mode: " + result.experimentMode + "\n" +
                "Frozen architecture enabled: true\n" +
                "Experiment seed: 9783790101901\n" +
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
        "Deterministic replay mode: " + result.guardedForwardYieldEnabled + "\n" +
                "Normal candidates examined: " + result.releaseImminentEvaluations + "\n" +
                "Precedence substitutions made: " + result.releaseImminentWindowsActivated + "\n" +
                "Dependency chains followed: " + result.releaseImminentTilesClustered + "\n" +
                "Blocked by waiting-row occupant: " + result.releaseImminentPassengerHolds + "\n" +
                "Substituted events started: " + result.releaseImminentNextTickEventStarts + "\n" +
        "Occupied-space rejections: " + result.releaseImminentWindowsWithoutEvent + "\n" +
        "Maximum scheduling-chain depth: " + result.lastClusteredCandidateId + "\n" +
                "============================================================\n";

        // Appends the finished block, which ends with a separator rule and a newline, through the
        // same appendLine helper used for the CSV header, here with the text report's path.
        appendLine(HUMAN_RESULTS_PATH, report);
    }

}
