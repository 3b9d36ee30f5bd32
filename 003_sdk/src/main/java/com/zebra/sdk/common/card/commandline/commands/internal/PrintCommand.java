package com.zebra.sdk.common.card.commandline.commands.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionBuilder;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.commandline.internal.Option;
import com.zebra.sdk.common.card.commandline.internal.ParsedArguments;
import com.zebra.sdk.common.card.commandline.internal.ZebraCardCommandConstants;
import com.zebra.sdk.common.card.containers.GraphicsInfo;
import com.zebra.sdk.common.card.containers.JobStatusInfo;
import com.zebra.sdk.common.card.enumerations.CardDestination;
import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.CardSource;
import com.zebra.sdk.common.card.enumerations.GraphicType;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.graphics.ZebraCardGraphics;
import com.zebra.sdk.common.card.graphics.internal.ZebraCardImage;
import com.zebra.sdk.common.card.printer.ZebraCardPrinter;
import com.zebra.sdk.common.card.printer.ZebraCardPrinterFactory;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.util.internal.Range;
import com.zebra.sdk.util.internal.Sleeper;
import com.zebra.sdk.zxp.printer.internal.ZxpZebraPrinter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.commons.io.FileUtils;

/**
 * Print command
 */
public class PrintCommand extends Command {
	
	/**
	 * Connection arg index
	 */
	private static final int CONNECTION_ARG_INDEX = 0;
	
	/**
	 * Settings arg index
	 */
	private static final int SETTINGS_FILE_PATH_ARG_INDEX = 1;
	
	/**
	 * Time to wait for a card to be fed during polling (in milliseconds)
	 */
	private static final int CARD_FEED_TIMEOUT = 30000;

	/**
	 * Creates a new {@code PrintCommand} command
	 */
	public PrintCommand() {
		// This list is passed to Utilities.checkCommandOptions in run, so the options accepted by
		// the print command are exactly the ones added here.
		options.add(ZebraCardCommandConstants.PRINT_COLOR);
		options.add(ZebraCardCommandConstants.PRINT_GRAY);
		options.add(ZebraCardCommandConstants.PRINT_MONO);
		options.add(ZebraCardCommandConstants.PRINT_OVERLAY);		
		options.add(ZebraCardCommandConstants.SIDE_OPTION);
		options.add(ZebraCardCommandConstants.QUANTITY_OPTION);
		options.add(ZebraCardCommandConstants.DUAL_SIDE_PRINT);
		options.add(ZebraCardCommandConstants.SOURCE_OPTION);
		options.add(ZebraCardCommandConstants.DESTINATION_OPTION);
		options.add(ZebraCardCommandConstants.TCP_OPTION);
		options.add(ZebraCardCommandConstants.USB_OPTION);
	}

	/* (non-Javadoc)
	 * @see com.zebra.sdk.common.card.commandline.commands.internal.Command#getCommandName()
	 */
	@Override
	public String getCommandName() {
		return "print";
	}

	/* (non-Javadoc)
	 * @see com.zebra.sdk.common.card.commandline.commands.internal.Command#getDescription()
	 */
	@Override
	public String getDescription() {
		return "Prints bitmap image files";
	}

