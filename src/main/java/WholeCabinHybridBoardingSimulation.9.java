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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WholeCabinHybridBoardingSimulation {

    /**
     * In the code shown, the mover skips IN_SEAT_EVENT passengers and sets WAITING_AT_ROW once a
     * passenger reaches or passes its row tile.
     */
    enum PassengerState {
        WAITING_TO_ENTER,
        MOVING_IN_AISLE,
        WAITING_AT_ROW,
        IN_SEAT_EVENT,
        SEATED
    }

    /**
     * Its flags switch on clustering, the region lifecycle, confirmation, hierarchical priority
     * and state-change gating in the cluster search.
     */
    final ScenarioConfig config;

    /**
     * A span of aisle tiles on one side, tracked across ticks. Once confirmed,
     * lastNegativeEvaluationSignature holds the region's state from a search that found no
     * rescuer, so the same state is not searched again.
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

        /**
         * The member ids are added into the region's own set, and lastSeenTick starts at the
         * creation tick.
         */
        DependencyRegion(int id, AisleSide side, int anchorPassengerId, int startTile, int endTile,
                         int occupiedCount, Collection<Integer> memberPassengerIds, int createdTick) {
            this.id = id;
            this.side = side;
            this.anchorPassengerId = anchorPassengerId;
            this.startTile = startTile;
            this.endTile = endTile;
            this.occupiedCount = occupiedCount;
            this.memberPassengerIds.addAll(memberPassengerIds);
            this.createdTick = createdTick;
            this.lastSeenTick = createdTick;
        }

        /**
         * Counts ticks inclusively with a floor of 1. For a region created at tick 10, the value
         * at tick 12 is 3, the first age that passes the confirmation check. An earlier current
         * tick still yields 1.
         */
        int lifetime(int currentTick) {
            return Math.max(1, currentTick - createdTick + 1);
        }
    }

    /**
     * A set of tiles the mover will not step into this tick, even when they are empty. The set is
     * stored as passed in.
     */
    static final class ReleaseImminentWindow {
        final int candidatePassengerId;
        final Set<Integer> protectedTiles;

        ReleaseImminentWindow(int candidatePassengerId, Set<Integer> protectedTiles) {
            this.candidatePassengerId = candidatePassengerId;
            this.protectedTiles = protectedTiles;
        }

        boolean protects(int tile) {
            return protectedTiles.contains(tile);
        }
    }

    /**
     * Records a chain substitution in which the passenger at a later row tile was picked in place
     * of the upstream anchor. expectedReleaseTile is the anchor's row plus one, and
     * upstreamStartedTick starts at -1.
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

    /**
     * Keyed by passenger id, the same ids the aisle arrays hold. Insertion order is kept.
     */
    final Map<Integer, Passenger> passengers = new LinkedHashMap<>();
    int currentTick = 0;

    /**
     * Maps each failure reason to how often it occurred. Insertion order settles ties in
     * dominantPrerequisiteFailure.
     */
    final Map<String, Integer> prerequisiteFailureCounts = new LinkedHashMap<>();

    /**
     * Chain-walk statistics updated by dependencyAwareCandidate.
     */
    int precedenceCandidatesExamined = 0;
    int precedenceBlockedByRowEvent = 0;
    int precedenceChainsFollowed = 0;
    int precedenceMaximumChainDepth = 0;
    int precedenceSubstitutionsMade = 0;
    int precedenceRejectedBoundary = 0;
    String lastPrecedenceChain = "NONE";

    /**
     * Episodes are only appended in the code shown, and ids start at 1.
     */
    final List<GatekeeperEpisode> gatekeeperEpisodes = new ArrayList<>();
    int nextGatekeeperEpisodeId = 1;
    int gatekeeperRepeatedSelections = 0;

    int congestionClustersDetected = 0;
    int congestionDependencyRegionsDetected = 0;
    int congestionClusterActivationsWithoutIntervention = 0;

    int congestionClusterExecutableCandidates = 0;
    int congestionClusterRejectedCandidates = 0;
    int congestionClusterCandidatesEvaluated = 0;

    int congestionClusterSelections = 0;
    int congestionClusterLargestSize = 0;
    int congestionClusterSelectedReleasePotential = 0;
    String lastCongestionCluster = "NONE";

    /**
     * Read by confirmedRegionForCandidate in insertion order, so ties between equal scores fall to
     * the lower region id.
     */
    final Map<String, DependencyRegion> activeDependencyRegions = new LinkedHashMap<>();
    int lifecycleRegionsCreated = 0;
    String lastLifecycleEvent = "NONE";

    int lifecycleConfirmationDeferrals = 0;
    int lifecycleRegionsConfirmed = 0;
    int stateChangeEvaluationsSuppressed = 0;
    int stateChangesReopeningEvaluation = 0;
    int regionPriorityLowerRankDeferrals = 0;
    /**
     * Per-tick flags. When a competition is flagged, confirmed regions on any other aisle side are
     * deferred in the cluster search.
     */
    AisleSide priorityEligibleAisleThisTick = null;
    boolean priorityCompetitionThisTick = false;

    int releaseImminentPassengerHolds = 0;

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
        int leftGap = 1;
        // Example: aisle [5,-1,7,8,-1,-1,9] with the anchor P8 at tile 3. Going left, tile 2 is
        // occupied, tile 1 is empty but tile 0 is occupied, so the gap is bridged and left becomes
        // 0. Going right, tiles 4 and 5 are both empty, so right stays 3.
        int scan = anchor.lastAislePosition;
        while (scan - 1 >= 0) {
            scan--;
            if (context.aisle[scan] != -1) {
                left = scan;
                continue;
            }
            if (leftGap <= 0 || scan - 1 < 0 || context.aisle[scan - 1] == -1) {
                break;
            }
            leftGap--;
            scan--;
            left = scan;
        }
        int rightGap = 1;
        scan = anchor.lastAislePosition;
        while (scan + 1 < context.aisle.length) {
            scan++;
            if (context.aisle[scan] != -1) {
                right = scan;
                continue;
            }
            if (rightGap <= 0 || scan + 1 >= context.aisle.length || context.aisle[scan + 1] == -1) {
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
            if (context.aisle[tile] != -1) {
                observedOccupants++;
            }
        }
        if (observedOccupants < 3) {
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
            if (age < 3) {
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
            if (occupantId == -1) {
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
                    if (context.aisle[tile2] != -1) {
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
                if (occupantId == -1) {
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
            if (occupantId == -1) {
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
            if (before[next] == -1) {
                if (releaseImminentWindow != null && releaseImminentWindow.protects(next)) {
                    passenger.lastAislePosition = tile;
                    setDirectBlocker(passenger, -1, "RELEASE_IMMINENT_WINDOW_HOLD");
                    releaseImminentPassengerHolds++;
                    continue;
                }
                after[tile] = -1;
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
            if (candidate.lastAislePosition >= region.startTile - 1 && candidate.lastAislePosition <= region.endTile + 1) {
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
}
