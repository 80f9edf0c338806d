/*
 * Turns finished boarding-scenario results into reports: one quoted, comma-separated row per
 * scenario in a CSV file, plain-text batch summaries and paired comparisons in a results text
 * file, and matching console lines. Every file write goes through appendLine, which opens, appends
 * to and closes the target on each call, so the methods share no state beyond the two fixed paths
 * and can run in any order. CSV rows are positional, so each row's column order must match the
 * rows already in the appended file. Text for the console and for the file comes from the same
 * builders, so both outputs agree.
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
import java.util.List;
import java.util.Locale;

public class WholeCabinHybridBoardingSimulation {
    /**
     * Fixed destinations. The parent directory must already exist, because
     * StandardOpenOption.CREATE only creates the file itself, and every run appends to whatever
     * these files already hold.
     */
    static final Path HUMAN_RESULTS_PATH = Paths.get("C:\\Intel\\airline\\results.txt");
    static final Path CSV_RESULTS_PATH = Paths.get("C:\\Intel\\airline\\results.csv");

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
                String.valueOf(67),
                csv("RUNTIME OPERATIONAL CONFIGURATION CONSOLIDATION"),
                csv(timestamp),
                String.valueOf(9783790101901L),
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
                String.valueOf(r.releaseImminentEvaluations),
                String.valueOf(r.releaseImminentWindowsActivated),
                String.valueOf(r.releaseImminentTilesClustered),
                String.valueOf(r.releaseImminentPassengerHolds),
                String.valueOf(r.releaseImminentNextTickEventStarts),
                String.valueOf(r.releaseImminentWindowsWithoutEvent),
                String.valueOf(r.lastClusteredCandidateId),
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
                + "RESEARCH EXPERIMENT " + String.format(Locale.ROOT, "%02d", 67)
                + "\n" + "RUNTIME OPERATIONAL CONFIGURATION CONSOLIDATION"
                + "\n" + "************************************************************\n"
                + "Experiment seed: " + 9783790101901L + "\n"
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
                30,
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
                    + String.format(Locale.ROOT, "%02d", 67)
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
                + String.format(Locale.ROOT, "%02d", 67));
        System.out.println("RUNTIME OPERATIONAL CONFIGURATION CONSOLIDATION");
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
