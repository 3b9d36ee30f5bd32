package com.zebra.sdk.zxp.job;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.containers.JobConfigInfo;
import com.zebra.sdk.common.card.containers.ParameterInfo;
import com.zebra.sdk.common.card.containers.SmartCardConfigInfo;
import com.zebra.sdk.common.card.enumerations.CardDestination;
import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.CardSource;
import com.zebra.sdk.common.card.enumerations.CoercivityType;
import com.zebra.sdk.common.card.enumerations.DataSource;
import com.zebra.sdk.common.card.enumerations.EncodingType;
import com.zebra.sdk.common.card.enumerations.MonoConversionType;
import com.zebra.sdk.common.card.enumerations.RibbonPanelType;
import com.zebra.sdk.settings.SettingsException;

import java.util.EnumSet;
import java.util.List;

/**
 * This interface defines the methods that can be used on a ZXP Series printer to affect the Job Control settings.
 * Refer to your printer's {@code SGD Manual}for information on specific settings and values.
 */
public interface JobControlHelperUtilZxp {

    /**
     * Set the monochrome conversion settings for the passed in CardSide.
     *
     * @param side - the side of the monochrome settings to set
     * @param type - the monochrome conversion Type
     * @throws SettingsException - if a Settings Update error occurs.
     */
    void setMonochromeConversion(CardSide side, MonoConversionType type) throws SettingsException;

    /**
     * Gets the monochrome conversion settings for the passed in CardSide.
     *
     * @param side - the side of the monochrome settings to get
     * @return {@link MonoConversionType} - the monochrome conversion type for the given side.
     * @throws SettingsException - if a Settings Update error occurs.
     */
    MonoConversionType getMonochromeConversion(CardSide side) throws SettingsException;

    /**
     * Set the Card Source for the printer.
     *
     * @param source - the location from which cards are picked
     * @throws SettingsException - if a Settings Update error occurs.
     */
    void setCardSource(CardSource source) throws SettingsException;

    /**
     * Get the Card Source for the printer.
     *
     * @return {@link CardSource} - the location from which cards are picked
     * @throws SettingsException - if a Settings Update error occurs.
     */
    CardSource getCardSource() throws SettingsException;

    /**
     * Set the card destination of the printer.
     *
     * @param destination - the destination to complete the card to
     * @throws SettingsException - if a Settings Update error occurs.
     */
    void setCardDestination(CardDestination destination) throws SettingsException;

    /**
     * Gets the card destination of the printer.
     *
     * @return {@link CardDestination} - the location to which cards will be completed
     * @throws SettingsException - if a Settings Update error occurs.
     */
    CardDestination getCardDestination() throws SettingsException;

    /**
     * Set the Data Source of the printer.
     *
     * @param sources - the data source for an external data source print
     * @throws SettingsException - if a Settings Update error occurs.
     */
    void setDataSource(EnumSet<DataSource> sources) throws SettingsException;

    /**
     * Gets the Data Source of the printer.
     *
     * @return - {@link DataSource} - the data source configured in the printer
     * @throws SettingsException - if a Settings Update error occurs.
     */
    EnumSet<DataSource> getDataSource() throws SettingsException;

    /**
     * Sets the Smart Card configuration settings specified in the passed in list.
     *
     * @param config - the list of settings to Modify
     * @throws SettingsException - if a Settings Update error occurs
     */
    void setSmartCardConfiguration(List<SmartCardConfigInfo> config) throws SettingsException, ConnectionException;

    /**
     * Set the Job Configuration of the printer.
     *
     * @param jobConfig - the job configuration settings to set
     * @throws SettingsException - if a Settings Update error occurs
     */
    void setJobConfiguration(JobConfigInfo jobConfig) throws SettingsException;

    /**
     * Set the option to delete the job from the spooler when done.
     *
     * @param delete - whether to delete the job after printing
     */
    void setDeleteAfter(boolean delete) throws SettingsException;

    /**
     * Gets the option to delete the job from the spooler when done.
     *
     * @return whether to delete job after printing
     * @throws SettingsException - if a Settings Update error occurs
     */
    boolean isDeleteAfter() throws SettingsException;

    /**
     * Set the mag encoding type.
     *
     * @param type - the encoding type according to ANSI or ISO standards
     * @throws SettingsException - if job control for mag type is not available
     * @throws SettingsException - See other SettingsException description for additional detail.
     */
    void setMagEncodingType(EncodingType type) throws SettingsException, ConnectionException;

    /**
     * Get the mag encoding type.
     *
     * @return the encoding type.
     * @throws SettingsException - if job control for mag type is not available
     * @throws SettingsException - See other SettingsException description for additional detail.
     */
    EncodingType getMagEncodingType() throws SettingsException, ConnectionException;

    /**
     * Set the mag coercivity type.
     *
     * @param coercivity - the coercivity of the encoding type
     * @throws SettingsException - if job control for mag type is not available
     * @throws SettingsException - See other SettingsException description for additional detail.
     */
    void setMagCoercivity(CoercivityType coercivity) throws SettingsException, ConnectionException;

    /**
     * Get the mag coercivity type.
     *
     * @return the coercivity type.
     * @throws SettingsException - if job control for mag type is not available
     * @throws SettingsException - See other SettingsException description for additional detail.
     */
    CoercivityType getMagCoercivity() throws SettingsException, ConnectionException;

    /**
     * Set whether mag verification should be done.
     *
     * @param verify - whether mag verification should be performed
     * @throws SettingsException - if job control for mag type is not available
     * @throws SettingsException - See other SettingsException description for additional detail.
     */
    void setMagVerification(boolean verify) throws SettingsException, ConnectionException;

    /**
     * Gets whether mag verification should be done.
     *
     * @return whether mag verification should be performed
     * @throws SettingsException - if job control for mag type is not available
     * @throws SettingsException - See other SettingsException description for additional detail.
     */
    boolean isMagVerification() throws SettingsException, ConnectionException;

    /**
     * Sets the ribbon panel type intensity for the passed in Card side.
     *
     * @param side           - the side of the ribbon panel
     * @param ribbonPanelType- the ribbon panel type
     * @param newIntensitySetting - the panel intensity setting to set
     * @throws SettingsException - if a Settings Update error occurs
     */
    void setRibbonPanelIntensity(CardSide side, RibbonPanelType ribbonPanelType, int newIntensitySetting)
            throws SettingsException;

    /**
     * Gets the ribbon panel intensity for the passed in side and ribbon panel type.
     *
     * @param side the side of the card to get the ribbon panel intensity on
     * @param ribbonPanelType the type of ribbon panel
     * @return {@link ParameterInfo} object with information for ribbon panel intensity
     * @throws SettingsException - if the ribbon panel type or card side is invalid than this exception will be thrown
     * <p>
     * Parsing to an int for the actual value could trigger a {@link NumberFormatException}
     * </p>
     */
    ParameterInfo getRibbonPanelIntensity(CardSide side, RibbonPanelType ribbonPanelType)
            throws SettingsException;
}
