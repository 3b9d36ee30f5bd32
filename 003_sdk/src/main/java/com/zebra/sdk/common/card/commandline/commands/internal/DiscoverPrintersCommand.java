/*
 * Implements the "discover" command-line command, which finds card printers over the network or
 * USB and reports each one through a CommandLineDiscoHandler. The constructor registers the
 * accepted options and two option groups. run checks the parsed arguments against those options,
 * builds the handler from the XML and JSON flags, stores the discovery timeout in the shared
 * NetworkDiscoveryConfiguration parameters, and then starts exactly one kind of discovery. The
 * remaining overrides supply the command name, description, argument count and help text with
 * usage examples.
 */
package com.zebra.sdk.common.card.commandline.commands.internal;

import com.zebra.sdk.common.card.commandline.internal.CommandLineDiscoHandler;
import com.zebra.sdk.common.card.commandline.internal.OptionGroup;
import com.zebra.sdk.common.card.commandline.internal.ParsedArguments;
import com.zebra.sdk.common.card.commandline.internal.ZebraCardCommandConstants;
import com.zebra.sdk.common.card.containers.DiscoveryConfiguration;
import com.zebra.sdk.common.card.printer.discovery.NetworkCardDiscoverer;
import com.zebra.sdk.common.card.printer.discovery.NetworkDiscoveryConfiguration;
import com.zebra.sdk.printer.discovery.DiscoveredUsbPrinter;
import com.zebra.sdk.printer.discovery.UsbDiscoverer;
import com.zebra.sdk.util.internal.Range;

/**
 * The {@code DiscoverPrintersCommand} class represents a command line command to discover printers on the network.
 */
public class DiscoverPrintersCommand extends Command
{
    /**
     * Constructor that sets up the command.
     */
    public DiscoverPrintersCommand()
    {
        // The options list filled here is what run passes to Utilities.checkCommandOptions, so an
        // option missing from it is checked against a list that lacks it.
        options.add(ZebraCardCommandConstants.LOCAL_BROADCAST_OPTION);
        options.add(ZebraCardCommandConstants.SUBNET_OPTION);
        options.add(ZebraCardCommandConstants.DIRECTED_BROADCAST_OPTION);
        options.add(ZebraCardCommandConstants.USB_DISCOVERY_OPTION);
        options.add(ZebraCardCommandConstants.JSON_OPTION);
        options.add(ZebraCardCommandConstants.XML_OPTION);
        options.add(ZebraCardCommandConstants.TIMEOUT_OPTION);

        // Puts the four discovery-method options in one group; what a group enforces is decided by
        // OptionGroup and the Command base class.
        groups.add(OptionGroup.createGroup(ZebraCardCommandConstants.LOCAL_BROADCAST_OPTION, 
                                           ZebraCardCommandConstants.SUBNET_OPTION, 
                                           ZebraCardCommandConstants.DIRECTED_BROADCAST_OPTION,
                                           ZebraCardCommandConstants.USB_DISCOVERY_OPTION));

        // Puts the output-format options in a second group, together with the verbose option.
        groups.add(OptionGroup.createGroup(ZebraCardCommandConstants.JSON_OPTION, 
                                           ZebraCardCommandConstants.XML_OPTION, 
                                           ZebraCardCommandConstants.VERBOSE_OPTION));
    }
    
    @Override
    public String getCommandName()
    {
        return "discover";
    }
    
    @Override
    public String getDescription()
    {
        return "Discover printers";
    }

