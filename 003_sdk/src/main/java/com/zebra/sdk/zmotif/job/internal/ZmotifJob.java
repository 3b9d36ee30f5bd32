package com.zebra.sdk.zmotif.job.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.comm.internal.CardError;
import com.zebra.sdk.common.card.comm.internal.ZMTError;
import com.zebra.sdk.common.card.containers.GraphicsInfo;
import com.zebra.sdk.common.card.containers.JobSideConfigInfo;
import com.zebra.sdk.common.card.containers.JobStatus;
import com.zebra.sdk.common.card.containers.JobStatusInfo;
import com.zebra.sdk.common.card.containers.MagTrackData;
import com.zebra.sdk.common.card.containers.TemplateJob;
import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.CoercivityType;
import com.zebra.sdk.common.card.enumerations.DataSource;
import com.zebra.sdk.common.card.enumerations.GraphicType;
import com.zebra.sdk.common.card.enumerations.MagEncodingType;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.enumerations.SmartCardType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.graphics.ZebraGraphicsI;
import com.zebra.sdk.common.card.job.JobControlProvider;
import com.zebra.sdk.common.card.mutex.internal.MutexLock;
import com.zebra.sdk.common.card.printer.internal.JobUtilA;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.util.internal.Sleeper;
import com.zebra.sdk.zmotif.comm.internal.CommandHelperUtil;
import com.zebra.sdk.zmotif.comm.internal.ZMCBase;
import com.zebra.sdk.zmotif.comm.internal.ZMTPrn;
import com.zebra.sdk.zmotif.common.internal.SecurityInfo;
import com.zebra.sdk.zmotif.common.internal.ZmotifValidatorUtil;
import com.zebra.sdk.zmotif.enumerations.internal.EncryptionType;
import com.zebra.sdk.zmotif.enumerations.internal.JobType;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCCancelType;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCJobType;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCProcessControl;
import com.zebra.sdk.zmotif.xml.internal.XmlBuilder;
import com.zebra.sdk.zmotif.xml.internal.XmlJobControl;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

/**
 * The ZmotifJob class uses ZmotifJobControl settings to create printer commands
 */
public class ZmotifJob extends JobUtilA {

    /** Polling interval in milliseconds while waiting for a mag read job to complete */
    private static final int MAG_READ_INTERVAL = 500;

    /** Command helper utility */
    private CommandHelperUtil helpers = null;

    /** Printer class used to communicate with a ZMotif device */
    private ZMTPrn devPrinter = null;

    /** Job variables */
    private ZmotifJobVariables jobVariables = null;

    /** Job control settings */
    private JobControlProvider jobSettings = null;

    /** Atomic operation lock, named after the connection */
    private MutexLock atomicOperationLock = null;

    /** Symbolic lock, named after the connection */
    private MutexLock symbolicLock = null;

    /** Ignore alarms flag */
    private static final boolean IGNORE_ALARMS = true;

    /** Holds the magnetic track data while the printer commands are being built */
    public TrackData magTrkData = new TrackData();

    /**
     * Constructor
     *
     * @param connection  the printer connection
     * @param devPrinter the devPrinter to use
     * @param helpers    command helper utility
     * @param jobSettings   job settings used to create the printer commands
     * @param jobVariables   variables for the job
     */
    public ZmotifJob(Connection connection, ZMTPrn devPrinter, CommandHelperUtil helpers, JobControlProvider jobSettings, ZmotifJobVariables jobVariables) {
        super(connection);
        init(devPrinter, helpers, jobSettings, jobVariables);
    }

    /**
     * This initializes ZmotifJob after an instance is already created.
     *
     * @param printer  the devPrinter to use
     * @param helpers     command helper utility
     * @param jobSettings the job settings
     * @param jobVars     the job variables
     */
    private void init(ZMTPrn printer, CommandHelperUtil helpers, JobControlProvider jobSettings, ZmotifJobVariables jobVars) {
        // The constructor only stores these references; the locks are created per call by
        // lockMutexes.
        this.devPrinter = printer;
        this.helpers = helpers;
        this.jobVariables = jobVars;
        this.jobSettings = jobSettings;
    }

    /**
     * Creates the AtomicOperation lock for this job
     *
     * @throws ConnectionException if creating the lock fails
     */
    private void ATOMIC_OPERATION() throws ConnectionException {
        atomicOperationLock = new MutexLock("Global_ZXP-AtomicOperation-" + connection.getSimpleConnectionName());
    }

    /**
     * Creates the Symbolic lock for this job
     *
     * @throws ConnectionException if creating the lock fails
     */
    private void SYMBOLIC_LOCK() throws ConnectionException {
        symbolicLock = new MutexLock("Global_ZXP-Mutex-" + connection.toString());
    }

    /**
     * Creates the mutex locks for this job
     *
     * @throws ConnectionException if creating either lock fails
     */
    protected void lockMutexes() throws ConnectionException {
        // Each job method calls this before connection.open and releases only after
        // connection.close in its finally block. Both lock names include the connection:
        // getSimpleConnectionName for the atomic lock and toString for the symbolic one.
        SYMBOLIC_LOCK();
        ATOMIC_OPERATION();
    }

    /**
     * Removes all mutex locks
     *
     * @throws ConnectionException if releasing a lock fails
     */
    private void releaseMutexLocks() throws ConnectionException {
        // The fields are nulled after unlocking, so a repeated call does nothing. If lockMutexes
        // failed after creating only the symbolic lock, only that one is unlocked.
        if (this.symbolicLock != null) {
            this.symbolicLock.unlock();
            this.symbolicLock = null;
        }
        if (this.atomicOperationLock != null) {
            this.atomicOperationLock.unlock();
            this.atomicOperationLock = null;
        }
    }

    /**
     * Issues a reprint command to the connected device.
     *
     * @param copies the number of copies to reprint.
     * @throws ConnectionException If there is an issue establishing a connection
     * @throws ZebraCardException  if copies is invalid
     */
    @Override
    public void reprint(int copies) throws ConnectionException, ZebraCardException {
        CardError error = new CardError("reprint");
        try {
            lockMutexes();
            connection.open();
            helpers.isDeviceInSession(error);
            // copies is checked only after locking, opening and the session check; on rejection
            // the finally block still closes the connection and releases the locks.
            if (copies <= 0) {
                throw new ZebraCardException(65008, "Invalid [copies] value, must be greater than 0.");
            }
            ZMCBase.Response resp = new ZMCBase.Response();
            devPrinter.reprint(copies, resp, error);
            CommandHelperUtil.checkForError(error, resp, IGNORE_ALARMS);
        } finally {
            connection.close();
            releaseMutexLocks();
        }
    }

    /**
     * Sends a resume command to the device.
     *
     * @throws ConnectionException If there is an issue establishing a connection or sending data to
     *                             the device
     * @throws ZebraCardException  if there is an error reported by the printer
     */
    @Override
    public void resume() throws ConnectionException, ZebraCardException {
        CardError error = new CardError("resume");
        try {
            lockMutexes();
            connection.open();
            helpers.isDeviceInSession(error);
            ZMCBase.Response resp = new ZMCBase.Response();
            devPrinter.processControlCmd(ZMCProcessControl.zZMCResume.getValue(), resp, error);
            CommandHelperUtil.checkForError(error, resp, IGNORE_ALARMS);
        } finally {
            connection.close();
            releaseMutexLocks();
        }
    }

    /**
     * Sends a retry command to the device.
     *
     * @throws ConnectionException If there is an issue establishing a connection or sending data to
     *                             the device
     * @throws ZebraCardException  if there is an error reported by the printer
     */
    private void retry() throws ConnectionException, ZebraCardException {
        CardError error = new CardError("retry");
        try {
            lockMutexes();
            connection.open();
            helpers.isDeviceInSession(error);
            ZMCBase.Response resp = new ZMCBase.Response();
            devPrinter.processControlCmd(ZMCProcessControl.zZMCRetry.getValue(), resp, error);
            CommandHelperUtil.checkForError(error, resp, IGNORE_ALARMS);
        } finally {
            connection.close();
            releaseMutexLocks();
        }
    }

