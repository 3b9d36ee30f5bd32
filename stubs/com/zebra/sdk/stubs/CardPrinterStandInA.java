/*
 * STAND-IN: part of the card printer stand-ins (ZmotifPrinterStandIn, ZxpPrinterStandIn), not a
 * printer itself. It holds what they share: listening on a loopback TCP port, one thread per
 * connection, a reboot that closes the port for a while, and main's options and run with an SNMP
 * stand-in.
 */
package com.zebra.sdk.stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the card printer stand-ins: one thread accepts connections; each connection gets a
 * thread that runs {@link #serve(DataInputStream, OutputStream)}. Listening (start, reboot, close)
 * is guarded by its own lock, taken before the printer state's lock (the stand-in object).
 */
abstract class CardPrinterStandInA implements AutoCloseable {

    /** Connections served at once; more are closed at once. */
    static final int MAX_CONNECTIONS = 8;
    /** How long a reboot keeps the TCP port closed. */
    static final long REBOOT_MS = 2000;

    private final int requestedPort;
    /** Names the threads, e.g. "zxp". */
    private final String name;
    /** How long the printer keeps serving before a reboot takes the port down. */
    private final long rebootDelayMs;
    /** Loopback address to bind; several stand-ins can run on their own addresses. */
    String host = "127.0.0.1";
    /** Model and serial number it reports. */
    String model;
    String serialNumber;
    /** Whether its SNMP stand-in also takes discovery broadcasts (127.0.0.255, 255.255.255.255). */
    boolean broadcast;

    // ---- listening (guarded by lifecycle) ----
    private final Object lifecycle = new Object();
    private ServerSocket server;
    private Thread acceptThread;
    private Thread rebootThread;
    private int boundPort = -1;
    volatile boolean running;
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();

    CardPrinterStandInA(int port, String name, long rebootDelayMs, String model, String serialNumber) {
        this.requestedPort = port;
        this.name = name;
        this.rebootDelayMs = rebootDelayMs;
        this.model = model;
        this.serialNumber = serialNumber;
    }

    /**
     * main's options, the same for both card stand-ins: a number is the TCP port (default 9100; 0
     * picks a free one); "--address", "--model" and "--serial", each followed by a value, give its
     * own loopback address (for TCP and SNMP), model and serial number, so that several stand-ins
     * can run at once; "--broadcast" has its SNMP stand-in also take discovery broadcasts.
     */
    static final class Options {
        int port = 9100;
        private String address;
        private String model;
        private String serial;
        private boolean broadcast;
        /** Flags that only one stand-in knows, e.g. "--laminator". */
        final List<String> flags = new ArrayList<String>();

        Options(String[] args) {
            for (int i = 0; i < args.length; i++) {
                String a = args[i];
                if (a.equals("--address") && i + 1 < args.length) {
                    address = args[++i];
                } else if (a.equals("--model") && i + 1 < args.length) {
                    model = args[++i];
                } else if (a.equals("--serial") && i + 1 < args.length) {
                    serial = args[++i];
                } else if (a.equals("--broadcast")) {
                    broadcast = true;
                } else if (a.startsWith("--")) {
                    flags.add(a);
                } else {
                    port = Integer.parseInt(a);
                }
            }
        }

        /** Gives the stand-in, not yet started, the address, model, serial number and broadcast option given. */
        <T extends CardPrinterStandInA> T applyTo(T printer) {
            printer.host = address != null ? address : printer.host;
            printer.model = model != null ? model : printer.model;
            printer.serialNumber = serial != null ? serial : printer.serialNumber;
            printer.broadcast = broadcast;
            return printer;
        }
    }

    /** Answers one connection until EOF, a protocol error, a reset or close(). */
    abstract void serve(DataInputStream in, OutputStream out) throws IOException;

    /** A reboot's changes to the printer state; called holding the stand-in's lock. */
    abstract void boot();

    abstract void log(String line);

    /** @return the SNMP device id of this printer */
    public abstract String deviceId();

    /**
     * Lets an SNMP stand-in answer for this printer.
     *
     * @param agent the agent to answer from this printer's state
     */
    public abstract void answerSnmp(CardPrinterSnmpAgent agent);

    /**
     * Binds the loopback address (127.0.0.1 unless given another) and starts accepting connections.
     *
     * @throws IOException if the port cannot be bound
     */
    public void start() throws IOException {
        synchronized (lifecycle) {
            running = true;
            listen();
        }
    }

    /** Binds the port (after a reboot the one bound first) and starts the accept thread. */
    private void listen() throws IOException {
        ServerSocket ss = new ServerSocket();
        // Connections dropped by a reboot leave TIME_WAIT entries on the port.
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(InetAddress.getByName(host), boundPort > 0 ? boundPort : requestedPort), 16);
        boundPort = ss.getLocalPort();
        server = ss;
        acceptThread = new Thread(() -> acceptLoop(ss), name + "-stand-in-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /** Closes the listening socket and drops every connection. */
    private void stopListening() {
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException e) {
            // Already closed.
        }
        server = null;
        for (Socket s : clients) {
            closeQuietly(s);
        }
    }

    /** @return the bound TCP port; it stays the same across reboots */
    public int getPort() {
        synchronized (lifecycle) {
            return boundPort;
        }
    }

    /** Stops accepting, drops every connection, ends a reboot and waits for the threads to end. */
    @Override
    public void close() {
        Thread accept;
        Thread reboot;
        synchronized (lifecycle) {
            running = false;
            stopListening();
            lifecycle.notifyAll();
            accept = acceptThread;
            reboot = rebootThread;
        }
        for (Thread t : new Thread[] {accept, reboot}) {
            if (t != null && t != Thread.currentThread()) {
                try {
                    t.join(rebootDelayMs + REBOOT_MS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    private void acceptLoop(ServerSocket ss) {
        // Ends when close() or a reboot closes this server socket.
        while (running) {
            Socket s;
            try {
                s = ss.accept();
            } catch (IOException e) {
                break;
            }
            synchronized (lifecycle) {
                // A connection taken just as the socket was closed would outlive the drop.
                if (server != ss || clients.size() >= MAX_CONNECTIONS) {
                    closeQuietly(s);
                    continue;
                }
                clients.add(s);
            }
            Thread t = new Thread(() -> serveConnection(s), name + "-stand-in-conn");
            t.setDaemon(true);
            t.start();
        }
    }

    private void serveConnection(Socket s) {
        try {
            s.setTcpNoDelay(true);
            serve(new DataInputStream(s.getInputStream()), s.getOutputStream());
        } catch (SocketException e) {
            // Closed by the peer or by close().
        } catch (IOException e) {
            // Broken pipe: drop this connection only.
        } finally {
            clients.remove(s);
            closeQuietly(s);
        }
    }

    /**
     * Starts a reboot on its own thread, so the connection asking for it is answered first: after
     * the reboot delay the port is closed for REBOOT_MS (close() ends either wait early), then
     * {@link #boot()} and the port is served again.
     */
    void startReboot() {
        synchronized (lifecycle) {
            if (running && (rebootThread == null || !rebootThread.isAlive())) {
                rebootThread = new Thread(this::reboot, name + "-stand-in-reboot");
                rebootThread.setDaemon(true);
                rebootThread.start();
            }
        }
    }

    private void reboot() {
        synchronized (lifecycle) {
            try {
                waitWhileRunning(rebootDelayMs);
                if (!running) {
                    return;
                }
                stopListening();
                waitWhileRunning(REBOOT_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            if (!running) {
                return;
            }
            synchronized (this) {
                boot();
            }
            try {
                listen();
            } catch (IOException e) {
                // Someone else took the port meanwhile: the printer stays offline, as a dead one would.
                running = false;
                synchronized (this) {
                    log("reboot could not listen again: " + e.getMessage());
                }
            }
        }
    }

    /** Waits on the lifecycle lock (held) for up to ms; close() ends the wait early. */
    private void waitWhileRunning(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        for (long left = ms; running && left > 0; left = end - System.currentTimeMillis()) {
            lifecycle.wait(left);
        }
    }

    static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // Nothing left to do.
        }
    }

    /**
     * @return an SNMP stand-in, not yet started, that answers for this printer on UDP 161 of its
     *         address, and with "--broadcast" also takes discovery broadcasts
     */
    public CardPrinterSnmpAgent snmpAgent() {
        CardPrinterSnmpAgent agent = new CardPrinterSnmpAgent(host, 161, deviceId());
        answerSnmp(agent);
        if (broadcast) {
            agent.listenForBroadcasts("127.0.0.255", "255.255.255.255");
        }
        return agent;
    }

    /**
     * Starts a stand-in and its SNMP stand-in ({@link #snmpAgent()}) until the process is stopped.
     *
     * @param printer the stand-in, not yet started
     * @param what    what to call it on the console, after it the port, e.g. "ZXP printer stand-in"
     * @param more    what to say after the port
     * @throws Exception if the TCP port cannot be bound
     */
    static void runUntilStopped(CardPrinterStandInA printer, String what, String more) throws Exception {
        printer.start();
        CardPrinterSnmpAgent agent = printer.snmpAgent();
        try {
            agent.start();
        } catch (IOException e) {
            // Without root the SNMP part is skipped; the SDK's card printer factory then cannot tell
            // the printer's family and stops with "Unable to determine printer type".
            System.err.println("SNMP stand-in not started on UDP 161: " + e.getMessage());
        }
        System.out.println(what + " on " + printer.host + ":" + printer.getPort() + more);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            agent.close();
            printer.close();
        }));
        Thread.currentThread().join();
    }
}
