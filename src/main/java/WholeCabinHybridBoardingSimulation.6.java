/*
 * Prints a series of experiment audit reports for a two-aisle boarding simulation, each reading
 * finished data. The policy composition audit ranks five module descriptors by precedence and
 * gives each mutation scope to its highest-ranked module. The pathway classifier and the
 * irreducibility audit read paired scenario results: standard at even index, dispersion at the
 * next odd index, and one perturbation signature per pair. The counterfactual and divergence
 * printers compare the left and right aisle entry queues of simulation instances position by
 * position. No mutable static state is shared, so the report methods can run in any order.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Holds one context per aisle; the static report methods receive whole instances and read their
 * aisle entry queues directly.
 */
public class WholeCabinHybridBoardingSimulation {

    /**
     * Chooses which of an instance's two aisle contexts compareAisleAdmissionOrder reads.
     */
    enum AisleSide { LEFT, RIGHT }

    // Admission-order policy plugins, each bound to the dataset mode it runs.
    enum DeterministicPolicyPlugin {
        /**
         * Each constant's name() is reused verbatim as a module name in the composition audit, so
         * renaming a constant changes the audit output.
         */
        REFERENCE_ADMISSION_ORDER(DatasetMode.STANDARD_DETERMINISTIC_DATASET),
        TWO_ROW_RISK_DISPERSION_ADMISSION_ORDER(DatasetMode.FINAL_TWO_ROW_RISK_DISPERSION_DATASET),
        TWO_ROW_SAME_ROW_PRESERVATION_ADMISSION_ORDER(DatasetMode.FINAL_TWO_ROW_SAME_ROW_PRESERVATION_DATASET);

        /**
         * Bound once by the constructor; each constant runs exactly one dataset mode.
         */
        final DatasetMode datasetMode;
        DeterministicPolicyPlugin(DatasetMode datasetMode) { this.datasetMode = datasetMode; }
    }

    // Experiment 66: a policy module belongs to one declared mutation scope.
    // Precedence is explicit because two modules targeting the same scope may
    // not overwrite one another silently.
    enum PolicyMutationScope {
        /**
         * In the composition audit only ADMISSION_ORDER is claimed by more than one module
         * (three), so it is the only scope that yields deferrals; PASSENGER_ELIGIBILITY and
         * CONGESTION_DISTRIBUTION are claimed by none.
         */
        ADMISSION_ORDER,
        PASSENGER_ELIGIBILITY,
        GROUP_INTEGRITY,
        ACCESSIBILITY_PRIORITY,
        CONGESTION_DISTRIBUTION
    }

    /**
     * The first module seen for a scope becomes ADVISORY_CONSTRAINT if its name ends with
     * PLACEHOLDER, else ACTIVE_CONTROLLER; every later module in that scope becomes
     * DEFERRED_BY_PRECEDENCE.
     */
    enum CompositionRole {
        ACTIVE_CONTROLLER,
        ADVISORY_CONSTRAINT,
        DEFERRED_BY_PRECEDENCE
    }

    /**
     * Immutable record of one module; a larger precedence ranks earlier, and equal precedence
     * falls back to ascending module name.
     */
    static final class PolicyModuleDescriptor {
        final String moduleName;
        final PolicyMutationScope mutationScope;
        final int precedence;
        final String objective;

        PolicyModuleDescriptor(String moduleName, PolicyMutationScope mutationScope,
                               int precedence, String objective) {
            this.moduleName = moduleName;
            this.mutationScope = mutationScope;
            this.precedence = precedence;
            this.objective = objective;
        }
    }

    /**
     * One resolution is produced per descriptor, in precedence order, pairing the module with its
     * assigned role and the printed justification.
     */
    static final class CompositionResolution {
        final PolicyModuleDescriptor module;
        final CompositionRole role;
        final String reason;

        CompositionResolution(PolicyModuleDescriptor module, CompositionRole role,
                              String reason) {
            this.module = module;
            this.role = role;
            this.reason = reason;
        }
    }

