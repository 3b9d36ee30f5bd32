/*
 * Captures what the card command line prints by swapping System.out, and checks the help output,
 * argument-count validation, connection-string rules and word wrapping. card() is the entry point
 * that the other test classes import to run a command and compare its console text.
 */
package com.zebra.sdk.common.card.commandline.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zebra.sdk.common.card.commandline.commands.internal.Command;
import com.zebra.sdk.common.card.commandline.commands.internal.HelpCommand;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ZebraCardCommandLineAppTest {

    /**
     * System.out is global, so anything any thread writes during program.run() is captured; the
     * original stream is restored in finally even when the program throws.
     */
    public static String run(Runnable program) {
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush pushes println output into the buffer as it is written.
        System.setOut(new PrintStream(out, true));
        try {
            program.run();
        } finally {
            System.setOut(console);
        }
        // The captured bytes are decoded with the platform's default charset.
        return out.toString();
    }

    /** @return what the card command line prints for these arguments */
    public static String card(String... args) {
        return run(() -> ZebraCardCommandLineApp.main(args));
    }

    @Test
    public void helpPathsPrintTopLevelAndCommandHelp() {
        String topLevel = run(() -> ZebraCardCommandLineApp.main(new String[0]));
        // (?s) lets the pattern span lines; it requires the command list to hold a help entry and
        // a reset entry.
        assertTrue(topLevel, topLevel.contains("Commands include:") && topLevel.matches("(?s).*\\n help +- .*\\n reset +- Resets a printer\\n.*"));
        // An unknown command, whether alone or after help, falls back to the same top-level help.
        assertEquals(topLevel, run(() -> ZebraCardCommandLineApp.main(new String[] {"nosuchcommand"})));
        assertEquals(topLevel, run(() -> ZebraCardCommandLineApp.main(new String[] {"help", "nosuchcommand"})));

        String help = run(() -> ZebraCardCommandLineApp.main(new String[] {"help", "help"}));
        assertTrue(help, help.startsWith("usage: java -jar zsdk_card_api.jar help <command>") && help.contains("-v/--verbose") && help.contains("Examples:"));
        String optionHelp = run(() -> ZebraCardCommandLineApp.main(new String[] {"help", "--help"}));
        // help --help prints the leading part of the full help text, without its examples.
        assertTrue(optionHelp, help.startsWith(optionHelp) && !optionHelp.contains("Examples:"));
    }

    @Test
    public void validateOptionsChecksArgumentCountAndGroups() {
        Command command = new HelpCommand();
        // One argument after the command is within the allowed range of 0 to 1.
        command.validateOptions(Parser.parse(new String[] {"help", "reset"}));
        try {
            command.validateOptions(Parser.parse(new String[] {"help", "reset", "print"}));
            fail("two arguments where at most one is expected");
        } catch (IllegalArgumentException e) {
            assertEquals("Expected 0 to 1 arguments, but 2 given.", e.getMessage());
        }
    }

    @Test
    public void connectionStringFollowsForcedTypeAndRejectsBoth() {
        ConnectionProbe probe = new ConnectionProbe();
        // args[0] fills the command position, so args[1] is the address; without a flag it comes
        // back unchanged.
        assertEquals("1.2.3.4", probe.connection("x", "1.2.3.4"));
        assertEquals("TCP:1.2.3.4", probe.connection("x", "1.2.3.4", "--tcp"));
        assertEquals("USB_DIRECT:\\\\?\\usb#vid_0a5f", probe.connection("x", "\\\\?\\usb#vid_0a5f", "-u"));
        try {
            probe.connection("x", "1.2.3.4", "-t", "-u");
            fail("TCP and USB together");
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().startsWith("Only one of the following may be provided: -u/--usb -t/--tcp"));
        }
    }

    @Test
    public void blockWriteWrapsAtWordsAndAlignsFollowingLines() {
        // At width 6, "aaa bb" fills the first line and "cccc d" the second; passing true indents
        // each following line by 74 spaces, while false, here at width 8, starts it at column 0.
        assertEquals(String.format("aaa bb%n%74scccc d", ""), Command.blockWrite("aaa bb cccc d", 6, true));
        assertEquals(String.format("one two%nthree"), Command.blockWrite("one two three", 8, false));
    }

    /** Reaches the protected connection string rule of every command. */
    private static class ConnectionProbe extends HelpCommand {
        /**
         * Parses the whole array as a command line and passes args[1] as the address argument.
         */
        String connection(String... args) {
            return getConnectionFromArgs(Parser.parse(args), args[1]);
        }
    }
}
