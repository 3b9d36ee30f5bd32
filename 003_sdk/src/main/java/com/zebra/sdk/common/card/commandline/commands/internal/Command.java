package com.zebra.sdk.common.card.commandline.commands.internal;

import com.zebra.sdk.common.card.commandline.internal.Option;
import com.zebra.sdk.common.card.commandline.internal.OptionGroup;
import com.zebra.sdk.common.card.commandline.internal.ParsedArguments;
import com.zebra.sdk.common.card.commandline.internal.ZebraCardCommandConstants;
import com.zebra.sdk.util.internal.Range;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Base of every command line command: its options, its help text, argument validation and
 * verbose output.
 */
public abstract class Command {

    /** Width of the console that help text is wrapped to. */
    private static final int CONSOLE_WIDTH = 80;

    /** Options this command accepts, in the order they are shown in help. */
    protected final Set<Option> options = new LinkedHashSet<Option>();

    /** Groups of options of which only one may be given. */
    protected final List<OptionGroup> groups = new ArrayList<OptionGroup>();

    private boolean verbose = false;

    /**
     * @return the name that selects this command on the command line.
     */
    public abstract String getCommandName();

    /**
     * @return a one line description of the command.
     */
    public abstract String getDescription();

    /**
     * Executes the command.
     * @param arguments the parsed command line.
     * @throws Exception if the command fails; the message is shown to the user.
     */
    public abstract void run(ParsedArguments arguments) throws Exception;

    /**
     * @return the number of positional arguments the command takes.
     */
    protected abstract Range getExpectedArgRange();

    /**
     * @return the usage and options text of the command.
     */
    public abstract String getHelpMessage();

    /**
     * @return example command lines, each with a line that says what it does.
     */
    public abstract String getExamples();

    /**
     * Adds an option that the command accepts.
     * @param option the option.
     */
    public void addOption(Option option) {
        options.add(option);
    }

    /**
     * Turns verbose output of the command on or off.
     * @param verbose true to print progress details.
     */
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    /**
     * Checks the number of positional arguments and the option groups.
     * @param arguments the parsed command line.
     * @throws IllegalArgumentException if the arguments do not fit the command.
     */
    public void validateOptions(ParsedArguments arguments) throws IllegalArgumentException {
        Range range = getExpectedArgRange();
        if (!range.isInRange(arguments.getArgSize())) {
            throw new IllegalArgumentException(String.format("Expected %d to %d arguments, but %d given.", range.getMin(), range.getMax(), arguments.getArgSize()));
        }
        for (OptionGroup group : groups) {
            if (!group.isValid(arguments)) {
                throw new IllegalArgumentException(group.getErrorMessage());
            }
        }
    }

    /**
     * Prints the help message of the command.
     */
    public void printHelpMessage() {
        System.out.print(getHelpMessage());
    }

    /**
     * Prints the help message of the command followed by its examples.
     */
    public void printHelpWithExamples() {
        printHelpMessage();
        System.out.format("%nExamples:%n%s", getExamples());
    }

    /**
     * @return the help text with the default usage line.
     */
    protected String getDefaultHelpMessage() {
        return getDefaultHelpWithCustomUsage(String.format("usage: %s %s [<options>]%n", ZebraCardCommandConstants.CMD_PREFIX, getCommandName()));
    }

    /**
     * @param usage the usage line(s) of the command.
     * @return the usage, the description and every option that is not hidden.
     */
    protected String getDefaultHelpWithCustomUsage(String usage) {
        StringBuilder builder = new StringBuilder(usage);
        builder.append(String.format("%n%s%n%nOptions:%n", getDescription()));
        for (Option option : options) {
            if (!option.isHidden()) {
                builder.append(String.format("  %s%n", option));
            }
        }
        return builder.toString();
    }

    /**
     * Turns the printer argument into a connection string, marking it TCP or USB when the user
     * forced the connection type.
     * @param arguments the parsed command line.
     * @param connectionArg the printer argument as typed.
     * @return the connection string for the connection builder.
     * @throws IllegalArgumentException if both TCP and USB are forced.
     */
    protected String getConnectionFromArgs(ParsedArguments arguments, String connectionArg) throws IllegalArgumentException {
        if (!ZebraCardCommandConstants.TCP_USB_GROUP.isValid(arguments)) {
            throw new IllegalArgumentException(ZebraCardCommandConstants.TCP_USB_GROUP.getErrorMessage());
        }
        if (arguments.containsOption(ZebraCardCommandConstants.TCP_OPTION)) {
            return "TCP:" + connectionArg;
        } else if (arguments.containsOption(ZebraCardCommandConstants.USB_OPTION)) {
            return "USB_DIRECT:" + connectionArg;
        }
        return connectionArg;
    }

    /**
     * Prints a line when verbose output is on.
     * @param message the text to print.
     */
    protected void verbosePrint(String message) {
        if (verbose) {
            System.out.println(message);
        }
    }

    /**
     * Prints formatted text when verbose output is on.
     * @param format the format string.
     * @param args the values for the format.
     */
    protected void verboseFormatPrint(String format, Object... args) {
        if (verbose) {
            System.out.format(format, args);
        }
    }

    /**
     * Wraps text at word boundaries so that no line is longer than <code>width</code>.
     * @param text the text to wrap.
     * @param width the longest line.
     * @param alignToRightColumn true to indent the lines after the first by the console width less
     *        <code>width</code>, so that they line up under a first line printed in the right
     *        column of the console.
     * @return the wrapped text.
     */
    public static String blockWrite(String text, int width, boolean alignToRightColumn) {
        String indent = alignToRightColumn ? String.format("%" + Math.max(1, CONSOLE_WIDTH - width) + "s", "") : "";
        StringBuilder wrapped = new StringBuilder();
        int lineLength = 0;
        for (String word : text.split(" ")) {
            if (lineLength > 0 && lineLength + 1 + word.length() > width) {
                wrapped.append(String.format("%n")).append(indent);
                lineLength = 0;
            } else if (lineLength > 0) {
                wrapped.append(' ');
                lineLength++;
            }
            wrapped.append(word);
            lineLength += word.length();
        }
        return wrapped.toString();
    }
}