    /**
     * Cancels the action with the given action ID.
     *
     * @param actionId the action ID of the action request to cancel. Specify 0 to cancel all outstanding
     *                 jobs and actions.
     * @throws ConnectionException If there is an issue establishing a connection or sending data to
     *                             the device
     * @throws ZebraCardException  if there is an error reported by the printer
     */
    @Override
    public void cancel(int actionId) throws ConnectionException, ZebraCardException {
        CardError error = new CardError("cancel");
        try {
            lockMutexes();
            connection.open();
            // actionId 0 cancels everything with type All and requires the session check. Any
            // other ID cancels only that action and skips the check.
            if (actionId == 0) {
                helpers.isDeviceInSession(error);
            }
            ZMCCancelType cancelType = (actionId == 0) ? ZMCCancelType.All : ZMCCancelType.ActionID;
            ZMCBase.Response resp = new ZMCBase.Response();
            devPrinter.cancelAction(actionId, cancelType.getValue(), resp, error);
            CommandHelperUtil.checkForError(error, resp, IGNORE_ALARMS);
        } finally {
            connection.close();
            releaseMutexLocks();
        }
    }

    /**
     * Sends the eject command, which moves the card to the eject mailslot.
     *
     * @throws ConnectionException If there is an issue establishing a connection or sending data to
     *                             the device
     * @throws ZebraCardException  if there is an error reported by the printer
     */
    @Override
    public void ejectCard() throws ConnectionException, ZebraCardException {
        CardError error = new CardError("Eject");
        try {
            lockMutexes();
            connection.open();
            helpers.isDeviceInSession(error);
            ZMCBase.Response resp = new ZMCBase.Response();
            devPrinter.processControlCmd(ZMCProcessControl.zZMCEject.getValue(), resp, error);
            CommandHelperUtil.checkForError(error, resp, IGNORE_ALARMS);
        } finally {
            connection.close();
            releaseMutexLocks();
        }
    }

    /**
     * This method clears the graphics layers.
     */
    private void clearGraphicsLayers() {
        devPrinter.clearGraphicsData();
    }

    /**
     * This method populates job data and adds properties to the job control XML.
     *
     * @param copies   the number of copies for the job
     * @param jobType  {@link com.zebra.sdk.zmotif.enumerations.internal.JobType#Print}
     *                 {@link com.zebra.sdk.zmotif.enumerations.internal.JobType#Mag}
     *                 {@link com.zebra.sdk.zmotif.enumerations.internal.JobType#SmartCard}
     * @param setting  available settings from ZMotif.jobSettings
     * @param error populated with the error code/description if error in validation
     * @throws ConnectionException    if there is no connection with the printer
     * @throws SettingsException      if the card type setting is not a valid number
     * @throws ZebraCardException if the user selected dual sided and the printer selected is single sided only
     */
    private void populateJobData(int copies, JobType jobType, Map<String, Setting> setting, CardError error) throws ConnectionException, SettingsException, ZebraCardException {
        helpers.setDefaultCardDestination(setting, error);
        ZmotifValidatorUtil.verifyCardDestination(setting, error);

        String country = (String)helpers.getDeviceInfo(error).get("oem_country");
        // An oem_country containing "XI" forces delete_after to "yes" for this job. The change
        // lasts until resetJobControlSettings runs in the caller's finally block.
        if (country.indexOf("XI") != -1) {
            ((ZmotifJobControl)jobSettings).setSettingById("delete_after", "yes");
        }

        try {
            // card.type must parse as an integer; a NumberFormatException is rethrown as
            // SettingsException.
            helpers.setCardType(Integer.parseInt(setting.get("card.type").getValue()), error);
        } catch (NumberFormatException ne) {
            throw new SettingsException(ne.getLocalizedMessage(), ne);
        }
        ZMCBase.Response resp = new ZMCBase.Response();
        // The error is checked here, after the destination, device-info and card-type calls that
        // may have filled it, and before any job XML is built.
        CommandHelperUtil.checkForError(error, resp, IGNORE_ALARMS);

        Map<String, String> devCap = helpers.getCapabilitiesInfo(error);
        String devPrintType = devCap.get("print_type");
        boolean isTwoSidePrint = devPrintType.equals("2_side");

        // A job with both front and back graphics fails with 65016 before any XML is built when
        // the print_type capability is not "2_side".
        if (isDualSidedJob() && !isTwoSidePrint) {
            throw new ZebraCardException(65016, (String) ZMTError.getErrorMap().get(65016));
        }

        XmlJobControl.card(setting, copies);
        populateSmartCardData(setting);

        boolean hasFrontPanel = false;
        boolean hasRearPanel = false;
        int graphicsObjectCount = devPrinter.getGraphicsObjectCount();
        // Only the first entry seen for each side adds that side's side and job data. addJobData
        // then scans all entries of that side itself. The loop stops once both sides have been
        // found.
        for (int i = 0; i < graphicsObjectCount; i++) {
            CardSide side = devPrinter.grData.get(i).side;
            if (side == CardSide.Front && !hasFrontPanel) {
                hasFrontPanel = true;
                addSideData(side, setting);

                // Print elements are emitted in PrintType declaration order, not in the order the
                // graphics were added.
                PrintType[] printTypes = PrintType.values();
                for (PrintType printType : printTypes) {
                    addJobData(side, printType, setting);
                }
            }

            if (side == CardSide.Back && !hasRearPanel) {
                hasRearPanel = true;

                addSideData(side, setting);

                PrintType[] printTypes = PrintType.values();
                for (PrintType printType : printTypes) {
                    addJobData(side, printType, setting);
                }
            }

            if (hasFrontPanel && hasRearPanel) {
                break;
            }
        }

        SmartCardType frontSmartCard = XmlJobControl.getSmart(CardSide.Front);
        SmartCardType backSmartCard = XmlJobControl.getSmart(CardSide.Back);

        // if there is no front side data, and smart card is on.
        if (!hasFrontPanel && frontSmartCard != SmartCardType.None) {
            // A front smart card with no front graphics still needs a front side element, so one
            // is added and marked as smart-card only.
            XmlJobControl.setSCOnly(CardSide.Front, true);
            XmlJobControl.side(CardSide.Front, setting);
        }

        // For Mag jobs the back smart-card-only branch is skipped. addMagJobParameters decides
        // instead whether a side element is added.
        if (jobType != JobType.Mag) {
            if (!hasRearPanel && backSmartCard != SmartCardType.None) {
                // if there is no back side data, and smart card is on.
                XmlJobControl.setSCOnly(CardSide.Back, true);
                XmlJobControl.side(CardSide.Back, setting);
            }
        } else if (jobType == JobType.Mag) {
            // hasRearPanel tells addMagJobParameters whether a back side element already exists.
            addMagJobParameters(error, setting, hasRearPanel);
        }
    }

    /**
     * populate smart card data map for job control
     * @param settings the job settings
     */
    private void populateSmartCardData(Map<String, Setting> settings) {
        // Both smart card kinds are attached to the Front side. Contact needs "yes", ignoring
        // case. Contactless is skipped for "None" and is otherwise passed lower-cased as the type
        // name.
        String param = "yes";
        if(settings.containsKey("smart_card.contact")
                && settings.get("smart_card.contact").getValue().equalsIgnoreCase(param)) {
            XmlJobControl.smartCard(CardSide.Front, "contact", true);
        }
        if(settings.containsKey("smart_card.contactless")
                && !settings.get("smart_card.contactless").getValue().equalsIgnoreCase("None")) {
            XmlJobControl.smartCard(CardSide.Front, settings.get("smart_card.contactless").getValue().toLowerCase(), true);
        }
    }

    /**
     * To find out if the job have both back and front side data
     *
     * @return true - yes, false - no
     */
    private boolean isDualSidedJob() {
        // True only when at least one front entry and at least one back entry exist; entries for
        // other sides are ignored. An empty grData gives false.
        boolean hasFGraphicsData = false;
        boolean hasRGraphicsData = false;
        for (Map.Entry<Integer, ZMTPrn.GraphicsData> entry : devPrinter.grData.entrySet()) {
            if (entry.getValue().side == CardSide.Front) {
                hasFGraphicsData = true;
            } else if (entry.getValue().side == CardSide.Back) {
                hasRGraphicsData = true;
            }
        }

        if (hasFGraphicsData && hasRGraphicsData) {
            return true;
        }

        return false;
    }