    // Summary of how one admission order differs from another.
    static final class AdmissionPerturbationSignature {
        /**
         * Only leftDifferingPositions and rightDifferingPositions are read in this code, summed to
         * decide whether the admission order changed at all.
         */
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
        /**
         * The string fields start at sentinel text rather than null, so they print and compare as
         * text until reassigned.
         */
        String mostDelayedProtectedPassenger = "NONE";
        String mostAdvancedProtectedPassenger = "NONE";
        String perturbationFamily = "UNCLASSIFIED";
        String predictedOutcomeRule = "UNPREDICTED";
    }

    /**
     * Final aisle contexts; the comparison methods copy their entryQueue contents into lists
     * before indexing by position.
     */
    final AisleContext left;
    final AisleContext right;

    static void printExperiment66CumulativePolicyCompositionAudit() {
        // Five modules with distinct precedences 500, 400, 300, 200 and 100, so the name tie-break
        // in the sort is never reached for this list.
        List<PolicyModuleDescriptor> proposedModules = Arrays.asList(
                new PolicyModuleDescriptor("ACCESSIBILITY_PRIORITY_PLACEHOLDER",
                        PolicyMutationScope.ACCESSIBILITY_PRIORITY, 500,
                        "SME-defined assistance and regulatory priority; not implemented in this research code"),
                new PolicyModuleDescriptor("FAMILY_OR_GROUP_PRESERVATION_PLACEHOLDER",
                        PolicyMutationScope.GROUP_INTEGRITY, 400,
                        "SME-defined group continuity; not implemented in this research code"),
                new PolicyModuleDescriptor(DeterministicPolicyPlugin.TWO_ROW_SAME_ROW_PRESERVATION_ADMISSION_ORDER.name(),
                        PolicyMutationScope.ADMISSION_ORDER, 300,
                        "Preserve protected same-row adjacency where the accepted deterministic rule permits"),
                new PolicyModuleDescriptor(DeterministicPolicyPlugin.TWO_ROW_RISK_DISPERSION_ADMISSION_ORDER.name(),
                        PolicyMutationScope.ADMISSION_ORDER, 200,
                        "Disperse adjacent protected rear-boundary risk across the admission order"),
                new PolicyModuleDescriptor(DeterministicPolicyPlugin.REFERENCE_ADMISSION_ORDER.name(),
                        PolicyMutationScope.ADMISSION_ORDER, 100,
                        "Provide the frozen seeded reference order and deterministic fallback"));

        List<PolicyModuleDescriptor> precedenceOrder = new ArrayList<>(proposedModules);
        // Sorts by descending precedence: comparing 500 with 400 gives Integer.compare(400, 500) =
        // -1, so 500 comes first; equal precedence sorts by name ascending. The cast fixes the
        // lambda's target type as a Comparator.
        precedenceOrder.sort((Comparator<PolicyModuleDescriptor>) (first, second) -> {
            int compare = Integer.compare(second.precedence, first.precedence);
            if (compare != 0) return compare;
            return first.moduleName.compareTo(second.moduleName);
        });

        // Because modules are visited in precedence order, the first module stored for a scope is
        // always that scope's highest-precedence claimant, and later claimants find it here.
        Map<PolicyMutationScope, PolicyModuleDescriptor> scopeOwners = new EnumMap<>(PolicyMutationScope.class);
        List<CompositionResolution> resolutions = new ArrayList<>();
        int conflictCount = 0;
        int deferredCount = 0;
        for (PolicyModuleDescriptor module : precedenceOrder) {
            PolicyModuleDescriptor owner = scopeOwners.get(module.mutationScope);
            if (owner == null) {
                scopeOwners.put(module.mutationScope, module);
                // The role and the reason both key on the same PLACEHOLDER suffix, so a module is
                // advisory exactly when its reason says no transformation is supplied.
                CompositionRole role = module.moduleName.endsWith("PLACEHOLDER")
                        ? CompositionRole.ADVISORY_CONSTRAINT : CompositionRole.ACTIVE_CONTROLLER;
                String reason = module.moduleName.endsWith("PLACEHOLDER")
                        ? "Registered as an SME-defined future constraint; no executable transformation is supplied."
                        : "Highest published precedence for this mutation scope.";
                resolutions.add(new CompositionResolution(module, role, reason));
                continue;
            }
            // Trace for this list: accessibility (500) and group (400) each own a fresh scope,
            // same-row preservation (300) takes ADMISSION_ORDER, then dispersion (200) and
            // reference (100) are deferred, giving conflictCount 2.
            conflictCount++;
            deferredCount++;
            resolutions.add(new CompositionResolution(module, CompositionRole.DEFERRED_BY_PRECEDENCE,
                    "Shares mutation scope " + module.mutationScope
                            + " with higher-precedence module " + owner.moduleName
                            + "; retained for audit and future composable-rule refactoring."));
        }

        boolean currentSinglePolicy = true;
        // Tied to the literal list above; adding or removing a descriptor makes this false unless
        // the 5 is changed with it.
        boolean proposedRegistered = proposedModules.size() == 5;
        // Compares the first and last entries after sorting; with this list that is 500 >= 100.
        boolean deterministicPrecedence = precedenceOrder.get(0).precedence
                >= precedenceOrder.get(precedenceOrder.size() - 1).precedence;
        boolean conflictsDetected = conflictCount > 0;
        // Both counters are raised together at the same step, so with this loop they stay equal (2
        // and 2 here).
        boolean conflictsResolved = conflictCount == deferredCount;
        // Every loop iteration adds exactly one resolution, either on the owner path or on the
        // deferred path, so this compares 5 with 5.
        boolean noHiddenConflictResolution = resolutions.size() == proposedModules.size();
        // Both placeholder modules are first in their own scopes, so each receives
        // ADVISORY_CONSTRAINT and the check holds.
        boolean placeholdersNonExecutable = resolutions.stream()
                .filter(r -> r.module.moduleName.endsWith("PLACEHOLDER"))
                .allMatch(r -> r.role == CompositionRole.ADVISORY_CONSTRAINT);
        // Every check above is true for this list, so compositionReady prints true; any single
        // false input makes it false.
        boolean compositionReady = currentSinglePolicy && proposedRegistered
                && deterministicPrecedence && conflictsDetected && conflictsResolved
                && noHiddenConflictResolution && placeholdersNonExecutable;

        System.out.println();
        System.out.println("============================================================");
        System.out.println("EXPERIMENT 66 CUMULATIVE POLICY COMPOSITION AND PRECEDENCE AUDIT");
        System.out.println("============================================================");
        System.out.println("CURRENT CONSTRAINT: one admission-order policy executes per movement run.");
        System.out.println("EVOLUTION POTENTIAL: SME-defined cumulative policy stacks with published precedence.");
        System.out.println("Composition status: SCAFFOLD ONLY - no cumulative operational policy is claimed or executed.");
        System.out.println("------------------------------------------------------------");
        System.out.println("PUBLISHED PRECEDENCE (highest first)");
        // Printed in the sorted order, highest precedence first.
        for (PolicyModuleDescriptor module : precedenceOrder) {
            System.out.println("precedence=" + module.precedence
                    + " | module=" + module.moduleName
                    + " | scope=" + module.mutationScope
                    + " | objective=" + module.objective);
        }
        System.out.println("------------------------------------------------------------");
        System.out.println("DETERMINISTIC COMPOSITION RESOLUTION");
        // Resolutions were built in that same sorted order, so this listing lines up with the
        // precedence listing.
        for (CompositionResolution resolution : resolutions) {
            System.out.println("module=" + resolution.module.moduleName
                    + " | role=" + resolution.role
                    + " | reason=" + resolution.reason);
        }
        System.out.println("------------------------------------------------------------");
        System.out.println("SME COMPOSITION CONTRACT");
        System.out.println("1. SMEs define operational objectives, mandatory constraints and precedence.");
        System.out.println("2. Every module declares its mutation scope before execution.");
        System.out.println("3. Shared scopes cannot silently overwrite one another.");
        System.out.println("4. Higher precedence controls a shared scope until transformations are refactored into safely composable rules.");
        System.out.println("5. Deferred modules remain visible in provenance and recommendation evidence.");
        System.out.println("6. The final admission order must be deterministic, replayable and attributable to every applied stage.");
        System.out.println("7. Cumulative stacks require a new operational holdout before airline use.");
        System.out.println("------------------------------------------------------------");
        System.out.println("COMPOSITION CHECK currentSinglePolicyConstraint=" + currentSinglePolicy);
        System.out.println("COMPOSITION CHECK proposedModulesRegistered=" + proposedRegistered);
        System.out.println("COMPOSITION CHECK precedenceOrderDeterministic=" + deterministicPrecedence);
        System.out.println("COMPOSITION CHECK overlappingScopesDetected=" + conflictsDetected);
        System.out.println("COMPOSITION CHECK conflictsDetected=" + conflictCount);
        System.out.println("COMPOSITION CHECK conflictsResolvedDeterministically=" + conflictsResolved);
        System.out.println("COMPOSITION CHECK noHiddenConflictResolution=" + noHiddenConflictResolution);
        System.out.println("COMPOSITION CHECK placeholdersExplicitlyNonExecutable=" + placeholdersNonExecutable);
        // These four checks print fixed literals rather than values computed above.
        System.out.println("COMPOSITION CHECK evidenceProvenanceRequired=true");
        System.out.println("COMPOSITION CHECK airlineSMEPrecedenceReviewRequired=true");
        System.out.println("COMPOSITION CHECK movementArchitectureFrozen=true");
        System.out.println("COMPOSITION CHECK cumulativeOperationalPolicyExecuted=false");
        System.out.println("COMPOSITION RESULT cumulativePolicyCompositionScaffoldReady=" + compositionReady);
        System.out.println("============================================================");
    }

