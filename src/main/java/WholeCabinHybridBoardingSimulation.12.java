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
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WholeCabinHybridBoardingSimulation {
    /**
     * Number of cabin rows; calculateRowZoneConcentration derives its two reference rows from it.
     */
    final int rows;

    enum AisleSide { LEFT, RIGHT }

    enum PassengerState {
        WAITING_TO_ENTER, MOVING_IN_AISLE, WAITING_AT_ROW, IN_SEAT_EVENT, SEATED
    }

    /**
     * The values match, by name, the terminal condition strings that classifyYieldDependency reads
     * from each DependencyTrace.
     */
    enum YieldDependencyType {
        OPEN_CHAIN_TO_ROW_EVENT,
        CLOSED_PASSENGER_CYCLE,
        REAR_BOUNDARY_LOCK,
        ACTIVE_EVENT_TRANSIENT,
        MIDDLE_BANK_RESERVATION_CHAIN,
        DISCONNECTED_OR_STALE_REFERENCE,
        MIXED_MULTIPLE_YIELD_OCCUPANTS,
        NO_YIELD_OCCUPANT,
        UNCLASSIFIED
    }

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

    /**
     * Insertion order of the LinkedHashMap fixes the iteration order of every counting and
     * analysis loop below, so repeated runs visit passengers in the same order.
     */
    final Map<Integer, Passenger> passengers = new LinkedHashMap<>();
    /**
     * seats[row][seatIndex] holds the occupying passenger id, or -1 when the seat is empty.
     */
    final int[][] seats;
    final AisleContext left;
    final AisleContext right;
    /**
     * Indexed by row; -1 means no middle-bank reservation, any other value is the id of the
     * passenger holding it.
     */
    final int[] middleBankReservedByPassenger;
    int currentTick = 0;
    final List<GatekeeperEpisode> gatekeeperEpisodes = new ArrayList<>();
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
    int gatekeeperHighestValueEpisodeId = -1;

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
        int startId = occupantIds.get(0).intValue();
        // A start id with no node, such as -1 for a tile past the rear, makes the answer false.
        if (!links.containsKey(startId)) {
            return false;
        }
        Set<Integer> visited = new LinkedHashSet<>();
        Deque<Integer> frontier = new ArrayDeque<>();
        frontier.add(startId);
        visited.add(startId);
        while (!frontier.isEmpty()) {
            for (Integer neighbour : links.getOrDefault(frontier.removeFirst().intValue(),
                    Collections.emptySet())) {
                int neighbourId = neighbour;
                if (visited.add(neighbourId)) {
                    frontier.addLast(neighbourId);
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
        for (Integer seat : blockingSeats) {
            int seatIndex = seat;
            int occupantId = seats[passenger.row][seatIndex];
            if (occupantId != -1) {
                blockerIds.add(Integer.valueOf(occupantId));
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
            analysis.requiredTiles.add(Integer.valueOf(tile + 1));
            if (tile >= context.aisle.length) {
                rearBoundaryReached = true;
                analysis.unavailableTiles.add(Integer.valueOf(tile + 1));
                analysis.occupantIds.add(Integer.valueOf(-1));
            } else {
                int occupantId = context.aisle[tile];
                if (occupantId != -1) {
                    analysis.unavailableTiles.add(Integer.valueOf(tile + 1));
                    analysis.occupantIds.add(Integer.valueOf(occupantId));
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
            analysis.rowEventChain.add(Integer.valueOf(current.id));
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
            int occupantId = step.occupantIds.get(0).intValue();
            next = passengers.get(occupantId);
            if (next == null) {
                analysis.terminalCondition = "STALE_OR_DISCONNECTED_REFERENCE";
                break;
            }
            // Reaching another passenger waiting at a row stops the walk, with that passenger
            // appended as the chain's last id.
            if (next.state == PassengerState.WAITING_AT_ROW) {
                analysis.rowEventChain.add(Integer.valueOf(next.id));
                analysis.terminalCondition = "ANOTHER_WAITING_ROW_PASSENGER";
                break;
            }
        }
        // The type comes from this passenger's own tiles, not from where the chain ended; several
        // occupied tiles always give MULTIPLE_MIXED_OCCUPANTS.
        if (analysis.occupantIds.size() > 1) {
            analysis.type = FinalSnapshotDependencyType.MULTIPLE_MIXED_OCCUPANTS;
        } else {
            int occupantId = analysis.occupantIds.get(0).intValue();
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
                analysis.occupantIds.add(Integer.valueOf(passenger.directBlockingPassengerId));
                analysis.type = FinalSnapshotDependencyType.YIELD_TILE_OCCUPIED_BY_MOVING_PASSENGER;
            } else {
                analysis.type = FinalSnapshotDependencyType.STALE_OR_DISCONNECTED_REFERENCE;
            }
            return analysis;
        }
        List<Integer> blockingSeats = findBlockingSeatIndices(passenger);
        int blockerCount = 0;
        for (Integer seat : blockingSeats) {
            int seatIndex = seat;
            if (seats[passenger.row][seatIndex] != -1) {
                blockerCount++;
            }
        }
        analysis.requiredBlockers = blockerCount;
        for (int offset = 1; offset <= blockerCount; offset++) {
            int tile = passenger.row + offset;
            analysis.requiredTiles.add(Integer.valueOf(tile + 1));
            // Unlike analyseFinalSnapshotFor, this returns at the first tile past the rear, so
            // later tiles are not listed.
            if (tile >= context.aisle.length) {
                analysis.type = FinalSnapshotDependencyType.REAR_BOUNDARY_LOCK;
                analysis.unavailableTiles.add(Integer.valueOf(tile + 1));
                analysis.occupantIds.add(Integer.valueOf(-1));
                return analysis;
            }
            int occupantId = context.aisle[tile];
            if (occupantId != -1) {
                analysis.unavailableTiles.add(Integer.valueOf(tile + 1));
                analysis.occupantIds.add(Integer.valueOf(occupantId));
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
                    && context.aisle[episode.expectedReleaseTile] == -1) {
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
}
