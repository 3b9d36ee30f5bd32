package com.zebra.sdk.common.card.commandline.commands.internal;

import com.zebra.sdk.common.card.commandline.internal.ParsedArguments;
import com.zebra.sdk.common.card.commandline.internal.ZebraCardCommandConstants;
import com.zebra.sdk.common.card.commandline.internal.ZebraCardCommandLineApp;
import com.zebra.sdk.util.internal.Range;

/**
 * Help command: prints the help and examples of another command, or the top level help.
 */
public class HelpCommand extends Command {

    @Override
    public String getCommandName() {
        return "help";
    }

    @Override
    public String getDescription() {
        return "Prints the help message and examples of a command";
    }

    /**
     * The application hands the named command to {@link #run(Command)} instead.
     */
    @Override
    public void run(ParsedArguments arguments) {
        ZebraCardCommandLineApp.printTopLevelHelp();
    }

    /**
     * Prints the help and examples of a command.
     * @param command the command, or null (no or an unknown command name) for the top level help.
     */
    public void run(Command command) {
        if (command == null) {
            ZebraCardCommandLineApp.printTopLevelHelp();
        } else {
            command.printHelpWithExamples();
        }
    }

    @Override
    protected Range getExpectedArgRange() {
        return ZebraCardCommandConstants.ONE_OPTIONAL_ARG_RANGE;
    }

    @Override
    public String getHelpMessage() {
        return getDefaultHelpWithCustomUsage(String.format("usage: %s %s <command>%n", ZebraCardCommandConstants.CMD_PREFIX, getCommandName()));
    }

    @Override
    public String getExamples() {
        return String.format("Print the help and examples of the reset command%n\t%s %s reset%n", ZebraCardCommandConstants.CMD_PREFIX, getCommandName());
    }
}