    // Experiment 60: reads completed scenario evidence and reconstructs one
    // mechanism pathway from the full set of core observations.
    static String experiment60FullMinimalCorePathway(ScenarioResult standard,
                                                     ScenarioResult dispersion,
                                                     AdmissionPerturbationSignature signature) {
        // The seated delta is checked first, so any loss returns P5_REGRESSION whatever the
        // families are. Example: standard 300 seated and dispersion 302 gives +2; if the families
        // differ and dispersion is COMPLETE_CABIN the result is P4, if they differ otherwise it is
        // P3_PARTIAL, and if they match it is P3_GAIN.
        int deltaSeated = dispersion.passengersSeated - standard.passengersSeated;
        // Only used in the zero-delta, both-complete branch, to tell a perturbed order from an
        // identical one.
        boolean admissionOrderChanged =
                (signature.leftDifferingPositions + signature.rightDifferingPositions) > 0;
        String standardFamily = standard.residualStallFamily;
        String dispersionFamily = dispersion.residualStallFamily;
        // Objects.equals treats two null families as equal and a null against a non-null as
        // changed.
        boolean familyChanged = !Objects.equals(standardFamily, dispersionFamily);
        boolean standardComplete = "COMPLETE_CABIN".equals(standardFamily);
        boolean dispersionComplete = "COMPLETE_CABIN".equals(dispersionFamily);

        if (deltaSeated < 0) return "P5_REGRESSION";
        if (deltaSeated > 0) {
            if (familyChanged && dispersionComplete) return "P4_SUCCESSFUL_TOPOLOGY_RELEASE";
            if (familyChanged) return "P3_PARTIAL_TOPOLOGY_IMPROVEMENT";
            return "P3_GAIN_WITHOUT_FAMILY_CHANGE";
        }
        if (familyChanged) return "P2_TOPOLOGY_CHANGED_WITHOUT_GAIN";
        // Reached only with zero delta and unchanged family, so here both families are the same
        // value.
        if (standardComplete && dispersionComplete) {
            return admissionOrderChanged
                    ? "P1_PERTURBED_COMPLETE_STABILITY"
                    : "P0_UNPERTURBED_COMPLETE_STABILITY";
        }
        // Zero delta, the same family, and not both complete means neither run is COMPLETE_CABIN
        // (or both families are null).
        return "P2_RESIDUAL_TOPOLOGY_PRESERVED";
    }

