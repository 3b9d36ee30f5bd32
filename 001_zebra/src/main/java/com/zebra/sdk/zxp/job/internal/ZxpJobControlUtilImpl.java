/*
 * Reads and writes ZXP card-printer job settings, each mapped to a key from ZxpJobSettingNames.
 * Simple settings such as source, destination, data source, delete-after and monochrome conversion
 * go straight through the printer's getJobSettingValue and setJobSetting as text. Magnetic-stripe,
 * smart-card and ribbon-intensity settings instead go through the printer's job-control object,
 * cast to ZxpJobControl, while two named MutexLocks are held. The mag and smart-card paths also
 * open the connection and run a feature check first, then close the socket and drop the locks in a
 * finally block. Parse and connection failures surface as SettingsException carrying only the
 * original message.
 */
package com.zebra.sdk.zxp.job.internal;

import com.zebra.sdk.comm.Connection;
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
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.job.internal.JobControlUtil;
import com.zebra.sdk.common.card.mutex.internal.MutexLock;
import com.zebra.sdk.common.card.printer.ZebraCardPrinter;
import com.zebra.sdk.common.card.utilities.internal.Utilities;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.zxp.comm.internal.Helpers;
import com.zebra.sdk.zxp.comm.internal.ZXPPrn;
import com.zebra.sdk.zxp.job.JobControlHelperUtilZxp;
import com.zebra.sdk.zxp.job.ZxpJobSettingNames;
import com.zebra.sdk.zxp.printer.internal.ZxpZebraPrinter;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This class provides job control settings and retrieving.
 *
 */
public class ZxpJobControlUtilImpl implements JobControlHelperUtilZxp {
    /**
     * Taken from the printer; the mag and smart-card methods open it, and both mutex names are
     * built from it.
     */
    private final Connection connection;
    private ZebraCardPrinter printer = null;
    /**
     * Used only to close the socket at the end of the mag and smart-card methods, whether they
     * succeed or fail.
     */
    private ZXPPrn devPrinter = null;
    /**
     * Supplies the mag and smart-card feature checks that run before any such setting is touched.
     */
    private Helpers helpers = null;
    /**
     * Stored as JobControlUtil but cast to ZxpJobControl at every use, so the printer must supply
     * that type.
     */
    private JobControlUtil jobSettings = null;
    /**
     * Both lock fields are set by lockMutexes and cleared by releaseMutexLocks, so they are null
     * outside a guarded call.
     */
    private MutexLock atomic = null;
    private MutexLock atomic1 = null;

    /**
     * Create an instance of Job Control Utility class with the given printer.
     *
     * @param printer - the ZebraCardPrinter object
     */
    public ZxpJobControlUtilImpl(ZebraCardPrinter printer) {
        // The printer must be a ZxpZebraPrinter, or the casts below throw ClassCastException.
        this.printer = printer;
        this.connection = printer.getConnection();
        // The ZXPPrn, helpers and job-control object are fetched once here and reused by every
        // later call.
        this.devPrinter = ((ZxpZebraPrinter) printer).getZxpPrinter();
        this.helpers = ((ZxpZebraPrinter) printer).getHelpers();
        this.jobSettings = (JobControlUtil) ((ZxpZebraPrinter) printer).getJobControlSettings();
    }
    
    private void SYMBOLIC_LOCK() throws ConnectionException {
        // Named from the connection's toString text, so two locks built for the same connection
        // text get the same name.
        this.atomic1 = new MutexLock("Global_ZXP3-Mutex-" + connection.toString());
    }
    
    private void ATOMIC_OPERATION() throws ConnectionException {
        // Named from the simple connection name rather than toString, so this name can differ from
        // the first for the same connection.
        this.atomic = new MutexLock("Global_ZXP3-AtomicOperation-" + connection.getSimpleConnectionName());
    }

