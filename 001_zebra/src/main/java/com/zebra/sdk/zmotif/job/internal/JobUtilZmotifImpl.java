package com.zebra.sdk.zmotif.job.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.common.card.comm.internal.Error;
import com.zebra.sdk.common.card.comm.internal.ZMTError;
import com.zebra.sdk.common.card.containers.BarcodeReadInfo;
import com.zebra.sdk.common.card.containers.ReservationInfo;
import com.zebra.sdk.common.card.enumerations.DataSource;
import com.zebra.sdk.common.card.enumerations.ReservationType;
import com.zebra.sdk.common.card.enumerations.SmartCardType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.job.internal.JobControlUtil;
import com.zebra.sdk.common.card.mutex.internal.MutexLock;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.zmotif.comm.internal.CommandHelperUtil;
import com.zebra.sdk.zmotif.comm.internal.ZMCBase;
import com.zebra.sdk.zmotif.comm.internal.ZMTPrn;
import com.zebra.sdk.zmotif.common.internal.Debug;
import com.zebra.sdk.zmotif.common.internal.SecurityInfo;
import com.zebra.sdk.zmotif.common.internal.ValidatorUtil;
import com.zebra.sdk.zmotif.enumerations.internal.EncryptionType;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCCancelType;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCJobType;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCProcessControl;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCReservation;
import com.zebra.sdk.zmotif.job.JobUtilZmotif;
import com.zebra.sdk.zmotif.xml.internal.XmlBuilder;
import com.zebra.sdk.zmotif.xml.internal.XmlJobControl;

import java.util.EnumSet;
import java.util.Map;

/**
 * Every public operation follows one pattern: lock, open, act, map errors, then close the socket
 * and release the locks in finally, whatever the outcome.
 */
public class JobUtilZmotifImpl implements JobUtilZmotif {

	// Printer object.
	private ZMTPrn devPrinter = null;

	// Helper class for command operations.
	private CommandHelperUtil helpers = null;

	// Helper class for job variables
	private JobVariables jobVars = null;

	// Helper class for job control settings
	private JobControlUtil jobSettings = null;
	
	/**
	 * Both lock names are built from the connection, so operations on different connections never
	 * share a lock.
	 */
	private MutexLock atomicLock = null;
	private MutexLock symbolicLock = null;

	// Used to determine if we should raise an exception on alarms.
	private static final boolean IGNORE_ALARMS = true;
	
	// comm connection
	private final Connection connection;
	
	
	public JobUtilZmotifImpl(Connection connection, ZMTPrn devPrinter, CommandHelperUtil helperUtil, JobControlUtil jobUtil, JobVariables jobVars) {
		this.connection = connection;
		this.devPrinter = devPrinter;
		this.helpers = helperUtil;
		this.jobVars = jobVars;
		this.jobSettings = jobUtil;
	}
	
	/**
     * Create the atomic operation mutex, named after the connection's simple name.
     */
	private void ATOMIC_OPERATION() throws Error
	{
		this.atomicLock = new MutexLock("Global_ZXP-AtomicOperation-" + connection.getSimpleConnectionName());
	}

	/**
     * Create the symbolic lock mutex, named after the connection.
     */
	private void SYMBOLIC_LOCK() throws Error
	{
		this.symbolicLock = new MutexLock("Global_ZXP-Mutex-" + connection.toString());
	}


	/**
	 * Symbolic lock first, then atomic; releaseMutexLocks releases them in the same order.
	 */
	protected void lockMutexes() throws Error
	{
	    SYMBOLIC_LOCK();
	    ATOMIC_OPERATION();
	}
	
	/**
	 * Null fields are skipped and then cleared, so this can run from finally even when lockMutexes
	 * failed partway, and a second call unlocks nothing twice.
	 */
	private void releaseMutexLocks() {
        if (symbolicLock != null) {
            symbolicLock.unlock();
            symbolicLock = null;
        }
        
        if (atomicLock != null) {
            atomicLock.unlock();
            atomicLock = null;
        }
	}
	

