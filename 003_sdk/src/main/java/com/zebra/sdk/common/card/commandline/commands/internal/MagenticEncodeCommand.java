/*
 * Implements the "mag" command-line command, which writes data to a card's magnetic tracks or
 * reads them back through a card printer. run checks the options, builds and opens a connection
 * from the first argument, gets a printer object for it and, once the printer reports ready,
 * applies card source, destination and coercivity as job settings. The write option then sets
 * verification and encoding type, collects the track strings and sends an encode job that
 * pollJobStatus watches until it ends. The read option instead collects the chosen tracks and
 * prints what the printer returns. The printer and connection are released in finally whatever the
 * outcome.
 */
package com.zebra.sdk.common.card.commandline.commands.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionBuilder;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.commandline.internal.Option;
import com.zebra.sdk.common.card.commandline.internal.ParsedArguments;
import com.zebra.sdk.common.card.commandline.internal.ZebraCardCommandConstants;
import com.zebra.sdk.common.card.containers.JobStatusInfo;
import com.zebra.sdk.common.card.containers.MagTrackData;
import com.zebra.sdk.common.card.enumerations.CardDestination;
import com.zebra.sdk.common.card.enumerations.CardSource;
import com.zebra.sdk.common.card.enumerations.DataSource;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.printer.ZebraCardPrinter;
import com.zebra.sdk.common.card.printer.ZebraCardPrinterFactory;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.util.internal.Range;
import com.zebra.sdk.util.internal.Sleeper;

import java.util.EnumSet;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

/**
 * Encodes a card's magnetic stripe with specified settings
 *
 */
public class MagenticEncodeCommand extends Command {

    /**
     * The index of the connection argument.
     */
    private static final int CONNECTION_ARG_INDEX = 0;
    /**
     * Upper bound, in milliseconds since it is compared against System.currentTimeMillis in
     * pollJobStatus, for a job to wait for a card. 30000 is 30 seconds, counted from the start of
     * polling rather than from when the job was sent.
     */
    private static final int CARD_FEED_TIMEOUT = 30000;

    /**
     *  Constructs a MagneticEncodeCommand object
     */
    public MagenticEncodeCommand() {
        // This list is what run hands to Utilities.checkCommandOptions before doing any other
        // work, so an option added or removed here changes what the command accepts.
        options.add(ZebraCardCommandConstants.MAG_READ_OPERATION);
        options.add(ZebraCardCommandConstants.MAG_WRITE_OPERATION);
        options.add(ZebraCardCommandConstants.MAG_ENCODE_TYPE);
        options.add(ZebraCardCommandConstants.MAG_COERCIVITY_TYPE);
        options.add(ZebraCardCommandConstants.MAG_TRACK_1);
        options.add(ZebraCardCommandConstants.MAG_TRACK_2);
        options.add(ZebraCardCommandConstants.MAG_TRACK_3);
        options.add(ZebraCardCommandConstants.SOURCE_OPTION);
        options.add(ZebraCardCommandConstants.DESTINATION_OPTION);
        options.add(ZebraCardCommandConstants.TCP_OPTION);
        options.add(ZebraCardCommandConstants.USB_OPTION);
    }

    /**
     * @see Command#getCommandName()
     */
    @Override
    public String getCommandName() {
        // The name under which this command is invoked; getHelpMessage and getExamples also build
        // their usage lines from it.
        return "mag";
    }

    /**
     * @see Command#getDescription()
     */
    @Override
    public String getDescription() {
        return "Encodes and reads a magnetic card";
    }

