package com.zebra.sdk.common.card.commandline.commands.internal;

import com.zebra.sdk.common.card.commandline.internal.ZebraCardCommandLineApp;
import com.zebra.sdk.stubs.CardPrinterSnmpAgent;
import com.zebra.sdk.stubs.ZmotifPrinterStandIn;
import com.zebra.sdk.stubs.ZxpPrinterStandIn;

import java.io.File;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Random;

/**
 * Runs the card command line's "update" job against the ZMotif stand-in (TCP on a free port, SNMP
 * on port 161) in this JVM: first with no printer listening, then with a firmware file that does
 * not exist, then with a real one through the printer's reboot and rediscovery; last the same
 * update against the ZXP stand-in. The rediscovery sends multicast and broadcast
 * queries from every local interface, so this runs only in a network namespace that has nothing
 * but loopback (it checks); {@link FirmwareUpdateCommandTest} starts it that way. There the SNMP
 * stand-in listens on the wildcard address, so those queries reach it over loopback too.
 */
public final class FirmwareUpdateScenario {

    /** Printed before each run of the command, so the output can be cut per case. */
    public static final String CASE = "=== case: ";

    private FirmwareUpdateScenario() {
    }

    /**
     * @param args none
     * @throws Exception if the stand-in cannot start; command errors are printed by the command
     */
    public static void main(String[] args) throws Exception {
        requireLoopbackOnly();
        File firmware = File.createTempFile("firmware", ".bin");
        // Random bytes: the stand-in takes any payload without a job packet header as firmware.
        byte[] image = new byte[3000];
        new Random().nextBytes(image);
        Files.write(firmware.toPath(), image);
        try (ZmotifPrinterStandIn printer = new ZmotifPrinterStandIn(0, false);
                CardPrinterSnmpAgent agent = new CardPrinterSnmpAgent("0.0.0.0", 161, printer.deviceId())) {
            // Nothing listens in a fresh namespace until the stand-in starts.
            run("no printer", "update", "127.0.0.1", firmware.getPath(), "--verbose");
            printer.answerSnmp(agent);
            printer.start();
            agent.start();
            // A port other than 9100: the reconnection must keep the port of the first connection.
            String address = "127.0.0.1:" + printer.getPort();
            run("missing file", "update", address, firmware.getPath() + ".missing", "--verbose");
            long start = System.currentTimeMillis();
            run("update", "update", address, firmware.getPath(), "--verbose");
            System.out.println(CASE + "end after " + (System.currentTimeMillis() - start) + " ms");
        }
        // A ZXP printer takes the same job: it restarts by itself after the upload and is found again.
        try (ZxpPrinterStandIn printer = new ZxpPrinterStandIn(0);
                CardPrinterSnmpAgent agent = new CardPrinterSnmpAgent("0.0.0.0", 161, printer.deviceId())) {
            printer.answerSnmp(agent);
            printer.start();
            agent.start();
            run("zxp update", "update", "127.0.0.1:" + printer.getPort(), firmware.getPath(), "--verbose");
            // A discovery thread still at work asks a ZXP printer for its status until it answers,
            // so the printer stays up until those threads are done.
            for (int i = 0; i < 100 && Thread.getAllStackTraces().keySet().stream()
                    .anyMatch(t -> t.getName().equals("SnmpDiscoveryA.doDiscovery")); i++) {
                Thread.sleep(100);
            }
        } finally {
            Files.deleteIfExists(firmware.toPath());
        }
        // No System.exit: the JVM ends only if the command left no thread running.
    }

    /** Refuses to run where the scenario's broadcasts could leave the machine. */
    static void requireLoopbackOnly() throws SocketException {
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (!ni.isLoopback()) {
                throw new IllegalStateException("Run only where loopback is the sole interface, not with " + ni.getName());
            }
        }
    }

    private static void run(String name, String... args) {
        System.out.println(CASE + name);
        ZebraCardCommandLineApp.main(args);
        System.out.println();
    }
}