	/* (non-Javadoc)
	 * @see com.zebra.sdk.common.card.commandline.commands.internal.Command#run(com.zebra.sdk.common.card.commandline.internal.ParsedArguments)
	 */
	@Override
	public void run(ParsedArguments args) throws Exception {
		// Unregistered options are rejected before any connection is opened.
		if(!Utilities.checkCommandOptions(options, args)) {
			throw new IllegalArgumentException("Invalid argument supplied.");
		}
		
		Connection connection = null;
		ZebraCardPrinter printer = null;
		ZebraCardGraphics graphics = null;
		try {
			Utilities.removeNonCardConnectionClassses();
			connection = ConnectionBuilder.build(getConnectionFromArgs(args, args.getArg(CONNECTION_ARG_INDEX)));
			connection.open();
			printer = ZebraCardPrinterFactory.getInstance(connection);
			
			// When the printer is not ready nothing is printed, and run returns normally after
			// cleanup.
			if(Utilities.isPrinterReady(this, printer)) {
				
				Integer copies = Utilities.isCopiesOptionValid(args);	
				byte[] colorImageData = readImageData(args, ZebraCardCommandConstants.PRINT_COLOR);
				byte[] grayImageData = readImageData(args, ZebraCardCommandConstants.PRINT_GRAY);
				byte[] monoImageData = readImageData(args, ZebraCardCommandConstants.PRINT_MONO);
				byte[] overlayImageData = readImageData(args, ZebraCardCommandConstants.PRINT_OVERLAY);
				
				// True whenever the overlay option is present, with or without a file. A null
				// overlayImageData then means full-card overlay coverage.
				boolean fullOverlay = args.containsOption(ZebraCardCommandConstants.PRINT_OVERLAY);
				
				if (fullOverlay && overlayImageData==null) {
					verboseFormatPrint("No overlay image file specified, using full Overlay coverage%n");
				}
				
				List<GraphicsInfo> graphicsList = new ArrayList<GraphicsInfo>();
				
				// Dual sided printing
				if (args.containsOption(ZebraCardCommandConstants.DUAL_SIDE_PRINT)) {
					// Dual-sided printing puts mono on the back and requires color or overlay for
					// the front. Gray image data is ignored in this mode.
					if(!args.containsOption(ZebraCardCommandConstants.PRINT_MONO)) {
						throw new IllegalArgumentException("Invalid: Mono argument not supplied.");
					}
					
					if(!args.containsOption(ZebraCardCommandConstants.PRINT_COLOR) && !args.containsOption(ZebraCardCommandConstants.PRINT_OVERLAY)) {
						throw new IllegalArgumentException("Invalid: Front image argument not supplied.");
					}
					
					graphicsList = addDualSidedImage(colorImageData, monoImageData, fullOverlay, overlayImageData);
					
				} else { // Single sided printing
					CardSide side = Utilities.getCardSide(args);
					if(side == null) {
						throw new IllegalArgumentException("Invalid side value");
					}
					
					// A single side cannot carry both a gray and a mono panel.
					if(monoImageData != null && grayImageData != null) {
						throw new IllegalArgumentException("Invalid: Cannot print Gray and Mono images together.");
					}
					
					graphicsList = addSingleSidedImage(side, colorImageData, monoImageData, grayImageData, fullOverlay, overlayImageData);
					
					// The list is empty only when no color, mono or gray file was read and the
					// overlay option is absent.
					if(graphicsList.isEmpty()) {
						throw new IllegalArgumentException("Invalid: No images supplied.");
					}
				}

				// "copy" is used for 1 or fewer, "copies" for 2 or more.
				String copiesString = copies > 1 ? "copies" : "copy";

				if (args.containsOption(ZebraCardCommandConstants.DUAL_SIDE_PRINT)) {
					verboseFormatPrint("Printing %d %s of the dual sided print job...%n", copies, copiesString);
				} else {
					verboseFormatPrint("Printing %d %s of the print job on the %s side of the card...%n", copies, copiesString, Utilities.getCardSide(args).name().toLowerCase());
				}
				
				// The settings file is applied first, then the source and destination options. The
				// command-line values therefore replace the same keys from the file.
				Map<String, String> jobSettings = getUserSettingsMap(args);
				if(!jobSettings.isEmpty()) {
					verbosePrint("Setting job setting values");
					printer.setJobSettings(jobSettings);
				}
				
				if(args.containsOption(ZebraCardCommandConstants.SOURCE_OPTION)) {
					CardSource source = Utilities.getCardSource(args);
					verboseFormatPrint("Setting card source to %s%n", source.toString());
					printer.setJobSetting("card.source", source.name());
				}
				
				CardDestination destination = Utilities.getCardDestination(args);
				if(destination != null) {
					String destinationValue = destination == null ? printer.getJobSettingValue("card.destination") : destination.name();
					verboseFormatPrint("Setting card destination to %s%n", destinationValue.toLowerCase(Locale.US));
					printer.setJobSetting("card.destination", destination.name());
				}
				
				graphics = new ZebraCardGraphics(printer);
				int jobId = printer.print(copies, graphicsList);
				verboseFormatPrint("Received job id value of %d%n", jobId);
				
				pollJobStatus(printer, jobId);			
			}
		} catch(Exception ex) {
			// Prints a blank verbose line and rethrows the same exception unchanged.
			verbosePrint("");
			throw ex;
		} finally {
			// Cleanup runs in reverse order of creation, so the printer is destroyed before its
			// connection is closed.
			if (graphics != null) {
				graphics.close();
			}
			
			if(printer != null){
				printer.destroy();
			}
			
			if(connection != null){
				connection.close();
			}
		}		
	}
	
	
	/**
	 * Reads the image data in the file specified in the command line arguments for the <code>option</code>
	 * 
	 * @param args The parsed arguments
	 * @param option The option to read data for
	 * @return byte[] The file data
	 * @throws IOException Thrown if there is an error reading the file
	 * @throws ZebraIllegalArgumentException Thrown if the file is not a BMP image type
	 */
	private byte[] readImageData(ParsedArguments args, Option option) throws IOException, ZebraIllegalArgumentException {
		// Returns null when the option is absent or given without a file. For overlay, null leads
		// to full coverage.
		byte[] imageData = null;
		
		if(args.containsOption(option)) {
			String argument = args.getOptionArgument(option);
			if(argument != null) {
				verboseFormatPrint("Reading %s image file %s%n", option.getLongName(), argument);
				imageData = FileUtils.readFileToByteArray(new File(argument));
				// Each image is validated right after reading. A non-BMP file therefore fails
				// before any job setting is sent to the printer.
				throwExceptionOnInvalidImageType(imageData);
			}
		}
				
		return imageData;
	}
	
