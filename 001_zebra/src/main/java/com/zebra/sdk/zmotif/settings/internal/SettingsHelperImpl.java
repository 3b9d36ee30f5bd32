/*
 * Reads and writes ZMotif card printer settings, mostly by setting key. Getters that need a live
 * session take two named mutex locks, open the connection, read a Setting through the
 * ZMotifSettings object, turn it into a ParameterInfo or string, and then always close the socket
 * and release the locks in a finally block. Most setters and some getters instead hand a key and
 * value to the printer's own getSettingValue, setSetting or setSettings calls. The lock fields are
 * shared instance state. They hold a lock only between lockMutexes and releaseMutexLocks, so the
 * two must bracket each session.
 */
package com.zebra.sdk.zmotif.settings.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.comm.internal.Error;
import com.zebra.sdk.common.card.containers.CardTypeInfo;
import com.zebra.sdk.common.card.containers.MagneticEncoderOffsetInfo;
import com.zebra.sdk.common.card.containers.NetworkInfo;
import com.zebra.sdk.common.card.containers.OCPSettings;
import com.zebra.sdk.common.card.containers.ParameterInfo;
import com.zebra.sdk.common.card.containers.WirelessNetworkInfo;
import com.zebra.sdk.common.card.enumerations.CalibrationTable;
import com.zebra.sdk.common.card.enumerations.CapabilitiesType;
import com.zebra.sdk.common.card.enumerations.CleaningPath;
import com.zebra.sdk.common.card.enumerations.CustomCard;
import com.zebra.sdk.common.card.enumerations.ErrorControlLevel;
import com.zebra.sdk.common.card.enumerations.LaminatorOffsetType;
import com.zebra.sdk.common.card.enumerations.OCPLanguage;
import com.zebra.sdk.common.card.enumerations.PanelType;
import com.zebra.sdk.common.card.enumerations.Timeout;
import com.zebra.sdk.common.card.enumerations.TrackNumber;
import com.zebra.sdk.common.card.enumerations.TransferTemperatureType;
import com.zebra.sdk.common.card.enumerations.TransferType;
import com.zebra.sdk.common.card.mutex.internal.MutexLock;
import com.zebra.sdk.common.card.printer.ZebraCardPrinter;
import com.zebra.sdk.common.card.settings.internal.SettingsUtil;
import com.zebra.sdk.common.card.utilities.internal.Utilities;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.zmotif.comm.internal.CommandHelperUtil;
import com.zebra.sdk.zmotif.comm.internal.ZMCBase;
import com.zebra.sdk.zmotif.comm.internal.ZMTPrn;
import com.zebra.sdk.zmotif.common.internal.ValidatorUtil;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCJobType;
import com.zebra.sdk.zmotif.printer.internal.ZebraPrinterZmotif;
import com.zebra.sdk.zmotif.settings.SettingsHelperUtil;
import com.zebra.sdk.zmotif.xml.internal.XmlParser;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Implementation class for SettingsHelper.
 */
public class SettingsHelperImpl implements SettingsHelperUtil {

    /**
     * The printer passed to the constructor; the other collaborators below are taken from it.
     */
    private ZebraCardPrinter printer = null;
    /**
     * Low-level device object used for raw commands (configuration, capabilities, job sending) and
     * for closing the socket in every finally block.
     */
    private ZMTPrn devPrinter = null;
    private CommandHelperUtil helpers = null;
    private Connection connection = null;
    /**
     * Settings accessor from the printer; every use casts it to ZMotifSettings to call
     * getSettingById, getAllSettings, setSettings or setSettingValues.
     */
    private SettingsUtil settings = null;
    /**
     * Holds the atomic-operation lock between lockMutexes and releaseMutexLocks, and is null
     * otherwise.
     */
    private MutexLock atomicOperationLock = null;
    /**
     * Holds the symbolic lock between lockMutexes and releaseMutexLocks; releaseMutexLocks relies
     * on null meaning "not held".
     */
    private MutexLock symbolicLock = null;

    /**
     * Passed as the last argument of every CommandHelperUtil.checkForError call in this class.
     */
    private final static boolean IGNORE_ALARMS = true;

    /**
     * Creates a settings helper for the given printer.
     *
     * @param pPrinter the ZMotif printer whose settings are accessed.
     */
    public SettingsHelperImpl(ZebraCardPrinter pPrinter) {
        this.printer = pPrinter;
        // The printer must be a ZebraPrinterZmotif, because the next three lines cast to it; any
        // other ZebraCardPrinter fails here with a ClassCastException.
        this.connection = this.printer.getConnection();
        this.devPrinter = ((ZebraPrinterZmotif) this.printer).getZmtPrinter();
        this.helpers = ((ZebraPrinterZmotif) this.printer).getHelpers();
        this.settings = ((ZebraPrinterZmotif) this.printer).getSettings();
    }