    /**
     * This will add mag encoding specific parameters to the job control XML.
     *
     * @param error                     error holder for this operation
     * @param setting                     settings pulled from jobSettings
     * @param hasRearPanel               {@code true} indicates a {@code CardSide.Back} job was already added
     *                                   {@code false} indicates a {@code CardSide.Back} job was not added and
     *                                   the mag side will be added at this time
     * @throws ConnectionException    if there is no connection with the printer
     * @throws SettingsException      if a setting cannot be read or set
     * @throws ZebraCardException if there is an error reported by the printer
     */
    protected void addMagJobParameters(CardError error, Map<String, Setting> setting, boolean hasRearPanel) throws ConnectionException, SettingsException, ZebraCardException {
        Map<String, String> devInf = helpers.getDeviceInfo(error);
        String pType = (String) devInf.get("printer_model");
        boolean sideAdd = false;

        // Models other than "ZXP Series 7" take the mag side from the mag_stripe capability,
        // overriding mag.side: "back", ignoring case, gives Back and anything else gives Front.
        // For the Series 7 the configured mag.side is kept.
        if (!pType.equalsIgnoreCase("ZXP Series 7")) {
            Map<String, String> capabilities = helpers.getCapabilitiesInfo(error);
            String magStripe = capabilities.get("mag_stripe");
            if (magStripe.equalsIgnoreCase("back")) {
                setting.get("mag.side").setValue(CardSide.Back.toString());
            } else {
                setting.get("mag.side").setValue(CardSide.Front.toString());
            }
        }

        //  if there is no back side data, and we are doing mag job
        if (!hasRearPanel) {
            // A side element for the mag side is added only when there are no back graphics.
            // sideAdd tells magData that it was added here. The check looks only at the back
            // panel, whatever mag.side holds.
            sideAdd = true;
            CardSide magSide = CardSide.valueOf(setting.get("mag.side").getValue());
            XmlJobControl.side(magSide, setting);
        }

        XmlJobControl.magSentinel(setting);
        XmlJobControl.magCharBits(setting);
        XmlJobControl.magCharParity(setting);
        String coe = "";
        // A coercivity derived from the card type overrides mag.coercivity. This includes the Low
        // value convertTrackData sets for JIS, because this step runs later. An empty result does
        // not fail the job: the error is cleared so later checks do not trip on it.
        coe = helpers.getMagCoercivityFromCardType(setting, error);
        if (!coe.isEmpty()) {
            setting.get("mag.coercivity").setValue(coe);
        } else {
            error.clear();
        }
        XmlJobControl.magData(setting, magTrkData, sideAdd);
    }

    /**
     * This method populates and adds a job from the {@code graphicsData}
     *
     * @param side       the side the image is printed on
     * @param printType  the type of printing masked
     * @param setting       the settings
     */
    private void addJobData(CardSide side, PrintType printType, Map<String, Setting> setting) {
        boolean getAtt = true;
        long cnt = devPrinter.getGraphicsObjectCount();
        ZMTPrn.GraphicsData printData;

        for (int i = 0; i < cnt; i++) {
            printData = devPrinter.grData.get(i);
            if (side == printData.side) {
                if (printData.printType == printType) {
                    // The print and fill elements are written once per side and print type, taken
                    // from the first matching entry. Every matching entry still adds its own
                    // graphic element. Example: two MonoK front layers give one print element,
                    // with the first layer's placement, overprint and preheat, and two graphic
                    // elements.
                    if (getAtt) {
                        int preheat = -1;
                        // -255 marks "no preheat given", and the setting values are used instead.
                        // Monochrome preheat applies only to MonoK and GrayDye; other types pass
                        // -1. colorPreHeat is computed for every type.
                        int printPreheat = printData.preheat;
                        boolean printTypeOverwrite = false;

                        // user-defined preheat overrides the monochrome setting
                        if (printData.printType == PrintType.MonoK || printData.printType == PrintType.GrayDye) {
                            if (printData.side == CardSide.Front) {
                                printTypeOverwrite = setting.get("image.front.monochrome_overwrite").getValue().equals("yes");
                                preheat = (printPreheat != -255) ? printPreheat :
                                        Integer.parseInt(setting.get("image.front.monochrome_preheat").getValue());
                            } else {
                                printTypeOverwrite = setting.get("image.back.monochrome_overwrite").getValue().equals("yes");
                                preheat = (printPreheat != -255) ? printPreheat :
                                        Integer.parseInt(setting.get("image.back.monochrome_preheat").getValue());
                            }
                        }
                        // color preheat
                        int colorPreHeat = (printPreheat != -255) ? printPreheat :
                               Integer.parseInt(setting.get("image.color_preheat").getValue());

                        XmlJobControl.print(printData.side, printData.printType, printData.placement, printData.overprint,
                                printTypeOverwrite, colorPreHeat, preheat);
                        XmlJobControl.fill(printData.side, printData.fillColor);

                        getAtt = false;
                    }
                    XmlJobControl.graphic(printData.side, printData.printType, printData.graphicType, printData.reference, printData.imgOpacity, printData.xOffset, printData.yOffset);
                }
            }
        }
    }

    /**
     * This method generates the job control data for a {@code CardSide}
     *
     * @param side       the side in question
     * @param setting       a Settings object.
     */
    private void addSideData(CardSide side, Map<String, Setting> setting) {
        if (side == CardSide.Front) {
            XmlJobControl.side(CardSide.Front, setting);
        } else {
            XmlJobControl.side(CardSide.Back, setting);
        }
    }

    /**
     * This method populates GraphicsData and adds a print job for the current image.
     *
     * @param graphicsInfo   a {@code GraphicInfo} object
     * @param placement an enumeration of various placement positions
     * @param error error holder for this operation
     * @throws ConnectionException    if there is no connection with the printer
     * @throws SettingsException      if the media information cannot be read
     * @throws ZebraCardException if validation of the graphics data fails
     */
    private void populateGraphicsData(GraphicsInfo graphicsInfo, short placement, CardError error) throws ConnectionException, SettingsException, ZebraCardException {
        int index = 0;
        
        // Blocks until the printer's graphics-cleared flag is above 0. The job methods lower it to
        // 0 after building their graphics and put it back to 1 in their finally blocks. A second
        // caller sharing this devPrinter therefore waits here until the running job has cleared
        // its graphics layers. The loop has no upper bound and returns only once the flag is
        // positive.
        while (devPrinter.getGraphicsClearedFlag() <= 0) {
            Sleeper.sleep(5);
        }

        String printTypeName = graphicsInfo.printType.name();
        ZmotifValidatorUtil.validatePrintType(printTypeName, graphicsInfo.printType, error);
        // Media is queried only when the print type passed validation. The WrKr configuration
        // check runs only when the ribbon description is "wrkr", ignoring case. Any error from
        // these steps is thrown before the entry is put into grData.
        if (error.getID() == 0) {
            Map<String, String> mediaInfo = helpers.getMediaInfo(error);

            if (error.getID() == 0 && mediaInfo.get("ribbon.description").equalsIgnoreCase("wrkr")) {
                ZmotifValidatorUtil.validateWrKrPrintConfig(devPrinter, graphicsInfo, error);
            }
        }
        if (error.getID() != 0) {
            throw new ZebraCardException(error.getID(), error.getDesc());
        }

        // Helper layers carry no image, so Helper combined with any graphicType other than NA is
        // rejected before anything is stored. Both Helper and NA entries get fillColor 1.
        if ((graphicsInfo.printType == PrintType.Helper) && (graphicsInfo.graphicType != GraphicType.NA)) {
            throw new ZebraCardException(65008, "PrintTypeEnum(Helper) must only be used in conjunction with GraphicTypeEnum.NA.");
        }

        /* UF Print Helper graphic */
        if (graphicsInfo.printType == PrintType.Helper) {
            graphicsInfo.fillColor = 1;
        }

        devPrinter.initGraphicsData();
        // Read after initGraphicsData. This count serves both as the map key of the new entry and
        // as the base of its reference.
        int graphicsObjectCount = devPrinter.getGraphicsObjectCount();
        // The reference is set to the current number of prints in memory. We want to start at 1 and not 0.
        index = (int) graphicsObjectCount + 1;

        if (graphicsInfo.graphicType != GraphicType.NA) {
            // validate image bit depth
            ZmotifValidatorUtil.validateImageBpp(graphicsInfo.graphicData.getImageData(), printTypeName, graphicsInfo.printType, error);
            if (error.getID() != 0) {
                graphicsObjectCount = graphicsObjectCount - 1;
                throw new ZebraCardException(error.getID(), error.getDesc());
            }
        } else {
            graphicsInfo.fillColor = 1;
        }
        // Don't increment the reference number to the Print Data if the Graphics Data has been cleared for a print on the current side.
        // This allows Smart Card / Mag Stripe printing on the Back Side with a clear panel on the front.
        for (int i = 0; i < graphicsObjectCount; i++) {
            if (devPrinter.grData.get(i).graphicType == GraphicType.NA) {
                index = index - 1;
                break;
            }
        }

        // The arguments are passed as (key, reference). The entry is stored under the current
        // object count and carries the computed reference. Example: with two entries already
        // stored and neither of them NA, the key is 2 and the reference 3. If one of them is NA,
        // the key is 2 and the reference 2. The reference drops by at most one, however many NA
        // entries exist.
        addGraphicsJobData(graphicsInfo, placement, graphicsObjectCount, index);
    }

