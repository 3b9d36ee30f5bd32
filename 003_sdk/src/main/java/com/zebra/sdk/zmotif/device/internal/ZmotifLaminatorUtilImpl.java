/*
 * Implements the laminator utility by querying and commanding a ZMotif printer's laminator through
 * ZMTPrn and CommandHelperUtil. Each public method takes the two mutexes, opens the connection and
 * calls hasLaminator, throwing ZebraCardException 17001 when no laminator is reported. It then
 * sends its command or status query, and a finally block closes the connection and releases the
 * locks on every path. Results come back as key-value maps parsed from the printer's XML, or as
 * integers and strings placed into LaminatorInfo and LaminatorCardCountInfo. Where caught, checked
 * encoding and I/O failures are rethrown as SettingsException.
 */
package com.zebra.sdk.zmotif.device.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.comm.internal.CardError;
import com.zebra.sdk.common.card.comm.internal.ZMTError;
import com.zebra.sdk.common.card.containers.LaminatorCardCountInfo;
import com.zebra.sdk.common.card.containers.LaminatorInfo;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.mutex.internal.MutexLock;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.zmotif.comm.internal.CommandHelperUtil;
import com.zebra.sdk.zmotif.comm.internal.ZMCBase;
import com.zebra.sdk.zmotif.comm.internal.ZMTPrn;
import com.zebra.sdk.zmotif.device.LaminatorUtilZmotif;
import com.zebra.sdk.zmotif.enumerations.internal.DeviceCmd;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCGetStatus;
import com.zebra.sdk.zmotif.xml.internal.XmlBuilder;
import com.zebra.sdk.zmotif.xml.internal.XmlParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class ZmotifLaminatorUtilImpl implements LaminatorUtilZmotif
{
    /**
     * Opened and closed within each public call; its simple name and string form also name the two
     * mutexes.
     */
    private final Connection connection;
    
    private ZMTPrn devPrinter = null;
    private CommandHelperUtil helpers = null;
    
    /**
     * Set by lockMutexes and cleared by releaseMutexLocks within a single call.
     */
    private MutexLock atomicOperationLock = null;
    private MutexLock symbolicLock = null;
    
    private static final boolean IGNORE_ALARMS = true;

    /**
     * Stores the connection and hands the printer and helper objects to init; nothing is sent to
     * the printer here.
     */
    public ZmotifLaminatorUtilImpl (Connection connection, ZMTPrn devPrinter, CommandHelperUtil helpers)
    {
    	this.connection = connection;
    	init(devPrinter, helpers);
    }
    
    private void init(ZMTPrn devPrinter, CommandHelperUtil helpers)
    {
    	this.devPrinter = devPrinter;
    	this.helpers = helpers;
    }
    
    /**
     * The mutex name is built from getSimpleConnectionName, while SYMBOLIC_LOCK uses the
     * connection's toString text.
     */
    private void ATOMIC_OPERATION() throws ConnectionException 
    {
    	atomicOperationLock = new MutexLock("Global_ZXP-AtomicOperation-" + connection.getSimpleConnectionName());
    }
    
    private void SYMBOLIC_LOCK() throws ConnectionException 
    {
    	symbolicLock = new MutexLock("Global_ZXP-Mutex-" + connection.toString());
    }

    /**
     * Takes the symbolic lock before the atomic-operation lock, and releaseMutexLocks drops them
     * in that same order.
     */
    protected void lockMutexes() throws ConnectionException 
    {
    	SYMBOLIC_LOCK();
    	ATOMIC_OPERATION();
    }
	
	/**
	 * Each lock is unlocked only if it is set and is then nulled, so this can run in every finally
	 * block even when lockMutexes threw before creating both locks.
	 */
	private void releaseMutexLocks () throws ConnectionException
	{
		if (symbolicLock!=null)
		{
			symbolicLock.unlock();
			symbolicLock = null;
		}
		
		if (atomicOperationLock!=null)
		{
			atomicOperationLock.unlock();
			atomicOperationLock = null;
		}
	}
	    
    @Override
	public void calibrateLaminate() throws ConnectionException, SettingsException, ZebraCardException
    {
        CardError e = new CardError("calibrateLaminate");
        
        try
        {
            lockMutexes();
            connection.open();
            
            // The laminator check comes first, so a printer without one fails with code 17001 and
            // the error text from ZMTError's map, before any session check or media query.
            if( !hasLaminator(e) )
            	throw new ZebraCardException(17001, ZMTError.getErrorMap().get(17001));
            
            helpers.isDeviceInSession(e);
            
            ZMCBase.Response r = new ZMCBase.Response();
            
            // Media info is used only to reject the call when neither laminate type is present;
            // the side to calibrate comes from the separate laminate info read below.
            Map<String, String> mediaMap = helpers.getMediaInfo(e);

            String top = mediaMap.get("top_laminate.type");
            String bot = mediaMap.get("bottom_laminate.type");
            // Null and empty both count as missing, so code 65008 is thrown only when both the top
            // and the bottom types are missing.
            if((top == null || top.isEmpty()) && (bot == null || bot.isEmpty()))
            	throw new ZebraCardException(65008, "No laminate installed");
            
            // Both strings stay empty only when the final else throws 65025, so an empty document
            // is never sent.
            String doc = "";
            String side = "";
            
            Map<String, String> laminateMap = helpers.getLaminateInfo(e);
            
            // Integer.parseInt throws NumberFormatException for a missing or non-numeric value. It
            // is unchecked, so it passes through the catch below while finally still closes and
            // unlocks.
            int topType = Integer.parseInt(laminateMap.get("top_laminate.type"));
            int bottomType = Integer.parseInt(laminateMap.get("bottom_laminate.type"));
            
            //if both top and bottom laminate are installed then we calibrate both
            if(bottomType != 0 && topType != 0) 
            { 
            	// A zero type means no laminate on that side. For example, topType 2 with
            	// bottomType 0 skips this branch and selects "top" with LamCalTop.
            	side = "both";
            	doc = XmlBuilder.buildDeviceCntrlCmd(DeviceCmd.LamCalTopBottom, side, 0);
            }
            //if we just detect top laminate then we calibrate for only the top
            else if(topType != 0)
            {
            	side = "top";
            	doc = XmlBuilder.buildDeviceCntrlCmd(DeviceCmd.LamCalTop, side, 0); 
            }
            //if we just detect bottom laminate then we calibrate for only the bottom
            else if(bottomType != 0) 
            {
            	side = "bottom";
            	doc = XmlBuilder.buildDeviceCntrlCmd(DeviceCmd.LamCalBottom, side, 0);
            }
            //if both top and bottom laminate are empty
            else
            	throw new ZebraCardException(65025, "No laminate installed");

            // Sends the chosen calibration XML as ISO-8859-1 bytes. Every Java platform supports
            // that charset, so the UnsupportedEncodingException catch only rewraps a checked
            // exception as SettingsException.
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
	public LaminatorCardCountInfo getLaminatorCardCount() throws ConnectionException, SettingsException, ZebraCardException
    {
        CardError e = new CardError("getLaminatorCardCount");
        LaminatorCardCountInfo cc = new LaminatorCardCountInfo();
        
        try
        {
            lockMutexes();
            connection.open();
            
            if( !hasLaminator(e) )
            	throw new ZebraCardException(17001, ZMTError.getErrorMap().get(17001));
            
            // Buffer for the card count XML document
            byte[] data = new byte[4096];
            ZMCBase.Response r = new ZMCBase.Response();
            // Requests the card count status into the 4096-byte buffer; r.dataLength then gives
            // how many bytes were filled.
            devPrinter.getStatus(0, ZMCGetStatus.zZMCCardImpCount.getValue(), data, data.length, r, e);
            CommandHelperUtil.checkForError(e, r , IGNORE_ALARMS);
            
            // Only the first r.dataLength bytes are decoded, using the platform default charset,
            // and the XML is flattened into a key-value map.
            Map<String, String> counterMap = XmlParser.buildMapFromXmlDocument(new String(data, 0, r.dataLength));
            
            // A missing counter key passes null to Integer.parseInt, which throws
            // NumberFormatException; the IOException catch does not cover that case.
            cc.cardsLaminated = Integer.parseInt(counterMap.get("laminator_cards_laminated"));
            cc.cardsProcessed = Integer.parseInt(counterMap.get("laminator_cards_processed"));
            
        }
        catch (IOException ex) {
            // Any IOException from the calls above is rewrapped as SettingsException with its
            // message.
            throw new SettingsException(ex.getLocalizedMessage(), ex);
        } finally {
            connection.close();
            releaseMutexLocks();
        }
        
        return cc;
    }

    @Override
	public LaminatorInfo getLaminatorInformation() throws ConnectionException, SettingsException, ZebraCardException
    {
        CardError e = new CardError("getLaminatorInformation");
        LaminatorInfo info = new LaminatorInfo();
        
        try
        {
            lockMutexes();
            connection.open();
            
            if( !hasLaminator(e) )
            	throw new ZebraCardException(17001, ZMTError.getErrorMap().get(17001));
            
            // All three fields come from one device info query, and a key absent from the map
            // leaves its field null. The serial is passed through decodeSerialNumber before it is
            // stored.
            Map<String, String> deviceMap = helpers.getDeviceInfo(e);
            
            info.firmwareVersion = deviceMap.get("laminator_fw_version");
            info.mediaVersion = deviceMap.get("lam_mab_fw_version");
            info.serialNumber = CommandHelperUtil.decodeSerialNumber(deviceMap.get("laminator_serial"));
        }
        finally
        {
            connection.close();
            releaseMutexLocks();
        }
        
        return info;
    }

    @Override
	public Map<String, String> getLaminatorSensorStates() throws ConnectionException, SettingsException, ZebraCardException
    {
        CardError e = new CardError("getLaminatorSensorStates");
        Map<String, String> stateMap = new HashMap<String, String>();
        
        try
        {
        	lockMutexes();
            connection.open();
            
            if( !hasLaminator(e) )
            	throw new ZebraCardException(17001, ZMTError.getErrorMap().get(17001));
            
            ZMCBase.Response r = new ZMCBase.Response();

            // The helper's map replaces the empty HashMap created above, and r is then passed to
            // checkForError.
            stateMap = helpers.getLaminatorSensorStates(r, e);
            CommandHelperUtil.checkForError(e, r, IGNORE_ALARMS);
        }
        catch (IOException ex) {
            throw new SettingsException(ex.getLocalizedMessage(), ex);
        } finally {
            connection.close();
            releaseMutexLocks();
        }
        
        return stateMap;
    }

    /**
     * Gets the laminator sensor values
     *
     * @return A dictionary of the sensor values
     * @throws ConnectionException The connection to the printer was not established
     * @throws SettingsException There was a problem translating the command
     * @throws ZebraCardException  There was a problem getting the response from printer
     */    
    @Override
	public Map<String, String> getLaminatorSensorValues() throws ConnectionException, SettingsException, ZebraCardException
    {
        CardError e = new CardError("getLaminatorSensorValues");
        Map<String, String> sensorMap = new HashMap<String, String>();
        
        try
        {
        	lockMutexes();
            connection.open();
            
            if( !hasLaminator(e) )
            	throw new ZebraCardException(17001, ZMTError.getErrorMap().get(17001));
            
            ZMCBase.Response r = new ZMCBase.Response();
            
            // As in getLaminatorSensorStates, the helper's map replaces the one created above, and
            // r goes to checkForError before the map is returned.
            sensorMap = helpers.getLaminatorSensorValues(r, e);
            CommandHelperUtil.checkForError(e, r, IGNORE_ALARMS);
        }
        catch (IOException ex) {
            throw new SettingsException(ex.getLocalizedMessage(), ex);
        } finally {
            connection.close();
            releaseMutexLocks();
        }
        
        return sensorMap;
    }

    @Override
	public String getLaminatorStatus() throws ConnectionException, SettingsException, ZebraCardException
    {
        CardError e = new CardError("getLaminatorStatus");
        String status = "";
        
        try
        {
        	lockMutexes();
            connection.open();
            
            if( !hasLaminator(e) )
            	throw new ZebraCardException(17001, ZMTError.getErrorMap().get(17001));
            
            ZMCBase.Response r = new ZMCBase.Response();
            
            helpers.getGeneralStatus(r, e);
            CommandHelperUtil.checkForError(e, r, IGNORE_ALARMS);
            // The status string is read from CommandHelperUtil's static generalStatus, not from r,
            // so this line must follow the getGeneralStatus call and the error check.
            status = CommandHelperUtil.generalStatus.lamStatus;
        }
        finally
        {
            connection.close();
            releaseMutexLocks();
        }
        
        return status;
    }

    @Override
	public void restoreLaminatorDefaultConfiguration() throws ConnectionException, SettingsException, ZebraCardException
    {
        CardError e = new CardError("restoreLaminatorDefaultConfiguration");
        
        try
        {
            lockMutexes();
            connection.open();
            
            if( !hasLaminator(e) )
            	throw new ZebraCardException(17001, ZMTError.getErrorMap().get(17001));
            
            // The device session is checked after the laminator check and before the command is
            // built.
            helpers.isDeviceInSession(e);
        
            // Builds LamRestoreDefaults with the argument "default" and a zero value; it is sent
            // as ISO-8859-1 bytes like the other device-control commands.
            String doc = XmlBuilder.buildDeviceCntrlCmd(DeviceCmd.LamRestoreDefaults, "default", 0);
            
            ZMCBase.Response r = new ZMCBase.Response();
        
            devPrinter.deviceControl(doc.getBytes("ISO-8859-1"), r, e);
            CommandHelperUtil.checkForError(e, r, IGNORE_ALARMS);
        }
        catch (UnsupportedEncodingException ex)
        {
            throw new SettingsException(ex.getLocalizedMessage(), ex);
        }
        finally
        {
            // Closes the connection and then releases both locks, on success or on any exception.
            connection.close();
            releaseMutexLocks();
        }
    }
    
    /**
     * Returns true only when the capabilities map has a "laminator" key whose value equals
     * "present", ignoring case; a missing key short-circuits to false before get is called. Each
     * public method calls this after the connection is opened, because it queries the printer.
     */
    private boolean hasLaminator(CardError e) throws ConnectionException, SettingsException, ZebraCardException
    {
    	boolean hasLaminator = false;
    	Map<String, String> capabilities = helpers.getCapabilitiesInfo(e);
    	ZMCBase.Response r = new ZMCBase.Response();
    	CommandHelperUtil.checkForError(e, r, IGNORE_ALARMS);
    	hasLaminator = capabilities.containsKey("laminator") && capabilities.get("laminator").equalsIgnoreCase("present");
    	return hasLaminator;
    }

}
