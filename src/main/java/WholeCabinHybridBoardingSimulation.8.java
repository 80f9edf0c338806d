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
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WholeCabinHybridBoardingSimulation {

    /**
     * The code treats WAITING_AT_ROW together with lastAislePosition == row as standing at one's
     * own row. Local member counting ignores SEATED and WAITING_TO_ENTER.
     */
    enum PassengerState {
        WAITING_TO_ENTER,
        MOVING_IN_AISLE,
        WAITING_AT_ROW,
        IN_SEAT_EVENT,
        SEATED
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
     * One record is appended for every successful scored selection, so episodes are in selection
     * order. The mutable flags start false, and upstreamStartedTick starts at -1.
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

        GatekeeperEpisode(int id, int upstreamId, int gatekeeperId,
                                 AisleSide aisle, int expectedReleaseTile, int selectionTick,
                                 int seatedAtSelection,
                                 String chain) {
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
     * A snapshot of one candidate during scoring. As built, score is always equal to
     * directReleases.
     */
    static final class PriorityGatekeeper {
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

    final ScenarioConfig config;
    final int rows;

    final Map<Integer, Passenger> passengers = new LinkedHashMap<>();

    // Middle-bank reservation holder per row.
    final int[] middleBankReservedByPassenger;

    /**
     * Stamps region creation and last sighting, as well as the selection tick of each episode.
     */
    int currentTick = 0;

    /**
     * These precedence counters are also advanced by scoredGatekeeperCandidate, which records each
     * of its selections as a two-step chain.
     */
    int precedenceCandidatesExamined = 0;
    int precedenceBlockedByRowEvent = 0;
    int precedenceChainsFollowed = 0;
    int precedenceMaximumChainDepth = 0;
    int precedenceSubstitutionsMade = 0;
    String lastPrecedenceChain = "NONE";


    final List<GatekeeperEpisode> gatekeeperEpisodes = new ArrayList<>();
    int nextGatekeeperEpisodeId = 1;

    // Gatekeeper priority heuristic: several eligible gatekeepers are scored; not first-valid nearest.
    int priorityCandidatesEvaluated = 0;
    int priorityEligibleGatekeepers = 0;
    int prioritySelectionsMade = 0;
    int prioritySelectionsDifferentFromFirstValid = 0;
    int prioritySelectedScoreTotal = 0;
    int priorityHighestSelectedScore = 0;
    int priorityDirectReleasesTotal = 0;
    int priorityQueuedBehindTotal = 0;

    /**
     * Iteration follows insertion order, so regions are matched and closed in creation order.
     */
    final Map<String, DependencyRegion> activeDependencyRegions = new LinkedHashMap<>();
    int nextDependencyRegionId = 1;
    int lifecycleRegionsCreated = 0;
    int lifecycleRegionUpdates = 0;
    int lifecycleRegionsDissolved = 0;
    int lifecycleReconstructionsAvoided = 0;
    int lifecycleLargestLifetime = 0;
    int lifecycleMaxSimultaneousActive = 0;
    String lastLifecycleEvent = "NONE";
    int lifecycleRegionsDissolvedBeforeConfirmation = 0;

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
            if (id == -1 || id == gatekeeper.id) continue;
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
            if (ctx.aisle[pos] != -1) count++;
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
                if (id == -1) continue;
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
            if (id == -1) continue;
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
            int distance = Math.max(1, gk.row - upstream.row);
            // Score is the number of blocked row events released directly; ties prefer fewer
            // own blockers, then the lower passenger id.
            int score = direct;
            PriorityGatekeeper candidate = new PriorityGatekeeper(gk, score, direct, queued);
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
            if (id != -1) members.add(id);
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
            int candidateScore = shared;
            if (best == null || candidateScore > score || (candidateScore == score && r.id < best.id)) {
                best = r;
                score = candidateScore;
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
        int fromTile = Math.max(0, r.startTile - 1);
        int toTile = Math.min(rows - 1, r.endTile + 1);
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
            if (id != -1) {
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

}