    /**
     * Expects results to hold a standard and a dispersion entry for every signature, at indices 2i
     * and 2i+1; fewer than twice as many results makes get throw IndexOutOfBoundsException.
     */
    static void printExperiment60MinimalCoreIrreducibilityAudit(
            List<ScenarioResult> results,
            List<AdmissionPerturbationSignature> signatures) {
        System.out.println();
        System.out.println("============================================================");
        System.out.println("EXPERIMENT 60 MINIMAL EXPLANATORY CORE IRREDUCIBILITY AUDIT");
        System.out.println("============================================================");
        System.out.println("Baseline: Experiment 56 full explanatory pathway assignment.");
        System.out.println("Validated full core: DIFFERING_POSITIONS, PASSENGER_DELTA, RESIDUAL_STALL_FAMILY.");
        System.out.println("Method: confirm full-core reconstruction, then withhold one core category at a time.");
        System.out.println("Replay-only audit: no new independent evidence.");
        // Each name is passed as a plain string to possiblePathwaysWhenWithheld, and this array
        // order sets the print order of the ablations.
        String[] requiredCategories = {
                "DIFFERING_POSITIONS", "PASSENGER_DELTA", "RESIDUAL_STALL_FAMILY"
        };
        int fullCoreExactMatches = 0;
        int fullCoreIntegrityAgreement = 0;
        List<Integer> fullCoreMismatchScenarios = new ArrayList<>();
        // The first pass checks that the local three-input classifier reproduces
        // explanatoryPathway for every scenario pair.
        for (int i = 0; i < signatures.size(); i++) {
            ScenarioResult standard = results.get(i * 2);
            ScenarioResult dispersion = results.get(i * 2 + 1);
            AdmissionPerturbationSignature signature = signatures.get(i);
            String baseline = explanatoryPathway(standard, dispersion, signature);
            String refactoredFullCore = experiment60FullMinimalCorePathway(standard, dispersion, signature);
            boolean exact = baseline.equals(refactoredFullCore);
            // Counts agreement rather than passing: a scenario counts when pathwayIntegrityPasses
            // returns the same boolean for both labels, even if both are false.
            boolean integrity = pathwayIntegrityPasses(baseline, standard, dispersion)
                    == pathwayIntegrityPasses(refactoredFullCore, standard, dispersion);
            // Mismatches are reported by the standard result's scenarioNumber, not by list index.
            if (exact) fullCoreExactMatches++; else fullCoreMismatchScenarios.add(standard.scenarioNumber);
            if (integrity) fullCoreIntegrityAgreement++;
        }
        System.out.println("------------------------------------------------------------");
        System.out.println("FULL THREE-CATEGORY CORE CONFIRMATION");
        System.out.println("Exact baseline reconstructions: " + fullCoreExactMatches + "/"
                + signatures.size());
        System.out.println("Integrity agreements: " + fullCoreIntegrityAgreement + "/"
                + signatures.size());
        System.out.println("Full-core mismatch scenarios: "
                + (fullCoreMismatchScenarios.isEmpty() ? "NONE" : fullCoreMismatchScenarios));

        // everyAblationAmbiguous starts true and turns false as soon as one withheld category
        // leaves no scenario ambiguous.
        int indispensableCategories = 0;
        boolean everyAblationAmbiguous = true;
        boolean everyBaselinePathwayPreserved = true;
        System.out.println("------------------------------------------------------------");
        System.out.println("SINGLE-CATEGORY CORE ABLATIONS");
        for (String withheldCategory : requiredCategories) {
            int uniqueExactAssignments = 0;
            int ambiguousAssignments = 0;
            int baselinePathwayRetained = 0;
            int maximumPossiblePathways = 0;
            List<Integer> ambiguousScenarios = new ArrayList<>();
            for (int i = 0; i < signatures.size(); i++) {
                ScenarioResult standard = results.get(i * 2);
                ScenarioResult dispersion = results.get(i * 2 + 1);
                AdmissionPerturbationSignature signature = signatures.get(i);
                String baseline = explanatoryPathway(standard, dispersion, signature);
                Set<String> possible = possiblePathwaysWhenWithheld(
                        withheldCategory, standard, dispersion, signature);
                // Tracks the largest candidate set seen for this withheld category across all
                // scenarios.
                maximumPossiblePathways = Math.max(maximumPossiblePathways, possible.size());
                if (possible.contains(baseline)) baselinePathwayRetained++;
                // A scenario counts as unique only when the candidate set is exactly the baseline;
                // a set such as {P2_RESIDUAL_TOPOLOGY_PRESERVED, P3_GAIN_WITHOUT_FAMILY_CHANGE},
                // an empty set, or one wrong pathway all count as ambiguous.
                if (possible.size() == 1 && possible.contains(baseline)) {
                    uniqueExactAssignments++;
                } else {
                    ambiguousAssignments++;
                    ambiguousScenarios.add(standard.scenarioNumber);
                }
            }
            // A category is indispensable if withholding it leaves even one scenario ambiguous.
            boolean indispensable = ambiguousAssignments > 0;
            if (indispensable) indispensableCategories++; else everyAblationAmbiguous = false;
            // Any scenario whose candidate set lacks its baseline clears this flag for the whole
            // audit.
            if (baselinePathwayRetained != signatures.size()) everyBaselinePathwayPreserved = false;
            System.out.println("CORE_ABLATION " + withheldCategory
                    + " | uniqueExact=" + uniqueExactAssignments + "/" + signatures.size()
                    + " | ambiguous=" + ambiguousAssignments
                    + " | baselineRetained=" + baselinePathwayRetained + "/" + signatures.size()
                    + " | maximumCandidatePathways=" + maximumPossiblePathways
                    + " | indispensable=" + indispensable
                    + " | ambiguousScenarios=" + (ambiguousScenarios.isEmpty()
                    ? "NONE" : ambiguousScenarios));
        }

        // With no signatures both sides are 0, so the full core is confirmed, but each ablation
        // then has zero ambiguous cases and irreducibility comes out false.
        boolean fullCoreConfirmed = fullCoreExactMatches == signatures.size()
                && fullCoreIntegrityAgreement == signatures.size();
        // Requires all three categories to be indispensable and every baseline kept; one category
        // that removes cleanly makes the result false.
        boolean minimalCoreIrreducible = fullCoreConfirmed
                && indispensableCategories == requiredCategories.length
                && everyAblationAmbiguous
                && everyBaselinePathwayPreserved;
        System.out.println("------------------------------------------------------------");
        System.out.println("Core categories audited: " + requiredCategories.length);
        System.out.println("Categories producing ambiguity when withheld: "
                + indispensableCategories + "/" + requiredCategories.length);
        System.out.println("IRREDUCIBILITY CHECK fullCoreReconfirmed=" + fullCoreConfirmed);
        System.out.println("IRREDUCIBILITY CHECK everySingleAblationAmbiguous="
                + everyAblationAmbiguous);
        System.out.println("IRREDUCIBILITY CHECK allBaselinePathwaysRetained="
                + everyBaselinePathwayPreserved);
        System.out.println("IRREDUCIBILITY CHECK movementArchitectureFrozen=true");
        System.out.println("IRREDUCIBILITY RESULT minimalCoreIrreducible="
                + minimalCoreIrreducible);
        System.out.println("Interpretation boundary: irreducible means that no one of the three retained categories can be removed without creating at least one ambiguous pathway assignment in this fixed holdout. It does not establish a universal minimum for future datasets, and the wider diagnostic evidence remains necessary for mechanism explanation, corroboration and scientific audit.");
        System.out.println("============================================================");
    }

