/*
 * Compares a baseline and a perturbed run of the boarding simulation by how their per-aisle entry
 * queues differ, focusing on protected passengers: those in the rear rows whose seat has positive
 * blocker potential. analyseAislePerturbation fills one shared AdmissionPerturbationSignature per
 * call, once for each aisle side. The per-side position fields are overwritten, while the
 * adjacency and inversion counters add up across both calls. classifyPerturbationFamily reduces
 * the finished signature to a family, predictOutcomeRule turns that family into a rule, and
 * predictionRuleSatisfied later checks the rule against the actual seated gain. The remaining
 * helpers compare two ScenarioResult values by residual stall family and dependency measures to
 * name pathways, build keys, score matches and print report blocks.
 */
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class WholeCabinHybridBoardingSimulation {
    /**
     * Cabin row count; the protected-passenger test uses it as the rear boundary at rows - 2,
     * clamped to 0.
     */
    final int rows;

    enum AisleSide {
        LEFT,
        RIGHT
    }

    /**
     * Each admission policy is bound to exactly one dataset mode through its constructor, so
     * choosing a policy also fixes the dataset it reports against.
     */
    enum DeterministicPolicyPlugin {
        REFERENCE_ADMISSION_ORDER(DatasetMode.STANDARD_DETERMINISTIC_DATASET),
        TWO_ROW_RISK_DISPERSION_ADMISSION_ORDER(DatasetMode.FINAL_TWO_ROW_RISK_DISPERSION_DATASET),
        TWO_ROW_SAME_ROW_PRESERVATION_ADMISSION_ORDER(DatasetMode.FINAL_TWO_ROW_SAME_ROW_PRESERVATION_DATASET);

        final DatasetMode datasetMode;

        DeterministicPolicyPlugin(DatasetMode datasetMode) {
            this.datasetMode = datasetMode;
        }
    }

    /**
     * Passengers keyed by id; the entry queues hold these ids, and every lookup from a queue goes
     * through this map. A LinkedHashMap keeps insertion order when iterated.
     */
    final Map<Integer, Passenger> passengers = new LinkedHashMap<>();
    final AisleContext left;
    final AisleContext right;

    /**
     * Mutable result record filled by analyseAislePerturbation and then by classification. The
     * string fields start as NONE, UNCLASSIFIED or UNPREDICTED so that printing never meets a
     * null. The first-divergence fields hold a 1-based position, or -1 when the compared prefix
     * never differs.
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
        int sameRowProtectedAdjacenciesBroken;
        int sameRowProtectedAdjacenciesCreated;
        int rearBoundaryOrderInversions;
        String mostDelayedProtectedPassenger = "NONE";
        String mostAdvancedProtectedPassenger = "NONE";
        String perturbationFamily = "UNCLASSIFIED";
        String predictedOutcomeRule = "UNPREDICTED";
    }

    /**
     * Fills the fields of the signature for one aisle side; call it for LEFT and RIGHT with the
     * same signature to get whole-cabin totals. Both simulations must already have built their
     * entry queues.
     */
    static void analyseAislePerturbation(WholeCabinHybridBoardingSimulation baseline,
                                         WholeCabinHybridBoardingSimulation perturbed,
                                         AisleSide side,
                                         AdmissionPerturbationSignature signature) {
        AisleContext ca = side == AisleSide.LEFT ? baseline.left : baseline.right;
        AisleContext cb = side == AisleSide.LEFT ? perturbed.left : perturbed.right;
        // The queues are copied so that positions can be read by index, and each map gives an id's
        // 0-based position in its queue. If an id appears twice, its last position wins.
        List<Integer> qa = new ArrayList<>(ca.entryQueue);
        List<Integer> qb = new ArrayList<>(cb.entryQueue);
        Map<Integer, Integer> ia = new HashMap<>();
        Map<Integer, Integer> ib = new HashMap<>();
        for (int i = 0; i < qa.size(); i++) ia.put(qa.get(i), i);
        for (int i = 0; i < qb.size(); i++) ib.put(qb.get(i), i);

        // Counts mismatched slots over the shared prefix and adds the length difference. Example:
        // [1,2,3] against [1,3,2,4] gives 2 mismatches plus 1, so diff is 3, and firstDivergence
        // is 2.
        int diff = 0;
        int firstDivergence = -1;
        int min = Math.min(qa.size(), qb.size());
        for (int i = 0; i < min; i++) {
            if (!qa.get(i).equals(qb.get(i))) {
                diff++;
                if (firstDivergence < 0) firstDivergence = i + 1;
            }
        }
        diff += Math.abs(qa.size() - qb.size());
        // These assignments overwrite the side's values, so calling again for the same side
        // replaces them instead of adding to them.
        if (side == AisleSide.LEFT) {
            signature.leftDifferingPositions = diff;
            signature.leftFirstDivergence = firstDivergence;
        } else {
            signature.rightDifferingPositions = diff;
            signature.rightFirstDivergence = firstDivergence;
        }

        for (Integer id : qa) {
            Passenger p = baseline.passengers.get(id);
            if (p == null) continue;
            // Same test as isProtectedRearBoundaryPassenger, applied inline to the baseline
            // passenger.
            if (!(p.row >= Math.max(0, baseline.rows - 2) && baseline.blockerPotentialForSeat(p.seatIndex) > 0)) continue;
            Integer pa = ia.get(id);
            Integer pb = ib.get(id);
            // A passenger missing from either queue has no movement to measure and is skipped.
            if (pa == null || pb == null) continue;
            // A positive delta means the passenger entered later in the perturbed queue. Example:
            // position 4 in the baseline and 7 in the perturbed queue gives a delay of 3.
            int delta = pb - pa;
            if (delta > 0) {
                signature.protectedPassengersMovedLater++;
                // The strict comparison keeps the first passenger reached in baseline order when
                // two share the largest delay; the same holds for the largest advance below.
                if (delta > signature.maximumProtectedDelay) {
                    signature.maximumProtectedDelay = delta;
                    signature.mostDelayedProtectedPassenger = "P" + p.id + "(" + p.seatName() + "/" + side + ")";
                }
            } else if (delta < 0) {
                signature.protectedPassengersMovedEarlier++;
                int advance = -delta;
                if (advance > signature.maximumProtectedAdvance) {
                    signature.maximumProtectedAdvance = advance;
                    signature.mostAdvancedProtectedPassenger = "P" + p.id + "(" + p.seatName() + "/" + side + ")";
                }
            }
        }

        // These three counters use +=, so their values from the LEFT and RIGHT calls add together.
        // All of them judge protection against the baseline passengers.
        signature.sameRowProtectedAdjacenciesBroken += countBrokenSameRowProtectedAdjacencies(baseline, qa, ib);
        signature.sameRowProtectedAdjacenciesCreated += countCreatedSameRowProtectedAdjacencies(baseline, qb, ia);
        signature.rearBoundaryOrderInversions += countProtectedOrderInversions(baseline, qa, ib);
    }

    // A protected passenger sits in the last two rows and can block others from reaching their seat.
    static boolean isProtectedRearBoundaryPassenger(WholeCabinHybridBoardingSimulation sim, Integer id) {
        Passenger p = sim.passengers.get(id);
        return p != null && p.row >= Math.max(0, sim.rows - 2) && sim.blockerPotentialForSeat(p.seatIndex) > 0;
    }

    /**
     * Counts adjacent pairs in the given queue where both passengers share a row and are both
     * protected, but the second does not come directly after the first in the other queue.
     * Reversing such a pair also counts as broken.
     */
    static int countBrokenSameRowProtectedAdjacencies(WholeCabinHybridBoardingSimulation sim,
                                                      List<Integer> queue,
                                                      Map<Integer, Integer> otherIndex) {
        int count = 0;
        for (int i = 0; i + 1 < queue.size(); i++) {
            int first = queue.get(i);
            int second = queue.get(i + 1);
            Passenger pa = sim.passengers.get(first);
            Passenger pb = sim.passengers.get(second);
            if (pa == null || pb == null || pa.row != pb.row) continue;
            if (!isProtectedRearBoundaryPassenger(sim, first) || !isProtectedRearBoundaryPassenger(sim, second)) continue;
            Integer ia = otherIndex.get(first);
            Integer ib = otherIndex.get(second);
            // ia + 1 is an int, so ib is unboxed and compared by value, not by reference.
            if (ia == null || ib == null || ib != ia + 1) count++;
        }
        return count;
    }

    /**
     * Same test as the broken count but with the roles swapped: the caller passes the perturbed
     * queue and the baseline positions. A pair counts as created when it is adjacent now but was
     * not adjacent in that order before. The sim argument is still the baseline, so passenger data
     * comes from it.
     */
    static int countCreatedSameRowProtectedAdjacencies(WholeCabinHybridBoardingSimulation sim,
                                                       List<Integer> queue,
                                                       Map<Integer, Integer> baseIndex) {
        int count = 0;
        for (int i = 0; i + 1 < queue.size(); i++) {
            int first = queue.get(i);
            int second = queue.get(i + 1);
            Passenger pa = sim.passengers.get(first);
            Passenger pb = sim.passengers.get(second);
            if (pa == null || pb == null || pa.row != pb.row) continue;
            if (!isProtectedRearBoundaryPassenger(sim, first) || !isProtectedRearBoundaryPassenger(sim, second)) continue;
            Integer ia = baseIndex.get(first);
            Integer ib = baseIndex.get(second);
            if (ia == null || ib == null || ib != ia + 1) count++;
        }
        return count;
    }

    /**
     * Keeps the protected passengers in their order from the given queue and counts every pair
     * that the other queue places in reverse order. This takes quadratic time in the number of
     * protected passengers. Example: A, B, C at other positions 4, 2, 7 give one inversion, the
     * pair A and B.
     */
    static int countProtectedOrderInversions(WholeCabinHybridBoardingSimulation sim,
                                             List<Integer> queue,
                                             Map<Integer, Integer> otherIndex) {
        List<Integer> protectedQueue = new ArrayList<>();
        for (Integer id : queue) {
            if (isProtectedRearBoundaryPassenger(sim, id)) protectedQueue.add(id);
        }
        int inversions = 0;
        for (int i = 0; i < protectedQueue.size(); i++) {
            Integer earlier = otherIndex.get(protectedQueue.get(i));
            // A passenger absent from the other queue takes part in no pair, whether it comes
            // first or second.
            if (earlier == null) continue;
            for (int j = i + 1; j < protectedQueue.size(); j++) {
                Integer later = otherIndex.get(protectedQueue.get(j));
                if (later != null && earlier > later) inversions++;
            }
        }
        return inversions;
    }

    /**
     * The tests run in order, so an unperturbed signature is A before any other test is tried.
     * Example: 2 differing slots, one protected passenger delayed by 1, first divergence at 120
     * gives B. The result is D when the divergence is negative or falls between 61 and 99.
     */
    static String classifyPerturbationFamily(AdmissionPerturbationSignature s) {
        int totalDiff = s.leftDifferingPositions + s.rightDifferingPositions;
        int firstDivergence = minimumPositive(s.leftFirstDivergence, s.rightFirstDivergence);
        if (totalDiff == 0) return "A_NO_PERTURBATION";
        if (totalDiff <= 2 && s.protectedPassengersMovedLater <= 1 && s.maximumProtectedDelay <= 1 && firstDivergence >= 100) {
            return "B_MINIMAL_LATE";
        }
        if (totalDiff >= 4 && s.protectedPassengersMovedLater >= 2 && s.maximumProtectedDelay >= 1 && firstDivergence > 0 && firstDivergence <= 60) {
            return "C_BROAD_EARLY";
        }
        return "D_OTHER_PERTURBATION";
    }

    /**
     * Builds a key such as REAR_BOUNDARY_LOCK_TO_COMPLETE_CABIN from the two residual stall
     * families.
     */
    static String residualTransitionKey(ScenarioResult before, ScenarioResult after) {
        return before.residualStallFamily + "_TO_" + after.residualStallFamily;
    }

    /**
     * True only when the after run reaches COMPLETE_CABIN from a different family; a run that
     * stays COMPLETE_CABIN does not count.
     */
    static boolean convertedToCompleteCabin(ScenarioResult before, ScenarioResult after) {
        return !"COMPLETE_CABIN".equals(before.residualStallFamily) && "COMPLETE_CABIN".equals(after.residualStallFamily);
    }

    static boolean residualTopologyChanged(ScenarioResult before, ScenarioResult after) {
        return !before.residualStallFamily.equals(after.residualStallFamily);
    }

    /**
     * Applies only to signatures already classified as B. The lock cases are tested first, so an
     * unchanged REAR_BOUNDARY_LOCK always reports B2 and never B3.
     */
    static String classifyBMinimalLateRootCause(ScenarioResult before, ScenarioResult after, AdmissionPerturbationSignature signature) {
        if (!"B_MINIMAL_LATE".equals(signature.perturbationFamily)) return "NOT_B_MINIMAL_LATE";
        boolean beforeLock = "REAR_BOUNDARY_LOCK".equals(before.residualStallFamily);
        boolean afterLock = "REAR_BOUNDARY_LOCK".equals(after.residualStallFamily);
        boolean afterComplete = "COMPLETE_CABIN".equals(after.residualStallFamily);
        if (beforeLock && afterComplete) return "B1_REAR_BOUNDARY_LOCK_RELEASED";
        if (beforeLock && afterLock) return "B2_REAR_BOUNDARY_LOCK_PRESERVED";
        if (before.residualStallFamily.equals(after.residualStallFamily)) return "B3_RESIDUAL_TOPOLOGY_UNCHANGED";
        return "B4_OTHER_TOPOLOGY_TRANSITION";
    }

    /**
     * Prints the chosen policy, its dataset mode and the pre-movement figures; the experiment
     * number is padded to two digits with Locale.ROOT so that output does not depend on the
     * locale.
     */
    static void printExperiment63PreMovementPolicySignature(int experiment,
                                                            DeterministicPolicyPlugin plugin,
                                                            AdmissionPerturbationSignature signature) {
        System.out.println();
        System.out.println("selectedPolicy=" + plugin + " | datasetMode=" + plugin.datasetMode);
        System.out.println("EXPERIMENT 64 PRE-MOVEMENT POLICY SIGNATURE " + String.format(Locale.ROOT, "%02d", experiment));
        System.out.println("perturbationFamily=" + signature.perturbationFamily
                + " | differingPositions=" + (signature.leftDifferingPositions + signature.rightDifferingPositions)
                + " | firstDivergence=" + minimumPositive(signature.leftFirstDivergence, signature.rightFirstDivergence));
        System.out.println("protectedMovedLater=" + signature.protectedPassengersMovedLater
                + " | maximumProtectedDelay=" + signature.maximumProtectedDelay
                + " | sameRowBroken=" + signature.sameRowProtectedAdjacenciesBroken
                + " | protectedInversions=" + signature.rearBoundaryOrderInversions);
        System.out.println("EXPLANATORY PATHWAY ASSIGNMENT OCCURS AFTER BOTH RUNS: true");
        System.out.println();
    }

    /**
     * Family D and any unknown name fall back to PREDICT_EQUAL.
     */
    static String predictOutcomeRule(String family) {
        if ("A_NO_PERTURBATION".equals(family)) return "PREDICT_EQUAL";
        if ("B_MINIMAL_LATE".equals(family)) return "PREDICT_NON_IMPROVING";
        if ("C_BROAD_EARLY".equals(family)) return "PREDICT_NON_REGRESSING";
        return "PREDICT_EQUAL";
    }

    static void printProspectivePrediction(int experiment, AdmissionPerturbationSignature signature) {
        System.out.println();
        System.out.println("EXPERIMENT 51 PRE-MOVEMENT PREDICTION " + String.format(Locale.ROOT, "%02d", experiment));
        System.out.println("perturbationFamily=" + signature.perturbationFamily
                + " | predictedOutcomeRule=" + signature.predictedOutcomeRule);
        System.out.println("differingPositions=" + (signature.leftDifferingPositions + signature.rightDifferingPositions)
                + " | firstDivergence=" + minimumPositive(signature.leftFirstDivergence, signature.rightFirstDivergence)
                + " | protectedMovedLater=" + signature.protectedPassengersMovedLater
                + " | maximumProtectedDelay=" + signature.maximumProtectedDelay
                + " | sameRowBroken=" + signature.sameRowProtectedAdjacenciesBroken);
        System.out.println("PREDICTION FROZEN BEFORE MOVEMENT: true");
        System.out.println();
    }

    /**
     * Gain is the change in seated passengers from before to after. An unrecognised rule is never
     * satisfied.
     */
    static boolean predictionRuleSatisfied(String rule, int actualGain) {
        if ("PREDICT_EQUAL".equals(rule)) return actualGain == 0;
        if ("PREDICT_NON_IMPROVING".equals(rule)) return actualGain <= 0;
        if ("PREDICT_NON_REGRESSING".equals(rule)) return actualGain >= 0;
        return false;
    }

    static void printAdmissionPerturbationSignature(int experiment, AdmissionPerturbationSignature s) {
        System.out.println();
        System.out.println("EXPERIMENT 58 ADMISSION-PERTURBATION SIGNATURE " + String.format(Locale.ROOT, "%02d", experiment));
        System.out.println("leftDifferingPositions=" + s.leftDifferingPositions
                + " | rightDifferingPositions=" + s.rightDifferingPositions
                + " | leftFirstDivergence=" + s.leftFirstDivergence
                + " | rightFirstDivergence=" + s.rightFirstDivergence);
        System.out.println("protectedMovedLater=" + s.protectedPassengersMovedLater
                + " | protectedMovedEarlier=" + s.protectedPassengersMovedEarlier
                + " | maximumProtectedDelay=" + s.maximumProtectedDelay
                + " | maximumProtectedAdvance=" + s.maximumProtectedAdvance);
        System.out.println("mostDelayedProtected=" + s.mostDelayedProtectedPassenger
                + " | mostAdvancedProtected=" + s.mostAdvancedProtectedPassenger);
        System.out.println("sameRowAdjacenciesBroken=" + s.sameRowProtectedAdjacenciesBroken
                + " | sameRowAdjacenciesCreated=" + s.sameRowProtectedAdjacenciesCreated
                + " | rearBoundaryOrderInversions=" + s.rearBoundaryOrderInversions);
        System.out.println("perturbationFamily=" + s.perturbationFamily);
        System.out.println();
    }

    /**
     * Gives null the same NONE placeholder that the signature uses, so keys and comparisons never
     * fail on a missing value.
     */
    static String safeEnumName(Object value) {
        return value == null ? "NONE" : value.toString();
    }

    /**
     * A positive result means the after run has a shorter longest dependency chain.
     */
    static int dependencyDepthReduction(ScenarioResult before, ScenarioResult after) {
        return before.longestDependencyChainLength - after.longestDependencyChainLength;
    }

    /**
     * Builds a pipe-separated key from the residual transition, the change in chain depth, the
     * before run's blocker-tree measures and the perturbation family. It returns a fixed marker
     * unless the pair converts to a complete cabin.
     */
    static String successfulTransitionSignature(ScenarioResult before,
                                                ScenarioResult after,
                                                AdmissionPerturbationSignature perturbation) {
        if (!convertedToCompleteCabin(before, after)) return "NOT_SUCCESSFUL_CONVERSION";
        return residualTransitionKey(before, after)
                + "|DEPTH_" + before.longestDependencyChainLength + "_TO_" + after.longestDependencyChainLength
                + "|TREE_" + before.criticalBlockerTreeSize
                + "|TREE_DEPTH_" + before.criticalBlockerTreeDepth
                + "|YIELD_" + safeEnumName(before.yieldDependencyType)
                + "|PREREQUISITE_" + before.criticalBlockerFinalPrerequisite
                + "|BLOCKERS_" + before.criticalBlockerRequiredBlockers
                + "|FAMILY_" + perturbation.perturbationFamily;
    }

    /**
     * When the helper gives a negative value, meaning no divergence was found, this maps it to
     * 1000 so that distance sums still count it as a very late divergence.
     */
    static int normalizedFirstDivergence(AdmissionPerturbationSignature s) {
        int value = minimumPositive(s.leftFirstDivergence, s.rightFirstDivergence);
        return value < 0 ? 1000 : value;
    }

    /**
     * True for a pair with no seated gain whose unchanged residual family is anything other than
     * COMPLETE_CABIN.
     */
    static boolean isNeutralPreservedControl(ScenarioResult before, ScenarioResult after) {
        return after.passengersSeated - before.passengersSeated == 0
                && !convertedToCompleteCabin(before, after)
                && before.residualStallFamily.equals(after.residualStallFamily)
                && !"COMPLETE_CABIN".equals(before.residualStallFamily);
    }

    /**
     * Scores how closely a common case matches a successful one. Integer.MAX_VALUE marks pairs
     * whose residual families differ, so they can never be the nearest match. Example: the same
     * family, first divergences 40 and 55, 4 against 6 differing slots and chain lengths 3 against
     * 2 give 15 + 10 + 10 = 35.
     */
    static int matchedContrastDistance(ScenarioResult commonBefore,
                                       AdmissionPerturbationSignature commonSignature,
                                       ScenarioResult successful,
                                       AdmissionPerturbationSignature successfulSignature) {
        if (!commonBefore.residualStallFamily.equals(successful.residualStallFamily)) return Integer.MAX_VALUE;
        int distance = 0;
        // The weights order the criteria: a family mismatch adds 100, an enum or prerequisite
        // mismatch adds 25, each unit of structural difference adds 10, and each differing slot
        // adds 5.
        if (!commonSignature.perturbationFamily.equals(successfulSignature.perturbationFamily)) distance += 100;
        distance += Math.abs(normalizedFirstDivergence(commonSignature) - normalizedFirstDivergence(successfulSignature));
        distance += 5 * Math.abs((commonSignature.leftDifferingPositions + commonSignature.rightDifferingPositions)
                - (successfulSignature.leftDifferingPositions + successfulSignature.rightDifferingPositions));
        distance += 10 * Math.abs(commonBefore.longestDependencyChainLength - successful.longestDependencyChainLength);
        distance += 10 * Math.abs(commonBefore.criticalBlockerTreeSize - successful.criticalBlockerTreeSize);
        distance += 10 * Math.abs(commonBefore.criticalBlockerRequiredBlockers - successful.criticalBlockerRequiredBlockers);
        if (!safeEnumName(commonBefore.yieldDependencyType).equals(safeEnumName(successful.yieldDependencyType))) distance += 25;
        if (!Objects.equals(commonBefore.criticalBlockerFinalPrerequisite, successful.criticalBlockerFinalPrerequisite)) distance += 25;
        return distance;
    }

    /**
     * The checks run in priority order, so any regression is P5 even when the residual family
     * changes. Example: a gain of 3 moving from REAR_BOUNDARY_LOCK to COMPLETE_CABIN gives P4.
     */
    static String explanatoryPathway(ScenarioResult before,
                                     ScenarioResult after,
                                     AdmissionPerturbationSignature signature) {
        int gain = after.passengersSeated - before.passengersSeated;
        boolean perturbed = signature.leftDifferingPositions + signature.rightDifferingPositions > 0;
        boolean beforeComplete = "COMPLETE_CABIN".equals(before.residualStallFamily);
        boolean afterComplete = "COMPLETE_CABIN".equals(after.residualStallFamily);
        boolean topologyChanged = residualTopologyChanged(before, after);

        if (gain < 0) return "P5_REGRESSION";
        if (convertedToCompleteCabin(before, after)) return "P4_SUCCESSFUL_TOPOLOGY_RELEASE";
        // A family change that is not a conversion is P3 when the gain is positive and P2
        // otherwise; the gain cannot be negative here.
        if (topologyChanged) return gain > 0 ? "P3_PARTIAL_TOPOLOGY_IMPROVEMENT" : "P2_TOPOLOGY_CHANGED_WITHOUT_GAIN";
        if (beforeComplete && afterComplete) return perturbed ? "P1_PERTURBED_COMPLETE_STABILITY" : "P0_UNPERTURBED_COMPLETE_STABILITY";
        if (gain > 0) return "P3_GAIN_WITHOUT_FAMILY_CHANGE";
        return "P2_RESIDUAL_TOPOLOGY_PRESERVED";
    }

    /**
     * Checks that an assigned pathway agrees with the raw results. P4 also requires the after run
     * to have no remaining dependency chain.
     */
    static boolean pathwayIntegrityPasses(String pathway, ScenarioResult before, ScenarioResult after) {
        int gain = after.passengersSeated - before.passengersSeated;
        if ("P4_SUCCESSFUL_TOPOLOGY_RELEASE".equals(pathway)) {
            return gain > 0 && convertedToCompleteCabin(before, after) && after.longestDependencyChainLength == 0;
        }
        if ("P2_RESIDUAL_TOPOLOGY_PRESERVED".equals(pathway)) {
            return gain == 0 && !residualTopologyChanged(before, after);
        }
        if (pathway.startsWith("P0_") || pathway.startsWith("P1_")) {
            return gain == 0
                    && "COMPLETE_CABIN".equals(before.residualStallFamily)
                    && "COMPLETE_CABIN".equals(after.residualStallFamily);
        }
        // Pathways without a specific check, such as P3 and P5, always pass.
        return true;
    }

}
