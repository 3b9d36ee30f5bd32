/*
 * Builds the XML documents sent to a card printer: device settings from a map of dotted keys,
 * device-control commands, operator-panel display messages and complete print jobs, each built as
 * a dom4j tree and returned as formatted text. Job building reads public static lists of front and
 * back print, fill, graphic, side and smart-card entries, plus card and magnetic settings, which
 * callers must fill before calling buildJobControl. That method walks them side by side through
 * shared static iterators, which configureIterators points at front lists and
 * redirectIteratorsToSideB switches to back lists, and then cleanUp empties all of that state.
 * Every builder logs any exception through Debug and returns an empty string instead of throwing.
 */
package com.zebra.sdk.zmotif.xml.internal;

import com.zebra.sdk.common.card.containers.OCPDisplayInfo;
import com.zebra.sdk.common.card.containers.OCPLine;
import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.utilities.internal.Utilities;
import com.zebra.sdk.common.card.utilities.internal.XmlUtils;
import com.zebra.sdk.zmotif.common.internal.Debug;
import com.zebra.sdk.zmotif.enumerations.internal.DeviceCmd;
import com.zebra.sdk.zmotif.job.internal.CardVariables;
import com.zebra.sdk.zmotif.job.internal.FillVariables;
import com.zebra.sdk.zmotif.job.internal.GraphicVariables;
import com.zebra.sdk.zmotif.job.internal.MagVariables;
import com.zebra.sdk.zmotif.job.internal.PrintVariables;
import com.zebra.sdk.zmotif.job.internal.SideVariables;
import com.zebra.sdk.zmotif.job.internal.SmartCardVariables;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.InvalidXPathException;

public class XmlBuilder {
	/**
	 * Smart-card entries for each side; addSmartCardElements reads them through scIterator, and
	 * redirectIteratorsToSideB clears the front list once the back side starts.
	 */
	public static List<SmartCardVariables> scListFront = new ArrayList<SmartCardVariables>();
	public static List<SmartCardVariables> scListBack = new ArrayList<SmartCardVariables>();
	/**
	 * Iterators shared across the helpers so one helper can continue where another stopped; the
	 * print and graphic ones are ListIterators so addGraphicsElements can step back after reading
	 * ahead.
	 */
	static Iterator<SmartCardVariables> scIterator;

	public static List<SideVariables> sideListFront = new ArrayList<SideVariables>();
	public static List<SideVariables> sideListBack = new ArrayList<SideVariables>();
	static Iterator<SideVariables> sideIterator;

	public static List<PrintVariables> prnListFront = new ArrayList<PrintVariables>();
	public static List<PrintVariables> prnListBack = new ArrayList<PrintVariables>();
	static ListIterator<PrintVariables> prnIterator;

	public static List<FillVariables> fillListFront = new ArrayList<FillVariables>();
	public static List<FillVariables> fillListBack = new ArrayList<FillVariables>();
	static Iterator<FillVariables> fillIterator;

	public static List<GraphicVariables> grListFront = new ArrayList<GraphicVariables>();
	public static List<GraphicVariables> grListBack = new ArrayList<GraphicVariables>();
	static ListIterator<GraphicVariables> grIterator;

	/**
	 * Card settings for the next job; while null, buildJobControl produces no XML and only runs
	 * cleanUp.
	 */
	public static CardVariables cardVars = null;
	public static MagVariables magVars = null;

	/**
	 * Set when a side carries only smart-card data, which suppresses the orientation, rotation,
	 * sharpness and k_mode attributes on that side element.
	 */
	public static boolean scOnlyFront = false;
	public static boolean scOnlyBack = false;

	/**
	 * Separator between nesting levels in configuration keys, e.g. "a.b.c"; it is escaped before
	 * being used as a regex in split.
	 */
	static final String MAP_DELIMITER = ".";
	/**
	 * Bracket pair marking an array index in a key segment such as "item[0]";
	 * removeIndexDelimitersFromElementName strips it so the element is named "item".
	 */
	static final String ARRAY_START_INDEX_DELIMITER = "[";
	static final String ARRAY_END_INDEX_DELIMITER = "]";

	public static String buildConfigurationXml(Map<String, String> configurationSettings) {
		return buildXmlFromMap("configuration", configurationSettings, true);
	}

