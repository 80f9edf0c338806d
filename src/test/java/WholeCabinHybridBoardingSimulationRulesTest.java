import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Random;

import org.junit.jupiter.api.Test;

/** The rules under the jobs, through the class's own methods. */
class WholeCabinHybridBoardingSimulationRulesTest {
    /** The config that main draws for the given scenario number. */
    static WholeCabinHybridBoardingSimulation.ScenarioConfig seededScenario(int scenarioNumber) {
        Random rng = new Random(WholeCabinHybridBoardingSimulation.EXPERIMENT_SEED);
        WholeCabinHybridBoardingSimulation.ScenarioConfig config = null;
        for (int scenario = 1; scenario <= scenarioNumber; scenario++) {
            config = WholeCabinHybridBoardingSimulation.randomScenarioConfig(scenario, rng);
        }
        return config;
    }

    static WholeCabinHybridBoardingSimulation.ScenarioResult runReference(int scenarioNumber) {
        return WholeCabinHybridBoardingSimulation.createSimulationForPolicy(seededScenario(scenarioNumber),
                WholeCabinHybridBoardingSimulation.DeterministicPolicyPlugin.REFERENCE_ADMISSION_ORDER).runScenario();
    }

    @Test
    void clusterStartsFollowClusterSelections() {
        WholeCabinHybridBoardingSimulation.ScenarioResult result = runReference(3);
        assertTrue(result.congestionClusterSelections > 0);
        assertTrue(result.congestionClusterEventStarts <= result.congestionClusterSelections,
                result.congestionClusterEventStarts + " starts after " + result.congestionClusterSelections + " selections");
    }
}