	/**
	 * abort
	 * 
	 * Abort the currently executing action on the printer.
	 * 
	 * @param reject
	 * = true -> Reject the card. <br>
	 * = false ->
	 * Eject the card.<br>
	 * 
	 */
	@Override
	public void abort(boolean reject) throws ZebraCardException {
		Error error = new Error("abort");

		try {
			lockMutexes();
			connection.open();
			helpers.isDeviceInSession(error);
			ZMCProcessControl abortAction = (reject) ? ZMCProcessControl.zZMCAbortReject : ZMCProcessControl.zZMCAbortNoReject;
			ZMCBase.Response respInfo = new ZMCBase.Response();
			devPrinter.processControlCmd(abortAction.getValue(), respInfo, error);
			CommandHelperUtil.checkForError(error, respInfo, IGNORE_ALARMS);
		}

		catch (Error ex) {
			// Device errors keep their own id; any other exception below is reported as 65535.
			throw new ZebraCardException(error.getMethod(), ex.getDesc(), ex.getID());
		} catch (Exception ex) {
			throw new ZebraCardException(error.getMethod(), ex.getMessage(), 
					65535);
		} finally {
			// The socket closes before the locks are released, so the connection is done before
			// another caller can get in.
			devPrinter.closeSocket();
			releaseMutexLocks();
		}
	}
	
	/**
	 * Get the reservation status of the device.
	 * If the reservation is granted then the ReservationInfo object returned
	 * will have associated with it the reservation token.
	 * 
	 * @param reservationToken - The previously granted reservation
	 * token.
	 * 
	 * @return ReservationInfo
	 */
	@Override
	public ReservationInfo getReservationStatus(int reservationToken) throws ZebraCardException {
		Error error = new Error("getReservationStatus");
		int status = 0;
		ReservationInfo reservationInfo = new ReservationInfo();

		try {
			lockMutexes();
			connection.open();
			// The connection is already open when a non-positive token is rejected; finally still
			// closes it.
			if ( reservationToken <= 0 ) {
				error.ERRSET_DESC(65008, String.format("Invalid reservationToken value: %d.", reservationToken));
				throw error;
			}
			
			ZMCBase.Response respInfo = new ZMCBase.Response();
			devPrinter.deviceReservation(reservationToken, ZMCReservation.zZMCRsrvReservePending.getValue(), respInfo, error);
			CommandHelperUtil.checkForError(error, respInfo, IGNORE_ALARMS);
			status = respInfo.reservationToken;
			// Granted only when the device echoes the same token. Otherwise the token is reported
			// as -1 and inSession keeps its default.
			if ( status == reservationToken ){
				reservationInfo.reservationToken = status;
				reservationInfo.sessionGranted = true;
				reservationInfo.inSession = true;
			} else {
				reservationInfo.reservationToken = -1;
				reservationInfo.sessionGranted = false;
			}
		}

		catch (Error ex) {
			throw new ZebraCardException(error.getMethod(), ex.getDesc(), ex.getID());
		} catch (Exception ex) {
			throw new ZebraCardException(error.getMethod(), ex.getMessage(), 
					65535);
		} finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}
		
