/*
 * Runs ZMotif device utility requests, each through the same sequence: create an Error labelled
 * with the method name, take two named MutexLocks, open the connection, run the device checks and
 * a command through CommandHelperUtil or ZMTPrn, then check the Response while ignoring alarms.
 * Internal Error exceptions become ZebraCardException carrying the method name plus the thrown
 * description and ID, while ConnectionException and UnsupportedEncodingException become
 * ZebraCardException carrying their message. Every public method closes the printer socket and
 * releases the locks in finally, so the lock fields hold state only for the length of one call.
 * Card type names are cached in JobVariables.cardValues and are read from the device only while
 * that list is empty.
 */
package com.zebra.sdk.zmotif.device.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.containers.AlarmInfo;
import com.zebra.sdk.common.card.containers.CardTypeInfo;
import com.zebra.sdk.common.card.containers.MemoryInfo;
import com.zebra.sdk.common.card.containers.WirelessAccessPointInfo;
import com.zebra.sdk.common.card.enumerations.LogType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.mutex.internal.MutexLock;
import com.zebra.sdk.zmotif.comm.internal.CommandHelperUtil;
import com.zebra.sdk.zmotif.comm.internal.ZMCBase.Response;
import com.zebra.sdk.zmotif.comm.internal.ZMTPrn;
import com.zebra.sdk.zmotif.device.DeviceUtilZmotif;
import com.zebra.sdk.zmotif.enumerations.internal.DeviceCmd;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCProcessControl;
import com.zebra.sdk.zmotif.job.internal.JobVariables;
import com.zebra.sdk.zmotif.xml.internal.XmlBuilder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * @hide
 */
public class DeviceUtilZmotifImpl implements DeviceUtilZmotif {
    /**
     * Used both to open the link for each request and to build the names of the two locks.
     */
    private final Connection connection;
    private ZMTPrn devPrinter = null;
    private CommandHelperUtil helpers = null;
    private JobVariables jobVariables = null;
    /**
     * Set by lockMutexes and reset to null by releaseMutexLocks, so null means no lock is held by
     * this instance.
     */
    private MutexLock atomicOperationLock = null;
    private MutexLock symbolicLock = null;
    
    // Passed to checkForError so that alarms do not raise an error.
    private static final boolean IGNORE_ALARMS = true;
    
    /**
     * Only stores its collaborators and opens nothing; each request method opens the connection
     * itself after taking the locks.
     */
    public DeviceUtilZmotifImpl(Connection connection,
            ZMTPrn devPrinter,
            CommandHelperUtil helpers,
            JobVariables jobVariables) {
        this.connection = connection;
        this.devPrinter = devPrinter;
        this.helpers = helpers;
        this.jobVariables = jobVariables;
    }
    
    /**
     * The lock name comes from the connection's simple name, so the key differs from one
     * connection to another.
     */
    private void ATOMIC_OPERATION() throws com.zebra.sdk.common.card.comm.internal.Error {
        atomicOperationLock = new MutexLock("Global_ZXP-AtomicOperation-" + connection.getSimpleConnectionName());
    }
    
    /**
     * Unlike the atomic lock, this name is built from connection.toString().
     */
    private void SYMBOLIC_LOCK() throws com.zebra.sdk.common.card.comm.internal.Error {
        symbolicLock = new MutexLock("Global_ZXP-Mutex-" + connection.toString());
    }
    
    /**
     * The symbolic lock is taken before the atomic one; if creating the second fails, the first is
     * already stored in its field, so the caller's finally block still releases it.
     */
    protected void lockMutexes() throws com.zebra.sdk.common.card.comm.internal.Error {
        SYMBOLIC_LOCK();
        ATOMIC_OPERATION();
    }
    
    /**
     * The null checks let this run after lockMutexes failed partway, unlocking only what was set;
     * clearing the fields makes a second call do nothing.
     */
    private void releaseMutexLocks() {
        if (symbolicLock != null) {
            symbolicLock.unlock();
            symbolicLock = null;
        }
        if (atomicOperationLock != null) {
            atomicOperationLock.unlock();
            atomicOperationLock = null;
        }
    }
    