	/**
	 * Converts dotted keys into nested elements under master_element, taking keys in groups that
	 * share a top-level prefix of one or two segments. Example: {"a.b.c"="1", "x"="3"} gives
	 * <a><b><c>1</c></b></a> and <x>3</x>. Returns "" when no element was added or an exception
	 * occurs.
	 */
	public static String buildXmlFromMap(String master_element, Map<String, String> mapEntries, boolean toIncludeDeclaration) {
		Document document = null;
		Element root = null;
		String xml = "";

		try {
			document = DocumentHelper.createDocument();
			root = document.addElement(master_element); // root

			String topLevelKey = null;
			int parentIndex = -1;
			int childIndex = 0;
			// Working copy of the keys; each pass removes the group just written, so the loop ends
			// once every group has been handled.
			List<String> mapKeysList = new ArrayList<String>(mapEntries.keySet());

			while (mapKeysList.size() > 0) {
				// The prefix decides the group: "a.b.c" yields "a.b", while "a.b" and "a" both
				// yield "a".
				topLevelKey = parseTopLevelKeyName(mapKeysList.get(0));
				Map<String, String> filteredMap = Utilities.filterMap(topLevelKey, mapEntries);

				if (filteredMap.size() > 0) {
					String[] arrayOfElementNames = topLevelKey.split(String.format("\\%s", MAP_DELIMITER));
					// Holds the chain of elements from the group's top down to the current child;
					// parents take at most two slots, and deeper child paths take more, so a path
					// past ten levels throws and is logged, leaving an empty result.
					Element[] elements = new Element[10];
					// parentIndex is the slot of the deepest parent element, 0 for a one-segment
					// prefix and 1 for a two-segment one.
					parentIndex = addParentElements(root, arrayOfElementNames, elements);
					String topLevelChildName = "";
					childIndex = parentIndex;

					for (Map.Entry<String, String> entry : filteredMap.entrySet()) {
						String childKeyName = entry.getKey();
						// A key equal to the prefix keeps its full name; any other key loses the
						// prefix and its following dot, so "a.b.c" under "a.b" becomes "c".
						if (!childKeyName.equals(topLevelKey)) {
							childKeyName = childKeyName.substring(childKeyName.indexOf(topLevelKey) + topLevelKey.length() + 1,
									childKeyName.length());
						}

						String parsedChildKeyName;
						// Paths of one or two segments are grouped by their first segment, longer
						// ones by their second; when that name changes, a short path restarts at
						// the parent slot so its elements are not nested under the previous
						// sibling.
						if (childKeyName.split("\\.").length < 3) {
							parsedChildKeyName = childKeyName.split("\\.")[0];
						} else {
							parsedChildKeyName = childKeyName.split("\\.")[1];
						}

						if (!parsedChildKeyName.equalsIgnoreCase(topLevelChildName)) {
							topLevelChildName = parsedChildKeyName;

							if (childKeyName.split("\\.").length < 3) {
								childIndex = parentIndex;
							}
						}

						// Builds or reuses any intermediate elements of the remaining path and
						// returns the slot of the deepest one, which receives the value below.
						childIndex = addChildElement(childKeyName, parentIndex, elements, childIndex);

						// The full key is passed so that only its last segment becomes the leaf
						// name; a key with no dot puts the value straight into the element.
						addChildElementNameAndValue(entry.getKey(), entry.getValue(), elements[childIndex]);
					}
				}

				// remove the keys of this group since they've been added to the XML doc
				Utilities.removeFromList(topLevelKey, mapKeysList);
			}

			// An empty map, or one whose groups added nothing, leaves the root empty and the
			// method returns "".
			if (root.hasContent()) {
				xml = XmlUtils.format(document.asXML());
			}

		} catch (InvalidXPathException e) {
			Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
		} catch (Exception e) {
			Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
		}

		return xml;
	}

	/**
	 * Walks every segment except the last. For each one it searches all filled slots, not just the
	 * current one, for a child with that name; a match overwrites the current slot, otherwise a
	 * new child is created one slot deeper. Example: childKeyName "c.d.e" creates c then d when
	 * neither exists and returns the slot of d, leaving "e" for addChildElementNameAndValue.
	 */
	private static int addChildElement(String childKeyName, int parentIndex, Element[] elements, int childIndex) {
		String[] arrayOfElementNames = childKeyName.split("\\.");
		if (arrayOfElementNames.length > 1) {
			for (int i = 0; i < arrayOfElementNames.length - 1; i++) {
				Element childElement = null;
				for (Element element : elements) {
					if (element != null) {
						childElement = element.element(arrayOfElementNames[i]);
						if (childElement != null) {
							break;
						}
					}
				}
				// Only a newly created element advances the index; a reused one replaces the
				// element at the current level.
				if (childElement == null) {
					elements[childIndex + 1] = elements[childIndex].addElement(arrayOfElementNames[i]);
					childIndex++;
				} else {
					elements[childIndex] = childElement;
				}
			}
		}
		return childIndex;
	}

	/**
	 * Takes the text after the last dot as the leaf name, e.g. "a.b.c" adds <c>value</c> under
	 * childElement; with no dot the value becomes childElement's own text.
	 */
	private static void addChildElementNameAndValue(String childName, String value, Element childElement) {
		// Get the last occurrence of the child element's delimiter
		int lastDelimiter = childName.lastIndexOf(MAP_DELIMITER);
		if (lastDelimiter == -1) {
			childElement.addText(value);
		} else {
			Element subElement = childElement.addElement(childName.substring(lastDelimiter + MAP_DELIMITER.length(),
					childName.length()));
			subElement.addText(value);
		}
	}

	/**
	 * Creates or reuses the elements named by the prefix segments and records each in elements[i],
	 * returning the index of the last one (0 or 1 for prefixes built by parseTopLevelKeyName).
	 */
	private static int addParentElements(Element root, String[] arrayOfElementNames, Element[] elements) {
		int i;
		for (i = 0; i < arrayOfElementNames.length; i++) {
			String elementName = removeIndexDelimitersFromElementName(arrayOfElementNames[i]);
			// Only the first level is looked up before adding, so keys sharing a first segment
			// share one element, while a second-level segment always gets a fresh element;
			// "list.item[0]" and "list.item[1]" therefore give two <item> elements under a single
			// <list>.
			if (i == 0) {
				Element subElement = root.element(elementName);
				if (subElement != null) {
					elements[i] = subElement;
				} else {
					elements[i] = root.addElement(elementName);
				}
			} else {
				elements[i] = elements[i - 1].addElement(elementName);
			}
		}
		return i - 1;
	}