    /**
     * @see Command#run(ParsedArguments)
     */
    @Override
    public void run(ParsedArguments args) throws Exception {
        // Validation happens before any connection is built, so bad options fail without touching
        // the printer.
        if(!Utilities.checkCommandOptions(options, args)) {
            throw new IllegalArgumentException("Invalid argument supplied.");
        }
        Connection connection = null;
        ZebraCardPrinter zebraCardPrinter = null;
        try {
            Utilities.removeNonCardConnectionClassses();
            // The first positional argument is the printer address. It is passed with the parsed
            // options to getConnectionFromArgs, and ConnectionBuilder turns the result into a
            // Connection.
            connection = ConnectionBuilder.build(getConnectionFromArgs(args, args.getArg(CONNECTION_ARG_INDEX)));

            connection.open();

            // The printer object is created over the already opened connection. Both are kept in
            // locals declared outside try so that finally can release whichever one was created.
            zebraCardPrinter = ZebraCardPrinterFactory.getInstance(connection);

            // If the printer is not ready, nothing is set or sent and run returns normally after
            // cleanup.
            if (Utilities.isPrinterReady(this, zebraCardPrinter)) {
                // Source, destination and coercivity are set as job settings before the read or
                // write call below. When both the read and write options are given, write wins
                // because it is tested first.
                setCardSource(args, zebraCardPrinter);
                setCardDestination(args, zebraCardPrinter);
                setCoercivity(args, zebraCardPrinter);
                if(args.containsOption(ZebraCardCommandConstants.MAG_WRITE_OPERATION)) {
                    // The write option's own argument, for example "Yes", is sent lower-cased as
                    // the verification setting. A missing or empty argument leaves verification
                    // untouched.
                    String magVerify = args.getOptionArgument(ZebraCardCommandConstants.MAG_WRITE_OPERATION);
                    if(magVerify != null && !magVerify.isEmpty()) {
                        verbosePrint("Setting magnetic write verification to " + magVerify);
                        zebraCardPrinter.setJobSetting("mag.verify", magVerify.toLowerCase(Locale.US));
                    }
                    // Encoding type is set on the write path only; the read path sends no encoding
                    // setting.
                    zebraCardPrinter.setJobSetting("mag.encoding_type", Utilities.getMagEncodingType(args).toString());
                    writeMagData(args, zebraCardPrinter);
                } else if(args.containsOption(ZebraCardCommandConstants.MAG_READ_OPERATION)) {
                    readMagData(args, zebraCardPrinter);
                } else {
                    // Reached when neither read nor write was given. The exception still passes
                    // through the catch and finally below, so the printer and connection are
                    // released.
                    throw new IllegalArgumentException("Invalid magnetic encode operation, 'read' or 'write' only");
                }
            }

        } catch (Exception exc) {
            // Prints an empty verbose line and then rethrows, so the caller receives the original
            // exception unchanged.
            verbosePrint("");
            throw exc;
        } finally {
            // The printer is destroyed before its connection is closed. Each null check covers a
            // failure before that object existed; for example, if open throws, the printer is
            // still null and only the connection is closed.
            if (null != zebraCardPrinter) {
                zebraCardPrinter.destroy();
            }

            if (null != connection) {
                connection.close();
            }
        }
    }

    /**
     * Read a single card with magnetic data from printer
     * @param args The arguments interface to read from
     * @param zebraCardPrinter The printer to read from
     * @throws ZebraCardException Thrown if a card exception occurs
     * @throws SettingsException Thrown if a settings exception occurs
     * @throws ConnectionException Thrown if a connection exception occurs
     * @throws TimeoutException Thrown if a timeout exception occurs
     * @throws ZebraIllegalArgumentException Thrown if a illegal argument exception occurs
     */
    private void readMagData(ParsedArguments args, ZebraCardPrinter zebraCardPrinter) throws ZebraCardException, SettingsException, ConnectionException, TimeoutException, ZebraIllegalArgumentException {
        // An empty set means no track options were given. That case only prints a verbose note and
        // makes no printer call.
        EnumSet<DataSource> tracksToRead = getTracksToRead(args);
        if(tracksToRead.isEmpty()) {
            verbosePrint("No magnetic tracks specified for read operation");
        } else {
            verbosePrint("Reading magnetic data from " + tracksToRead.toString());

            boolean aamvaFormat = false;
            if( args.containsOption(ZebraCardCommandConstants.VERBOSE_OPTION)) {
                aamvaFormat = true;
            }

            // With an ATM source the user is prompted before readMagData is called, because the
            // card has to be inserted by hand.
            if(args.containsOption(ZebraCardCommandConstants.SOURCE_OPTION) && args.getOptionArgument(ZebraCardCommandConstants.SOURCE_OPTION).equalsIgnoreCase(CardSource.ATM.name())) {
                verboseFormatPrint("Please insert a card into the printer's ATM slot.%n");
            }

            // The set tells the printer which tracks to read. The result may be null, and that
            // case is handled just below.
            MagTrackData magTrackData = zebraCardPrinter.readMagData(tracksToRead, aamvaFormat);

            // Only the requested tracks are printed. For example, asking for tracks 1 and 3 prints
            // two lines even if track 2 came back with data.
            if(magTrackData != null && trackDataRead(magTrackData)) {
                if(tracksToRead.contains(DataSource.Track1)) {
                    System.out.println("Track 1 Data: " + magTrackData.track1Data);
                }
                if(tracksToRead.contains(DataSource.Track2)) {
                    System.out.println("Track 2 Data: " + magTrackData.track2Data);
                }
                if(tracksToRead.contains(DataSource.Track3)) {
                    System.out.println("Track 3 Data: " + magTrackData.track3Data);
                }
            } else {
                System.out.println("No magnetic track data read from printer");
            }
        }
    }