    /**
     * Sets atomic1 before atomic; if the second step throws, atomic1 is already set, so the
     * callers' finally blocks still release it.
     */
    protected void lockMutexes() throws ConnectionException {
        SYMBOLIC_LOCK();
        ATOMIC_OPERATION();
    }

    /**
     * Each lock is unlocked once and its field nulled, so a repeat call, or a call after a
     * half-failed lockMutexes, skips whatever was never set.
     */
    private void releaseMutexLocks() {
        if (this.atomic1 != null) {
            this.atomic1.unlock();
            this.atomic1 = null;
        }
        if (this.atomic != null) {
            this.atomic.unlock();
            this.atomic = null;
        }
    }

    @Override
    public MonoConversionType getMonochromeConversion(CardSide side) throws SettingsException {
        MonoConversionType monoSetting = null;
        try {
            // Any side other than Front, Back included, reads the back key.
            if (side == CardSide.Front) {
                // valueOf needs the stored text to match a constant name exactly; any other name
                // raises IllegalArgumentException, which is rethrown below as SettingsException.
                monoSetting = MonoConversionType.valueOf(printer.getJobSettingValue(
                        ZxpJobSettingNames.K_OPTIMIZATION_FRONT));
            } else {
                monoSetting = MonoConversionType.valueOf(printer.getJobSettingValue(
                        ZxpJobSettingNames.K_OPTIMIZATION_BACK));
            }
        } catch (IllegalArgumentException e) {
            throw new SettingsException(e.getMessage());
        }

        return monoSetting;
    }

    @Override
    public ParameterInfo getRibbonPanelIntensity(CardSide side, RibbonPanelType panelType)
            throws SettingsException {
        // Returned unchanged when the panel type matches none of the four cases below.
        ParameterInfo info = new ParameterInfo();
        try {
            // Locks are taken before reading the job-control object; unlike the mag methods, no
            // connection is opened and no feature check runs here.
            lockMutexes();

            // Each colour picks its front or back key by side, and Black maps to the k-resin keys.
            switch (panelType) {
                case Yellow:
                    if (side == CardSide.Front) {
                        info = Utilities.settingToParameterInfo(
                                ((ZxpJobControl) jobSettings).getSettingById(
                                        ZxpJobSettingNames.YELLOW_PANEL_INTENSITY_FRONT));
                    } else {
                        info = Utilities.settingToParameterInfo(
                                ((ZxpJobControl) jobSettings).getSettingById(
                                        ZxpJobSettingNames.YELLOW_PANEL_INTENSITY_BACK));
                    }
                    break;
                case Magenta:
                    if (side == CardSide.Front) {
                        info = Utilities.settingToParameterInfo(
                                ((ZxpJobControl) jobSettings).getSettingById(
                                        ZxpJobSettingNames.MAGENTA_PANEL_INTENSITY_FRONT));
                    } else {
                        info = Utilities.settingToParameterInfo(
                                ((ZxpJobControl) jobSettings).getSettingById(
                                        ZxpJobSettingNames.MAGENTA_PANEL_INTENSITY_BACK));
                    }
                    break;
                case Cyan:
                    if (side == CardSide.Front) {
                        info = Utilities.settingToParameterInfo(
                                ((ZxpJobControl) jobSettings).getSettingById(
                                        ZxpJobSettingNames.CYAN_PANEL_INTENSITY_FRONT));
                    } else {
                        info = Utilities.settingToParameterInfo(
                                ((ZxpJobControl) jobSettings).getSettingById(
                                        ZxpJobSettingNames.CYAN_PANEL_INTENSITY_BACK));
                    }
                    break;
                case Black:
                    if (side == CardSide.Front) {
                        info = Utilities.settingToParameterInfo(
                                ((ZxpJobControl) jobSettings).getSettingById(
                                        ZxpJobSettingNames.KRESIN_PANEL_INTENSITY_FRONT));
                    } else {
                        info = Utilities.settingToParameterInfo(
                                ((ZxpJobControl) jobSettings).getSettingById(
                                        ZxpJobSettingNames.KRESIN_PANEL_INTENSITY_BACK));
                    }
                    break;
                default:
                    break;
            }
        } catch (NumberFormatException e) {
            // Number-format and connection failures both become SettingsException with only the
            // message, so callers cannot tell the two apart by type.
            throw new SettingsException(e.getMessage());
        } catch (ConnectionException e) {
            throw new SettingsException(e.getMessage());
        } finally {
            // Runs even when lockMutexes itself failed, releasing whichever lock was already set.
            releaseMutexLocks();
        }

        return info;
    }