	/**
	 * Returns the first two segments when the key has more than two, otherwise only the first, so
	 * the last segment of a key is always left for its leaf element.
	 */
	private static String parseTopLevelKeyName(String key) {
		String[] arrayOfElementNames = key.split("\\.");
		try {
			if (arrayOfElementNames.length > 2) {
				key = arrayOfElementNames[0] + "." + arrayOfElementNames[1];
			} else {
				key = arrayOfElementNames[0];
			}
		} catch (ArrayIndexOutOfBoundsException err) {
			Debug.print(Debug.stackTraceToString(err), Debug.DataLogType.Error);
		}

		return key;
	}

	private static String removeIndexDelimitersFromElementName(String elementName) {
		int startIndex = 0;
		startIndex = elementName.indexOf(ARRAY_START_INDEX_DELIMITER);
		if (startIndex != -1) {
			int endIndex = elementName.indexOf(ARRAY_END_INDEX_DELIMITER);
			// Removes everything from the first '[' through the first ']', so "item[12]" becomes
			// "item"; only one bracket pair is removed.
			elementName = new StringBuilder(elementName).replace(startIndex, endIndex + 1, "").toString();
		}
		return elementName;
	}

	/**
	 * Wraps one command in a device_control root. Commands not listed in the switch add no child,
	 * so the root stays empty and the method returns "".
	 */
	public static String buildDeviceCntrlCmd(DeviceCmd cmd, String param, int iterations) {
		Document document = null;
		Element root = null;
		Element tag = null;
		String xml = "";

		try {
			document = DocumentHelper.createDocument();
			root = document.addElement("device_control"); // root
			tag = null;

			switch (cmd) {
			case LamCleaningPrep:
			case LamClean:
			case LamCleaningEnd:
				tag = root.addElement("clean");
				tag.addText(param);
				break;

			case LamCalTopBottom:
			case LamCalTop:
			case LamCalBottom:
				tag = root.addElement("laminator");
				tag.addAttribute("spool", param);
				tag.addText("scal");
				break;

			case WirelessRadio:
				tag = root.addElement("radio");
				// The iterations attribute is written only for a positive count; zero or a
				// negative value leaves it out.
				if (iterations > 0) {
					tag.addAttribute("iterations", Integer.toString(iterations));
				}
				tag.addText(param);
				break;

			case LamSaveParams:
			case LamRestoreDefaults:
				tag = root.addElement("laminator");
				tag.addText(param);
				break;
				
			case ClearRejectBin:
				tag = root.addElement("reject_bin");
				tag.addText("clear");
				break;
				
			default:
			}

			if (root.hasContent()) {
				xml = XmlUtils.format(document.asXML());
			}

		} catch (InvalidXPathException e) {
			Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
		} catch (Exception e) {
			Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
		}

		return xml;
	}

	/**
	 * Builds a display_message document for the operator control panel: the ocp element carries
	 * the lock and refresh flags and one text element per map entry, keyed by line number. The
	 * output is formatted with the ISO-8859-1 encoding, unlike the other builders.
	 */
	public static String buildOCPDisplay(OCPDisplayInfo displayInfo, boolean firstDisplayTextCall) {
		Document document;
		Element tag;
		Element rootchild;
		String xml = "";

		try {
			document = DocumentHelper.createDocument();
			tag = document.addElement("display_message"); // root

			// ocp
			Element ocp = tag.addElement("ocp");

			if (displayInfo.lock) {
				ocp.addAttribute("lock", "yes");
			} else {
				ocp.addAttribute("lock", "no");
			}

			// refresh is "yes" only when the caller marks this as its first display call.
			if (firstDisplayTextCall) {
				ocp.addAttribute("refresh", "yes");
			} else {
				ocp.addAttribute("refresh", "no");
			}

			// Entries are written in the map's own iteration order, and each line's four style
			// flags become "yes"/"no" attributes.
			for (Map.Entry<Integer, OCPLine> entry : displayInfo.line.entrySet()) {
				rootchild = ocp.addElement("text");
				rootchild.addAttribute("line", Integer.toString(entry.getKey()));
				String reverse = "";

				if (entry.getValue().reverse) {
					reverse = "yes";
				} else {
					reverse = "no";
				}

				rootchild.addAttribute("reverse", reverse);

				String underline = "";

				if (entry.getValue().underline) {
					underline = "yes";
				} else {
					underline = "no";
				}

				rootchild.addAttribute("underline", underline);

				String doubleSize = "";

				if (entry.getValue().doubleSize) {
					doubleSize = "yes";
				} else {
					doubleSize = "no";
				}

				rootchild.addAttribute("double", doubleSize);

				String toggle = "";

				if (entry.getValue().toggle) {
					toggle = "yes";
				} else {
					toggle = "no";
				}

				rootchild.addAttribute("toggle", toggle);

				rootchild.addText(entry.getValue().message);
			}

			if (tag.hasContent()) {
				xml = XmlUtils.format(document.asXML(), "ISO-8859-1", true);
			}

		} catch (InvalidXPathException e) {
			Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
		} catch (Exception e) {
			Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
		}

		return xml;
	}

	/**
	 * Builds a job with a randomly generated number.
	 */
	public static String buildJobControl() {
		return buildJobControl(null);
	}

