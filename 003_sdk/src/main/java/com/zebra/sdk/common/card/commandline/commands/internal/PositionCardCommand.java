/*
 * Implements the command-line "position" command: it opens a connection to a card printer named by
 * the positional argument, sets the job's card source and, if given, its destination, then starts
 * a position-card job. run drives the whole sequence and hands the job id to pollJobStatus.
 * pollJobStatus reads the job status every 750 ms and stops on success, on an error or
 * cancellation, or on a feed timeout. The printer and connection are released in run's finally
 * block whether or not anything failed.
 */
package com.zebra.sdk.common.card.commandline.commands.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionBuilder;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.commandline.internal.ParsedArguments;
import com.zebra.sdk.common.card.commandline.internal.ZebraCardCommandConstants;
import com.zebra.sdk.common.card.containers.JobStatusInfo;
import com.zebra.sdk.common.card.enumerations.CardDestination;
import com.zebra.sdk.common.card.enumerations.CardSource;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.printer.ZebraCardPrinter;
import com.zebra.sdk.common.card.printer.ZebraCardPrinterFactory;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.util.internal.Range;
import com.zebra.sdk.util.internal.Sleeper;

import java.util.Locale;

public class PositionCardCommand extends Command {
	private static final int CONNECTION_ARG_INDEX = 0;

  /**
   * The clock starts when polling starts, not when feeding begins, so any time spent in earlier
   * states uses up part of this 30-second allowance.
   */
  private static final int CARD_FEED_TIMEOUT = 30000; //Milliseconds
	
  public PositionCardCommand() {
		super();
		// These options are passed with the parsed arguments to Utilities.checkCommandOptions at
		// the start of run, and a failed check aborts with IllegalArgumentException before any
		// connection is opened.
		options.add(ZebraCardCommandConstants.SOURCE_OPTION);
		options.add(ZebraCardCommandConstants.DESTINATION_OPTION);
		options.add(ZebraCardCommandConstants.TCP_OPTION);
		options.add(ZebraCardCommandConstants.USB_OPTION);
	}
	
	@Override
	public String getCommandName() {
		return "position";
	}

	@Override
	public String getDescription() {
		return "Positions a card in the printer(For ZXP Series 7, 8, and 9 only)";
	}

	@Override
	public void run(ParsedArguments arguments) throws Exception {
		if(!Utilities.checkCommandOptions(options, arguments)){
			throw new IllegalArgumentException("Invalid argument supplied.");
		}
		Connection connection = null;
		ZebraCardPrinter printer = null;
		
		try {
			Utilities.removeNonCardConnectionClassses();
			
			// The first positional argument is passed with the parsed arguments to
			// getConnectionFromArgs, and the connection must be opened before the printer instance
			// is created from it.
			connection = ConnectionBuilder.build(getConnectionFromArgs(arguments, arguments.getArg(CONNECTION_ARG_INDEX)));
			connection.open();
			printer = ZebraCardPrinterFactory.getInstance(connection);

			// When the printer is not ready, no settings or job are sent, and run returns normally
			// after cleanup.
			if (Utilities.isPrinterReady(this, printer)) {
				CardSource cardSource = Utilities.getCardSource(arguments);
				CardDestination cardDestination = Utilities.getCardDestination(arguments);
				
				verboseFormatPrint("Setting card source to %s%n", cardSource.toString());
				printer.setJobSetting("card.source", cardSource.name());
				
				// card.destination is written only when a destination was given; otherwise the
				// printer keeps its current value for the job.
				if(cardDestination != null){
					String destination = cardDestination == null ? printer.getJobSettingValue("card.destination") : cardDestination.name();
					verboseFormatPrint("Setting card destination to %s%n", destination.toLowerCase(Locale.US));
					printer.setJobSetting("card.destination", cardDestination.name());
				}
			
				// The returned job id is the one the status loop below tracks and, if needed,
				// cancels.
				int jobId = printer.positionCard();
				verboseFormatPrint("Received job id value of %d%n", jobId);
			
				// An ATM source waits for a card inserted by hand, so the user is prompted before
				// polling begins.
				if(cardSource.equals(CardSource.ATM)){
					verboseFormatPrint("Please insert a card into the printer's ATM slot.%n");
				}
			
				pollJobStatus(printer, jobId);
			}
		} catch(Exception e){
			// Prints a blank verbose line and rethrows the same exception, so the caller still
			// sees the original failure.
			verbosePrint("");
			throw e;
		} finally {
			// The printer is destroyed before its connection is closed; either may still be null
			// if building or opening failed.
			if (printer != null) printer.destroy();
			if (connection != null) connection.close();
		}
	}

	@Override
	protected Range getExpectedArgRange() {
		return ZebraCardCommandConstants.ONE_ARG_RANGE;
	}
	
	@Override
	public String getHelpMessage() {
		return getDefaultHelpWithCustomUsage(String.format("usage: %s %s <printer> [<options>]%n", "java -jar zsdk_card_api.jar", getCommandName()));
	}
	
