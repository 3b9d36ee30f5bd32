/*
 * Runs laminator operations on a card printer over one Connection. Each public method follows the
 * same sequence: create the two named mutex locks, open the connection, and confirm that the
 * capabilities report a laminator. It then either sends an XML device-control command or reads
 * status through the CommandHelperUtil helpers. Every failure is turned into a ZebraCardException,
 * and a finally block always closes the printer socket and releases the locks. The lock fields are
 * shared instance state, so one instance's operations are expected to run one at a time.
 */
package com.zebra.sdk.zmotif.device.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.common.card.comm.internal.Error;
import com.zebra.sdk.common.card.comm.internal.ZMTError;
import com.zebra.sdk.common.card.containers.LaminatorCardCountInfo;
import com.zebra.sdk.common.card.containers.LaminatorInfo;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.mutex.internal.MutexLock;
import com.zebra.sdk.zmotif.comm.internal.CommandHelperUtil;
import com.zebra.sdk.zmotif.comm.internal.ZMCBase;
import com.zebra.sdk.zmotif.comm.internal.ZMTPrn;
import com.zebra.sdk.zmotif.device.LaminatorUtilZmotif;
import com.zebra.sdk.zmotif.enumerations.internal.DeviceCmd;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCGetStatus;
import com.zebra.sdk.zmotif.xml.internal.XmlBuilder;
import com.zebra.sdk.zmotif.xml.internal.XmlParser;

import java.util.HashMap;
import java.util.Map;

public class LaminatorUtilZmotifImpl implements LaminatorUtilZmotif {

	private final Connection connection;
	private ZMTPrn devPrinter  = null;
	private CommandHelperUtil helpers = null;
	/**
	 * Passed as the third argument to every checkForError call in this class, so all operations
	 * check responses with the same setting.
	 */
	private static final boolean IGNORE_ALARMS = true;
	
    /* Handles for controlling access to the device */
	private MutexLock atomicOperationLock = null;
	/**
	 * Both locks are created only in lockMutexes and set back to null in releaseMutexLocks, so
	 * between operations they are null.
	 */
	private MutexLock symbolicLock        = null;
    
	public LaminatorUtilZmotifImpl(Connection connection, ZMTPrn devPrinter, CommandHelperUtil helper) {
		this.connection = connection;
		init(devPrinter,helper);
	}
	
	private void init(ZMTPrn devPrinter, CommandHelperUtil helper) {
		this.devPrinter  = devPrinter;
		this.helpers = helper;
	}
	/**
	 * The lock name combines a fixed prefix with the connection's simple name, so any code
	 * building the same name for the same connection shares this lock. No separate lock call is
	 * made in this class; the lock is only created here and later unlocked.
	 */
	private void ATOMIC_OPERATION() throws Error {
		atomicOperationLock = new MutexLock("Global_ZXP-AtomicOperation-"+connection.getSimpleConnectionName());
	}
	private void SYMBOLIC_LOCK() throws Error{
		symbolicLock = new MutexLock("Global_ZXP-Mutex-"+connection.toString());
	}
	/**
	 * The symbolic lock is created first. If creating the atomic lock throws, symbolicLock is
	 * already set, and the caller's finally block still releases it.
	 */
	protected void lockMutexes() throws Error {
		SYMBOLIC_LOCK();
		ATOMIC_OPERATION();
	}
	/**
	 * The null checks let this run after a partial or failed lockMutexes. Resetting each field to
	 * null makes a second call a no-op.
	 */
	private void releaseMutexLocks() {
		/* Release mutex locks */
        if(symbolicLock!=null) {
    		symbolicLock.unlock();
    		symbolicLock = null;
        }
        if(atomicOperationLock != null) {
        	atomicOperationLock.unlock();
        	atomicOperationLock = null;
        }
	}
	/**
	 * Checks media info first and stops with 65008 when both laminate types are null or empty. It
	 * then picks the calibration target from the integer laminate types. For example, top "2" and
	 * bottom "0" give location "top" with LamCalTop, nonzero values for both give "both", and two
	 * zeros give 65025. A missing type key makes parseInt throw, which surfaces as code 65535.
	 */
	@Override
	public void calibrateLaminate() throws ZebraCardException {
		Error e = new Error("calibrateLaminate");
		try {
			lockMutexes();
			connection.open();
			// Every operation checks for a laminator before doing any work and reports 17001,
			// using the description from the ZMTError table, when none is present.
			if(!hasLaminator(e)) {
				e.ERRSET_DESC(17001, (String) ZMTError.getErrorMap().get(Integer.valueOf(17001)));
				throw e;
			}
			helpers.isDeviceInSession(e);
			
			ZMCBase.Response response = new ZMCBase.Response();
			Map<String, String> info = helpers.getMediaInfo(e);
			String topMedia = info.get("top_laminate.type");
			String btmMedia = info.get("bottom_laminate.type");
			if((topMedia==null  || topMedia.isEmpty()) &&
			   (btmMedia==null  || btmMedia.isEmpty())) {
				e.ERRSET_DESC(65008, "No laminate installed");
				throw e;
			}

			Map<String,String> laminates = helpers.getLaminateInfo(e);
			int topLam  = Integer.parseInt(laminates.get("top_laminate.type"));
			int btmLam  = Integer.parseInt(laminates.get("bottom_laminate.type"));
			String location = "";
			DeviceCmd cmd;
			if((btmLam!=0) && (topLam!=0)) {
				location = "both";
				cmd      = DeviceCmd.LamCalTopBottom;
			} else if(btmLam!=0) {
				location = "bottom";
				cmd      = DeviceCmd.LamCalBottom;
			} else if(topLam!=0) {
				location="top";
				cmd      = DeviceCmd.LamCalTop;
			} else {
				e.ERRSET_DESC(65025, "No laminate installed");
				throw e;
			}
			
			String cmdXml = XmlBuilder.buildDeviceCntrlCmd(cmd, location, 0);
			// ISO-8859-1 encodes one byte per character of the command XML.
			devPrinter.deviceControl(cmdXml.getBytes("ISO-8859-1"), response, e);
	        CommandHelperUtil.checkForError(e, response, IGNORE_ALARMS);
		} catch (Error ze) {
			throw new ZebraCardException(e.getMethod(), ze.getDesc(), ze.getID());	
		} catch (Exception ue) {	
			throw new ZebraCardException(e.getMethod(), ue.getMessage(), 65535);
		} finally {
			// This runs even when lockMutexes or open threw, which is why releaseMutexLocks
			// tolerates null locks.
			devPrinter.closeSocket();
			releaseMutexLocks();
		}
	}