    private void ATOMIC_OPERATION() throws Error {
        // The lock name is built from the connection's simple name, so two helpers on the same
        // connection use the same name.
        this.atomicOperationLock = new MutexLock("Global_ZXP-AtomicOperation-" + this.connection.getSimpleConnectionName());
    }

    private void SYMBOLIC_LOCK() throws Error {
        // Unlike the atomic lock, this name is built from connection.toString(), not from the
        // simple connection name.
        this.symbolicLock = new MutexLock("Global_ZXP-Mutex-" + this.connection.toString());
    }

    /**
     * Acquires the symbolic and atomic operation locks. Locks are kept until {@link #releaseMutexLocks()} is called.
     *
     * @throws Error
     */
    private void lockMutexes() throws Error {
        // The symbolic lock is taken before the atomic one. If ATOMIC_OPERATION throws, the
        // symbolic lock is already stored in its field, so the caller's finally can still release
        // it.
        this.SYMBOLIC_LOCK();
        this.ATOMIC_OPERATION();
    }

    /**
     * Releases the symbolic and atomic operation locks.
     */
    private void releaseMutexLocks() {
        // Each lock is checked for null. This lets the method run from any finally block, even
        // when lockMutexes failed partway or was never reached, and calling it twice does nothing
        // the second time.
        if (this.symbolicLock != null) {
            this.symbolicLock.unlock();
            // Clearing the field keeps a later release from unlocking the same lock again.
            this.symbolicLock = null;
        }
        if (this.atomicOperationLock != null) {
            this.atomicOperationLock.unlock();
            this.atomicOperationLock = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    public ParameterInfo getHeadResistance() throws SettingsException {
        // The Error object collects any failure for this call. Its description becomes the
        // SettingsException message in the Error catch below.
        Error err = new Error("getHeadResistance");
        ParameterInfo _tm = new ParameterInfo();
        try {
            // Lock atomic mutexes
            lockMutexes();

            // Open the connection.
            this.connection.open();

            // The setting is read while both locks are held and the connection is open. The
            // finally block closes the socket and releases the locks on success and on failure
            // alike.
            Setting setting = ((ZMotifSettings) this.settings).getSettingById("imaging_parameters.printhead_resistance", err);
            Utilities.settingToParameterInfo(_tm, setting);
        } catch (Error e) {
            // Device-side Error failures are reported with their description; all other exceptions
            // are reported with their own message.
            throw new SettingsException(e.getDesc());
        } catch (Exception e) {
            throw new SettingsException(e.getMessage());
        } finally {
            // Close the connection.
            this.devPrinter.closeSocket();

            // Unlock previously acquired mutex locks.
            this.releaseMutexLocks();
        }
        return _tm;
    }

    /**
     * {@inheritDoc}
     */
    public void setHeadResistance(int resistance) throws SettingsException {
        // Setters like this one go through the printer's setSetting with the value as a decimal
        // string, for example 1200 becomes "1200", and take no locks in this class.
        this.printer.setSetting("imaging_parameters.printhead_resistance", Integer.toString(resistance));
    }

    /**
     * {@inheritDoc}
     */
    public NetworkInfo getNetworkParameters() throws SettingsException {
        NetworkInfo _networkInfo = new NetworkInfo();
        // All setting values are fetched in one call and NetworkParametersUtil picks out the
        // network fields, so no per-key lookups are made here.
        NetworkParametersUtil.populateNetworkInfo(_networkInfo, this.printer.getAllSettingValues());
        return _networkInfo;
    }

    /**
     * {@inheritDoc}
     */
    public ParameterInfo getCleaningInterval(CleaningPath cleaningPath) throws SettingsException {
        Error err = new Error("getCleaningInterval");
        ParameterInfo info = new ParameterInfo();
        try {
            // Lock atomic mutexes
            this.lockMutexes();

            // Open the connection.
            this.connection.open();

            // The cleaning path is mapped to a setting key. The same mapping is used by
            // setCleaningInterval, so get and set address the same key.
            String cleaningParamKeyName = CleaningParametersUtil.getCleaningParamKeyName(cleaningPath);
            Setting setting = ((ZMotifSettings) this.settings).getSettingById(cleaningParamKeyName, err);

            Utilities.settingToParameterInfo(info, setting);
        } catch (Error e) {
            throw new SettingsException(e.getDesc());
        } catch (Exception e) {
            throw new SettingsException(e.getMessage());
        } finally {
            // Close the connection.
            this.devPrinter.closeSocket();

            // Unlock previously acquired mutex locks.
            this.releaseMutexLocks();
        }
        return info;
    }

    /**
     * {@inheritDoc}
     */
    public void setCleaningInterval(CleaningPath cleaningPath, int interval) throws SettingsException {
        // Uses the same key mapping as getCleaningInterval; the interval is written as a decimal
        // string.
        String cleaningParamKeyName = CleaningParametersUtil.getCleaningParamKeyName(cleaningPath);
        this.printer.setSetting(cleaningParamKeyName, Integer.toString(interval));
    }

    /**
     * {@inheritDoc}
     */
    public ParameterInfo getSmartCardOffset() throws SettingsException {
        Error err = new Error("getSmartCardOffset");
        ParameterInfo p = new ParameterInfo();
        try {
            // Lock atomic mutexes
            this.lockMutexes();

            // Open the connection.
            this.connection.open();

            // The smart card offset is the X offset stored under the mech_adjustments group.
            Setting setting = ((ZMotifSettings) this.settings).getSettingById("mech_adjustments.card_smart_card_x_offset", err);
            Utilities.settingToParameterInfo(p, setting);
        } catch (Error e) {
            throw new SettingsException(e.getDesc());
        } catch (Exception e) {
            throw new SettingsException(e.getMessage());
        } finally {
            // Close the connection.
            this.devPrinter.closeSocket();

            // Unlock previously acquired mutex locks.
            this.releaseMutexLocks();
        }
        return p;
    }

    /**
     * {@inheritDoc}
     */
    public void setSmartCardOffset(int offset) throws SettingsException {
        this.printer.setSetting("mech_adjustments.card_smart_card_x_offset", Integer.toString(offset));
    }

    /**
     * {@inheritDoc}
     */
    public MagneticEncoderOffsetInfo getMagneticEncoderOffsets() throws SettingsException {
        Error err = new Error("getMagneticEncoderOffsets");
        MagneticEncoderOffsetInfo magneticEncoderOffsets = new MagneticEncoderOffsetInfo();
        // The start-sentinel map is created before the try, so it exists even before any track is
        // read; it is filled in the fixed order Track1, Track2, Track3.
        magneticEncoderOffsets.startSentinel = new HashMap<TrackNumber, ParameterInfo>();
        try {
            // Lock atomic mutexes
            this.lockMutexes();

            // Open the connection.
            this.connection.open();

            // A new, empty Response is passed to checkForError, which then inspects the Error that
            // throwOnNoMagEncoder may have set.
            ZMCBase.Response response = new ZMCBase.Response();

            // Stops with an error when the printer has no magnetic encoder, before any offset keys
            // are read.
            this.helpers.throwOnNoMagEncoder(err);
            CommandHelperUtil.checkForError(err, response, IGNORE_ALARMS);

            ParameterInfo xOffset = new ParameterInfo();
            Setting setting = ((ZMotifSettings) this.settings).getSettingById("mech_adjustments.card_mag_x_offset", err);
            Utilities.settingToParameterInfo(xOffset, setting);
            magneticEncoderOffsets.xOffset = xOffset;

            ParameterInfo track1 = new ParameterInfo();
            setting = ((ZMotifSettings) this.settings).getSettingById("mag_start_sentinel_corrections.track1", err);
            // settingToParameterInfo fills track1 and returns a ParameterInfo, and that return
            // value is what goes into the map under Track1.
            magneticEncoderOffsets.startSentinel.put(TrackNumber.Track1, Utilities.settingToParameterInfo(track1, setting));

            ParameterInfo track2 = new ParameterInfo();
            setting = ((ZMotifSettings) this.settings).getSettingById("mag_start_sentinel_corrections.track2", err);
            magneticEncoderOffsets.startSentinel.put(TrackNumber.Track2, Utilities.settingToParameterInfo(track2, setting));

            ParameterInfo track3 = new ParameterInfo();
            setting = ((ZMotifSettings) this.settings).getSettingById("mag_start_sentinel_corrections.track3", err);
            magneticEncoderOffsets.startSentinel.put(TrackNumber.Track3, Utilities.settingToParameterInfo(track3, setting));

        } catch (Error e) {
            throw new SettingsException(e.getDesc());
        } catch (ConnectionException e) {
            throw new SettingsException(e.getMessage());
        } finally {
            // Close the connection.
            this.devPrinter.closeSocket();

            // Unlock previously acquired mutex locks.
            this.releaseMutexLocks();
        }

        return magneticEncoderOffsets;
    }

    /**
     * {@inheritDoc}
     */
    public void setMagneticEncoderOffsets(MagneticEncoderOffsetInfo settings) throws SettingsException {
        // This collects failures from the session and encoder checks and from the final write.
        Error err = new Error("setMagneticEncoderOffsets");
        try {
            // Lock atomic mutexes
            this.lockMutexes();

            // Open the connection.
            this.connection.open();

            // The null checks run after locking and opening. Their SettingsException is caught by
            // the generic catch below and rethrown with the same message, and the socket is closed
            // on the way out.
            if (settings == null) {
                throw new SettingsException("MagneticEncoderOffsets cannot be null.");
            }

            if (settings.startSentinel == null) {
                throw new SettingsException("MagneticEncoderOffsets.StartSentinel cannot be null");
            }

            // Check if the device is in session
            this.helpers.isDeviceInSession(err);

            this.helpers.throwOnNoMagEncoder(err);
            // A null response is passed to checkForError here, unlike the getters, which supply a
            // fresh Response.
            CommandHelperUtil.checkForError(err, null, IGNORE_ALARMS);
            // The offset object is turned into key/value pairs and written in a single
            // setSettingValues call, so the X offset and all track corrections travel together.
            Map<String, String> settingsMap = MagEncoderParametersUtil.buildMagOffsetsMap(settings);
            ((ZMotifSettings) this.settings).setSettingValues(settingsMap, err);
        } catch (Error e) {
            throw new SettingsException(e.getDesc());
        } catch (Exception e) {
            throw new SettingsException(e.getMessage());
        } finally {
            // Close the connection.
            this.devPrinter.closeSocket();

            // Unlock previously acquired mutex locks.
            this.releaseMutexLocks();
        }
    }

    /**
     * {@inheritDoc}
     */
    public String getConfiguration() throws SettingsException {
        Error err = new Error("getConfiguration");
        String config = "";
        try {
            // Lock atomic mutexes
            this.lockMutexes();

            // Open the connection.
            this.connection.open();

            ZMCBase.Response response = new ZMCBase.Response();
            // Fixed 81920-byte receive buffer; response.dataLength gives how many of those bytes
            // the device filled.
            byte[] result = new byte[81920];
            this.devPrinter.getConfiguration(result, result.length, response, err);
            CommandHelperUtil.checkForError(err, response, IGNORE_ALARMS);
            // Only the first dataLength bytes are decoded, using the platform default charset. The
            // return runs after the finally block has closed the socket and released the locks.
            return new String(result, 0, response.dataLength);
        } catch (Error e) {
            throw new SettingsException(e.getDesc());
        } catch (ConnectionException e) {
            throw new SettingsException(e.getMessage());
        } finally {
            // Close the connection.
            this.devPrinter.closeSocket();

            // Unlock previously acquired mutex locks.
            this.releaseMutexLocks();
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setConfiguration(String xmlConfiguration) throws SettingsException {
        Error err = new Error("setConfiguration");
        try {
            // Lock atomic mutexes
            this.lockMutexes();

            // Open the connection.
            this.connection.open();

            // Check if the device is in session
            this.helpers.isDeviceInSession(err);

            // Argument validation runs only after the session check, so an in-session device is
            // reported even for an empty argument; the SettingsException thrown here is rewrapped
            // by the generic catch.
            if (xmlConfiguration == null || xmlConfiguration.isEmpty()) {
                throw new SettingsException("Argument 'xmlConfiguration' is empty or null.");
            }

            // The XML text is parsed into setting keys and values, then applied through
            // setSettings on the ZMotifSettings object.
            Map<String, String> settingsMap = XmlParser.buildSettingsMap(xmlConfiguration);
            ((ZMotifSettings) this.settings).setSettings(settingsMap, err);
        } catch (Error e) {
            throw new SettingsException(e.getDesc());
        } catch (Exception e) {
            throw new SettingsException(e.getMessage());
        } finally {
            // Close the connection.
            this.devPrinter.closeSocket();

            // Unlock previously acquired mutex locks.
            this.releaseMutexLocks();
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setNetworkParameters(NetworkInfo networkInfo) throws SettingsException {
        // A null argument is rejected before any map is built or anything is sent to the printer.
        if (networkInfo == null) {
            throw new SettingsException("NetworkInfo cannot be null.");
        }
        // All network fields become one key/value map and are written in one setSettings call.
        Map<String, String> map = NetworkParametersUtil.buildNetworkParametersMap(networkInfo);
        this.printer.setSettings(map);
    }

    /**
     * {@inheritDoc}
     */
    public WirelessNetworkInfo getWirelessParameters() throws SettingsException {
        WirelessNetworkInfo _wirelessNetworkInfo = new WirelessNetworkInfo();
        // Like getNetworkParameters, this fills the result from a single read of all setting
        // values.
        WirelessParametersUtil.populateWirelessNetworkInfo(_wirelessNetworkInfo, this.printer.getAllSettingValues());
        return _wirelessNetworkInfo;
    }

    /**
     * {@inheritDoc}
     */
    public void setWirelessParameters(WirelessNetworkInfo wirelessInfo) throws SettingsException {
        if (wirelessInfo == null) {
            throw new SettingsException("WirelessNetworkInfo cannot be null.");
        }
        // Validation runs before the map is built, so invalid wireless parameters fail without
        // anything being written.
        ValidatorUtil.validateWirelessParameters(wirelessInfo);
        Map<String, String> map = WirelessParametersUtil.buildWirelessParametersMap(wirelessInfo);
        this.printer.setSettings(map);
    }

    /**
     * {@inheritDoc}
     */
    public ParameterInfo getPanelPowerLevel(PanelType panelType) throws SettingsException {
        Error err = new Error("getPanelPowerLevel");
        ParameterInfo powerLevel = new ParameterInfo();
        try {
            // Lock atomic mutexes
            this.lockMutexes();

            // Open the connection.
            this.connection.open();

            // The panel type selects the setting key; setPanelPowerLevel uses the same mapping.
            String panelPowerLevelKey = PanelParametersUtil.getPanelPowerLevelKey(panelType);

            Setting setting = ((ZMotifSettings) this.settings).getSettingById(panelPowerLevelKey, err);
            Utilities.settingToParameterInfo(powerLevel, setting);
        } catch (Error e) {
            throw new SettingsException(e.getDesc());
        } catch (Exception e) {
            throw new SettingsException(e.getMessage());
        } finally {
            // Close the connection.
            this.devPrinter.closeSocket();

            // Unlock previously acquired mutex locks.
            this.releaseMutexLocks();
        }
        return powerLevel;
    }

    /**
     * {@inheritDoc}
     */
    public void setPanelPowerLevel(PanelType panelType, byte powerLevel) throws SettingsException {
        String panelPowerLevelKey = PanelParametersUtil.getPanelPowerLevelKey(panelType);

        // The byte is written in decimal, so a power level of 25 becomes "25".
        this.printer.setSetting(panelPowerLevelKey, Byte.toString(powerLevel));
    }

    /**
     * {@inheritDoc}
     */
    public OCPSettings getOCPParameters() throws SettingsException {
        Error err = new Error("getOCPParameters");
        OCPSettings settings = new OCPSettings();

        // This read takes no locks and opens no connection here, and it sits outside the try
        // block, so failures from it are not converted by the catches below.
        Setting contrastSetting = ((ZMotifSettings) this.settings).getSettingById("lcd_contrast", err);
        // The existing contrast field is passed in to be filled, and the method's return value is
        // stored back into settings.contrast.
        settings.contrast = Utilities.settingToParameterInfo(settings.contrast, contrastSetting);

        try {
            // Enum valueOf is used, so the stored language string must match an OCPLanguage
            // constant name exactly, including case.
            settings.language = OCPLanguage.valueOf(this.printer.getSettingValue("ocp_language.name"));
        } catch (ConnectionException e) {
            throw new SettingsException(e.getMessage());
        } catch (ZebraIllegalArgumentException e) {
            throw new SettingsException(e.getMessage());
        }

        return settings;
    }

    /**
     * {@inheritDoc}
     */
    public void setOCPParameters(OCPSettings ocpSettings) throws SettingsException {
        if (ocpSettings == null) {
            throw new SettingsException("OCPSettings cannot be null.");
        }

        // OCP settings are written as one map through the printer's setSettings call.
        Map<String, String> map = OcpParametersUtil.buildOcpParametersMap(ocpSettings);
        this.printer.setSettings(map);
    }

    /**
     * {@inheritDoc}
     */
    public ParameterInfo getTransferTemperatureOffset(TransferTemperatureType settingType) throws SettingsException {
        Error err = new Error("getTransferTemperatureOffset");
        ParameterInfo tempSetting = new ParameterInfo();
        try {
            // Lock atomic mutexes
            this.lockMutexes();

            // Open the connection.
            this.connection.open();

            // The temperature type selects the setting key; setTransferTemperatureOffset maps it
            // the same way.
            String transferTemperatureOffsetKey = TransferParametersUtil.getTransferTemperatureOffsetKey(settingType);

            Setting setting = ((ZMotifSettings) this.settings).getSettingById(transferTemperatureOffsetKey, err);
            Utilities.settingToParameterInfo(tempSetting, setting);
        } catch (Error e) {
            throw new SettingsException(e.getDesc());
        } catch (Exception e) {
            throw new SettingsException(e.getMessage());
        } finally {
            // Close the connection.
            this.devPrinter.closeSocket();

            // Unlock previously acquired mutex locks.
            this.releaseMutexLocks();
        }
        return tempSetting;
    }

    /**
     * {@inheritDoc}
     */
    public void setTransferTemperatureOffset(TransferTemperatureType settingType, int offset) throws SettingsException {
        String transferTemperatureOffsetKey = TransferParametersUtil.getTransferTemperatureOffsetKey(settingType);

        this.printer.setSetting(transferTemperatureOffsetKey, Integer.toString(offset));
    }

    /**
     * {@inheritDoc}
     */
    public CardTypeInfo getCustomCardConfiguration(CustomCard customCard) throws SettingsException {
        // Every setting is fetched first; CustomCardUtil then picks out the fields that start with
        // the chosen card prefix.
        Map<String, Setting> settingsMap = ((ZMotifSettings) this.settings).getAllSettings();
        String customField = null;
        // A null customCard throws NullPointerException at this switch.
        switch (customCard) {
            // Custom1 maps to the cards.card[1]. prefix and Custom2 to cards.card[2]., so for
            // example Custom2 reads keys such as cards.card[2].<field>.
            case Custom1:
                customField = "cards.card[1].";
                break;
            case Custom2:
                customField = "cards.card[2].";
                break;
            // Any other value leaves customField null, and that null is passed on to
            // populateCustomCardInfo unchanged.
            default:
                break;
        }
        return CustomCardUtil.populateCustomCardInfo(settingsMap, customField);
    }

    /**
     * {@inheritDoc}
     */
    public void setCustomCardConfiguration(CardTypeInfo cardInfo) throws SettingsException {
        if (cardInfo == null) {
            throw new SettingsException("CardTypeInfo cannot be null.");
        }

        String GROUP = null;

        // The card type is matched by its byte value: 0x00 selects card slot 1 and 0x01 selects
        // slot 2. Any other byte leaves GROUP null.
        if (cardInfo.type.byteValue() == 0x00)   // Custom1
        {
            GROUP = "cards.card[1].";
        } else if (cardInfo.type.byteValue() == 0x01)   // Custom2
        {
            GROUP = "cards.card[2].";
        }

        Map<String, String> settings = CustomCardUtil.buildCustomCardSettingsMap(GROUP, cardInfo);
        // Settings are sent only when the built map has at least one entry, so an empty or null
        // map writes nothing.
        if (settings != null && settings.size() > 0) {
            this.printer.setSettings(settings);
        }
    }

    /**
     * {@inheritDoc}
     */
    public ErrorControlLevel getErrorControlLevel() throws SettingsException {
        ErrorControlLevel level = null;
        try {
            // The raw error_control string is converted by ErrorControlLevel.fromString; a failure
            // in that lookup or in the read is reported as SettingsException.
            level = ErrorControlLevel.fromString(this.printer.getSettingValue("error_control"));
        } catch (ConnectionException e) {
            throw new SettingsException(e.getMessage());
        } catch (ZebraIllegalArgumentException e) {
            throw new SettingsException(e.getMessage());
        }

        return level;
    }

    /**
     * {@inheritDoc}
     */
    public void setErrorControlLevel(ErrorControlLevel value) throws SettingsException {
        // The enum's getValue() string is written as-is; a null value throws NullPointerException
        // before anything is sent.
        this.printer.setSetting("error_control", value.getValue());
    }

    /**
     * {@inheritDoc}
     */
    public Timeout getStandbyTimeout() throws SettingsException {
        Timeout timeout = null;
        try {
            // Read through the printer without this class's locks, then converted from its string
            // form by Timeout.fromString.
            timeout = Timeout.fromString(this.printer.getSettingValue("standby_timeout"));
        } catch (ConnectionException e) {
            throw new SettingsException(e.getMessage());
        } catch (ZebraIllegalArgumentException e) {
            throw new SettingsException(e.getMessage());
        }

        return timeout;
    }

    /**
     * {@inheritDoc}
     */
    public void setStandbyTimeout(Timeout timeout) throws SettingsException {
        this.printer.setSetting("standby_timeout", timeout.getValue());
    }

    /**
     * {@inheritDoc}
     */
    public String getCapabilities(CapabilitiesType capabilitiesType) throws SettingsException {
        Error err = new Error("getCapabilities");
        String capabilities = "";
        try {
            // Lock atomic mutexes
            this.lockMutexes();

            // Open the connection.
            this.connection.open();

            // The device writes up to 81920 bytes, and only response.dataLength of them are turned
            // into the returned string.
            byte[] buffer = new byte[81920]; // 80 KB buffer
            ZMCBase.Response response = new ZMCBase.Response();
            // The capabilities type is sent as its numeric value from getValue(), together with
            // the buffer and its length.
            this.devPrinter.getCapabilities(capabilitiesType.getValue(), buffer, buffer.length, response, err);
            CommandHelperUtil.checkForError(err, response, IGNORE_ALARMS);

            // Construct string from returned bytes
            capabilities = new String(buffer, 0, response.dataLength);
        } catch (Error e) {
            throw new SettingsException(e.getDesc());
        } catch (Exception e) {
            throw new SettingsException(e.getMessage());
        } finally {
            // Close the connection.
            this.devPrinter.closeSocket();

            // Unlock previously acquired mutex locks.
            this.releaseMutexLocks();
        }

        return capabilities;
    }

    /**
     * {@inheritDoc}
     */
    public void setCleanWarningThreshold(int value) throws SettingsException {
        // Writes the same key that getCleanWarningThreshold reads.
        this.printer.setSetting("cleaning_thresholds.pre_warning", Integer.toString(value));
    }

    /**
     * {@inheritDoc}
     */
    public ParameterInfo getCleanWarningThreshold() throws SettingsException {
        // Unlike the other ParameterInfo getters, this one takes no locks and does not open or
        // close the connection itself.
        Error err = new Error("getCleanWarningThreshold");
        try {
            // Get the threshold setting
            Setting setting = ((ZMotifSettings) this.settings).getSettingById("cleaning_thresholds.pre_warning", err);

            // Parse the returned value into a ParameterInfo object.
            return Utilities.settingToParameterInfo(setting);
        } catch (NumberFormatException ne) {
            throw new SettingsException(ne.getMessage());
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setActiveLUTTable(CalibrationTable lutIndex) throws SettingsException {
        // The table's integer value is written in decimal; getActiveLUTTable reverses this with
        // parseInt and fromInteger.
        this.printer.setSetting("cal_luts.active_lut", Integer.toString(lutIndex.getValue()));
    }

    /**
     * {@inheritDoc}
     */
    public CalibrationTable getActiveLUTTable() throws SettingsException {
        CalibrationTable table = null;
        try {
            // The stored value is parsed as an integer before lookup, so "2" becomes 2 and then
            // CalibrationTable.fromInteger(2). Text that is not a number raises
            // NumberFormatException, which is reported as SettingsException.
            table = CalibrationTable.fromInteger(Integer.parseInt(this.printer.getSettingValue("cal_luts.active_lut")));
        } catch (NumberFormatException nfe) {
            throw new SettingsException(nfe.getMessage());
        } catch (ConnectionException ce) {
            throw new SettingsException(ce.getMessage());
        } catch (ZebraIllegalArgumentException ile) {
            throw new SettingsException(ile.getMessage());
        }

        return table;
    }

    /**
     * {@inheritDoc}
     */
    public void loadCalibrationTableData(String xmlCalibrationData) throws SettingsException {
        Error err = new Error("loadCalibrationTableData");
        try {
            // Lock atomic mutexes
            this.lockMutexes();

            // Open the connection.
            this.connection.open();

            // The empty-argument case is recorded on the Error object with code 65008 and thrown
            // as that Error, so the caller receives a SettingsException carrying this description.
            if (xmlCalibrationData == null || xmlCalibrationData.isEmpty()) {
                err.ERRSET_DESC(65008, "Argument 'xmlCalibrationData' is empty or null.");
                throw err;
            }

            ZMCBase.Response response = new ZMCBase.Response();
            // The job is sent only if the device is not in a session; checkForError turns any
            // recorded failure into a thrown Error.
            this.helpers.isDeviceInSession(err);
            CommandHelperUtil.checkForError(err, response, IGNORE_ALARMS);

            // The payload is encoded as ISO-8859-1, one byte per char, so
            // xmlCalibrationData.length() equals the byte count passed as the length; a 1000-char
            // string sends 1000 bytes.
            this.devPrinter.sendJob(4, xmlCalibrationData.length(), ZMCJobType.zZMCCalibrationTable, xmlCalibrationData.getBytes("ISO-8859-1"), err);
            CommandHelperUtil.checkForError(err, response, IGNORE_ALARMS);
        } catch (Error e) {
            throw new SettingsException(e.getDesc());
        } catch (Exception e) {
            throw new SettingsException(e.getMessage());
        } finally {
            // Close the connection.
            this.devPrinter.closeSocket();

            // Unlock previously acquired mutex locks.
            this.releaseMutexLocks();
        }
    }

    /**
     * {@inheritDoc}
     */
    public String getCalibrationTableData(CalibrationTable lutIndex) throws SettingsException {
        Error err = new Error("getCalibrationTableData");
        String lutData = "";
        try {
            // Lock atomic mutexes
            this.lockMutexes();

            // Open the connection.
            this.connection.open();

            ZMCBase.Response response = new ZMCBase.Response();
            // The helper reads the LUT data for the chosen table while the locks are held and the
            // connection is open.
            lutData = this.helpers.getCalibrationLutData(lutIndex, response, err);
        } catch (Error e) {
            throw new SettingsException(e.getDesc());
        } catch (Exception e) {
            throw new SettingsException(e.getMessage());
        } finally {
            // Close the connection.
            this.devPrinter.closeSocket();

            // Unlock previously acquired mutex locks.
            this.releaseMutexLocks();
        }
        return lutData;
    }

    /**
     * {@inheritDoc}
     */
    public Map<CalibrationTable, String> getCalibrationTableNames() throws SettingsException {
        // A LinkedHashMap keeps insertion order, so callers iterate LUT1Default, LUT1Installed,
        // LUT2Default, LUT2Installed in that order.
        Map<CalibrationTable, String> nameList = new LinkedHashMap<CalibrationTable, String>();

        try {
            // Each name comes from its own getSettingValue call. Default names come from
            // default_name and installed names from current_name under the matching cal_lut index.
            nameList.put(CalibrationTable.LUT1Default, this.printer.getSettingValue("cal_luts.cal_lut[1].default_name"));
            nameList.put(CalibrationTable.LUT1Installed, this.printer.getSettingValue("cal_luts.cal_lut[1].current_name"));
            nameList.put(CalibrationTable.LUT2Default, this.printer.getSettingValue("cal_luts.cal_lut[2].default_name"));
            nameList.put(CalibrationTable.LUT2Installed, this.printer.getSettingValue("cal_luts.cal_lut[2].current_name"));
        } catch (ConnectionException e) {
            throw new SettingsException(e.getMessage());
        } catch (ZebraIllegalArgumentException e) {
            throw new SettingsException(e.getMessage());
        }
        return nameList;
    }

    /**
     * {@inheritDoc}
     */
    public TransferType getImageTransferType() throws SettingsException {
        TransferType type = null;
        try {
            // The transfer_type string is converted by TransferType.fromString; read or conversion
            // failures become SettingsException.
            type = TransferType.fromString(this.printer.getSettingValue("transfer_settings.transfer_type"));
        } catch (ConnectionException e) {
            throw new SettingsException(e.getMessage());
        } catch (ZebraIllegalArgumentException e) {
            throw new SettingsException(e.getMessage());
        }

        return type;
    }

    /**
     * {@inheritDoc}
     */
    public ParameterInfo getLaminatorOffset(LaminatorOffsetType offsetType) throws SettingsException {
        Error err = new Error("getLaminatorOffset");
        ParameterInfo laminatorOffset = new ParameterInfo();

        try {
            // Lock atomic mutexes
            this.lockMutexes();

            // Open the connection.
            this.connection.open();

            // The offset type selects the key; setLaminatorOffset uses the same mapping, so reads
            // and writes address the same setting.
            String laminatorOffsetKey = LaminatorParametersUtil.getLaminatorOffsetKey(offsetType);

            Setting setting = ((ZMotifSettings) this.settings).getSettingById(laminatorOffsetKey, err);
            Utilities.settingToParameterInfo(laminatorOffset, setting);
        } catch (Error e) {
            throw new SettingsException(e.getDesc());
        } catch (ConnectionException e) {
            throw new SettingsException(e.getMessage());
        } finally {
            // Close the connection.
            this.devPrinter.closeSocket();

            // Unlock previously acquired mutex locks.
            this.releaseMutexLocks();
        }
        return laminatorOffset;
    }

    /**
     * {@inheritDoc}
     */
    public void setLaminatorOffset(LaminatorOffsetType offsetType, int offset) throws SettingsException {
        String laminatorOffsetKey = LaminatorParametersUtil.getLaminatorOffsetKey(offsetType);
        // Written in decimal through the printer's setSetting with no locks taken in this class;
        // for example -15 becomes "-15".
        this.printer.setSetting(laminatorOffsetKey, Integer.toString(offset));
    }
}