	/**
	 * read the user settings file if specified
	 * 
	 * @param args The parsed arguments
	 * @return Returns a map of user settings
	 * @throws IOException Thrown if there is an error reading the file
	 */
	private Map<String, String> getUserSettingsMap(ParsedArguments args) throws IOException {
		Map<String, String> ret = new LinkedHashMap<String, String>();
		// The optional second positional argument (the range is one or two). When it is absent the
		// map stays empty and no settings are sent.
		String argument = args.getArg(SETTINGS_FILE_PATH_ARG_INDEX);
		
		if (argument != null) {
			verboseFormatPrint("Reading settings from file %s%n", argument);
			ret = Utilities.convertDataToMap(FileUtils.readFileToString(new File(argument)));
		}
		
		return ret;
	}
	
	
	/**
	 * Throws an exception if the image is not a BMP type 
	 * 
	 * @param imageData The image data
	 * @throws IOException Thrown if there was an error reading the image stream
	 * @throws ZebraIllegalArgumentException Thrown if the image type is not supported (only BMP's are supported)
	 */
	private void throwExceptionOnInvalidImageType(byte[] imageData) throws IOException, ZebraIllegalArgumentException {
		boolean foundImage = false;
		
		// Every reader that recognises the stream is checked, and the image is accepted if any of
		// them reports "bmp". The error message shows the last format seen, or "unknown" when no
		// reader matched.
		ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(imageData));
		Iterator<ImageReader> iter =  ImageIO.getImageReaders(iis);
		String format = "unknown";
		try {
			while (iter.hasNext()) {
				ImageReader reader = iter.next();
				format = reader.getFormatName();
				reader.dispose();
				if(format.equals("bmp")) {
					foundImage = true;
					break;
				}
			}
		} finally {
			iis.close();
		}