    /**
     * Determine if any track data was read
     *
     * @param magTrackData the track data
     * @return true if any track data was read, false otherwise
     */
    private boolean trackDataRead(MagTrackData magTrackData) {
        // True if at least one track string is non-empty. For example, "", "123", "" gives true,
        // while three empty strings make readMagData report that nothing was read. Each field is
        // dereferenced here, so all three must be non-null.
        return !magTrackData.track1Data.isEmpty() || !magTrackData.track2Data.isEmpty() || !magTrackData.track3Data.isEmpty();
    }

    /**
     * Get the tracks the user wants to read
     * @param args The arguments a user passed in
     * @return The set of tracks to read
     */
    private EnumSet<DataSource> getTracksToRead(ParsedArguments args) {
        // The set is built from the mere presence of the track options, and their arguments are
        // ignored on the read path. EnumSet iterates in enum declaration order, whatever order the
        // options were typed in.
        EnumSet<DataSource> magTracksToRead = EnumSet.noneOf(DataSource.class);
            if(args.containsOption(ZebraCardCommandConstants.MAG_TRACK_1)) {
                verbosePrint("Adding track 1 to magnetic read data source");
                magTracksToRead.add(DataSource.Track1);
            }
            if(args.containsOption(ZebraCardCommandConstants.MAG_TRACK_2)) {
                verbosePrint("Adding track 2 to magnetic read data source");
                magTracksToRead.add(DataSource.Track2);
            }
            if(args.containsOption(ZebraCardCommandConstants.MAG_TRACK_3)) {
                verbosePrint("Adding track 3 to magnetic read data source");
                magTracksToRead.add(DataSource.Track3);
            }
        return magTracksToRead;
    }

    /**
     * Write magnetic data to first card in printer
     * @param args The interface to read arguments from
     * @param zebraCardPrinter The printer to write to
     * @throws SettingsException Thrown if a settings exception occurs
     * @throws ZebraCardException Thrown if a card exception occurs
     * @throws ConnectionException Thrown if a connection exception occurs
     * @throws ZebraIllegalArgumentException Thrown if a illegal argument exception occurs
     */
    private void writeMagData(ParsedArguments args, ZebraCardPrinter zebraCardPrinter) throws SettingsException, ZebraCardException, ConnectionException, ZebraIllegalArgumentException {
        // Absent track options become empty strings rather than null, so an empty track here means
        // it was not given on the command line.
        String track1Data = getTrackData(args, ZebraCardCommandConstants.MAG_TRACK_1);
        String track2Data = getTrackData(args, ZebraCardCommandConstants.MAG_TRACK_2);
        String track3Data = getTrackData(args, ZebraCardCommandConstants.MAG_TRACK_3);
        // If all three tracks are empty, no job is created and so nothing is polled.
        if(track1Data.isEmpty() && track2Data.isEmpty() && track3Data.isEmpty())  {
            verbosePrint("No magnetic data to encode");
        } else {
            verbosePrint("Sending magnetic encode job to printer");
            // The returned job id is the handle that pollJobStatus uses to follow this job and,
            // when needed, cancel it.
            int jobId = zebraCardPrinter.magEncode(1, track1Data,track2Data,track3Data);
            // The ATM prompt comes after the job is sent and before polling starts. The feed
            // timeout in pollJobStatus therefore includes the time the user takes to insert the
            // card.
            if(args.containsOption(ZebraCardCommandConstants.SOURCE_OPTION) && args.getOptionArgument(ZebraCardCommandConstants.SOURCE_OPTION).equalsIgnoreCase(CardSource.ATM.name())) {
                verboseFormatPrint("Please insert a card into the printer's ATM slot.%n");
            }
            pollJobStatus(zebraCardPrinter, jobId);
        }
    }