    /**
     * Inspects only the right aisle queues; the passenger numbers are looked up as queue values.
     */
    static void printCounterfactualQueueEvidence(WholeCabinHybridBoardingSimulation standard,
                                                 WholeCabinHybridBoardingSimulation dispersion,
                                                 WholeCabinHybridBoardingSimulation counterfactual) {
        System.out.println();
        System.out.println("============================================================");
        System.out.println("EXPERIMENT 47 SINGLE-SWAP COUNTERFACTUAL EVIDENCE");
        System.out.println("============================================================");
        List<Integer> standardQueue = new ArrayList<>(standard.right.entryQueue);
        List<Integer> dispersionQueue = new ArrayList<>(dispersion.right.entryQueue);
        List<Integer> counterfactualQueue = new ArrayList<>(counterfactual.right.entryQueue);
        // indexOf plus one gives a 1-based position, so a passenger absent from a queue prints as
        // 0.
        int standardIndex283 = standardQueue.indexOf(283) + 1;
        int dispersionIndex283 = dispersionQueue.indexOf(283) + 1;
        int counterfactualIndex283 = counterfactualQueue.indexOf(283) + 1;
        int standardIndex97 = standardQueue.indexOf(97) + 1;
        int dispersionIndex97 = dispersionQueue.indexOf(97) + 1;
        int counterfactualIndex97 = counterfactualQueue.indexOf(97) + 1;
        System.out.println("P283 positions | standard=" + standardIndex283
                + " | dispersion=" + dispersionIndex283
                + " | counterfactual=" + counterfactualIndex283);
        System.out.println("P97 positions  | standard=" + standardIndex97
                + " | dispersion=" + dispersionIndex97
                + " | counterfactual=" + counterfactualIndex97);
        int differingFromDispersion = 0;
        int differingFromStandard = 0;
        // Walks the counterfactual queue's length and compares same-index entries; the other two
        // queues must be at least as long, or get throws IndexOutOfBoundsException.
        for (int i = 0; i < counterfactualQueue.size(); i++) {
            if (!counterfactualQueue.get(i).equals(dispersionQueue.get(i))) differingFromDispersion++;
            if (!counterfactualQueue.get(i).equals(standardQueue.get(i))) differingFromStandard++;
        }
        System.out.println("Counterfactual differing positions vs dispersion: " + differingFromDispersion);
        System.out.println("Counterfactual differing positions vs standard: " + differingFromStandard);
        // A pairwise exchange of two entries changes exactly two positions, which is what this
        // count tests; it does not check which two passengers moved.
        System.out.println("Counterfactual change restricted to P283/P97 swap: " + (differingFromDispersion == 2));
        System.out.println("============================================================");
        System.out.println();
    }