    /**
     * This method adds the necessary printer commands for a print
     *
     * @param graphicsInfo   a {@code GraphicInfo} object
     * @param placement an enumeration of various placement positions
     * @param index     the key under which the graphics data is stored
     * @param ref       the reference number of the graphics data
     */
    protected void addGraphicsJobData(GraphicsInfo graphicsInfo, short placement, int index, int ref) {
        ZMTPrn.GraphicsData printData = devPrinter.new GraphicsData();
        printData.reference = ref;
        printData.side = graphicsInfo.side;
        printData.printType = graphicsInfo.printType;
        printData.xOffset = graphicsInfo.xOffset;
        printData.yOffset = graphicsInfo.yOffset;
        printData.imgOpacity = graphicsInfo.opacity;
        printData.fillColor = graphicsInfo.fillColor;
        printData.placement = placement;
        printData.overprint = graphicsInfo.overprint;
        printData.graphicType = graphicsInfo.graphicType;
        printData.preheat = graphicsInfo.preheat;

        if (graphicsInfo.graphicType != GraphicType.NA) {
            printData.imageSize = graphicsInfo.graphicData.getImageData().length;
            printData.imageData = new byte[printData.imageSize];
            printData.imageData = graphicsInfo.graphicData.getImageData();

        } else { // building clear panel
            printData.imageSize = 0;
            printData.imageData = null;
        }
        // Callers read grData.get(i) for every i below the object count, so keys must run from 0
        // to count - 1 without gaps. Setting the count to key + 1 below keeps that true.
        devPrinter.grData.put(index, printData);
        // increment the graphics object count in the printer instance
        devPrinter.setGraphicsObjectCount(index + 1);
    }

    /**
     * This method prints the given graphics layers.
     *
     * @param copies      the number of prints
     * @param graphicsData the data for the image
     * @return job ID of the print job submitted to the printer
     * @throws ConnectionException     if there is no connection with the printer
     * @throws SettingsException       if there is a field in {@code settings} that shouldn't be there
     * @throws ZebraCardException  if the input is invalid or the printer reports an error
     */
    @Override
    public int print(int copies, List<GraphicsInfo> graphicsData) throws ConnectionException, SettingsException, ZebraCardException {
        CardError error = new CardError("print");
        int jobId = 0;
        try {
            lockMutexes();
            connection.open();
            helpers.isDeviceInSession(error);

            // A null or empty list is rejected first, then copies. Both checks run after the
            // session check.
            if (graphicsData == null || graphicsData.isEmpty()) {
                throw new ZebraCardException(65008, "Invalid [graphicsData] value, cannot be empty or null.");
            }

            if (copies <= 0) {
                throw new ZebraCardException(65008, "Invalid [copies] value, must be greater than 0.");
            }

            ZMCBase.Response resp = new ZMCBase.Response();

            buildGraphicsData(graphicsData, error, resp);
                    
            // The flag is lowered only after buildGraphicsData has run. populateGraphicsData spins
            // while the flag is 0 or below, so lowering it before that call would stall this
            // thread on its own flag. The finally block sets it back to 1.
            devPrinter.setGraphicsClearedFlag(0);
            // 65011 is raised when buildGraphicsData left no stored graphics.
            if (devPrinter.grData == null || devPrinter.grData.isEmpty() || devPrinter.getGraphicsObjectCount() == 0) {
                throw new ZebraCardException(65011, (String) ZMTError.getErrorMap().get(65011));
            }

            populateJobData(copies, JobType.Print, ((ZmotifJobControl)jobSettings).getSettings(), error);
            // Build the job control
            String job = buildJobControl(error);

            if (job.isEmpty()) {
                throw new ZebraCardException(65535, "Error building job control XML.");
            }

            // calculate the total data size
            int size = 0;
            int chunk = 2;
            int grObjectCount = 0;
            int grCnt = devPrinter.getGraphicsObjectCount();
            for (int i = 0; i < grCnt; i++) {
                size += devPrinter.grData.get(i).imageSize;
                if (devPrinter.grData.get(i).graphicType != GraphicType.NA) {
                    grObjectCount++;
                }
            }

            // This is the total size announced to the printer. It is all image bytes, plus the job
            // XML, plus 16 bytes for each of the chunk count (2) and each real graphic; NA clear
            // panels count no image and no 16-byte block. Example: images of 1000 and 2000 bytes,
            // one clear panel and an XML of 500 characters give 3000 + 500 + 16 × (2 + 2) = 3564.
            size += job.length() + (16 * (chunk + grObjectCount));

            // ISO-8859-1 turns each character into exactly one byte, so the payload length matches
            // the job.length() used in size. Every Java platform must support this charset, so the
            // UnsupportedEncodingException mapped below does not occur in practice.
            jobId = devPrinter.sendJob(size, ZMCJobType.zZMCPrint, job.getBytes("ISO-8859-1"), error);
            CommandHelperUtil.checkForError(error, resp, IGNORE_ALARMS);
        } catch (UnsupportedEncodingException ue) {
            throw new SettingsException(ue.getLocalizedMessage(), ue);
        } finally {
            resetJobControlSettings();
            clearGraphicsLayers();
            devPrinter.setGraphicsClearedFlag(1);
            connection.close();
            releaseMutexLocks();
        }
        return jobId;
    }

