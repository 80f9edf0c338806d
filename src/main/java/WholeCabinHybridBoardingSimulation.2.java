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
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class WholeCabinHybridBoardingSimulation {
    // ═══════════════════════════════════════════════════════════════════
    // Paths
    // ═══════════════════════════════════════════════════════════════════

    static final Path HUMAN_RESULTS_PATH = Paths.get("C:\\Intel\\airline\\results.txt");
    /**
     * Both outputs are fixed absolute paths. main prepares the directory and CSV header once,
     * before any scenario runs, so results from every scenario in the run end up in these same two
     * files.
     */
    static final Path CSV_RESULTS_PATH = Paths.get("C:\\Intel\\airline\\results.csv");

    /**
     * Each side gets its own AisleContext. LEFT is also the starting value of
     * preferredAdmissionSide.
     */
    enum AisleSide {
        LEFT, RIGHT
    }

    /**
     * A SeatEvent always begins in BLOCKERS_STAND, the phase set by its field initialiser.
     */
    enum EventPhase {
        BLOCKERS_STAND,
        BLOCKERS_ENTER_AISLE,
        TARGET_SITS,
        BLOCKERS_RESEAT,
        COMPLETE
    }

    /**
     * Categories for a FinalSnapshotAnalysis. A new analysis starts as UNCLASSIFIED, so that value
     * means no category was assigned.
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

    /**
     * Each policy is tied to exactly one DatasetMode. createSimulationForPolicy uses that mode to
     * derive the scenario config, and main multiplies values().length by the scenario count to
     * report total executions: 30 × 3 = 90.
     */
    enum DeterministicPolicyPlugin {
        REFERENCE_ADMISSION_ORDER(
                DatasetMode.STANDARD_DETERMINISTIC_DATASET),

        TWO_ROW_RISK_DISPERSION_ADMISSION_ORDER(
                DatasetMode.FINAL_TWO_ROW_RISK_DISPERSION_DATASET),

        TWO_ROW_SAME_ROW_PRESERVATION_ADMISSION_ORDER(
                DatasetMode.FINAL_TWO_ROW_SAME_ROW_PRESERVATION_DATASET);

        /**
         * This is the only link between a policy and the config it runs on.
         * policyPluginRouteConforms checks a simulation against this value.
         */
        final DatasetMode datasetMode;

        DeterministicPolicyPlugin(DatasetMode datasetMode) {
            this.datasetMode = datasetMode;
        }
    }

    /**
     * A tracked span of aisle tiles on one side, anchored on one passenger.
     * activeDependencyRegions keeps these under string keys, and the mutable fields let one region
     * be updated across ticks instead of being rebuilt.
     */
    static final class DependencyRegion {
        final int id;
        final AisleSide side;

        int anchorPassengerId;
        int startTile;
        int endTile;
        int occupiedCount;

        /**
         * Insertion order is kept, and repeated ids from the constructor's collection collapse
         * into one entry.
         */
        final LinkedHashSet<Integer> memberPassengerIds = new LinkedHashSet<>();

        int createdTick;
        int lastSeenTick;
        int updates;
        boolean confirmationReached;
        String lastNegativeEvaluationSignature;

        DependencyRegion(
                int id,
                AisleSide side,
                int anchorPassengerId,
                int startTile,
                int endTile,
                int occupiedCount,
                Collection<Integer> memberIds,
                int createdTick) {
            this.id = id;
            this.side = side;
            this.anchorPassengerId = anchorPassengerId;
            this.startTile = startTile;
            this.endTile = endTile;
            this.occupiedCount = occupiedCount;
            this.memberPassengerIds.addAll(memberIds);
            this.createdTick = createdTick;
            // A new region counts as seen on the tick it was created, so its lifetime starts at 1
            // and not 0.
            this.lastSeenTick = createdTick;
        }

        /**
         * Inclusive tick count, clamped to at least 1. For example, created at tick 10 and read at
         * tick 12 gives 12 − 10 + 1 = 3. A currentTick earlier than createdTick also yields 1.
         */
        int lifetime(int currentTick) {
            return Math.max(1, currentTick - createdTick + 1);
        }
    }

    /**
     * Difference counts between a reference run's admission order and an alternative's, with
     * separate left and right fields. analyseAdmissionPerturbation fills one instance for both
     * aisles. main then overwrites the family and rule, so the "UNCLASSIFIED" and "UNPREDICTED"
     * defaults only remain if those steps are skipped.
     */
    static final class AdmissionPerturbationSignature {
        int leftDifferingPositions;
        int rightDifferingPositions;
        int leftFirstDivergence;
        int rightFirstDivergence;

        int protectedPassengersMovedLater;
        int protectedPassengersMovedEarlier;

        int maximumProtectedDelay;
        int maximumProtectedAdvance;

        /**
         * "NONE" stays in place when no protected passenger was moved later or earlier.
         */
        String mostDelayedProtectedPassenger = "NONE";
        String mostAdvancedProtectedPassenger = "NONE";

        int sameRowProtectedAdjacenciesBroken;
        int sameRowProtectedAdjacenciesCreated;
        int rearBoundaryOrderInversions;

        String perturbationFamily = "UNCLASSIFIED";
        String predictedOutcomeRule = "UNPREDICTED";
    }

    /**
     * Every field starts at a neutral default: UNCLASSIFIED text, zero counts, false flags and
     * empty lists. A fresh instance therefore reads as nothing found.
     */
    static final class FinalSnapshotAnalysis {
        FinalSnapshotDependencyType type =
                FinalSnapshotDependencyType.UNCLASSIFIED;

        String prerequisite = "UNCLASSIFIED";

        int requiredBlockers = 0;

        final List<Integer> requiredTiles =
                new ArrayList<>();

        final List<Integer> unavailableTiles =
                new ArrayList<>();

        final List<Integer> occupantIds =
                new ArrayList<>();

        final List<Integer> rowEventChain =
                new ArrayList<>();

        String terminalCondition = "UNCLASSIFIED";

        /**
         * These flags stay false unless the analysis sets them, so false can mean either not found
         * or not evaluated.
         */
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
     * Records one gatekeeper selection: who was chosen, which upstream passenger it should free,
     * and the state at selection time. The final fields capture the selection, and the mutable
     * ones track outcome afterwards.
     */
    static final class GatekeeperEpisode {
        final int id;
        final int upstreamId;
        final int gatekeeperId;
        final AisleSide aisle;
        final int expectedReleaseTile;
        final int selectionTick;
        final int seatedAtSelection;
        final String chain;
        boolean gatekeeperStarted;
        boolean releaseConfirmed;
        /**
         * −1 means the upstream passenger has not started yet. Any tick recorded later is at least
         * 0, so the sentinel cannot clash with a real tick.
         */
        int upstreamStartedTick = -1;
        int gainAt10Ticks;
        boolean closed;

        GatekeeperEpisode(int id, int upstreamId, int gatekeeperId, AisleSide aisle,
                          int expectedReleaseTile, int selectionTick,
                          int seatedAtSelection, String chain) {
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
            Arrays.fill(aisle, -1);
            for (int i = 0; i < 6; i++) {
                zoneQueues.add(new ArrayDeque<>());
            }
        }
    }

    /**
     * LinkedHashMap keeps passengers in insertion order, so iterating over them is repeatable
     * between runs.
     */
    final Map<Integer, Passenger> passengers = new LinkedHashMap<>();
    final Map<Integer, Integer> earliestAdmissionTickByPassenger = new HashMap<>();
    /**
     * One row per cabin row and one column per seat letter. The constructor fills every cell with
     * −1 to mark it empty.
     */
    final int[][] seats;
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
        for (int[] row : seats) Arrays.fill(row, -1);
        this.left = new AisleContext(AisleSide.LEFT, rows);
        this.right = new AisleContext(AisleSide.RIGHT, rows);
        this.middleBankReservedByPassenger = new int[rows];
        Arrays.fill(middleBankReservedByPassenger, -1);
        // Entries start as null, meaning no aisle holds the row. This pairs with −1 in
        // middleBankReservedByPassenger.
        this.middleBankReservedByAisle = new AisleSide[rows];
    }

    final ScenarioConfig config;
    final Random random;
    final int rows;
    final char[] seatLetters;
    /**
     * Starts at 0 and belongs to this instance only. Each of the three paired simulations keeps
     * its own clock.
     */
    int currentTick = 0;
    // Coarse cohort and local region tracking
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
    boolean stallDetected = false;

    // Blocking diagnostics aggregated per scenario.
    final Map<String, Integer> blockingReasonCounts = new LinkedHashMap<>();
    final Map<String, Integer> prerequisiteFailureCounts = new LinkedHashMap<>();
    int totalYieldTileOccupiedFailures = 0;
    int totalRearBoundaryFailures = 0;
    int totalReservationFailures = 0;
    int totalActiveEventDeferrals = 0;
    int totalArbitrationLosses = 0;

    // Blocker-first precedence counters.
    int precedenceCandidatesExamined = 0;
    int precedenceBlockedByRowEvent = 0;
    int precedenceChainsFollowed = 0;
    int precedenceMaximumChainDepth = 0;
    int precedenceSubstitutionsMade = 0;
    int precedenceSubstitutedEventsStarted = 0;

    int precedenceRejectedBoundary = 0;
    int precedenceRejectedOccupiedSpace = 0;
    int precedenceRejectedReservation = 0;
    String lastPrecedenceChain = "NONE";

    // Structural gatekeeper episodes.
    final List<GatekeeperEpisode> gatekeeperEpisodes = new ArrayList<>();
    int nextGatekeeperEpisodeId = 1;
    int gatekeeperRepeatedSelections = 0;
    int gatekeeperConfirmedReleaseTiles = 0;
    int gatekeeperUpstreamStartsWithin1 = 0;
    int gatekeeperUpstreamStartsWithin2 = 0;
    int gatekeeperUpstreamStartsWithin5 = 0;
    int gatekeeperUpstreamStartsWithin10 = 0;
    int gatekeeperEpisodesWithoutEffect = 0;
    int gatekeeperHighestTenTickGain = 0;
    int gatekeeperHighestValueEpisodeId = -1;

    // Structural priority ranking counters.
    int priorityCandidatesEvaluated = 0;
    int priorityEligibleGatekeepers = 0;
    int prioritySelectionsMade = 0;
    int prioritySelectionsDifferentFromFirstValid = 0;
    int prioritySelectedScoreTotal = 0;
    int priorityHighestSelectedScore = 0;
    int priorityDirectReleasesTotal = 0;
    int priorityQueuedBehindTotal = 0;

    // Rearward yield counters.
    int rearwardYieldAttempts = 0;
    int rearBoundaryFailuresEncountered = 0;

    // Forward-yield fallback counters.
    int forwardYieldFallbackEvaluations = 0;
    int forwardYieldFallbackGrants = 0;
    int forwardYieldFallbackOccupiedRejections = 0;
    int forwardYieldEventsStarted = 0;
    int forwardYieldEventsCompleted = 0;
    int blockersStagedTowardCockpit = 0;
    final Set<Integer> forwardYieldEventPassengers = new LinkedHashSet<>();

    // Forward-yield guard counters.
    int forwardYieldGuardEvaluations = 0;
    int forwardYieldGuardApprovals = 0;
    int forwardYieldGuardRejections = 0;
    int guardRejectedWaitingRowPassenger = 0;
    int guardRejectedVulnerableMover = 0;
    int guardRejectedReservationConflict = 0;

    // Congestion cluster counters.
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
    String lastCongestionCluster = "NONE";

    // Dependency-region lifecycle tracking.
    final Map<String, DependencyRegion> activeDependencyRegions = new LinkedHashMap<>();
    int nextDependencyRegionId = 1;
    int lifecycleRegionsCreated = 0;
    int lifecycleRegionUpdates = 0;
    int lifecycleRegionsDissolved = 0;
    int lifecycleReconstructionsAvoided = 0;
    int lifecycleLargestLifetime = 0;
    int lifecycleMaxSimultaneousActive = 0;
    int lifecycleRegionsActiveAtEnd = 0;
    String lastLifecycleEvent = "NONE";

    // Region confirmation counters.
    int lifecycleConfirmationDeferrals = 0;
    int lifecycleRegionsConfirmed = 0;
    int lifecycleRegionsDissolvedBeforeConfirmation = 0;
    int stateChangeEvaluationsSuppressed = 0;
    int stateChangesReopeningEvaluation = 0;

    // Coarse-region priority tournament.
    int regionPriorityCompetitions = 0;
    int regionPriorityRegionsRanked = 0;
    int regionPrioritySelections = 0;
    int regionPriorityLowerRankDeferrals = 0;
    int regionPriorityHighestScore = 0;
    int regionPrioritySelectedScoreTotal = 0;
    int regionPriorityLeftWins = 0;
    int regionPriorityRightWins = 0;
    int regionPriorityTies = 0;
    String lastRegionPriorityDecision = "NONE";
    /**
     * null here means no aisle has been marked priority-eligible for the current tick.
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
    int pendingClusteredCandidateId = -1;
    final Set<Integer> releaseImminentAttemptedCandidates = new LinkedHashSet<>();

    // Per-row middle-bank reservation: the passenger and the aisle holding it.
    final int[] middleBankReservedByPassenger;
    final AisleSide[] middleBankReservedByAisle;
    int middleBankReservationRequests = 0;

    int middleBankReservationGranted = 0;

    int middleBankReservationDenied = 0;

    int simultaneousMiddleBankConflicts = 0;

    /**
     * Generates the scenarios, runs every policy on each one, and reports per scenario. After the
     * loop it prints the audits and summaries over all results.
     */
    public static void main(String[] args) {
        final int EXPERIMENT_COUNT = 30;
        // One fixed-seed generator feeds every scenario in turn. The config for scenario k depends
        // on every draw made before it, so adding or reordering draws changes all later scenarios.
        Random experiment67Rng = new Random(9783790101901L);
        List<ScenarioResult> allResults = new ArrayList<>();

        // The output directory and CSV header are prepared before the banner and before any result
        // is appended.
        ensureResultsDirectory();
        ensureCsvHeader();

        // The banner's profile lines are literal text. Only the two enabledText calls and the
        // execution count (30 × 3 = 90) are computed here.
        System.out.println(
                "============================================================\n"
                        + "WHOLE-CABIN HYBRID BOARDING SIMULATION\n"
                        + "RESEARCH EXPERIMENT " + String.format(Locale.ROOT, "%02d", 67) + "\n"
                        + "RUNTIME OPERATIONAL CONFIGURATION CONSOLIDATION\n"
                        + "BUILD TAG: STRESS-EXP67-RUNTIME-OPERATIONAL-CONFIGURATION-CONSOLIDATION-AUDIT-001\n"
                        + "CURRENT EXECUTION MODEL: one admission-order policy executes per run.\n"
                        + "CURRENT GUARANTEE: deterministic replay and evidence provenance preserved.\n"
                        + "RUNTIME OPERATIONAL CONFIGURATION\n"
                        + "  Boarding threshold: 85%\n"
                        + "  Policy catalogue: " + enabledText(true) + "\n"
                        + "  Recommendation engine: " + enabledText(true) + "\n"
                        + "  Precedence profile: STANDARD\n"
                        + "  Future timing profile: RESERVED_NOT_EXECUTABLE\n"
                        + "  Future human behaviour profile: RESERVED_NOT_EXECUTABLE\n"
                        + "  Cumulative policy composition: " + enabledText(false) + "\n"
                        + "============================================================\n"
                        + "Experiment seed: 9783790101901\n"
                        + "Scenario pairs scheduled: 30\n"
                        + "Total scenario executions: " + (EXPERIMENT_COUNT * DeterministicPolicyPlugin.values().length) + "\n"
                        + "Human-readable log: " + HUMAN_RESULTS_PATH + "\n"
                        + "CSV dataset: " + CSV_RESULTS_PATH + "\n"
                        + "Console output: external/IDE capture only\n"
                        + "============================================================\n"
        );

        System.out.println("Experiment seed: 9783790101901");

        // These lists collect one signature per scenario for each alternative policy, 30 each, for
        // the audit after the loop.
        List<AdmissionPerturbationSignature> experiment63RiskSignatures = new ArrayList<>();
        List<AdmissionPerturbationSignature> experiment65SameRowSignatures = new ArrayList<>();

        for (int experiment = 1; experiment <= EXPERIMENT_COUNT; experiment++) {
            ScenarioConfig config = randomScenarioConfig(experiment, experiment67Rng);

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

            experiment63RiskSignatures.add(twoRowRiskSignature);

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

            experiment65SameRowSignatures.add(sameRowSignature);

            printExperiment63PreMovementPolicySignature(
                    experiment,
                    DeterministicPolicyPlugin.TWO_ROW_RISK_DISPERSION_ADMISSION_ORDER,
                    twoRowRiskSignature
            );

            printExperiment63PreMovementPolicySignature(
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
            printExperiment63PolicyComparison(
                    referenceResult,
                    twoRowRiskResult,
                    twoRowRiskSignature,
                    DeterministicPolicyPlugin.TWO_ROW_RISK_DISPERSION_ADMISSION_ORDER
            );

            printExperiment63PolicyComparison(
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
                experiment63RiskSignatures,
                experiment65SameRowSignatures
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
     * object, so each aisle writes its own fields and any shared counters add up across both. main
     * passes the alternative-policy simulation as standardSimulation.
     */
    static AdmissionPerturbationSignature analyseAdmissionPerturbation(
            WholeCabinHybridBoardingSimulation referenceSimulation,
            WholeCabinHybridBoardingSimulation standardSimulation
    ) {
        AdmissionPerturbationSignature signature =
                new AdmissionPerturbationSignature();

        analyseAislePerturbation(
                referenceSimulation,
                standardSimulation,
                AisleSide.LEFT,
                signature
        );

        analyseAislePerturbation(
                referenceSimulation,
                standardSimulation,
                AisleSide.RIGHT,
                signature
        );

        return signature;
    }
}