    @Override
    public void setMonochromeConversion(CardSide side, MonoConversionType type) throws SettingsException {
        if (side == CardSide.Front) {
            // Stored as the enum's toString text; getMonochromeConversion reads it back with
            // valueOf, so that text must be a constant name.
            printer.setJobSetting(ZxpJobSettingNames.K_OPTIMIZATION_FRONT, type.toString());
        } else {
            printer.setJobSetting(ZxpJobSettingNames.K_OPTIMIZATION_BACK, type.toString());
        }
    }

    @Override
    public void setRibbonPanelIntensity(CardSide side, RibbonPanelType ribbonPanelType, int newIntensitySetting)
            throws SettingsException {
        // An empty string means no match: a panel type outside the four colours leaves it empty,
        // and then nothing is written.
        String panelName = "";
        switch (ribbonPanelType) {
            case Yellow:
                if (side == CardSide.Front) {
                    panelName = ZxpJobSettingNames.YELLOW_PANEL_INTENSITY_FRONT;
                } else {
                    panelName = ZxpJobSettingNames.YELLOW_PANEL_INTENSITY_BACK;
                }
                break;
            case Magenta:
                if (side == CardSide.Front) {
                    panelName = ZxpJobSettingNames.MAGENTA_PANEL_INTENSITY_FRONT;
                } else {
                    panelName = ZxpJobSettingNames.MAGENTA_PANEL_INTENSITY_BACK;
                }
                break;
            case Cyan:
                if (side == CardSide.Front) {
                    panelName = ZxpJobSettingNames.CYAN_PANEL_INTENSITY_FRONT;
                } else {
                    panelName = ZxpJobSettingNames.CYAN_PANEL_INTENSITY_BACK;
                }
                break;
            case Black:
                if (side == CardSide.Front) {
                    panelName = ZxpJobSettingNames.KRESIN_PANEL_INTENSITY_FRONT;
                } else {
                    panelName = ZxpJobSettingNames.KRESIN_PANEL_INTENSITY_BACK;
                }
                break;
            default:
                break;
        }
        // No lock is taken on this path; the write goes through the printer's plain setJobSetting.
        if(!panelName.isEmpty()) {
            // The intensity is sent as decimal text, so 15 becomes "15" and -5 becomes "-5"; this
            // method does no range check.
            printer.setJobSetting(panelName,Integer.toString(newIntensitySetting));
        }
    }

    @Override
    public CardDestination getCardDestination() throws SettingsException {
        CardDestination dest = null;
        try {
            // valueOf rejects any text that is not a CardDestination constant name, and that
            // failure becomes a SettingsException.
            dest = CardDestination.valueOf(printer.getJobSettingValue(ZxpJobSettingNames.CARD_DESTINATION));
        } catch (IllegalArgumentException e) {
            throw new SettingsException(e.getMessage());
        }
        return dest;
    }

    @Override
    public CardSource getCardSource() throws SettingsException {
        CardSource source = null;
        try {
            // Parsed with CardSource.fromString rather than valueOf, while setCardSource writes
            // toString text; the two must agree for a value to round-trip.
            source = CardSource.fromString(printer.getJobSettingValue(ZxpJobSettingNames.CARD_SOURCE));
        } catch (IllegalArgumentException e) {
            throw new SettingsException(e.getMessage());
        }
        return source;
    }