	/**
	 * Builds a zmj_job document from the static lists and settings, then clears them through
	 * cleanUp. The one-element arrays act as out-parameters so that the helpers can replace the
	 * current side element, print element, side number and print type seen by this loop.
	 */
	public static String buildJobControl(String jobNumber) {
		Document document;
		Element tag;
		Element[] rootchild = new Element[1];
		Element[] subElement = new Element[1];
		Element[] subsubElement;
		String xml = "";
		int[] sideNum = new int[1];

		try {
			if (cardVars != null) {
				document = DocumentHelper.createDocument();
				tag = document.addElement("zmj_job"); // root

				// A null or empty job number is replaced with a random UUID string.
				if (jobNumber == null || jobNumber.isEmpty())
					jobNumber = UUID.randomUUID().toString();
				tag.addAttribute("number", jobNumber);

				addCardElements(tag, rootchild);

				// SIDE(s) **************************************************
				sideNum[0] = 1;

				// sideNum starts at 1 for front; addSideElements may change it to 2 when the job
				// starts on the back, and it stops the loop once both sides are written or no side
				// remains.
				while (addSideElements(subElement, rootchild, sideNum)) {
					// PRINT(s) **************************************************
					if (sideNum[0] == 1 && !prnListFront.isEmpty() || sideNum[0] == 2 && !prnListBack.isEmpty()) {
						// Alternates print and graphic groups for the side: each pass adds one
						// print element, then the graphics that follow it with the same print
						// type, until either helper reports nothing more for this side.
						subsubElement = new Element[1];

						do {
							String[] temp = new String[1];

							if (addPrintElements(subElement, subsubElement, sideNum, temp)) {

								// GRAPHIC(s) **************************************************
								if ((sideNum[0] == 1 && !grListFront.isEmpty()) || (sideNum[0] == 2 && !grListBack.isEmpty())) {
									// Graphics are skipped when the side's graphic list is empty,
									// and the print loop then continues only while
									// addPrintElements returns true.
									if (!addGraphicsElements(subsubElement, sideNum, temp))
										break;
								}
							} else
								break;
						} while (true);
					}

					// SMART CARD(s) **************************************************
					if (sideNum[0] == 1 && !scListFront.isEmpty() || sideNum[0] == 2 && !scListBack.isEmpty()) {
						addSmartCardElements(subElement, sideNum);
					}

					// MAGNETIC DATA **************************************************
					if (magVars != null && (sideNum[0] - 1) == magVars.getSide()) {
						addMagElements(subElement);
					}

					sideNum[0]++;
				}

				if (document.hasContent()) {
					xml = XmlUtils.format(document.asXML());
				}
			}

			// Runs whether or not cardVars was set, but only when nothing before it threw.
			cleanUp();
		} catch (InvalidXPathException e) {
			Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
		} catch (Exception e) {
			Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
		}

		return xml;
	}

	/**
	 * Adds the card element with its feeder, type, copies, read, thickness and destination
	 * attributes taken from cardVars, stored in rootchild[0] for addSideElements.
	 */
	private static void addCardElements(Element tag, Element[] rootchild) {
		rootchild[0] = tag.addElement("card");

		// source
		rootchild[0].addAttribute("source", Integer.toString(XmlBuilder.cardVars.getFeederSource()));

		// type
		rootchild[0].addAttribute("type", XmlBuilder.cardVars.getCardType());

		// copies
		rootchild[0].addAttribute("copies", Integer.toString(XmlBuilder.cardVars.getCopies()));

		// read
		rootchild[0].addAttribute("read", XmlBuilder.cardVars.getDataSource().toLowerCase(Locale.US));

		// thickness
		rootchild[0].addAttribute("thickness", Integer.toString(XmlBuilder.cardVars.getCardThickness()));

		// destination
		rootchild[0].addAttribute("destination", XmlBuilder.cardVars.getDestination());

		// delete
		String str = "";

		// delete is "yes" when the card is deleted afterwards; otherwise it is
		// "no_reprint_suppress" when panel reprint is off and "no" when it is on.
		if (XmlBuilder.cardVars.getDeleteAfter())
			str = "yes";
		else if (!XmlBuilder.cardVars.getOCPReprint())
			str = "no_reprint_suppress";
		else
			str = "no";

		rootchild[0].addAttribute("delete", str);
	}

	/**
	 * Adds the next side element and returns false when no side remains. Trace: the first call
	 * with front entries writes the front; the second sees sideNum 2, redirects to the back lists
	 * and writes the back; the third finds the front lists cleared, reads "back" with sideNum 3
	 * and stops. A job with back entries only is switched to side 2 on the first call.
	 */
	private static boolean addSideElements(Element[] subElement, Element[] rootchild, int[] sideNum) {
		String sides = "";

		// With both side lists empty no side element is written at all, even if print or graphic
		// entries exist.
		if (sideListFront.isEmpty() && sideListBack.isEmpty())
			return false;

		// Points every iterator at the front list if that list has entries, else at the back list,
		// so the first entry read decides where the job starts.
		configureIterators();
		SideVariables temp = sideIterator.next();

		sides = temp.getSide();
		// A back entry seen after the first side means the back was already written.
		if (sideNum[0] > 1 && sides.equalsIgnoreCase("back"))
			return false;

		// Redirect the iterator(s) to side B so that subsequent elements are retrieved for side B.
		if (sideNum[0] > 1 || sides.equalsIgnoreCase("back")) {
			sideNum[0] = 2;
			temp = redirectIteratorsToSideB(temp);
			if (temp == null)
				return false;
		}

		// The new side element goes in subElement[0], where the print, smart-card and magnetic
		// helpers attach their children.
		subElement[0] = rootchild[0].addElement("side");

		subElement[0].addAttribute("name", temp.getSide().toLowerCase(Locale.US));
		boolean scOnly = false;
		// scOnly is set only when smart-card entries exist and the flag for the current side is
		// set.
		if ( !XmlBuilder.scListFront.isEmpty() || !XmlBuilder.scListBack.isEmpty() ) {
			scOnly = ( XmlBuilder.scOnlyFront && sideNum[0] == 1 ) ? true : ( ( XmlBuilder.scOnlyBack && sideNum[0] == 2) ? true : false );
		}
		
		boolean magOnly = false;
		// The side is magnetic-only when magVars marks it so and its 0-based side matches this
		// side.
		if( XmlBuilder.magVars != null && XmlBuilder.magVars.getIsMagOnly() && XmlBuilder.magVars.getSide() == sideNum[0]-1) {
			magOnly = true;
		}

		// orientation
		if ( !magOnly && !scOnly ) {
			// Appearance attributes are written only for sides that carry printing.
			addOrientation(subElement, temp);
			addRotation(subElement, temp);
			addSharpness(subElement, temp);
			addKMode(subElement, temp);
		}

		return true;
	}

