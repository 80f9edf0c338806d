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
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class WholeCabinHybridBoardingSimulation {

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

    enum AisleSide {
        LEFT,
        RIGHT;
    }

    enum PassengerState {
        WAITING_TO_ENTER,
        MOVING_IN_AISLE,
        WAITING_AT_ROW,
        IN_SEAT_EVENT,
        SEATED;
    }

    enum DatasetMode {
        STANDARD_DETERMINISTIC_DATASET,
        FINAL_TWO_ROW_RISK_DISPERSION_DATASET,
        FINAL_TWO_ROW_SAME_ROW_PRESERVATION_DATASET
    }

    /**
     * Pairs a candidate passenger id with a set of row indices; protects reports whether a row is
     * in that set.
     */
    static final class ReleaseImminentWindow {
        final int candidatePassengerId;
        final Set<Integer> protectedTiles;

        ReleaseImminentWindow(int candidatePassengerId, Set<Integer> protectedTiles) {
            this.candidatePassengerId = candidatePassengerId;
            this.protectedTiles = protectedTiles;
        }

        boolean protects(int row) {
            return protectedTiles.contains(row);
        }
    }

    final ScenarioConfig config;
    final Random random;
    final int rows;
    final char[] seatLetters;
    /**
     * Keyed by passenger id; ids are inserted as 0..n-1, so iteration order is id order and the
     * shuffles over it repeat for a given random stream.
     */
    final Map<Integer, Passenger> passengers = new LinkedHashMap<>();
    /**
     * Indexed [row][seatIndex] and holds a passenger id, or -1 for an empty seat, as read by
     * currentBlockerIds.
     */
    final int[][] seats;
    final AisleContext left;
    final AisleContext right;
    /**
     * Indexed by row; -1 means no reservation, otherwise only that passenger may start a
     * middle-bank seat event in the row.
     */
    final int[] middleBankReservedByPassenger;

    int currentTick = 0;
    /**
     * Starts at cohort 2, the highest row band, and only ever decreases as cohorts drain.
     */
    int activeCoarseCohort = 2;
    int activeLocalRegion = 1;
    AisleSide preferredAdmissionSide = AisleSide.LEFT;
    boolean stallDetected = false;
    int precedenceRejectedBoundary = 0;
    int precedenceRejectedOccupiedSpace = 0;
    int precedenceRejectedReservation = 0;
    int releaseImminentWindowsWithoutEvent = 0;
    int lastProtectionTick = -1;
    /**
     * -1 means no candidate is pending; runScenario clears it and counts a window without an event
     * once more than one tick has passed since lastProtectionTick.
     */
    int pendingClusteredCandidateId = -1;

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
    static void printCriticalPassengerPosition(int id, WholeCabinHybridBoardingSimulation same, WholeCabinHybridBoardingSimulation dispersion) {
        Passenger p = same.passengers.get(id);
        if (p == null) {
            System.out.println("P" + id + ": not present in isolated manifest");
            return;
        }
        AisleContext sameCtx = p.servingAisle == AisleSide.LEFT ? same.left : same.right;
        AisleContext disperCtx = p.servingAisle == AisleSide.LEFT ? dispersion.left : dispersion.right;
        List<Integer> sameList = new ArrayList<>(sameCtx.entryQueue);
        List<Integer> disperList = new ArrayList<>(disperCtx.entryQueue);
        int samePos = sameList.indexOf(id) + 1;
        int disperPos = disperList.indexOf(id) + 1;
        System.out.println(describeAdmissionPassenger(same, id)
                + " | standardPosition=" + samePos
                + " | dispersionPosition=" + disperPos
                + " | displacement=" + String.format(Locale.ROOT, "%+d", disperPos - samePos));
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
        while (!allPassengersSeated() && currentTick < 30000) {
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
        if (c.entryCooldown > 0 || c.aisle[0] != -1) {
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

        if (c.aisle[0] != -1) {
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
            if (occupant == -1) {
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
        if (occupant == -1) {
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
        return nextRow < aisle.length && aisle[nextRow] == -1;
    }

    ReleaseImminentWindow buildReleaseImminentWindow(AisleContext c, int[] snapshot) {
        return null;
    }

    List<Integer> currentBlockerIds(Passenger target) {
        List<Integer> blockers = new ArrayList<>();
        // Empty blocking seats (-1) are skipped, so the list holds only seated passengers.
        for (int seatIndex : findBlockingSeatIndices(target)) {
            int blockerId = seats[target.row][seatIndex];
            if (blockerId != -1) {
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
            if (c.aisle[row] != -1) {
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

}