    /**
     * This method prints a template job, optionally with magnetic encoding.
     *
     * @param copies      the number of prints
     * @param templateJob the data for the image
     * @return job ID of the print job submitted to the printer
     * @throws ConnectionException     if there is no connection with the printer
     * @throws SettingsException       if there is a field in {@code settings} that shouldn't be there
     * @throws ZebraCardException  if the graphics data cannot be processed or if encoder not installed and mag data provided
     */
    @Override
    public int printTemplate(int copies, TemplateJob templateJob) throws ConnectionException, SettingsException, ZebraCardException {
        CardError error = new CardError("printTemplate");
        int jobId = 0;

        try {
            lockMutexes();
            connection.open();
            helpers.isDeviceInSession(error);

            if ( null == templateJob.graphicsData || templateJob.graphicsData.isEmpty() ) {
                throw new ZebraCardException(65008, "Invalid [graphicsData] value, cannot be empty or null.");
            }

            if (copies <= 0) {
                throw new ZebraCardException(65008, "Invalid [copies] value, must be greater than 0.");
            }

            boolean shouldDoMag = false;

            // Mag encoding happens only when both magInfo and magData are set. Either one alone is
            // ignored and the job only prints, and only then is a missing encoder an error.
            if (templateJob.magInfo != null && templateJob.magData != null) {
                helpers.throwOnNoMagEncoder(error);
                shouldDoMag = true;
            }

            ZMCBase.Response resp = new ZMCBase.Response();

            buildGraphicsData(templateJob.graphicsData, error, resp);
                    
            devPrinter.setGraphicsClearedFlag(0);
            int gObjCnt = devPrinter.getGraphicsObjectCount();
            if (devPrinter.grData == null || devPrinter.grData.isEmpty() || gObjCnt == 0) {
                 throw new ZebraCardException(65011, (String) ZMTError.getErrorMap().get(65011));
            }

            // change the job settings for print/encode to job settings for template print or template print/encode
            // Based on the passed in parameters of this templateJob object we must build a settings list so we know what to send in the job xml
            Map<String, String> jobSettings = generateTemplateJobSettingsMap(templateJob, shouldDoMag);

            ((ZmotifJobControl)this.jobSettings).setSettingValues(jobSettings);

            // The local jobSettings map above shadows the field; this.jobSettings is the job
            // control whose values were just replaced. The job type becomes Mag only on the mag
            // path below.
            JobType jobType = JobType.Print;
            Map<String, Setting> settings = ((ZmotifJobControl)this.jobSettings).getSettings();

            if (shouldDoMag) {
                // Because we are doing both mag and template printing we must alter some settings to make sure the printer can handle it
                ZmotifValidatorUtil.validateMagEncoderType(settings, error);
                CommandHelperUtil.checkForError(error, resp, IGNORE_ALARMS);

                // clear global var
                clearMagTrackData();

                // clearMagTrackData must run before the conversion. Null or empty tracks are not
                // written, so they would otherwise keep data from an earlier job in the shared
                // magTrkData field.
                String tr1 = templateJob.magData.track1Data;
                String tr2 = templateJob.magData.track2Data;
                String tr3 = templateJob.magData.track3Data;
                convertTrackData(settings, tr1, tr2, tr3, error);

                jobType = JobType.Mag;
            }

            // Need to add any print data to our settings list
            populateJobData(copies, jobType, ((ZmotifJobControl)this.jobSettings).getSettings(), error);
            String job = buildJobControl(error);
            if (job == null || job.isEmpty()) {
                throw new ZebraCardException(65535, "Error building job control XML.");
            }

            // calculate the total data size
            int size = 0;
            int chunk = 2;
            int grObjectCount = 0;

            for (int i = 0; i < gObjCnt; i++) {
                size += devPrinter.grData.get(i).imageSize;
                if (devPrinter.grData.get(i).graphicType != GraphicType.NA) {
                    grObjectCount++;
                }
            }

            // Same size rule as print: image bytes + XML length + 16 × (2 + number of non-NA
            // graphics).
            size += job.length() + (16 * (chunk + grObjectCount));

            jobId = devPrinter.sendJob(size, ZMCJobType.zZMCPrint, job.getBytes("ISO-8859-1"), error);
            CommandHelperUtil.checkForError(error, resp, IGNORE_ALARMS);
        } catch (UnsupportedEncodingException ue) {
            throw new SettingsException(ue.getLocalizedMessage(), ue);
        } finally {
            resetJobControlSettings();
            clearGraphicsLayers();
            devPrinter.setGraphicsClearedFlag(1);
            connection.close();
            releaseMutexLocks();
        }

        return jobId;
    }

    /**
     * Generates specifically the subset of job settings needed for template jobs, based on the values within the input
     * TemplateJob object
     *
     * @param  templateJob the data for the image
     * @return Map of the settings, using ZXP settings setting ids as the keys
     */
    private Map<String, String> generateTemplateJobSettingsMap(TemplateJob templateJob, boolean shouldDoMag) {
        Map<String, String> jobSettings = new HashMap<String, String>();

        // Job Info
        jobSettings.put("card.type", templateJob.jobInfo.cardType);

        // card.source and card.destination are written only when set and non-empty, so otherwise
        // the current job control values stay. card.type, card.thickness and delete_after are
        // always written.
        if (null != templateJob.jobInfo.cardSource && !templateJob.jobInfo.cardSource.toString().isEmpty()) {
            jobSettings.put("card.source", templateJob.jobInfo.cardSource.toString());
        }

        if (null != templateJob.jobInfo.cardDestination && !templateJob.jobInfo.cardDestination.toString().isEmpty()) {
            jobSettings.put("card.destination", templateJob.jobInfo.cardDestination.toString());
        }

        jobSettings.put("card.thickness", Integer.toString(templateJob.jobInfo.cardThickness));

        // The DataSource values are OR-ed into one integer mask, stored as its decimal string.
        if (null != templateJob.jobInfo.dataSource) {
            int dataSource = 0;
            for(DataSource source : templateJob.jobInfo.dataSource) {
                dataSource |= source.getValue();
            }
            jobSettings.put("data_source", Integer.toString(dataSource));
        }

        String deleteFlag = templateJob.jobInfo.deleteJob ? "yes" : "no";
        jobSettings.put("delete_after", deleteFlag);

        // Mag Info
        if (shouldDoMag) {
            jobSettings.put("mag.coercivity", templateJob.magInfo.coercivity.toString());
            jobSettings.put("mag.encoding_type", templateJob.magInfo.encodingType.toString());
            jobSettings.put("mag.side", templateJob.magInfo.side.toString());
            jobSettings.put("mag.track1.data_format", templateJob.magInfo.track1Format.toString());
            jobSettings.put("mag.track2.data_format", templateJob.magInfo.track2Format.toString());
            jobSettings.put("mag.track3.data_format", templateJob.magInfo.track3Format.toString());
            // deleteFlag is reused here, so mag.verify becomes "yes" or "no" from magInfo.verify.
            deleteFlag = templateJob.magInfo.verify ? "yes" : "no";
            jobSettings.put("mag.verify", deleteFlag);
        }

        // Side Info
        if (null != templateJob.jobSideInfo && templateJob.jobSideInfo.size() > 0) {
            // Only Front and Back keys are mapped; the switch skips any other side.
            for (Map.Entry entry : templateJob.jobSideInfo.entrySet()) {
                CardSide side = (CardSide)entry.getKey();

                switch(side) {
                    case Front:
                        jobSettings.put("image.front.orientation", ((JobSideConfigInfo)entry.getValue()).orientation.toString());
                        jobSettings.put("image.front.rotation", Integer.toString(((JobSideConfigInfo)entry.getValue()).rotation.getValue()));
                        jobSettings.put("image.front.sharpening", ((JobSideConfigInfo)entry.getValue()).sharpness.toString());
                        jobSettings.put("image.front.monochrome_optimization", ((JobSideConfigInfo)entry.getValue()).kMode.toString());
                        break;
                    case Back:
                        jobSettings.put("image.back.orientation", ((JobSideConfigInfo)entry.getValue()).orientation.toString());
                        jobSettings.put("image.back.rotation", Integer.toString(((JobSideConfigInfo)entry.getValue()).rotation.getValue()));
                        jobSettings.put("image.back.sharpening", ((JobSideConfigInfo)entry.getValue()).sharpness.toString());
                        jobSettings.put("image.back.monochrome_optimization", ((JobSideConfigInfo)entry.getValue()).kMode.toString());
                        break;
                }
            }
        }

        // Set preheat settings if they are not the "no preheat" value (-255)
        if (null != templateJob.graphicsData && templateJob.graphicsData.size() > 0) {
            // Later graphics overwrite earlier ones under the same key, so the last preheat given
            // for each type and side wins. Color graphics set the single color preheat whatever
            // their side. Only MonoK sets the per-side monochrome preheat; GrayDye does not.
            for (GraphicsInfo info : templateJob.graphicsData) {
                if (info.preheat != -255) {
                    String preheatSetting = Integer.toString(info.preheat);

                    if (info.printType == PrintType.Color) {
                        jobSettings.put("image.color_preheat", preheatSetting);
                    }

                    switch(info.side) {
                        case Front:
                            if (info.printType == PrintType.MonoK) {
                                jobSettings.put("image.front.monochrome_preheat", preheatSetting);
                            }
                            break;
                        case Back:
                            if (info.printType == PrintType.MonoK) {
                                jobSettings.put("image.back.monochrome_preheat", preheatSetting);
                            }
                            break;
                    }
                }
            }
        }

        return jobSettings;
    }

