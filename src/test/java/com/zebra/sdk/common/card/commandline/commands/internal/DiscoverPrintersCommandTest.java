/*
 * The scenario's output is split on its CASE marker into a map from case name to the text printed
 * up to the next marker. Each test then reads the one entry it needs, and a missing case shows up
 * as null output.
 */
package com.zebra.sdk.common.card.commandline.commands.internal;

import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs {@link DiscoveryScenario} once in a child JVM inside a fresh network namespace that has only
 * loopback (as {@link FirmwareUpdateCommandTest} does), where 127.0.0.255 and 255.255.255.255 are
 * broadcast addresses of loopback, and checks each case of its output.
 */
public class DiscoverPrintersCommandTest {

    /**
     * Adds broadcast routes on lo in the local table for both addresses, which the scenario's
     * directed and local broadcasts are sent to.
     */
    private static final String NAMESPACE_SETUP = "ip link set lo up && ip route add broadcast 255.255.255.255 dev lo table local"
            + " && ip route add broadcast 127.0.0.255 dev lo table local";

    /** Model, serial number and address of the ZMotif and the ZXP stand-in. */
    private static final String[][] PRINTERS = {{"ZXP Series 7 Stand-in", "SI000002", "127.0.0.2"},
            {"ZXP Series 3", "SX000003", "127.0.0.3"}};

    private static final Map<String, String> cases = new HashMap<String, String>();

    @BeforeClass
    public static void runScenario() throws Exception {
        String out = FirmwareUpdateCommandTest.runInNamespace(NAMESPACE_SETUP, DiscoveryScenario.class);
        for (String c : out.split(Pattern.quote(DiscoveryScenario.CASE))) {
            int nameEnd = c.indexOf('\n');
            if (nameEnd > 0) {
                cases.put(c.substring(0, nameEnd), c.substring(nameEnd + 1));
            }
        }
    }

    @Test
    public void subnetSearchPrintsTheAddressOfBothPrinters() {
        String out = cases.get("subnet");
        // The regex allows exactly two address lines, each ending in .2 or .3, then a blank line
        // and the timing. The two contains checks make sure the addresses differ, since the regex
        // alone would accept .2 twice.
        assertTrue(out, out.matches("(127\\.0\\.0\\.[23]\\n){2}\\ntook \\d+ ms\\n") && out.contains(".2\n") && out.contains(".3\n"));
    }

    @Test
    public void directedBroadcastPrintsBothPrintersAsXml() {
        String out = cases.get("directed xml");
        // Exactly two PRINTER elements, so both printers are listed and nothing else is.
        assertTrue(out, out.startsWith("<DISCOVERED_PRINTERS>") && count(out, "<PRINTER>") == 2);
        for (String[] p : PRINTERS) {
            assertTrue(out, out.contains("<MODEL>" + p[0] + "</MODEL>\n")
                    && out.contains("<SERIAL_NUMBER>" + p[1] + "</SERIAL_NUMBER>\n")
                    && out.contains("<ADDRESS>" + p[2] + "</ADDRESS>\n    <PORT_NUMBER>9100</PORT_NUMBER>"));
        }
    }

    @Test
    public void localBroadcastPrintsBothPrintersAsJson() {
        String out = cases.get("local json");
        assertTrue(out, out.startsWith("[ {") && count(out, "\"MODEL\"") == 2);
        for (String[] p : PRINTERS) {
            assertTrue(out, out.contains("\"MODEL\" : \"" + p[0] + "\",\n")
                    && out.contains("\"SERIAL_NUMBER\" : \"" + p[1] + "\"")
                    && out.contains("\"ADDRESS\" : \"" + p[2] + "\""));
        }
    }

    @Test
    public void nothingFoundPrintsAnEmptyListAfterTheTimeoutGiven() {
        // Two passes, each ending when a request has been sent three times (two retries) unanswered.
        long defaultWait = took(cases.get("nothing default"));
        long shortWait = took(cases.get("nothing timeout"));
        // Finding nothing prints no address lines, so the output opens with the blank line before
        // the timing.
        assertTrue(cases.get("nothing default"), cases.get("nothing default").startsWith("\ntook"));
        // Waits: 1500 ms × 3 sends × 2 passes = 9000 ms for the default, and 1000 × 3 × 2 = 6000
        // ms with --timeout 1000. The gap check proves the option shortened the wait by more than
        // 1500 ms.
        assertTrue(defaultWait + " ms with 1500 ms, " + shortWait + " ms with 1000 ms",
                defaultWait >= 9000 && shortWait >= 6000 && shortWait < defaultWait - 1500);
    }

    @Test
    public void undecodableAnswerAndBadSubnetAreReported() {
        // The scenario's truncated XML answer is reported through the command's Discovery Error
        // message rather than thrown.
        assertTrue(cases.get("garbled"), cases.get("garbled").startsWith("Discovery Error: Error on line 1 of document"));
        assertTrue(cases.get("bad subnet"), cases.get("bad subnet").startsWith("Invalid subnet: 127.0.0.x\n"));
    }

    private static int count(String text, String part) {
        // A limit of -1 keeps trailing empty strings, so a part at the very end still counts:
        // "a<P>" splits into ["a", ""], which gives 1.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    private static long took(String caseOutput) {
        // A case that printed no timing line fails the test here instead of yielding a default.
        Matcher m = Pattern.compile("took (\\d+) ms").matcher(caseOutput);
        assertTrue(caseOutput, m.find());
        return Long.parseLong(m.group(1));
    }
}