	protected static void addOrientation(Element[] subElement, SideVariables temp) {
		String str = "";

		str = temp.getOrientation().toLowerCase(Locale.US);
		if (str != null && (!str.isEmpty())) {
			subElement[0].addAttribute("orientation", str);
		}
	}

	protected static void addRotation(Element[] subElement, SideVariables temp) {
		String str = "";

		// Integer.toString never returns an empty string, so rotation is always written, including
		// "0".
		str = Integer.toString(temp.getRotation());
		if (str != null && (!str.isEmpty())) {
			subElement[0].addAttribute("rotation", str);
		}
	}

	protected static void addKMode(Element[] subElement, SideVariables temp) {
		String kMode = "";

		kMode = temp.getKMode();
		if (kMode != null && !kMode.isEmpty()) {
			subElement[0].addAttribute("k_mode", kMode);
		}
	}

	protected static void addSharpness(Element[] subElement, SideVariables temp) {
		String sharpness = "";

		sharpness = temp.getSharpness();

		if (sharpness != null && !sharpness.isEmpty()) {
			subElement[0].addAttribute("sharpness", sharpness);
		}
	}

	/**
	 * Moves the side, fill, print, graphic and smart-card iterators to the back lists and clears
	 * the front lists, so later configureIterators calls can only pick the back. Returns the first
	 * back side entry, or null when there is none, which ends the job's sides.
	 */
	protected static SideVariables redirectIteratorsToSideB(SideVariables temp) {
		if (!sideListBack.isEmpty()) {
			sideIterator = sideListBack.iterator();
			temp = sideIterator.next();
			// Clearing the front lists after the iterator swap is also what makes
			// addSmartCardElements and the list checks in buildJobControl use back data from now
			// on.
			sideListFront.clear();

			if (!fillListBack.isEmpty())
				fillIterator = fillListBack.iterator();

			fillListFront.clear();

			if (!prnListBack.isEmpty())
				prnIterator = prnListBack.listIterator();

			prnListFront.clear();

			if (!grListBack.isEmpty())
				grIterator = grListBack.listIterator();

			grListFront.clear();

			if (!scListBack.isEmpty())
				scIterator = scListBack.iterator();

			scListFront.clear();
		} else
			return null;
		return temp;
	}

	protected static void configureIterators() {
		if (!sideListFront.isEmpty()) {
			sideIterator = sideListFront.iterator();
		} else if (!sideListBack.isEmpty())
			sideIterator = sideListBack.iterator();

		if (!prnListFront.isEmpty())
			prnIterator = prnListFront.listIterator();
		else if (!prnListBack.isEmpty()) {
			prnIterator = prnListBack.listIterator();
		}

		if (!fillListFront.isEmpty())
			fillIterator = fillListFront.iterator();
		else if (!fillListBack.isEmpty())
			fillIterator = fillListBack.iterator();

		if (!grListFront.isEmpty())
			grIterator = grListFront.listIterator();
		else if (!grListBack.isEmpty())
			grIterator = grListBack.listIterator();

		if (!scListFront.isEmpty())
			scIterator = scListFront.iterator();
		else if (!scListBack.isEmpty())
			scIterator = scListBack.iterator();
	}