    @Override
    public AlarmInfo clearError() throws ZebraCardException {
        // err is created before the try so each catch can report this method's name even when a
        // different Error instance is thrown.
        com.zebra.sdk.common.card.comm.internal.Error err = new com.zebra.sdk.common.card.comm.internal.Error("clearError");
        AlarmInfo alarm = new AlarmInfo();
        try {
            lockMutexes();
            connection.open();

            // Session check runs before any command reaches the device; failures come back through
            // the Error catch.
            helpers.isDeviceInSession(err);
            Response rsp = new Response();
            devPrinter.clearError(rsp, err);
            // Because alarms are ignored, a response carrying an alarm code passes here, which is
            // what lets the code below read that alarm.
            CommandHelperUtil.checkForError(err, rsp, IGNORE_ALARMS);
            // The alarm code is turned into readable text by the shared status message lookup.
            alarm.value = rsp.alarmCode;
            alarm.description = CommandHelperUtil.getStatusMessageString(alarm.value);
        } catch (com.zebra.sdk.common.card.comm.internal.Error e) {
            throw new ZebraCardException(err.getMethod(), e.getDesc(), e.getID());
        } catch (ConnectionException ex) {
            throw new ZebraCardException(ex.getMessage());
        } finally {
            // Runs even when lockMutexes or open threw, so the socket is closed and any lock taken
            // is released on every exit path.
            devPrinter.closeSocket();
            releaseMutexLocks();
        }
        return alarm;
    }

    @Override
    public void clearRejectBinCounter() throws ZebraCardException {
        com.zebra.sdk.common.card.comm.internal.Error err = new com.zebra.sdk.common.card.comm.internal.Error("clearRejectBinCounter");
        try {
            lockMutexes();
            connection.open();

            helpers.isDeviceInSession(err);
            Response rsp = new Response();
            // The third argument is the timeout slot that scanWirelessAccessPoints fills with
            // timeout_seconds; clearing the reject bin passes null and 0.
            String xmlCmd = XmlBuilder.buildDeviceCntrlCmd(DeviceCmd.ClearRejectBin, null, 0);
            // ISO-8859-1 maps each character to one byte; it is a standard charset every Java
            // runtime provides, but the checked exception must still be caught.
            devPrinter.deviceControl(xmlCmd.getBytes("ISO-8859-1"), rsp, err);
            CommandHelperUtil.checkForError(err, rsp, IGNORE_ALARMS);
        } catch (com.zebra.sdk.common.card.comm.internal.Error e) {
            throw new ZebraCardException(err.getMethod(), e.getDesc(), e.getID());
        } catch (ConnectionException ex) {
            throw new ZebraCardException(ex.getMessage());
        } catch (UnsupportedEncodingException ex) {
            throw new ZebraCardException(ex.getMessage());
        } finally {
            devPrinter.closeSocket();
            releaseMutexLocks();
        }
    }

    @Override
    public List<String> getAvailableCardTypes() throws ZebraCardException {
        com.zebra.sdk.common.card.comm.internal.Error err = new com.zebra.sdk.common.card.comm.internal.Error("getAvailableCardTypes");
        List<String> cardTypes = new ArrayList<String>();
        try {
            lockMutexes();
            connection.open();

            Response rsp = new Response();
            // Cache check: if cardValues already holds, say, 3 names, no device request is made
            // and those 3 are copied into the result.
            if (jobVariables.cardValues.isEmpty()) {
                helpers.getCardTypes(rsp, err);
                CommandHelperUtil.checkForError(err, rsp, IGNORE_ALARMS);
            }
            // The result is a fresh list filled from the cache, so a caller changing it does not
            // alter jobVariables.cardValues.
            for (int i = 0; i < jobVariables.cardValues.size(); i++) {
                cardTypes.add((String)jobVariables.cardValues.get(i));
            }

        } catch (com.zebra.sdk.common.card.comm.internal.Error e) {
            throw new ZebraCardException(err.getMethod(), e.getDesc(), e.getID());
        } catch (ConnectionException ex) {
            throw new ZebraCardException(ex.getMessage());
        } finally {
            devPrinter.closeSocket();
            releaseMutexLocks();
        }
        return cardTypes;
    }