		if(!foundImage) {
			throw new ZebraIllegalArgumentException(String.format("Invalid image type %s. Use graphic command to convert images to the proper bitmap format.", format));
		}
	}
	
	/**
	 * Adds a single sided card image to the list of Graphics to send to the printer
	 * 
	 * @param side The side of the card to print on
	 * @param colorImageData The color image if supplied
	 * @param monoImageData The mono image if supplied
	 * @param grayImageData The gray image if supplied
	 * @param includeOverlay True if an overlay should be included otherwise false
	 * @param overlayImageData The overlay image if supplied
	 * @return List<GraphicsInfo> Returns a list of all of the images to print
	 * @throws IOException Thrown if an image could not be created
	 */
	private List<GraphicsInfo> addSingleSidedImage(CardSide side, byte[] colorImageData, byte[] monoImageData, byte[] grayImageData, boolean includeOverlay, byte[] overlayImageData) throws IOException {
		List<GraphicsInfo> ret = new ArrayList<GraphicsInfo>();
		
		// Panels on one side are added in a fixed order: color, mono, gray, then overlay last.
		if (colorImageData != null) {
			ret.add(buildGraphicsInfo(colorImageData, side, PrintType.Color));
		}
		
		if (monoImageData != null) {
			ret.add(buildGraphicsInfo(monoImageData, side, PrintType.MonoK));
		}
		
		if (grayImageData != null) {
			ret.add(buildGraphicsInfo(grayImageData, side, PrintType.GrayDye));
		}
		
		if (includeOverlay) {
			// bitmap overlay
			if (overlayImageData != null) {
				ret.add(buildGraphicsInfo(overlayImageData, side, PrintType.Overlay));
			} else { // full overlay coverage
				// A full-coverage overlay carries no graphic data and uses GraphicType.NA instead
				// of BMP.
				GraphicsInfo gi = new GraphicsInfo();
				gi.side = side;
				gi.printType = PrintType.Overlay;
				gi.graphicType = GraphicType.NA;
				ret.add(gi);
			}
		}
		
		return ret;
	}
	
	/**
	 * Adds a dual sided card image to the list of Graphics to send to the printer
	 * 
	 * @param frontImageData The front image data if supplied
	 * @param monoImageData The mono image data if supplied
	 * @param includeOverlay True if an overlay should be included otherwise false
	 * @param overlayImageData The overlay image if supplied
	 * @return List<GraphicsInfo> Returns a list of all of the images to print
	 * @throws IOException Thrown if an image could not be created
	 */
	private List<GraphicsInfo> addDualSidedImage(byte[] frontImageData, byte[] monoImageData, boolean includeOverlay, byte[] overlayImageData) throws IOException {
		List<GraphicsInfo> ret = new ArrayList<GraphicsInfo>();
		
		// Order: front color, then front overlay, then back mono.
		if (frontImageData != null) {
			ret.add(buildGraphicsInfo(frontImageData, CardSide.Front, PrintType.Color));
		}
		
		if (includeOverlay) {
			// bitmap overlay
			if (overlayImageData != null) {
				ret.add(buildGraphicsInfo(overlayImageData, CardSide.Front, PrintType.Overlay));
			} else { // full overlay coverage
				GraphicsInfo gi = new GraphicsInfo();
				gi.side = CardSide.Front;
				gi.printType = PrintType.Overlay;
				gi.graphicType = GraphicType.NA;
				ret.add(gi);
			}
		}
		
		if (monoImageData != null) {
			ret.add(buildGraphicsInfo(monoImageData, CardSide.Back, PrintType.MonoK));
		}
		
		return ret;
	}
	
	
	/**
	 * Build the GraphicsInfo object based on the provided arguments
	 * 
	 * @param image The image data
	 * @param side The side of the card
	 * @param printType The print type
	 * @return GraphicsInfo Returns the created GraphicsInfo object
	 * @throws IOException Thrown if the image could not be created
	 */
	private GraphicsInfo buildGraphicsInfo(byte[] image, CardSide side, PrintType printType) throws IOException {
		GraphicsInfo info = new GraphicsInfo();
		info.graphicData = new ZebraCardImage(image);
		info.side = side;
		info.printType = printType;
		// Every file image is tagged BMP, matching the check in throwExceptionOnInvalidImageType.
		info.graphicType = GraphicType.BMP;
		
		return info;
	}
	
	/* (non-Javadoc)
	 * @see com.zebra.sdk.common.card.commandline.commands.internal.Command#getExpectedArgRange()
	 */
	@Override
	protected Range getExpectedArgRange() {
		return ZebraCardCommandConstants.ONE_OR_TWO_ARG_RANGE;
	}
	
	/* (non-Javadoc)
	 * @see com.zebra.sdk.common.card.commandline.commands.internal.Command#getHelpMessage()
	 */
	@Override
	public String getHelpMessage() {
		StringBuilder builder = new StringBuilder();
		builder.append(String.format("usage: %s %s <printer> <fileToPrint> [<options>]%n", "java -jar zsdk_card_api.jar", this.getCommandName()));
		return getDefaultHelpWithCustomUsage(builder.toString());
	}
	
	/* (non-Javadoc)
	 * @see com.zebra.sdk.common.card.commandline.commands.internal.Command#getExamples()
	 */
	@Override
	public String getExamples() {
		StringBuilder examples = new StringBuilder();
		
		examples.append("Load a card from the feeder and print a color bitmap image\n");
		examples.append(String.format("\t%s %s 1.2.3.4 --%s /path/to/colorImage.bmp --%s feeder%n", "java -jar zsdk_card_api.jar", getCommandName(), ZebraCardCommandConstants.PRINT_COLOR.getLongName(),
				ZebraCardCommandConstants.SOURCE_OPTION.getLongName()));
		
		examples.append("Print two cards with the specified bitmap image on the back side in monochrome via TCP\n");
		examples.append(String.format("\t%s %s TCP:1.2.3.4 --%s /path/to/image.bmp --%s back --%s 2 %n", "java -jar zsdk_card_api.jar", getCommandName(), ZebraCardCommandConstants.PRINT_MONO.getLongName(), 
							ZebraCardCommandConstants.SIDE_OPTION.getLongName(), ZebraCardCommandConstants.QUANTITY_OPTION.getLongName()));
		
		examples.append("Print two cards with the specified color bitmap image via USB, using verbose output\n");
		examples.append(String.format("\t%s %s \"USB_DIRECT:\\\\?\\usb#vid_0a5f&pid_0050#z3j151700698#...\" --%s /path/to/image.bmp --%s 2 --%s%n", "java -jar zsdk_card_api.jar", getCommandName(), ZebraCardCommandConstants.PRINT_COLOR.getLongName(),
				ZebraCardCommandConstants.QUANTITY_OPTION.getLongName(), ZebraCardCommandConstants.VERBOSE_OPTION.getLongName()));	
		
		examples.append("Load a card from the internal position and print a YMCKO image on the front of the card with full overlay coverage and eject the card via TCP, using verbose output\n");
		examples.append(String.format("\t%s %s 1.2.3.4 --%s /path/to/colorImage.bmp --%s /path/to/monoImage.bmp --%s --%s front --%s internal --%s eject --%s --%s%n", "java -jar zsdk_card_api.jar", getCommandName(), ZebraCardCommandConstants.PRINT_COLOR.getLongName(), 
				ZebraCardCommandConstants.PRINT_MONO.getLongName(), ZebraCardCommandConstants.PRINT_OVERLAY.getLongName(), ZebraCardCommandConstants.SIDE_OPTION.getLongName(), ZebraCardCommandConstants.SOURCE_OPTION.getLongName(), 
				ZebraCardCommandConstants.DESTINATION_OPTION.getLongName(),	ZebraCardCommandConstants.TCP_OPTION.getLongName(), ZebraCardCommandConstants.VERBOSE_OPTION.getLongName()));
		
		examples.append("Print a YMCKO image on the front of the card with bitmap based overlay via USB, using verbose output\n");
		examples.append(String.format("\t%s %s \"\\\\?\\usb#vid_0a5f&pid_0050#z3j151700698#...\" --%s /path/to/colorImage.bmp --%s /path/to/monoImage.bmp --%s /path/to/overlayImage.bmp --%s front --%s --%s%n", "java -jar zsdk_card_api.jar", getCommandName(), ZebraCardCommandConstants.PRINT_COLOR.getLongName(), 
				ZebraCardCommandConstants.PRINT_MONO.getLongName(), ZebraCardCommandConstants.PRINT_OVERLAY.getLongName(), ZebraCardCommandConstants.SIDE_OPTION.getLongName(), ZebraCardCommandConstants.USB_OPTION.getLongName(),
				ZebraCardCommandConstants.VERBOSE_OPTION.getLongName()));
		
		examples.append("Load a card from the feeder and print a YMCOK dual sided image using bitmap based overlay and move the card back to the hold position, using verbose output\n");
		examples.append(String.format("\t%s %s \"\\\\?\\usb#vid_0a5f&pid_0050#z3j151700698#...\" --%s /path/to/colorImage.bmp --%s /path/to/monoImage.bmp --%s /path/to/overlayImage.bmp --%s --%s feeder --%s eject --%s%n", "java -jar zsdk_card_api.jar", getCommandName(),
				ZebraCardCommandConstants.PRINT_COLOR.getLongName(), ZebraCardCommandConstants.PRINT_MONO.getLongName(), ZebraCardCommandConstants.PRINT_OVERLAY.getLongName(), ZebraCardCommandConstants.DUAL_SIDE_PRINT.getLongName(),
				ZebraCardCommandConstants.SOURCE_OPTION.getLongName(), ZebraCardCommandConstants.DESTINATION_OPTION.getLongName(), ZebraCardCommandConstants.VERBOSE_OPTION.getLongName()));
		
		examples.append("Configure the print settings from a file and print a single sided monochrome image on the back of the card, using verbose output\n");
		examples.append(String.format("\t%s %s 1.2.3.4 path/to/myPrintSettings.xml --%s /path/to/monoImage.bmp --%s back --%s%n", "java -jar zsdk_card_api.jar", getCommandName(), ZebraCardCommandConstants.PRINT_MONO.getLongName(), 
				ZebraCardCommandConstants.SIDE_OPTION.getLongName(), ZebraCardCommandConstants.VERBOSE_OPTION.getLongName()));
		
		return examples.toString();
	}

	/**
	 * Polls the printer for job status until the job completes or fails
	 * @param printer The printer
	 * @param jobId The job id
	 * @throws ConnectionException Thrown if there is a communication error
	 * @throws ZebraCardException Thrown if there is an error interpreting the data from the printer
	 * @throws ZebraIllegalArgumentException Thrown if an illegal argument is detected
	 */
	protected void pollJobStatus(ZebraCardPrinter printer, int jobId) throws ConnectionException, ZebraCardException, ZebraIllegalArgumentException {

		verboseFormatPrint("Polling status for job id %d...%n", jobId);
		Scanner sc = null;

		try {
			boolean done = false;
			// Taken once before the loop, so the feed timeout counts from when polling began, not
			// from when feeding began.
			long startTime = System.currentTimeMillis();
			while(!done) {
				JobStatusInfo status = printer.getJobStatus(jobId);
				// Descriptions are appended only for a positive value. A value of 0 prints just
				// the number.
				String alarm = status.alarmInfo.value > 0 ? " (" + status.alarmInfo.description + ")" : "";
				String error = status.errorInfo.value > 0 ? " (" + status.errorInfo.description + ")" : "";
				verboseFormatPrint("Job %d: status:%s, position:%s, contact:%s, contactless:%s, alarm:%d%s, error:%d%s%n",
						jobId,
						status.printStatus,
						status.cardPosition,
						status.contactSmartCard,
						status.contactlessSmartCard,
						status.alarmInfo.value,
						alarm,
						status.errorInfo.value,
						error
						);
				
				// Smart card staging is checked before any done or error branch, so a card parked
				// at a contact or contactless station always blocks for user input on that pass. A
				// new Scanner over System.in is created each time this happens.
				if (status.contactSmartCard.contains("at_station") || status.contactlessSmartCard.contains("at_station")) {
					sc = new Scanner(System.in);
					waitForUserInput(sc, printer); 					
				} else if (status.printStatus.contains("done_ok")) {
					done = true;
				} else if (status.printStatus.contains("error") || status.printStatus.contains("cancelled")) {
					// The printer already reports the job as errored or cancelled, so no cancel is
					// sent.
					System.out.println("The job encountered an error [" + status.errorInfo.description + "] and was cancelled.");
					done = true;
				} else if (status.errorInfo.value > 0) {
					System.out.println("The job encountered an error [" + status.errorInfo.description + "] and was cancelled.");
					// The status text does not yet show error or cancelled, so the job is
					// cancelled here explicitly.
					printer.cancel(jobId);
					done = true;
				} else if (((status.printStatus.contains("in_progress") && status.cardPosition.contains("feeding")) ||
						(status.printStatus.contains("alarm_handling") && status.alarmInfo.value == 4001))&& 
						System.currentTimeMillis() > startTime + CARD_FEED_TIMEOUT) {					
					// The timeout applies only while the card is still feeding or the alarm value
					// is 4001, and only after CARD_FEED_TIMEOUT from the start of polling. For
					// example, polling starts at t=0 and the card is still feeding at t=31000 ms,
					// so the job is cancelled.
					System.out.println("The job timed out waiting for a card and was cancelled.");
					printer.cancel(jobId);
					done = true;
				}

				if (!done) {
					// Status is polled once per second. Apart from the feed or alarm case above,
					// the loop ends only on a terminal status, so there is no overall time limit.
					Sleeper.sleep(1000);
				}
			} 
		} finally {
			if (sc != null) {
				sc.close();
			}
		}			
	}

	/**
	 * Blocks the current thread until the user provides proper user input ("c" or "r" key)
	 * @param scanner The Scanner to access user input
	 * @param printer The printer to interact with 
	 */
	private void waitForUserInput(Scanner scanner, ZebraCardPrinter printer) {

		// If input ends, the exception is passed on. Any exception from resume or cancel is
		// reported and the prompt is shown again.
		boolean done = false;
		while (!done) {

			try{
				System.out.print("Card staged for encoding. Press 'r' to resume or 'c' to cancel: ");
				// next() reads one whitespace-delimited token and lowercases it, so "R" and "C"
				// also work. Any other token discards the rest of the line and the prompt repeats.
				String input = scanner.next().toLowerCase();

				if(input.equals("r")){
					verbosePrint("Resuming smartcard job");
					printer.resume();
					done = true;
				} else if(input.equals("c")){
					verbosePrint("Cancelling smartcard job");
					// ZXP printers are cancelled through cancel(0). Every other printer is wrapped
					// as a ZMotif printer and aborted.
					if(printer instanceof ZxpZebraPrinter){
						printer.cancel(0);
					}
					else{
						ZebraCardPrinterFactory.createZmotifPrinter(printer).abort(true);
					}
					done = true;
				} else{
					scanner.nextLine();
				}
			}
			catch(NoSuchElementException e){
				throw e;
			}
			catch(Exception e){
				System.out.println("Unable to resume or cancel the job: " + e.getMessage());
			}
		}
	}
}
