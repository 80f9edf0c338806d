/*
 * Runs main end to end, the way a user would, as a child java process. It runs twice in one shared
 * temporary folder, and the console output and both result files are kept after each run. The
 * tests then check the printed lines against fixed patterns and against each other: 90 scenario
 * lines, two signature blocks per scenario, the policy deltas, the stall blocks, three audits and
 * the batch summary. They also check that the report and CSV rows agree with the console, and that
 * the second run appends to both files and prints the same scenario lines. All state sits in
 * static fields filled once in @BeforeAll, so every test reads the same two runs.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;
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
    /**
     * Console text of the first run; the fields below hold the second run's text and each run's
     * files.
     */
    static String output;
    static String secondOutput;
    static String firstReport;
    static String secondReport;
    static String firstCsv;
    static String secondCsv;

    /** Runs main twice in the same folder, keeping the files as the first run left them. */
    @BeforeAll
    static void runMain() throws Exception {
        output = runMainProcess();
        // Files are read straight after each run, because the second run writes to the same paths.
        firstReport = Files.readString(resultFile(WholeCabinHybridBoardingSimulation.HUMAN_RESULTS_PATH));
        firstCsv = Files.readString(resultFile(WholeCabinHybridBoardingSimulation.CSV_RESULTS_PATH));
        secondOutput = runMainProcess();
        secondReport = Files.readString(resultFile(WholeCabinHybridBoardingSimulation.HUMAN_RESULTS_PATH));
        secondCsv = Files.readString(resultFile(WholeCabinHybridBoardingSimulation.CSV_RESULTS_PATH));
    }

    static String runMainProcess() throws Exception {
        // The folder or jar holding the compiled simulation class, converted through a URI so that
        // escaped characters such as spaces are decoded.
        Path classes = Paths.get(WholeCabinHybridBoardingSimulation.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // Starts the java launcher of the running JVM with the working directory set to workDir,
        // so the relative result paths resolve there. Merging stderr into stdout puts both in one
        // stream.
        Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", classes.toString(), "WholeCabinHybridBoardingSimulation")
                .directory(workDir.toFile()).redirectErrorStream(true).start();
        // All output is read to the end before waiting, so a full pipe cannot block the child
        // process.
        String text = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A nonzero exit code fails the test, and the captured output is shown as the message.
        assertEquals(0, process.waitFor(), text);
        return text;
    }

    static Path resultFile(Path codePath) {
        // Places the code's result path inside the temporary working directory.
        return workDir.resolve(codePath.toString());
    }

    static List<String> linesMatching(String text, String regex) {
        // matches needs the whole line to fit the regex, not just a part of it.
        return text.lines().filter(line -> line.matches(regex)).collect(Collectors.toList());
    }

    static int count(String text, String part) {
        // Quoting makes the part literal, and limit -1 keeps trailing empty pieces: "a|b|" split
        // on "|" gives three pieces, so 2 occurrences.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    /** Reads CSV records, with quoted fields that may hold commas, doubled quotes and line breaks. */
    static List<List<String>> parseCsv(String text) {
        List<List<String>> records = new ArrayList<>();
        List<String> record = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Inside quotes, a doubled quote adds one quote and skips the second through ++i,
            // while a single quote closes the field. Commas and line breaks are kept as text.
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
    void batchRunsNinetySeededScenarioLinesThatReplay() {
        // The output must open with this exact banner.
        assertTrue(output.startsWith("============================================================\n"
                + "WHOLE-CABIN HYBRID BOARDING SIMULATION\nRESEARCH EXPERIMENT 67\n"), output);
        assertTrue(output.contains("RUNTIME OPERATIONAL CONFIGURATION\n  Boarding threshold: 85%\n"));
        // 30 scenarios times three policies gives 90 lines.
        List<String> scenarioLines = linesMatching(output, "Scenario \\d\\d/30 \\| .*");
        assertEquals(90, scenarioLines.size());
        for (int i = 0; i < scenarioLines.size(); i++) {
            // i / 3 + 1 numbers three consecutive lines with the same scenario: i 0 to 2 give 01,
            // and i 89 gives 30.
            assertTrue(scenarioLines.get(i).matches(String.format(Locale.ROOT, "Scenario %02d/30 \\| (2-4-2|3-3-3|3-4-3) \\| seats=\\d+ \\| .*"
                    + "\\| occupancy=98%% \\| .* \\| (SUCCESS|STALL_DETECTED|MAX_TICKS_REACHED) \\| .*", i / 3 + 1)), scenarioLines.get(i));
        }
        // The second run must print exactly the same scenario lines in the same order.
        assertEquals(scenarioLines, linesMatching(secondOutput, "Scenario \\d\\d/30 \\| .*"));
    }

    @Test
    void preMovementSignaturesShowFamilyPositionsAndDivergence() {
        Matcher block = Pattern.compile("EXPERIMENT 64 PRE-MOVEMENT POLICY SIGNATURE (\\d\\d)\n"
                + "perturbationFamily=([A-D]_\\w+) \\| differingPositions=(\\d+) \\| firstDivergence=(-?\\d+)\n").matcher(output);
        int blocks = 0;
        while (block.find()) {
            blocks++;
            // Two blocks per scenario: blocks 1 and 2 must read 01, blocks 3 and 4 must read 02.
            assertEquals(String.format(Locale.ROOT, "%02d", (blocks + 1) / 2), block.group(1));
            // Zero differing positions must go together with family A and with a first divergence
            // of -1, in both directions.
            boolean unperturbed = block.group(3).equals("0");
            assertEquals(unperturbed, block.group(2).equals("A_NO_PERTURBATION"));
            assertEquals(unperturbed, block.group(4).equals("-1"));
        }
        // 60 blocks means two per scenario.
        assertEquals(60, blocks);
    }

    @Test
    void policyComparisonLinesGiveTheSeatedDelta() {
        List<String> comparisons = linesMatching(output, "POLICY64 \\d\\d \\| .*");
        assertEquals(60, comparisons.size());
        Pattern line = Pattern.compile("POLICY64 \\d\\d \\| selectedPolicy=TWO_ROW_(RISK_DISPERSION|SAME_ROW_PRESERVATION)_ADMISSION_ORDER \\| .*"
                + "\\| pathway=P\\d_\\w+ \\| .* \\| standard=(\\d+)/\\d+ \\| dispersion=(\\d+)/\\d+ \\| delta=([+-]\\d+) \\| .*");
        for (String comparison : comparisons) {
            Matcher m = line.matcher(comparison);
            assertTrue(m.matches(), comparison);
            // delta must equal dispersion minus standard: 200 and 198 give -2. The regex also
            // requires an explicit sign.
            assertEquals(Integer.parseInt(m.group(3)) - Integer.parseInt(m.group(2)), Integer.parseInt(m.group(4)));
        }
    }

    @Test
    void everyStalledRunPrintsItsStallBlock() {
        // At least one run must stall, and each stalled scenario line must have its own block and
        // its own 1500-tick line.
        int stalledRuns = linesMatching(output, "Scenario .* \\| STALL_DETECTED \\| .*").size();
        assertNotEquals(0, stalledRuns);
        assertEquals(stalledRuns, count(output, "STALL DETECTED\nScenario: "));
        assertEquals(stalledRuns, count(output, "Ticks without a newly seated passenger: 1500\n"));
    }

    @Test
    void reportGetsABlockPerRunThenTheSummaryAndASecondRunAppends() {
        assertEquals(90, count(firstReport, "WHOLE-CABIN HYBRID BOARDING SCENARIO\n"));
        assertEquals(1, count(firstReport, "BATCH EXPERIMENT SUMMARY\n"));
        // The summary comes after the last scenario block.
        assertTrue(firstReport.lastIndexOf("BATCH EXPERIMENT SUMMARY") > firstReport.lastIndexOf("BOARDING SCENARIO"));
        assertTrue(firstReport.contains("Scenarios executed: 90\n"));
        assertEquals(90, count(firstReport, "\nGuarded forward yield enabled: true\n"));
        // The second report starts with the whole first report, so a run appends and does not
        // overwrite.
        assertTrue(secondReport.startsWith(firstReport));
        assertEquals(180, count(secondReport, "WHOLE-CABIN HYBRID BOARDING SCENARIO\n"));
        assertEquals(2, count(secondReport, "BATCH EXPERIMENT SUMMARY\n"));
    }

    @Test
    void csvRowsStandUnderOneHeaderByName() {
        List<List<String>> records = parseCsv(firstCsv);
        List<String> header = records.get(0);
        // (?m) lets ^ match at each line start. find is called once per row, so the k-th CSV row
        // is paired with the k-th scenario line.
        Matcher scenarioLine = Pattern.compile("(?m)^Scenario \\d\\d/30 \\|.* ticks=(\\d+) \\| seated=(\\d+)/\\d+ \\| (\\w+) ").matcher(output);
        // One header plus 90 rows.
        assertEquals(91, records.size());
        for (List<String> row : records.subList(1, records.size())) {
            // Columns are looked up by header name, and each row must have as many fields as the
            // header.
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
        // The second run adds 90 rows and no second header line.
        assertEquals(181, appended.size());
        assertEquals(1, appended.stream().filter(header::equals).count());
    }

    @Test
    void recommendationAuditRanksThePoliciesOnTheirResults() {
        String audit = output.substring(output.indexOf("EXPERIMENT 65 DETERMINISTIC OPERATIONAL RECOMMENDATION AUDIT"));
        assertTrue(audit.contains("Policy executions: 90/90\nConforming policy routes: 90/90\n"));
        int bestCompleted = 0;
        for (WholeCabinHybridBoardingSimulation.DeterministicPolicyPlugin plugin : WholeCabinHybridBoardingSimulation.DeterministicPolicyPlugin.values()) {
            // Counts a policy's successful scenarios by its dataset mode in the scenario lines;
            // the largest count is the best.
            int completed = linesMatching(output, "Scenario .* \\| dataset=" + plugin.datasetMode + " \\| .* \\| SUCCESS \\| .*").size();
            bestCompleted = Math.max(bestCompleted, completed);
            assertTrue(audit.contains("COMMON EVIDENCE RECORD " + plugin + " | completeCabins=" + completed + "/30 | "), plugin.name());
        }
        Matcher recommended = Pattern.compile("Recommended policy: (\\w+)\n").matcher(audit);
        assertTrue(recommended.find());
        // The recommended policy's evidence record must show the best completion count.
        assertTrue(audit.contains("COMMON EVIDENCE RECORD " + recommended.group(1) + " | completeCabins=" + bestCompleted + "/30"));
        assertTrue(audit.contains("\nAlternative 1: ") && audit.contains("\nAlternative 2: "));
        assertEquals(11, count(audit, "RECOMMENDATION CHECK "));
        assertTrue(audit.contains("RECOMMENDATION RESULT operationalRecommendationReady=true\n"));
    }

    @Test
    void compositionAuditResolvesEachScopeByPrecedence() {
        String audit = output.substring(output.indexOf("EXPERIMENT 66 CUMULATIVE POLICY COMPOSITION AND PRECEDENCE AUDIT"));
        List<String> precedence = linesMatching(audit, "precedence=\\d+ \\| module=\\w+ \\| scope=\\w+ \\| .*");
        assertEquals(5, precedence.size());
        // Precedence lines are printed from highest to lowest, 500 first and 100 last.
        assertTrue(precedence.get(0).startsWith("precedence=500 ") && precedence.get(4).startsWith("precedence=100 "));
        assertEquals(5, linesMatching(audit, "module=\\w+ \\| role=\\w+ \\| reason=.*").size());
        // Exactly one module controls, and two are deferred by precedence.
        assertEquals(1, count(audit, "| role=ACTIVE_CONTROLLER |"));
        assertEquals(2, count(audit, "| role=DEFERRED_BY_PRECEDENCE |"));
        assertTrue(audit.contains("COMPOSITION CHECK conflictsDetected=2\n"));
        assertTrue(audit.contains("COMPOSITION RESULT cumulativePolicyCompositionScaffoldReady=true\n"));
    }

    @Test
    void configurationAuditPublishesTheContract() {
        String audit = output.substring(output.indexOf("EXPERIMENT 67 RUNTIME OPERATIONAL CONFIGURATION AUDIT"));
        // The threshold contract prints value 85, range 1 to 100 and default 85.
        assertTrue(audit.contains("CONFIGURATION CONTRACT\nboardingThresholdPercent=85 | validRange=1-100 | researchDefault=85\n"));
        assertEquals(15, count(audit, "CONFIGURATION CHECK "));
        assertTrue(audit.contains("CONFIGURATION RESULT runtimeOperationalConfigurationReady=true\n"));
    }

    @Test
    void batchSummaryCountsEveryRunAndNamesBothFiles() {
        String summary = output.substring(output.indexOf("BATCH EXPERIMENT COMPLETE\n"));
        Matcher counts = Pattern.compile("Scenarios executed: 90\nSuccessful completions: (\\d+)\nIncomplete/MAX_TICKS: (\\d+)\n").matcher(summary);
        assertTrue(counts.find(), summary);
        assertEquals(linesMatching(output, "Scenario .* \\| SUCCESS \\| .*").size(), Integer.parseInt(counts.group(1)));
        // Successes plus incomplete runs add up to all 90, so stalled runs are counted as
        // incomplete.
        assertEquals(90, Integer.parseInt(counts.group(1)) + Integer.parseInt(counts.group(2)));
        assertTrue(summary.contains("Results appended to: " + WholeCabinHybridBoardingSimulation.HUMAN_RESULTS_PATH + "\n"
                + "CSV appended to: " + WholeCabinHybridBoardingSimulation.CSV_RESULTS_PATH + "\n"));
        // Both files must exist in the working folder after the runs.
        assertTrue(Files.isRegularFile(resultFile(WholeCabinHybridBoardingSimulation.HUMAN_RESULTS_PATH)));
        assertTrue(Files.isRegularFile(resultFile(WholeCabinHybridBoardingSimulation.CSV_RESULTS_PATH)));
    }
}
