/*
 * Implements card-printer job utilities over a Connection: reservation, session checks, abort,
 * reject, smart-card retry, test printing and a barcode read job. Each public method follows the
 * same frame: create the two named MutexLocks, open the connection, send commands through ZMTPrn
 * while a CardError collects device errors, and raise them with CommandHelperUtil.checkForError. A
 * finally block then closes the connection and unlocks. The lock fields are per-call state cleared
 * in that finally block, while the reservation token stored on the ZMTPrn is set by reserveDevice
 * and zeroed by releaseDeviceReservation. readBarcodeData also edits the shared job settings,
 * builds and submits job-control XML, polls until the job finishes, and resets the settings
 * afterwards.
 */
package com.zebra.sdk.zmotif.job.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.comm.internal.CardError;
import com.zebra.sdk.common.card.comm.internal.ZMTError;
import com.zebra.sdk.common.card.containers.BarcodeReadInfo;
import com.zebra.sdk.common.card.containers.ReservationInfo;
import com.zebra.sdk.common.card.enumerations.DataSource;
import com.zebra.sdk.common.card.enumerations.ReservationType;
import com.zebra.sdk.common.card.enumerations.SmartCardType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.job.JobControlProvider;
import com.zebra.sdk.common.card.mutex.internal.MutexLock;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.util.internal.Sleeper;
import com.zebra.sdk.zmotif.comm.internal.CommandHelperUtil;
import com.zebra.sdk.zmotif.comm.internal.ZMCBase.Response;
import com.zebra.sdk.zmotif.comm.internal.ZMTPrn;
import com.zebra.sdk.zmotif.common.internal.SecurityInfo;
import com.zebra.sdk.zmotif.common.internal.ZmotifValidatorUtil;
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

public class ZmotifJobUtilImpl implements JobUtilZmotif
{
    private final Connection connection;
    private ZMTPrn            devPrinter     = null;
    private CommandHelperUtil helpers        = null;
    /**
     * Read only by buildJobControl, for the encryption type and the job-control encryption flag.
     */
    private ZmotifJobVariables jobVars       = null;
    /**
     * Typed as JobControlProvider but cast to ZmotifJobControl in readBarcodeData and
     * resetJobControlSettings, so those calls need that class.
     */
    private JobControlProvider jobSettings   = null;
    /**
     * Within this class, created by lockMutexes and set back to null by releaseMutexLocks, so it
     * is non-null only during a public call.
     */
    private MutexLock          atomic        = null;
    private MutexLock          symbolicLock  = null;

    /**
     * Passed as the third argument of every checkForError call in this class.
     */
    private static final boolean IGNORE_ALARMS  = true;

    public ZmotifJobUtilImpl(Connection connection, ZMTPrn devPr, CommandHelperUtil helperUtil, JobControlProvider jobControl, ZmotifJobVariables jobVariables)
    {
        this.connection = connection;
        this.devPrinter = devPr;
        this.helpers    = helperUtil;
        this.jobVars    = jobVariables;
        this.jobSettings = jobControl;
    }

    /**
     * Instantiate the mutex lock used during the SDK atomic operations.
     * 
     * @throws ConnectionException
     */
    private void ATOMIC_OPERATION() throws ConnectionException
    {
        // Named from the simple connection name, while the symbolic lock uses the connection's
        // toString, so the two lock names differ per connection.
        atomic = new MutexLock("Global_ZXP-AtomicOperation-" + this.connection.getSimpleConnectionName());
    }

    /**
     * Instantiate the mutex lock used during the SDK operations.
     * 
     * @throws ConnectionException
     */
    private void SYMBOLIC_LOCK() throws ConnectionException
    {
        symbolicLock = new MutexLock("Global_ZXP-Mutex-" + this.connection.toString());
    }

    /**
     * Lock the mutex locks used by the SDK.
     * 
     * @throws ConnectionException
     */
    protected void lockMutexes() throws ConnectionException
    {
        // Symbolic lock is created first, then the atomic one; releaseMutexLocks unlocks them in
        // the same order.
        SYMBOLIC_LOCK();
        ATOMIC_OPERATION();
    }

