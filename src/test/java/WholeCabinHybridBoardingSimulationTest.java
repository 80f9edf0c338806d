import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
    static String firstCsv;
    static String secondCsv;

    /** Runs main twice in the same folder, keeping the files as the first run left them. */
    @BeforeAll
    static void runMain() throws Exception {
        output = runMainProcess();
        firstCsv = Files.readString(resultFile(WholeCabinHybridBoardingSimulation.CSV_RESULTS_PATH));
        runMainProcess();
        secondCsv = Files.readString(resultFile(WholeCabinHybridBoardingSimulation.CSV_RESULTS_PATH));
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

    /** Reads CSV records, with quoted fields that may hold commas, doubled quotes and line breaks. */
    static List<List<String>> parseCsv(String text) {
        List<List<String>> records = new ArrayList<>();
        List<String> record = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quoted) {
                if (c != '"') field.append(c);
                else if (i + 1 < text.length() && text.charAt(i + 1) == '"') field.append(text.charAt(++i));
                else quoted = false;
            } else if (c == '"') {
                quoted = true;
            } else if (c == ',' || c == '\n') {
                record.add(field.toString());
                field.setLength(0);
                if (c == '\n') {
                    records.add(record);
                    record = new ArrayList<>();
                }
            } else if (c != '\r') {
                field.append(c);
            }
        }
        return records;
    }

    @Test
    void csvRowsStandUnderOneHeaderByName() {
        List<List<String>> records = parseCsv(firstCsv);
        List<String> header = records.get(0);
        Matcher scenarioLine = Pattern.compile("(?m)^Scenario \\d\\d/30 \\|.* ticks=(\\d+) \\| seated=(\\d+)/\\d+ \\| (\\w+) ").matcher(output);
        assertEquals(91, records.size());
        for (List<String> row : records.subList(1, records.size())) {
            assertEquals(header.size(), row.size());
            assertTrue(scenarioLine.find());
            assertTrue(row.get(header.indexOf("datasetFamily")).endsWith("_DATASET"));
            assertEquals(scenarioLine.group(1), row.get(header.indexOf("completedTicks")));
            assertEquals(scenarioLine.group(2), row.get(header.indexOf("passengersSeated")));
            assertEquals(scenarioLine.group(3), row.get(header.indexOf("status")));
            assertTrue(Set.of("SUCCESS", "STALL_DETECTED", "MAX_TICKS_REACHED").contains(row.get(header.indexOf("status"))));
        }
        List<List<String>> appended = parseCsv(secondCsv);
        assertTrue(secondCsv.startsWith(firstCsv));
        assertEquals(181, appended.size());
        assertEquals(1, appended.stream().filter(header::equals).count());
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