	/**
	 * Adds the next print element for the current side and returns whether the caller's loop
	 * should continue; the print type is passed back in temp[0] for the graphic and attribute
	 * helpers.
	 */
	private static boolean addPrintElements(Element[] subElement, Element[] subsubElement, int[] sideNum, String[] temp) {
		String sides = "";
		PrintVariables temp2 = null;

		// On the front the next print entry must be a front one. When the prints are used up, the
		// next graphic is read instead and true is returned only if it is a front graphic, with no
		// new print element added.
		if (sideNum[0] == 1) {
			if (prnIterator.hasNext()) {
				temp2 = prnIterator.next();
				sides = temp2.getSide();
				if (!sides.equalsIgnoreCase("front"))
					return false;
			} else {
				if (grIterator.hasNext()) {
					GraphicVariables temp4 = grIterator.next();
					sides = temp4.getSide().toLowerCase(Locale.US);
					if (sides.equalsIgnoreCase("front"))
						return true;
					else
						return false;
				}
				return false;
			}
		} else {
			// On the back the next print entry is taken without a side check; it is written only
			// if it matches below, but true is still returned.
			if (prnIterator.hasNext()) {
				temp2 = prnIterator.next();
			} else {
				if (grIterator.hasNext()) {
					GraphicVariables temp4 = grIterator.next();
					sides = temp4.getSide().toLowerCase(Locale.US);
					if (sides.equalsIgnoreCase("back"))
						return true;
					else
						return false;
				}
				return false;
			}
		}

		if (temp2 == null) {
			temp2 = prnIterator.next();
		}

		sides = temp2.getSide().toLowerCase(Locale.US);

		// The side test is repeated so a back side never writes a front entry, then the print
		// attributes are added in a fixed order.
		if (sides.equalsIgnoreCase("front") && sideNum[0] == 1 || sides.equalsIgnoreCase("back") && sideNum[0] == 2) {
			subsubElement[0] = subElement[0].addElement("print");

			// type
			temp[0] = temp2.getPrintType().toLowerCase(Locale.US);
			subsubElement[0].addAttribute("type", temp[0]);

			boolean isMonoPanel = isMonoPanel(temp);

			// preheat
			addPreheat(subsubElement, temp, temp2);

			// fill
			sides = addFill(subsubElement, sideNum, sides, isMonoPanel);

			// placement
			addPlacement(subsubElement, temp2);				

			// overprint
			addOverprint(subsubElement, temp, temp2);

			// obscure
			addObscure(subsubElement, temp, temp2);
		}
		return true;
	}

	/**
	 * 0x7FFF marks "no value chosen": only color and monok types read a preheat value, and when
	 * the result is still 0x7FFF the attribute is left out.
	 */
	protected static void addPreheat(Element[] subsubElement, String[] temp, PrintVariables temp2) {
		int preheat = 0x7FFF;
		if (temp[0].equalsIgnoreCase("color")) {
			preheat = temp2.getPreheatColor();
		} else if (temp[0].equalsIgnoreCase("monok")) {
			preheat = temp2.getPreheatMono();
		}
		if (preheat != 0x7FFF) {
			subsubElement[0].addAttribute("preheat", Integer.toString(preheat));
		}
	}

	/**
	 * overprint is written only for monouv and grayuv types, and only as "yes".
	 */
	protected static void addOverprint(Element[] subsubElement, String[] temp, PrintVariables temp2) {
		if (temp[0].equalsIgnoreCase("monouv") || temp[0].equalsIgnoreCase("grayuv")) {
			if (temp2.getRibbonOverprint()) {
				subsubElement[0].addAttribute("overprint", "yes");
			}
		}
	}

	/**
	 * A placement of 0 writes no attribute.
	 */
	protected static void addPlacement(Element[] subsubElement, PrintVariables temp2) {
		short placement = 0;
		placement = temp2.getRibbonPlacement();

		if (placement != 0)
			subsubElement[0].addAttribute("placement", Short.toString(placement));
	}

	/**
	 * obscure is written only for monok and graydye types when K overwrite is set.
	 */
	protected static void addObscure(Element[] subsubElement, String[] temp, PrintVariables temp2) {
		if (temp[0].equalsIgnoreCase("monok") || temp[0].equalsIgnoreCase("graydye")) {
			boolean display = false;

			display = temp2.getKOverwrite();

			if (display)
				subsubElement[0].addAttribute("obscure", "yes");
		}
	}

	/**
	 * Consumes one fill entry per print element whenever the current side has fills, and returns
	 * the side of that entry, or the side passed in when no entry was read.
	 */
	protected static String addFill(Element[] subsubElement, int[] sideNum, String sides, boolean isMonoPanel) {
		if ((sideNum[0] == 1 && !fillListFront.isEmpty()) || (sideNum[0] == 2 && !fillListBack.isEmpty())) {
			FillVariables temp = fillIterator.next();

			sides = temp.getSide().toLowerCase(Locale.US);

			// On side 2 the condition is true for any entry; on side 1 it needs a front entry.
			if (sides.equalsIgnoreCase("front") && sideNum[0] == 1 || sides.equalsIgnoreCase("back") || sideNum[0] == 2) {
				// The color is masked to 24 bits unless it is -1, e.g. 0xFF00FF00 becomes
				// 0x00FF00, written as "0x00ff00" for color panels and as "1" for mono panels. A
				// mono value of 0, or -1 on any panel, writes no fill attribute.
				int initialFill = -1;
				initialFill = temp.getColor();

				// -1 means no fill color is set
				if (initialFill != -1)
					initialFill = initialFill & 0xffffff;

				String finalfill = "";

				// mono panels will only use mono fill values 0 and 1
				if (isMonoPanel && initialFill > 0) {
					finalfill = Integer.toString(1);
				} else if (!isMonoPanel && initialFill >= 0) {
					finalfill = String.format(Locale.US, "0x%06x", initialFill);
				}

				if (!finalfill.isEmpty())
					subsubElement[0].addAttribute("fill", finalfill);
			}
		}
		return sides;
	}

	/**
	 * Compares the lowercased print type in temp[0] case-insensitively against the panel types
	 * treated as single-color.
	 */
	protected static boolean isMonoPanel(String[] temp) {
		boolean isMonoPanel = false;
		if (temp[0].equalsIgnoreCase("overlay") || temp[0].equalsIgnoreCase("inhibit") || temp[0].equalsIgnoreCase("monok")
				|| temp[0].equalsIgnoreCase("monouv") || temp[0].equalsIgnoreCase("grayuv")
				|| temp[0].equalsIgnoreCase("monok_nopanels") || temp[0].equalsIgnoreCase("helper")
				|| temp[0].equalsIgnoreCase("grayDye") || temp[0].equalsIgnoreCase("monox")) {
			isMonoPanel = true;
		}

		return isMonoPanel;
	}