    /**
     * This method prints the given graphics layers and magnetically encodes the card.
     *
     * @param copies      the number of copies to print
     * @param graphicsData an array of a GraphicsInfo objects
     * @param track1      the data to be encoded on track 1
     * @param track2      the data to be encoded on track 2
     * @param track3      the data to be encoded on track 3
     * @return job ID of the print job submitted to the printer
     * @throws ConnectionException     if there is no connection with the printer
     * @throws SettingsException       if there is a field in {@code settings} that shouldn't be there
     * @throws ZebraCardException  if the input is invalid or the printer reports an error
     */
    @Override
    public int printAndMagEncode(int copies, List<GraphicsInfo> graphicsData, String track1, String track2, String track3) throws ConnectionException, SettingsException, ZebraCardException {
        CardError error = new CardError("printAndMagEncode");
        int jobId = 0;
        try {
            lockMutexes();
            connection.open();

            helpers.isDeviceInSession(error);

            if (graphicsData == null || graphicsData.isEmpty()) {
                throw new ZebraCardException(65008, "Invalid [graphicsData] value, cannot be empty or null.");
            }

            if (copies <= 0) {
                throw new ZebraCardException(65008, "Invalid [copies] value, must be greater than 0.");
            }

            ZMCBase.Response resp = new ZMCBase.Response();

            helpers.throwOnNoMagEncoder(error);

            buildGraphicsData(graphicsData, error, resp);
       
            devPrinter.setGraphicsClearedFlag(0);
            int gObjCnt = devPrinter.getGraphicsObjectCount();
            if (devPrinter.grData.isEmpty() || gObjCnt == 0) {
                throw new ZebraCardException(65011, (String) ZMTError.getErrorMap().get(65011));
            }

            /** Magnetic Encoder Checks **/
            Map<String, Setting> settings = ((ZmotifJobControl)jobSettings).getSettings();
            ZmotifValidatorUtil.validateMagEncoderType(settings, error);
            if (error.getID() != 0) {
                throw new ZebraCardException(error.getID(), error.getDesc());
            }

            // clear global var
            clearMagTrackData();
            // Runs after clearMagTrackData and before populateJobData, which reads magTrkData when
            // it adds the mag data.
            convertTrackData(settings, track1, track2, track3, error);

            // populate job parameters.
            populateJobData(copies, JobType.Mag, settings, error);

            // Build the job control
            String job = buildJobControl(error);

            if (job == null || job.isEmpty()) {
                throw new ZebraCardException(65535, "Error building job control XML.");
            }

            // calculate the total data size
            int size = 0;
            int chunk = 2;
            int grObjectCount = 0;
            for (int i = 0; i < gObjCnt; i++) {
                size += devPrinter.grData.get(i).imageSize;
                if (devPrinter.grData.get(i).graphicType != GraphicType.NA) {
                    grObjectCount++;
                }
            }
            // Same size rule as print: image bytes + XML length + 16 × (2 + number of non-NA
            // graphics).
            size += job.length() + (16 * (chunk + grObjectCount));

            jobId = devPrinter.sendJob(size, ZMCJobType.zZMCPrint, job.getBytes("ISO-8859-1"), error);
            CommandHelperUtil.checkForError(error, resp, IGNORE_ALARMS);
        } catch (UnsupportedEncodingException ue) {
            throw new SettingsException(ue.getLocalizedMessage(), ue);
        } finally {
            resetJobControlSettings();
            clearGraphicsLayers();
            devPrinter.setGraphicsClearedFlag(1);
            this.connection.close();
            releaseMutexLocks();
        }
        return jobId;
    }

    /**
     * This method builds and sends a magnetic encoding job.
     *
     * @param copies   the number of copies.
     * @param track1   the data to be encoded on track 1
     * @param track2   the data to be encoded on track 2
     * @param track3   the data to be encoded on track 3
     * @return job ID of the print job submitted to the printer
     * @throws ConnectionException     if there is no connection with the printer
     * @throws SettingsException       if there is a field in {@code settings} that shouldn't be there
     * @throws ZebraCardException  if the input is invalid or the printer reports an error
     */
    @Override
    public int magEncode(int copies, String track1, String track2, String track3) throws ConnectionException, SettingsException, ZebraCardException {
        CardError error = new CardError("magEncode");
        int jobId = 0;
        try {
            lockMutexes();
            // The flag is lowered once the mutexes are taken, so a print job that holds them while
            // it builds graphics is not held off. It holds off other graphics builders on the same
            // devPrinter until the finally block sets it back to 1.
            devPrinter.setGraphicsClearedFlag(0);
            connection.open();
            helpers.isDeviceInSession(error);

            // At least one track must be non-null and non-empty.
            if (((track1 == null || track1.isEmpty())) && ((track2 == null || track2.isEmpty())) && ((track3 == null || track3.isEmpty()))) {
                throw new ZebraCardException(65008, "No magnetic track data to encode.");
            }

            if (copies <= 0) {
                throw new ZebraCardException(65008, "Invalid [copies] value, must be greater than 0.");
            }

            helpers.throwOnNoMagEncoder(error);

            Map<String, Setting> settings = ((ZmotifJobControl)jobSettings).getSettings();

            ZMCBase.Response resp = new ZMCBase.Response();
            ZmotifValidatorUtil.validateMagEncoderType(settings, error);
            CommandHelperUtil.checkForError(error, resp, IGNORE_ALARMS);
            
            // clear global var
            clearMagTrackData();
            // Runs after clearMagTrackData and before populateJobData, which reads magTrkData when
            // it adds the mag data.
            convertTrackData(settings, track1, track2, track3, error);

            // populate job parameters.
            populateJobData(copies, JobType.Mag, settings, error);

            // Build the job control
            String job = buildJobControl(error);

            if (job == null || job.isEmpty()) {
                throw new ZebraCardException(65535, "Error building job control XML.");
            }

            // calculate the total data size
            int size = job.length() + 32;

            // With no graphics, the size rule reduces to XML length + 16 × 2 = 32. For example, a
            // 400-character XML gives 432.
            jobId = devPrinter.sendJob(size, ZMCJobType.zZMCPrint, job.getBytes("ISO-8859-1"), error);
            CommandHelperUtil.checkForError(error, resp, IGNORE_ALARMS);
        } catch (UnsupportedEncodingException ue) {
            throw new SettingsException(ue.getLocalizedMessage(), ue);
        } finally {
            resetJobControlSettings();
            clearGraphicsLayers();
            devPrinter.setGraphicsClearedFlag(1);
            connection.close();
            releaseMutexLocks();
        }
        return jobId;
    }

    /**
     * Reads the mag data from the card; same as {@code readMagData(source, false)}.
     *
     * @param source this must be of type DataSource
     * @throws ConnectionException     if there is no connection with the printer
     * @throws SettingsException       if there is a field in {@code settings} that shouldn't be there
     * @throws ZebraCardException  if an unsupported coercivity or encoding type is found
     * @throws TimeoutException if timeout
     * @return A MagTrackData object with the track information that was read from the card
     *
     */
    @Override
    public MagTrackData readMagData(EnumSet<DataSource> source) throws ConnectionException, SettingsException, ZebraCardException, TimeoutException {
        // Delegates with synchronous set to false.
        return readMagData(source, false) ;
    }

