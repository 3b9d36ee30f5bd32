package com.zebra.sdk.common.card.commandline.internal;

import com.zebra.sdk.comm.internal.ConnectionBuilderInternal;
import com.zebra.sdk.common.card.commandline.commands.internal.Command;
import com.zebra.sdk.common.card.commandline.commands.internal.HelpCommand;
import com.zebra.sdk.common.card.utilities.internal.ReflectionUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Executes Zebra Card command line.
 */
public class ZebraCardCommandLineApp {

    /** Map of loaded command objects. */
    private static Map<String, Command> commands = new HashMap<String, Command>();

    /**
     * Executes command.
     * @param args command line arguments.
     */
    public static void main(String[] args) {

        try {

            // Must run first: the lookup below and the top-level help both read the commands map
            // that this fills.
            loadCommands();
            ParsedArguments arguments = Parser.parse(args);
            String commandName = arguments.getCommand();

            // A missing command name or one that matches no loaded command falls back to the
            // top-level help.
            if (commandName != null && commands.containsKey(commandName)) {
                runCommand(commands.get(commandName), arguments);
            } else {
                printTopLevelHelp();
            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            // Distinct exit codes tell a class-loading failure (400) apart from an I/O failure
            // (100) during command loading.
            System.exit(400);
        } catch (IOException e) {
            e.printStackTrace();
            System.exit(100);
        }
    }

    /**
     * Prints top level help message.
     */
    public static void printTopLevelHelp() {

        System.out.println("ZebraCard Multiplatform SDK - Version 2.12.3782");
        System.out.println("usage: java -jar zsdk_card_api.jar <commmand> [<args>]\n");
        System.out.println("Commands include:\n");

        // Get the width of the longest command name
        int maxCommandNameLen = -1;
        // With no commands the width stays -1, but the format is then never used because the loop
        // below adds no lines.
        for (Command command : commands.values()) {
            if (command.getCommandName().length() > maxCommandNameLen) {
                maxCommandNameLen = command.getCommandName().length();
            }
        }

        // Convert all the commands and descriptions into strings
        List<String> commandInfo = new ArrayList<String>();
        // Pads names to one width, e.g. a longest name of 4 gives " %-4s - %s%n", so "x" prints as
        // " x    - desc".
        String format = " %-" + maxCommandNameLen + "s - %s%n";

        // HashMap order is arbitrary, which is why the lines are sorted before printing.
        for (Command command : commands.values()) {
            commandInfo.add(String.format(format, command.getCommandName(), command.getDescription()));
        }

        // Sort the commands alphabetically and print them
        Collections.sort(commandInfo);
        for (String line : commandInfo) {
            System.out.print(line);
        }

        System.out.println("\nUse 'java -jar zsdk_card_api.jar <command> --help' to see more information on a specific command");
        System.out.println("\nUse 'java -jar zsdk_card_api.jar help <command>' to see examples and information on a specific command");
    }

    /**
     * Executes specified command.
     * @param command the command to execute.
     * @param arguments  the command line arguments.
     */
    private static void runCommand(Command command, ParsedArguments arguments) {

        try {

            // --help wins over everything else, even for the help command itself.
            if (arguments.containsOption(ZebraCardCommandConstants.HELP_OPTION)) {
                // Print the command's help message if user specified --help option.
                command.printHelpMessage();
            } else if (command instanceof HelpCommand) {
                // Execute the help command on whatever command the user specified.
                ((HelpCommand) command).run(commands.get(arguments.getArg(0)));
            } else {

                // Otherwise, execute the given command.
                command.validateOptions(arguments);
                // The verbose flag is applied to the command and to the shared connection builder
                // before the command runs.
                command.setVerbose(arguments.containsOption(ZebraCardCommandConstants.VERBOSE_OPTION));
                ConnectionBuilderInternal.setConnBuilderVerbosity(arguments.containsOption(ZebraCardCommandConstants.VERBOSE_OPTION));
                command.run(arguments);
            }

        } catch (Exception e) {
            // Command failures are reported as text and never rethrown; a null message gets a
            // generic one.
            String message =  e.getMessage();
            System.out.println(message == null ? "Unknown error occurred." : message);
            if (command != null) {
                System.out.format("See 'help %s' for usage and options, or use verbose option for more details.%n", command.getCommandName());
            }
        } finally {
            // Connection builder verbosity is static, so it is reset even on failure to keep it
            // from carrying over.
            ConnectionBuilderInternal.setConnBuilderVerbosity(false);
        }
    }

    /**
     * Loads commands.
     * @throws ClassNotFoundException
     * @throws IOException
     */
    private static void loadCommands() throws ClassNotFoundException, IOException {

        Set<Class<?>> classes = ReflectionUtil.getClassesInPackageExtending("com.zebra.sdk.common.card.commandline.commands.internal", Command.class);

        for (Class<?> clazz : classes) {
            try {
                // Abstract or non-public classes throw here and are skipped silently.
                Command command = (Command) clazz.newInstance();
                // Every command gets the help and verbose options, so no command has to declare
                // them itself.
                command.addOption(ZebraCardCommandConstants.HELP_OPTION);
                command.addOption(ZebraCardCommandConstants.VERBOSE_OPTION);
                // Commands sharing a name overwrite each other; the last one loaded wins.
                commands.put(command.getCommandName(), command);
            } catch (InstantiationException e) {
                // Do not include classes that cannot be instantiated.
            } catch (IllegalAccessException e) {
                // Do not include classes that cannot be instantiated.
            }
        }
    }
}
