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
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WholeCabinHybridBoardingSimulation {
    final ScenarioConfig config;

    /**
     * Only SEATED counts toward completion; WAITING_TO_ENTER, WAITING_AT_ROW and IN_SEAT_EVENT are
     * the states that accrue waiting ticks.
     */
    enum PassengerState {
        WAITING_TO_ENTER,
        MOVING_IN_AISLE,
        WAITING_AT_ROW,
        IN_SEAT_EVENT,
        SEATED
    }

    /**
     * One seating event at a row; blockerPassengerIds and blockerSeatIndices are parallel lists,
     * so position i in both describes the same blocker.
     */
    static final class SeatEvent {
        final Passenger target;
        final int rowIndex;
        final List<Integer> blockerPassengerIds;
        final List<Integer> blockerSeatIndices;
        /**
         * Filled by placeBlockersInAisle and read by reseatBlockers to find which tile each
         * blocker must vacate.
         */
        final Map<Integer, Integer> blockerYieldTileByPassenger = new LinkedHashMap<>();
        /**
         * False puts yield tiles at higher aisle indices than the row (rowIndex + offset); true
         * puts them at lower indices.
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

    final Map<Integer, Passenger> passengers = new LinkedHashMap<>();
    /**
     * Indexed [row][seatIndex]; holds a passenger id, or -1 while the seat is empty or its
     * occupant has stepped out.
     */
    final int[][] seats;
    final AisleContext left;
    final AisleContext right;

    int currentTick = 0;
    int lastSeatedCount = 0;
    /**
     * Tick at which the seated count last rose above lastSeatedCount; the watchdog measures stalls
     * from here.
     */
    int lastSeatProgressTick = 0;
    boolean stallDetected = false;
	/**
	 * Fed by recordBlockingReason, which skips null and "NONE", so every key has a count of at
	 * least one.
	 */
	final Map<String, Integer> blockingReasonCounts = new LinkedHashMap<>();
	int forwardYieldEventsCompleted = 0;
	int blockersStagedTowardCockpit = 0;
	/**
	 * seatTargetPassenger removes a target from this set and counts the removal, so each entry
	 * adds to forwardYieldEventsCompleted at most once.
	 */
	final Set<Integer> forwardYieldEventPassengers = new LinkedHashSet<>();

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
            if (context.aisle[tile] != -1)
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
            seats[event.rowIndex][seatIndex] = -1;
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
			context.aisle[event.rowIndex] = -1;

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
				context.aisle[yieldTile] = -1;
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
            if (pid != -1)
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
            if (id != -1)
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
		if (currentTick - lastSeatProgressTick >= 1500) {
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

}
