package com.zebra.sdk.common.card.commandline.commands.internal;

import com.zebra.sdk.common.card.commandline.internal.ZebraCardCommandLineApp;
import com.zebra.sdk.stubs.CardPrinterSnmpAgent;
import com.zebra.sdk.stubs.ZmotifPrinterStandIn;
import com.zebra.sdk.stubs.ZxpPrinterStandIn;

import java.util.HashSet;
import java.util.Set;

/**
 * Runs the card command line's "discover" job against a ZMotif stand-in on 127.0.0.2, a ZXP
 * stand-in on 127.0.0.3 (both made from main's options) and a device on 127.0.0.4 whose discovery
 * answer is no XML, by subnet search, directed broadcast (127.0.0.255) and local broadcast
 * (255.255.255.255). Broadcasts may not leave this machine, so this runs only where loopback is
 * the sole interface (it checks); {@link DiscoverPrintersCommandTest} starts it in a network
 * namespace of its own.
 */
public final class DiscoveryScenario {

    /** Printed before each run of the command, so the output can be cut per case. */
    public static final String CASE = "=== case: ";

    private DiscoveryScenario() {
    }

    /**
     * @param args none
     * @throws Exception if a stand-in cannot start; command errors are printed by the command
     */
    public static void main(String[] args) throws Exception {
        FirmwareUpdateScenario.requireLoopbackOnly();
        // Set up as their main does: through the options both card stand-ins parse.
        try (ZmotifPrinterStandIn first = ZmotifPrinterStandIn.fromOptions("0", "--address", "127.0.0.2", "--model",
                        "ZXP Series 7 Stand-in", "--serial", "SI000002", "--broadcast");
                ZxpPrinterStandIn second = ZxpPrinterStandIn.fromOptions("0", "--address", "127.0.0.3", "--model",
                        "ZXP Series 3", "--serial", "SX000003", "--broadcast");
                CardPrinterSnmpAgent firstAgent = first.snmpAgent();
                CardPrinterSnmpAgent secondAgent = second.snmpAgent();
                CardPrinterSnmpAgent garbled = new CardPrinterSnmpAgent("127.0.0.4", 161, "MFG:Zebra Digital Card Printer;")) {
            garbled.setValue(CardPrinterSnmpAgent.ZMOTIF_DISCOVERY_OID, "<Printers><Printer><MODEL>ZXP");
            firstAgent.start();
            secondAgent.start();
            first.start();
            second.start();
            run("subnet", "discover", "--subnet", "127.0.0.1-3", "--timeout", "1000");
            run("directed xml", "discover", "--directed", "127.0.0", "--xml", "--timeout", "1000");
            run("local json", "discover", "--local", "--json", "--timeout", "1000");
            run("nothing default", "discover", "--subnet", "127.0.0.9");
            run("nothing timeout", "discover", "--subnet", "127.0.0.9", "--timeout", "1000");
            garbled.start();
            run("garbled", "discover", "--subnet", "127.0.0.4", "--timeout", "1000");
            run("bad subnet", "discover", "--subnet", "127.0.0.x");
        }
    }

    /** Runs the command and waits for the discovery it leaves running in the background. */
    private static void run(String name, String... args) throws InterruptedException {
        System.out.println(CASE + name);
        Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        long start = System.currentTimeMillis();
        ZebraCardCommandLineApp.main(args);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && !thread.isDaemon()) {
                thread.join();
            }
        }
        System.out.println("took " + (System.currentTimeMillis() - start) + " ms");
        // snmp4j frees the discovery's local port 1024 a moment after the discovery ends.
        Thread.sleep(500);
    }
}
