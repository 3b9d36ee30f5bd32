package com.zebra.sdk.common.card.template.internal;

import com.zebra.sdk.common.card.containers.MagConfigInfo;
import com.zebra.sdk.common.card.containers.MagTrackData;
import com.zebra.sdk.common.card.containers.TemplateJob;
import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.CoercivityType;
import com.zebra.sdk.common.card.enumerations.DataFormat;
import com.zebra.sdk.common.card.enumerations.EncodingType;
import com.zebra.sdk.common.card.job.template.internal.Template;
import com.zebra.sdk.common.card.job.template.internal.TemplateSide;
import com.zebra.sdk.common.card.job.template.internal.TemplateTrack;
import com.zebra.sdk.common.card.utilities.internal.StringUtils;

/**
 * Copies the mag settings of the first template side that has mag data into a TemplateJob.
 */
public class TemplateMagUtil {
	
	/**
	 * Searches the passed in <code>Template</code> for any mag configuration settings and marshals that info into the 
	 * passed in <code>TemplateJob</code>.
	 * @param template
	 * @param templateJob
	 */
	public static void populateTemplateMagData(Template template, TemplateJob templateJob) {
		// Check to see if the passed in template has mag data
		TemplateSide ts = TemplateHelperUtil.doesTemplateContainMagData(template);
		
		// Check to see if we found valid mag data
		if(ts != null) {
			// Initialize our mag objects
			templateJob.magInfo = new MagConfigInfo();
			// The job's mag objects are replaced only when some side has mag data. Track numbers
			// other than 1 to 3 are ignored, and a later entry with the same number overwrites an
			// earlier one. A blank track format becomes Ascii, and a blank value becomes "".
			templateJob.magData = new MagTrackData();
			// The job sends a data format for every track, so tracks the template leaves out are
			// Ascii too.
			templateJob.magInfo.track1Format = templateJob.magInfo.track2Format = templateJob.magInfo.track3Format = DataFormat.Ascii;
			
			// Populate the mag config data based on the side discovered
			templateJob.magInfo.coercivity = (StringUtils.isNullOrEmpty(ts.magData.coercivity)) ? CoercivityType.High : CoercivityType.fromString(ts.magData.coercivity);
			// A blank coercivity defaults to High, and a blank format defaults to ISO.
			templateJob.magInfo.encodingType = (StringUtils.isNullOrEmpty(ts.magData.format)) ? EncodingType.ISO : EncodingType.fromString(ts.magData.format);
			// The card side is taken from the side's name.
			templateJob.magInfo.side = CardSide.fromString(ts.name);
			// A blank verify value defaults to true. Otherwise only "true" or "yes", in any case,
			// give true.
			templateJob.magInfo.verify = (StringUtils.isNullOrEmpty(ts.magData.verify)) ? true : ((ts.magData.verify.equalsIgnoreCase("true") || ts.magData.verify.equalsIgnoreCase("yes")) ? true : false);

			// Iterate over the available trackData elements
			for(TemplateTrack tt : ts.magData.trackData) {
				// Preset the track data
				if(tt.trackNumber == 1) {
					// Preset all track 1 side config data
					templateJob.magInfo.track1Format = (StringUtils.isNullOrEmpty(tt.format)) ? DataFormat.Ascii : DataFormat.fromString(tt.format);
					
					// Preset all track 1 data
					templateJob.magData.track1Data = (StringUtils.isNullOrEmpty(tt.value)) ? "" : tt.value;
				} else if(tt.trackNumber == 2) {
					// Preset all track 2 side config data
					templateJob.magInfo.track2Format = (StringUtils.isNullOrEmpty(tt.format)) ? DataFormat.Ascii : DataFormat.fromString(tt.format);
					
					// Preset all track 2 data
					templateJob.magData.track2Data = (StringUtils.isNullOrEmpty(tt.value)) ? "" : tt.value;
				} else if(tt.trackNumber == 3) {
					// Preset all track 3 side config data
					templateJob.magInfo.track3Format = (StringUtils.isNullOrEmpty(tt.format)) ? DataFormat.Ascii : DataFormat.fromString(tt.format);
					
					// Preset all track 3 data
					templateJob.magData.track3Data = (StringUtils.isNullOrEmpty(tt.value)) ? "" : tt.value;
				}
			}
		}
	}

}