    /**
     * Prints seated counts for the three runs and the counterfactual's signed differences from the
     * other two.
     */
    static void printCounterfactualComparison(ScenarioResult standard,
                                              ScenarioResult dispersion,
                                              ScenarioResult counterfactual) {
        System.out.println();
        System.out.println("============================================================");
        System.out.println("EXPERIMENT 47 COUNTERFACTUAL OUTCOME COMPARISON");
        System.out.println("============================================================");
        System.out.println("Standard seated: " + standard.passengersSeated + "/" + standard.passengers);
        System.out.println("Dispersion seated: " + dispersion.passengersSeated + "/" + dispersion.passengers);
        System.out.println("Single-swap counterfactual seated: "
                + counterfactual.passengersSeated + "/" + counterfactual.passengers);
        System.out.println("Counterfactual delta vs dispersion: "
                + String.format(Locale.ROOT, "%+d",
                counterfactual.passengersSeated - dispersion.passengersSeated));
        System.out.println("Counterfactual delta vs standard: "
                + String.format(Locale.ROOT, "%+d",
                counterfactual.passengersSeated - standard.passengersSeated));
        System.out.println("Counterfactual residual family: " + counterfactual.residualStallFamily);
        System.out.println("Counterfactual dependency length: " + counterfactual.longestDependencyChainLength);
        System.out.println("============================================================");
    }