    @Override
    public EnumSet<DataSource> getDataSource() throws SettingsException {
        EnumSet<DataSource> dataSource = EnumSet.noneOf(DataSource.class);
        try {
            // The stored value is a decimal bit mask; text that is not a number throws
            // NumberFormatException.
            int value = Integer.parseInt(printer.getJobSettingValue(ZxpJobSettingNames.DATA_SOURCE));

            for (DataSource data : DataSource.values()) {
                // A constant joins the set when it shares any bit with the mask. For a stored 6,
                // constants with bit 2 or bit 4 set match, and a constant whose value is zero can
                // never match.
                int temp = value & data.getValue();
                if (temp != 0) {
                    dataSource.add(data);
                }
            }

            // When no bits match, the result is a set holding only None, so this method never
            // returns an empty set.
            if (dataSource.isEmpty()) {
                dataSource = EnumSet.of(DataSource.None);
            }
        } catch (NumberFormatException e) {
            // NumberFormatException extends IllegalArgumentException, so it has to be caught
            // first; both catches yield the same SettingsException.
            throw new SettingsException(e.getMessage());
        } catch (IllegalArgumentException e) {
            throw new SettingsException(e.getMessage());
        }
        return dataSource;
    }

    @Override
    public EncodingType getMagEncodingType() throws SettingsException, ConnectionException {
        com.zebra.sdk.common.card.comm.internal.CardError error = null;
        // The CardError is labelled with this method's name and handed to checkForMag.
        error = new com.zebra.sdk.common.card.comm.internal.CardError("getMagEncodingType");
        // Overwritten by the read below, and every caught failure throws, so this ISO default is
        // not handed back as a fallback.
        EncodingType returnVal = EncodingType.ISO;
        try {
            // Order matters here: take the locks, open the connection, run checkForMag, and only
            // then read the setting.
            lockMutexes();
            this.connection.open();
            this.helpers.checkForMag(error);
            // The setting's value must match an EncodingType constant name for valueOf to succeed.
            returnVal = EncodingType.valueOf(((ZxpJobControl) jobSettings).getSettingById(
                    ZxpJobSettingNames.MAG_ENCODING_TYPE).getValue());
        } catch (ZebraCardException e) {
            throw new SettingsException(e.getMessage());
        } catch (ConnectionException e) {
            throw new SettingsException(e.getMessage());
        } finally {
            // Closes the socket and drops the locks whether the read succeeded or threw.
            this.devPrinter.closeSocket();
            this.releaseMutexLocks();
        }
        return returnVal;
    }

    @Override
    public CoercivityType getMagCoercivity() throws SettingsException, ConnectionException {
        com.zebra.sdk.common.card.comm.internal.CardError error = null;
        error = new com.zebra.sdk.common.card.comm.internal.CardError("getMagCoercivity");
        // Starts as null rather than a default, though a successful read always replaces it.
        CoercivityType returnVal = null;
        try {
            lockMutexes();
            this.connection.open();
            this.helpers.checkForMag(error);
            returnVal = CoercivityType.valueOf(((ZxpJobControl) jobSettings).getSettingById(
                    ZxpJobSettingNames.MAG_COERCIVITY).getValue());
        } catch (ZebraCardException e) {
            throw new SettingsException(e.getMessage());
        } catch (ConnectionException e) {
            throw new SettingsException(e.getMessage());
        } finally {
            this.devPrinter.closeSocket();
            this.releaseMutexLocks();
        }
        return returnVal;
    }

    @Override
    public boolean isDeleteAfter() throws SettingsException {
        boolean deleteAfter = false;
        try {
            // Only the exact, case-sensitive text yes counts as true; no and any other text give
            // false.
            deleteAfter = printer.getJobSettingValue(ZxpJobSettingNames.DELETE_AFTER).equals("yes");
        } catch (IllegalArgumentException e) {
            throw new SettingsException(e.getMessage());
        }

        return deleteAfter;
    }

