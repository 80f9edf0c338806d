/*
 * Tests the simulation's rules by calling its own static and instance methods directly instead of
 * going through main. The helpers rebuild the scenario config that main draws from EXPERIMENT_SEED
 * and create a simulation for a policy plugin. They always prepare its admission queues before a
 * run or a queue comparison. The tests cover replay, stall detection, cluster counts, status
 * precedence, the perturbation family and prediction rules, and two argument checks.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

/** The rules under the jobs, through the class's own methods. */
class WholeCabinHybridBoardingSimulationRulesTest {
    /**
     * Baseline policy for every reference run and the left side of each queue comparison.
     */
    static final WholeCabinHybridBoardingSimulation.DeterministicPolicyPlugin REFERENCE =
            WholeCabinHybridBoardingSimulation.DeterministicPolicyPlugin.REFERENCE_ADMISSION_ORDER;

    /** The config that main draws for the given scenario number. */
    static WholeCabinHybridBoardingSimulation.ScenarioConfig seededScenario(int scenarioNumber) {
        // A fresh generator on each call makes the same scenario number give the same config every
        // time.
        Random rng = new Random(WholeCabinHybridBoardingSimulation.EXPERIMENT_SEED);
        WholeCabinHybridBoardingSimulation.ScenarioConfig config = null;
        // Each draw advances the generator, so reaching scenario 3 needs draws 1, 2 and 3 in
        // order, as main makes them.
        for (int scenario = 1; scenario <= scenarioNumber; scenario++) {
            config = WholeCabinHybridBoardingSimulation.randomScenarioConfig(scenario, rng);
        }
        // Null when scenarioNumber is below 1, since the loop then never runs.
        return config;
    }

    /**
     * Returns the simulation with its queues already prepared, so it is ready either to run or to
     * be compared.
     */
    static WholeCabinHybridBoardingSimulation prepared(int scenarioNumber, WholeCabinHybridBoardingSimulation.DeterministicPolicyPlugin plugin) {
        WholeCabinHybridBoardingSimulation simulation =
                WholeCabinHybridBoardingSimulation.createSimulationForPolicy(seededScenario(scenarioNumber), plugin);
        simulation.prepareAdmissionQueues();
        return simulation;
    }

    static WholeCabinHybridBoardingSimulation.ScenarioResult runReference(int scenarioNumber) {
        return prepared(scenarioNumber, REFERENCE).runScenario();
    }

    @Test
    void seededRunSeatsEveryoneAndReplays() {
        WholeCabinHybridBoardingSimulation.ScenarioResult first = runReference(1);
        // A second, independent run from the same seed must match the first on ticks and seated
        // count.
        WholeCabinHybridBoardingSimulation.ScenarioResult second = runReference(1);
        assertEquals("SUCCESS", first.status());
        // SUCCESS alone is not enough here; every passenger must also be seated.
        assertEquals(first.passengers, first.passengersSeated);
        assertEquals(first.completedTicks, second.completedTicks);
        assertEquals(first.passengersSeated, second.passengersSeated);
    }

    @Test
    void runWithoutANewSeatFor1500TicksStalls() {
        // Scenario 4 under the reference policy is the seeded case that stalls: it goes at least
        // STALL_TICK_LIMIT ticks with no new seat and leaves passengers unseated.
        WholeCabinHybridBoardingSimulation.ScenarioResult result = runReference(4);
        assertEquals("STALL_DETECTED", result.status());
        assertTrue(result.ticksWithoutNewSeat >= WholeCabinHybridBoardingSimulation.STALL_TICK_LIMIT);
        assertTrue(result.passengersSeated < result.passengers);
    }

    @Test
    void clusterStartsFollowClusterSelections() {
        WholeCabinHybridBoardingSimulation.ScenarioResult result = runReference(3);
        assertTrue(result.congestionClusterSelections > 0);
        // A start needs an earlier selection, so starts may not exceed selections; the message
        // shows both counts if they do.
        assertTrue(result.congestionClusterEventStarts <= result.congestionClusterSelections,
                result.congestionClusterEventStarts + " starts after " + result.congestionClusterSelections + " selections");
    }

    @Test
    void statusPrefersCompletedOverStalled() {
        // A fresh result has neither flag set. Completed is checked before stalled, so it wins
        // even when both flags are true.
        WholeCabinHybridBoardingSimulation.ScenarioResult result = new WholeCabinHybridBoardingSimulation.ScenarioResult();
        assertEquals("MAX_TICKS_REACHED", result.status());
        result.stalled = true;
        assertEquals("STALL_DETECTED", result.status());
        result.completed = true;
        assertEquals("SUCCESS", result.status());
    }

    /**
     * Only left-side counts are set, and the left first divergence is fixed at -1 (none), so
     * firstDivergence alone gives where the queues first differ.
     */
    static String familyOf(int differing, int movedLater, int delay, int firstDivergence) {
        WholeCabinHybridBoardingSimulation.AdmissionPerturbationSignature signature = new WholeCabinHybridBoardingSimulation.AdmissionPerturbationSignature();
        signature.leftDifferingPositions = differing;
        signature.protectedPassengersMovedLater = movedLater;
        signature.maximumProtectedDelay = delay;
        signature.leftFirstDivergence = -1;
        signature.rightFirstDivergence = firstDivergence;
        return WholeCabinHybridBoardingSimulation.classifyPerturbationFamily(signature);
    }

