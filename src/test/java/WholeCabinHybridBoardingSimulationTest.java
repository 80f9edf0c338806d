import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs main the way a user does: a separate java process on the built classes, in a new working
 * directory, so that the two result files land there.
 */
class WholeCabinHybridBoardingSimulationTest {
    @TempDir
    static Path workDir;
    static String output;

    @BeforeAll
    static void runMain() throws Exception {
        output = runMainProcess();
    }

    static String runMainProcess() throws Exception {
        Path classes = Paths.get(WholeCabinHybridBoardingSimulation.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", classes.toString(), "WholeCabinHybridBoardingSimulation")
                .directory(workDir.toFile()).redirectErrorStream(true).start();
        String text = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor(), text);
        return text;
    }

    static Path resultFile(Path codePath) {
        return workDir.resolve(codePath.toString());
    }

    @Test
    void mainRunsTheBatchAndWritesBothFiles() {
        assertTrue(output.startsWith("============================================================\n"
                + "WHOLE-CABIN HYBRID BOARDING SIMULATION\nRESEARCH EXPERIMENT 67\n"), output);
        assertTrue(output.contains("RUNTIME OPERATIONAL CONFIGURATION\n  Boarding threshold: 85%\n"));
        assertEquals(90, output.lines().filter(l -> l.matches("Scenario \\d\\d/30 \\| .*")).count());
        assertTrue(output.contains("BATCH EXPERIMENT COMPLETE\n"
                + "============================================================\nScenarios executed: 90\n"));
        assertTrue(Files.isRegularFile(resultFile(WholeCabinHybridBoardingSimulation.HUMAN_RESULTS_PATH)));
        assertTrue(Files.isRegularFile(resultFile(WholeCabinHybridBoardingSimulation.CSV_RESULTS_PATH)));
    }
}