	/**
	 * Adds graphic elements under the current print element for consecutive graphics on this side
	 * whose print type equals temp[0]. Returns false when no graphic is left or the next one is
	 * for another side (that one is then already consumed), and true otherwise.
	 */
	private static boolean addGraphicsElements(Element[] subsubElement, int[] sideNum, String[] temp) {

		Element subElement;

		String sides = "";
		String ptype = "";
		GraphicVariables temp4 = null;
		boolean exitByBoundsException = false;
		String str, str2;

		if ((sideNum[0] == 1 && !grIterator.hasNext()) || (sideNum[0] > 1 && !grIterator.hasNext())) {
			return false;
		}

		temp4 = grIterator.next();
		sides = temp4.getSide().toLowerCase(Locale.US);

		if (!(sides.equalsIgnoreCase("front") && sideNum[0] == 1 || sides.equalsIgnoreCase("back") && sideNum[0] == 2)) {
			return false;
		}

		// The loop runs while the graphic's side and print type match the current side and print
		// element.
		ptype = temp4.getPrintType().toLowerCase(Locale.US);

		// add graphics as long as they match the current side and print group
		while ((sides.equalsIgnoreCase("front") && sideNum[0] == 1 && ptype.equalsIgnoreCase(temp[0]))
				|| (sides.equalsIgnoreCase("back") && sideNum[0] == 2 && ptype.equalsIgnoreCase(temp[0]))) {

			// type
			str = temp4.getGraphicType().toLowerCase(Locale.US);

			// entries of type "na" add no graphic element
			if (!str.equalsIgnoreCase("na")) {
				subElement = subsubElement[0].addElement("graphic");
				subElement.addAttribute("type", str);

				str = "";

				// source
				if ((str = temp4.getMemorySource().toLowerCase(Locale.US)).isEmpty())
					str = "job";

				subElement.addAttribute("source", str);

				// opacity
				subElement.addAttribute("opacity", Integer.toString(temp4.getOpacity()));

				// offset
				if (temp4.getXOffset() > 0 || temp4.getYOffset() > 0) {
					subElement.addAttribute("x", Integer.toString(temp4.getXOffset()));
					subElement.addAttribute("y", Integer.toString(temp4.getYOffset()));
				}

				// memory reference
				str = temp4.getFilename();
				// The element text is the lowercased file name, or the reference number when the
				// file name is empty.
				str2 = (str.isEmpty()) ? Integer.toString(temp4.getRefNumber()) : str.toLowerCase(Locale.US);
				subElement.addText(str2);
			}

			// move to the next item here to check if the next print type needs to be appended to the current print element.
			try {
				// Reads one entry ahead to test whether it belongs to the same print group; with
				// nothing left the loop ends.
				if ((sideNum[0] == 1 && grIterator.hasNext()) || (sideNum[0] == 2 && grIterator.hasNext())) {
					exitByBoundsException = true;
					temp4 = grIterator.next();
					sides = temp4.getSide().toLowerCase(Locale.US);
					ptype = temp4.getPrintType().toLowerCase(Locale.US);
				} else {
					break;
				}
			} catch (Exception e) {
				Debug.print(String.format(Debug.stackTraceToString(e)), Debug.DataLogType.Error);
			}
		}

		// After any read-ahead, previous() moves the list iterator back one place so that the last
		// graphic fetched is fetched again by the next caller.
		if (exitByBoundsException) {
			grIterator.previous();
		}
		return true;
	}

	/**
	 * Adds smart elements for consecutive entries of the current side, stopping at the first entry
	 * for another side or when the iterator is exhausted.
	 */
	private static void addSmartCardElements(Element[] subElement, int[] sideNum) {
		SmartCardVariables temp;
		boolean display;

		while ((sideNum[0] == 1 && !scListFront.isEmpty()) || (sideNum[0] > 1 && !scListBack.isEmpty())) {
			temp = scIterator.next();

			CardSide sides = temp.getSide();

			if ((sides == CardSide.Front && sideNum[0] == 1) || (sides == CardSide.Back && sideNum[0] == 2)) {
				// A second check compares the 0-based side number with the side enum's numeric
				// value; entries whose type is "none" add no element.
				if ( sideNum[0]-1 == temp.getSide().getValue() ) {
					// type
					String str = temp.getType().toLowerCase(Locale.US);

					if (!str.equalsIgnoreCase("none")) {
						Element subsubElement = subElement[0].addElement("smart");

						if (str.equalsIgnoreCase("contact")) {
							display = false;
							display = temp.getProgram();

							if (display == true)
								subsubElement.addAttribute("program_contact", "yes");
							else
								subsubElement.addAttribute("program_contact", "no");
						} else {
							subsubElement.addAttribute("contactless", str);

							display = false;
							display = temp.getProgram();

							if (display == true)
								subsubElement.addAttribute("program_contactless", "yes");
							else
								subsubElement.addAttribute("program_contactless", "no");
						}
					}
				}

				// Returning here avoids calling next on an exhausted iterator, since the loop
				// condition only checks that the list is non-empty.
				if (scIterator.hasNext() == false)
					return;
			} else {
				return;
			}
		}
	}