    @Override
    public boolean isMagVerification() throws SettingsException, ConnectionException {
        com.zebra.sdk.common.card.comm.internal.CardError error = null;
        error = new com.zebra.sdk.common.card.comm.internal.CardError("getMagVerification");
        boolean returnVal = false;
        try {
            lockMutexes();
            this.connection.open();
            this.helpers.checkForMag(error);
            // Uses the same yes-only rule as isDeleteAfter, matching the yes or no text that
            // setMagVerification writes.
            returnVal = ((ZxpJobControl) jobSettings).getSettingById(ZxpJobSettingNames.MAG_VERIFY)
                    .getValue().equals("yes");
        } catch (ZebraCardException e) {
            throw new SettingsException(e.getMessage());
        } catch (ConnectionException e) {
            throw new SettingsException(e.getMessage());
        } finally {
            this.devPrinter.closeSocket();
            this.releaseMutexLocks();
        }
        return returnVal;
    }

    @Override
    public void setCardDestination(CardDestination destination) throws SettingsException {
        // Written as toString text, which getCardDestination parses back with valueOf.
        printer.setJobSetting(ZxpJobSettingNames.CARD_DESTINATION, destination.toString());
    }

    @Override
    public void setCardSource(CardSource source) throws SettingsException {
        printer.setJobSetting(ZxpJobSettingNames.CARD_SOURCE, source.toString());

    }

    @Override
    public void setDataSource(EnumSet<DataSource> data) throws SettingsException {
        // Starts at zero, so an empty set stores 0, and getDataSource then reports that as None.
        int dataSource = 0;
        Iterator<DataSource> iterator = data.iterator();
        while (iterator.hasNext()) {
            // Each member's value is OR-ed in; members with values 1 and 4 would give 5, stored as
            // the text "5".
            dataSource |= iterator.next().getValue();
        }

        printer.setJobSetting(ZxpJobSettingNames.DATA_SOURCE, Integer.toString(dataSource));
    }

    @Override
    public void setDeleteAfter(boolean deleteAfter) throws SettingsException {
        printer.setJobSetting(ZxpJobSettingNames.DELETE_AFTER, deleteAfter ? "yes" : "no");
    }

    @Override
    public void setJobConfiguration(JobConfigInfo jobConfig) throws SettingsException {
        // LinkedHashMap keeps insertion order, so setJobSettings receives source, destination,
        // data source and delete-after in that order, all in one call.
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put(ZxpJobSettingNames.CARD_SOURCE, jobConfig.cardSource.toString());
        map.put(ZxpJobSettingNames.CARD_DESTINATION, jobConfig.cardDestination.toString());

        // Uses the same OR-combining as setDataSource, so both store the same mask for the same
        // set.
        int dataSource = 0;
        Iterator<DataSource> iterator = jobConfig.dataSource.iterator();
        while (iterator.hasNext()) {
            dataSource |= iterator.next().getValue();
        }
        map.put(ZxpJobSettingNames.DATA_SOURCE, Integer.toString(dataSource));
        // Uses the same yes or no text as setDeleteAfter, so isDeleteAfter reads it back
        // correctly.
        map.put(ZxpJobSettingNames.DELETE_AFTER, jobConfig.deleteJob ? "yes" : "no");

        printer.setJobSettings(map);
    }

    @Override
    public void setMagCoercivity(CoercivityType coercivity) throws SettingsException, ConnectionException {
        com.zebra.sdk.common.card.comm.internal.CardError error = null;
        error = new com.zebra.sdk.common.card.comm.internal.CardError("setMagCoercivity");
        try {
            lockMutexes();
            this.connection.open();
            // The write below runs only after checkForMag returns, inside the held locks and the
            // open connection.
            this.helpers.checkForMag(error);
            ((ZxpJobControl) jobSettings).setSettingById(ZxpJobSettingNames.MAG_COERCIVITY, coercivity.toString());
        } catch (ZebraCardException e) {
            throw new SettingsException(e.getMessage());
        } catch (ConnectionException e) {
            throw new SettingsException(e.getMessage());
        } finally {
            this.devPrinter.closeSocket();
            this.releaseMutexLocks();
        }
    }