		return reservationInfo;
	}


	
	/**
	 * Determines whether or not the printer is in session.
	 * 
	 * @return ReservationInfo - properties include inSession, reservationToken
	 */
	@Override
	public ReservationInfo isDeviceInSession() throws ZebraCardException {
		Error error = new Error("isDeviceInSession");
		ReservationInfo reservationInfo = new ReservationInfo();
		
		try {
			lockMutexes();
			connection.open();
			ZMCBase.Response respInfo = new ZMCBase.Response();
			int status = helpers.isDeviceInSession(respInfo, error);
			CommandHelperUtil.checkForError(error, respInfo, IGNORE_ALARMS);
			// A positive status is the active reservation token; zero or negative means no
			// session.
			if ( status > 0 ) {
				reservationInfo.inSession = true;
				reservationInfo.reservationToken = status;
			} else {
				reservationInfo.inSession = false;
			}
		} catch (Error ex) {
			throw new ZebraCardException(error.getMethod(), ex.getDesc(), ex.getID());
		} catch (Exception ex) {
			throw new ZebraCardException(error.getMethod(), ex.getMessage(), 65535);
		} finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}
		return reservationInfo;
	}
	
	/**
	 * 
	 * ReadBarcodeData
	 * 
	 * Captures the barcode data from the card.  When calling this method, the following job settings are configured and will be used:
	 * - Card Type
	 * 
	 * @return BarcodeReadInfo
	 *  
	 * 
	 */
	@Override
	public BarcodeReadInfo readBarcodeData() throws ZebraCardException {
		Error error = new Error("readBarcodeData");
		BarcodeReadInfo barcodeReadInfo = new BarcodeReadInfo();
		int jobID = 0;

		try {
			lockMutexes();
			connection.open();
			// verify in session
			helpers.isDeviceInSession(error);
			
			// Verify the barcode reader is installed.
			if (!helpers.hasBarcodeReader(error)) {
				error.ERRSET_DESC(65029, (String) ZMTError.getErrorMap().get(Integer.valueOf(65029)));
				throw error;
			}
			// Assumes the injected JobControlUtil is a ZmotifJobControl; any other type fails with
			// ClassCastException, reported as 65535.
			Map<String, Setting> settings = ((ZmotifJobControl)jobSettings).getSettings();
			helpers.setDefaultCardDestination(settings, error);
			ValidatorUtil.verifyCardDestination(settings, error);
				
			ZMCBase.Response respInfo = new ZMCBase.Response();
			// A non-numeric card.type value throws NumberFormatException, which the generic catch
			// reports as 65535.
			int cardTypeIndex = Integer.parseInt(settings.get("card.type").getValue());
			helpers.setCardType(cardTypeIndex, error);
			CommandHelperUtil.checkForError(error, respInfo, IGNORE_ALARMS);
			int cardNumber = 1;
			
			// Set the data source
			((ZmotifJobControl)jobSettings).setSettingById("data_source", Integer.toString(DataSource.Barcode.getValue()));
			XmlJobControl.card(((ZmotifJobControl)jobSettings).getSettings(), cardNumber);
			
			
			// Build out the job control XML for the print card job.
			String jobControl = buildJobControl(error);
			
			//Validate jobControl.
			if ( ( jobControl == null ) || ( jobControl.isEmpty() ) ) {
				error.ERRSET_DESC(65535, "Error building job control XML.");
				throw error;
			}
			
			// The XML length plus 32; for example, a 200-character job control gives a size of
			// 232.
			int jobControlSize = 32 + jobControl.length();
			
			// Send the print job to the device.
			jobID = devPrinter.sendJob(4, jobControlSize,
					ZMCJobType.zZMCPrint,
					jobControl.getBytes("ISO-8859-1"), error);
			CommandHelperUtil.checkForError(error, respInfo, IGNORE_ALARMS);
			
			// Add the job status info
			barcodeReadInfo.alarmCode = respInfo.alarmCode;
			
			// Allow the printer to startup the read action...
			java.lang.Thread.sleep(1000);

			// Loop here waiting for the job to complete.
			boolean timedOut = false;
			// Measured from after the one-second startup sleep, so the wait can run about one
			// second longer overall. Polling is every 500 ms, so a 10000 ms timeout allows about
			// 20 checks.
			int readMagTimeout = devPrinter.getReadMagTimeout();
			long startTime;
			startTime = System.currentTimeMillis();
			// A zero job id skips polling entirely and leaves timedOut false, so the read goes
			// straight to getData.
			if (jobID != 0) {
				do {
					if ( helpers.jobCompleted(jobID, error)) {
						break;
					}
					java.lang.Thread.sleep(500);
					timedOut = System.currentTimeMillis() > (startTime + readMagTimeout);
				} while (!timedOut);
			}

			if (timedOut) {
				// Throw exception to indicate timeout reading barcode data. 
				error.ERRSET_DESC(65026,
						"Timeout during barcode data read operation.");
				throw error;
			}

			Map<Integer, String> returnedInfo = helpers.getData(jobID, 
					EnumSet.of(DataSource.Barcode), error, 
					respInfo);
			CommandHelperUtil.checkForError(error, respInfo, IGNORE_ALARMS);

			// Add the job status info
			barcodeReadInfo.alarmCode = respInfo.alarmCode;
			
			// Index 0 holds the barcode type and index 1 the data. An empty result leaves both
			// fields unset rather than failing.
			if (returnedInfo.size() > 0) {
				barcodeReadInfo.barcodeType = returnedInfo.get(Integer.valueOf(0));
				barcodeReadInfo.barcodeData = returnedInfo.get(Integer.valueOf(1));
			}

		} catch (Error error1) {
			throw new ZebraCardException(error.getMethod(), error1.getDesc(), error1.getID());
		} catch (Exception exception) {
			throw new ZebraCardException(error.getMethod(), exception.getMessage(), 
					65535);
		}finally {
			//Issue cancel action command, if needed.
			if (error.getID() != 0 && jobID > 0) {
				ZMCBase.Response respInfo = new ZMCBase.Response();
				devPrinter.cancelAction(jobID, ZMCCancelType.ActionID.getValue(), respInfo, error);
			}
			
			// Runs on success and failure alike, so the data source forced above never leaks into
			// the next job.
			resetJobControlSettings();		
			devPrinter.clearGraphicsData();
			//Set the flag to indicate there is a clear graphics needed.
			devPrinter.setGraphicsClearedFlag( 1 );
			devPrinter.closeSocket();
			releaseMutexLocks();
		}
		return barcodeReadInfo;
	}
	
	/**
	 * Reject
	 * 
	 * Perform a reject command which rejects the card inserted to the printer.
	 * 
	 */
	@Override
	public void reject() throws ZebraCardException {
		Error error = new Error("reject");

		try {
			lockMutexes();
			connection.open();
			helpers.isDeviceInSession(error);
			ZMCBase.Response respInfo = new ZMCBase.Response();
			devPrinter.processControlCmd(ZMCProcessControl.zZMCRejectFromHome.getValue(), respInfo,	error);
			CommandHelperUtil.checkForError(error, respInfo, IGNORE_ALARMS);
		} catch (Error ex) {
			throw new ZebraCardException(error.getMethod(), ex.getDesc(), ex.getID());
		} catch (Exception ex) {
			throw new ZebraCardException(error.getMethod(), ex.getMessage(), 
					65535);
		} finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}
	}
	
	/**
	 * releaseDeviceReservation
	 * 
	 * Releases a device reservation and ends a session. This call resets
	 * the printer's reservation token to 0.
	 * 
	 * @param reservationToken 
	 * 
	 */
	@Override
	public void releaseDeviceReservation(final int reservationToken) throws ZebraCardException {
		Error error = new Error("releaseDeviceReservation");
		
		try {
			lockMutexes();
			connection.open();
			if ( reservationToken <= 0 ) {
				error.ERRSET_DESC(65008, String.format("Invalid reservationToken value: %d.", reservationToken));
				throw error;
			}
			ZMCBase.Response respInfo = new ZMCBase.Response();
			devPrinter.deviceReservation(reservationToken, ZMCReservation.zZMCRsrvRelease.getValue(), respInfo, error);
			// The local token is cleared before the response is checked, so it is reset even when
			// the device reports a release error.
			devPrinter.setReservationToken(0);
			CommandHelperUtil.checkForError(error, respInfo, IGNORE_ALARMS);
		} catch (Error ex) {
			throw new ZebraCardException(error.getMethod(), ex.getDesc(), ex.getID());
		} catch (Exception ex) {
			throw new ZebraCardException(error.getMethod(), ex.getMessage(), 
					65535);
		}finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}
	}
	
	/**
	 * RetrySmartCard
	 * Instructs the printer to retry communication with a smart card.
	 * 
	 * @param smartCardType
	 * 
	 */
	@Override
	public void retrySmartCard(SmartCardType smartCardType) throws ZebraCardException {
		Error error = new Error("retrySmartCard");
		
		try {
			lockMutexes();
			connection.open();
			helpers.isDeviceInSession(error);
			// Rejected only after the session check, so a device not in session reports that error
			// first.
			if (smartCardType == SmartCardType.None) {
				error.ERRSET_DESC(65008, "Invalid SmartCardType.");
				throw error;
			}
			
			helpers.checkForSmartCard(error);
			// Contact cards are repositioned. Every other type, including any added later, gets
			// the RF-on-without-move action.
			ZMCProcessControl smartAction = (smartCardType == SmartCardType.Contact) ? ZMCProcessControl.zZMCReposContactCard : ZMCProcessControl.zZMCRFOnNoMove;
			ZMCBase.Response respInfo = new ZMCBase.Response();
			devPrinter.processControlCmd(smartAction.getValue(), respInfo, error);
			CommandHelperUtil.checkForError(error, respInfo, IGNORE_ALARMS);
		} catch (Error ex) { 
			throw new ZebraCardException(error.getMethod(), ex.getDesc(), ex.getID());
		} catch (Exception ex) {
			throw new ZebraCardException(error.getMethod(), ex.getMessage(), 
					65535);
		} finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}
	}
	
	/**
	 * ReserveDevice
	 * Attempts to retrieve a reservation ticket from the device.
	 * @param reservationType = The requested reservation type
	 * @return int A reservation token from the device.
	 */
	@Override
	public int reserveDevice(ReservationType reservationType) throws ZebraCardException {
		Error error = new Error("reserveDevice");
		
		int status = 0;

		try {
			lockMutexes();
			connection.open();
			ZMCBase.Response respInfo = new ZMCBase.Response();
			devPrinter.deviceReservation(0, reservationType.getValue(), respInfo, error);
			// Only this id bypasses checkForError; the token is still read from the response
			// below.
			if (error.getID() == 3025) {
				// We are OK, device in session, do not check for error.
			} else {
				CommandHelperUtil.checkForError(error, respInfo, IGNORE_ALARMS);
			}
			
			// The token the device returns is stored on the printer object so later calls use it.
			status = respInfo.additionalInfo;
			devPrinter.setReservationToken(status);
		} catch (Error ex) {
			throw new ZebraCardException(error.getMethod(), ex.getDesc(), ex.getID());
		} catch (Exception ex) {
			throw new ZebraCardException(error.getMethod(), ex.getMessage(), 
					65535);
		} finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}

		return status;
	}
	
	/**
	 * 
	 * PrintTestCard
	 * 
	 * Prints internal test cards, with support for variable copy amounts
	 * and test card styles.
	 * 
	 * @param testCardType - A test card style
	 * 
	 * @param copies - The amount of cards to print.
	 * 
	 * @param waitForResponse
	 * 
	 */
	@Override
	public int printTestCard(byte testCardType, int copies, boolean waitForResponse) throws ZebraCardException {
		Error error = new Error("printTestCard");
		
		int status = 0;
		try {
			lockMutexes();
			connection.open();
			helpers.isDeviceInSession(error);

			// The session check runs first, so with no session that error wins over a bad copies
			// value.
			if (copies <= 0) {
				error.ERRSET_DESC(65008, "Invalid [copies] value, must be greater than 0.");
				throw error;
			}
			
			ZMCBase.Response respInfo = new ZMCBase.Response();
			devPrinter.testPrint(testCardType, copies, waitForResponse, respInfo, error);
			CommandHelperUtil.checkForError(error, respInfo, IGNORE_ALARMS);
			status = respInfo.additionalInfo;
		}
		catch (Error ex) {
			throw new ZebraCardException(error.getMethod(), ex.getDesc(), ex.getID());
		} catch (Exception ex) {
			throw new ZebraCardException(error.getMethod(), ex.getMessage(), 
					65535);
		} finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}
		return status;
	}
	
	
	/**
	 * Builds out the job control xml.
	 * 
	 * @param error
	 *            Error object.
	 * 
	 * @return String job control string.
	 * @throws Error 
	 */
	private String buildJobControl(Error error) throws Error {
		// Returns an empty string when job control is not built; readBarcodeData treats empty as a
		// failure.
		String jobXmlControl = "";

		try {
			SecurityInfo secInfo = helpers.getSecurityFlags(error);	
			// Any error from reading the security flags stops the build before the flags are used.
			if ( error.getID() > 0 ) {
				throw error;
			}

			// Security features are not supported.
			if ( (secInfo.encryptionEnabled == true) || (secInfo.authenticationEnabled == true) ) {
				error.ERRSET_DESC(65028, "Security features are not currently supported.");
				throw error;
			}
			
			if ( ( secInfo.encryptionEnabled ) && ( jobVars.encryptionType == EncryptionType.AES ) && (jobVars.encryptJobControl) ) {
				error.ERRSET_DESC(65028, "Security features are not currently supported.");
				throw error;
			}

			// Security check passed, build the job control.
			if  ( !((secInfo.encryptionEnabled) && (jobVars.encryptionType != EncryptionType.None) && (jobVars.encryptJobControl)) ) {
				jobXmlControl = XmlBuilder.buildJobControl();	
			}
		}

		catch (Error ex) {
			throw ex;
		}
		catch (Exception ex) {
			// Any other exception is logged and its details reduced to id 65535; the checkForError below
			// then raises it.
			Debug.print(Debug.stackTraceToString(ex),
					Debug.DataLogType.Error);
			error.ERRSET_ID(65535);
		}

		// Raises whatever error was recorded above, so callers never see a partial result with a
		// silent error.
		CommandHelperUtil.checkForError(error, new ZMCBase.Response(), IGNORE_ALARMS);

		return jobXmlControl;
	}

	
	/**
	 * Resets all job control settings.
	 */
	protected void resetJobControlSettings() {
		
		// Failures here are only logged, so cleanup in a finally block never replaces the
		// operation's own exception.
		try {
			((ZmotifJobControl)jobSettings).resetJobSettings();
		} catch (SettingsException e) {
			Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
		}
	}	
}