    @Override
    public void run(ParsedArguments args) throws Exception
    {
        // When the check fails, the command throws before the configuration is changed or any
        // discovery starts.
        if (!Utilities.checkCommandOptions(options, args))
        {
            throw new IllegalArgumentException("Invalid argument supplied.");
        }
        
        // The handler's output format comes from the XML and JSON flags. Its timeout is read from
        // the configuration at this point, before the timeout option below is applied.
        CommandLineDiscoHandler handler = new CommandLineDiscoHandler(args.containsOption(ZebraCardCommandConstants.XML_OPTION), 
                                                                      args.containsOption(ZebraCardCommandConstants.JSON_OPTION), 
                                                                      NetworkDiscoveryConfiguration.getParameters().timeout);
        // The configuration object is changed and then handed back through setParameters, so the
        // discovery calls below see the chosen timeout.
        DiscoveryConfiguration currentParam = NetworkDiscoveryConfiguration.getParameters();

        if (args.containsOption(ZebraCardCommandConstants.TIMEOUT_OPTION)) 
        {
            // The option value is taken as milliseconds: "5000" gives 5000 ms. A non-numeric value
            // such as "abc" makes Integer.parseInt throw NumberFormatException, which leaves run.
            currentParam.timeout = Integer.parseInt(args.getOptionArgument(ZebraCardCommandConstants.TIMEOUT_OPTION));
            NetworkDiscoveryConfiguration.setParameters(currentParam);
            verboseFormatPrint("Discovery timeout set to: %d ms%n", currentParam.timeout);
        } else {
            // Set the configured timeout even if no timeout option is specified.
            currentParam.timeout = NetworkDiscoveryConfiguration.getParameters().timeout;
            NetworkDiscoveryConfiguration.setParameters(currentParam);
            verboseFormatPrint("Setting timeout to default of %d ms%n", currentParam.timeout);
        }

        // The first option found in this chain wins, in this order: local broadcast, subnet,
        // directed broadcast, USB. With none of them, default discovery runs.
        if (args.containsOption(ZebraCardCommandConstants.LOCAL_BROADCAST_OPTION))
        {
            verbosePrint("Performing local broadcast");
            NetworkCardDiscoverer.localBroadcast(handler);
        }
        else if (args.containsOption(ZebraCardCommandConstants.SUBNET_OPTION))
        {
            String subnet = args.getOptionArgument(ZebraCardCommandConstants.SUBNET_OPTION);
            verboseFormatPrint("Scanning subnet %s%n", subnet);
            NetworkCardDiscoverer.subnetSearch(handler, subnet);
        }
        else if (args.containsOption(ZebraCardCommandConstants.DIRECTED_BROADCAST_OPTION))
        {
            // The directed-broadcast argument is also passed on unchanged. The example uses three
            // octets, "1.2.3".
            String subnet = args.getOptionArgument(ZebraCardCommandConstants.DIRECTED_BROADCAST_OPTION);
            verboseFormatPrint("Performing directed broadcast of %s%n", subnet);
            NetworkCardDiscoverer.directedBroadcast(handler, subnet);
        }
        else if (args.containsOption(ZebraCardCommandConstants.USB_DISCOVERY_OPTION))
        {
            verbosePrint("Scanning USB ports");
            // In this branch no discoverer receives the handler, so the loop gives it each USB
            // printer directly. discoveryFinished is then called once after the loop, even when no
            // printer was found.
            for (DiscoveredUsbPrinter printer : UsbDiscoverer.getZebraUsbPrinters())
            {
                handler.foundPrinter(printer);
            }
            handler.discoveryFinished();
        }
        else
        {
            verbosePrint("Performing default discovery");
            NetworkCardDiscoverer.findPrinters(handler);
        }
    }

    @Override
    protected Range getExpectedArgRange()
    {
        // The command takes no positional arguments; every input comes through options.
        return ZebraCardCommandConstants.ZERO_ARG_RANGE;
    }
    
    @Override
    public String getHelpMessage()
    {
        return getDefaultHelpMessage();
    }

    @Override
    public String getExamples()
    {
        // Each example is a heading ending in "\n", followed by a tab-indented command line that
        // ends with the platform line separator from %n.
        StringBuilder sb = new StringBuilder();
        
        sb.append("Find printers using local search:\n");
        // With the local broadcast option this prints "java -jar zsdk_card_api.jar discover --"
        // followed by that option's long name.
        sb.append(String.format("\t%s %s --%s%n", 
                                "java -jar zsdk_card_api.jar",
                                getCommandName(),
                                ZebraCardCommandConstants.LOCAL_BROADCAST_OPTION.getLongName()));
        sb.append("Find all printers in a subnet:\n");
        // The wildcard in the last octet is the subnet form that the subnet option passes
        // unchanged to subnetSearch.
        sb.append(String.format("\t%s %s --%s 1.2.3.*%n", 
                                "java -jar zsdk_card_api.jar",
                                getCommandName(),
                                ZebraCardCommandConstants.SUBNET_OPTION.getLongName()));
        sb.append("Find all printers in a range:\n");
        // The same subnet option is shown with a last-octet range, here hosts 4 to 100.
        sb.append(String.format("\t%s %s --%s 1.2.3.4-100%n", 
                                "java -jar zsdk_card_api.jar",
                                getCommandName(),
                                ZebraCardCommandConstants.SUBNET_OPTION.getLongName()));
        sb.append("Find all printers using directed search:\n");
        sb.append(String.format("\t%s %s --%s 1.2.3%n", 
                                "java -jar zsdk_card_api.jar",
                                getCommandName(),
                                ZebraCardCommandConstants.DIRECTED_BROADCAST_OPTION.getLongName()));
        sb.append("Find all USB printers and return in JSON\n");
        // Two options in one line: USB discovery, with the handler writing JSON output.
        sb.append(String.format("\t%s %s --%s --%s%n", 
                                "java -jar zsdk_card_api.jar",
                                getCommandName(),
                                ZebraCardCommandConstants.USB_DISCOVERY_OPTION.getLongName(),
                                ZebraCardCommandConstants.JSON_OPTION.getLongName()));
        sb.append("Find printers using local search and return in XML\n");
        sb.append(String.format("\t%s %s --%s%n", 
                                "java -jar zsdk_card_api.jar",
                                getCommandName(),
                                ZebraCardCommandConstants.XML_OPTION.getLongName()));
        
        // getHelpMessage and getExamples are separate methods, so this text is returned on its own
        // and not added to the default help message.
        return sb.toString();
    }

}
