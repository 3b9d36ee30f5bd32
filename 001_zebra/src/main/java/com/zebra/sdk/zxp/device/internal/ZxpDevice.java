/*
 * Implements card-printer device operations for ZXP-series printers by building a stream device
 * IO, a printer command object, helpers, settings and job-control objects around one Connection,
 * and then running each query or command through them. Nearly every public operation follows the
 * same sequence: create two named MutexLocks, open the connection, issue the command with a
 * per-call Error object and a fresh Response, check both, and in a finally block close the printer
 * socket and release the locks. Failures surface as ZebraCardException; an internal Error keeps
 * its description and ID, while in most methods any other exception is reported with ID 0xffff.
 * registerAlarmHandler and hasLaminator skip this sequence, and getPrinterStatus reads its job
 * counters before locking.
 */
package com.zebra.sdk.zxp.device.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.comm.internal.DeviceIO;
import com.zebra.sdk.common.card.comm.internal.DeviceStream;
import com.zebra.sdk.common.card.containers.AlarmHandler;
import com.zebra.sdk.common.card.containers.AlarmInfo;
import com.zebra.sdk.common.card.containers.CardCountInfo;
import com.zebra.sdk.common.card.containers.MagneticEncoderInfo;
import com.zebra.sdk.common.card.containers.MediaInfo;
import com.zebra.sdk.common.card.containers.OCPDisplayInfo;
import com.zebra.sdk.common.card.containers.OCPLine;
import com.zebra.sdk.common.card.containers.PrinterInfo;
import com.zebra.sdk.common.card.containers.PrinterStatusInfo;
import com.zebra.sdk.common.card.containers.SmartCardInfo;
import com.zebra.sdk.common.card.enumerations.TransferType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.job.internal.JobControlUtil;
import com.zebra.sdk.common.card.mutex.internal.MutexLock;
import com.zebra.sdk.common.card.printer.internal.DeviceUtilA;
import com.zebra.sdk.common.card.settings.internal.SettingsUtil;
import com.zebra.sdk.common.card.utilities.internal.Utilities;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.zxp.comm.internal.Helpers;
import com.zebra.sdk.zxp.comm.internal.ZXPBase;
import com.zebra.sdk.zxp.comm.internal.ZXPPrn;
import com.zebra.sdk.zxp.common.internal.ValidatorUtil;
import com.zebra.sdk.zxp.job.internal.JobVariables;
import com.zebra.sdk.zxp.job.internal.ZxpJobControl;
import com.zebra.sdk.zxp.settings.internal.ZxpSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ZxpDevice extends DeviceUtilA {
	
	/**
	 * Lock created by ATOMIC_OPERATION, keyed on the connection's simple name; null whenever no
	 * lock is held.
	 */
	private MutexLock atomic			= null;
	/**
	 * Lock created by SYMBOLIC_LOCK, keyed on connection.toString(); null whenever no lock is
	 * held.
	 */
	private MutexLock atomic1 			= null;
	
	/**
	 * Stream over the connection; the printer and helpers objects built in init share this one
	 * instance.
	 */
	private DeviceIO device 			= null;
	private Helpers helpers 			= null;
	private ZXPPrn devPrinter			= null;
	private SettingsUtil settings 		= null;
	private JobVariables jobVariables 	= null;
	private JobControlUtil jobSettings 	= null;
	
	/**
	 * The connection is handed to the base class, and the connection field used by every method
	 * below is the one inherited from DeviceUtilA.
	 */
	public ZxpDevice(Connection connection) {
		super(connection);
		
		init(connection);
	}
	
	/**
	 * Builds the collaborators in dependency order: each one is created only after the objects its
	 * constructor needs exist.
	 */
	private void init(Connection connection) {
		device 			= new DeviceStream(connection);
		devPrinter 		= new ZXPPrn(device);
		jobVariables 	= new JobVariables();
		jobSettings		= new ZxpJobControl(connection);
		// Helpers needs the printer and the printer needs helpers, so the cycle is closed by the
		// setter on the next step rather than through constructors.
		helpers 		= new Helpers(device, devPrinter);
		
		devPrinter.setHelpers(helpers);
		// Settings is created only after the printer has its helpers, and is then passed back into
		// helpers, closing a second cycle.
		settings 		= new ZxpSettings(connection, devPrinter, helpers);
		
		helpers.setSettings(settings);
		
		// ValidatorUtil is configured through static calls that take no instance of it, so these
		// objects are passed in outside any single ZxpDevice method call.
		ValidatorUtil.setHelpers(helpers);
		ValidatorUtil.setJobVariables(jobVariables);
	}
	
	/**
	 * This getter and the ones after it return the same instances built in init, not copies, so
	 * callers share state with this device.
	 */
	public ZXPPrn getZxpPrinter() {
		return devPrinter;
	}
	
	public Helpers getHelpers() {
		return helpers;
	}
	
	public JobVariables getJobVariables() {
		return jobVariables;
	}
	
	public SettingsUtil getSettings() {
		return settings;
	}
	
	public JobControlUtil getJobControlSettings() {
		return jobSettings;
	}
	
	/**
	 * Creates/Opens a symbolic lock to prevent more than one instance of the SDK from interacting
	 * with the printer on the same machine.
	 */
	private void SYMBOLIC_LOCK() throws com.zebra.sdk.common.card.comm.internal.Error {
		// The lock name ends with connection.toString(), whereas ATOMIC_OPERATION uses
		// getSimpleConnectionName(), so the two locks can be keyed on different strings for the
		// same connection.
		atomic1 = new MutexLock("Global_ZXP3-Mutex-" + connection.toString());
	}
	private void ATOMIC_OPERATION() throws com.zebra.sdk.common.card.comm.internal.Error {
		atomic = new MutexLock("Global_ZXP3-AtomicOperation-" + connection.getSimpleConnectionName());
	}
	
	/**
	 * Creates atomic1 first, then atomic. If the second step throws, atomic1 is already set, and
	 * the finally blocks of callers still release it.
	 */
	protected void lockMutexes() throws com.zebra.sdk.common.card.comm.internal.Error {
		SYMBOLIC_LOCK();
		ATOMIC_OPERATION();
	}
	
	/**
	 * Each field is checked for null, so this works after a partial or failed lockMutexes, and
	 * resetting the fields to null makes a second call do nothing.
	 */
	private void releaseMutexLocks() {
		if (atomic1 != null) {
			atomic1.unlock();
			atomic1 = null;
		}
		if (atomic != null) {
			atomic.unlock();
			atomic = null;
		}
	}
	
	/**
	 * This function checks if the printer is displaying an alarm and returns the corresponding alarm code and description.
	 * */
	@Override
	public AlarmInfo checkForAlarm() throws ZebraCardException {
		// The Error carries the method name used in any thrown ZebraCardException; helpers fill
		// its ID and description when a step fails.
		com.zebra.sdk.common.card.comm.internal.Error error = new com.zebra.sdk.common.card.comm.internal.Error("checkForAlarm");

		AlarmInfo alarm = new AlarmInfo();
		
		try {
			lockMutexes();
			connection.open();
			// A fresh Response is passed with the Error to checkForError, which decides whether
			// the call failed.
			ZXPBase.Response response = new ZXPBase.Response();
			int result = helpers.checkForAlarm(error);
			Helpers.checkForError(error, response);
			alarm.value = result;
			// The numeric alarm code is turned into text by the same lookup that getPrinterStatus
			// uses for its error and alarm codes.
			alarm.description = Helpers.getStatusMessageString(result);
		} catch (com.zebra.sdk.common.card.comm.internal.Error e) {
			// Internal Errors keep their own description and ID, but the method name always comes
			// from the local Error created above.
			throw new ZebraCardException(error.getMethod(), e.getDesc(), e.getID());
		} catch (Exception ex) {
            throw new ZebraCardException(error.getMethod(), ex.getMessage(), 0xffff);
		} finally {
			// Runs on success and on failure, so the socket is closed and both locks are released
			// even when the command throws.
			devPrinter.closeSocket();
			releaseMutexLocks();
		}
		
		return alarm;
	}

	/**
	 * This function clears the OCP display. This current implementation ignores the parameter cancelpending.
	 * */
	@Override
	public void clearOCPDisplay(boolean cancelpending) throws ZebraCardException {
		// The cancelpending argument is never read; the same clear request is sent in every case.
		com.zebra.sdk.common.card.comm.internal.Error error = new com.zebra.sdk.common.card.comm.internal.Error("clearOCPDisplay");

		try {
			lockMutexes();
			connection.open();
			ZXPBase.Response response = new ZXPBase.Response();
			devPrinter.clearOCP(response, error);
			Helpers.checkForError(error, response);
		} catch (com.zebra.sdk.common.card.comm.internal.Error e) {
			throw new ZebraCardException(error.getMethod(), e.getDesc(), e.getID());
		} catch (Exception ex) {
            throw new ZebraCardException(error.getMethod(), ex.getMessage(), 0xffff);
        } finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}

	}

	/**
	 * Returns the number of cards printed by the printer.
	 * */
	@Override
	public CardCountInfo getCardCount() throws ZebraCardException {
		com.zebra.sdk.common.card.comm.internal.Error error = new com.zebra.sdk.common.card.comm.internal.Error("getCardCount");

		CardCountInfo cardCountInfo = new CardCountInfo();
		try {
			lockMutexes();
			connection.open();
			// The counter arrives as a string; a non-numeric value makes parseInt throw
			// NumberFormatException, which the generic catch reports with ID 0xffff.
			cardCountInfo.totalCards = Integer.parseInt(((ZxpSettings)this.settings).getSettingById("usage_counters.num_cards_printed", error).getValue());
		} catch (com.zebra.sdk.common.card.comm.internal.Error e) {
			throw new ZebraCardException(error.getMethod(), e.getDesc(), e.getID());
		} catch (Exception ex) {
            throw new ZebraCardException(error.getMethod(), ex.getMessage(), 0xffff);
        } finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}
		
		return cardCountInfo;
	}

	/**
	 * Gets the MagneticEncoderInfo object.
	 * */
	@Override
	public MagneticEncoderInfo getMagneticEncoderConfiguration() throws ZebraCardException {
		com.zebra.sdk.common.card.comm.internal.Error error = new com.zebra.sdk.common.card.comm.internal.Error("getMagneticEncoderConfiguration");

		MagneticEncoderInfo encoder = new MagneticEncoderInfo();
		try {
			lockMutexes();
			connection.open();
			ZXPBase.Response response = new ZXPBase.Response();
            // The returned map is read by key; a key absent from it leaves the matching field of
            // the result null.
            Map map = devPrinter.getMagEncoderConfig(response, error, true);
            Helpers.checkForError(error, response);
            encoder.headType = (String)map.get("mag.encoding_type");
            encoder.stripeLocation = (String)map.get("mag.stripe");
        } catch (com.zebra.sdk.common.card.comm.internal.Error e) {
        	throw new ZebraCardException(error.getMethod(), e.getDesc(), e.getID());
        } catch (Exception ex) {
            throw new ZebraCardException(error.getMethod(), ex.getMessage(), 0xffff);
        } finally {
        	devPrinter.closeSocket();
        	releaseMutexLocks();
        }
        return encoder;
	}

	@Override
	public OCPDisplayInfo getOCPDisplay() throws ZebraCardException {
		com.zebra.sdk.common.card.comm.internal.Error error = new com.zebra.sdk.common.card.comm.internal.Error("getOCPDisplay");

		OCPDisplayInfo ocpInfo = new OCPDisplayInfo();
		OCPLine line = new OCPLine();
		try {
			lockMutexes();
			connection.open();
			ZXPBase.Response response = new ZXPBase.Response();
			line.message = devPrinter.getOCPDisplay(response, error);
			
			ocpInfo.line = new HashMap<Integer, OCPLine>();
			// The line is stored before checkForError runs, but a failure there throws, so a
			// partly filled object is never returned.
			ocpInfo.line.put(0, line);
			Helpers.checkForError(error, response);
		} catch (com.zebra.sdk.common.card.comm.internal.Error e) {
			throw new ZebraCardException(error.getMethod(), e.getDesc(), e.getID());
		} catch (Exception ex) {
            throw new ZebraCardException(error.getMethod(), ex.getMessage(), 0xffff);
        } finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}
		
		return ocpInfo;
	}

	@Override
	public PrinterInfo getPrinterInformation() throws ZebraCardException {
		com.zebra.sdk.common.card.comm.internal.Error error = new com.zebra.sdk.common.card.comm.internal.Error("getPrinterInformation");

		PrinterInfo printerInfo = new PrinterInfo();
		try {
			lockMutexes();
			connection.open();
			
			// Each field is read by key from the device info, and a missing key becomes an empty
			// string instead of null.
			printerInfo.vendor 					= helpers.getDeviceInfo(error).get("vendor") == null 				? "" : (String)helpers.getDeviceInfo(error).get("vendor");
			printerInfo.model 					= helpers.getDeviceInfo(error).get("printer_model") == null 		? "" : (String)helpers.getDeviceInfo(error).get("printer_model");
			printerInfo.serialNumber 			= helpers.getDeviceInfo(error).get("printer_serial") == null 		? "" : (String)helpers.getDeviceInfo(error).get("printer_serial");
			printerInfo.printheadSerialNumber 	= helpers.getDeviceInfo(error).get("printhead_serial") == null 	? "" : (String)helpers.getDeviceInfo(error).get("printhead_serial");
			printerInfo.oemCode 				= helpers.getDeviceInfo(error).get("oem_country") == null 			? "" : (String)helpers.getDeviceInfo(error).get("oem_country");
			printerInfo.firmwareVersion 		= helpers.getDeviceInfo(error).get("firmware_version") == null 	? "" : (String)helpers.getDeviceInfo(error).get("firmware_version");
			printerInfo.mediaVersion 			= helpers.getDeviceInfo(error).get("mab_fw_version") == null 		? "" : (String)helpers.getDeviceInfo(error).get("mab_fw_version");
			// These three fields are always empty strings for this printer family.
			printerInfo.macAddress 				= "";
			printerInfo.heaterVersion 			= "";
			printerInfo.zmotifVersion 			= "";
		} catch (com.zebra.sdk.common.card.comm.internal.Error e) {
			throw new ZebraCardException(error.getMethod(), e.getDesc(), e.getID());
		} catch (Exception ex) {
            throw new ZebraCardException(error.getMethod(), ex.getMessage(), 0xffff);
        } finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}
		
		return printerInfo;
	}

	@Override
	public PrinterStatusInfo getPrinterStatus() throws ZebraCardException {
		com.zebra.sdk.common.card.comm.internal.Error error = new com.zebra.sdk.common.card.comm.internal.Error("getPrinterStatus");

		PrinterStatusInfo printerStatus 	= new PrinterStatusInfo();
		printerStatus.alarmInfo 			= new AlarmInfo();
		printerStatus.errorInfo 			= new AlarmInfo();
		
		try {
			// Job counters and the next action ID are taken from local objects before any lock is
			// created or the connection is opened.
			printerStatus.jobsPending 	= devPrinter.getPendingJobCount();
			printerStatus.jobsActive 	= devPrinter.getActiveJobCount();
			printerStatus.jobsTotal 	= devPrinter.getTotalJobCount();
			printerStatus.jobErrors 	= devPrinter.getJobErrorsCount();
			printerStatus.jobsComplete	= devPrinter.getJobsCompleteCount();
			printerStatus.nextJobID 	= helpers.getNextActionID();
			
			ZXPBase.Response response = new ZXPBase.Response();

			try {
				lockMutexes();
				connection.open();
			} catch (com.zebra.sdk.common.card.comm.internal.Error e) {
				error = e;
			}
			
			// ID 0 means locking and opening succeeded, so the status is queried from the printer.
			if (error.getID() == 0) {
				printerStatus.status = devPrinter.getDeviceStatus(response, error);
				Helpers.checkForError(error, response);
			} else if (error.getID() == 65017) {
				if (printerStatus.jobsActive > 0) {
					printerStatus.status = "printing";
				} else {
					printerStatus.status = "busy";
				}
			
			} else {
				throw error;
			}

			// Error and alarm codes come from the Response; in the 65017 branch no command was
			// sent, so they are whatever the fresh Response holds.
			printerStatus.errorInfo.value 		= response.errorCode;
			printerStatus.errorInfo.description = Helpers.getStatusMessageString(response.errorCode);

			printerStatus.alarmInfo.value 		= response.alarmCode;
			printerStatus.alarmInfo.description = Helpers.getStatusMessageString(response.alarmCode);
		} catch (com.zebra.sdk.common.card.comm.internal.Error e) {
			throw new ZebraCardException(error.getMethod(), e.getDesc(), e.getID());
		} catch (Exception ex) {
            throw new ZebraCardException(error.getMethod(), ex.getMessage(), 0xffff);
        } finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}
		
		return printerStatus;
	}

	/**
	 * Returns a List holding the MediaInfo of the ribbon in the printer.
	 *  * */
	@Override
	public List<MediaInfo> getMediaInformation() throws ZebraCardException {
		com.zebra.sdk.common.card.comm.internal.Error error = new com.zebra.sdk.common.card.comm.internal.Error("getMediaInformation");

		// On success the list holds exactly one entry, describing the ribbon.
		List<MediaInfo> mediaInfoList = new ArrayList<MediaInfo>();
		MediaInfo mediaInfo = null;
		try {
			lockMutexes();
			connection.open();
			mediaInfo 					= new MediaInfo();
			// Each value comes from a separate settings lookup; initial size and panels remaining
			// are parsed as integers, so a non-numeric value ends in the generic 0xffff catch.
			mediaInfo.oemCode 			= ((ZxpSettings)this.settings).getSettingById("media_info.ribbon.oem_country", error).getValue();
			// Type is fixed to "ribbon" and the part number is always empty.
			mediaInfo.type 				= "ribbon";
			mediaInfo.description 		= ((ZxpSettings)this.settings).getSettingById("media_info.ribbon.description", error).getValue();
			mediaInfo.initialSize 		= Integer.parseInt(((ZxpSettings)this.settings).getSettingById("media_info.ribbon.initial_size", error).getValue());
			mediaInfo.panelsRemaining 	= Integer.parseInt(((ZxpSettings)this.settings).getSettingById("media_info.ribbon.panels_remaining", error).getValue());
			mediaInfo.partNumber 		= "";
			mediaInfoList.add(mediaInfo);
		} catch (com.zebra.sdk.common.card.comm.internal.Error e) {
			throw new ZebraCardException(error.getMethod(), e.getDesc(), e.getID());
		} catch (Exception ex) {
            throw new ZebraCardException(error.getMethod(), ex.getMessage(), 0xffff);
        } finally {
			devPrinter.closeSocket(); 
			releaseMutexLocks();
		}

		return mediaInfoList;
	}

	@Override
	public Map<String, String> getSensorStates() throws ZebraCardException {
		com.zebra.sdk.common.card.comm.internal.Error error = new com.zebra.sdk.common.card.comm.internal.Error("getSensorStates");
		
		// This empty map is replaced by the map the printer call returns, so it is what callers
		// see only if that assignment is never reached.
		Map<String, String> map = new LinkedHashMap<String, String>();
		
		try {
			lockMutexes();
			connection.open();
			ZXPBase.Response response = new ZXPBase.Response();
			map = devPrinter.getDeviceSensorStates(response, error);
			Helpers.checkForError(error, response);
		} catch (com.zebra.sdk.common.card.comm.internal.Error e) {
			throw new ZebraCardException(error.getMethod(), e.getDesc(), e.getID());
		} catch (Exception ex) {
            throw new ZebraCardException(error.getMethod(), ex.getMessage(), 0xffff);
        } finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}
		
		return map;
	}

	@Override
	public Map<String, String> getSensorValues() throws ZebraCardException {
		com.zebra.sdk.common.card.comm.internal.Error error = new com.zebra.sdk.common.card.comm.internal.Error("getSensorValues");

		// As in getSensorStates, the prepared map is overwritten by the printer's result.
		Map<String, String> map = new LinkedHashMap<String, String>();
		try {
			lockMutexes();
			connection.open();
			ZXPBase.Response response = new ZXPBase.Response();
			map = devPrinter.getDeviceSensorValues(response, error);
			Helpers.checkForError(error, response);
		} catch (com.zebra.sdk.common.card.comm.internal.Error e) {
			throw new ZebraCardException(error.getMethod(), e.getDesc(), e.getID());
		} catch (Exception ex) {
            throw new ZebraCardException(error.getMethod(), ex.getMessage(), 0xffff);
        } finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}

		return map;
	}

	@Override
	public SmartCardInfo getSmartCardConfiguration() throws ZebraCardException {
		com.zebra.sdk.common.card.comm.internal.Error error = new com.zebra.sdk.common.card.comm.internal.Error("getSmartCardConfiguration");

		SmartCardInfo smartCardInfo = new SmartCardInfo();
		
		try {
			lockMutexes();
			connection.open();

			// Both flags are true only when the setting value equals "yes"; any other value counts
			// as false.
			boolean hasEncoder = ((ZxpSettings) this.settings).getSettingById("internal_encoder.contact_encoding", error).getValue().equals("yes");
			boolean contactStation = ((ZxpSettings) this.settings).getSettingById("contact_station", error).getValue().equals("yes");
			if (hasEncoder) smartCardInfo.contactEncoder = "internal";
			// When both flags are true this assignment runs second, so the result is "external";
			// when neither is true the field is left unset.
			if (contactStation) smartCardInfo.contactEncoder = "external";
			// The serial number is read only when one of the two contact options is present.
			if (hasEncoder || contactStation) smartCardInfo.serialNumber = ((ZxpSettings) this.settings).getSettingById("internal_encoder.SerialNumber", error).getValue();
			smartCardInfo.contactlessEncoder = ((ZxpSettings) this.settings).getSettingById("internal_encoder.contactless_encoder", error).getValue();
		} catch (com.zebra.sdk.common.card.comm.internal.Error e) {
			throw new ZebraCardException(error.getMethod(), e.getDesc(), e.getID());
		} catch (ConnectionException e) {
            throw new ZebraCardException(e.getMessage());
        } catch (SettingsException e) {
            throw new ZebraCardException(e.getMessage());
        } finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}
		
		return smartCardInfo;
	}

	/**
	 * Used to register a callback that will be invoked whenever an alarm activity occurs.
	 * */
	@Override
	public void registerAlarmHandler(AlarmHandler handler) throws ZebraCardException {
		// Only stores the handler on the printer object; no lock is taken and the connection is
		// not opened.
		devPrinter.setAlarmHandler(handler);
	}

	/**
	 * Resets the printer.
	 * */
	@Override
	public void reset() throws ZebraCardException {
		com.zebra.sdk.common.card.comm.internal.Error error = new com.zebra.sdk.common.card.comm.internal.Error("reset");

		try {
			lockMutexes();
			connection.open();
			ZXPBase.Response response = new ZXPBase.Response();
			devPrinter.reset(response, error);
			Helpers.checkForError(error, response);
		} catch (com.zebra.sdk.common.card.comm.internal.Error e) {
			throw new ZebraCardException(error.getMethod(), e.getDesc(), e.getID());
		} catch (Exception ex) {
            throw new ZebraCardException(error.getMethod(), ex.getMessage(), 0xffff);
        } finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}
		
	}

	@Override
	public void setOCPDisplay(OCPDisplayInfo displayInfo) throws ZebraCardException {
		com.zebra.sdk.common.card.comm.internal.Error error = new com.zebra.sdk.common.card.comm.internal.Error("setOCPDisplay");
		
		try {
			lockMutexes();
			connection.open();
			// The argument checks run after locking and opening, so an invalid argument still
			// opens the connection, which the finally block then closes.
			if (displayInfo == null) {
				error.ERRSET_DESC(65008, "OCPDisplay cannot be null.");
				// The thrown Error is caught by the first catch below and reported as a
				// ZebraCardException with ID 65008.
				throw error;
			}
	
			if (displayInfo.line == null) {
				error.ERRSET_DESC(65008, "OCPDisplay.Line cannot be null.");
				throw error;
			}
			
			ZXPBase.Response response = new ZXPBase.Response();
			devPrinter.displayOCPMessage(displayInfo, response, error);
			Helpers.checkForError(error, response);
		} catch (com.zebra.sdk.common.card.comm.internal.Error e) {
			throw new ZebraCardException(error.getMethod(), e.getDesc(), e.getID());
		} catch (Exception ex) {
            throw new ZebraCardException(error.getMethod(), ex.getMessage(), 0xffff);
        } finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}
	}

	/**
	 * Upgrades the firmware.
	 * */
	@Override
	public void upgradeFirmware(String firmwareFilePath) throws ZebraCardException {
        com.zebra.sdk.common.card.comm.internal.Error error = new com.zebra.sdk.common.card.comm.internal.Error("upgradeFirmware");
        
		try {
			lockMutexes();
			connection.open();
			// Rejects null and empty paths with ID 65008 before any file is read.
			if (firmwareFilePath == null || firmwareFilePath.isEmpty()) {
				error.ERRSET_DESC(65008, "Argument 'firmwareFilePath' is empty or null.");
				throw error;
			}
			
			ZXPBase.Response response = new ZXPBase.Response();
			
			// The firmware file is read completely into memory and checked before anything is sent
			// to the printer.
			byte[] fileBytes = helpers.readFirmwareFile(firmwareFilePath, error);
			Helpers.checkForError(error, response);
			
			devPrinter.upgradeFirmware(fileBytes, response, error);
			Helpers.checkForError(error, response);
			// Waits 1500 ms after a successful upgrade before the finally block closes the socket
			// and releases the locks.
			Utilities.wait(1500);
		} catch (com.zebra.sdk.common.card.comm.internal.Error e) {
			throw new ZebraCardException(error.getMethod(), e.getDesc(), e.getID());
		} catch (Exception ex) {
            throw new ZebraCardException(error.getMethod(), ex.getMessage(), 0xffff);
        } finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}
	}

	@Override
	public boolean hasMagneticEncoder() throws ZebraCardException {
		com.zebra.sdk.common.card.comm.internal.Error error = new com.zebra.sdk.common.card.comm.internal.Error("hasMagneticEncoder");
		
		try {
			lockMutexes();
			connection.open();
			// The result is returned from inside try, and the finally block still closes the
			// socket and releases the locks before control leaves.
			return helpers.hasMagEncoder(error);
		} catch (com.zebra.sdk.common.card.comm.internal.Error e) {
			throw new ZebraCardException(error.getMethod(), e.getDesc(), e.getID());
		} catch (Exception ex) {
            throw new ZebraCardException(error.getMethod(), ex.getMessage(), 0xffff);
        } finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}
	}

	/**
	 * Always answers false without contacting the printer, so no lock is taken.
	 */
	@Override
	public boolean hasLaminator() throws ZebraCardException {
		return false;
	}

	@Override
	public TransferType getPrintCapability() throws ZebraCardException {
		com.zebra.sdk.common.card.comm.internal.Error error = new com.zebra.sdk.common.card.comm.internal.Error("getPrintCapability");
		TransferType rv;
		
		try {
			lockMutexes();
			connection.open();
			// Only the exact device-info value "2_side" gives DualSided; any other string, such as
			// "1_side", gives SingleSided.
			if (((String) helpers.getDeviceInfo(error).get("print_type")).equals("2_side"))
				rv = TransferType.DualSided;
			else
				rv = TransferType.SingleSided;
		} catch (com.zebra.sdk.common.card.comm.internal.Error e) {
			throw new ZebraCardException(error.getMethod(), e.getDesc(), e.getID());
		} catch (ConnectionException e) {
            throw new ZebraCardException(e.getMessage());
		} finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}

		return rv;
	}

}