	/**
	 * Adds a magdata element with format, coercivity and verify attributes, then one track element
	 * for each of tracks 1 to 3 whose data is not empty.
	 */
	private static void addMagElements(Element[] subElement) {
		Element subsubElement = subElement[0].addElement("magdata");
		String str = magVars.getEncodingType().toLowerCase(Locale.US);
		subsubElement.addAttribute("format", str);

		// Coercivity
		subsubElement.addAttribute("coercivity", magVars.getCoercivity().toLowerCase(Locale.US));

		// Verification
		boolean display = false;
		String verify = "";
		display = magVars.getVerification();

		if (display == true)
			verify = "yes";
		else
			verify = "no";
		
		subsubElement.addAttribute("verify", verify);

		String buffer = "", buffer01 = "", buffer02 = "", buffer03 = "";
		String ptype = "";

		// For JIS format a track carries only its number and raw data; other formats add the data
		// encoding, density, bits, parity and any non-empty sentinel settings.
		for (int i = 1; i < 4; i++) {
			switch (i) {
			case 1:
				buffer = magVars.getTrack1();
				break;

			case 2:
				buffer = magVars.getTrack2();
				break;

			case 3:
				buffer = magVars.getTrack3();
				break;

			default:
			}

			boolean isEmpty = false;
			if (buffer.isEmpty()) {
				isEmpty = true;
			}

			if (isEmpty == false) {
				// Track #
				Element subsubsubElement = subsubElement.addElement("track");
				subsubsubElement.addAttribute("number", Integer.toString(i));

				if (!str.equalsIgnoreCase("jis")) {
					// Data encoding
					ptype = "";
					switch (i) {
					case 1:
						ptype = magVars.getTrk1DataFormat().toLowerCase(Locale.US);
						break;

					case 2:
						ptype = magVars.getTrk2DataFormat().toLowerCase(Locale.US);
						break;

					case 3:
						ptype = magVars.getTrk3DataFormat().toLowerCase(Locale.US);
						break;

					default:
					}

					subsubsubElement.addAttribute("data_encoding", ptype);

					// General
					switch (i) {
					case 1:
						subsubsubElement.addAttribute("density", Integer.toString(magVars.getTrk1Density()));
						subsubsubElement.addAttribute("bits", Integer.toString(magVars.getTrk1CharBits()));
						subsubsubElement.addAttribute("parity", magVars.getTrk1CharParity());

						buffer01 = magVars.getTrk1SSFormat();
						buffer02 = magVars.getTrk1Start();
						buffer03 = magVars.getTrk1End();
						break;

					case 2:
						subsubsubElement.addAttribute("density", Integer.toString(magVars.getTrk2Density()));
						subsubsubElement.addAttribute("bits", Integer.toString(magVars.getTrk2CharBits()));
						subsubsubElement.addAttribute("parity", magVars.getTrk2CharParity());

						buffer01 = magVars.getTrk2SSFormat();
						buffer02 = magVars.getTrk2Start();
						buffer03 = magVars.getTrk2End();
						break;

					case 3:
						subsubsubElement.addAttribute("density", Integer.toString(magVars.getTrk3Density()));
						subsubsubElement.addAttribute("bits", Integer.toString(magVars.getTrk3CharBits()));
						subsubsubElement.addAttribute("parity", magVars.getTrk3CharParity());

						buffer01 = magVars.getTrk3SSFormat();
						buffer02 = magVars.getTrk3Start();
						buffer03 = magVars.getTrk3End();
						break;

					default:
						break;
					}

					// Format
					if (!buffer01.isEmpty()) {
						subsubsubElement.addAttribute("sentinel_format", buffer01);
					}

					// Start
					if (!buffer02.isEmpty()) {
						subsubsubElement.addAttribute("sentinel_start", buffer02);
					}

					// End
					if (!buffer03.isEmpty()) {
						subsubsubElement.addAttribute("sentinel_end", buffer03);
					}

					// Hex-encoded track data is prefixed, so track data "1234" is written as
					// "0x1234".
					if (ptype.equalsIgnoreCase("hex"))
						buffer = "0x" + buffer;
				}

				subsubsubElement.addText(buffer);
			}

			// clear the buffers after use
			buffer = buffer01 = buffer02 = buffer03 = "";
		}
	}

	/**
	 * Resets all shared job state after a build: empties every list, nulls the card and magnetic
	 * settings, resets the custom magnetic settings and clears the smart-card-only flags, so the
	 * next job starts from empty lists.
	 */
	static void cleanUp() {
		if (!sideListFront.isEmpty())
			sideListFront.clear();

		if (!sideListBack.isEmpty())
			sideListBack.clear();

		if (!prnListFront.isEmpty())
			prnListFront.clear();

		if (!prnListBack.isEmpty())
			prnListBack.clear();

		if (!fillListFront.isEmpty())
			fillListFront.clear();

		if (!fillListBack.isEmpty())
			fillListBack.clear();

		if (!grListFront.isEmpty())
			grListFront.clear();

		if (!grListBack.isEmpty())
			grListBack.clear();

		if (!scListFront.isEmpty())
			scListFront.clear();

		if (!scListBack.isEmpty())
			scListBack.clear();

		if (cardVars != null)
			cardVars = null;

		if (magVars != null)
			magVars = null;

		XmlJobControl.resetCustomMagVars();

		scOnlyFront = scOnlyBack = false;
	}
}