	/**
	 * Asks for card counts with a 4096-byte buffer and keeps only response.dataLength bytes. It
	 * parses that XML into a map and reads two integer counters. A missing key makes parseInt
	 * fail, which surfaces as code 65535.
	 */
	@Override
	public LaminatorCardCountInfo getLaminatorCardCount() throws ZebraCardException {
		Error e = new Error("getLaminatorCardCount");
		LaminatorCardCountInfo retInfo = new LaminatorCardCountInfo();
		try {
			lockMutexes();
			connection.open();
			if(!hasLaminator(e)) {
				e.ERRSET_DESC(17001, (String) ZMTError.getErrorMap().get(Integer.valueOf(17001)));
				throw e;
			}
			
			byte[] data = new byte[4096];
			ZMCBase.Response response = new ZMCBase.Response();
			devPrinter.getStatus(0, ZMCGetStatus.zZMCCardImpCount.getValue(), data, data.length,response, e);
			CommandHelperUtil.checkForError(e, response, IGNORE_ALARMS);
	        
	        // No charset is given, so the bytes are decoded with the platform default.
	        String xmlStr = new String(data,0, response.dataLength);
			Map<String,String> parsedStatus = XmlParser.buildMapFromXmlDocument(xmlStr);
			retInfo.cardsLaminated = Integer.parseInt(parsedStatus.get("laminator_cards_laminated"));
			retInfo.cardsProcessed = Integer.parseInt(parsedStatus.get("laminator_cards_processed"));   
		} catch (Error ze) {
			throw new ZebraCardException(e.getMethod(), ze.getDesc(), ze.getID());	
		} catch (Exception ue) {	
			throw new ZebraCardException(e.getMethod(), ue.getMessage(), 65535);
		} finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}
		return retInfo;
	}

	/**
	 * Copies three entries from the device info map. A missing version key leaves that field null,
	 * while the serial value is passed through decodeSerialNumber.
	 */
	@Override
	public LaminatorInfo getLaminatorInformation() throws ZebraCardException{
		Error e = new Error("getLaminatorInformation");
		LaminatorInfo info = new LaminatorInfo();
		try {
			lockMutexes();
			connection.open();
			if(!hasLaminator(e)) {
				e.ERRSET_DESC(17001, (String) ZMTError.getErrorMap().get(Integer.valueOf(17001)));
				throw e;
			}

			Map<String,String> devInfo = helpers.getDeviceInfo(e);
			info.firmwareVersion = devInfo.get("laminator_fw_version");
			info.mediaVersion = devInfo.get("lam_mab_fw_version");
			info.serialNumber = CommandHelperUtil.decodeSerialNumber(devInfo.get("laminator_serial")); 
		} catch (Error ze) {
			throw new ZebraCardException(e.getMethod(), ze.getDesc(), ze.getID());	
		} catch (Exception ue) {	
			throw new ZebraCardException(e.getMethod(), ue.getMessage(), 65535);
		} finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}
		return info;
	}

	/**
	 * The empty map is returned only if the helper call is skipped without an exception; normally
	 * the helper's map replaces it.
	 */
	@Override
	public Map<String, String> getLaminatorSensorStates()
			throws ZebraCardException {
		Error e = new Error("getLaminatorSensorStates");
		Map<String,String> states = new HashMap<String,String>();
		try {
			lockMutexes();
			connection.open();
			if(!hasLaminator(e)) {
				e.ERRSET_DESC(17001, (String) ZMTError.getErrorMap().get(Integer.valueOf(17001)));
				throw e;
			}

			ZMCBase.Response response = new ZMCBase.Response();
			states = helpers.getLaminatorSensorStates(response,e);
			CommandHelperUtil.checkForError(e, response, IGNORE_ALARMS);
		} catch (Error ze) {
			throw new ZebraCardException(e.getMethod(), ze.getDesc(), ze.getID());	
		} catch (Exception ue) {	
			throw new ZebraCardException(e.getMethod(), ue.getMessage(), 65535);
		} finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}
		return states;
	}
	
	/**
	 * Works the same way as getLaminatorSensorStates, but calls the helper that returns sensor
	 * values.
	 */
	@Override
	public Map<String, String> getLaminatorSensorValues()
			throws ZebraCardException {
		Error e = new Error("getLaminatorSensorValues");
		Map<String,String> states = new HashMap<String,String>();
		try {
			lockMutexes();
			connection.open();
			if(!hasLaminator(e)) {
				e.ERRSET_DESC(17001, (String) ZMTError.getErrorMap().get(Integer.valueOf(17001)));
				throw e;
			}

			ZMCBase.Response response = new ZMCBase.Response();
			states = helpers.getLaminatorSensorValues(response,e);
			CommandHelperUtil.checkForError(e, response, IGNORE_ALARMS);
		} catch (Error ze) {
			throw new ZebraCardException(e.getMethod(), ze.getDesc(), ze.getID());	
		} catch (Exception ue) {	
			throw new ZebraCardException(e.getMethod(), ue.getMessage(), 65535);
		} finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}
		return states;
	}
	
	/**
	 * After getGeneralStatus, the result is read from the static CommandHelperUtil.generalStatus
	 * rather than from a return value. It is read while the locks are still held.
	 */
	@Override
	public String getLaminatorStatus() throws ZebraCardException {
		Error e = new Error("getLaminatorStatus");
		String status = "";
		try {
			lockMutexes();
			connection.open();
			if(!hasLaminator(e)) {
				e.ERRSET_DESC(17001, (String) ZMTError.getErrorMap().get(Integer.valueOf(17001)));
				throw e;
			}
			
			ZMCBase.Response response = new ZMCBase.Response();
			helpers.getGeneralStatus(response,e);
			CommandHelperUtil.checkForError(e, response, IGNORE_ALARMS);
			status = CommandHelperUtil.generalStatus.lamStatus;    
		} catch (Error ze) {
			throw new ZebraCardException(e.getMethod(), ze.getDesc(), ze.getID());	
		} catch (Exception ue) {	
			throw new ZebraCardException(e.getMethod(), ue.getMessage(), 65535);
		} finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}
		return status;
	}

	/**
	 * Confirms the session state, then sends LamRestoreDefaults with location "default" and checks
	 * the response.
	 */
	@Override
	public void restoreLaminatorDefaultConfiguration()
			throws ZebraCardException {
		Error e = new Error("restoreLaminatorDefaultConfiguration");
		try {
			lockMutexes();
			connection.open();
			if(!hasLaminator(e)) {
				e.ERRSET_DESC(17001, (String) ZMTError.getErrorMap().get(Integer.valueOf(17001)));
				throw e;
			}

			helpers.isDeviceInSession(e);
		
			String cmdXml = XmlBuilder.buildDeviceCntrlCmd(DeviceCmd.LamRestoreDefaults, "default", 0);

			ZMCBase.Response response = new ZMCBase.Response();
			devPrinter.deviceControl(cmdXml.getBytes("ISO-8859-1"), response, e);
	        CommandHelperUtil.checkForError(e, response, IGNORE_ALARMS);
		} catch (Error ze) {
			throw new ZebraCardException(e.getMethod(), ze.getDesc(), ze.getID());	
		} catch (Exception ue) {	
			throw new ZebraCardException(e.getMethod(), ue.getMessage(), 65535);
		} finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}		
	}

	/**
	 * Returns true only when the capabilities map has a "laminator" entry equal, ignoring case, to
	 * "present". If that key maps to null, equalsIgnoreCase throws, and callers report it as
	 * 65535.
	 */
	private boolean hasLaminator(Error e) throws Error {
		boolean connected = false;
		Map<String,String> info = helpers.getCapabilitiesInfo(e);
		ZMCBase.Response response = new ZMCBase.Response();
		CommandHelperUtil.checkForError(e, response, IGNORE_ALARMS);
		
		if(info.containsKey("laminator")) {
			String isConnected = info.get("laminator");
			if(isConnected.equalsIgnoreCase("present")) {
				connected = true;
			}
		}
		
		return connected;
	}
    
}
