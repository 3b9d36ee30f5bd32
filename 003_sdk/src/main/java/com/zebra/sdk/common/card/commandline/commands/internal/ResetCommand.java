/*
 * Implements the "reset" command-line command. run checks the parsed options against the
 * connection options registered in the constructor, builds and opens a connection from the single
 * printer argument, and calls reset on the card printer that ZebraCardPrinterFactory creates for
 * that connection. The help and example methods produce the usage text for this one positional
 * argument. run closes the connection on every exit path once it has been built, including when
 * reset throws.
 */
package com.zebra.sdk.common.card.commandline.commands.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionBuilder;
import com.zebra.sdk.common.card.commandline.internal.ParsedArguments;
import com.zebra.sdk.common.card.commandline.internal.ZebraCardCommandConstants;
import com.zebra.sdk.common.card.printer.ZebraCardPrinterFactory;
import com.zebra.sdk.util.internal.Range;

/**
 * Reset command
 */
public class ResetCommand extends Command {
	
	/**
	 * Connection index
	 */
	private static final int CONNECTION_ARG_INDEX = 0;

	/**
	 * Only the TCP and USB connection options are registered; run throws IllegalArgumentException
	 * when Utilities.checkCommandOptions rejects the parsed options against this list.
	 */
	public ResetCommand() {
		options.add(ZebraCardCommandConstants.TCP_OPTION);
		options.add(ZebraCardCommandConstants.USB_OPTION);
	}
	
	/* (non-Javadoc)
	 * @see com.zebra.sdk.common.card.commandline.commands.internal.Command#getCommandName()
	 */
	@Override
	public String getCommandName() {
		return "reset";
	}

	/* (non-Javadoc)
	 * @see com.zebra.sdk.common.card.commandline.commands.internal.Command#getDescription()
	 */
	@Override
	public String getDescription() {
		return "Resets a printer";
	}

	/* (non-Javadoc)
	 * @see com.zebra.sdk.common.card.commandline.commands.internal.Command#run(com.zebra.sdk.common.card.commandline.internal.ParsedArguments)
	 */
	@Override
	public void run(ParsedArguments args) throws Exception {
		if(!Utilities.checkCommandOptions(options, args)) { 
			throw new IllegalArgumentException("Invalid argument supplied.");			
		}
		Connection connection = null;
		
		try{
			Utilities.removeNonCardConnectionClassses();
			// Index 0 is the only positional argument allowed by ONE_ARG_RANGE. It is held in a
			// local so the same text is parsed into a connection and echoed in the verbose
			// message.
			String connectionArg = args.getArg(CONNECTION_ARG_INDEX);
			connection = ConnectionBuilder.build(getConnectionFromArgs(args, connectionArg));
			// The connection is opened before ZebraCardPrinterFactory.getInstance receives it, the
			// same order PrintCommand uses.
			connection.open();
			verboseFormatPrint("Resetting printer %s%n", connectionArg);
			// The printer instance is used only for this one call and is not stored. An exception
			// from getInstance or reset still passes through the finally block.
			ZebraCardPrinterFactory.getInstance(connection).reset();
		} finally {
			// connection is still null if ConnectionBuilder.build throws, so this check skips
			// close for a connection that was never created.
			if(connection != null) {
				connection.close();
			}
		}
	}
		
	/* (non-Javadoc)
	 * @see com.zebra.sdk.common.card.commandline.commands.internal.Command#getExpectedArgRange()
	 */
	@Override
	protected Range getExpectedArgRange() {
		// The printer connection argument is the only positional argument, so a second argument
		// such as a settings file is out of range.
		return ZebraCardCommandConstants.ONE_ARG_RANGE;
	}
	
	/* (non-Javadoc)
	 * @see com.zebra.sdk.common.card.commandline.commands.internal.Command#getHelpMessage()
	 */
	@Override
	public String getHelpMessage() {
		StringBuilder builder = new StringBuilder();
		builder.append(String.format("usage: %s %s <printer> [<options>]%n", "java -jar zsdk_card_api.jar", this.getCommandName()));
		return getDefaultHelpWithCustomUsage(builder.toString());		
	}
	
	/* (non-Javadoc)
	 * @see com.zebra.sdk.common.card.commandline.commands.internal.Command#getExamples()
	 */
	@Override
	public String getExamples() {
		StringBuilder builder = new StringBuilder();
		
		builder.append("Reset a printer via TCP\n");
		builder.append(String.format("\t%s %s TCP:1.2.3.4%n", "java -jar zsdk_card_api.jar", this.getCommandName()));
		
		builder.append("Reset a printer via TCP, using verbose mode\n");
		builder.append(String.format("\t%s %s 1.2.3.4 --%s --%s%n", "java -jar zsdk_card_api.jar", this.getCommandName(), ZebraCardCommandConstants.TCP_OPTION.getLongName(), ZebraCardCommandConstants.VERBOSE_OPTION.getLongName()));
		
		builder.append("Reset a printer via USB, using verbose mode\n");
		builder.append(String.format("\t%s %s \"\\\\?\\usb#vid_0a5f&pid_0050#z3j151700698#...\" --%s --%s%n", "java -jar zsdk_card_api.jar", this.getCommandName(), ZebraCardCommandConstants.USB_OPTION.getLongName(),
				ZebraCardCommandConstants.VERBOSE_OPTION.getLongName()));
		
		return builder.toString();
	}
}