  @Override
  public String getExamples() {
    StringBuilder builder = new StringBuilder();
    builder.append("Load a card from the feeder and move to the hold position via TCP\n");
    builder.append(String.format("\t%s %s TCP:203.0.113.4 --%s feeder --%s hold%n",
      "java -jar zsdk_card_api.jar",
      getCommandName(),
      ZebraCardCommandConstants.SOURCE_OPTION.getLongName(),
      ZebraCardCommandConstants.DESTINATION_OPTION.getLongName()));
    builder.append("Load a card from the feeder and move to the hold position via USB\n");
		builder.append(String.format("\t%s %s \"\\\\?\\usb#vid_0a5f&pid_0050#z3j151700698#...\" --%s feeder --%s hold --%s%n",
      "java -jar zsdk_card_api.jar", getCommandName(),
      ZebraCardCommandConstants.SOURCE_OPTION.getLongName(),
      ZebraCardCommandConstants.DESTINATION_OPTION.getLongName(),
      ZebraCardCommandConstants.USB_OPTION.getLongName()));
		builder.append("Load a card from the internal position and move to eject via USB, using verbose mode\n");
		builder.append(String.format("\t%s %s \"USB_DIRECT:\\\\?\\usb#vid_0a5f&pid_0050#z3j151700698#...\" --%s internal --%s eject --%s%n",
      "java -jar zsdk_card_api.jar",
      getCommandName(),
      ZebraCardCommandConstants.SOURCE_OPTION.getLongName(),
      ZebraCardCommandConstants.DESTINATION_OPTION.getLongName(),
      ZebraCardCommandConstants.VERBOSE_OPTION.getLongName()));
		builder.append("Load a card from the internal position and move to the reject bin via TCP, using verbose mode\n");
		builder.append(String.format("\t%s %s 203.0.113.4 --%s internal --%s reject --%s --%s%n",
      "java -jar zsdk_card_api.jar",
      getCommandName(),
      ZebraCardCommandConstants.SOURCE_OPTION.getLongName(),
      ZebraCardCommandConstants.DESTINATION_OPTION.getLongName(),
      ZebraCardCommandConstants.TCP_OPTION.getLongName(),
      ZebraCardCommandConstants.VERBOSE_OPTION.getLongName()));
    return builder.toString();
  }
	
  //Polls the job until it finishes, fails, or times out waiting for a card
  protected void pollJobStatus(ZebraCardPrinter printer, int jobId) throws ConnectionException, ZebraCardException, ZebraIllegalArgumentException {
    verboseFormatPrint("Polling status for job id %d%n", jobId);
    boolean done = false;
    long startTime = System.currentTimeMillis();
    
    while (!done) {
      
      JobStatusInfo statusInfo = printer.getJobStatus(jobId);
      // A description is appended only for a nonzero code; for example, alarm value 0 prints as
      // "alarm:0" with no suffix.
      String alarmDescription = statusInfo.alarmInfo.value > 0 ? " (" + statusInfo.alarmInfo.description + ")" : "";
      String errorDescription = statusInfo.errorInfo.value > 0 ? " (" + statusInfo.errorInfo.description + ")" : "";
      verboseFormatPrint("Job %d: status:%s, position:%s, alarm:%d%s, error:%d%s%n", jobId, statusInfo.printStatus, statusInfo.cardPosition, statusInfo.alarmInfo.value, alarmDescription, statusInfo.errorInfo.value, errorDescription);
  		  // The checks run in this order, so done_ok wins over any error code in the same status,
  		  // and a job already reported as error or cancelled is not cancelled again.
  		  if(statusInfo.printStatus.contains("done_ok")) {
  		    done = true;
  		  } else if(statusInfo.printStatus.contains("error") || statusInfo.printStatus.contains("cancelled")) {
  		    System.out.println("The job encountered an error [" + statusInfo.errorInfo.description + "] and was cancelled.");
  		    done = true;
  		  } else if (statusInfo.errorInfo.value > 0) {
  		    System.out.println("The job encountered an error [" + statusInfo.errorInfo.description + "] and was cancelled.");
  		    printer.cancel(jobId);
  		    done = true;
  		  } else if ((statusInfo.printStatus.contains("in_progress") && statusInfo.cardPosition.contains("feeding")) || (statusInfo.printStatus.contains("alarm_handling") && statusInfo.alarmInfo.value == 4001)) {
  		    // With 750 ms sleeps, roughly 40 polls fit into the 30000 ms before this branch
  		    // cancels the job.
  		    if (System.currentTimeMillis() > startTime + PositionCardCommand.CARD_FEED_TIMEOUT ) {
  		      System.out.println("The job timed out waiting for a card and was cancelled.");
  		      printer.cancel(jobId);
  		      done = true;
  		    }
  		  }
      
      // No sleep follows the final status, so the method returns as soon as the job ends.
      if (!done) {
        Sleeper.sleep(750);
      }
    }
  }
}