    /**
     * Releases the mutex locks used by the SDK.
     * 
     * @throws ConnectionException
     */
    private void releaseMutexLocks() throws ConnectionException
    {
        // The null checks let this run from finally even when lockMutexes failed before creating a
        // lock, and nulling each field makes a repeated release skip it.
        if (symbolicLock != null)
        {
            symbolicLock.unlock();
            symbolicLock = null;
        }

        if (atomic != null)
        {
            atomic.unlock();
            atomic = null;
        }
    }

    @Override
    public void abort(boolean rejectToHopper) throws ConnectionException, ZebraCardException
    {
        ZMCProcessControl abortMode;
        Response response = new Response();
        CardError error = new CardError("abort");

        try
        {
            lockMutexes();
            this.connection.open();
            helpers.isDeviceInSession(error);
            
            // true selects zZMCAbortReject, false selects zZMCAbortNoReject; the chosen code is
            // what processControlCmd sends.
            abortMode = (rejectToHopper == true) ? ZMCProcessControl.zZMCAbortReject : ZMCProcessControl.zZMCAbortNoReject;
            this.devPrinter.processControlCmd(abortMode.getValue(), response, error);
            CommandHelperUtil.checkForError(error, response, IGNORE_ALARMS);
        }
        finally
        {
            // Runs on every exit, including a failure in lockMutexes or open; releaseMutexLocks
            // skips any lock that was never created.
            this.connection.close();
            releaseMutexLocks();
        }
    }

    @Override
    public ReservationInfo getReservationStatus(int reservationToken)
    	throws ConnectionException, ZebraCardException, ZebraIllegalArgumentException
    {
        ReservationInfo reservationInfo = new ReservationInfo();
        Response response = new Response();
        CardError error = new CardError("getReservationStatus");

        try
        {
            lockMutexes();
            this.connection.open();
            
        	// The token is checked only after the locks are created and the connection is opened;
        	// a non-positive value still exits through finally, which closes the connection.
        	if(reservationToken <= 0)
        	{
        		throw new ZebraIllegalArgumentException(String.format("Invalid reservationToken value: %d.", reservationToken));
        	}
            
            devPrinter.deviceReservation(reservationToken, ZMCReservation.zZMCRsrvReservePending.getValue(), response, error);
            CommandHelperUtil.checkForError(error, response, IGNORE_ALARMS);
            
            // The response will have the reservation token if true
            if (response.reservationToken == reservationToken)
            {
                reservationInfo.reservationToken = response.reservationToken;
                reservationInfo.sessionGranted   = true;
                reservationInfo.inSession        = true;
            }
            else
            {
                // A mismatch gives token -1 and sessionGranted false, while inSession keeps the
                // ReservationInfo default; asking about 42 when the response carries 17 yields -1.
                reservationInfo.reservationToken = -1;
                reservationInfo.sessionGranted   = false;
            }

            return reservationInfo;
        }
        finally
        {
            this.connection.close();
            releaseMutexLocks();
        }
    }

    @Override
    public ReservationInfo isDeviceInSession() throws ConnectionException, ZebraCardException
    {
        ReservationInfo reservationInfo = new ReservationInfo();
        Response response = new Response();
        CardError error = new CardError("isDeviceInSession");
        int token = 0;

        try
        {
            lockMutexes();
            this.connection.open();

            // The helper returns the active reservation token: 5 gives inSession true with token
            // 5, while 0 or a negative value gives inSession false and leaves reservationToken at
            // its default.
            token = helpers.isDeviceInSession(response, error);
            CommandHelperUtil.checkForError(error, response, IGNORE_ALARMS);

            if (token > 0)
            {
                reservationInfo.inSession        = true;
                reservationInfo.reservationToken = token;
            }
            else
            {
                reservationInfo.inSession = false;
            }
            
            return reservationInfo;
        }
        finally
        {
            this.connection.close();
            releaseMutexLocks();
        }
    }
    
