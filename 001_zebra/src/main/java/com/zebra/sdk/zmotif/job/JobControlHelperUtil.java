package com.zebra.sdk.zmotif.job;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.containers.JobConfigInfo;
import com.zebra.sdk.common.card.containers.MagConfigInfo;
import com.zebra.sdk.common.card.containers.MagSentinel;
import com.zebra.sdk.common.card.containers.SmartCardConfigInfo;
import com.zebra.sdk.common.card.enumerations.CardDestination;
import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.CardSource;
import com.zebra.sdk.common.card.enumerations.CoercivityType;
import com.zebra.sdk.common.card.enumerations.DataCharParity;
import com.zebra.sdk.common.card.enumerations.DataFormat;
import com.zebra.sdk.common.card.enumerations.DataSource;
import com.zebra.sdk.common.card.enumerations.EncodingType;
import com.zebra.sdk.common.card.enumerations.ImageRotation;
import com.zebra.sdk.common.card.enumerations.KOptimizationType;
import com.zebra.sdk.common.card.enumerations.OrientationType;
import com.zebra.sdk.common.card.enumerations.SharpeningLevel;
import com.zebra.sdk.common.card.enumerations.TrackNumber;
import com.zebra.sdk.settings.SettingsException;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * Job settings exposed as get/set pairs. Every method can throw SettingsException, and getCardType
 * can also throw ConnectionException. Image methods that take a CardSide read or write that side
 * only, while getColorPreheatLevel has no side and is a single value. Magnetic track settings are
 * passed as maps keyed by TrackNumber, one entry per track.
 */
public interface JobControlHelperUtil {

    /** get the card type.
     *
     * @return cardType.
     * @throws SettingsException if get failed.
     * @throws ConnectionException if the connection failed.
     */
    String getCardType() throws SettingsException, ConnectionException;

    /** set the card type.
     *
     * @param cardType.
     */
    void setCardType(String cardType) throws SettingsException;

    /** get the card thickness.
     *
     * @return card thickness.
     */
    int getCardThickness() throws SettingsException;

    /** set the card thickness.
     *
     * @param cardThickness
     */
    void setCardThickness(int cardThickness) throws SettingsException;

    /** get the card source.
     *
     * @return card source.
     * @throws SettingsException if get failed.
     */
    CardSource getCardSource() throws SettingsException;

    /** set the card source.
     *
     * @param source
     * @throws SettingsException if set failed.
     */
    void setCardSource(CardSource source) throws SettingsException;

    /** get the card destination.
     *
     * @return card destination.
     * @throws SettingsException if get failed.
     */
    CardDestination getCardDestination() throws SettingsException;

    /** set the card destination.
     *
     * @param destination.
     * @throws SettingsException if set failed.
     */
    void setCardDestination(CardDestination destination) throws SettingsException;

    /** get the data source.
     *
     * @return data source.
     * @throws SettingsException if get failed.
     */
    EnumSet<DataSource> getDataSource() throws SettingsException;

    /** set the data source.
     *
     * @param dataSource.
     */
    void setDataSource(EnumSet<DataSource> dataSource) throws SettingsException;

    /** is delete after.
     *
     * @return delete after.
     */
    boolean isDeleteAfter() throws SettingsException;

    /** set delete after.
     *
     * @param deleteAfter.
     */
    void setDeleteAfter(boolean deleteAfter) throws SettingsException;

    /** is enable OCP reprint.
     *
     * @return is enable OCP reprint.
     */
    boolean isEnableOCPReprint() throws SettingsException;

    /** set enable OCP reprint.
     *
     * @param enable
     */
    void setEnableOCPReprint(boolean enable) throws SettingsException;

    /** get the image orientation.
     *
     * @param cardSide.
     * @return orientation type.
     */
    OrientationType getImageOrientation(CardSide cardSide) throws SettingsException;

    /** set the image orientation.
     *
     * @param cardSide.
     * @param orientationType.
     * @throws SettingsException if set failed.
     */
    void setImageOrientation(CardSide cardSide, OrientationType orientationType) throws SettingsException;

    /** get the image rotation.
     *
     * @param cardSide.
     * @return image rotation.
     */
    ImageRotation getImageRotation(CardSide cardSide) throws SettingsException;

    /** set the image rotation.
     *
     * @param cardSide.
     * @param imageRotation.
     * @throws SettingsException if set failed.
     */
    void setImageRotation(CardSide cardSide, ImageRotation imageRotation) throws SettingsException;

    /** get the color preheat level.
     *
     * @return level
     */
    int getColorPreheatLevel() throws SettingsException;

    /** set the color preheat level.
     *
     * @param level.
     */
    void setColorPreheatLevel(int level) throws SettingsException;

    /** get the k panel optimization.
     *
     * @param cardSide.
     * @return type.
     */
    KOptimizationType getKPanelOptimization(CardSide cardSide) throws SettingsException;

    /** set the k panel optimization.
     *
     * @param cardSide.
     * @param optimizationType.
     */
    void setKPanelOptimization(CardSide cardSide, KOptimizationType optimizationType) throws SettingsException;