    /**
     * Get magnetic track data from arguments
     * @param args The arguments to read from
     * @param trackOption The track to read
     * @return The data read from the specified track
     */
    private String getTrackData(ParsedArguments args, Option trackOption) {
        // Defaults to an empty string, which writeMagData treats as no data for this track.
        String trackData = "";
        if (args.containsOption(trackOption)) {
            trackData = args.getOptionArgument(trackOption);
            verbosePrint("Setting " + trackOption.getDescription() + " data to " + trackData);
       }
        return trackData;
    }

    /**
     * Sets the coercivity for magnetic writes
     * @param args The arguments describe the desired coercivity
     * @param zebraCardPrinter the printer to set coercivity on
     * @throws SettingsException Thrown if a settings exception occurs
     */
    private void setCoercivity(ParsedArguments args, ZebraCardPrinter zebraCardPrinter) throws SettingsException {
        if (args.containsOption(ZebraCardCommandConstants.MAG_COERCIVITY_TYPE)) {
            String coercivityType = args.getOptionArgument(ZebraCardCommandConstants.MAG_COERCIVITY_TYPE);
            // Matches "high" and "low" in any case and rewrites them in capitalised form, so
            // "HIGH" becomes "High". Any other value, such as "medium", is sent to the printer
            // exactly as typed.
            if ("high".equalsIgnoreCase(coercivityType)) {
                coercivityType = "High";
            } else if ("low".equalsIgnoreCase(coercivityType)) {
                coercivityType = "Low";
            }
            // Skips the setting when the option has no argument or an empty one.
            if (coercivityType != null && !coercivityType.isEmpty()) {
                verbosePrint("Setting coercivity type to " + coercivityType);
                zebraCardPrinter.setJobSetting("mag.coercivity", coercivityType);
            }
        }
    }

    /**
     * Sets the card destination.
     * @param args The arguments
     * @param zebraCardPrinter The printer to set the destination on
     * @throws SettingsException Thrown if a settings exception occurs
     */
    private void setCardDestination(ParsedArguments args, ZebraCardPrinter zebraCardPrinter) throws SettingsException {
        // A null destination means none was requested, so no destination setting is sent.
        CardDestination cardDestination = Utilities.getCardDestination(args);
        if(null != cardDestination) {
            verbosePrint("Setting card destination to " + cardDestination.toString());
            zebraCardPrinter.setJobSetting("card.destination", cardDestination.toString());
        }
    }

    /**
     * Sets the card source.
     * @param args The arguments
     * @param zebraCardPrinter The printer to set the source on
     * @throws SettingsException Thrown if a settings exception occurs
     */
    private void setCardSource(ParsedArguments args, ZebraCardPrinter zebraCardPrinter) throws SettingsException {
        // Unlike the destination, the source setting is sent on every run that reaches this point.
        CardSource cardSource = Utilities.getCardSource(args);
        verbosePrint("Setting card source to " + cardSource.toString());
        zebraCardPrinter.setJobSetting("card.source", cardSource.toString());
    }

