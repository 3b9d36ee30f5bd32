/*
 * Runs the general command line's main through the card tests' run helper, which returns what was
 * printed. No arguments and an unknown command both give the same top-level help, while "help
 * <command>" prints that command's usage with examples.
 */
package com.zebra.sdk.commandline.internal;

import static com.zebra.sdk.common.card.commandline.internal.ZebraCardCommandLineAppTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ZebraCommandLineAppTest {

    @Test
    public void helpPathsPrintTopLevelAndCommandHelp() {
        String topLevel = run(() -> ZebraCommandLineApp.main(new String[0]));
        assertTrue(topLevel, topLevel.startsWith("ZebraLink Multiplatform SDK") && topLevel.contains(" help - "));
        assertEquals(topLevel, run(() -> ZebraCommandLineApp.main(new String[] {"nosuchcommand"})));

        String help = run(() -> ZebraCommandLineApp.main(new String[] {"help", "help"}));
        assertTrue(help, help.startsWith("usage: java -jar ZSDK_API.jar help <command>") && help.contains("Examples:"));
        // "help -h" lists the help option itself.
        assertTrue(run(() -> ZebraCommandLineApp.main(new String[] {"help", "-h"})).contains("-h/--help"));
    }
}