    @Override
    public MemoryInfo getAvailableMemory() throws ZebraCardException {
        com.zebra.sdk.common.card.comm.internal.Error err = new com.zebra.sdk.common.card.comm.internal.Error("getAvailableMemory");
        MemoryInfo memInfo = new MemoryInfo();
        try {
            lockMutexes();
            connection.open();

            Response rsp = new Response();
            // The helper fills memInfo in place; the response is checked afterwards, so an error
            // there is raised instead of returning partly filled data.
            helpers.getMemory(memInfo, rsp, err);
            CommandHelperUtil.checkForError(err, rsp, IGNORE_ALARMS);

        } catch (com.zebra.sdk.common.card.comm.internal.Error e) {
            throw new ZebraCardException(err.getMethod(), e.getDesc(), e.getID());
        } catch (ConnectionException ex) {
            throw new ZebraCardException(ex.getMessage());
        } finally {
            devPrinter.closeSocket();
            releaseMutexLocks();
        }
        return memInfo;
    }

    @Override
    public CardTypeInfo getCardTypeInformation(String cardType) throws ZebraCardException {
        com.zebra.sdk.common.card.comm.internal.Error err = new com.zebra.sdk.common.card.comm.internal.Error("getCardTypeInformation");
        CardTypeInfo cardInfo = new CardTypeInfo();
        try {
            lockMutexes();
            connection.open();

            // Null and "" are both rejected with code 65008; the check comes after locking and
            // opening, so those steps and the cleanup still run for a bad argument.
            if (cardType == null || cardType.isEmpty()) {
                err.ERRSET_DESC(65008, "Argument 'cardType' is Empty or NULL.");
                throw err;
            }
            // No response check follows here; the helper reports problems through err and its
            // result replaces the empty CardTypeInfo.
            cardInfo = helpers.getCardInformation(cardType, err);
        } catch (com.zebra.sdk.common.card.comm.internal.Error e) {
            throw new ZebraCardException(err.getMethod(), e.getDesc(), e.getID());
        } catch (ConnectionException ex) {
            throw new ZebraCardException(ex.getMessage());
        } finally {
            devPrinter.closeSocket();
            releaseMutexLocks();
        }
        return cardInfo;
    }

    @Override
    public String getLog(LogType logType, boolean acknowledge) throws ZebraCardException {
        com.zebra.sdk.common.card.comm.internal.Error err = new com.zebra.sdk.common.card.comm.internal.Error("getLog");
        String strLog = "";
        try {
            lockMutexes();
            connection.open();
            Response rsp = new Response();
            // acknowledge is passed through unchanged; the log text is only returned if the
            // response check below passes.
            strLog = helpers.getLog(logType, acknowledge, rsp, err);
            CommandHelperUtil.checkForError(err, rsp, IGNORE_ALARMS);
        } catch (com.zebra.sdk.common.card.comm.internal.Error e) {
            throw new ZebraCardException(err.getMethod(), e.getDesc(), e.getID());
        } catch (ConnectionException ex) {
            throw new ZebraCardException(ex.getMessage());
        } finally {
            devPrinter.closeSocket();
            releaseMutexLocks();
        }
        return strLog;
    }

    @Override
    public Map<String, String> getWirelessRadioStatus() throws ZebraCardException {
        com.zebra.sdk.common.card.comm.internal.Error err = new com.zebra.sdk.common.card.comm.internal.Error("getWirelessRadioStatus");
        Map<String, String> map = new HashMap<String, String>();
        try {
            lockMutexes();
            connection.open();

            // Confirms wireless support before any status request is sent.
            helpers.checkForWireless(err);
            Response rsp = new Response();
            // true selects radio values; getWirelessStatus passes false. The returned map replaces
            // the empty HashMap created above.
            map = helpers.getWirelessStatus(true, rsp, err);
            CommandHelperUtil.checkForError(err, rsp, IGNORE_ALARMS);
        } catch (com.zebra.sdk.common.card.comm.internal.Error e) {
            throw new ZebraCardException(err.getMethod(), e.getDesc(), e.getID());
        } catch (ConnectionException ex) {
            throw new ZebraCardException(ex.getMessage());
        } finally {
            devPrinter.closeSocket();
            releaseMutexLocks();
        }
        return map;
    }

