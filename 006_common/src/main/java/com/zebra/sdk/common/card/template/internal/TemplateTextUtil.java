package com.zebra.sdk.common.card.template.internal;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.zebra.sdk.common.card.graphics.enumerations.TextAlignment;
import com.zebra.sdk.common.card.job.template.internal.TemplateFont;
import com.zebra.sdk.common.card.job.template.internal.TemplateObject;
import com.zebra.sdk.common.card.utilities.internal.StringUtils;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class TemplateTextUtil {
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	
	
	/**
	 * Gets a paint "font" that was locally defined for the job.
	 */
	protected static Paint getFont(TemplateObject to, List<TemplateFont> fonts) {
		Paint font = new Paint();
		font.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
		font.setTextSize(10);
		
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
	 * Creates a paint object for the given font settings.  The font name is matched case-insensitively against the
	 * system typeface font map; if it is not found there, the default typeface with the requested style is used.
	 * @param name The font name to use for the paint object.
	 * @param size The font size to use for the paint object.
	 * @param bold Switch to enable/disable font bold.
	 * @param italic Switch to enable/disable font italics.
	 * @param underline Switch to enable/disable font underline.
	 * @return The paint object containing the font settings defined for the job.
	 */
	@SuppressWarnings({ "unchecked" })
	private static Paint getTemplateFont(String name, int size, String bold, String italic, String underline) {
		Paint font = new Paint();
		Typeface typeFace = null;
		
		String typeFaceName = "";
		
		if (!StringUtils.isNullOrEmpty(name)) {
			try {
				Field systemFontsField = Typeface.class.getDeclaredField("sSystemFontMap");
				systemFontsField.setAccessible(true);
				
				Map<String,Typeface> systemFonts = (Map<String, Typeface>)systemFontsField.get(Typeface.create(Typeface.DEFAULT, 0));

				Iterator<String> itr = systemFonts.keySet().iterator();

				while (itr.hasNext()) {
					String key = (String)itr.next();

					if (key.equalsIgnoreCase(name)) {
						typeFaceName = key;
						break;
					}
				}

			}
			catch (Exception e) {
				typeFaceName = name;
			}
		}
		
		//set the type style via the ORd flags
		int fontStyle = Typeface.NORMAL;
		
		if (!StringUtils.isNullOrEmpty(bold) && (bold.equalsIgnoreCase("yes") || bold.equalsIgnoreCase("true")))
			fontStyle |= Typeface.BOLD; 

		if (!StringUtils.isNullOrEmpty(italic) && (italic.equalsIgnoreCase("yes") || italic.equalsIgnoreCase("true")))
			fontStyle |= Typeface.ITALIC;

		if (!StringUtils.isNullOrEmpty(underline)) {
			if (underline.equalsIgnoreCase("yes") || underline.equalsIgnoreCase("true"))
				font.setUnderlineText(true);
			else
				font.setUnderlineText(false);
		}

		//right now, typeFaceName is ok to be 'empty'
		if (!typeFaceName.isEmpty()) {
			typeFace = Typeface.create(typeFaceName, fontStyle);
		} 

		if (typeFace == null) {
			typeFace = Typeface.defaultFromStyle(fontStyle);
		}

		//set the type face
		font.setTypeface(typeFace);
		
		font.setTextSize(size);

		return font;
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	
	
	/**
	 * Translates an alignment string reference to a TextAlignment object type, returns right, left or center.
	 * @param strAlignment The String to convert to a TextAlignment object.
	 * @return The TextAlignment object converted from the String.
	 */
	protected static TextAlignment getTextAlignment(String strAlignment) {
		TextAlignment align = TextAlignment.Left;
		
		if (strAlignment.equalsIgnoreCase("left") || strAlignment.equalsIgnoreCase("top"))
			align = TextAlignment.Left;
		else if (strAlignment.equalsIgnoreCase("center") || strAlignment.equalsIgnoreCase("middle"))
			align = TextAlignment.Center;
		else if (strAlignment.equalsIgnoreCase("right") || strAlignment.equalsIgnoreCase("bottom"))
			align = TextAlignment.Right;
		
		return align;
	}
}