    @Override
    public BarcodeReadInfo readBarcodeData() 
    	throws ConnectionException, SettingsException, ZebraCardException, java.util.concurrent.TimeoutException
    {
        BarcodeReadInfo barcodeInfo = new BarcodeReadInfo();
        CardError error = new CardError("readBarcodeData");
        Response response = new Response();
        int jobID = 0;
        try
        {
            lockMutexes();
            this.connection.open();

            //verify the device is in session
            helpers.isDeviceInSession(error);

            // Error 65029 takes its text from ZMTError's map, and the method stops before any job
            // settings are changed.
            if(!helpers.hasBarcodeReader(error))
            {
            	throw new ZebraCardException(65029, 
            			ZMTError.getErrorMap().get(65029));
            }

            Map<String, Setting> settings = ((ZmotifJobControl)jobSettings).getSettings();
            // A default destination is filled in first, then validated against the same settings
            // map.
            helpers.setDefaultCardDestination(settings, error);
            ZmotifValidatorUtil.verifyCardDestination(settings, error);
            
            // set the card type from the job settings
            try
            {
                // card.type must hold an integer string; a NumberFormatException is rethrown as
                // SettingsException.
                helpers.setCardType(Integer.parseInt(settings.get("card.type").getValue()), error);
            }
            catch (NumberFormatException nfe)
            {
                throw new SettingsException(nfe.getLocalizedMessage(), nfe);
            }
            
            // If there was an error, read bcr will pull it out and throw the exception
            CommandHelperUtil.checkForError(error, response, IGNORE_ALARMS);
            
            // The data source is switched to Barcode before the card element is written for slot
            // 1, so the XML built next requests a barcode read; resetJobControlSettings in finally
            // undoes these settings.
            int CARD_SLOT = 1;
            ((ZmotifJobControl)this.jobSettings).setSettingById("data_source", Integer.toString(DataSource.Barcode.getValue()));
            XmlJobControl.card(((ZmotifJobControl)this.jobSettings).getSettings(), CARD_SLOT);
                        
            String jobControl = buildJobControl(error);
            // buildJobControl returns an empty string in some branches; that case is rejected here
            // with 65535.
            if (jobControl == null || jobControl.isEmpty())
            {
                throw new ZebraCardException(65535, "Error building job control XML.");
            }

            byte[] jobControlXml = jobControl.getBytes("ISO-8859-1");
            // ISO-8859-1 uses one byte per char, so length() equals the byte count; a
            // 400-character XML gives a header size of 432.
            int headerSize = jobControl.length() + 32;

            // A jobID of 0 skips the polling loop below; a positive one is also what the finally
            // block cancels on error.
            jobID = this.devPrinter.sendJob(headerSize, ZMCJobType.zZMCPrint, jobControlXml, error);

            // If there was an error, read bcr will pull it out and throw the exception
            CommandHelperUtil.checkForError(error, response, IGNORE_ALARMS);

			barcodeInfo.alarmCode = response.alarmCode;
			
			// One second passes before the first status poll, and the timeout clock starts only
			// after this wait.
			Sleeper.sleep(1000);
			int timeout = this.devPrinter.getReadMagTimeout();
			
			long startTime = System.currentTimeMillis();
			boolean timedout = false;
            if(jobID != 0)
            {
	            // Polls every 500 ms, and timeout is added to currentTimeMillis, so it counts as
	            // milliseconds; with 10000 the loop stops on the first check made more than 10 s
	            // after startTime.
	            while(!helpers.jobCompleted(jobID, false, error)) 
	            {
	            	Sleeper.sleep(500);
	            	
	            	if(System.currentTimeMillis() > (long)(startTime + timeout))
	            	{
	            		timedout = true;
	            		break;
	            	}
	            }
            }
            if(timedout)
            {
            	throw new java.util.concurrent.TimeoutException("Timeout during barcode data read operation.");
            }

            // Reached only after the job completed or when jobID was 0; keys 0 and 1 of the result
            // hold the barcode type and the barcode data.
            Map<Integer, String> data = helpers.getData(jobID, EnumSet.of(DataSource.Barcode), error, response);

            // If there was an error, read bcr will pull it out and throw the exception
            CommandHelperUtil.checkForError(error, response, IGNORE_ALARMS);

            // Overwrites the alarm code taken after sendJob with the one from the data fetch.
            barcodeInfo.alarmCode = response.alarmCode;

            if(data.size() > 0 )
            {
                barcodeInfo.barcodeType = data.get(0);
                barcodeInfo.barcodeData = data.get(1);
            }

            return barcodeInfo;
        }
        catch (java.io.UnsupportedEncodingException u)
        {
            throw new SettingsException(u.getLocalizedMessage(), u);
        }
        finally
        {
        	// A non-zero error ID with a job already submitted cancels that job by action ID
        	// before the common cleanup.
        	if(error.getID() != 0)
        	{
        		if(jobID > 0)
        		{
	        		Response cancelActionResponse = new Response();
	        		this.devPrinter.cancelAction(jobID, ZMCCancelType.ActionID.getValue(), cancelActionResponse, error);
        		}
        	}
            // Cleanup runs whether the read succeeded or threw: restore job settings, clear
            // graphics data and set the cleared flag to 1, then close and unlock.
            resetJobControlSettings();
            this.devPrinter.clearGraphicsData();
            this.devPrinter.setGraphicsClearedFlag(1);
            this.connection.close();
            releaseMutexLocks();
        }
    }

