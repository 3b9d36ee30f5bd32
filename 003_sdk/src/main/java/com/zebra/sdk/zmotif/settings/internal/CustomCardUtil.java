package com.zebra.sdk.zmotif.settings.internal;

import com.zebra.sdk.common.card.containers.CardTypeInfo;
import com.zebra.sdk.common.card.containers.LaminatorAdjustments;
import com.zebra.sdk.common.card.containers.ParameterInfo;
import com.zebra.sdk.common.card.containers.TransferSpeeds;
import com.zebra.sdk.common.card.containers.TransferTemps;
import com.zebra.sdk.common.card.utilities.internal.StringUtils;
import com.zebra.sdk.common.card.utilities.internal.Utilities;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.zmotif.settings.ZebraCardSettingNamesZmotif;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Internal use only.
 * <p>
 * Converts between the settings of a ZMotif custom card and a {@link CardTypeInfo}. Every setting
 * name is a group prefix ({@link ZebraCardSettingNamesZmotif#CUSTOM_CARD_1} or
 * {@link ZebraCardSettingNamesZmotif#CUSTOM_CARD_2}) followed by one of the CUSTOM_CARD_*
 * suffixes. Switches are written "yes"/"no", as in the card information of the printer's XML.
 */
public class CustomCardUtil {

	private static final String YES = "yes";
	private static final String NO = "no";

	/**
	 * Builds the settings map that writes a custom card configuration. Null objects and values, and
	 * empty strings, add no entry. The three switches (mag stripe, contact, contactless) are always
	 * written because they cannot be unset. The card type is not written: it only selects the
	 * prefix.
	 *
	 * @param prefix The group prefix of the custom card, or null when the card type selects none.
	 * @param cardInfo The configuration to write.
	 * @return Setting name to value text; empty when prefix is null, so nothing is written.
	 */
	public static Map<String, String> buildCustomCardSettingsMap(String prefix, CardTypeInfo cardInfo) {
		// Insertion order keeps the written settings in the same order on every call.
		Map<String, String> settingsMap = new LinkedHashMap<String, String>();
		if (prefix == null) {
			return settingsMap;
		}

		if (!StringUtils.isNullOrEmpty(cardInfo.description)) {
			settingsMap.put(prefix + ZebraCardSettingNamesZmotif.CUSTOM_CARD_DESCRIPTION, cardInfo.description);
		}
		if (!StringUtils.isNullOrEmpty(cardInfo.partNumber)) {
			settingsMap.put(prefix + ZebraCardSettingNamesZmotif.CARD_PART_NUMBER, cardInfo.partNumber);
		}
		if (cardInfo.thickness != null) {
			settingsMap.put(prefix + ZebraCardSettingNamesZmotif.CUSTOM_CARD_THICKNESS, cardInfo.thickness.toString());
		}
		if (!StringUtils.isNullOrEmpty(cardInfo.coercivity)) {
			settingsMap.put(prefix + ZebraCardSettingNamesZmotif.CUSTOM_CARD_COERCIVITY, cardInfo.coercivity);
		}
		settingsMap.put(prefix + ZebraCardSettingNamesZmotif.CUSTOM_CARD_MAG_STRIPE, cardInfo.magStripe ? YES : NO);
		settingsMap.put(prefix + ZebraCardSettingNamesZmotif.CUSTOM_CARD_CONTACT_ENCODE, cardInfo.contactEncode ? YES : NO);
		settingsMap.put(prefix + ZebraCardSettingNamesZmotif.CUSTOM_CARD_CONTACTLESS_ENCODE, cardInfo.contactlessEncode ? YES : NO);

		TransferTemps temps = cardInfo.transferTemps;
		if (temps != null) {
			putValue(settingsMap, prefix + ZebraCardSettingNamesZmotif.CUSTOM_CARD_XFER_TEMP_TOP_SINGLE, temps.topSingle);
			putValue(settingsMap, prefix + ZebraCardSettingNamesZmotif.CUSTOM_CARD_XFER_TEMP_BOTTOM_SINGLE, temps.bottomSingle);
			putValue(settingsMap, prefix + ZebraCardSettingNamesZmotif.CUSTOM_CARD_XFER_TEMP_TOP_DOUBLE, temps.topDouble);
			putValue(settingsMap, prefix + ZebraCardSettingNamesZmotif.CUSTOM_CARD_XFER_TEMP_BOTTOM_DOUBLE, temps.bottomDouble);
		}

		TransferSpeeds speeds = cardInfo.transferSpeeds;
		if (speeds != null) {
			putValue(settingsMap, prefix + ZebraCardSettingNamesZmotif.CUSTOM_CARD_XFER_SPEED_INPUT_SINGLE, speeds.inputSingle);
			putValue(settingsMap, prefix + ZebraCardSettingNamesZmotif.CUSTOM_CARD_XFER_SPEED_OUTPUT_SINGLE, speeds.outputSingle);
			putValue(settingsMap, prefix + ZebraCardSettingNamesZmotif.CUSTOM_CARD_XFER_SPEED_INPUT_DOUBLE, speeds.inputDouble);
			putValue(settingsMap, prefix + ZebraCardSettingNamesZmotif.CUSTOM_CARD_XFER_SPEED_OUTPUT_DOUBLE, speeds.outputDouble);
			putValue(settingsMap, prefix + ZebraCardSettingNamesZmotif.CUSTOM_CARD_XFER_SPEED_INPUT_SINGLE_UV, speeds.inputSingleUV);
			putValue(settingsMap, prefix + ZebraCardSettingNamesZmotif.CUSTOM_CARD_XFER_SPEED_OUTPUT_SINGLE_UV, speeds.outputSingleUV);
			putValue(settingsMap, prefix + ZebraCardSettingNamesZmotif.CUSTOM_CARD_XFER_SPEED_INPUT_DOUBLE_UV, speeds.inputDoubleUV);
			putValue(settingsMap, prefix + ZebraCardSettingNamesZmotif.CUSTOM_CARD_XFER_SPEED_OUTPUT_DOUBLE_UV, speeds.outputDoubleUV);
		}

		LaminatorAdjustments lamAdjustments = cardInfo.laminatorAdjustments;
		if (lamAdjustments != null) {
			putValue(settingsMap, prefix + ZebraCardSettingNamesZmotif.CUSTOM_CARD_LAM_ADJ_TOP_TEMP, lamAdjustments.topTemp);
			putValue(settingsMap, prefix + ZebraCardSettingNamesZmotif.CUSTOM_CARD_LAM_ADJ_BOTTOM_TEMP, lamAdjustments.bottomTemp);
			putValue(settingsMap, prefix + ZebraCardSettingNamesZmotif.CUSTOM_CARD_LAM_ADJ_SPEED, lamAdjustments.speed);
		}

		return settingsMap;
	}

	/**
	 * Reads a custom card configuration from the printer's settings. Each ParameterInfo also gets
	 * the minimum and maximum of its setting's "min-max" range.
	 * <p>
	 * Each of the transferTemps, transferSpeeds and laminatorAdjustments objects is created only
	 * when at least one of its settings is present. Transfer temperatures and laminator adjustments
	 * are read as integers, transfer speeds as decimals, unless a Setting states its own type.
	 *
	 * @param settings Setting name to {@link Setting}, as returned by getAllSettings.
	 * @param prefix The group prefix of the custom card; null gives an empty CardTypeInfo.
	 * @return The custom card configuration.
	 * @throws NumberFormatException If a numeric setting holds text that is not a number.
	 */
	public static CardTypeInfo populateCustomCardInfo(Map<String, Setting> settings, String prefix) throws NumberFormatException {
		CardTypeInfo cardInfo = new CardTypeInfo();
		if (prefix == null) {
			return cardInfo;
		}

		// The type is taken from the prefix so that passing the result back to
		// setCustomCardConfiguration selects the same custom card (0 is the first, 1 the second).
		if (ZebraCardSettingNamesZmotif.CUSTOM_CARD_1.equals(prefix)) {
			cardInfo.type = (byte) 0;
		} else if (ZebraCardSettingNamesZmotif.CUSTOM_CARD_2.equals(prefix)) {
			cardInfo.type = (byte) 1;
		} else {
			String type = getText(settings, prefix + ZebraCardSettingNamesZmotif.CUSTOM_CARD_TYPE);
			if (type != null) {
				cardInfo.type = Byte.parseByte(type.trim());
			}
		}

		cardInfo.description = getText(settings, prefix + ZebraCardSettingNamesZmotif.CUSTOM_CARD_DESCRIPTION);
		cardInfo.partNumber = getText(settings, prefix + ZebraCardSettingNamesZmotif.CARD_PART_NUMBER);

		String thickness = getText(settings, prefix + ZebraCardSettingNamesZmotif.CUSTOM_CARD_THICKNESS);
		if (thickness != null) {
			cardInfo.thickness = Byte.parseByte(thickness.trim());
		}

		String coercivity = getText(settings, prefix + ZebraCardSettingNamesZmotif.CUSTOM_CARD_COERCIVITY);
		if (coercivity != null) {
			cardInfo.coercivity = coercivity.trim();
		}

		cardInfo.magStripe = YES.equalsIgnoreCase(getText(settings, prefix + ZebraCardSettingNamesZmotif.CUSTOM_CARD_MAG_STRIPE));
		cardInfo.contactEncode = YES.equalsIgnoreCase(getText(settings, prefix + ZebraCardSettingNamesZmotif.CUSTOM_CARD_CONTACT_ENCODE));
		cardInfo.contactlessEncode = YES.equalsIgnoreCase(getText(settings, prefix + ZebraCardSettingNamesZmotif.CUSTOM_CARD_CONTACTLESS_ENCODE));

		TransferTemps temps = new TransferTemps();
		boolean found = false;
		found |= fill(temps.topSingle, settings.get(prefix + ZebraCardSettingNamesZmotif.CUSTOM_CARD_XFER_TEMP_TOP_SINGLE), false);
		found |= fill(temps.bottomSingle, settings.get(prefix + ZebraCardSettingNamesZmotif.CUSTOM_CARD_XFER_TEMP_BOTTOM_SINGLE), false);
		found |= fill(temps.topDouble, settings.get(prefix + ZebraCardSettingNamesZmotif.CUSTOM_CARD_XFER_TEMP_TOP_DOUBLE), false);
		found |= fill(temps.bottomDouble, settings.get(prefix + ZebraCardSettingNamesZmotif.CUSTOM_CARD_XFER_TEMP_BOTTOM_DOUBLE), false);
		if (found) {
			cardInfo.transferTemps = temps;
		}

		TransferSpeeds speeds = new TransferSpeeds();
		found = false;
		found |= fill(speeds.inputSingle, settings.get(prefix + ZebraCardSettingNamesZmotif.CUSTOM_CARD_XFER_SPEED_INPUT_SINGLE), true);
		found |= fill(speeds.outputSingle, settings.get(prefix + ZebraCardSettingNamesZmotif.CUSTOM_CARD_XFER_SPEED_OUTPUT_SINGLE), true);
		found |= fill(speeds.inputDouble, settings.get(prefix + ZebraCardSettingNamesZmotif.CUSTOM_CARD_XFER_SPEED_INPUT_DOUBLE), true);
		found |= fill(speeds.outputDouble, settings.get(prefix + ZebraCardSettingNamesZmotif.CUSTOM_CARD_XFER_SPEED_OUTPUT_DOUBLE), true);
		found |= fill(speeds.inputSingleUV, settings.get(prefix + ZebraCardSettingNamesZmotif.CUSTOM_CARD_XFER_SPEED_INPUT_SINGLE_UV), true);
		found |= fill(speeds.outputSingleUV, settings.get(prefix + ZebraCardSettingNamesZmotif.CUSTOM_CARD_XFER_SPEED_OUTPUT_SINGLE_UV), true);
		found |= fill(speeds.inputDoubleUV, settings.get(prefix + ZebraCardSettingNamesZmotif.CUSTOM_CARD_XFER_SPEED_INPUT_DOUBLE_UV), true);
		found |= fill(speeds.outputDoubleUV, settings.get(prefix + ZebraCardSettingNamesZmotif.CUSTOM_CARD_XFER_SPEED_OUTPUT_DOUBLE_UV), true);
		if (found) {
			cardInfo.transferSpeeds = speeds;
		}

		LaminatorAdjustments lamAdjustments = new LaminatorAdjustments();
		found = false;
		found |= fill(lamAdjustments.topTemp, settings.get(prefix + ZebraCardSettingNamesZmotif.CUSTOM_CARD_LAM_ADJ_TOP_TEMP), false);
		found |= fill(lamAdjustments.bottomTemp, settings.get(prefix + ZebraCardSettingNamesZmotif.CUSTOM_CARD_LAM_ADJ_BOTTOM_TEMP), false);
		found |= fill(lamAdjustments.speed, settings.get(prefix + ZebraCardSettingNamesZmotif.CUSTOM_CARD_LAM_ADJ_SPEED), false);
		if (found) {
			cardInfo.laminatorAdjustments = lamAdjustments;
		}

		return cardInfo;
	}

	/**
	 * Adds the value of a parameter under the given setting name, unless the parameter or its value
	 * is null.
	 */
	private static void putValue(Map<String, String> map, String key, ParameterInfo info) {
		if (info != null && info.value != null) {
			map.put(key, info.value.toString());
		}
	}

	/**
	 * Gets the value text of a setting, or null when the setting is absent.
	 */
	private static String getText(Map<String, Setting> settings, String key) {
		Setting setting = settings.get(key);
		return (setting == null) ? null : setting.getValue();
	}

	/**
	 * Fills a parameter from a setting.
	 *
	 * @param info The parameter to fill in place.
	 * @param setting The setting; null when it is absent.
	 * @param decimal True to read plain text as a decimal, false as an integer.
	 * @return True when the setting was present.
	 */
	private static boolean fill(ParameterInfo info, Setting setting, boolean decimal) {
		if (setting == null) {
			return false;
		}

		// A Setting with a type and a "min-max" range gives the value and its limits; one without
		// them (or of another type) falls through to plain text. The '-' is searched from index 1
		// so a negative minimum is not taken for the separator.
		if (setting.getType() != null && setting.getRange() != null
				&& setting.getRange().indexOf('-', 1) > 0
				&& Utilities.settingToParameterInfo(info, setting) != null) {
			return true;
		}

		String text = setting.getValue();
		if (text != null) {
			info.value = decimal ? (Object) Double.valueOf(text.trim()) : (Object) Integer.valueOf(text.trim());
		}
		return true;
	}
}
