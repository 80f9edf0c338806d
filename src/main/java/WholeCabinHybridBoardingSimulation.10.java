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
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WholeCabinHybridBoardingSimulation {

    final ScenarioConfig config;
    /**
     * Bound for rearward yielding: a yield tile at or past this index counts as a rear-boundary
     * failure.
     */
    final int rows;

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

    enum AisleSide {
        LEFT, RIGHT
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
     * Keyed by passenger id; insertion order keeps the guard's scan over all passengers
     * deterministic.
     */
    final Map<Integer, Passenger> passengers = new LinkedHashMap<>();
    /**
     * Indexed [row][seatIndex]; each cell holds the seated passenger's id or -1 when empty.
     */
    final int[][] seats;

    final AisleContext left;
    final AisleContext right;

    // Per-row middle-bank reservation: the passenger id and aisle currently holding each row's middle bank.
    final int[] middleBankReservedByPassenger;
    /**
     * Parallel to the passenger array: null when the row is free, and always cleared together with
     * it.
     */
    final AisleSide[] middleBankReservedByAisle;
    int currentTick = 0;

    int totalYieldTileOccupiedFailures = 0;
    int totalRearBoundaryFailures = 0;
    int totalReservationFailures = 0;
    int totalActiveEventDeferrals = 0;
    int totalArbitrationLosses = 0;
    int precedenceSubstitutedEventsStarted = 0;
    /**
     * Compared by suffix against a candidate's id string: "NONE" means no substitution, and a
     * "CLUSTER|" prefix marks congestion-cluster substitutions.
     */
    String lastPrecedenceChain = "NONE";

    /**
     * A span of aisle tiles from startTile to endTile on one aisle, with its anchor and member
     * passengers; both tick stamps start at the creation tick.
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

        DependencyRegion(int id, AisleSide side, int anchorPassengerId, int startTile,
                         int endTile, int occupiedCount, Collection<Integer> members, int tick) {
            this.id = id;
            this.side = side;
            this.anchorPassengerId = anchorPassengerId;
            this.startTile = startTile;
            this.endTile = endTile;
            this.occupiedCount = occupiedCount;
            this.memberPassengerIds.addAll(members);
            this.createdTick = tick;
            this.lastSeenTick = tick;
        }

        /**
         * Inclusive tick count, never below 1: created at tick 5, it gives 1 at tick 5 and 5 at
         * tick 9, and a tick before creation also gives 1.
         */
        int lifetime(int tick) { return Math.max(1, tick - createdTick + 1); }
    }

    /**
     * An upstream passenger waiting on a gatekeeper; tryStartCandidate sets gatekeeperStarted once
     * the gatekeeper's substituted event starts, and upstreamStartedTick stays -1 until recorded.
     */
    static final class GatekeeperEpisode {
        final int id, upstreamId, gatekeeperId, expectedReleaseTile, selectionTick, seatedAtSelection;
        final AisleSide aisle;
        final String chain;
        boolean gatekeeperStarted, releaseConfirmed, closed;
        int upstreamStartedTick = -1, gainAt10Ticks;
        GatekeeperEpisode(int id, int upstreamId, int gatekeeperId, AisleSide aisle,
                          int expectedReleaseTile, int selectionTick, int seatedAtSelection, String chain) {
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

    final List<GatekeeperEpisode> gatekeeperEpisodes = new ArrayList<>();

    int rearwardYieldAttempts = 0;
    int rearBoundaryFailuresEncountered = 0;
    int forwardYieldFallbackEvaluations = 0;
    int forwardYieldFallbackGrants = 0;
    int forwardYieldFallbackOccupiedRejections = 0;
    int forwardYieldEventsStarted = 0;
    /**
     * A set, so a passenger who starts several forward-yield events is listed once while
     * forwardYieldEventsStarted counts every start.
     */
    final Set<Integer> forwardYieldEventPassengers = new LinkedHashSet<>();
    int forwardYieldGuardEvaluations = 0;
    int forwardYieldGuardApprovals = 0;
    int forwardYieldGuardRejections = 0;
    int guardRejectedWaitingRowPassenger = 0;
    int guardRejectedVulnerableMover = 0;
    int guardRejectedReservationConflict = 0;

    int congestionClusterEventStarts = 0;


    // Diagnostics for hierarchical region-priority arbitration.
    int regionPriorityCompetitions = 0;
    int regionPriorityRegionsRanked = 0;
    int regionPrioritySelections = 0;
    int regionPriorityHighestScore = 0;
    int regionPrioritySelectedScoreTotal = 0;
    int regionPriorityLeftWins = 0;
    int regionPriorityRightWins = 0;
    int regionPriorityTies = 0;
    String lastRegionPriorityDecision = "NONE";
    AisleSide priorityEligibleAisleThisTick = null;
    boolean priorityCompetitionThisTick = false;
    int releaseImminentNextTickEventStarts = 0;
    int lastProtectionTick = -1;
    /**
     * -1 means none; cleared when that passenger starts an event on the tick right after
     * lastProtectionTick.
     */
    int pendingClusteredCandidateId = -1;

    int middleBankReservationRequests = 0;
    int middleBankReservationGranted = 0;
    int middleBankReservationDenied = 0;
    int simultaneousMiddleBankConflicts = 0;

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
        if (started && config.congestionClusteringEnabled && lastPrecedenceChain.startsWith("CLUSTER|") && lastPrecedenceChain.endsWith(String.valueOf(candidate.id))) {
            congestionClusterEventStarts++;
        }
        // A start whose id matches the precedence chain's suffix marks only the first open,
        // not-yet-started episode naming this passenger as gatekeeper.
        if (started && !"NONE".equals(lastPrecedenceChain) && lastPrecedenceChain.endsWith(String.valueOf(candidate.id))) {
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
                if (pid != -1) {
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
            if (pid != -1) {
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
            if (context.aisle[pos] != -1) {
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
            if (pid != -1) {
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
            } else if (context.aisle[releasedPos] != -1) {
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
                if (releasedPos < 0 || context.aisle[releasedPos] != -1) {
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
                if (config.guardedForwardYieldEnabled && forwardSpaceAvailable && !guardedPermission) {
                }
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
            if (context.aisle[releasedPos] != -1) {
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
                if (seats[row][seatIndex] != -1) blockers.add(seatIndex);
            }
        } else if (p.seatIndex >= config.cabin.rightOuterStart) {
            for (int seatIndex = config.cabin.rightOuterStart; seatIndex < p.seatIndex; seatIndex++) {
                if (seats[row][seatIndex] != -1) blockers.add(seatIndex);
            }
        } else if (p.servingAisle == AisleSide.LEFT) {
            for (int seatIndex = config.cabin.middleStart; seatIndex < p.seatIndex; seatIndex++) {
                if (seats[row][seatIndex] != -1) blockers.add(seatIndex);
            }
        } else {
            for (int seatIndex = config.cabin.middleEnd; seatIndex > p.seatIndex; seatIndex--) {
                if (seats[row][seatIndex] != -1) blockers.add(seatIndex);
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

}