    @Override
    public Map<String, String> getWirelessStatus() throws ZebraCardException {
        com.zebra.sdk.common.card.comm.internal.Error err = new com.zebra.sdk.common.card.comm.internal.Error("getWirelessStatus");
        Map<String, String> map = new LinkedHashMap<String, String>();
        try {
            lockMutexes();
            connection.open();

            helpers.checkForWireless(err);
            Response rsp = new Response();
            // The helper's map replaces the LinkedHashMap created above, so iteration order is
            // whatever the helper's map provides.
            map = helpers.getWirelessStatus(false, rsp, err);
            CommandHelperUtil.checkForError(err, rsp, IGNORE_ALARMS);

        } catch (com.zebra.sdk.common.card.comm.internal.Error e) {
            throw new ZebraCardException(err.getMethod(), e.getDesc(), e.getID());
        } catch (ConnectionException ex) {
            throw new ZebraCardException(ex.getMessage());
        } finally {
            devPrinter.closeSocket();
            releaseMutexLocks();
        }
        return map;
    }

    @Override
    public void resumeFromStandby() throws ZebraCardException {
        com.zebra.sdk.common.card.comm.internal.Error err = new com.zebra.sdk.common.card.comm.internal.Error("resumeFromStandby");
        try {
            lockMutexes();
            connection.open();

            helpers.isDeviceInSession(err);
            Response response = new Response();
            // Resuming uses a process control command code rather than an XML device control
            // command.
            devPrinter.processControlCmd(ZMCProcessControl.zZMCResumeFromStandby.getValue(), response, err);
            CommandHelperUtil.checkForError(err, response, IGNORE_ALARMS);
        } catch (com.zebra.sdk.common.card.comm.internal.Error e) {
            throw new ZebraCardException(err.getMethod(), e.getDesc(), e.getID());
        } catch (ConnectionException ex) {
            throw new ZebraCardException(ex.getMessage());
        } finally {
            devPrinter.closeSocket();
            releaseMutexLocks();
        }
    }

    @Override
    public List<WirelessAccessPointInfo> scanWirelessAccessPoints(int timeout_seconds) throws ZebraCardException {
        com.zebra.sdk.common.card.comm.internal.Error err = new com.zebra.sdk.common.card.comm.internal.Error("scanWirelessAccessPoints");
        List<WirelessAccessPointInfo> list = new ArrayList<WirelessAccessPointInfo>();
        try {
            lockMutexes();
            connection.open();

            // Both the session check and the wireless check must pass before the scan command is
            // sent.
            helpers.isDeviceInSession(err);
            helpers.checkForWireless(err);
            Response response = new Response();
            // The "scan" action and the caller's timeout go into the XML command; timeout_seconds
            // is not checked for range here.
            String xmlCmd = XmlBuilder.buildDeviceCntrlCmd(DeviceCmd.WirelessRadio, "scan", timeout_seconds);
            devPrinter.deviceControl(xmlCmd.getBytes("ISO-8859-1"), response, err);
            CommandHelperUtil.checkForError(err, response, IGNORE_ALARMS);
            // The access point list is built by the helper from the same response and timeout,
            // only after the response check passed.
            list = helpers.getWirelessAccessPoints(timeout_seconds, response, err);

        } catch (com.zebra.sdk.common.card.comm.internal.Error e) {
            throw new ZebraCardException(err.getMethod(), e.getDesc(), e.getID());
        } catch (ConnectionException ex) {
            throw new ZebraCardException(ex.getMessage());
        } catch (UnsupportedEncodingException ex) {
            throw new ZebraCardException(ex.getMessage());
        } finally {
            devPrinter.closeSocket();
            releaseMutexLocks();
        }
        return list;
    }

    @Override
    public boolean hasBarcodeReader() throws ZebraCardException {
        com.zebra.sdk.common.card.comm.internal.Error err = new com.zebra.sdk.common.card.comm.internal.Error("hasBarcodeReader");
        try {
            lockMutexes();
            connection.open();

            // The value is returned from inside try, but finally still closes the socket and
            // releases the locks before the caller gets it.
            return helpers.hasBarcodeReader(err);
        } catch (com.zebra.sdk.common.card.comm.internal.Error e) {
            throw new ZebraCardException(err.getMethod(), e.getDesc(), e.getID());
        } catch (ConnectionException ex) {
            throw new ZebraCardException(ex.getMessage());
        } finally {
            devPrinter.closeSocket();
            releaseMutexLocks();
        }
    }
}
