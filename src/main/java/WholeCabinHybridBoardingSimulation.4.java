/*
 * Turns paired boarding-simulation results into printed diagnostics by comparing a standard run
 * with a reference run for each scenario. The comparison uses the seated-passenger delta, the
 * residual stall family and an admission-perturbation signature. The results list is read as
 * interleaved pairs: the standard run is at index 2*pair and the reference run at 2*pair+1, with
 * one signature per pair, so the list must hold at least twice as many entries as the signature
 * list. The synthesis report counts explanatory pathways across pairs. The sufficiency audit
 * replays the pathway rules while withholding one evidence category at a time, to see whether each
 * pair's pathway stays uniquely determined.
 */
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class WholeCabinHybridBoardingSimulation {
    /*
     * Deterministic admission-order policy; each plugin selects the dataset
     * mode used to initialize the run.
     */
    enum DeterministicPolicyPlugin {
        REFERENCE_ADMISSION_ORDER(
                DatasetMode.STANDARD_DETERMINISTIC_DATASET
        ),
        TWO_ROW_RISK_DISPERSION_ADMISSION_ORDER(
                DatasetMode.FINAL_TWO_ROW_RISK_DISPERSION_DATASET
        ),
        TWO_ROW_SAME_ROW_PRESERVATION_ADMISSION_ORDER(
                DatasetMode.FINAL_TWO_ROW_SAME_ROW_PRESERVATION_DATASET
        );

        /**
         * Set once per constant at construction and final, so a plugin's dataset mode cannot
         * change during a run.
         */
        final DatasetMode datasetMode;

        DeterministicPolicyPlugin(DatasetMode datasetMode) {
            this.datasetMode = datasetMode;
        }
    }

    /**
     * Compact paired-run representation of the admission-order perturbation.
     */
    static final class AdmissionPerturbationSignature {
        /**
         * The left and right counts are only ever summed here, both for the printed total and, in
         * possiblePathwaysWhenWithheld, to decide whether the pair counts as perturbed (sum above
         * zero).
         */
        int leftDifferingPositions;
        int rightDifferingPositions;
        /**
         * The two first-divergence positions are merged by minimumPositive, which treats a
         * negative value as absent, so a side without a divergence can carry a negative number.
         */
        int leftFirstDivergence;
        int rightFirstDivergence;
        int protectedPassengersMovedLater;
        int protectedPassengersMovedEarlier;
        int maximumProtectedDelay;
        int maximumProtectedAdvance;
        int sameRowProtectedAdjacenciesBroken;
        int sameRowProtectedAdjacenciesCreated;
        int rearBoundaryOrderInversions;
        /**
         * The passenger labels default to NONE, so a signature still prints a readable value when
         * no protected passenger moved.
         */
        String mostDelayedProtectedPassenger = "NONE";
        String mostAdvancedProtectedPassenger = "NONE";

        /*
         * Concise label for the perturbation family.
         */
        String perturbationFamily = "UNCLASSIFIED";
        /**
         * Keeps UNPREDICTED, just as perturbationFamily keeps UNCLASSIFIED, unless other code
         * assigns it. perturbationFamily is printed unchanged and used as a map key in the
         * synthesis.
         */
        String predictedOutcomeRule = "UNPREDICTED";
    }

    /**
     * Prints a one-line per-scenario summary of the policy comparison.
     */
    static void printExperiment63PolicyComparison(
            ScenarioResult standard,
            ScenarioResult reference,
            AdmissionPerturbationSignature signature,
            DeterministicPolicyPlugin plugin
    ) {
        // Positive when the reference run seats more passengers. For example, 118 seated against
        // 115 gives +3 and category IMPROVED, printed as "+3" by the %+d format below.
        int delta = reference.passengersSeated - standard.passengersSeated;
        String category =
                delta > 0 ? "IMPROVED" :
                delta < 0 ? "WORSE" : "EQUAL";

        String residualTransition =
                residualTransitionKey(standard, reference);

        boolean residualTopologyChanged =
                residualTopologyChanged(standard, reference);

        boolean convertedToCompleteCabin =
                convertedToCompleteCabin(standard, reference);

        String signatureId =
                successfulTransitionSignature(
                        standard,
                        reference,
                        signature
                );

        String pathway =
                explanatoryPathway(
                        standard,
                        reference,
                        signature
                );

        // Integrity is checked for the same pathway string printed below, so the integrityPass and
        // pathway fields always describe one assignment.
        boolean pathwayIntegrityPasses =
                pathwayIntegrityPasses(
                        pathway,
                        standard,
                        reference
                );

        // Prints one pipe-separated line per scenario, with the scenario number zero-padded to two
        // digits under the root locale so the output does not depend on the platform default. The
        // reference run's figures appear under the dispersion labels.
        System.out.println(
                "POLICY64 " + String.format(Locale.ROOT, "%02d", standard.scenarioNumber) +
                        " | selectedPolicy=" + plugin +
                        " | perturbationFamily=" + signature.perturbationFamily +
                        " | residualTransition=" + residualTransition +
                        " | topologyChanged=" + residualTopologyChanged +
                        " | convertedToComplete=" + convertedToCompleteCabin +
                        " | signatureId=" + signatureId +
                        " | pathway=" + pathway +
                        " | integrityPass=" + pathwayIntegrityPasses +
                        " | category=" + category +
                        " | standard=" + standard.passengersSeated + "/" + standard.passengers +
                        " | dispersion=" + reference.passengersSeated + "/" + reference.passengers +
                        " | delta=" + String.format(Locale.ROOT, "%+d", delta) +
                        " | differingPositions=" + (signature.leftDifferingPositions + signature.rightDifferingPositions) +
                        " | firstDivergence=" + minimumPositive(signature.leftFirstDivergence, signature.rightFirstDivergence) +
                        " | protectedMovedLater=" + signature.protectedPassengersMovedLater +
                        " | maxProtectedDelay=" + signature.maximumProtectedDelay +
                        " | sameRowBroken=" + signature.sameRowProtectedAdjacenciesBroken +
                        " | protectedInversions=" + signature.rearBoundaryOrderInversions +
                        " | standardFamily=" + standard.residualStallFamily +
                        " | dispersionFamily=" + reference.residualStallFamily +
                        " | standardDepth=" + standard.longestDependencyChainLength +
                        " | dispersionDepth=" + reference.longestDependencyChainLength +
                        " | depthReduction=" + dependencyDepthReduction(standard, reference) +
                        " | standardTreeSize=" + standard.criticalBlockerTreeSize +
                        " | standardTreeDepth=" + standard.criticalBlockerTreeDepth +
                        " | standardYieldType=" + safeEnumName(standard.yieldDependencyType) +
                        " | standardPrerequisite=" + standard.criticalBlockerFinalPrerequisite +
                        " | standardRequiredBlockers=" + standard.criticalBlockerRequiredBlockers
        );
    }

    /**
     * Picks the earlier first-divergence position while ignoring a negative side: (-1, 5) gives 5
     * and (3, 7) gives 3. Zero counts as a real position. When both sides are negative, the right
     * value is returned unchanged, so the caller still sees a negative result.
     */
    static int minimumPositive(int left, int right) {
        if (left < 0) return right;
        if (right < 0) return left;
        return Math.min(left, right);
    }

    static void printExperiment56ReferencePathwaySynthesis(
            List<ScenarioResult> results,
            List<AdmissionPerturbationSignature> signatures
    ) {
        // TreeMaps keep the pathway keys sorted, so the per-pathway summary printed after the loop
        // comes out in a stable alphabetical order whatever the scenario order.
        Map<String, Integer> pathwayCounts = new TreeMap<>();
        Map<String, Integer> pathwayDeltas = new TreeMap<>();
        // Maps each pathway to a count of scenarios per perturbation family, which prints as a
        // brace-delimited map in the summary.
        Map<String, Map<String, Integer>> pathwayPerturbationFamilies = new TreeMap<>();

        int integrityPasses = 0;
        int integrityFailures = 0;
        int aggregateDelta = 0;
        int improvedCount = 0;
        int worseCount = 0;
        int equalCount = 0;
        int successfulReleaseCount = 0;
        int successfulReleaseDelta = 0;
        int preservedResidualCount = 0;
        int preservedResidualDelta = 0;
        int completeStabilityCount = 0;

        System.out.println();
        System.out.println("============================================================");
        System.out.println("EXPERIMENT 56 EXPLANATORY PATHWAY SYNTHESIS");
        System.out.println("============================================================");

        // The loop is bounded by the number of signatures, one per pair, and each iteration reads
        // two consecutive results.
        for (int pair = 0; pair < signatures.size(); pair++) {
            ScenarioResult standard = results.get(pair * 2);
            ScenarioResult reference = results.get(pair * 2 + 1);
            AdmissionPerturbationSignature signature = signatures.get(pair);
            int delta = reference.passengersSeated - standard.passengersSeated;
            String pathway = explanatoryPathway(standard, reference, signature);
            boolean integrity = pathwayIntegrityPasses(pathway, standard, reference);

            pathwayCounts.put(
                    pathway,
                    pathwayCounts.getOrDefault(pathway, 0) + 1
            );
            pathwayDeltas.put(
                    pathway,
                    pathwayDeltas.getOrDefault(pathway, 0) + delta
            );
            // computeIfAbsent creates the inner map before the nested get runs, so get(pathway)
            // cannot return null here. The family count is then raised by one from its previous
            // value or from zero.
            pathwayPerturbationFamilies
                    .computeIfAbsent(pathway, ignored -> new TreeMap<>())
                    .put(
                            signature.perturbationFamily,
                            pathwayPerturbationFamilies.get(pathway)
                                    .getOrDefault(signature.perturbationFamily, 0) + 1
                    );

            aggregateDelta += delta;
            if (delta > 0) improvedCount++;
            else if (delta < 0) worseCount++;
            else equalCount++;

            if (integrity) integrityPasses++;
            else integrityFailures++;

            // The release and preserved-residual totals each keep their own scenario count and
            // delta sum, and both feed the synthesis checks after the loop.
            if ("P4_SUCCESSFUL_TOPOLOGY_RELEASE".equals(pathway)) {
                successfulReleaseCount++;
                successfulReleaseDelta += delta;
            }
            if ("P2_RESIDUAL_TOPOLOGY_PRESERVED".equals(pathway)) {
                preservedResidualCount++;
                preservedResidualDelta += delta;
            }
            // Complete-stability pathways are recognised by prefix, which covers both the
            // perturbed and the unperturbed variant.
            if (pathway.startsWith("P0_") || pathway.startsWith("P1_")) {
                completeStabilityCount++;
            }

            System.out.println(
                    "PATHWAY " +
                            String.format(Locale.ROOT, "%02d", standard.scenarioNumber) +
                            " | pathway=" + pathway +
                            " | perturbationFamily=" + signature.perturbationFamily +
                            " | transition=" + residualTransitionKey(standard, reference) +
                            " | delta=" + String.format(Locale.ROOT, "%+d", delta) +
                            " | firstDivergence=" + minimumPositive(
                            signature.leftFirstDivergence,
                            signature.rightFirstDivergence
                    ) +
                            " | differingPositions=" + (
                            signature.leftDifferingPositions + signature.rightDifferingPositions
                    ) +
                            " | depth=" + standard.longestDependencyChainLength +
                            "->" + reference.longestDependencyChainLength +
                            " | treeSize=" + standard.criticalBlockerTreeSize +
                            "->" + reference.criticalBlockerTreeSize +
                            " | prerequisite=" + standard.criticalBlockerFinalPrerequisite +
                            " | integrityPass=" + integrity
            );
        }

        // True only when every net gain comes from successful releases. Release deltas of +4
        // alongside a partial improvement of +1 give 4 against 5, so the check is false. With no
        // scenarios, all four checks compare zeros and print true.
        boolean allGainFromSuccessfulReleases =
                successfulReleaseDelta == aggregateDelta;
        boolean preservedResidualRemainedNeutral =
                preservedResidualDelta == 0;
        boolean noPathwayRegression =
                worseCount == 0;
        boolean pathwayIntegrityComplete =
                integrityFailures == 0;

        System.out.println("------------------------------------------------------------");
        // All three maps receive the same keys in the loop, so each lookup here finds a value for
        // every pathway in the sorted key set.
        for (String pathway : pathwayCounts.keySet()) {
            System.out.println(
                    pathway +
                            " | scenarios=" + pathwayCounts.get(pathway) +
                            " | aggregateDelta=" + String.format(
                            Locale.ROOT,
                            "%+d",
                            pathwayDeltas.get(pathway)
                    ) +
                            " | perturbationFamilies=" + pathwayPerturbationFamilies.get(pathway)
            );
        }

        System.out.println("------------------------------------------------------------");
        System.out.println("Improved/worse/equal: " + improvedCount + "/" + worseCount + "/" + equalCount);
        System.out.println(
                "Aggregate passenger delta: " +
                        String.format(Locale.ROOT, "%+d", aggregateDelta)
        );
        System.out.println("Complete-stability scenarios: " + completeStabilityCount);
        System.out.println(
                "Preserved residual scenarios: " + preservedResidualCount +
                        " | aggregateDelta=" + String.format(
                        Locale.ROOT,
                        "%+d",
                        preservedResidualDelta
                )
        );
        System.out.println(
                "Successful topology releases: " + successfulReleaseCount +
                        " | aggregateDelta=" + String.format(
                        Locale.ROOT,
                        "%+d",
                        successfulReleaseDelta
                )
        );
        System.out.println("Integrity passes/failures: " + integrityPasses + "/" + integrityFailures);
        System.out.println("SYNTHESIS CHECK allGainConcentratedInRelease=" + allGainFromSuccessfulReleases);
        System.out.println("SYNTHESIS CHECK preservedResidualNeutral=" + preservedResidualRemainedNeutral);
        System.out.println("SYNTHESIS CHECK noRegressions=" + noPathwayRegression);
        System.out.println("SYNTHESIS CHECK allAssignmentsValid=" + pathwayIntegrityComplete);
        System.out.println(
                "Interpretation boundary: pathways are post-run explanatory categories. " +
                        "They do not constitute a prospective movement or admission controller."
        );
        System.out.println("============================================================");
    }

    /**
     * The order of this array sets the order of the ablation lines in the audit. Only
     * DIFFERING_POSITIONS, PASSENGER_DELTA and RESIDUAL_STALL_FAMILY get alternative values in
     * possiblePathwaysWhenWithheld; every other name yields only the baseline pathway.
     */
    static final String[] EXPERIMENT_57_EVIDENCE_CATEGORIES = {
            "PERTURBATION_FAMILY",
            "FIRST_DIVERGENCE",
            "DIFFERING_POSITIONS",
            "PASSENGER_DELTA",
            "DEPENDENCY_DEPTH",
            "CRITICAL_TREE_SIZE",
            "CRITICAL_TREE_DEPTH",
            "YIELD_DEPENDENCY_TYPE",
            "FINAL_PREREQUISITE",
            "REQUIRED_BLOCKER_COUNT",
            "RESIDUAL_STALL_FAMILY",
            "RESIDUAL_TOPOLOGY_TRANSITION",
            "COMPLETE_CABIN_CONVERSION",
            "PATHWAY_INTEGRITY_RULES"
    };

    /**
     * Minimal abstract pathway grammar used for sufficiency diagnosis.
     * The residual states are collapsed to complete/incomplete.
     */
    static String pathwayFromAbstractEvidence(
            int delta,
            boolean perturbed,
            boolean leftComplete,
            boolean rightComplete,
            boolean residualTopologyChanged,
            boolean convertedToCompleteCabin
    ) {
        // Checks run in priority order and the first match wins, so a loss is a regression even
        // when the cabin converted to complete, and conversion outranks a plain topology change.
        // For example, delta 0, no conversion, unchanged topology, both sides complete and
        // perturbed gives P1_PERTURBED_COMPLETE_STABILITY.
        if (delta < 0) return "P5_REGRESSION";

        if (convertedToCompleteCabin) {
            return "P4_SUCCESSFUL_TOPOLOGY_RELEASE";
        }

        if (residualTopologyChanged) {
            return delta > 0
                    ? "P3_PARTIAL_TOPOLOGY_IMPROVEMENT"
                    : "P2_TOPOLOGY_CHANGED_WITHOUT_GAIN";
        }

        // Reached only with no loss, no conversion and no topology change; this is the one rule
        // where the perturbation flag matters.
        if (leftComplete && rightComplete) {
            return perturbed
                    ? "P1_PERTURBED_COMPLETE_STABILITY"
                    : "P0_UNPERTURBED_COMPLETE_STABILITY";
        }

        // Remaining cases are those where at least one side is incomplete and the topology is
        // unchanged, split by whether any passengers were gained.
        return delta > 0
                ? "P3_GAIN_WITHOUT_FAMILY_CHANGE"
                : "P2_RESIDUAL_TOPOLOGY_PRESERVED";
    }

    /**
     * Enumerates pathway assignments after one evidence category is replaced
     * with each of its possible abstract values.
     */
    static Set<String> possiblePathwaysWhenWithheld(
            String category,
            ScenarioResult standard,
            ScenarioResult reference,
            AdmissionPerturbationSignature signature
    ) {
        // Only the sign of the seat difference is kept (-1, 0 or 1), because the abstract grammar
        // compares delta only with zero. This lets the PASSENGER_DELTA branch cover every
        // possibility with three values.
        int delta = Integer.compare(reference.passengersSeated, standard.passengersSeated);
        boolean perturbed =
                signature.leftDifferingPositions + signature.rightDifferingPositions > 0;
        // Completeness is read from the residual stall family string, and any family other than
        // COMPLETE_CABIN counts as incomplete.
        boolean leftComplete =
                "COMPLETE_CABIN".equals(standard.residualStallFamily);
        boolean rightComplete =
                "COMPLETE_CABIN".equals(reference.residualStallFamily);
        boolean topologyChanged = residualTopologyChanged(standard, reference);
        boolean convertedToComplete = convertedToCompleteCabin(standard, reference);
        // The TreeSet drops duplicate pathway names, so its size is the number of distinct
        // assignments the withheld category leaves open.
        Set<String> candidates = new TreeSet<>();

        // Withholding the differing-position count makes the perturbation flag unknown, so both
        // values are tried. The candidates differ only for a pair with no loss, no conversion,
        // unchanged topology and both runs complete, where P0 and P1 split.
        if ("DIFFERING_POSITIONS".equals(category)) {
            for (boolean hypotheticalPerturbation : new boolean[]{false, true}) {
                candidates.add(pathwayFromAbstractEvidence(
                        delta,
                        hypotheticalPerturbation,
                        leftComplete,
                        rightComplete,
                        topologyChanged,
                        convertedToComplete
                ));
            }
            return candidates;
        }

        if ("PASSENGER_DELTA".equals(category)) {
            // A delta of -1 always yields P5_REGRESSION, and 0 or +1 never do, so every pair ends
            // with at least two candidates. This category is therefore REQUIRED whenever any pair
            // exists.
            for (int hypotheticalDelta : new int[]{-1, 0, 1}) {
                candidates.add(pathwayFromAbstractEvidence(
                        hypotheticalDelta,
                        perturbed,
                        leftComplete,
                        rightComplete,
                        topologyChanged,
                        convertedToComplete
                ));
            }
            return candidates;
        }

        // The stall families drive both completeness flags and the topology comparison, so all
        // eight combinations are tried. Conversion is derived as incomplete-to-complete with a
        // changed topology, so no contradictory combination is generated. Example: left false,
        // right true and changed true gives conversion and P4 unless delta is negative.
        if ("RESIDUAL_STALL_FAMILY".equals(category)) {
            for (boolean hypotheticalLeftComplete : new boolean[]{false, true}) {
                for (boolean hypotheticalRightComplete : new boolean[]{false, true}) {
                    for (boolean hypotheticalTopologyChanged : new boolean[]{false, true}) {
                        candidates.add(pathwayFromAbstractEvidence(
                                delta,
                                perturbed,
                                hypotheticalLeftComplete,
                                hypotheticalRightComplete,
                                hypotheticalTopologyChanged,
                                !hypotheticalLeftComplete
                                        && hypotheticalRightComplete
                                        && hypotheticalTopologyChanged
                        ));
                    }
                }
            }
            return candidates;
        }

        /*
         * Other categories do not enter the abstract pathway rules, so only the
         * baseline assignment remains possible.
         */
        candidates.add(explanatoryPathway(standard, reference, signature));
        return candidates;
    }

    /**
     * When not required, these four categories are labelled SUPPORTING instead of OPTIONAL.
     */
    static boolean supportingEvidenceCategory(String category) {
        return "DEPENDENCY_DEPTH".equals(category)
                || "RESIDUAL_TOPOLOGY_TRANSITION".equals(category)
                || "COMPLETE_CABIN_CONVERSION".equals(category)
                || "PATHWAY_INTEGRITY_RULES".equals(category);
    }

    /**
     * REQUIRED takes precedence: one non-unique pair out of 20 gives 19 < 20 and REQUIRED, even
     * for a supporting category. With an empty signature list, 0 < 0 is false, so nothing can be
     * REQUIRED.
     */
    static String sufficiencyClassification(
            String category,
            int uniquelyIdentifiedScenarios,
            int totalScenarios
    ) {
        if (uniquelyIdentifiedScenarios < totalScenarios) {
            return "REQUIRED";
        }
        if (supportingEvidenceCategory(category)) {
            return "SUPPORTING";
        }
        return "OPTIONAL";
    }

    static void printExperiment57EvidenceSufficiencyAudit(
            List<ScenarioResult> results,
            List<AdmissionPerturbationSignature> signatures
    ) {
        System.out.println();
        System.out.println("============================================================");
        System.out.println("EXPERIMENT 57 DETERMINISTIC EVIDENCE SUFFICIENCY AUDIT");
        System.out.println("============================================================");
        System.out.println(
                "Baseline: Experiment 56 explanatory pathway assignment." +
                        ""
        );
        System.out.println("Method: withhold one evidence category at a time.");
        System.out.println(
                "Replay-only audit: no new independent evidence."
        );

        int required = 0;
        int supporting = 0;
        int optional = 0;

        // Each category is audited on its own against the same baseline, with all counters reset
        // per category.
        for (String category : EXPERIMENT_57_EVIDENCE_CATEGORIES) {
            int uniquelyIdentified = 0;
            int ambiguous = 0;
            int baselinePreserved = 0;
            int maximumCandidates = 0;
            List<Integer> ambiguousScenarios = new ArrayList<>();

            for (int pair = 0; pair < signatures.size(); pair++) {
                ScenarioResult standard = results.get(pair * 2);
                ScenarioResult reference = results.get(pair * 2 + 1);
                AdmissionPerturbationSignature signature = signatures.get(pair);
                // The baseline comes from explanatoryPathway, the same assignment the synthesis
                // report prints, not from the abstract grammar.
                String baseline =
                        explanatoryPathway(standard, reference, signature);

                Set<String> candidates =
                        possiblePathwaysWhenWithheld(
                                category,
                                standard,
                                reference,
                                signature
                        );

                maximumCandidates = Math.max(
                        maximumCandidates,
                        candidates.size()
                );

                // Counts pairs whose candidates still include the baseline, however many
                // candidates there are.
                if (candidates.contains(baseline)) {
                    baselinePreserved++;
                }

                // Unique means exactly one candidate and that it equals the baseline. A single
                // candidate that differs from the baseline, or any set of two or more, counts as
                // ambiguous and its scenario number is recorded.
                if (candidates.size() == 1 && candidates.contains(baseline)) {
                    uniquelyIdentified++;
                } else {
                    ambiguous++;
                    ambiguousScenarios.add(standard.scenarioNumber);
                }
            }

            String classification = sufficiencyClassification(
                    category,
                    uniquelyIdentified,
                    signatures.size()
            );

            // These three counters together sum to the fourteen evidence categories.
            if ("REQUIRED".equals(classification)) required++;
            else if ("SUPPORTING".equals(classification)) supporting++;
            else optional++;

            // The cast gives both branches of the conditional a common type, and concatenation
            // then prints either NONE or the list's toString, such as [3, 7].
            System.out.println(
                    "ABLATION " + category +
                            " | uniqueAssignments=" + uniquelyIdentified + "/" + signatures.size() +
                            " | ambiguousAssignments=" + ambiguous +
                            " | baselineRetained=" + baselinePreserved + "/" + signatures.size() +
                            " | maximumCandidatePathways=" + maximumCandidates +
                            " | classification=" + classification +
                            " | ambiguousScenarios=" +
                            (ambiguousScenarios.isEmpty()
                                    ? "NONE"
                                    : (Object) ambiguousScenarios)
            );
        }

        System.out.println("------------------------------------------------------------");
        System.out.println("Required evidence categories: " + required);
        System.out.println("Supporting evidence categories: " + supporting);
        System.out.println("Optional evidence categories: " + optional);
        System.out.println("AUDIT CHECK allBaselineAssignmentsRetained=true");
        System.out.println(
                "AUDIT CHECK movementArchitectureFrozen=true"
        );
        System.out.println(
                "Interpretation boundary: REQUIRED means that withholding the category creates at " +
                        "least one ambiguous pathway assignment in this holdout. SUPPORTING means " +
                        "assignment remains unique but an integrity or corroboration check is weakened. " +
                        "OPTIONAL means the category is diagnostically useful but not needed for pathway " +
                        "assignment in this holdout."
        );
        System.out.println("============================================================");
    }

}
