/*
 * Turns XML replies from a card printer into SDK objects and maps, using dom4j to parse each reply
 * and walk or query it with XPath. Every entry point parses through parseText, then either walks
 * the whole tree into dotted-key maps or reads chosen elements into containers, the shared
 * generalStatus object or caller-supplied lists and arrays. The tree walks share the static
 * parentElement, which the build method that starts each walk sets first. buildSettingsMap also
 * reads the static settingsLut, so buildSettingsLutMap must run first for its attributes to fill
 * in gaps. Most entry points turn failures into IOException, but several only log and return a
 * partly filled result.
 */
package com.zebra.sdk.zmotif.xml.internal;

import com.zebra.sdk.common.card.comm.internal.CardError;
import com.zebra.sdk.common.card.containers.CardTypeInfo;
import com.zebra.sdk.common.card.containers.JobStatus;
import com.zebra.sdk.common.card.containers.LaminatorAdjustments;
import com.zebra.sdk.common.card.containers.MemoryInfo;
import com.zebra.sdk.common.card.containers.OCPDisplayInfo;
import com.zebra.sdk.common.card.containers.OCPLine;
import com.zebra.sdk.common.card.containers.TransferSpeeds;
import com.zebra.sdk.common.card.containers.TransferTemps;
import com.zebra.sdk.common.card.containers.WirelessAccessPointInfo;
import com.zebra.sdk.common.card.enumerations.DataSource;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.zmotif.comm.internal.CommandHelperUtil;
import com.zebra.sdk.zmotif.common.internal.Debug;
import com.zebra.sdk.zmotif.common.internal.Debug.DataLogType;
import com.zebra.sdk.zmotif.job.internal.ZmotifJobVariables;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class XmlParser
{
	/**
	 * Root element name of the document being walked; each build method sets it before its walk,
	 * and the walks strip it from every unique path to form keys, so a walk called directly still
	 * uses whatever root the last build call stored.
	 */
	static String parentElement 			= "";
	/**
	 * Attribute templates keyed by dotted path, filled by buildSettingsLutMap and read by
	 * configurationTreeWalk; it starts empty, so settings built before any table is loaded find no
	 * template and get read-only access.
	 */
	static Map<String, Setting> settingsLut = new LinkedHashMap<String, Setting>();   

	// Parses the given text with external entities and external DTD loading disabled
	private static Document parseText( String docXml ) throws DocumentException
	{
		// A new reader per call, so feature settings never carry over between documents.
		SAXReader reader = new SAXReader();

		// If the parser rejects a feature, the error is only logged and parsing goes ahead with
		// that feature at its default.
		try {
			reader.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			reader.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			reader.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
		}
		catch( SAXException e ) {
			Debug.print( Debug.stackTraceToString( e ), DataLogType.Error);
		}

		return reader.read( new StringReader( docXml ) );
	}

	/**
	 * Flattens the document into dotted path keys mapped to trimmed text, in document order. A
	 * parse error is thrown as an IOException.
	 */
	public static Map<String, String> buildMapFromXmlDocument( String docXml ) throws IOException
	{
		Map<String, String> map = new LinkedHashMap<String, String>();

		try {
			// Any failure, including a malformed document or a bad substring in the walk, reaches
			// the catch below and leaves the caller with an IOException instead of a partial map.
			org.dom4j.Document document = parseText( docXml );
			org.dom4j.Element root = document.getRootElement();
			// Set before the walk because every key is cut out of a path that starts with this
			// name.
			parentElement = root.getName();

			xmlTreeWalk( root, map );
		}
		catch( Exception e ) {
			Debug.print( Debug.stackTraceToString( e ), DataLogType.Error);
			throw new IOException( e.getMessage(), e );
		}

		return map;
	}


	/**
	 * Depth-first, so a parent's key is stored before its children's, and the LinkedHashMap keeps
	 * that order. Only element nodes are visited; text, comment and other nodes are skipped.
	 */
	public static void xmlTreeWalk( org.dom4j.Element branch, Map<String,String> map )
	{
		for ( int i = 0, size = branch.nodeCount(); i < size; i++ ) {
			org.dom4j.Node node = branch.node( i );

			if ( node instanceof org.dom4j.Element ) {
				String uniquePath = node.getUniquePath();
				// Skips the leading slash, the root name and the slash after it, then turns the
				// rest into dots: with root "config", "/config/net/ip" gives offset 6 + 2 = 8 and
				// key "net.ip". dom4j adds a position index such as "[2]" for repeated sibling
				// names, and that index stays in the key.
				String key = uniquePath.substring( parentElement.length() + 2, uniquePath.length() ).replace( "/", "." );
				String value = node.getText().trim();

				// getText returns only the element's own text, so a container whose own text is
				// just indentation trims to empty and is skipped, while an empty leaf has no
				// content and is stored as "". A later element with the same key replaces the
				// earlier value.
				if ( ! value.isEmpty() || ! node.hasContent() ) {
					map.put( key, value );
				}

				xmlTreeWalk( ( org.dom4j.Element ) node, map );
			}
		}
	}


	/**
	 * True when any AccessPoints/AccessPoint pair appears at any depth. A parse error is thrown as
	 * an IOException.
	 */
	public static boolean hasAccessPointEntry( String docXml ) throws IOException
	{
		boolean rc = false;

		try {
			org.dom4j.Document document = parseText( docXml );

			List<Node> list = document.selectNodes( "//AccessPoints/AccessPoint" );

			// Finding a single match is enough, since only the existence of a match matters.
			if ( ! list.isEmpty() ) {
				rc = true;
			}
		}
		catch( Exception e ) {
			Debug.print( Debug.stackTraceToString( e ), DataLogType.Error);
			throw new IOException( e.getMessage(), e );
		}

		return rc;
	}

	public static List<WirelessAccessPointInfo> parseAccessPoints( String docXml ) throws IOException
	{
		List<WirelessAccessPointInfo> listAP = new ArrayList<WirelessAccessPointInfo>();

		try{
			org.dom4j.Document document = parseText( docXml );
			org.dom4j.Element root = document.getRootElement();
			// Only AccessPoint elements directly under the root are read; deeper ones are ignored.
			Iterator<org.dom4j.Element> it = root.elementIterator( "AccessPoint" );

			while ( it.hasNext() ) {
				// Each element is written back out as XML and parsed again on its own, so
				// parseAccessPoint always works on a small document whose root is one access
				// point.
				String subDocXml = ( ( org.dom4j.Element ) it.next() ).asXML();
				listAP.add( parseAccessPoint( subDocXml ) );
			}
		}
		catch( Exception e ) {
			Debug.print( Debug.stackTraceToString( e ), DataLogType.Error);
			throw new IOException( e.getMessage(), e );
		}

		return listAP;
	}


	/**
	 * Unlike parseAccessPoints, this method never throws: a parse error or bad number is logged
	 * and the object is returned with every field set before the failure and the rest left at
	 * their defaults.
	 */
	private static WirelessAccessPointInfo parseAccessPoint(String docXml)
	{
		WirelessAccessPointInfo ap = new WirelessAccessPointInfo();

		try{
			org.dom4j.Document document = parseText( docXml );
			// The descendant search also matches the root itself, which is the AccessPoint element
			// made by parseAccessPoints.
			List<?> list = document.selectNodes( "//AccessPoint" );

			if ( ! list.isEmpty() ) {
				Iterator<?> iter = list.iterator();

				while ( iter.hasNext() ) {
					org.dom4j.Element element = (org.dom4j.Element) iter.next();

					Iterator<?> it  = element.elementIterator();

					while ( it.hasNext() ) {
						org.dom4j.Element subelement = ( org.dom4j.Element ) it.next();
						String str = subelement.getName();

						// Child names are matched without regard to case and unknown children are
						// ignored; when a name repeats, the last value wins.
						if ( str.equalsIgnoreCase( "SSID" ) ) {
							ap.ssid = subelement.getText();
						}
						else if ( str.equalsIgnoreCase( "BSSID" ) ) {
							ap.bssid = subelement.getText();
						}
						else if ( str.equalsIgnoreCase( "Selected" ) ) {
							// Any text other than "no", in any case, counts as selected, including
							// an empty element.
							if ( subelement.getText().equalsIgnoreCase( "no" ) ) {
								ap.selected = false;
							}
							else {
								ap.selected = true;
							}
						}
						else if ( str.equalsIgnoreCase( "Channel" ) ) {
							// Byte.parseByte accepts only decimal -128 to 127, so a value such as
							// "200" throws, the catch stops reading, and the fields that follow
							// keep their defaults.
							ap.channel = Byte.parseByte( subelement.getText() );
						}
						else if ( str.equalsIgnoreCase( "Privacy" ) ) {
							ap.privacy = Byte.parseByte( subelement.getText() );
						}
						else if ( str.equalsIgnoreCase( "SignalStrength" ) ) {
							ap.signalStrength = Byte.parseByte( subelement.getText() );
						}
						else if ( str.equalsIgnoreCase( "Infrastructure" ) ) {
							// Only "false" clears the flag; any other text, empty included, sets
							// it.
							if ( subelement.getText().equalsIgnoreCase( "false" ) ) {
								ap.infrastructure = false;
							}
							else {
								ap.infrastructure = true;
							}
						}
						else if ( str.equalsIgnoreCase( "Security" ) ) {
							ap.security = subelement.getText();
						}
						else if ( str.equalsIgnoreCase( "Encryption" ) ) {
							ap.encryption = subelement.getText();
						}
						else if ( str.equalsIgnoreCase( "MaxDataRate" ) ) {
							ap.maxDataRate = Byte.parseByte( subelement.getText() );
						}
					}
				}
			}
		}
		catch( Exception e ) {
			Debug.print( Debug.stackTraceToString( e ), DataLogType.Error);
		}

		return ap;
	}


	public static void parseMemory( String docXml, MemoryInfo memoryInfo ) throws IOException
	{
		try {
			org.dom4j.Document document = parseText( docXml );
			// If several matches exist, the last one parsed decides the value; with no match the
			// field keeps its earlier value.
			List<?> list = document.selectNodes( "//get_free_flash/bytes_free" );

			if ( ! list.isEmpty() ) {
				for ( Iterator<?> iter = list.iterator(); iter.hasNext(); ) {
					org.dom4j.Element element = ( org.dom4j.Element ) iter.next();
					// Decimal parsing into an int, so a value above 2147483647 or with non-digit
					// text throws and surfaces as IOException.
					memoryInfo.flash = Integer.parseInt( element.getText() );
				}
			}

			list = document.selectNodes( "//get_free_ram/bytes_free" );

			if ( ! list.isEmpty() ) {
				for ( Iterator<?> iter = list.iterator(); iter.hasNext(); ) {
					org.dom4j.Element element = ( org.dom4j.Element ) iter.next();
					memoryInfo.ram = Integer.parseInt( element.getText() );
				}
			}
		}
		catch( Exception e ) {
			Debug.print( Debug.stackTraceToString( e ), DataLogType.Error);
			throw new IOException( e.getMessage(), e );
		}
	}


	/**
	 * Writes straight into the shared CommandHelperUtil.generalStatus object, not a return value;
	 * fields whose element is missing keep the values from the previous call.
	 */
	public static void parseGeneralStatus( String docXml ) throws IOException
	{
		try {
			org.dom4j.Document xmlDoc = parseText( docXml );
			List<?> list = xmlDoc.selectNodes( "//get_general_status" );

			if ( ! list.isEmpty() ) {
				for ( Iterator<?> iter = list.iterator(); iter.hasNext(); ) {
					org.dom4j.Element element = ( org.dom4j.Element ) iter.next();
					Iterator<?> it = element.elementIterator();

					while ( it.hasNext() ) {
						org.dom4j.Element subelement = ( org.dom4j.Element ) it.next();
						String str = subelement.getName();

						// Compares a child name with the parent's own name, so it only applies
						// when a get_general_status element sits inside another one.
						if ( str.equalsIgnoreCase( "get_general_status" ) ) {
							CommandHelperUtil.generalStatus.paramChgCounter = Integer.parseInt( subelement.getText() );
						}
						else if ( str.equalsIgnoreCase( "printer_state" ) ) {
							CommandHelperUtil.generalStatus.prnStatus = subelement.getText();
						}
						else if ( str.equalsIgnoreCase( "alarms" ) ) {
							int startIndex = 0;

							// The alarm mask is always read as hex, with or without a lowercase
							// "0x" prefix: "0x0014" and "14" both give 20. An uppercase "0X" is
							// not stripped, so parsing fails and the call throws IOException.
							if ( subelement.getText().startsWith( "0x" ) ) {
								startIndex = 2;
							}
							
							CommandHelperUtil.generalStatus.alarmBits = Integer.parseInt( subelement.getText().substring( startIndex, subelement.getText().length() ), 16 );
						}
						else if ( str.equalsIgnoreCase( "error" ) ) {
							CommandHelperUtil.generalStatus.errorCode = Integer.parseInt( subelement.getText() );
						}
						else if ( str.equalsIgnoreCase( "printer_lock" ) ) {
							CommandHelperUtil.generalStatus.printerLockState = subelement.getText();
						}
						else if ( str.equalsIgnoreCase( "failed_fw_loads" ) ) {
							// Unlike alarms, the count is hex only with the "0x" prefix and
							// decimal otherwise, so "10" gives 10 but "0x10" gives 16.
							if ( subelement.getText().startsWith( "0x" ) ) {
								CommandHelperUtil.generalStatus.failedFwLoads = Integer.parseInt( subelement.getText().substring( 2, subelement.getText().length() ), 16 );
							}
							else {
								CommandHelperUtil.generalStatus.failedFwLoads = Integer.parseInt( subelement.getText() );
							}
						}
						else if ( str.equalsIgnoreCase( "mempool_block_avail" ) ) {
							CommandHelperUtil.generalStatus.availMempool = Integer.parseInt( subelement.getText() );
						}
						else if ( str.equalsIgnoreCase( "num_jobs_receiving_or_pending" ) ) {
							CommandHelperUtil.generalStatus.jobsPending = Integer.parseInt( subelement.getText() );
						}
						else if ( str.equalsIgnoreCase( "num_jobs_inprogress" ) ) {
							CommandHelperUtil.generalStatus.jobsActive = Integer.parseInt( subelement.getText() );
						}
						else if ( str.equalsIgnoreCase( "num_jobs_done_ok" ) ) {
							CommandHelperUtil.generalStatus.jobsComplete = Integer.parseInt( subelement.getText() );
						}
						else if ( str.equalsIgnoreCase( "num_jobs_done_error" ) ) {
							CommandHelperUtil.generalStatus.jobErrors = Integer.parseInt( subelement.getText() );
						}
						else if ( str.equalsIgnoreCase( "num_jobs_cancelled" ) ) {
							CommandHelperUtil.generalStatus.jobsCancelled = Integer.parseInt( subelement.getText() );
						}
						else if ( str.equalsIgnoreCase( "num_jobs_total" ) ) {
							CommandHelperUtil.generalStatus.jobsTotal = Integer.parseInt( subelement.getText() );
						}
						else if ( str.equalsIgnoreCase( "action_id_next" ) ) {
							CommandHelperUtil.generalStatus.nextActionId = Integer.parseInt( subelement.getText() );
						}
						else if ( str.equalsIgnoreCase( "laminator_state" ) ) {
							CommandHelperUtil.generalStatus.lamStatus = subelement.getText();
						}
					}
				}
			}
		}
		catch( Exception e ) {
			Debug.print( Debug.stackTraceToString( e ), DataLogType.Error);
			throw new IOException( e.getMessage(), e );
		}
	}


	/**
	 * Adds lines to the caller's ocpDisplayInfo.line map keyed by the line attribute; lines
	 * already in the map stay unless the same line number arrives again.
	 */
	public static void parseOCPDisplay( String docXml, OCPDisplayInfo ocpDisplayInfo ) throws IOException
	{
		try {
			org.dom4j.Document document = parseText( docXml );
			List<?> list = document.selectNodes( "//displayed_message" );

			if ( ! list.isEmpty() ) {
				for ( Iterator<?> iter = list.iterator(); iter.hasNext(); ) {
					org.dom4j.Element element = ( org.dom4j.Element ) iter.next();
					Iterator<?> it = element.elementIterator();

					while ( it.hasNext() ) {
						org.dom4j.Element subelement = ( org.dom4j.Element ) it.next();
						String str = subelement.getName();

						if ( str.equalsIgnoreCase( "text" ) ) {
							// -1 marks "no line attribute seen"; such text entries are built but
							// dropped below.
							int line = -1;
							OCPLine ocpline = new OCPLine();
							ocpline.message = subelement.getText();
							Iterator<?> it2 = subelement.attributeIterator();

							while ( it2.hasNext() ) {
								Attribute attr = ( Attribute ) it2.next();
								str = attr.getName();

								if ( str.equalsIgnoreCase( "line" ) ) {
									line = Integer.parseInt( attr.getText() );
								}
								else if ( str.equalsIgnoreCase( "reverse" ) ) {
									// Each style attribute is true only for "yes" in any case; any
									// other value clears it, and an absent attribute keeps the
									// OCPLine default.
									if ( attr.getText().equalsIgnoreCase( "yes" ) ) {
										ocpline.reverse = true;
									}
									else {
										ocpline.reverse = false;
									}
								}
								else if ( str.equalsIgnoreCase( "underline" ) ) {
									if ( attr.getText().equalsIgnoreCase( "yes" ) ) {
										ocpline.underline = true;
									}
									else {
										ocpline.underline = false;
									}
								}
								else if ( str.equalsIgnoreCase( "double" ) ) {
									if ( attr.getText().equalsIgnoreCase( "yes" ) ) {
										ocpline.doubleSize = true;
									}
									else {
										ocpline.doubleSize = false;
									}
								}
								else if ( str.equalsIgnoreCase( "toggle" ) ) {
									if ( attr.getText().equalsIgnoreCase( "yes" ) ) {
										ocpline.toggle = true;
									}
									else {
										ocpline.toggle = false;
									}
								}
							}

							if ( line != -1 ) {
								// A later text element with the same line number replaces the
								// earlier one.
								ocpDisplayInfo.line.put( line, ocpline );
							}
						}
					}
				}
			}
		}
		catch( Exception e ) {
			Debug.print( Debug.stackTraceToString( e ), DataLogType.Error);
			throw new IOException( e.getMessage(), e );
		}
	}

	/**
	 * Fills arrayCards in two passes: the first creates one entry per card and stores its parsed
	 * details, the second adds type and description by position and appends each description to
	 * cardDesc. The array must already be long enough for every card; an overflow is caught and
	 * rethrown as IOException.
	 */
	public static void parseCards( String docXml, List<String> cardDesc, ZmotifJobVariables.AvailableCards[] arrayCards ) throws IOException
	{
		try {
			org.dom4j.Document document = parseText( docXml );
			org.dom4j.Element root = document.getRootElement();
			// Only cards elements directly under the root are read in this pass.
			Iterator<?> iter = root.elementIterator( "cards" );

			int i = 0;

			while ( iter.hasNext() ) {
				org.dom4j.Element element = ( org.dom4j.Element ) iter.next();
				Iterator<?> iter2 = element.elementIterator( "card" );

				while ( iter2.hasNext() ) {
					org.dom4j.Element element2 = ( org.dom4j.Element ) iter2.next();
					String str = element2.asXML();
					arrayCards[i] = new ZmotifJobVariables.AvailableCards();
					// The index moves forward once per card across all cards elements, so two
					// cards groups of two and three fill slots 0 to 4.
					arrayCards[i++].cardInfo = parseCardInformation( str );
				}
			}
			

			// This pass has its own counter starting at 0, so its writes land on the entries the
			// first pass created only when both passes meet the same cards in the same order, as
			// when the root element is media.
			List<?> list = document.selectNodes( "//media/cards" );

			if ( ! list.isEmpty() ) {
				int i2 = 0;

				for ( Iterator<?> iter3 = list.iterator(); iter3.hasNext(); ) {
					org.dom4j.Element element3 = ( org.dom4j.Element ) iter3.next();
					Iterator<?> iter4 = element3.elementIterator();

					while ( iter4.hasNext() ) {
						org.dom4j.Element element4 = ( org.dom4j.Element ) iter4.next();

						// Reading stops at the first child that is not a card, so anything after
						// that element in the same group is never counted.
						if ( ! element4.getName().equalsIgnoreCase( "card" ) ) {
							break;
							//no more cards
						}

						Iterator<?> iter5 = element4.elementIterator();
						boolean breakWhile = false;

						// Only the first information element of each card is read; any later
						// information children are skipped once breakWhile is set.
						while ( iter5.hasNext() && ! breakWhile ) {
							org.dom4j.Element element5 = ( org.dom4j.Element ) iter5.next();
							String str = element5.getName();

							if ( str.equalsIgnoreCase( "information" ) ) {
								boolean type = false;
								boolean desc = false;
								breakWhile = true;

								Iterator<?> iter6 = element5.elementIterator();

								while ( iter6.hasNext() ) {
									org.dom4j.Element element6 = ( org.dom4j.Element ) iter6.next();
									str = element6.getName();

									if ( str.equalsIgnoreCase( "type" ) ) {
										// Writing to a slot the first pass did not create fails
										// with a NullPointerException, which the outer catch turns
										// into IOException.
										arrayCards[i2].type = Integer.parseInt( element6.getText() );
										type = true;
									}
									else if ( str.equalsIgnoreCase( "description" ) ) {
										cardDesc.add( element6.getText() );
										arrayCards[i2].description = element6.getText();
										desc = true;
									}

									// Stops once both fields are found, so a second type or
									// description after that point is ignored.
									if ( type && desc ) {
										break;
									}
								}
							}
						}

						// Counts every card element, including ones without an information child,
						// so positions stay matched to card order.
						i2++;
					}
				}
			}
		}
		catch( Exception e ) {
			Debug.print( Debug.stackTraceToString( e ), DataLogType.Error);
			throw new IOException( e.getMessage(), e );
		}
	}


	/**
	 * Reads a single card serialized by parseCards; exceptions are logged and swallowed, so the
	 * caller receives a CardTypeInfo holding whatever was parsed before a failure.
	 */
	private static CardTypeInfo parseCardInformation( String docXml )
	{
		CardTypeInfo cardInfo = new CardTypeInfo();

		try {
			org.dom4j.Document document = parseText( docXml );
			List<?> list = document.selectNodes( "//card" );

			if ( ! list.isEmpty() ) {
				for ( Iterator<?> iter = list.iterator(); iter.hasNext(); ) {
					org.dom4j.Element element = ( org.dom4j.Element ) iter.next();
					Iterator<?> it = element.elementIterator();

					while ( it.hasNext() ) {
						org.dom4j.Element subelement = ( org.dom4j.Element ) it.next();
						String str = subelement.getName();

						if ( str.equalsIgnoreCase( "information" ) ) {
							Iterator<?> it2 = subelement.elementIterator();

							while ( it2.hasNext() ) {
								org.dom4j.Element subelement2 = ( org.dom4j.Element ) it2.next();
								str = subelement2.getName();

								if ( str.equalsIgnoreCase( "type" ) ) {
									cardInfo.type = Byte.parseByte( subelement2.getText() );
								}
								else if ( str.equalsIgnoreCase( "zebra_part_number" ) ) {
									cardInfo.partNumber = subelement2.getText();
								}
								else if ( str.equalsIgnoreCase( "description" ) ) {
									cardInfo.description = subelement2.getText();
								}
								else if ( str.equalsIgnoreCase( "thickness" ) ) {
									cardInfo.thickness = Byte.parseByte( subelement2.getText() );
								}
								else if ( str.equalsIgnoreCase( "mag_stripe" ) ) {
									if ( subelement2.getText().equalsIgnoreCase( "yes" ) ) {
										cardInfo.magStripe = true;
									}
									else {
										cardInfo.magStripe = false;
									}
								}
								else if ( str.equalsIgnoreCase( "coercivity" ) ) {
									// For a present element getText yields a string, so this check
									// passes and the trimmed text is stored.
									if ( subelement2.getText() != null ) {
										cardInfo.coercivity = subelement2.getTextTrim();
									}
								}
								else if ( str.equalsIgnoreCase( "contact_encode" ) ) {
									if ( subelement2.getText().equalsIgnoreCase( "yes" ) ) {
										cardInfo.contactEncode = true;
									}
									else {
										cardInfo.contactEncode = false;
									}
								}
								else if ( str.equalsIgnoreCase( "non_contact_encode" ) ) {
									if ( subelement2.getText().equalsIgnoreCase( "yes" ) ) {
										cardInfo.contactlessEncode = true;
									} else {
										cardInfo.contactlessEncode = false;
									}
								}
							}
						}
						else if ( str.equalsIgnoreCase( "transfer_temps" ) ) {
							// A new TransferTemps replaces any earlier one, so if transfer_temps
							// appears twice, only the values from the last group remain.
							cardInfo.transferTemps = new TransferTemps();
							Iterator<?> it2 = subelement.elementIterator();

							while ( it2.hasNext() ) {
								org.dom4j.Element subelement2 = ( org.dom4j.Element ) it2.next();
								str = subelement2.getName();

								if ( str.equalsIgnoreCase( "top_single" ) ) {
									// Writes into the value field of a member object that the
									// TransferTemps constructor is expected to create; a missing
									// member would throw and end parsing of this card.
									cardInfo.transferTemps.topSingle.value = Integer.parseInt( subelement2.getText() );
								}
								else if ( str.equalsIgnoreCase( "bot_single" ) ) {
									cardInfo.transferTemps.bottomSingle.value = Integer.parseInt( subelement2.getText() );
								}
								else if ( str.equalsIgnoreCase( "top_double" ) ) {
									cardInfo.transferTemps.topDouble.value = Integer.parseInt( subelement2.getText() );
								}
								else if ( str.equalsIgnoreCase( "bot_double" ) ) {
									cardInfo.transferTemps.bottomDouble.value = Integer.parseInt(subelement2.getText() );
								}
							}
						}
						else if ( str.equalsIgnoreCase( "transfer_speeds" ) ) {
							cardInfo.transferSpeeds = new TransferSpeeds();
							Iterator<?> it2 = subelement.elementIterator();

							while ( it2.hasNext() ) {
								org.dom4j.Element subelement2 = ( org.dom4j.Element ) it2.next();
								str = subelement2.getName();

								if ( str.equalsIgnoreCase( "input_single" ) ) {
									// Speeds are parsed as doubles, so fractional values such as
									// "1.5" are kept, unlike the integer temperatures above.
									cardInfo.transferSpeeds.inputSingle.value = Double.parseDouble( subelement2.getText() );
								}
								else if ( str.equalsIgnoreCase( "output_single" ) ) {
									cardInfo.transferSpeeds.outputSingle.value = Double.parseDouble( subelement2.getText() );
								}
								else if ( str.equalsIgnoreCase( "input_double" ) ) {
									cardInfo.transferSpeeds.inputDouble.value = Double.parseDouble( subelement2.getText() );
								}
								else if ( str.equalsIgnoreCase( "output_double" ) ) {
									cardInfo.transferSpeeds.outputDouble.value = Double.parseDouble( subelement2.getText() );
								}
								else if ( str.equalsIgnoreCase( "input_single_uv" ) ) {
									cardInfo.transferSpeeds.inputSingleUV.value = Double.parseDouble( subelement2.getText() );
								}
								else if ( str.equalsIgnoreCase( "output_single_uv" ) ) {
									cardInfo.transferSpeeds.outputSingleUV.value = Double.parseDouble( subelement2.getText() );
								}
								else if ( str.equalsIgnoreCase( "input_double_uv" ) ) {
									cardInfo.transferSpeeds.inputDoubleUV.value = Double.parseDouble( subelement2.getText() );
								}
								else if ( str.equalsIgnoreCase( "output_double_uv" ) ) {
									cardInfo.transferSpeeds.outputDoubleUV.value = Double.parseDouble( subelement2.getText() );
								}
							}
						}
						else if ( str.equalsIgnoreCase( "laminator_adjustments" ) ) {
							// Adjustment values are parsed as plain ints and may be negative, for
							// example "-5".
							cardInfo.laminatorAdjustments = new LaminatorAdjustments();
							Iterator<?> it2 = subelement.elementIterator();

							while ( it2.hasNext() ) {
								org.dom4j.Element subelement2 = ( org.dom4j.Element ) it2.next();
								str = subelement2.getName();

								if ( str.equalsIgnoreCase( "top_temp_adjust" ) ) {
									cardInfo.laminatorAdjustments.topTemp.value = Integer.parseInt( subelement2.getText() );
								}
								else if ( str.equalsIgnoreCase( "bot_temp_adjust" ) ) {
									cardInfo.laminatorAdjustments.bottomTemp.value = Integer.parseInt( subelement2.getText() );
								}
								else if ( str.equalsIgnoreCase( "speed_adjust" ) ) {
									cardInfo.laminatorAdjustments.speed.value = Integer.parseInt( subelement2.getText() );
								}
							}
						}
					}
				}
			}
		}
		catch( Exception e ) {
			Debug.print( Debug.stackTraceToString( e ), DataLogType.Error);
		}

		return cardInfo;
	}


	/**
	 * Appends one JobStatus per job element to the caller's list in document order; the list is
	 * not cleared first, so repeated calls accumulate entries.
	 */
	public static void parseJobList( String docXml, List<JobStatus> jobList ) throws IOException
	{
		try {
			org.dom4j.Document document = parseText( docXml );
			List<?> list = document.selectNodes( "//get_job_list" );

			if ( ! list.isEmpty() ) {
				for ( Iterator<?> iter = list.iterator(); iter.hasNext(); ) {
					org.dom4j.Element element = ( org.dom4j.Element ) iter.next();
					Iterator<?> it = element.elementIterator();

					while ( it.hasNext() ) {
						org.dom4j.Element subelement = ( org.dom4j.Element ) it.next();
						String str = subelement.getName();

						// A job is added even when it lacks action_id or print_state, leaving
						// those fields at their defaults.
						if ( str.equalsIgnoreCase( "job" ) ) {
							JobStatus jobstatus = new JobStatus();
							Iterator<?> it2 = subelement.elementIterator();

							while ( it2.hasNext() ) {
								org.dom4j.Element subelement2 = ( org.dom4j.Element ) it2.next();
								str = subelement2.getName();

								if ( str.equalsIgnoreCase( "action_id" ) ) {
									jobstatus.jobId = Integer.parseInt( subelement2.getText() );
								}
								else if ( str.equalsIgnoreCase( "uuid" ) ) {
								}
								else if ( str.equalsIgnoreCase( "print_state" ) ) {
									jobstatus.printStatus = subelement2.getText();
								}
							}

							jobList.add( jobstatus );
						}
					}
				}
			}
		}
		catch( Exception e ) {
			Debug.print( Debug.stackTraceToString( e ), DataLogType.Error);
			throw new IOException( e.getMessage(), e );
		}
	}


	/**
	 * Checks the reply's action_id against the expected one, then collects magnetic tracks (keys 1
	 * to 3) or a barcode (text at key 1, type name at key 0). An action mismatch is reported
	 * through the caller's CardError e, not by an exception: the error is set, thrown, caught
	 * below and logged, and an empty map is returned.
	 */
	public static Map<Integer, String> parseGetData( String docXml, int actionId, int dataSource, CardError e ) throws IOException
	{
		Map<Integer, String> map = new LinkedHashMap<Integer, String>();

		try {
		    // type 0 selects magnetic track reading and 9001 is its mismatch code; a Barcode data
		    // source switches both to the barcode values.
		    int type = 0;
			int error = 9001;

			if ( dataSource == DataSource.Barcode.getValue() ) {
			    type = 1;
				error = 20002;
			}

			org.dom4j.Document document = parseText( docXml );
			String nodePath = "//data";
			List<?> list = document.selectNodes( nodePath );

			if ( ! list.isEmpty() ) {
				for ( Iterator<?> iter = list.iterator(); iter.hasNext(); ) {
					org.dom4j.Element element = ( org.dom4j.Element ) iter.next();
					Iterator<?> it = element.attributeIterator();

					while ( it.hasNext() ) {
						Attribute attribute = ( Attribute ) it.next();
						String str = attribute.getName();

						if ( str.equalsIgnoreCase( "action_id" ) ) {
							int id = Integer.parseInt( attribute.getText() );

							// An actionId of zero or less is always rejected as invalid, even when
							// the reply carries a matching attribute.
							if ( actionId > 0 ) {
								if ( actionId == id ) {
									actionId = id;
								}
								else {
									e.ERRSET_DESC( error, String.format( "ActionID mismatch: expected %d, received %d.", actionId, id ) );
									throw e;
								}
							}
							else {
								e.ERRSET_DESC( error, "Invalid ActionID" );
								throw e;
							}
						}
					}
				}
			}

			// Tries track numbers 1 to 3; nodePath is rebuilt at the top of each pass so each
			// track suffix is appended to the bare base path, not to the previous track's path.
			for ( int i = 1; i < 4; ++ i ) {
			    if ( type == 1 ) {
					nodePath = "//data/barcode";
				}
			    else if ( type == 0 ) {
			    	nodePath = "//data/mag/track";
			    }

			    if ( nodePath.indexOf( "mag" ) != -1 ) {
					// A track is queried only when its bit is set in dataSource: with the Track1
					// and Track3 bits set, passes 1 and 3 query track1 and track3 and pass 2
					// queries nothing.
					if ( i == 1 && ( dataSource & DataSource.Track1.getValue() ) == DataSource.Track1.getValue() ) {
						nodePath = nodePath.concat( "1" );
					}
					else if ( i == 2 && ( dataSource & DataSource.Track2.getValue() ) == DataSource.Track2.getValue() ) {
						nodePath = nodePath.concat( "2" );
					}
					else if ( i == 3 && ( dataSource & DataSource.Track3.getValue() ) == DataSource.Track3.getValue() ) {
						nodePath = nodePath.concat( "3" );
					}
					else {
						nodePath = "";
					}

					if ( ! nodePath.isEmpty() ) {
						list = document.selectNodes( nodePath );

						// The value is stored only when exactly one element matches; a missing or
						// repeated track element leaves that key out of the map.
						if ( ! list.isEmpty() && list.size() == 1 ) {
							Node node = ( Node ) list.get( 0 );
							map.put( i, node.getText() );
						}
					}
				}
				else if ( nodePath.indexOf( "barcode" ) != -1 ) {
					list = document.selectNodes( nodePath );

					if ( ! list.isEmpty() ) {
						Node node = ( Node ) list.get( 0 );
						// The first barcode's text is stored at key 1 whatever the number of
						// barcode elements.
						map.put( 1, node.getText() );

						for ( Iterator<?> it = list.iterator(); it.hasNext(); ) {
							org.dom4j.Element element = ( org.dom4j.Element ) it.next();
							Iterator<?> it2 = element.attributeIterator();

							while ( it2.hasNext() ) {
								Attribute attribute = ( Attribute ) it2.next();

								if ( attribute.getName().equalsIgnoreCase( "type" ) ) {
									int num = 0;
									String text = attribute.getText();

									// The type attribute is hex when it has a lowercase "0x"
									// prefix and decimal otherwise; a bad number throws
									// NumberFormatException, which neither catch below handles, so
									// it leaves this method unchanged.
									if ( attribute.getText().startsWith( "0x" ) ) {
										num = Integer.parseInt( text.substring( 2, attribute.getText().length() ), 16 );
									}
									else {
										num = Integer.parseInt( text, 10 );
									}

									// Every barcode's type overwrites key 0, so with several
									// barcodes the last one's type name is kept.
									map.put( 0, CommandHelperUtil.getBarcodeType( num ) );
								}
							}
						}

						// Returns on the first pass, since the barcode query does not depend on
						// the track number.
						return map;
					}
				}
			}
		}
		catch( CardError err ) {
			Debug.print( Debug.stackTraceToString( err ), DataLogType.Error);
		}
		catch( DocumentException docex ) {
			Debug.print( Debug.stackTraceToString( docex ), DataLogType.Error);
			throw new IOException( docex.getMessage(), docex );
		}

		return map;
	}


	/**
	 * Like buildMapFromXmlDocument, but each entry is a Setting carrying the element's attributes,
	 * with gaps filled from the settingsLut table loaded earlier by buildSettingsLutMap.
	 */
	public static Map<String, Setting> buildSettingsMap( String docXml ) throws IOException
	{
		Map<String, Setting> map = new LinkedHashMap<String, Setting>();

		try {
			org.dom4j.Document document = parseText( docXml );
			org.dom4j.Element root = document.getRootElement();
			parentElement = root.getName();

			configurationTreeWalk( root, map );
		}
		catch( Exception e ) {
			Debug.print( Debug.stackTraceToString( e ), DataLogType.Error);
			throw new IOException( e.getMessage(), e );
		}

		return map;
	}


	/**
	 * Uses the same key derivation and keep-or-skip test as xmlTreeWalk, so the keys of the two
	 * maps match for the same document.
	 */
	public static void configurationTreeWalk( org.dom4j.Element branch, Map<String,Setting> map )
	{
		for ( int i = 0, size = branch.nodeCount(); i < size; i++ ) {
			org.dom4j.Node node = branch.node( i );

			if ( node instanceof org.dom4j.Element ) {
				String uniquePath = node.getUniquePath();
				String key = uniquePath.substring( parentElement.length() + 2, uniquePath.length() ).replace( "/", "." );
				String value = node.getText().trim();

				if ( ! value.isEmpty() || ! node.hasContent() ) {
					Setting setting = new Setting();
					setting.setValue( value );
					parseConfigXmlNodeAttributes( node, setting );

					// Node attributes are applied first, so the table fills only range, access and
					// type still missing after parseConfigXmlNodeAttributes.
					if ( settingsLut.containsKey( key ) ) {
						insertSettingsLutIntoSettingsMap( settingsLut.get( key ), setting );
					}
					else {
						// A key missing from the table gets read-only access, and this replaces
						// any access attribute the element itself had.
						setting.setAccess( "R" );
					}

					map.put( key, setting );
				}

				configurationTreeWalk( ( org.dom4j.Element ) node, map );
			}
		}
	}


	private static void parseConfigXmlNodeAttributes( org.dom4j.Node node, Setting setting )
	{
		// Shared by the settings and table walks; attributes not listed below are ignored.
		int count = ( ( org.dom4j.Element ) node ).attributeCount();

		if ( count > 0 ) {
			String min = null;
			String max = null;

			for ( int ii = 0; ii < count; ii++ ) {
				Attribute attribute = ( ( org.dom4j.Element ) node ).attribute( ii );
				String attributeName = attribute.getName();

				if ( attributeName.equalsIgnoreCase( "min" ) ) {
					min = attribute.getText();
				}
				else if ( attributeName.equalsIgnoreCase( "max" ) ) {
					max = attribute.getText();
				}
				else if ( attributeName.equalsIgnoreCase( "access" ) ) {
					setting.setAccess( attribute.getText() );
				}
				else if ( attributeName.equalsIgnoreCase( "type" ) ) {
					setting.setType( attribute.getText() );
				}
				else if ( attributeName.equalsIgnoreCase( "range" ) ) {
					setting.setRange( attribute.getText() );
				}
				else if ( attributeName.equalsIgnoreCase( "archive" ) ) {
					setting.setArchive( "true".equalsIgnoreCase( attribute.getText() ) );
				}
			}

			// A min and max pair always wins over a range attribute, whatever their order, because
			// it is applied after the loop: min="0" max="100" gives range "0-100". Locale.US keeps
			// the format independent of the device locale.
			if ( null != min && null != max ) {
				setting.setRange( String.format( Locale.US, "%s-%s", min, max ) );
			}
		}
	}


	/**
	 * Fills only fields that are still null, so values taken from the element's own attributes are
	 * never overwritten by the table.
	 */
	private static void insertSettingsLutIntoSettingsMap( Setting lutSetting, Setting setting )
	{
		if ( setting.getRange() == null && lutSetting.getRange() != null ) {
			setting.setRange( lutSetting.getRange() );
		}
		if ( setting.getAccess() == null && lutSetting.getAccess() != null ) {
			setting.setAccess( lutSetting.getAccess() );
		}
		if ( setting.getType() == null && lutSetting.getType() != null ) {
			setting.setType( lutSetting.getType() );
		}
	}


	public static Map<String, Setting> buildSettingsLutMap( String docXml )
	{
		// A fresh map replaces the previous table on each call, so entries from an earlier
		// document never mix with the new ones.
		settingsLut = new LinkedHashMap<String, Setting>();

		try {
			org.dom4j.Document document = parseText( docXml );
			org.dom4j.Element root = document.getRootElement();
			parentElement = root.getName();

			settingsLutTreeWalk( root );
		}
		catch( Exception e ) {
			// A parse error is only logged; the empty or partly filled table is still installed
			// and returned.
			Debug.print( Debug.stackTraceToString( e ), DataLogType.Error);
		}

		// The returned map is the same object configurationTreeWalk consults, so changes the
		// caller makes to it affect later buildSettingsMap calls.
		return settingsLut;
	}


	/**
	 * Unlike the value walks, every element is recorded, containers included, because the table
	 * holds only attributes and no values.
	 */
	private static void settingsLutTreeWalk( org.dom4j.Element branch )
	{
		for ( int i = 0, size = branch.nodeCount(); i < size; i++ ) {
			org.dom4j.Node node = branch.node( i );

			if ( node instanceof org.dom4j.Element ) {
				// add all elements to our map
				String uniquePath = node.getUniquePath();
				Setting setting = new Setting();
				parseConfigXmlNodeAttributes( node, setting );

				String keyName = uniquePath.substring( parentElement.length() + 2, uniquePath.length() ).replace( "/", "." );
				settingsLut.put( keyName, setting );

				settingsLutTreeWalk( ( org.dom4j.Element ) node );
			}
		}
	}


	/**
	 * Builds display lines keyed by the line attribute plus one; errors are logged and the map
	 * built so far is returned.
	 */
	public static Map<Integer, OCPLine> buildOcpDisplayMap( String docXml )
	{
		Map<Integer, OCPLine> map = new LinkedHashMap<Integer, OCPLine>();

		try {
			org.dom4j.Document document = parseText( docXml );
			org.dom4j.Element root = document.getRootElement();
			parentElement = root.getName();

			ocpDisplayTreeWalk( root, map );
		}
		catch( Exception e ) {
			Debug.print( Debug.stackTraceToString( e ), DataLogType.Error);
		}

		return map;
	}


	private static void ocpDisplayTreeWalk( org.dom4j.Element branch, Map<Integer,OCPLine> map )
	{
		for ( int i = 0, size = branch.nodeCount(); i < size; i++ ) {
			org.dom4j.Node node = branch.node( i );

			if ( node instanceof org.dom4j.Element ) {
				String uniquePath = node.getUniquePath();
				uniquePath.substring( parentElement.length() + 2, uniquePath.length() ).replace( "/", "." );
				// Text is not trimmed here, so an element whose own text is only whitespace still
				// counts as non-empty and yields an entry.
				String value = node.getText();

				if ( ! value.isEmpty() ) {
					OCPLine ocpline = new OCPLine();
					ocpline.message = value;

					// the 'line' attribute defines the hash for the map entry
					int key = parseOcpXmlNodeAttributes( node, ocpline ) + 1;

					map.put( key, ocpline );
				}
				ocpDisplayTreeWalk( ( org.dom4j.Element ) node, map );
			}
		}
	}


	/**
	 * Returns the line attribute as a decimal int, or 0 when absent; a non-numeric value throws,
	 * and buildOcpDisplayMap's catch then ends the walk.
	 */
	private static int parseOcpXmlNodeAttributes( Node node, OCPLine ocpline )
	{
		int line = 0;

		int count = ( ( org.dom4j.Element ) node ).attributeCount();

		if ( count > 0 ) {
			for ( int ii = 0; ii < count; ii++ ) {
				Attribute attribute = ( ( org.dom4j.Element ) node ).attribute( ii );
				String attributeName = attribute.getName();

				if ( attributeName.equalsIgnoreCase( "line" ) ) {
					line = Integer.parseInt( attribute.getText() );
				}
				else if ( attributeName.equalsIgnoreCase( "reverse" ) ) {
					// Each flag is set from the attribute alone: true only for "yes" in any case,
					// so "no", "true" or any other text clears it.
					ocpline.reverse = "yes".equalsIgnoreCase( attribute.getText() );
				}
				else if ( attributeName.equalsIgnoreCase( "underline" ) ) {
					ocpline.underline = "yes".equalsIgnoreCase( attribute.getText() );
				}
				else if ( attributeName.equalsIgnoreCase( "double" ) ) {
					ocpline.doubleSize = "yes".equalsIgnoreCase( attribute.getText() );
				}
				else if ( attributeName.equalsIgnoreCase( "toggle" ) ) {
					ocpline.toggle = "yes".equalsIgnoreCase( attribute.getText() );
				}
			}
		}

		return line;
	}


	/**
	 * Flattens job control settings like buildSettingsMap, but without table lookups or a default
	 * access value, so the fields an element has no attribute for stay unset.
	 */
	public static Map<String, Setting> buildJobControlSettingsMap( String docXml )
	{
		Map<String, Setting> map = new LinkedHashMap<String, Setting>();

		try {
			org.dom4j.Document document = parseText( docXml );
			org.dom4j.Element root = document.getRootElement();
			parentElement = root.getName();

			jobSettingsTreeWalk( root, map );
		}
		catch( Exception e ) {
			Debug.print( Debug.stackTraceToString( e ), DataLogType.Error);
		}

		return map;
	}


	/**
	 * Same key derivation and keep-or-skip test as the other walks; a later element with the same
	 * key replaces the earlier Setting.
	 */
	private static void jobSettingsTreeWalk( org.dom4j.Element branch, Map<String,Setting> map )
	{
		for ( int i = 0, size = branch.nodeCount(); i < size; i++ ) {
			org.dom4j.Node node = branch.node( i );

			if ( node instanceof org.dom4j.Element ) {
				String uniquePath = node.getUniquePath();
				String key = uniquePath.substring( parentElement.length() + 2, uniquePath.length() ).replace( "/", "." );
				String value = node.getText().trim();

				if ( ! value.isEmpty() || ! node.hasContent() ) {
					Setting setting = new Setting();
					setting.setValue( value );
					parseJobSettingsNodeAttributes( node, setting );
					map.put( key, setting );
				}

				jobSettingsTreeWalk( ( org.dom4j.Element ) node, map );
			}
		}
	}


	/**
	 * Copies access, type, range and archive; min and max are not combined here, so they do not
	 * produce a range.
	 */
	private static void parseJobSettingsNodeAttributes( org.dom4j.Node node, Setting setting )
	{
		int count = ( ( org.dom4j.Element ) node ).attributeCount();

		if ( count > 0 ) {
			for ( int ii = 0; ii < count; ii++ ) {
				Attribute attribute = ( ( org.dom4j.Element ) node ).attribute( ii );
				String attributeName = attribute.getName();

				if ( attributeName.equalsIgnoreCase( "access" ) ) {
					setting.setAccess( attribute.getText() );
				}
				else if ( attributeName.equalsIgnoreCase( "type" ) ) {
					setting.setType( attribute.getText() );
				}
				else if ( attributeName.equalsIgnoreCase( "range" ) ) {
					setting.setRange( attribute.getText() );
				}
				else if ( attributeName.equalsIgnoreCase( "archive" ) ) {
					// Archive is true only for "true" in any case; any other text sets it to
					// false.
					setting.setArchive( "true".equalsIgnoreCase( attribute.getText() ) );
				}
			}
		}
	}

}