    /**
     * This method will read the mag data from the card
     * and send job to connection to read.
     *
     * @param source this must be of type DataSource
     * @param synchronous flag passed to the job completion check
     * @throws ConnectionException     if there is no connection with the printer
     * @throws SettingsException       if there is a field in {@code settings} that shouldn't be there
     * @throws ZebraCardException if an unsupported coercivity or encoding type is found
     * @throws TimeoutException if Timeout during magnetic data read
     * @return A MagTrackData object with the track information that was read from the card
     *
     */
    @Override
    public MagTrackData readMagData(EnumSet<DataSource> source, boolean synchronous) throws ConnectionException, SettingsException, ZebraCardException, TimeoutException {
        CardError error = new CardError("readMagData");
        MagTrackData encodedData = new MagTrackData();
        int jobId = 0;

        try {
            lockMutexes();
            connection.open();
            helpers.isDeviceInSession(error);
            helpers.throwOnNoMagEncoder(error);

            Map<String, Setting> settings = ((ZmotifJobControl)jobSettings).getSettings();
            helpers.setDefaultCardDestination(settings, error);
            ZmotifValidatorUtil.verifyCardDestination(settings, error);

            // Any set containing None is rejected. An empty set passes and gives mask 0.
            if (source.contains(DataSource.None)) {
                throw new ZebraCardException(65008, "Invalid DataSource.");
            }

            int dataSource = 0;
            for(DataSource src : source) {
                dataSource |= src.getValue();
            }
            ((ZmotifJobControl) jobSettings).setSettingById("data_source", Integer.toString(dataSource));

            // Read again after data_source was set, so the settings used below include it.
            settings = ((ZmotifJobControl)jobSettings).getSettings();

            // send the printer settings.
            ZMCBase.Response resp = new ZMCBase.Response();
            helpers.setCardType(Integer.parseInt(settings.get("card.type").getValue()), error);
            CommandHelperUtil.checkForError(error, resp, IGNORE_ALARMS);
            // A read job always handles a single card.
            XmlJobControl.card(settings, 1);

            // Build the job control
            String job = buildJobControl(error);

            if (job == null || job.isEmpty()) {
                throw new ZebraCardException(65535, "Error building job control XML.");
            }

            // calculate the total data size, also add extra 32 bytes for print job.
            int size = job.length() + 32;
            // No graphics are sent, so the size is the XML length plus 32, the same 16 × 2 as the
            // print jobs.
            jobId = devPrinter.sendJob(size, ZMCJobType.zZMCPrint, job.getBytes("ISO-8859-1"), error);
            CommandHelperUtil.checkForError(error, resp, IGNORE_ALARMS);

            // Fixed 1 s pause after submission before the first status poll, and the timeout clock
            // starts only after it. Example: with a read timeout of 10000 ms and the 500 ms
            // interval, about 20 polls run before giving up. The total wait is then roughly 11 s
            // plus the time the polls themselves take.
            Sleeper.sleep(1000);
            boolean hasTimeOut = false;
            int readMagTimeOut = devPrinter.getReadMagTimeout();
            long startTime  = System.currentTimeMillis();
            // When sendJob returned 0, no polling happens and hasTimeOut stays false.
            if (jobId != 0) {
                do {
                    boolean jobDone = helpers.jobCompleted(jobId, synchronous, error);

                    if (jobDone) {
                        break;
                    }

                    Sleeper.sleep(MAG_READ_INTERVAL);

                    // Checked after the sleep, so the last poll can come up to one interval before
                    // the deadline.
                    if (System.currentTimeMillis() > (startTime + readMagTimeOut)) {
                        hasTimeOut = true;
                        break;
                    }
                } while (true);
            }

            if (hasTimeOut) {
                error.setID(65026);
                throw new TimeoutException("Timeout during magnetic data read operation.");
            }
            if (error.getID() != 0) {
                throw new ZebraCardException(error.getID(), (String) ZMTError.getErrorMap().get(error.getID()));
            }

            // The returned map is keyed by track number 1 to 3. Only tracks named in source are
            // copied. A requested track missing from the map stays null in the result, and an
            // empty map leaves all three null.
            Map<Integer, String> map = helpers.getData(jobId, source, error, resp);
            CommandHelperUtil.checkForError(error, resp, IGNORE_ALARMS);

            // add data to an instance of the MagTrackData class
            if (map.size() > 0) {
                if (source.contains(DataSource.Track1)) {
                    encodedData.track1Data = map.get(1);
                }
                if (source.contains(DataSource.Track2)) {
                    encodedData.track2Data = map.get(2);
                }
                if (source.contains(DataSource.Track3)) {
                    encodedData.track3Data = map.get(3);
                }
            }
        } catch (UnsupportedEncodingException ue) {
            throw new SettingsException(ue.getLocalizedMessage(), ue);
        } finally {
            // Cancels the submitted job when the read failed after submission. This includes the
            // timeout path, which sets 65026 so that this branch runs. The error is cleared first
            // so the cancel result is not mixed with the earlier failure. A jobId of 0 means
            // nothing was submitted, and nothing is cancelled.
            if ((error.getID() != 0 ) && (jobId > 0)) {
                error.clear();
                devPrinter.cancelAction(jobId, ZMCCancelType.ActionID.getValue(), new ZMCBase.Response(), error);
            }
            resetJobControlSettings();
            clearGraphicsLayers();
            devPrinter.setGraphicsClearedFlag(1);
            connection.close();
            releaseMutexLocks();
        }

        return encodedData;
    }

    /**
     * Builds and sends a smart card encoding job using the configured smart card settings.
     *
     * @param copies   the number of copies
     * @throws ConnectionException     if there is no connection with the printer
     * @throws SettingsException       if there is a field in {@code settings} that shouldn't be there
     * @throws ZebraCardException  if the input is invalid, no smart card job is configured or the printer reports an error
     * @return job ID of the submitted job
     */
    @Override
    public int smartCardEncode(int copies) throws ConnectionException, SettingsException, ZebraCardException {
        CardError error = new CardError("smartCardEncode");
        int jobId = 0;

        try {
            lockMutexes();
            connection.open();
            helpers.isDeviceInSession(error);

            if (copies <= 0) {
                throw new ZebraCardException(65008, "Invalid [copies] value, must be greater than 0.");
            }

            ZMCBase.Response resp = new ZMCBase.Response();

            helpers.checkForSmartCard(error);
            CommandHelperUtil.checkForError(error, resp, IGNORE_ALARMS);

            // populate job parameters.
            Map<String, Setting> settings = ((ZmotifJobControl)jobSettings).getSettings();
            if (!isSmartcardJobConfigured(settings)) {
                throw new ZebraCardException(65008, "No smartcard job configuration settings found.");
            }

            populateJobData(copies, JobType.SmartCard, settings, error);

            String job = buildJobControl(error);

            if (job == null || job.isEmpty()) {
                throw new ZebraCardException(65535, "Error building job control XML.");
            }

            // calculate the total data size
            int size = job.length() + 32;
            // No graphics are sent, so the size is the XML length plus 32, the same 16 × 2 as the
            // print jobs.
            jobId = devPrinter.sendJob(size, ZMCJobType.zZMCPrint, job.getBytes("ISO-8859-1"), error);
            CommandHelperUtil.checkForError(error, resp, IGNORE_ALARMS);
        } catch (UnsupportedEncodingException ue) {
            throw new SettingsException(ue.getLocalizedMessage(), ue);
        } finally {
            resetJobControlSettings();
            clearGraphicsLayers();
            devPrinter.setGraphicsClearedFlag(1);
            this.connection.close();
            releaseMutexLocks();
        }

        return jobId;
    }

    /**
     * Determines if the setting map has smartcard configuration settings.
     * @param settings the job settings
     * @return true if smartcard is configured for job.
     */
    protected boolean isSmartcardJobConfigured(Map<String, Setting> settings) {
        boolean smartcardConfigured = false;

        // Configured when contact is "yes" or contactless is anything other than "none", both
        // ignoring case.
        if (settings.get("smart_card.contact").getValue().equalsIgnoreCase("yes") ||
                !settings.get("smart_card.contactless").getValue().equalsIgnoreCase("none")) {

            smartcardConfigured = true;
        }
        return smartcardConfigured;
    }

    /**
     * This method positions the card without printing the card.
     *
     * @throws ConnectionException     if there is no connection with the printer
     * @throws SettingsException       if there is a field in {@code settings} that shouldn't be there
     * @throws ZebraCardException  if the printer reports an error
     * @return job ID of the submitted job
     */
    @Override
    public int positionCard() throws ConnectionException, SettingsException, ZebraCardException {
        CardError error = new CardError("positionCard");
        int jobId = 0;

        try {
            lockMutexes();
            connection.open();
            helpers.isDeviceInSession(error);

            Map<String, Setting> settings = ((ZmotifJobControl)jobSettings).getSettings();
            helpers.setDefaultCardDestination(settings, error);
            ZmotifValidatorUtil.verifyCardDestination(settings, error);

            try {
                helpers.setCardType(Integer.parseInt(settings.get("card.type").getValue()), error);
            } catch (NumberFormatException ne) {
                throw new SettingsException(ne.getLocalizedMessage(), ne);
            }

            ZMCBase.Response resp = new ZMCBase.Response();
            CommandHelperUtil.checkForError(error, resp, IGNORE_ALARMS);
            XmlJobControl.card(settings, 1);

            String job = buildJobControl(error);
            int size = job.length() + 32;
            jobId = devPrinter.sendJob(size, ZMCJobType.zZMCPrint, job.getBytes("ISO-8859-1"), error);
            CommandHelperUtil.checkForError(error, resp, IGNORE_ALARMS);
        } catch (UnsupportedEncodingException ue) {
            throw new SettingsException(ue.getLocalizedMessage(), ue);
        } finally {
            // positionCard only resets settings; the graphics layers and the cleared flag are left
            // as they are.
            resetJobControlSettings();
            connection.close();
            releaseMutexLocks();
        }

        return jobId;
    }

