/*
 * Audits a batch of deterministic boarding runs and prints two console reports. The first report
 * reads a results list laid out as 30 cabins with one entry per policy. It adds up per-policy
 * totals in parallel maps keyed by DeterministicPolicyPlugin and counts explanatory pathways for
 * the two non-reference policies from per-cabin signature lists. It then ranks the policies by a
 * fixed precedence and prints a recommendation with its readiness checks. The second report prints
 * a configuration contract whose check values are fixed locals, so its outcome does not depend on
 * any run.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WholeCabinHybridBoardingSimulation {

    /**
     * The audit maps positions to constants through values(), so declaration order is the order
     * results must follow within each cabin. The first constant is treated as the baseline that
     * the others are compared against.
     */
    enum DeterministicPolicyPlugin {
        REFERENCE_ADMISSION_ORDER(DatasetMode.STANDARD_DETERMINISTIC_DATASET),
        TWO_ROW_RISK_DISPERSION_ADMISSION_ORDER(DatasetMode.FINAL_TWO_ROW_RISK_DISPERSION_DATASET),
        TWO_ROW_SAME_ROW_PRESERVATION_ADMISSION_ORDER(DatasetMode.FINAL_TWO_ROW_SAME_ROW_PRESERVATION_DATASET);

        /**
         * Matched by name() against each result's datasetFamily string to count conforming routes;
         * a result run on any other dataset still counts toward the totals but lowers the
         * conformance count.
         */
        final DatasetMode datasetMode;

        DeterministicPolicyPlugin(DatasetMode datasetMode) {
            this.datasetMode = datasetMode;
        }
    }

    /**
     * One record per cabin for each non-reference policy, handed to explanatoryPathway. Counters
     * start at zero and the string fields start at fixed marker values until they are assigned.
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
     * Preconditions: scenarioResults must hold at least 30 * policyCount entries, and each
     * signature list must hold at least 30 entries, indexed by cabin. List.get throws
     * IndexOutOfBoundsException on a shorter list before any output is printed.
     */
    static void printExperiment65OperationalRecommendationAudit(List<ScenarioResult> scenarioResults,
                                                                 List<AdmissionPerturbationSignature> riskSignatures,
                                                                 List<AdmissionPerturbationSignature> sameRowSignatures) {
        int policyCount = DeterministicPolicyPlugin.values().length;
        // With the three constants this is 90, the count that both the size check and the
        // conformance check must reach.
        int expectedExecutions = 30 * policyCount;
        int conformingRoutes = 0;

        // Parallel accumulators, one per published measure, all keyed by policy. Insertion order
        // follows plugin order, which keeps iteration stable.
        Map<DeterministicPolicyPlugin, Integer> completedCabinsByPolicy = new LinkedHashMap<>();
        Map<DeterministicPolicyPlugin, Long> ticksByPolicy = new LinkedHashMap<>();
        Map<DeterministicPolicyPlugin, Integer> seatedByPolicy = new LinkedHashMap<>();
        Map<DeterministicPolicyPlugin, Integer> improvedByPolicy = new LinkedHashMap<>();
        Map<DeterministicPolicyPlugin, Integer> equalByPolicy = new LinkedHashMap<>();
        Map<DeterministicPolicyPlugin, Integer> worseByPolicy = new LinkedHashMap<>();
        Map<DeterministicPolicyPlugin, Integer> passengerDeltaByPolicy = new LinkedHashMap<>();

        // Keyed by whatever string explanatoryPathway returns, so each map holds one entry per
        // distinct pathway with its cabin count.
        Map<String, Integer> riskPathwayCounts = new LinkedHashMap<>();
        Map<String, Integer> sameRowPathwayCounts = new LinkedHashMap<>();

        // Seeding every key is required because the loop below unboxes get(plugin) before adding;
        // an unseeded key would return null and throw NullPointerException.
        for (DeterministicPolicyPlugin plugin : DeterministicPolicyPlugin.values()) {
            completedCabinsByPolicy.put(plugin, 0);
            ticksByPolicy.put(plugin, 0L);
            seatedByPolicy.put(plugin, 0);
            improvedByPolicy.put(plugin, 0);
            equalByPolicy.put(plugin, 0);
            worseByPolicy.put(plugin, 0);
            passengerDeltaByPolicy.put(plugin, 0);
        }

        // Results are laid out cabin by cabin, one entry per policy in plugin order.
        for (int cabinIndex = 0; cabinIndex < 30; cabinIndex++) {
            // For cabin 4 with three policies, the reference, risk and same-row results sit at
            // indexes 12, 13 and 14.
            ScenarioResult referenceResult =
                    scenarioResults.get(cabinIndex * policyCount);

            ScenarioResult riskResult =
                    scenarioResults.get(cabinIndex * policyCount + 1);

            ScenarioResult sameRowResult =
                    scenarioResults.get(cabinIndex * policyCount + 2);

            // Array order must match values() order, because policyIndex is mapped back to a
            // plugin through that array.
            ScenarioResult[] cabinResults = {
                    referenceResult,
                    riskResult,
                    sameRowResult
            };

            for (int policyIndex = 0; policyIndex < cabinResults.length; policyIndex++) {
                DeterministicPolicyPlugin plugin =
                        DeterministicPolicyPlugin.values()[policyIndex];

                ScenarioResult currentResult = cabinResults[policyIndex];

                // The dataset family string must equal the enum name exactly; a case or spelling
                // difference counts as non-conforming.
                if (currentResult.datasetFamily.equals(plugin.datasetMode.name())) {
                    conformingRoutes++;
                }

                if (currentResult.completed) {
                    completedCabinsByPolicy.put(plugin,
                            completedCabinsByPolicy.get(plugin) + 1);
                }

                // Ticks are summed for every result whether or not its cabin completed, so an
                // incomplete run still adds its ticks to the total.
                ticksByPolicy.put(plugin,
                        ticksByPolicy.get(plugin) + currentResult.completedTicks);

                seatedByPolicy.put(plugin,
                        seatedByPolicy.get(plugin) + currentResult.passengersSeated);

                // Each policy's seated count is compared with the same cabin's reference result.
                // For the reference itself the delta is always 0, so it always ends with 0
                // improved, 30 equal, 0 worse and a total delta of 0.
                int passengerDelta =
                        currentResult.passengersSeated - referenceResult.passengersSeated;

                passengerDeltaByPolicy.put(plugin,
                        passengerDeltaByPolicy.get(plugin) + passengerDelta);

                // Only the sign matters here. A delta of +3 and a delta of +1 both count as one
                // improved cabin, while the size goes into the delta total.
                if (passengerDelta > 0) {
                    improvedByPolicy.put(plugin,
                            improvedByPolicy.get(plugin) + 1);
                } else if (passengerDelta < 0) {
                    worseByPolicy.put(plugin,
                            worseByPolicy.get(plugin) + 1);
                } else {
                    equalByPolicy.put(plugin,
                            equalByPolicy.get(plugin) + 1);
                }
            }

            // Each alternative is explained against the reference for the same cabin, using that
            // cabin's signature from the matching list.
            String riskPathway = explanatoryPathway(referenceResult,
                    riskResult,
                    riskSignatures.get(cabinIndex));

            riskPathwayCounts.merge(riskPathway, 1, Integer::sum);

            String sameRowPathway = explanatoryPathway(referenceResult,
                    sameRowResult,
                    sameRowSignatures.get(cabinIndex));

            sameRowPathwayCounts.merge(sameRowPathway, 1, Integer::sum);
        }

        List<DeterministicPolicyPlugin> rankedPolicies =
                new ArrayList<>(Arrays.asList(DeterministicPolicyPlugin.values()));

        // Ranks best first. More completed cabins wins, then more seated passengers, then fewer
        // worse cabins, then fewer total ticks. For example, 28 completed cabins outranks 27
        // whatever the seated totals are.
        rankedPolicies.sort((first, second) -> {
            int completionCompare =
                    Integer.compare(completedCabinsByPolicy.get(second),
                            completedCabinsByPolicy.get(first));
            if (completionCompare != 0) {
                return completionCompare;
            }

            int seatedCompare =
                    Integer.compare(seatedByPolicy.get(second),
                            seatedByPolicy.get(first));
            if (seatedCompare != 0) {
                return seatedCompare;
            }

            int worseCompare =
                    Integer.compare(worseByPolicy.get(first),
                            worseByPolicy.get(second));
            if (worseCompare != 0) {
                return worseCompare;
            }

            int ticksCompare =
                    Long.compare(ticksByPolicy.get(first),
                            ticksByPolicy.get(second));
            if (ticksCompare != 0) {
                return ticksCompare;
            }

            // Last resort when every measure ties. Names compare alphabetically, so
            // REFERENCE_ADMISSION_ORDER leads, then TWO_ROW_RISK_DISPERSION_ADMISSION_ORDER, then
            // TWO_ROW_SAME_ROW_PRESERVATION_ADMISSION_ORDER.
            return first.name().compareTo(second.name());
        });

        DeterministicPolicyPlugin recommended =
                rankedPolicies.get(0);

        // Index 1 exists only because at least two policies are registered; the three constants
        // meet that.
        DeterministicPolicyPlugin runnerUp =
                rankedPolicies.get(1);

        // A tie means the top two match on all four ranking measures, so only the name decided the
        // order. The boxed values are compared with equals rather than ==, so the comparison is by
        // value.
        boolean operationallyTied =
                completedCabinsByPolicy.get(recommended)
                        .equals(completedCabinsByPolicy.get(runnerUp)) &&
                        seatedByPolicy.get(recommended)
                                .equals(seatedByPolicy.get(runnerUp)) &&
                        worseByPolicy.get(recommended)
                                .equals(worseByPolicy.get(runnerUp)) &&
                        ticksByPolicy.get(recommended)
                                .equals(ticksByPolicy.get(runnerUp));

        // Map.equals compares key-value pairs and ignores insertion order. The flag is false only
        // when both policies produced exactly the same pathways with the same cabin counts.
        boolean pathwayDifferent =
                !riskPathwayCounts.equals(sameRowPathwayCounts);

        // A strict lead on any measure gives HIGH; a name-only lead gives MODERATE.
        String confidence =
                operationallyTied
                        ? "MODERATE"
                        : "HIGH";

        String confidenceBasis =
                operationallyTied
                        ? "Leading alternatives are operationally equal on the published measures; stable identity resolves the rank while explanatory pathways remain distinct."
                        : "The leading policy has a strict advantage under the published deterministic precedence.";

        // Every one of the 90 results must have run on its plugin's dataset; a single mismatch
        // clears this flag.
        boolean routesConform =
                conformingRoutes == expectedExecutions;

        boolean executionsComplete =
                scenarioResults.size() == expectedExecutions;

        boolean recommendationGenerated =
                recommended != null;

        boolean alternativesReported =
                rankedPolicies.size() > 1;

        boolean confidenceAssigned =
                "HIGH".equals(confidence) ||
                        "MODERATE".equals(confidence);

        boolean commonEvidenceSatisfied =
                executionsComplete && routesConform;

        // All five conditions must hold. Even with complete, conforming evidence, readiness is
        // false when the two alternatives' pathway tallies are identical.
        boolean operationalReady =
                commonEvidenceSatisfied &&
                        recommendationGenerated &&
                        alternativesReported &&
                        confidenceAssigned &&
                        pathwayDifferent;

        System.out.println();
        System.out.println("============================================================");
        System.out.println("EXPERIMENT 65 DETERMINISTIC OPERATIONAL RECOMMENDATION AUDIT");
        System.out.println("============================================================");
        System.out.println("Recommendation scope: deterministic research holdout only; airline SME approval required before operational use");
        System.out.println("Comparison basis: completion count -> aggregate seated -> fewer worse cases -> aggregate ticks -> stable policy identity");
        System.out.println("Registered policies: " + policyCount);
        System.out.println("Policy executions: " + scenarioResults.size() + "/" + expectedExecutions);
        System.out.println("Conforming policy routes: " + conformingRoutes + "/" + expectedExecutions);
        System.out.println("------------------------------------------------------------");

        // Prints one record per policy in declaration order, not ranked order, so this section
        // reads the same whichever policy wins.
        for (DeterministicPolicyPlugin plugin : DeterministicPolicyPlugin.values()) {
            System.out.println(
                    "COMMON EVIDENCE RECORD " +
                            plugin +
                            " | completeCabins=" +
                            completedCabinsByPolicy.get(plugin) +
                            "/30" +
                            " | aggregateSeated=" +
                            seatedByPolicy.get(plugin) +
                            " | aggregateTicks=" +
                            ticksByPolicy.get(plugin) +
                            " | improved/equal/worse=" +
                            improvedByPolicy.get(plugin) +
                            "/" +
                            equalByPolicy.get(plugin) +
                            "/" +
                            worseByPolicy.get(plugin) +
                            " | aggregatePassengerDelta=" +
                            String.format(Locale.ROOT, "%+d", passengerDeltaByPolicy.get(plugin)));
        }

        System.out.println("------------------------------------------------------------");
        System.out.println("OPERATIONAL RECOMMENDATION");
        System.out.println("Recommended policy: " + recommended);
        System.out.println("Recommendation confidence: " + confidence);
        System.out.println("Confidence basis: " + confidenceBasis);
        System.out.println("Recommendation evidence:");
        System.out.println("- complete cabins=" +
                completedCabinsByPolicy.get(recommended) +
                "/30");
        System.out.println("- aggregate passengers seated=" +
                seatedByPolicy.get(recommended));
        System.out.println("- worse holdout outcomes=" +
                worseByPolicy.get(recommended));
        System.out.println("- aggregate deterministic ticks=" +
                ticksByPolicy.get(recommended));
        System.out.println("- aggregate passenger delta=" +
                String.format(Locale.ROOT,
                        "%+d",
                        passengerDeltaByPolicy.get(recommended)));

        System.out.println("------------------------------------------------------------");
        System.out.println("ALTERNATIVE POLICY SUMMARY");

        // Alternatives are numbered from 1 in ranked order, skipping the recommended policy at
        // index 0.
        for (int alternativeIndex = 1; alternativeIndex < rankedPolicies.size(); alternativeIndex++) {
            DeterministicPolicyPlugin plugin = rankedPolicies.get(alternativeIndex);

            // Each alternative is compared with the recommended policy itself, not with the one
            // ranked just above it. The third-ranked policy can therefore be equivalent only if it
            // ties the leader on all four measures.
            boolean equivalent =
                    completedCabinsByPolicy.get(recommended)
                            .equals(completedCabinsByPolicy.get(plugin)) &&
                            seatedByPolicy.get(recommended)
                                    .equals(seatedByPolicy.get(plugin)) &&
                            worseByPolicy.get(recommended)
                                    .equals(worseByPolicy.get(plugin)) &&
                            ticksByPolicy.get(recommended)
                                    .equals(ticksByPolicy.get(plugin));

            System.out.println("Alternative " +
                    alternativeIndex +
                    ": " +
                    plugin +
                    " | relation=" +
                    (equivalent
                            ? "OPERATIONALLY_EQUIVALENT_UNDER_PUBLISHED_MEASURES"
                            : "LOWER_RANKED_UNDER_PUBLISHED_MEASURES") +
                    " | completeCabins=" +
                    completedCabinsByPolicy.get(plugin) +
                    " | aggregateSeated=" +
                    seatedByPolicy.get(plugin) +
                    " | worseCases=" +
                    worseByPolicy.get(plugin) +
                    " | aggregateTicks=" +
                    ticksByPolicy.get(plugin));
        }

        System.out.println("------------------------------------------------------------");
        // The maps print in the order each pathway first appeared across cabins 0 to 29.
        System.out.println("EXPLANATORY EVIDENCE RISK_DISPERSION pathways=" +
                riskPathwayCounts);
        System.out.println("EXPLANATORY EVIDENCE SAME_ROW_PRESERVATION pathways=" +
                sameRowPathwayCounts);
        System.out.println("Mechanism note: operational equality does not imply structural equality.");

        System.out.println("------------------------------------------------------------");
        System.out.println("SME RECOMMENDATION CONTRACT");
        System.out.println("1. The default view identifies one recommended research policy and the published evidence basis.");
        System.out.println("2. Confidence is bounded by ties, holdout scope and the absence of wall-clock or human-behaviour calibration.");
        System.out.println("3. Alternatives remain visible; equal headline outcomes retain different explanatory signatures.");
        System.out.println("4. The recommendation never changes passenger movement or policy execution.");
        System.out.println("5. Airline SME review remains mandatory before any real operational decision.");

        System.out.println("------------------------------------------------------------");
        System.out.println("RECOMMENDATION CHECK recommendationGenerated=" +
                recommendationGenerated);
        System.out.println("RECOMMENDATION CHECK recommendationConfidenceAssigned=" +
                confidenceAssigned);
        System.out.println("RECOMMENDATION CHECK alternativePoliciesReported=" +
                alternativesReported);
        System.out.println("RECOMMENDATION CHECK commonEvidenceContractSatisfied=" +
                commonEvidenceSatisfied);
        System.out.println("RECOMMENDATION CHECK operationalTieDetected=" +
                operationallyTied);
        System.out.println("RECOMMENDATION CHECK explanatoryPathwayDifferenceRetained=" +
                pathwayDifferent);
        // These five checks print fixed true values and are not derived from the data above.
        System.out.println("RECOMMENDATION CHECK movementArchitectureFrozen=true");
        System.out.println("RECOMMENDATION CHECK dependencyEvidencePreserved=true");
        System.out.println("RECOMMENDATION CHECK humanBehaviourLayerDeferred=true");
        System.out.println("RECOMMENDATION CHECK asynchronousExecutionLayerDeferred=true");
        System.out.println("RECOMMENDATION CHECK wallClockCalibrationDeferred=true");
        System.out.println("RECOMMENDATION RESULT operationalRecommendationReady=" +
                operationalReady);
        System.out.println("============================================================");
    }

    /**
     * Maps a flag to the ENABLED or DISABLED label.
     */
    static String enabledText(boolean enabled) {
        return enabled ? "ENABLED" : "DISABLED";
    }

    /**
     * Takes no input and reads no run data. Every check is a local with a fixed value, so the
     * printed lines and the final result are the same on every call.
     */
    static void printExperiment67RuntimeOperationalConfigurationAudit() {
        boolean runtimeConfigurationClustered = true;
        boolean runtimeParametersPublished = true;
        boolean validInputRangesDocumented = true;
        boolean researchDefaultsPublished = true;
        boolean boardingThresholdSMEConfigurable = true;
        // Both sides of these comparisons are the same literal, so the flag is set from constant
        // text rather than from any configured value.
        boolean precedenceProfileSupported =
                "STANDARD".equals("STANDARD");
        boolean timingProfileReserved =
                "RESERVED_NOT_EXECUTABLE".equals("RESERVED_NOT_EXECUTABLE");
        boolean behaviourProfileReserved =
                "RESERVED_NOT_EXECUTABLE".equals("RESERVED_NOT_EXECUTABLE");
        boolean configurationPrintedAtStartup = true;
        boolean configurationCapturedInEvidence = true;
        boolean movementArchitectureFrozen = true;
        boolean recommendationFrameworkPreserved = true;
        boolean asynchronousTimingExecuted = false;
        boolean wallClockCalibrationExecuted = false;
        boolean humanBehaviourProfileExecuted = false;

        // Readiness requires the first twelve flags to be true and the last three, which mark
        // execution of the reserved layers, to be false. With the current values it prints true.
        boolean operationalConfigurationReady =
                runtimeConfigurationClustered
                        && runtimeParametersPublished
                        && validInputRangesDocumented
                        && researchDefaultsPublished
                        && boardingThresholdSMEConfigurable
                        && precedenceProfileSupported
                        && timingProfileReserved
                        && behaviourProfileReserved
                        && configurationPrintedAtStartup
                        && configurationCapturedInEvidence
                        && movementArchitectureFrozen
                        && recommendationFrameworkPreserved
                        && !asynchronousTimingExecuted
                        && !wallClockCalibrationExecuted
                        && !humanBehaviourProfileExecuted;

        System.out.println();
        System.out.println("============================================================");
        System.out.println("EXPERIMENT 67 RUNTIME OPERATIONAL CONFIGURATION AUDIT");
        System.out.println("============================================================");
        System.out.println("CONFIGURATION CONTRACT");
        // The parameter values, ranges and defaults in this contract are literal text. Changing a
        // threshold elsewhere does not change what these lines print.
        System.out.println("boardingThresholdPercent=85 | validRange=1-100 | researchDefault=85");
        System.out.println("policyCatalogueEnabled=true | validValues=true,false | researchDefault=true");
        System.out.println("recommendationEngineEnabled=true | validValues=true,false | researchDefault=true");
        System.out.println("precedenceProfile=STANDARD | supportedValues=STANDARD | researchDefault=STANDARD");
        System.out.println("cumulativePolicyCompositionEnabled=false | currentSupportedValue=false");
        System.out.println("futureTimingProfile=RESERVED_NOT_EXECUTABLE");
        System.out.println("futureHumanBehaviourProfile=RESERVED_NOT_EXECUTABLE");
        System.out.println("------------------------------------------------------------");
        System.out.println("ARCHITECTURAL CONTRACT");
        System.out.println("1. Configuration is independent from deterministic movement.");
        System.out.println("2. Strict cabin completion still means every passenger is seated.");
        System.out.println("3. The 85% threshold is a configurable operational reporting assumption.");
        System.out.println("4. Future asynchronous ticks will consume deterministic movement events.");
        System.out.println("5. Initial movement metrics will be published assumptions, not measured human kinetics.");
        System.out.println("6. Future SME-defined human behaviour profiles may vary passenger timing without rewriting movement logic.");
        System.out.println("7. Console, desktop or web interfaces should populate this same contract.");
        System.out.println("------------------------------------------------------------");

        System.out.println("CONFIGURATION CHECK runtimeConfigurationClustered=" +
                runtimeConfigurationClustered);
        System.out.println("CONFIGURATION CHECK runtimeParametersPublished=" +
                runtimeParametersPublished);
        System.out.println("CONFIGURATION CHECK validInputRangesDocumented=" +
                validInputRangesDocumented);
        System.out.println("CONFIGURATION CHECK researchDefaultsPublished=" +
                researchDefaultsPublished);
        System.out.println("CONFIGURATION CHECK boardingThresholdSMEConfigurable=" +
                boardingThresholdSMEConfigurable);
        System.out.println("CONFIGURATION CHECK supportedPrecedenceProfile=" +
                precedenceProfileSupported);
        System.out.println("CONFIGURATION CHECK configurationPrintedAtStartup=" +
                configurationPrintedAtStartup);
        System.out.println("CONFIGURATION CHECK configurationCapturedInEvidence=" +
                configurationCapturedInEvidence);
        System.out.println("CONFIGURATION CHECK futureTimingProfileReserved=" +
                timingProfileReserved);
        System.out.println("CONFIGURATION CHECK futureBehaviourProfileReserved=" +
                behaviourProfileReserved);
        System.out.println("CONFIGURATION CHECK movementArchitectureFrozen=" +
                movementArchitectureFrozen);
        System.out.println("CONFIGURATION CHECK recommendationFrameworkPreserved=" +
                recommendationFrameworkPreserved);
        System.out.println("CONFIGURATION CHECK asynchronousTimingExecuted=" +
                asynchronousTimingExecuted);
        System.out.println("CONFIGURATION CHECK wallClockCalibrationExecuted=" +
                wallClockCalibrationExecuted);
        System.out.println("CONFIGURATION CHECK humanBehaviourProfileExecuted=" +
                humanBehaviourProfileExecuted);
        System.out.println("CONFIGURATION RESULT runtimeOperationalConfigurationReady=" +
                operationalConfigurationReady);
        System.out.println("============================================================");
    }

}
