package com.zebra.sdk.common.card.template.internal;

import com.zebra.sdk.common.card.graphics.enumerations.TextAlignment;
import com.zebra.sdk.common.card.job.template.internal.TemplateFont;
import com.zebra.sdk.common.card.job.template.internal.TemplateObject;
import com.zebra.sdk.common.card.utilities.internal.StringUtils;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.Collections;
import java.util.List;

class TemplateTextUtil {
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	
	
	/**
	 * Gets a font that was locally defined for the job.
	 */
	protected static Font getFont(TemplateObject to, List<TemplateFont> fonts) {
		Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 10);
		
		if (fonts != null && fonts.size() > 0) {
			//go through the fonts and look for one with a matching id
			for (TemplateFont i : fonts) {
				if (i != null && i.id == to.getFontId()) {
					font = getTemplateFont(i.name, i.size, i.bold, i.italic, i.underline);
					
					break;
				}
			}
		}
		
		return font;
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	

	/**
	 * Creates a font for the given font settings. AWT finds a font by its family or face name,
	 * ignoring case; a name it does not know gives its default family with the requested style.
	 * @param name The font name to use.
	 * @param size The font size in points.
	 * @param bold Switch to enable/disable font bold.
	 * @param italic Switch to enable/disable font italics.
	 * @param underline Switch to enable/disable font underline.
	 * @return The font defined for the job.
	 */
	private static Font getTemplateFont(String name, int size, String bold, String italic, String underline) {
		String typeFaceName = StringUtils.isNullOrEmpty(name) ? Font.SANS_SERIF : name;
		
		//set the type style via the ORd flags
		int fontStyle = Font.PLAIN;
		
		if (!StringUtils.isNullOrEmpty(bold) && (bold.equalsIgnoreCase("yes") || bold.equalsIgnoreCase("true")))
			fontStyle |= Font.BOLD; 

		if (!StringUtils.isNullOrEmpty(italic) && (italic.equalsIgnoreCase("yes") || italic.equalsIgnoreCase("true")))
			fontStyle |= Font.ITALIC;

		Font font = new Font(typeFaceName, fontStyle, size);

		if (!StringUtils.isNullOrEmpty(underline)) {
			if (underline.equalsIgnoreCase("yes") || underline.equalsIgnoreCase("true"))
				font = font.deriveFont(Collections.singletonMap(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON));
		}

		return font;
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	
	
	/**
	 * Translates an alignment string reference to a TextAlignment object type, returns left, center, right, top or bottom.
	 * @param strAlignment The String to convert to a TextAlignment object.
	 * @return The TextAlignment object converted from the String.
	 */
	protected static TextAlignment getTextAlignment(String strAlignment) {
		TextAlignment align = TextAlignment.Left;
		
		if (strAlignment.equalsIgnoreCase("left"))
			align = TextAlignment.Left;
		else if (strAlignment.equalsIgnoreCase("top"))
			align = TextAlignment.Top;
		else if (strAlignment.equalsIgnoreCase("center") || strAlignment.equalsIgnoreCase("middle"))
			align = TextAlignment.Center;
		else if (strAlignment.equalsIgnoreCase("right"))
			align = TextAlignment.Right;
		else if (strAlignment.equalsIgnoreCase("bottom"))
			align = TextAlignment.Bottom;
		
		return align;
	}
}
