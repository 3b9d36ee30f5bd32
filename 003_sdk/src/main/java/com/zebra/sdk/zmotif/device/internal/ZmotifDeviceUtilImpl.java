/*
 * Implements the device utility by sending ZMotif commands through the ZMTPrn and
 * CommandHelperUtil objects it is given, and returns the answers as maps, lists, strings or
 * container objects. Every public method follows one pattern: it creates a CardError named after
 * the method, calls lockMutexes, opens the connection and runs its command, in most cases followed
 * by CommandHelperUtil.checkForError on the response. A finally block then closes the connection
 * and releases the locks. The two MutexLock fields are instance state that lockMutexes fills and
 * releaseMutexLocks clears within each call, and card types are cached in the shared
 * ZmotifJobVariables.
 */
package com.zebra.sdk.zmotif.device.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.comm.internal.CardError;
import com.zebra.sdk.common.card.containers.AlarmInfo;
import com.zebra.sdk.common.card.containers.CardTypeInfo;
import com.zebra.sdk.common.card.containers.MemoryInfo;
import com.zebra.sdk.common.card.containers.WirelessAccessPointInfo;
import com.zebra.sdk.common.card.enumerations.LogType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.mutex.internal.MutexLock;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.zmotif.comm.internal.CommandHelperUtil;
import com.zebra.sdk.zmotif.comm.internal.ZMCBase;
import com.zebra.sdk.zmotif.comm.internal.ZMTPrn;
import com.zebra.sdk.zmotif.device.DeviceUtilZmotif;
import com.zebra.sdk.zmotif.enumerations.internal.DeviceCmd;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCProcessControl;
import com.zebra.sdk.zmotif.job.internal.ZmotifJobVariables;
import com.zebra.sdk.zmotif.xml.internal.XmlBuilder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ZmotifDeviceUtilImpl implements DeviceUtilZmotif
{
    /**
     * Opened at the start and closed at the end of every public call; it also supplies the names
     * of both mutexes.
     */
    private final Connection connection;

    private ZMTPrn devPrinter = null;
    private CommandHelperUtil helpers = null;
    /**
     * Holds the cardValues list that getAvailableCardTypes reads; that list is refreshed from the
     * device only when it is empty.
     */
    private ZmotifJobVariables jobVariables = null;

    /** Mutex named after the connection's simple name. **/
    private MutexLock atomicOperationLock = null;

    /** Mutex named after the connection's string form. **/
    private MutexLock symbolicLock = null;

    /** represents whether or not we should ignore alarm states instead of returning an error **/
    private static final boolean IGNORE_ALARMS = true;

    /**
     * Stores the collaborators as given; no connection is opened and no lock is taken until a
     * public method runs.
     */
    public ZmotifDeviceUtilImpl(Connection connection, ZMTPrn devPrinter, CommandHelperUtil helpers, ZmotifJobVariables jobVariables)
    {
        this.connection = connection;
        this.devPrinter = devPrinter;
        this.helpers = helpers;
        this.jobVariables = jobVariables;
    }

    /**
     * The lock name is built from getSimpleConnectionName, so calls over the same simple
     * connection name use one mutex name.
     */
    private void ATOMIC_OPERATION() throws ConnectionException
    {
        atomicOperationLock = new MutexLock("Global_ZXP-AtomicOperation-" + connection.getSimpleConnectionName());
    }

    /**
     * Uses the connection's toString text in the name, rather than the simple name that
     * ATOMIC_OPERATION uses.
     */
    private void SYMBOLIC_LOCK() throws ConnectionException
    {
        symbolicLock = new MutexLock("Global_ZXP-Mutex-" + connection.toString());
    }

    /**
     * Creates the symbolic lock first and the atomic-operation lock second, and releaseMutexLocks
     * drops them in that same order. Each public method calls this before opening the connection.
     */
    protected void lockMutexes() throws ConnectionException
    {
        SYMBOLIC_LOCK();
        ATOMIC_OPERATION();
    }

    /**
     * Unlocks whichever locks are set and nulls each field, so a repeated call does nothing. The
     * null checks let it run from a finally block even when lockMutexes failed partway.
     */
    private void releaseMutexLocks() throws ConnectionException
    {
        if (symbolicLock != null)
        {
            symbolicLock.unlock();
            symbolicLock = null;
        }

        if (atomicOperationLock != null)
        {
            atomicOperationLock.unlock();
            atomicOperationLock = null;
        }
    }

    @Override
    public AlarmInfo clearError() throws ConnectionException, ZebraCardException
    {
        // The CardError is built with the method's name and handed to each helper and printer call
        // below.
        CardError e = new CardError("clearError");
        AlarmInfo alarmInfo = new AlarmInfo();
    
        try
        {
            lockMutexes();
            connection.open();
        
            helpers.isDeviceInSession(e);
            ZMCBase.Response r = new ZMCBase.Response();
            
            devPrinter.clearError(r, e);
            CommandHelperUtil.checkForError(e, r, IGNORE_ALARMS);
            
            // The alarm code is read from the response after checkForError runs with
            // IGNORE_ALARMS, so the caller gets both the code and its message text in AlarmInfo.
            alarmInfo.value = r.alarmCode;
            alarmInfo.description = CommandHelperUtil.getStatusMessageString(alarmInfo.value);
        }
        finally
        {
            // Runs on return and on any exception, closing the connection before releasing the
            // locks; every public method ends the same way.
            connection.close();
            releaseMutexLocks();
        }
    
        return alarmInfo;
    }

    @Override
    public void clearRejectBinCounter() throws ConnectionException, SettingsException, ZebraCardException
    {
        CardError e = new CardError("clearRejectBinCounter");
    
        try
        {
            lockMutexes();
            connection.open();
        
            helpers.isDeviceInSession(e);
            ZMCBase.Response r = new ZMCBase.Response();
        
            // Builds a ClearRejectBin device-control XML document with no string argument and a
            // zero value.
            String doc = XmlBuilder.buildDeviceCntrlCmd(DeviceCmd.ClearRejectBin, null, 0);
            // ISO-8859-1 is a charset that every Java platform must support, so the
            // UnsupportedEncodingException catch below only turns a checked exception into a
            // SettingsException.
            devPrinter.deviceControl(doc.getBytes("ISO-8859-1"), r, e);
            CommandHelperUtil.checkForError(e, r, IGNORE_ALARMS);
        }
        catch (UnsupportedEncodingException ex)
        {
            throw new SettingsException(ex.getLocalizedMessage(), ex);
        }
        finally
        {
            connection.close();
            releaseMutexLocks();
        }
    }

    @Override
    public List<String> getAvailableCardTypes() throws ConnectionException, SettingsException, ZebraCardException
    {
        CardError e = new CardError("getAvailableCardTypes");
        List<String> cardTypes = new ArrayList<String>();
    
        try
        {
            lockMutexes();
            connection.open();
        
            ZMCBase.Response r = new ZMCBase.Response();
        
            // Card types come from the cached list, and the device is queried only when that list
            // is empty, so a populated list is returned without a card-type command.
            if (jobVariables.cardValues.isEmpty())
            {
                helpers.getCardTypes(r, e);
                CommandHelperUtil.checkForError(e, r, IGNORE_ALARMS);
            }
        
            // Copies the entries one by one into a new ArrayList, so the caller can change the
            // returned list without touching jobVariables.cardValues.
            for (int i = 0; i < jobVariables.cardValues.size(); i++)
            {
                cardTypes.add(jobVariables.cardValues.get(i));
            }
        }
        finally
        {
            connection.close();
            releaseMutexLocks();
        }
    
        return cardTypes;
    }

    @Override
    public MemoryInfo getAvailableMemory() throws ConnectionException, SettingsException, ZebraCardException
    {
        CardError e = new CardError("getAvailableMemory");
        MemoryInfo mi = new MemoryInfo();
    
        try
        {
            lockMutexes();
            connection.open();
        
            ZMCBase.Response r = new ZMCBase.Response();

            helpers.getMemory(mi, r, e);

            CommandHelperUtil.checkForError(e, r, IGNORE_ALARMS);
        }
        finally
        {
            connection.close();
            releaseMutexLocks();
        }
    
        return mi;
    }

    @Override
    public CardTypeInfo getCardTypeInformation(String cardType) throws ConnectionException, SettingsException, ZebraCardException
    {
        CardError e = new CardError("getCardTypeInformation");
        CardTypeInfo cardTypeInfo = new CardTypeInfo();
    
        try
        {
            lockMutexes();
            connection.open();
        
            // The check runs after the lock is taken and the connection is opened, so an invalid
            // argument still goes through open, close and unlock.
            if (cardType == null || cardType.isEmpty())
            {
                throw new ZebraCardException(65008, "Invalid [cardType] value.");
            }

            // Replaces the empty CardTypeInfo created above with the helper's result.
            cardTypeInfo = helpers.getCardInformation(cardType, e);
        }
        finally
        {
            connection.close();
            releaseMutexLocks();
        }
    
        return cardTypeInfo;
    }

    @Override
    public String getLog(LogType type, boolean details) throws ConnectionException, ZebraCardException
    {
        CardError e = new CardError("getLog");
        String log = "";
    
        try
        {
            lockMutexes();
            connection.open();
        
            ZMCBase.Response r = new ZMCBase.Response();
        
            // The details flag is the interface's includeAllEntries argument, passed unchanged to
            // helpers.getLog.
            log = helpers.getLog(type, details, r, e);
          	CommandHelperUtil.checkForError(e, r, IGNORE_ALARMS);
        }
        finally
        {
            connection.close();
            releaseMutexLocks();
        }
    
        return log;
    }

    @Override
    public Map<String, String> getWirelessRadioStatus() throws ConnectionException, SettingsException, ZebraCardException
    {
        CardError e = new CardError("getWirelessRadioStatus");
        Map<String, String> values = new HashMap<String, String>();
    
        try
        {
            lockMutexes();
            connection.open();
        
            // Wireless support is checked before any status query. getWirelessRadioStatus and
            // getWirelessStatus differ only in the true or false flag passed to
            // helpers.getWirelessStatus below.
            helpers.checkForWireless(e);
        
            ZMCBase.Response r = new ZMCBase.Response();
        
            // The helper's map replaces the HashMap created above, so the caller receives whatever
            // map type the helper returns.
            values = helpers.getWirelessStatus(true, r, e);
        	CommandHelperUtil.checkForError(e, r, IGNORE_ALARMS);
        }
        finally
        {
            connection.close();
            releaseMutexLocks();
        }
    
        return values;
    }

    @Override
    public Map<String, String> getWirelessStatus() throws ConnectionException, SettingsException, ZebraCardException
    {
        CardError e = new CardError("getWirelessStatus");
        Map<String, String> values = new LinkedHashMap<String, String>();
    
        try
        {
            lockMutexes();
            connection.open();
        
            helpers.checkForWireless(e);
        
            ZMCBase.Response r = new ZMCBase.Response();
        
            // Same as the radio query but with false; the LinkedHashMap above is likewise replaced
            // by the helper's map.
            values = helpers.getWirelessStatus(false, r, e);
            CommandHelperUtil.checkForError(e, r, IGNORE_ALARMS);
        }
        finally
        {
            connection.close();
            releaseMutexLocks();
        }
    
        return values;
    }

    @Override
    public void resumeFromStandby() throws ConnectionException, ZebraCardException
    {
        CardError e = new CardError("resumeFromStandby");
    
        try
        {
            lockMutexes();
            connection.open();
        
            helpers.isDeviceInSession(e);
        
            ZMCBase.Response r = new ZMCBase.Response();
        
            // Sends the resume-from-standby process control code through devPrinter instead of an
            // XML device-control document.
            devPrinter.processControlCmd(ZMCProcessControl.zZMCResumeFromStandby.getValue(), r, e);
            CommandHelperUtil.checkForError(e, r, IGNORE_ALARMS);
        }
        finally
        {
            connection.close();
            releaseMutexLocks();
        }
    }

    @Override
    public List<WirelessAccessPointInfo> scanWirelessAccessPoints(int timeoutInSeconds) throws ConnectionException, SettingsException, ZebraCardException
    {
        CardError e = new CardError("scanWirelessAccessPoints");
        List<WirelessAccessPointInfo> accessPoints = new ArrayList<WirelessAccessPointInfo>();
    
        try
        {
            lockMutexes();
            connection.open();
        
            // Both the session check and the wireless check run before the scan command is sent.
            helpers.isDeviceInSession(e);
            helpers.checkForWireless(e);
        
            ZMCBase.Response r = new ZMCBase.Response();
        
            // The timeout is placed in the scan command and passed again to
            // getWirelessAccessPoints, which also receives the same response object r that the
            // scan command used.
            String doc = XmlBuilder.buildDeviceCntrlCmd(DeviceCmd.WirelessRadio, "scan", timeoutInSeconds);
            devPrinter.deviceControl(doc.getBytes("ISO-8859-1"), r, e);
            CommandHelperUtil.checkForError(e, r, IGNORE_ALARMS);
            
            accessPoints = helpers.getWirelessAccessPoints(timeoutInSeconds, r, e);
        }
        catch (UnsupportedEncodingException ex)
        {
            throw new SettingsException(ex.getLocalizedMessage(), ex);
        }
        finally
        {
            connection.close();
            releaseMutexLocks();
        }
    
        return accessPoints;
    }
    
    @Override
    public boolean hasBarcodeReader() throws ConnectionException, SettingsException, ZebraCardException
    {
        CardError e = new CardError("hasBarcodeReader");
        try 
        {
        	lockMutexes();
        	connection.open();
        
        	// The result is returned from inside try, and finally still closes the connection and
        	// releases the locks before the caller gets it.
        	return helpers.hasBarcodeReader(e);
        }
        finally
        {
        	connection.close();
        	releaseMutexLocks();
        }
    }
}
