/*
 * Runs the SDK's command-line tool: it collects the Command classes that ReflectionUtil finds in
 * the commands package, creates one instance of each, and registers it by its command name in a
 * shared static map. main fills that map first, then parses the arguments and either dispatches to
 * the named command or prints the sorted top-level help. runCommand chooses between the command's
 * own help, the HelpCommand with a target looked up in the map, or validating and running the
 * command. Any exception a command throws is printed and mapped to a process exit status taken
 * from the constants below.
 */
package com.zebra.sdk.commandline.internal;

import com.zebra.sdk.certificate.ZebraCertificateException;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.internal.ConnectionBuilderInternal;
import com.zebra.sdk.commandline.commands.internal.Command;
import com.zebra.sdk.commandline.commands.internal.HelpCommand;
import com.zebra.sdk.common.card.commandline.internal.ParsedArguments;
import com.zebra.sdk.common.card.commandline.internal.Parser;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.NotALinkOsPrinterException;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.util.internal.ReflectionUtil;
import com.zebra.sdk.weblink.ZebraWeblinkException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ZebraCommandLineApp {

    /**
     * Filled only by loadCommands and keyed by getCommandName, so a later class with the same name
     * replaces an earlier one. HashMap iteration order is unspecified, which is why
     * printTopLevelHelp sorts its output.
     */
    private static Map<String, Command> commands = new HashMap<>();

    /**
     * Exit statuses group by hundreds: 1xx for I/O, connection and discovery failures, 2xx for bad
     * arguments and certificates, 3xx for printer-side problems, and 400 and 1000 for class
     * loading and anything unmatched.
     */
    public static final int IO_ERROR                                = 100;
    public static final int CONNECTION_ERROR                        = 101;
    public static final int WEBLINK_CONNECTION_ERROR                = 102;
    public static final int PRINTER_DISCOVERY_ERROR                 = 103;

    public static final int ILLEGAL_ARGUMENT_ERROR                  = 200;
    public static final int CERTIFICATE_PROCESSING_ERROR            = 201;
    public static final int NOT_A_LINKOS_PRINTER_ERROR              = 300;
    public static final int ZEBRA_PRINTER_LANGUAGE_UNKNOWN_ERROR    = 301;
    public static final int PRINTER_SETTINGS_CONFIGURATION_ERROR    = 302;

    public static final int CLASS_NOT_FOUND                         = 400;
    public static final int UNKNOWN_ERROR                           = 1000;


    public static void main(String[] args) {

        try {
            loadCommands();

            ParsedArguments myParsedArgs = Parser.parse(args);

            // Try to execute a command if they gave one that was valid
            String cmd = myParsedArgs.getCommand();
            // A missing (null) or unregistered name falls through to the top-level help, and main
            // then returns without calling System.exit.
            if (cmd != null && commands.containsKey(cmd)) {
                runCommand(commands.get(cmd), myParsedArgs);
            } else {
                // No command was given or it is not a valid command
                printTopLevelHelp();
            }
        } catch (ClassNotFoundException e) {
            // Failures while scanning for command classes print the stack trace and end the
            // process with status 400 or 100.
            e.printStackTrace();
            System.exit(CLASS_NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            System.exit(IO_ERROR);
        }
    }

    public static void printTopLevelHelp() {
        System.out.println("ZebraLink Multiplatform SDK - Version 2.12.3968");
        System.out.println("usage: java -jar ZSDK_API.jar <commmand> [<args>]\n");
        System.out.println("Commands include:\n");

        // Find the longest command name so we can calc indentation
        int maxLen = -1;
        // If the map is empty, maxLen stays -1, but the format built from it below is never
        // applied because the second loop has nothing to format.
        for (Command c : commands.values()) {
            if (c.getCommandName().length() > maxLen)
                maxLen = c.getCommandName().length();
        }

        // Add all the descriptions in a sorted list and print them. We add them to a sorted list
        // so that they will always appear in the same order (alphabetical) to stay consistent
        List<String> cmdDescrips = new ArrayList<>();
        // For example, maxLen 8 gives " %-8s - %s%n", which left-justifies names in 8 columns.
        // Descriptions are then wrapped to 80 - 12 = 68 columns, since the leading space, the name
        // and " - " take 1 + 8 + 3 = 12.
        String descripFormat = " %-" + maxLen + "s - %s%n";
        for (Command c : commands.values()) {

            String formattedDescrip = String.format(
                    descripFormat, c.getCommandName(),
                    Command.blockWrite(c.getDescription(),
                                       80 - (maxLen+4), true));
            cmdDescrips.add(formattedDescrip);
        }

        // Each line starts with its padded name, so sorting whole lines orders them alphabetically
        // by command name.
        Collections.sort(cmdDescrips);
        for (String s : cmdDescrips)
            System.out.print(s);

        System.out.println("\nUse 'java -jar ZSDK_API.jar <command> --help' to see more information on a specific command");
        System.out.println("\nUse 'java -jar ZSDK_API.jar help <command>' to see examples and information on a specific command");
    }

    private static void runCommand(Command cmd, ParsedArguments parsedArgs) {
        try {
            // The help option is checked first, so validateOptions is skipped and a command
            // missing required options still prints its help.
            if (parsedArgs.containsOption(ZebraCommandConstants.HELP_OPTION)) {
                // They wanted to print the help message
                cmd.printHelpMessage();
            } else if( cmd instanceof HelpCommand) {
                // Handle printing help for other commands using help command
                HelpCommand helpCmd = (HelpCommand) cmd;
                // The first positional argument names the command to explain. A name that is not
                // in the map passes null to HelpCommand.run.
                helpCmd.run(commands.get(parsedArgs.getArg(0)));
            }
            else {
                // Otherwise validate the options and then execute
                cmd.validateOptions(parsedArgs);
                // Options are validated before verbosity is set, so invalid input fails before the
                // shared connection-builder setting changes.
                cmd.setVerbose(parsedArgs.containsOption(ZebraCommandConstants.VERBOSE_OPTION));
                ConnectionBuilderInternal.setConnBuilderVerbosity(parsedArgs.containsOption(ZebraCommandConstants.VERBOSE_OPTION));
                cmd.run(parsedArgs);
            }
        } catch (Exception e) {
            // Print the error message, or a generic one if there is none
            String errorMsg = e.getMessage();
            // Every exception from the three branches above, checked or runtime, is handled here.
            System.out.println((errorMsg != null) ? errorMsg : "Unknown error occurred.");
            if (cmd != null) {
                System.out.format("See 'help %s' for usage and options, or use verbose option for more details.%n", cmd.getCommandName());
            }

            // The checks below run in order and the first match wins. An exception matching none
            // of them exits with UNKNOWN_ERROR.
            int status = UNKNOWN_ERROR;

            if (e instanceof ConnectionException) {
                status = CONNECTION_ERROR;
            } else if (e instanceof ZebraIllegalArgumentException || e instanceof IllegalArgumentException) {
                status = ILLEGAL_ARGUMENT_ERROR;
            } else if (e instanceof DiscoveryException) {
                status = PRINTER_DISCOVERY_ERROR;
            } else if (e instanceof NotALinkOsPrinterException) {
                status = NOT_A_LINKOS_PRINTER_ERROR;
            } else if (e instanceof ZebraPrinterLanguageUnknownException) {
                status = ZEBRA_PRINTER_LANGUAGE_UNKNOWN_ERROR;
            } else if (e instanceof SettingsException) {
                status = PRINTER_SETTINGS_CONFIGURATION_ERROR;
            } else if (e instanceof ZebraWeblinkException) {
                status = WEBLINK_CONNECTION_ERROR;
            } else if (e instanceof ZebraCertificateException) {
                status = CERTIFICATE_PROCESSING_ERROR;
            }

            System.exit(status);
        } finally {
            // Resets the verbosity that the run branch sets on the shared builder. On the error
            // path, System.exit ends the process before this line is reached.
            ConnectionBuilderInternal.setConnBuilderVerbosity(false);
        }
    }

    private static void loadCommands() throws ClassNotFoundException, IOException {
        Set<Class<?>> classes = ReflectionUtil.getClassesInPackageExtending(
                "com.zebra.sdk.commandline.commands.internal",
                Command.class);

        for (Class<?> c : classes) {
            try {
                // Class.newInstance needs an accessible no-argument constructor. Classes failing
                // with InstantiationException or IllegalAccessException are skipped without any
                // message.
                Command newCmd = (Command) c.newInstance();

                // Add the help and verbose options to all commands
                newCmd.addOption(ZebraCommandConstants.HELP_OPTION);
                newCmd.addOption(ZebraCommandConstants.VERBOSE_OPTION);
                commands.put(newCmd.getCommandName(), newCmd);
            } catch (InstantiationException | IllegalAccessException ignored) {}
        }
    }

}