    @Override
    public void reject() throws ConnectionException, ZebraCardException
    {
        Response response = new Response();
        CardError error = new CardError("reject");

        try
        {
            lockMutexes();
            this.connection.open();
            helpers.isDeviceInSession(error);
            // Sends zZMCRejectFromHome after the session check; alarms are handled the same way as
            // in abort.
            this.devPrinter.processControlCmd(ZMCProcessControl.zZMCRejectFromHome.getValue(), response, error);
            CommandHelperUtil.checkForError(error, response, IGNORE_ALARMS);
        }
        finally
        {
            this.connection.close();
            releaseMutexLocks();
        }
    }

    @Override
    public void releaseDeviceReservation(int reservationToken) 
    	throws ConnectionException, ZebraCardException, ZebraIllegalArgumentException
    {
        Response response = new Response();
        CardError error = new CardError("releaseDeviceReservation");

        try
        {
            lockMutexes();
            this.connection.open();
            
        	if(reservationToken <= 0)
        	{
        		throw new ZebraIllegalArgumentException(String.format("Invalid reservationToken value: %d.", reservationToken));
        	}
            
            this.devPrinter.deviceReservation(reservationToken, ZMCReservation.zZMCRsrvRelease.getValue(), response, error);
            // The stored token is zeroed before checkForError, so it is cleared even when the
            // printer reports an error for the release.
            this.devPrinter.setReservationToken(0);
            CommandHelperUtil.checkForError(error, response, IGNORE_ALARMS);
        }
        finally
        {
            this.connection.close();
            releaseMutexLocks();
        }
    }

    @Override
    public void retrySmartCard(SmartCardType smrtType)
            throws ConnectionException, SettingsException, ZebraCardException, ZebraIllegalArgumentException
    {
        ZMCProcessControl retryType;
        Response response = new Response();
        CardError error = new CardError("retrySmartCard");

        try
        {
            lockMutexes();
            this.connection.open();
            helpers.isDeviceInSession(error);

            // SmartCardType.None is rejected before the printer is checked for a smart card.
            if (smrtType == SmartCardType.None)
            {
                throw new ZebraIllegalArgumentException("Invalid SmartCardType.");
            }
            
            helpers.checkForSmartCard(error);

            // Contact repositions the contact card; every other type sends zZMCRFOnNoMove.
            retryType = (smrtType == SmartCardType.Contact) ? ZMCProcessControl.zZMCReposContactCard : ZMCProcessControl.zZMCRFOnNoMove;
            devPrinter.processControlCmd(retryType.getValue(), response, error);
            CommandHelperUtil.checkForError(error, response, IGNORE_ALARMS);
        }
        finally
        {
            this.connection.close();
            releaseMutexLocks();
        }
    }
    