    /** is k panel overwrite.
     *
     * @param cardSide.
     * @return k panel overwrite.
     */
    boolean isKPanelOverwrite(CardSide cardSide) throws SettingsException;

    /** set k panel overwrite.
     *
     * @param cardSide.
     * @param overwrite.
     * @throws SettingsException if set failed.
     */
    void setKPanelOverwrite(CardSide cardSide, boolean overwrite) throws SettingsException;

    /** get k preheat level.
     *
     * @param cardSide.
     * @return preheat level.
     */
    int getKPreheatLevel(CardSide cardSide) throws SettingsException;

    /** set k preheat level
     *
     * @param cardSide.
     * @param level.
     * @throws SettingsException if set failed.
     */
    void setKPreheatLevel(CardSide cardSide, int level) throws SettingsException;

    /** get image sharpening.
     *
     * @param cardSide.
     * @return sharpening level.
     */
    SharpeningLevel getImageSharpening(CardSide cardSide) throws SettingsException;

    /** set image sharpening.
     *
     * @param cardSide.
     * @param sharpeningLevel.
     * @throws SettingsException if set failed.
     */
    void setImageSharpening(CardSide cardSide, SharpeningLevel sharpeningLevel) throws SettingsException;

    /** get magnetic encoding type.
     *
     * @return magnetic encoding type.
     */
    EncodingType getMagEncodingType() throws SettingsException;

    /** set magnetic encoding type.
     *
     * @param encodingType.
     */
    void setMagEncodingType(EncodingType encodingType) throws SettingsException;

    /** get magnetic coercivity.
     *
     * @return coercivity type.
     */
    CoercivityType getMagCoercivity() throws SettingsException;

    /** set magnetic coercivity.
     *
     * @param coercivityType.
     */
    void setMagCoercivity(CoercivityType coercivityType) throws SettingsException;

    /** get magnetic data format.
     *
     * @return data format.
     */
    Map<TrackNumber, DataFormat> getMagDataFormat() throws SettingsException;

    /** set magnetic data format.
     *
     * @param dataFormat.
     */
    void setMagDataFormat(Map<TrackNumber, DataFormat> dataFormat) throws SettingsException;

    /**
     * Magnetic density for each track, keyed by TrackNumber, with one Integer per track.
     */
    Map<TrackNumber, Integer> getMagTrackDensity() throws SettingsException;

    /**
     * Sets the density for each track present as a key in the map. The Integer values pair with
     * the keys exactly as getMagTrackDensity returns them.
     */
    void setMagTrackDensity(Map<TrackNumber, Integer> aoTracksDensity) throws SettingsException;

    /**
     * Start, end and format sentinel settings for each track, grouped into one MagSentinel per
     * TrackNumber key.
     */
    Map<TrackNumber, MagSentinel> getMagSentinelFormat() throws SettingsException;

    /**
     * Sets the sentinel settings of each track in the map. Each entry carries one MagSentinel for
     * its track.
     */
    void setMagSentinelFormat(Map<TrackNumber, MagSentinel> aoTracksSentinel) throws SettingsException;

    /**
     * Number of bits per encoded character for each track, keyed by TrackNumber.
     */
    Map<TrackNumber, Integer> getMagBitsPerCharacter() throws SettingsException;

    /**
     * Sets bits per character for each track given as a key. This uses the same per-track map
     * shape as the density setter.
     */
    void setMagBitsPerCharacter(Map<TrackNumber, Integer> aoTracksCharBits) throws SettingsException;

    /**
     * Character parity for each track, as a DataCharParity per TrackNumber.
     */
    Map<TrackNumber, DataCharParity> getMagDataParity() throws SettingsException;

    /**
     * Sets the parity of each track present in the map, one DataCharParity per TrackNumber key.
     */
    void setMagDataParity(Map<TrackNumber, DataCharParity> aoTracksParity) throws SettingsException;

    /** get magnetic verification.
     *
     * @return magnetic verification.
     */
    boolean isMagVerification() throws SettingsException;

    /** set magnetic verification.
     *
     * @param verification.
     */
    void setMagVerification(boolean verification) throws SettingsException;

    /** get magnetic encoding side.
     *
     * @return magnetic encoding side.
     */
    CardSide getMagEncodeSide() throws SettingsException;

    /** set magnetic encoding side.
     *
     * @param cardSide.
     */
    void setMagEncodeSide(CardSide cardSide) throws SettingsException;

    /** set smart card configuration information.
     *
     * @param smartCardConfigInfo.
     */
    void setSmartCardConfiguration(List<SmartCardConfigInfo> smartCardConfigInfo) throws SettingsException;

    /** set magnetic encode configuration information.
     *
     * @param magConfigInfo.
     */
    void setMagConfiguration(MagConfigInfo magConfigInfo) throws SettingsException;

    /** set job configuration information.
     *
     * @param jobConfigInfo.
     */
    void setJobConfiguration(JobConfigInfo jobConfigInfo) throws SettingsException;
}