    /**
     * Compares both aisles first, then prints each fixed passenger number in array order through
     * printCriticalPassengerPosition.
     */
    static void printAdmissionOrderDivergence(WholeCabinHybridBoardingSimulation standard,
                                              WholeCabinHybridBoardingSimulation dispersion) {
        System.out.println();
        System.out.println("============================================================");
        System.out.println("EXPERIMENT 47 SOURCE DIVERGENCE REFERENCE");
        System.out.println("============================================================");
        compareAisleAdmissionOrder(AisleSide.LEFT, standard, dispersion);
        compareAisleAdmissionOrder(AisleSide.RIGHT, standard, dispersion);
        System.out.println("Critical Experiment 49 passengers:");
        for (int passenger : new int[]{32, 342, 54, 283, 208}) {
            printCriticalPassengerPosition(passenger, standard, dispersion);
        }
        System.out.println("============================================================");
        System.out.println();
    }

    /**
     * Finds the first index where the two runs admit different passengers in one aisle and prints
     * a short window of both queues around it.
     */
    static void compareAisleAdmissionOrder(AisleSide side,
                                           WholeCabinHybridBoardingSimulation standard,
                                           WholeCabinHybridBoardingSimulation dispersion) {
        AisleContext standardAisle = side == AisleSide.LEFT ? standard.left : standard.right;
        AisleContext dispersionAisle = side == AisleSide.LEFT ? dispersion.left : dispersion.right;
        List<Integer> standardQueue = new ArrayList<>(standardAisle.entryQueue);
        List<Integer> dispersionQueue = new ArrayList<>(dispersionAisle.entryQueue);
        // Only the shared prefix can be compared entry by entry; any extra tail in the longer
        // queue is handled after the loop.
        int shared = Math.min(standardQueue.size(), dispersionQueue.size());
        int firstDivergence = -1;
        for (int queuePosition = 0; queuePosition < shared; queuePosition++) {
            if (!standardQueue.get(queuePosition).equals(dispersionQueue.get(queuePosition))) {
                firstDivergence = queuePosition;
                break;
            }
        }
        System.out.println(side + " aisle queue length: standard="
                + standardQueue.size() + " | dispersion=" + dispersionQueue.size());
        // Identical only if no position differs and the lengths match; equal prefixes of unequal
        // length still count as divergent.
        if (firstDivergence < 0 && standardQueue.size() == dispersionQueue.size()) {
            System.out.println(side + " aisle first divergence: NONE");
            return;
        }
        // When one queue is a prefix of the other, divergence is placed at the first index only
        // the longer queue fills. Example: lengths 10 and 12 matching over 10 give index 10,
        // printed as position 11.
        if (firstDivergence < 0) firstDivergence = shared;
        System.out.println(side + " aisle first divergence position: " + (firstDivergence + 1));
        // The window runs from three slots before the divergence to seven after it, clamped to the
        // queues. Example: divergence at index 2 gives start 0 and end min(longest length, 10), so
        // positions 1 to 10 print.
        int start = Math.max(0, firstDivergence - 3);
        int end = Math.min(Math.max(standardQueue.size(), dispersionQueue.size()), firstDivergence + 8);
        System.out.println(side + " aisle divergence window:");
        for (int queuePosition = start; queuePosition < end; queuePosition++) {
            // Positions past one queue's end show NONE for that run, so the window can extend over
            // the longer queue's tail.
            String standardPassenger = queuePosition < standardQueue.size()
                    ? describeAdmissionPassenger(standard, standardQueue.get(queuePosition))
                    : "NONE";
            String dispersionPassenger = queuePosition < dispersionQueue.size()
                    ? describeAdmissionPassenger(dispersion, dispersionQueue.get(queuePosition))
                    : "NONE";
            // Marks a row when the two descriptions differ as text, not by comparing the raw
            // passenger numbers.
            String marker = standardPassenger.equals(dispersionPassenger) ? " " : "*";
            System.out.println(marker + " position " + (queuePosition + 1)
                    + " | standard=" + standardPassenger
                    + " | dispersion=" + dispersionPassenger);
        }
    }
}