    /**
     * Polls the printer for a job, waits until it's errored, rejected or done
     * @param zebraCardPrinter the printer to poll
     * @param jobId The jobId to watch
     * @throws ConnectionException Thrown if a connection exception occurs
     * @throws ZebraCardException Thrown if a card exception occurs
     * @throws ZebraIllegalArgumentException Thrown if an illegal argument exception occurs
     */
    private void pollJobStatus(ZebraCardPrinter zebraCardPrinter, int jobId) throws ConnectionException, ZebraCardException, ZebraIllegalArgumentException {
        // Loops until a branch sets jobDone. Each pass fetches the status, prints it in verbose
        // mode, tests the end conditions in a fixed order, and pauses via Sleeper.sleep(500) only
        // while the job is still open.
        verboseFormatPrint("Polling status for job id %d...%n", jobId);
        boolean jobDone = false;
        // The start time for the card-feed timeout is taken here, after the job was sent.
        long jobStartTime = System.currentTimeMillis();
        while (!jobDone) {
            JobStatusInfo status = zebraCardPrinter.getJobStatus(jobId);

            // Descriptions are appended only for nonzero codes. For example, alarm value 0 prints
            // "alarm:0" with nothing after it.
            String alarmInfoDescription = status.alarmInfo.value > 0 ? " (" + status.alarmInfo.description + ")" : "";
            String errorInfoDescription = status.errorInfo.value > 0 ? " (" + status.errorInfo.description + ")" : "";

            verboseFormatPrint( "Job %d: status:%s, position:%s, mag:%s, alarm:%d%s, error:%d%s%n",
                jobId,
                status.printStatus,
                status.cardPosition,
                status.magneticEncoding,
                status.alarmInfo.value,
                alarmInfoDescription,
                status.errorInfo.value,
                errorInfoDescription);

            // A smart card status containing "station" ends polling at once, without checking
            // print status or error codes. continue skips the sleep because jobDone is already
            // true.
            if (status.contactSmartCard.contains("station") || status.contactlessSmartCard.contains("station")) {
                jobDone = true;
                continue;
            }

            // Branches are tested in order, so a done_ok status ends the loop even if an error
            // code is set at the same time.
            if (status.printStatus.contains("done_ok")) {
                jobDone = true;
            }
            else if (status.printStatus.contains("error") || status.printStatus.contains("cancelled")) {
                // An error or cancelled print status ends polling without sending cancel, unlike
                // the error-code branch below.
                System.out.println("The job encountered an error [" + status.errorInfo.description + "] and was cancelled.");
                jobDone = true;
            }
            else if (status.errorInfo.value > 0) {
                // A nonzero error code without an error status in printStatus leads to an explicit
                // cancel before the loop stops.
                System.out.println("The job encountered an error [" + status.errorInfo.description + "] and was cancelled.");
                zebraCardPrinter.cancel(jobId);
                jobDone = true;
            }
            else if (((status.printStatus.contains("in_progress") && status.cardPosition.contains("feeding")) ||
                     (status.printStatus.contains("alarm_handling") && status.alarmInfo.value == 4001)) &&
                     System.currentTimeMillis() > jobStartTime + CARD_FEED_TIMEOUT) {
                // The timeout applies only while the card is still feeding or alarm value 4001 is
                // raised. For example, if polling started at 1000 ms, the deadline is 31000 ms: a
                // feeding status seen at 31500 ms cancels the job, while one seen at 30500 ms does
                // not.
                System.out.println("The job timed out waiting for a card and was cancelled.");
                zebraCardPrinter.cancel(jobId);
                jobDone = true;
            }

            if (!jobDone) {
                Sleeper.sleep(500);
            }
        }
    }

    /**
     * @see Command#getExpectedArgRange()
     */
    @Override
    protected Range getExpectedArgRange() {
        // The range named ONE_ARG_RANGE covers the printer connection that run reads at
        // CONNECTION_ARG_INDEX.
        return ZebraCardCommandConstants.ONE_ARG_RANGE;
    }

    /**
     * @see Command#getHelpMessage()
     */
    @Override
    public String getHelpMessage() {
        // Supplies only the usage line, built from the jar invocation and getCommandName, to
        // getDefaultHelpWithCustomUsage.
        return getDefaultHelpWithCustomUsage(String.format("usage: %s %s <printer> [<options>]%n", "java -jar zsdk_card_api.jar", getCommandName()));
    }