    @Override
    public int reserveDevice(ReservationType resvType) throws ConnectionException, ZebraCardException
    {
        int token = 0;
        Response response = new Response();
        CardError error = new CardError("reserveDevice");

        try
        {
            lockMutexes();
            this.connection.open();
            // token is still 0 here, so a new reservation of resvType is requested and the printer
            // returns the token in additionalInfo.
            this.devPrinter.deviceReservation(token, resvType.getValue(), response, error);
            if (error.getID() != 3025)
            {
                // Any error other than device-in-use is raised
                CommandHelperUtil.checkForError(error, response, IGNORE_ALARMS);
            }

            // Also reached after a 3025 error, so the token from that response is stored on the
            // printer and returned.
            token = response.additionalInfo;
            this.devPrinter.setReservationToken(token);
            
            return token;
        }
        finally
        {
            this.connection.close();
            releaseMutexLocks();
        }
    }
    
    @Override
    public int printTestCard(byte icFrequency, int copies, boolean clean)
    	throws ConnectionException, ZebraCardException, ZebraIllegalArgumentException
    {
        Response response = new Response();
        CardError error = new CardError("printTestCard");

        try
        {
            lockMutexes();
            this.connection.open();

            helpers.isDeviceInSession(error);
            
            // copies is checked after the session check; zero or a negative value is rejected
            // before testPrint is sent.
            if(copies <= 0)
            {
        		throw new ZebraIllegalArgumentException("Invalid [copies] value, must be greater than 0.");
            }
            
            this.devPrinter.testPrint(icFrequency, copies, clean, response, error);
            CommandHelperUtil.checkForError(error, response, IGNORE_ALARMS);
            
            return response.additionalInfo;
        }
        finally
        {
        	this.connection.close();
            releaseMutexLocks();
        }
    }

    /**
     * Reads the printer's security flags and returns XmlBuilder's job-control XML only when
     * neither encryption nor authentication is enabled; an error ID above zero, or either flag
     * set, throws instead.
     */
    private String buildJobControl(CardError error)
        throws ConnectionException, SettingsException, ZebraCardException
    {
        String jobControl = "";
        SecurityInfo info = this.helpers.getSecurityFlags(error);

        if (error.getID() > 0)
        {
            throw new ZebraCardException(error.getID(), ZMTError.errorMap.get(error.getID()));
        }
        else if (info.encryptionEnabled || info.authenticationEnabled)
        {
            throw new ZebraCardException(65028, "Security features are not currently supported.");
        }
        else if (info.encryptionEnabled && (this.jobVars.encryptionType == EncryptionType.AES) && (this.jobVars.encryptJobControl == true))
        {
            throw new ZebraCardException(65028, "Security features are not currently supported.");
        }
        else if (info.encryptionEnabled && (this.jobVars.encryptionType != EncryptionType.None) && (this.jobVars.encryptJobControl == true))
        {
            // Encrypted job control is not built
        }
        else
        {
            jobControl = XmlBuilder.buildJobControl();
        }

        // A fresh Response is used because no command response exists at this point; any error
        // still recorded in error is checked.
        Response response = new Response();
        CommandHelperUtil.checkForError(error, response, IGNORE_ALARMS);

        return jobControl;
    }
    
    /**
     * Resets the currently set job control settings.
     */
    protected void resetJobControlSettings()
    {
        // The SettingsException is swallowed so the finally block in readBarcodeData goes on to
        // clear graphics, close the connection and release the locks.
        try
        {
        	((ZmotifJobControl)this.jobSettings).resetJobSettings();
        }
        catch (SettingsException se)
        {
            //do nothing.
        }
    }
}