    @Override
    public void setMagEncodingType(EncodingType type) throws SettingsException, ConnectionException {
        com.zebra.sdk.common.card.comm.internal.CardError error = null;
        error = new com.zebra.sdk.common.card.comm.internal.CardError("setMagEncodingType");
        try {
            lockMutexes();
            this.connection.open();
            // Follows the same lock, open, check and write order as setMagCoercivity, with the
            // same cleanup in finally.
            this.helpers.checkForMag(error);
            ((ZxpJobControl) jobSettings).setSettingById(ZxpJobSettingNames.MAG_ENCODING_TYPE, type.toString());
        } catch (ZebraCardException e) {
            throw new SettingsException(e.getMessage());
        } catch (ConnectionException e) {
            throw new SettingsException(e.getMessage());
        } finally {
            this.devPrinter.closeSocket();
            this.releaseMutexLocks();
        }
    }

    @Override
    public void setMagVerification(boolean verify) throws SettingsException, ConnectionException {
        com.zebra.sdk.common.card.comm.internal.CardError error = null;
        error = new com.zebra.sdk.common.card.comm.internal.CardError("setMagVerification");
        try {
            lockMutexes();
            this.connection.open();
            // Writes yes or no after the check, matching the yes-only test in isMagVerification.
            this.helpers.checkForMag(error);
            ((ZxpJobControl) jobSettings).setSettingById(ZxpJobSettingNames.MAG_VERIFY, verify ? "yes" : "no");
        } catch (ZebraCardException e) {
            throw new SettingsException(e.getMessage());
        } catch (ConnectionException e) {
            throw new SettingsException(e.getMessage());
        } finally {
            this.devPrinter.closeSocket();
            this.releaseMutexLocks();
        }
    }

    @Override
    public void setSmartCardConfiguration(List<SmartCardConfigInfo> smartCardList) throws SettingsException, ConnectionException {
        com.zebra.sdk.common.card.comm.internal.CardError error = null;
        error = new com.zebra.sdk.common.card.comm.internal.CardError("setSmartCardConfiguration");
        try {
            lockMutexes();
            this.connection.open();
            // Works like the mag methods but runs checkForSmartCard before any entry is written.
            this.helpers.checkForSmartCard(error);

            // An empty list still takes the locks, opens the connection and runs the check, then
            // writes nothing.
            Iterator<SmartCardConfigInfo> iterator = smartCardList.iterator();

            while (iterator.hasNext()) {
                SmartCardConfigInfo smartCardConfig = iterator.next();
                // Entries are handled in list order; an unsupported type throws partway through,
                // after the earlier entries have already been written.
                switch (smartCardConfig.type) {
                    // Contact and contactless share one path, and both write the side before the type.
                    case Contact:
                        // FALLTHROUGH
                    case Contactless:
                        ((ZxpJobControl) jobSettings).setSettingById(ZxpJobSettingNames.SMART_CARD_SIDE, smartCardConfig.side.toString());
                        ((ZxpJobControl) jobSettings).setSettingById(ZxpJobSettingNames.SMART_CARD_TYPE, smartCardConfig.type.toString());
                        break;
                    default:
                        // The allowed range is read from the job-control object only to build the
                        // error text.
                        String range = ((ZxpJobControl) jobSettings).getJobSettingRange(ZxpJobSettingNames.SMART_CARD_TYPE);
                        String str = "Setting [smart_card." + smartCardConfig.side.toString() + ".type] is not in range [" + range + "]";
                        throw new SettingsException(str);
                }
            }
        } catch (ZebraCardException e) {
            throw new SettingsException(e.getMessage());
        } catch (ConnectionException e) {
            throw new SettingsException(e.getMessage());
        } finally {
            // The socket close and lock release also run when an entry was rejected.
            this.devPrinter.closeSocket();
            this.releaseMutexLocks();
        }
    }
}