    @Test
    void perturbationFamiliesMapToTheirRules() {
        assertEquals("A_NO_PERTURBATION", familyOf(0, 0, 0, -1));
        // With 2 positions, 1 moved later and delay 1, a divergence at 100 gives B, while the same
        // numbers at 99 give D, so 100 is the late boundary.
        assertEquals("B_MINIMAL_LATE", familyOf(2, 1, 1, 100));
        assertEquals("C_BROAD_EARLY", familyOf(4, 2, 1, 60));
        assertEquals("D_OTHER_PERTURBATION", familyOf(2, 1, 1, 99));
        // D predicts the same outcome as A.
        assertEquals("PREDICT_EQUAL", WholeCabinHybridBoardingSimulation.predictOutcomeRule("A_NO_PERTURBATION"));
        assertEquals("PREDICT_NON_IMPROVING", WholeCabinHybridBoardingSimulation.predictOutcomeRule("B_MINIMAL_LATE"));
        assertEquals("PREDICT_NON_REGRESSING", WholeCabinHybridBoardingSimulation.predictOutcomeRule("C_BROAD_EARLY"));
        assertEquals("PREDICT_EQUAL", WholeCabinHybridBoardingSimulation.predictOutcomeRule("D_OTHER_PERTURBATION"));
    }

    @Test
    void perturbationSignatureComparesTheEntryQueues() {
        WholeCabinHybridBoardingSimulation reference = prepared(3, REFERENCE);
        WholeCabinHybridBoardingSimulation.AdmissionPerturbationSignature same =
                WholeCabinHybridBoardingSimulation.analyseAdmissionPerturbation(reference, prepared(3, REFERENCE));
        // Two reference simulations of scenario 3, each prepared separately, must give identical
        // queues.
        assertEquals(0, same.leftDifferingPositions + same.rightDifferingPositions);
        // Both divergences are -1, so there is no positive value and minimumPositive returns -1.
        assertEquals(-1, WholeCabinHybridBoardingSimulation.minimumPositive(same.leftFirstDivergence, same.rightFirstDivergence));
        assertEquals("A_NO_PERTURBATION", WholeCabinHybridBoardingSimulation.classifyPerturbationFamily(same));

        WholeCabinHybridBoardingSimulation risk = prepared(3,
                WholeCabinHybridBoardingSimulation.DeterministicPolicyPlugin.TWO_ROW_RISK_DISPERSION_ADMISSION_ORDER);
        WholeCabinHybridBoardingSimulation.AdmissionPerturbationSignature differing =
                WholeCabinHybridBoardingSimulation.analyseAdmissionPerturbation(reference, risk);
        // Recomputes each side here and checks it against the signature's numbers.
        int[] left = queueDifference(reference.left, risk.left);
        int[] right = queueDifference(reference.right, risk.right);
        assertTrue(left[0] + right[0] > 0);
        assertEquals(left[0], differing.leftDifferingPositions);
        assertEquals(left[1], differing.leftFirstDivergence);
        assertEquals(right[0], differing.rightDifferingPositions);
        assertEquals(right[1], differing.rightFirstDivergence);
    }

    /** Differing positions and the one-based first divergence (-1 for none) of two entry queues. */
    static int[] queueDifference(WholeCabinHybridBoardingSimulation.AisleContext a, WholeCabinHybridBoardingSimulation.AisleContext b) {
        // Copies the queues into lists so that entries can be read by index.
        List<Integer> qa = new ArrayList<>(a.entryQueue);
        List<Integer> qb = new ArrayList<>(b.entryQueue);
        // Every extra trailing entry counts as differing: sizes 5 and 3 start the count at 2.
        int differing = Math.abs(qa.size() - qb.size());
        int first = -1;
        for (int i = 0; i < Math.min(qa.size(), qb.size()); i++) {
            // equals rather than ==, since == on boxed Integers compares references.
            if (!qa.get(i).equals(qb.get(i))) {
                differing++;
                // Only the first mismatch is recorded, one-based. If one queue is a prefix of the
                // other, first stays -1 even though differing is above 0.
                if (first < 0) first = i + 1;
            }
        }
        return new int[]{differing, first};
    }

    @Test
    void existingArgumentChecksReject() {
        assertThrows(IllegalArgumentException.class,
                () -> WholeCabinHybridBoardingSimulation.createSimulationForPolicy(seededScenario(1), null));
        // A null last constructor argument is rejected with NullPointerException.
        assertThrows(NullPointerException.class, () -> new WholeCabinHybridBoardingSimulation.ScenarioConfig(1, 1L,
                WholeCabinHybridBoardingSimulation.CabinConfiguration.TWO_FOUR_TWO, 0.98, 0, 1,
                true, true, true, true, true, true, null));
    }
}
