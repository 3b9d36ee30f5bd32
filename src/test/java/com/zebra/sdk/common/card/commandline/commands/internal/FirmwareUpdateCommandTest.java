package com.zebra.sdk.common.card.commandline.commands.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Runs {@link FirmwareUpdateScenario} in a child JVM inside a fresh network namespace that has only
 * loopback (util-linux unshare, iproute2 ip; needs root): the job's rediscovery multicasts and
 * broadcasts, and none of that may leave this machine. Loopback gets multicast and the broadcast
 * route there, so the network-wide search can reach the stand-in as it would on a LAN.
 */
public class FirmwareUpdateCommandTest {

    private static final String NAMESPACE_SETUP = "ip link set lo up && ip link set lo multicast on"
            + " && ip route add 224.0.0.0/4 dev lo && ip route add broadcast 255.255.255.255 dev lo table local";

    @Test
    public void updateRunsUntilThePrinterIsBackWithNewFirmware() throws Exception {
        String out = runInNamespace(NAMESPACE_SETUP, FirmwareUpdateScenario.class);
        String[] cases = out.split(Pattern.quote(FirmwareUpdateScenario.CASE));
        assertEquals(out, 6, cases.length);
        assertTrue(cases[1], cases[1].matches("(?s)no printer\\n.*\\nCould not connect to 127\\.0\\.0\\.1:9100: .*"));
        assertTrue(cases[2], cases[2].matches("(?s)missing file\\n.*\\.bin\\.missing does not exist\\.\\n.*"));
        assertTrue(cases[3], cases[3].matches("(?s)update\\n.*accepted firmware file .*Firmware update complete, resetting printer\\.\\n"
                + "127\\.0\\.0\\.1:(\\d+) is back online with address 127\\.0\\.0\\.1 and firmware version 1\\.0\\.1\\n.*"));
        assertTrue(cases[5], cases[5].matches("(?s)zxp update\\n.*accepted firmware file .*"
                + "127\\.0\\.0\\.1:(\\d+) is back online with address 127\\.0\\.0\\.1 and firmware version 01\\.00\\.01\\n.*"));
    }

    /**
     * Runs a scenario's main in a child JVM inside a fresh network namespace set up by the shell
     * commands given, and checks that it ended, with status 0, within 120 s.
     *
     * @return what the child printed
     */
    static String runInNamespace(String namespaceSetup, Class<?> scenario) throws Exception {
        File log = File.createTempFile(scenario.getSimpleName(), ".log");
        try {
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            // The class path goes in as a positional parameter, so the shell never parses it.
            Process child = new ProcessBuilder("unshare", "-n", "sh", "-c",
                    namespaceSetup + " && exec \"$0\" -cp \"$1\" " + scenario.getName(),
                    java, System.getProperty("java.class.path"))
                    .redirectErrorStream(true).redirectOutput(log).start();
            boolean ended = child.waitFor(120, TimeUnit.SECONDS);
            if (!ended) {
                child.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
            }
            String out = new String(Files.readAllBytes(log.toPath()), Charset.defaultCharset());
            assertTrue("child still running after 120 s:\n" + out, ended);
            assertEquals(out, 0, child.exitValue());
            return out;
        } finally {
            Files.deleteIfExists(log.toPath());
        }
    }
}