    /**
     * This will create a job control XML based on the settings submitted by the user.
     *
     * @param error check connection status and get job control authentication flags.
     * @throws ConnectionException if there is a problem with the connection to the printer
     * @throws SettingsException   if the security flags cannot be read
     * @throws ZebraCardException  if reading the security flags fails or security features are enabled
     * @return A String representing the job control XML data that was built
     */
    private String buildJobControl(CardError error) throws ConnectionException, SettingsException, ZebraCardException {
        String job = "";

        // Any error ID above 0 from reading the security flags ends in an exception, and so does
        // authentication or encryption being enabled. The XML below is therefore built only with
        // both flags off. When it is not built, "" is returned, which the callers treat as failure
        // 65535.
        SecurityInfo secInfo = helpers.getSecurityFlags(error);
        if (error.getID() > 0) {
            throw new ZebraCardException(error.getID(), ZMTError.errorMap.get(error.getID()));
        } else if (secInfo.authenticationEnabled || secInfo.encryptionEnabled) {
            throw new ZebraCardException(65028, "Security features are not currently supported.");
        }

        if (secInfo.encryptionEnabled && (jobVariables.encryptionType == EncryptionType.AES) && (jobVariables.encryptJobControl == true)) {
            throw new ZebraCardException(65028, "Security features are not currently supported.");
        }

        if (!secInfo.encryptionEnabled || jobVariables.encryptionType == EncryptionType.None || jobVariables.encryptJobControl == false) {
            job = XmlBuilder.buildJobControl();
        }

        ZMCBase.Response resp = new ZMCBase.Response();
        CommandHelperUtil.checkForError(error, resp, IGNORE_ALARMS);

        return job;
    }

    /**
     * Returns status information from a particular job ID.
     *
     * @param jobId the job ID
     * @return job status of that particular job.
     * @throws ConnectionException if error occurs during status check
     * @throws ZebraCardException  An error that is thrown if anything goes wrong that is related to the SDK
     */
    @Override
    public JobStatusInfo getJobStatus(int jobId) throws ConnectionException, ZebraCardException {
        CardError error = new CardError("jobStatus");
        JobStatusInfo statInfo = new JobStatusInfo();
        try {
            lockMutexes();
            connection.open();

            // The jobId is checked after the connection is opened; the finally block closes it
            // again on rejection.
            if (jobId <= 0) {
                throw new ZebraCardException(65008, "Invalid [jobId] value.");
            }

            ZMCBase.Response resp = new ZMCBase.Response();
            Map<String, String> statMap = helpers.getJobStatus(jobId, resp, error);

            CommandHelperUtil.checkForError(error, resp, IGNORE_ALARMS);


            statInfo = helpers.buildJobStatusInfo(statMap, resp);
        } catch (NumberFormatException ne) {
            throw new ZebraCardException(ne.getLocalizedMessage(), ne);
        } catch (SettingsException e) {
            throw new ZebraCardException(e.getLocalizedMessage(), e);
        } finally {
            connection.close();
            releaseMutexLocks();
        }

        return statInfo;
    }

    /**
     * This method returns a list of jobs in the device queue.
     *
     * @return a {@code List<JobStatus>} with information about each job
     * @throws ConnectionException if there is no connection with the printer
     * @throws ZebraCardException  An error that is thrown if anything goes wrong that is related to the SDK
     */
    @Override
    public List<JobStatus> getJobList() throws ConnectionException, ZebraCardException {
        CardError error = new CardError("getJobList");
        ArrayList<JobStatus> jobList = new ArrayList<JobStatus>();
        try {
            this.lockMutexes();
            connection.open();

            ZMCBase.Response resp = new ZMCBase.Response();
            helpers.getJobList(jobList, resp, error);

            CommandHelperUtil.checkForError(error, resp, IGNORE_ALARMS);
        } catch (IOException e) {
            throw new ZebraCardException(e.getLocalizedMessage(), e);
        } finally {
            connection.close();
            releaseMutexLocks();
        }

        return jobList;
    }

    /**
     * Validates each graphics object and adds it to the printer's graphics data.
     *
     * @param graphicsData the graphics objects to add
     * @param error        error holder for this operation
     * @param resp         response used for error checking
     * @throws ZebraCardException if a graphics object is invalid or validation fails
     * @throws ConnectionException if there is no connection with the printer
     * @throws SettingsException if the media information cannot be read
     */
    protected void buildGraphicsData(List<GraphicsInfo> graphicsData, CardError error, ZMCBase.Response resp) throws ConnectionException, SettingsException, ZebraCardException {
        for (GraphicsInfo pObject : graphicsData) {
            // A null graphicType is rejected. NA is the only type allowed without graphicData.
            if (pObject.graphicType == null) {
                throw new ZebraCardException("Invalid [GraphicsInfo.graphicType] value.");
            }
            
            if ((pObject.graphicType != GraphicType.NA) && (pObject.graphicData == null)) {
                throw new ZebraCardException("Invalid [GraphicsInfo.graphicData] value.");
            }
                   
            // Placement is always 0 for graphics added here. The error is checked after each
            // object, so the first bad object stops the loop with the earlier objects already in
            // grData. The callers' finally blocks clear the graphics layers again.
            populateGraphicsData(pObject, (short) 0, error);
            CommandHelperUtil.checkForError(error, resp, IGNORE_ALARMS);
        }
    }

    /**
     * Holds the magnetic track data of a job
     */
    public class TrackData {
        /**
         * Tracks default to "" rather than null, so the conversion and validation steps never see
         * null fields.
         */
        public String track1 = "";
        public String track2 = "";
        public String track3 = "";

        /**
         * Create new TrackData object
         */
        public TrackData() {
        }
    }

    /**
     * Clear the mag track data
     */
    private void clearMagTrackData() {
        // Recreates the holder if the public field was set to null.
        if (magTrkData == null) {
            magTrkData = new TrackData();
        }

        magTrkData.track1 = "";
        magTrkData.track2 = "";
        magTrkData.track3 = "";
    }

    /**
     * Stores the track data, upper-cases it where the encoding type requires it and validates it
     * @param setting the job settings
     * @param tr1 track 1 data
     * @param tr2 track 2 data
     * @param tr3 track 3 data
     * @param error error holder for this operation
     * @throws ZebraCardException if the track data is invalid
     * @throws SettingsException if a setting cannot be read or set
     */
    private void convertTrackData(Map<String, Setting> setting, String tr1, String tr2, String tr3, CardError error)
            throws ZebraCardException, SettingsException {
        // mag.encoding_type must name a MagEncodingType constant, otherwise valueOf throws
        // IllegalArgumentException. Null or empty tracks are not written and keep the "" left by
        // clearMagTrackData, so that call must come first.
        MagEncodingType encodingType = MagEncodingType.valueOf(setting.get("mag.encoding_type").getValue());

        // track 1
        if (tr1 != null && !tr1.isEmpty()) {
            magTrkData.track1 = tr1;

            // Track 1 is upper-cased for ISO and AAMVA, track 3 for AAMVA only, and track 2 is
            // stored as given.
            if (encodingType == MagEncodingType.ISO || encodingType == MagEncodingType.AAMVA) {
                magTrkData.track1 = magTrkData.track1.toUpperCase();
            }
        }

        // track 2
        if (tr2 != null && !tr2.isEmpty()) {
            magTrkData.track2 = tr2;
        }

        // track 3
        if (tr3 != null && !tr3.isEmpty()) {
            magTrkData.track3 = tr3;

            if (encodingType == MagEncodingType.AAMVA) {
                magTrkData.track3 = magTrkData.track3.toUpperCase();
            }
        }

        // track data validation
        if (encodingType == MagEncodingType.ISO || encodingType == MagEncodingType.AAMVA || encodingType == MagEncodingType.JIS) {
            // Only ISO, AAMVA and JIS data is validated here; other encoding types pass unchecked.
            ZmotifValidatorUtil.validateMagData(encodingType, magTrkData, error);
            if (error.getID() != 0) {
                throw new ZebraCardException(error.getID(), error.getDesc());
            }
        }

        if (encodingType == MagEncodingType.JIS) {
            // JIS always sets coercivity to Low, once validation has passed.
            setting.get("mag.coercivity").setValue(CoercivityType.Low.toString());
        }
    }

    /**
     * This method resets the jobSettings
     */
    protected void resetJobControlSettings() {
        // A SettingsException from the reset is dropped, so the rest of each finally block still
        // closes the connection and releases the locks. Every job method calls this after making
        // per-job changes such as delete_after, data_source, mag.side and mag.coercivity.
        try {
            ((ZmotifJobControl)jobSettings).resetJobSettings();
        } catch (SettingsException e) {
        }
    }

    @Override
    public void setGraphics(ZebraGraphicsI graphicsToPrint) {
       //no-op
    }

    @Override
    public void destroy() {
        //no-op
    }

}