    /**
     * Get examples used for printing help on the mag command
     *
     * @return The examples as a string
     */
    @Override
    public String getExamples() {
        // Each example is a description line followed by a tab-indented command. The option names
        // come from getLongName, so renaming an option updates the examples as well.
        StringBuilder examples = new StringBuilder();

        examples.append("Load a lo-coercivity card from the feeder, iso encode and verify all three tracks and eject the card via USB, using verbose mode\n");
        // Each doubled backslash in the Java literal becomes a single backslash in the output, and
        // %n ends the line with the platform line separator.
        examples.append(String.format("\t%s %s \"USB_DIRECT:\\\\?\\usb#vid_0a5f&pid_0050#z3j151700698#...\" --%s yes --%s iso --%s low --%s \"TRACK 1 DATA\" --%s 123456789 --%s 987654321 --%s%n",
                                              "java -jar zsdk_card_api.jar",
                                              getCommandName(),
                                              ZebraCardCommandConstants.MAG_WRITE_OPERATION.getLongName(),
                                              ZebraCardCommandConstants.MAG_ENCODE_TYPE.getLongName(),
                                              ZebraCardCommandConstants.MAG_COERCIVITY_TYPE.getLongName(),
                                              ZebraCardCommandConstants.MAG_TRACK_1.getLongName(),
                                              ZebraCardCommandConstants.MAG_TRACK_2.getLongName(),
                                              ZebraCardCommandConstants.MAG_TRACK_3.getLongName(),
                                              ZebraCardCommandConstants.VERBOSE_OPTION.getLongName()));
        examples.append("Load a hi-coercivity card from the feeder, iso encode and verify tracks 1 and 2 and move the card to the hold position via TCP, using verbose mode\n");
        examples.append(String.format("\t%s %s TCP:203.0.113.4 --%s yes --%s iso --%s high --%s \"TRACK 1 DATA\" --%s 123456789 --%s hold --%s%n",
                                              "java -jar zsdk_card_api.jar",
                                              getCommandName(),
                                              ZebraCardCommandConstants.MAG_WRITE_OPERATION.getLongName(),
                                              ZebraCardCommandConstants.MAG_ENCODE_TYPE.getLongName(),
                                              ZebraCardCommandConstants.MAG_COERCIVITY_TYPE.getLongName(),
                                              ZebraCardCommandConstants.MAG_TRACK_1.getLongName(),
                                              ZebraCardCommandConstants.MAG_TRACK_2.getLongName(),
                                              ZebraCardCommandConstants.DESTINATION_OPTION.getLongName(),
                                              ZebraCardCommandConstants.VERBOSE_OPTION.getLongName()));
        examples.append("Load a hi-coercivity card from the internal position, iso encode track 2 and move the card back to the hold position via TCP, using verbose mode\n");
        // This example gives the address without a TCP: prefix and adds the TCP option instead.
        examples.append(String.format("\t%s %s 203.0.113.4 --%s no --%s iso --%s high --%s 123456789 --%s internal --%s hold --%s --%s%n",
                                              "java -jar zsdk_card_api.jar",
                                              getCommandName(),
                                              ZebraCardCommandConstants.MAG_WRITE_OPERATION.getLongName(),
                                              ZebraCardCommandConstants.MAG_ENCODE_TYPE.getLongName(),
                                              ZebraCardCommandConstants.MAG_COERCIVITY_TYPE.getLongName(),
                                              ZebraCardCommandConstants.MAG_TRACK_2.getLongName(),
                                              ZebraCardCommandConstants.SOURCE_OPTION.getLongName(),
                                              ZebraCardCommandConstants.DESTINATION_OPTION.getLongName(),
                                              ZebraCardCommandConstants.TCP_OPTION.getLongName(),
                                              ZebraCardCommandConstants.VERBOSE_OPTION.getLongName()));
        examples.append("Load a lo-coercivity card from the feeder, read all three tracks and eject the card via USB\n");
        // The read examples give the read option with no argument and list the track options bare,
        // which matches getTracksToRead, since it only checks whether they are present.
        examples.append(String.format("\t%s %s \"\\\\?\\usb#vid_0a5f&pid_0050#z3j151700698#...\" --%s --%s low --%s --%s --%s --%s%n",
                                              "java -jar zsdk_card_api.jar",
                                              getCommandName(),
                                              ZebraCardCommandConstants.MAG_READ_OPERATION.getLongName(),
                                              ZebraCardCommandConstants.MAG_COERCIVITY_TYPE.getLongName(),
                                              ZebraCardCommandConstants.MAG_TRACK_1.getLongName(),
                                              ZebraCardCommandConstants.MAG_TRACK_2.getLongName(),
                                              ZebraCardCommandConstants.MAG_TRACK_3.getLongName(),
                                              ZebraCardCommandConstants.USB_OPTION.getLongName()));
        examples.append("Load a hi-coercivity card from the internal position, read track 2 and move the card back to the hold position, using verbose mode\n");
        // Unlike the other TCP examples, this one names no connection option and relies on the
        // bare address alone.
        examples.append(String.format("\t%s %s 203.0.113.4 --%s --%s high --%s --%s internal --%s hold --%s%n",
                                              "java -jar zsdk_card_api.jar",
                                              getCommandName(),
                                              ZebraCardCommandConstants.MAG_READ_OPERATION.getLongName(),
                                              ZebraCardCommandConstants.MAG_COERCIVITY_TYPE.getLongName(),
                                              ZebraCardCommandConstants.MAG_TRACK_2.getLongName(),
                                              ZebraCardCommandConstants.SOURCE_OPTION.getLongName(),
                                              ZebraCardCommandConstants.DESTINATION_OPTION.getLongName(),
                                              ZebraCardCommandConstants.VERBOSE_OPTION.getLongName()));
        // The descriptions use "\n" while the commands end with %n, so the line endings in the
        // returned text can be mixed on some platforms.
        return examples.toString();
    }

}
