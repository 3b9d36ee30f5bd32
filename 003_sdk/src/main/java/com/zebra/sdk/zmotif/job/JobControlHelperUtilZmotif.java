/*
 * Declares getter and setter pairs for one job's card settings: card type and thickness, preheat
 * and sharpening, black-panel handling, image orientation and rotation, card source and
 * destination, data sources, magnetic stripe encoding and smart card types. Imaging and K panel
 * methods take a CardSide, so front and back are read and written separately, while per-track
 * magnetic settings travel as maps keyed by TrackNumber. Every method declares SettingsException,
 * and the methods for card type or for whole configuration objects also declare connection and
 * card errors. The interface holds no state and sets no order in which its methods must be called.
 */
package com.zebra.sdk.zmotif.job;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.containers.JobConfigInfo;
import com.zebra.sdk.common.card.containers.MagConfigInfo;
import com.zebra.sdk.common.card.containers.MagSentinel;
import com.zebra.sdk.common.card.enumerations.CardDestination;
import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.CardSource;
import com.zebra.sdk.common.card.enumerations.CoercivityType;
import com.zebra.sdk.common.card.enumerations.DataCharParity;
import com.zebra.sdk.common.card.enumerations.DataFormat;
import com.zebra.sdk.common.card.enumerations.DataSource;
import com.zebra.sdk.common.card.enumerations.ImageRotation;
import com.zebra.sdk.common.card.enumerations.KOptimizationType;
import com.zebra.sdk.common.card.enumerations.MagEncodingType;
import com.zebra.sdk.common.card.enumerations.OrientationType;
import com.zebra.sdk.common.card.enumerations.PrintOptimizationMode;
import com.zebra.sdk.common.card.enumerations.SharpeningLevel;
import com.zebra.sdk.common.card.enumerations.SmartCardType;
import com.zebra.sdk.common.card.enumerations.TrackNumber;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.settings.SettingsException;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public interface JobControlHelperUtilZmotif {

    int getCardThickness() throws SettingsException;
    /**
     * Unlike getCardThickness, both card type methods also declare ConnectionException and
     * ZebraCardException, so callers must handle a failed link to the device, not only a settings
     * error.
     */
    String getCardType() throws SettingsException, ConnectionException, ZebraCardException;
    int getColorPreheatLevel() throws SettingsException;
    SharpeningLevel getImageSharpening(CardSide side) throws SettingsException;
    KOptimizationType getKPanelOptimization(CardSide side) throws SettingsException;
    int getKPreheatLevel(CardSide side) throws SettingsException;
    Map<TrackNumber, DataFormat> getMagDataFormat() throws SettingsException;
    CardSide getMagEncodeSide() throws SettingsException;
    boolean isEnableOCPReprint() throws SettingsException;
    /**
     * This getter declares ZebraIllegalArgumentException but setKPanelOverwrite does not, so code
     * calling the getter has an extra checked exception to catch.
     */
    boolean isKPanelOverwrite(CardSide side) throws SettingsException, ZebraIllegalArgumentException;
    /**
     * Its matching getter, getPrintOptimizationMode, is declared at the end of the interface.
     */
    void setPrintOptimizationMode(PrintOptimizationMode printOptimizationMode) throws SettingsException;
    /**
     * Takes the same int that getCardThickness returns; the parameter name gives the unit as mils.
     */
    void setCardThickness(int mils) throws SettingsException;
    void setCardType(String type) throws SettingsException, ConnectionException, ZebraCardException;
    void setColorPreheatLevel(int level) throws SettingsException;
    void setEnableOCPReprint(boolean enabled) throws SettingsException;
    void setImageSharpening(CardSide side, SharpeningLevel sharpen) throws SettingsException;
    void setKPanelOptimization(CardSide side, KOptimizationType padding) throws SettingsException;
    void setKPanelOverwrite(CardSide side, boolean enable) throws SettingsException;
    void setKPreheatLevel(CardSide side, int level) throws SettingsException;
    /**
     * Applies a whole MagConfigInfo in one call instead of the single mag setters, and declares
     * every exception type used in this interface.
     */
    void setMagConfiguration(MagConfigInfo info) throws SettingsException, ConnectionException, ZebraCardException,
            ZebraIllegalArgumentException;
    /**
     * The map holds one DataFormat per TrackNumber; ZebraIllegalArgumentException is declared so
     * an implementation may refuse a map it cannot apply.
     */
    void setMagDataFormat(Map<TrackNumber, DataFormat> trackDataFormats) throws SettingsException,
            ZebraIllegalArgumentException;
    void setMagEncodeSide(CardSide side) throws SettingsException;
    CardDestination getCardDestination() throws SettingsException;
    CardSource getCardSource() throws SettingsException;
    /**
     * An EnumSet lets several DataSource values be active at once; setDataSource takes the same
     * type back.
     */
    EnumSet<DataSource> getDataSource() throws SettingsException;
    OrientationType getImageOrientation(CardSide side) throws SettingsException;
    ImageRotation getImageRotation(CardSide side) throws SettingsException;
    MagEncodingType getMagEncodingType() throws SettingsException;
    CoercivityType getMagCoercivity() throws SettingsException;
    boolean isDeleteAfter() throws SettingsException;
    boolean isMagVerification() throws SettingsException;
    void setCardDestination(CardDestination destination) throws SettingsException;
    void setCardSource(CardSource source) throws SettingsException;
    void setDataSource(EnumSet<DataSource> dataSrc) throws SettingsException;
    void setDeleteAfter(boolean delete) throws SettingsException;
    void setImageOrientation(CardSide side, OrientationType orientation) throws SettingsException;
    void setImageRotation(CardSide side, ImageRotation rotation) throws SettingsException;
    /**
     * Takes a JobConfigInfo as a single object and declares the same four exception types as
     * setMagConfiguration.
     */
    void setJobConfiguration(JobConfigInfo configuration) throws SettingsException, ConnectionException,
            ZebraCardException, ZebraIllegalArgumentException;
    void setMagCoercivity(CoercivityType coercivity) throws SettingsException;
    void setMagEncodingType(MagEncodingType type) throws SettingsException;
    void setMagVerification(boolean enable) throws SettingsException;
    /**
     * Takes a List of SmartCardType and has no matching getter in this interface.
     */
    void setSmartCardConfiguration(List<SmartCardType> types) throws SettingsException, ZebraIllegalArgumentException;
    /**
     * Each of the four map pairs from here down works alike: the getter returns one value per
     * TrackNumber, and the setter takes such a map and may throw ZebraIllegalArgumentException for
     * entries it rejects.
     */
    public Map<TrackNumber, Integer> getMagTrackDensity() throws SettingsException;
    public void setMagTrackDensity(Map<TrackNumber, Integer> densities) throws SettingsException,
                                                                            ZebraIllegalArgumentException;
    public Map<TrackNumber, MagSentinel> getMagSentinelFormat() throws SettingsException;
    public void setMagSentinelFormat(Map<TrackNumber, MagSentinel> sentinels) throws SettingsException,
                                                                                     ZebraIllegalArgumentException;
    public Map<TrackNumber, Integer> getMagBitsPerCharacter() throws SettingsException;
    public void setMagBitsPerCharacter(Map<TrackNumber, Integer> numBits) throws SettingsException,
                                                                                 ZebraIllegalArgumentException;
    public Map<TrackNumber, DataCharParity> getMagDataParity() throws SettingsException;
    public void setMagDataParity(Map<TrackNumber, DataCharParity> parities) throws SettingsException,
                                                                                   ZebraIllegalArgumentException;
    PrintOptimizationMode getPrintOptimizationMode() throws SettingsException;
}
