package com.zebra.sdk.zmotif.settings.internal;

import com.zebra.sdk.common.card.containers.MagneticEncoderOffsetInfo;
import com.zebra.sdk.common.card.containers.ParameterInfo;
import com.zebra.sdk.common.card.enumerations.TrackNumber;
import com.zebra.sdk.common.card.settings.ZebraCardSettingNames;
import com.zebra.sdk.zmotif.settings.ZebraCardSettingNamesZmotif;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Internal use only.
 * <p>
 * Builds the settings that hold the magnetic encoder offsets.
 */
public class MagEncoderParametersUtil {

	/**
	 * Builds the settings map for the magnetic encoder offsets: the encoder X offset and the start
	 * sentinel correction of each track. An offset that is missing or has no value adds no entry,
	 * so only the offsets the caller filled in are written.
	 *
	 * @param offsets The offsets to write; its startSentinel map must not be null.
	 * @return Setting name to value text (the decimal form of each value), X offset first, then
	 * tracks 1 to 3.
	 */
	public static Map<String, String> buildMagOffsetsMap(MagneticEncoderOffsetInfo offsets) {
		// Insertion order keeps the written settings in the same order on every call.
		Map<String, String> offsetsMap = new LinkedHashMap<String, String>();

		putValue(offsetsMap, ZebraCardSettingNames.MAG_X_OFFSET, offsets.xOffset);

		// Walked in track order rather than map order, so the result does not depend on the
		// HashMap's iteration order.
		for (TrackNumber track : TrackNumber.values()) {
			putValue(offsetsMap, getStartSentinelKey(track), offsets.startSentinel.get(track));
		}

		return offsetsMap;
	}

	/**
	 * Gets the start sentinel correction setting of a track.
	 */
	private static String getStartSentinelKey(TrackNumber track) {
		switch (track) {
		case Track1:
			return ZebraCardSettingNamesZmotif.MAG_TRACK_1_START_SENTINEL_CORRECTION;
		case Track2:
			return ZebraCardSettingNamesZmotif.MAG_TRACK_2_START_SENTINEL_CORRECTION;
		case Track3:
			return ZebraCardSettingNamesZmotif.MAG_TRACK_3_START_SENTINEL_CORRECTION;
		default:
			// Reached only if a track is added to the enum without a setting here.
			throw new IllegalArgumentException("Unsupported track: " + track);
		}
	}

	/**
	 * Adds the value of an offset under the given setting name, unless the offset or its value is
	 * null.
	 */
	private static void putValue(Map<String, String> map, String key, ParameterInfo info) {
		if (info != null && info.value != null) {
			map.put(key, info.value.toString());
		}
	}
}
