package com.zebra.sdk.zxp.job.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.comm.internal.Error;
import com.zebra.sdk.common.card.comm.internal.ZMTError;
import com.zebra.sdk.common.card.containers.AlarmInfo;
import com.zebra.sdk.common.card.containers.GraphicsInfo;
import com.zebra.sdk.common.card.containers.JobStatus;
import com.zebra.sdk.common.card.containers.JobStatusInfo;
import com.zebra.sdk.common.card.containers.MagTrackData;
import com.zebra.sdk.common.card.containers.TemplateJob;
import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.CoercivityType;
import com.zebra.sdk.common.card.enumerations.DataSource;
import com.zebra.sdk.common.card.enumerations.EncodingType;
import com.zebra.sdk.common.card.enumerations.GraphicType;
import com.zebra.sdk.common.card.enumerations.MonoConversionType;
import com.zebra.sdk.common.card.enumerations.PrintOptimizationMode;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.graphics.ZebraGraphicsI;
import com.zebra.sdk.common.card.job.internal.JobControlUtil;
import com.zebra.sdk.common.card.mutex.internal.Mutex;
import com.zebra.sdk.common.card.mutex.internal.MutexLock;
import com.zebra.sdk.common.card.printer.internal.JobUtilA;
import com.zebra.sdk.common.card.utilities.internal.Utilities;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.zmotif.comm.internal.CommandHelperUtil;
import com.zebra.sdk.zxp.comm.internal.Helpers;
import com.zebra.sdk.zxp.comm.internal.ZXPBase;
import com.zebra.sdk.zxp.comm.internal.ZXPPrn;
import com.zebra.sdk.zxp.common.internal.Debug;
import com.zebra.sdk.zxp.common.internal.ValidatorUtil;
import com.zebra.sdk.zxp.settings.internal.ZxpSettings;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Queues, polls and controls card jobs. Each job-building call holds the global Job mutex and
 * always finishes with cleanUpJobData.
 */
public class Job extends JobUtilA {

	private Helpers helpers = null;
	private ZXPPrn zxpPrinter = null;
	private JobVariables jobVariables = null;
	private JobControlUtil jobSettings = null;
	private ImageRaster imageRaster = null;
	private ProcessJob processJob = null;
	private OnShuttingDown onShuttingDown;
	private MutexLock atomicLock = null;
	private MutexLock symbolicLock = null;

	public Job(Connection connection, ZXPPrn zxpPrinter, Helpers helpers, JobVariables jobVariables, JobControlUtil jobSettings) {
		super(connection);
		this.init(zxpPrinter, helpers, jobVariables, jobSettings);
	}

	private void init(ZXPPrn zxpPrinter, Helpers helpers, JobVariables jobVariables, JobControlUtil jobSettings) {
		// The flag starts as 1 so the first populateGraphicsDataStruct call does not wait.
		// Instance field initializers such as grClearedFlag run before the constructor body, so
		// the field already exists here.
		setGraphicsClearedFlag(1);
		this.zxpPrinter = zxpPrinter;
		this.helpers = helpers;
		this.jobVariables = jobVariables;
		this.jobSettings = jobSettings;

		imageRaster = new ImageRaster(zxpPrinter);
		processJob = new ProcessJob(zxpPrinter, this.helpers.getSettings());
		this.zxpPrinter.setProcessJob(processJob);
		processJob.startJobThread();
		// Construction blocks here, checking every 100 ms, until threadRunning is set, which
		// startJobThread does before the thread starts. There is no timeout.
		while (!processJob.threadRunning) {
			Utilities.wait(100);
		}

		//attach shutdown hook
		onShuttingDown = new OnShuttingDown();
		onShuttingDown.setJob(this);
		final Runtime runtime = Runtime.getRuntime();
		// Each Job registers its own hook, which stops the job thread when the JVM shuts down.
		// setJob must come first because run() dereferences myJob.
		runtime.addShutdownHook(onShuttingDown);
	}

	private final AtomicInteger grClearedFlag = new AtomicInteger();

	private void setGraphicsClearedFlag(int flag) {
		grClearedFlag.set(flag);
	}

	void setImageRaster(ImageRaster imageR) {
		imageRaster = imageR;
	}

	//symbolic mutex for read/write atomicity
	private void SYMBOLIC_LOCK() throws Error {
		// This lock is keyed on connection.toString(), while the atomic lock uses
		// getSimpleConnectionName(). It is released in releaseMutexLocks.
		symbolicLock = new MutexLock("Global_ZXP3-Mutex-" + connection.toString());
	}

	//atomic mutex for 'print' job commands
	private void ATOMIC_OPERATION() throws Error {
		atomicLock = new MutexLock("Global_ZXP3-AtomicOperation-" + connection.getSimpleConnectionName());
	}

	/**
	 * The null checks let this run after lockMutexes failed part way, and clearing the fields
	 * makes a second call do nothing.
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
	 * Sends a job to the printer's job queue
	 * 
	 * @param copies
	 * @param magEncode
	 * @param mag_DataSource
	 * @param smartCardEncode
	 * @param error
	 * @return JobId
	 * @throws Error
	 * @throws SettingsException
	 */
	private int buildJob(int copies, boolean magEncode, EnumSet<DataSource> mag_DataSource, boolean smartCardEncode, Error error) throws Error, SettingsException {

		int jobID = 0;
		ZXPBase.Response response = new ZXPBase.Response();

		jobID = helpers.getNextActionID();
		jobVariables.jobSettings.put("job_id", Integer.toString(jobID));
		jobVariables.jobSettings.put("copies_requested", Integer.toString(copies));
		jobVariables.jobSettings.put("copies_completed", "0");

		if (magEncode) {
			jobVariables.jobSettings.put("mag_only", "yes");
			if (mag_DataSource != null) {
				//build the data_source integer. This is the enum part
				int dataSource = 0;
				// Each DataSource adds its getValue() bits. For example, members with values 1 and
				// 4 give 5.
				for (DataSource singleValue : mag_DataSource) {
					dataSource |= singleValue.getValue();
				}
				jobVariables.jobSettings.put("data_source", Integer.toString(dataSource));
			}
		} else {
			jobVariables.jobSettings.put("mag_only", "no");
		}

		if (smartCardEncode) {
			jobVariables.jobSettings.put("smartcard_only", "yes");
		} else {
			jobVariables.jobSettings.put("smartcard_only", "no");
		}

		//initialize outgoing maps
		zxpPrinter.initJobDataMap(jobVariables);
		zxpPrinter.initJobStatusMap(jobID);
		//send job
		zxpPrinter.addJobToQueue(jobID, error);
		//check for error
		Helpers.checkForError(error, response);
		// The action ID is recorded only after checkForError passes, so a job the printer refused
		// does not become the current action ID.
		helpers.setActionID(jobID);
		return jobID;
	}

	/**
	 * Cancels a job
	 * 
	 * @param jobID
	 */
	@Override
	public void cancel(int jobID) throws ZebraCardException {
		Error error = new Error("cancel");
		try {
			zxpPrinter.setJobCancelFlag(jobID, error);
			Helpers.checkForError(error, new ZXPBase.Response());
		} catch (Error se) {
			throw new ZebraCardException(error.getMethod(), se.getDesc(), se.getID());
		} catch (Exception e) {
			Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
			// Unexpected exceptions are reported with the generic code 65535, a convention used
			// throughout this class.
			throw new ZebraCardException(error.getMethod(), e.getMessage(), 65535, e);
		}
	}

	/**
	 * Clears/Resets graphics data object.
	 */
	private void clearGraphicsLayers() throws ZebraCardException {
		Error error = new Error("clearGraphicsLayers");
		// Mutex to allow only one build graphics layers operation at a time
		Mutex mutex = new Mutex("Global_ZXP3-AtomicOperation-BuildGraphicsLayers");
		try {
			mutex.lock();
			zxpPrinter.clearGraphicsData();
			jobVariables.initJobImageDataInfo();
		} catch (Exception e) {
			Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
			throw new ZebraCardException(error.getMethod(), e.getMessage(), 65535, e);
		} finally {
			mutex.unlock();
		}
	}

	/***************************
	 * MagEncoder vars
	 ***************************/

	public TrackData magTrkData = new TrackData();

	/**
	 * The fields start as empty strings, and clearMagTrackData resets them to empty strings, never
	 * null.
	 */
	public class TrackData {
		public String track1;
		public String track2;
		public String track3;

		public TrackData() {
			track1 = "";
			track2 = "";
			track3 = "";
		}
	}

	/**
	 * Clear magTrackData, track1/track2/track3 fields
	 */
	private void clearMagTrackData() {
		// The holder is recreated if the public field was set to null.
		if (magTrkData == null) {
			magTrkData = new TrackData();
		}
		magTrkData.track1 = "";
		magTrkData.track2 = "";
		magTrkData.track3 = "";
	}

	/**
	 * Validates and formats track data as necessary
	 * 
	 * @param track1
	 * @param track2
	 * @param track3
	 * @param error
	 * @throws Error
	 */
	private void convertTrackData(String track1, String track2, String track3, Error error) throws Error {
		// valueOf needs the setting to hold an EncodingType constant name exactly, and a missing
		// key throws NullPointerException.
		EncodingType enctype = EncodingType.valueOf(jobVariables.jobSettings.get("mag.encoding_type"));

		// Only non-empty tracks overwrite magTrkData, so clearMagTrackData must run first to leave
		// omitted tracks as empty strings.
		if (track1 != null && !track1.isEmpty()) {
			magTrkData.track1 = track1;

			// Only track 1 is upper-cased, and only for ISO encoding.
			if (enctype == EncodingType.ISO) {
				magTrkData.track1 = magTrkData.track1.toUpperCase();
			}
		}

		if (track2 != null && !track2.isEmpty()) {
			magTrkData.track2 = track2;
		}

		if (track3 != null && !track3.isEmpty()) {
			magTrkData.track3 = track3;
		}

		// validate track data for ISO or JIS formatting
		if (enctype == EncodingType.ISO || enctype == EncodingType.JIS) {
			ValidatorUtil.validateMagData(magTrkData, error);
			if (error.getID() != 0) {
				throw error;
			}
		}

		// JIS forces low coercivity, replacing whatever mag.coercivity the job settings held.
		if (enctype == EncodingType.JIS) {
			jobVariables.jobSettings.put("mag.coercivity", CoercivityType.Low.toString());
		}
	}

	/**
	 * Request ejection of a card.
	 * 
	 */
	@Override
	public void ejectCard() throws ZebraCardException {
		Error error = new Error("ejectCard");
		try {
			// The locks are taken before the connection is opened and alarms are checked, so no
			// other locked operation on this connection interleaves with the command.
			lockMutexes();
			connection.open(); // open connection only when trying to send command
			helpers.checkForAlarm(error);
			ZXPBase.Response response = new ZXPBase.Response();
			Helpers.checkForError(error, response);

			zxpPrinter.ejectCard(response, error);
			Helpers.checkForError(error, response);
		} catch (Error se) {
			throw new ZebraCardException(error.getMethod(), se.getDesc(), se.getID());
		} catch (Exception e) {
			Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
			throw new ZebraCardException(error.getMethod(), e.getMessage(), 65535, e);
		} finally {
			releaseMutexLocks();
		}
	}

	/**
	 * Request feeding a card to printing station.
	 *
	 * @return The alarm code that might have been set on the printer
	 */
	public int feedCard() throws ZebraCardException {
		Error error = new Error("feedCard");
		int alarmCode = 0;
		try {

			lockMutexes();
			connection.open(); // open connection only when trying to send command

			helpers.checkForAlarm(error);

			ZXPBase.Response response = new ZXPBase.Response();
			Helpers.checkForError(error, response);
			zxpPrinter.loadCard(response, error);
			Helpers.checkForError(error, response);

			// Only a positive alarm code is returned; zero or negative values give 0.
			if (response.alarmCode > 0)
				alarmCode = response.alarmCode;
		} catch (Error se) {
			throw new ZebraCardException(error.getMethod(), se.getDesc(), se.getID());
		} catch (Exception e) {
			Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
			throw new ZebraCardException(error.getMethod(), e.getMessage(), 65535, e);
		} finally {
			releaseMutexLocks();
		}
		return alarmCode;
	}

	/**
	 * Flip a card currently residing at flipper sensor<br/>
	 * Card must be held by flipper sensors.
	 *
	 * @return The alarm code that might have been set on the printer
	 */
	public int flipCard() throws ZebraCardException {
		Error error = new Error("flipCard");
		int alarmCode = 0;
		try {
			lockMutexes();
			connection.open(); // open connection only when trying to send command
			helpers.checkForAlarm(error);
			ZXPBase.Response response = new ZXPBase.Response();
			Helpers.checkForError(error, response);

			zxpPrinter.flipCard(response, error);

			Helpers.checkForError(error, response);
			if (response.alarmCode > 0)
				alarmCode = response.alarmCode;
		} catch (Error se) {
			throw new ZebraCardException(error.getMethod(), se.getDesc(), se.getID());
		} catch (Exception e) {
			Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
			throw new ZebraCardException(error.getMethod(), e.getMessage(), 65535, e);
		} finally {
			releaseMutexLocks();
		}
		return alarmCode;
	}

	/**
	 * The atomic-operation lock is taken first, then the read/write lock, and releaseMutexLocks
	 * frees them in reverse order. Callers pair this with releaseMutexLocks in a finally block.
	 */
	protected void lockMutexes() throws Error {
		ATOMIC_OPERATION();
		SYMBOLIC_LOCK();
	}

	/**
	 * Gets the current graphics cleared flag
	 *
	 * @return The graphics cleared flag
	 */
	private long getGraphicsClearedFlag() {
		return grClearedFlag.get();
	}

	/**
	 * Get job list
	 *
	 * @return      A list of the job id's of the jobs in the queue.
	 * @throws ZebraCardException
	 */
	@Override
	public List<JobStatus> getJobList() throws ZebraCardException {
		Error error = new Error("jobList");
		List<JobStatus> jobList;
		jobList = new ArrayList<JobStatus>();
		// This shares the UpdateJobStatus mutex with getJobStatus, so list and status queries are
		// serialized.
		Mutex mutex = new Mutex("Global_ZXP3-AtomicOperation-UpdateJobStatus");
		try {
			mutex.lock();
			ZXPBase.Response response = new ZXPBase.Response();
			jobList = zxpPrinter.getJobList(error);
			Helpers.checkForError(error, response);
		} catch (Error se) {
			throw new ZebraCardException(error.getMethod(), se.getDesc(), se.getID());
		} finally {
			mutex.unlock();
		}
		return jobList;
	}

	/**
	 * Returns the current status of a print job.
	 *
	 * @param jobID (identification string)
	 * @return JobStatusInfo - Current status of job fields
	 */
	@Override
	public JobStatusInfo getJobStatus(int jobID) throws ZebraCardException {
		Error error = new Error("getJobStatus");
		JobStatusInfo jobStatusInfo = new JobStatusInfo();
		jobStatusInfo.alarmInfo = new AlarmInfo();
		jobStatusInfo.errorInfo = new AlarmInfo();
		Mutex mutex = new Mutex("Global_ZXP3-AtomicOperation-UpdateJobStatus");
		try {
			mutex.lock();
			// A jobID of 0 or less is rejected with 65008 without contacting the printer.
			if (jobID > 0) {
				ZXPBase.Response response = new ZXPBase.Response();
				zxpPrinter.getJobStatus(jobID, jobStatusInfo, error);
				Helpers.checkForError(error, response);

				//if this is an alarm, set the structure correctly
				//values below 65001 are reported as alarms
				if (jobStatusInfo.errorInfo.value < 65001) {
					// Codes below 65001 move to alarmInfo and errorInfo is reset to 0. For
					// example, 3002 ends up as alarmInfo.value 3002 with errorInfo.value 0. Codes
					// of 65001 and above stay in errorInfo.
					jobStatusInfo.alarmInfo.value = jobStatusInfo.errorInfo.value;
					jobStatusInfo.alarmInfo.description = CommandHelperUtil.getStatusMessageString(jobStatusInfo.alarmInfo.value);
					jobStatusInfo.errorInfo.value = 0;
					jobStatusInfo.errorInfo.description = CommandHelperUtil.getStatusMessageString(jobStatusInfo.errorInfo.value);
				}
			} else {
				error.ERRSET_DESC(65008, "Invalid [jobID] value.");
				throw error;
			}
		} catch (Error se) {
			throw new ZebraCardException(error.getMethod(), se.getDesc(), se.getID());
		} finally {
			mutex.unlock();
		}
		return jobStatusInfo;
	}

	/**
	 * Mag encode with the current ribbon
	 *
	 * @param copies
	 * @param track1
	 * @param track2
	 * @param track3
	 * @return
	 * @throws ZebraCardException
	 */
	@Override
	public int magEncode(int copies, String track1, String track2, String track3) throws ZebraCardException {
		Error error = new Error("magEncode");
		// This clears the printer object's flag, not this Job's grClearedFlag, and it happens
		// before waiting on the job mutex.
		zxpPrinter.setGraphicsClearedFlag(0);   //disallow user setting of graphics data as soon as print job is being sent
		// All job-building calls use this named mutex, so only one job is assembled at a time.
		Mutex mutex = new Mutex("Global_ZXP3-AtomicOperation-Job");
		try {
			mutex.lock();

			helpers.checkForMag(error);

			//populate jobVars settings
			jobVariables.jobSettings.putAll(jobSettings.getAllJobSettingValues());
			jobVariables.jobSettings.put("ribbon_description", ((ZxpSettings) helpers.getSettings()).getSettingById("media_info.ribbon.description", error).getValue());

			//proceed only if track data has been passed in
			if (((track1 == null || track1.isEmpty()) && (track2 == null || track2.isEmpty()) && (track3 == null || track3.isEmpty()))) {
				error.ERRSET_DESC(65008, "No magnetic track data to encode.");
				throw error;
			}

			//validate copies
			if (copies <= 0) {
				error.ERRSET_DESC(65008, "Argument 'copies' must be greater than 0.");
				throw error;
			}

			//check for max job count
			if (helpers.isJobBufferFull()) {
				// 13008 marks a full job buffer. Here only the ID is set, while print and
				// positionCard also fill in the description from ZMTError.errorMap.
				error.ERRSET_ID(13008);
				throw error;
			}

			ZXPBase.Response response = new ZXPBase.Response();

			//check if encoder type is compatible with printer support
			ValidatorUtil.validateMagEncoderType(EncodingType.valueOf(jobVariables.jobSettings.get("mag.encoding_type")), error);
			Helpers.checkForError(error, response);

			//clear out with empty strings
			clearMagTrackData();

			//validate track data etc
			convertTrackData(track1, track2, track3, error);

			jobVariables.initJobImageDataInfo();
			// This runs with the mutex still held. The finally block then resets job data on
			// success and failure alike.
			return buildJob(copies, true, null, false, error);
		} catch (Error se) {
			throw new ZebraCardException(error.getMethod(), se.getDesc(), se.getID());
		} catch (SettingsException se) {
			throw new ZebraCardException(se.getMessage());
		} finally {
			//clear building lists
			cleanUpJobData();
			mutex.unlock();
		}
	}

	/**
	 * Reset internal job settings
	 */
	private void resetJobSettings() {
		// Settings errors are logged and swallowed so that cleanup goes on to clear the graphics.
		try {
			((ZxpJobControl) jobSettings).resetJobSettings();
		} catch (SettingsException se) {
			Debug.print(Debug.stackTraceToString(se), Debug.DataLogType.Error);
		}
	}

	/**
	 * Move a card currently residing at flipper or card exit sensor<br/>
	 * Card must be held by flipper or card exit sensors.
	 *
	 * @param inFlip
	 * @param mv_ms
	 * @throws ConnectionException
	 * @throws ZebraCardException
	 */
	public void moveCard(boolean inFlip, int mv_ms) throws ZebraCardException, ConnectionException {
		Error error = new Error("moveCard");
		try {
			lockMutexes();
			connection.open(); // open connection only when trying to send command
			helpers.checkForAlarm(error);
			ZXPBase.Response response = new ZXPBase.Response();
			Helpers.checkForError(error, response);

			zxpPrinter.moveCard(inFlip, mv_ms, response, error);
			Helpers.checkForError(error, response);
		} catch (Error se) {
			throw new ZebraCardException(error.getMethod(), se.getDesc(), se.getID());
		} finally {
			// The socket is closed after every move, unlike in the other card-motion calls.
			zxpPrinter.closeSocket();
			releaseMutexLocks();
		}
	}

	/**
	 * Get status of job by it's ID
	 * 
	 * @param actionID
	 * @param error
	 * @return boolean (true = job status is done_ok; false = anything else)
	 * @throws Error
	 */
	private boolean pollJobStatus(int actionID, Error error) throws Error {
		boolean jobDoneOk = false;
		String logMessage = "";

		JobStatusInfo jobStatus = new JobStatusInfo();
		jobStatus.alarmInfo = new AlarmInfo();
		jobStatus.errorInfo = new AlarmInfo();

		zxpPrinter.getJobStatus(actionID, jobStatus, error);
		if (error.getID() == 0) {
			// 3002 is not copied into error, so a job reporting it still has its print status
			// checked below. Any other nonzero value becomes the error, skips that check and
			// returns false.
			if (jobStatus.errorInfo.value != 0 && jobStatus.errorInfo.value != 3002) {
				error.ERRSET_ID(jobStatus.errorInfo.value);
			}
			//check if printer was getting to the point where we get an active status
			if (error.getID() == 0 || error.getID() == 3002) {
				// The terminal failure states throw 65015 with the action ID in the text. done_ok
				// returns true, and any other status returns false so the caller keeps polling.
				if (jobStatus.printStatus.contains("done_error")) {
					logMessage = String.format("ActionID %d: done_error", actionID);
				} else if (jobStatus.printStatus.contains("cancelled_by_user")) {
					logMessage = String.format("ActionID %d: cancelled_by_user", actionID);
				} else if (jobStatus.printStatus.contains("cancelled_by_error")) {
					logMessage = String.format("ActionID %d: cancelled_by_error", actionID);
				} else if (jobStatus.printStatus.contains("done_ok")) {
					jobDoneOk = true;
				} else {
					jobDoneOk = false;
				}

				if (!logMessage.isEmpty()) {
					error.ERRSET_DESC(65015, logMessage);
					throw error;
				}

			}

		}
		return jobDoneOk;
	}

	/**
	 * populate graphics data object
	 * 
	 * @param gfxInfo
	 * @param error
	 */
	private void populateGraphicsDataStruct(List<GraphicsInfo> gfxInfo, Error error) {

		// Failures are recorded in error instead of being thrown. Every exception is caught below,
		// so callers only see a failure at their next checkForError.
		try {
			//wait for the graphics cleared flag to be set
			while (getGraphicsClearedFlag() <= 0) {
				// This loop has no upper bound. The flag is 1 after construction and after each
				// cleanUpJobData, and 0 from the start of a job-building call until its cleanup.
				Thread.sleep(5);
			}

			for (GraphicsInfo gi : gfxInfo) {
				//check for a valid graphic type
				if (gi.graphicType == null) {
					throw new ZebraIllegalArgumentException("Invalid [GraphicsInfo.graphicType] value.");
				}
				// GraphicType.NA entries may carry no data. They are stored with imageSize 0 and
				// null imageData.
				if (gi.graphicType != GraphicType.NA && gi.graphicData == null) {
					throw new IllegalArgumentException("Invalid [GraphicsInfo.graphicData] value.");
				}

				ZXPBase.Response response = new ZXPBase.Response();

				//verify we don't have duplicate print types
				helpers.checkDuplicatePrintTypes(gi.side, gi.printType, error);
				Helpers.checkForError(error, response);

				String printTypeCheck = gi.printType.name();
				ValidatorUtil.validatePrintType(((ZxpSettings) helpers.getSettings()).getSettingById("media_info.ribbon.description", error).getValue().toLowerCase(Locale.US), printTypeCheck, gi.printType, error);

				if (error.getID() != 0) {
					throw error;
				}

				zxpPrinter.initGraphicsData();
				// Each object is stored at index graphicsObjectCount. At most 260 objects, indices
				// 0 to 259, are accepted.
				int graphicsObjectCount = zxpPrinter.getGraphicsObjectCount();

				//did we exceed the maximum number of objects?
				if (graphicsObjectCount >= 260) {
					error.ERRSET_DESC(65012, "Maximum number of graphics objects have been added.");
					throw error;
				}

				//validate image data
				if (gi.graphicType != GraphicType.NA) {
					ValidatorUtil.validateImageBpp(gi.graphicData.getImageData(), printTypeCheck.toString(), gi.printType, error);
					if (error.getID() != 0) {
						graphicsObjectCount--;
						throw error;
					}
				}

				//initialize the graphics data
				ZXPPrn.GraphicsData grData = zxpPrinter.new GraphicsData();

				//set the current value
				grData.side = gi.side;
				grData.printType = gi.printType;
				grData.graphicType = gi.graphicType;

				if (gi.graphicType != GraphicType.NA) {
					grData.imageSize = gi.graphicData.getImageData().length;
					grData.imageData = new byte[grData.imageSize];
					// Width and height are read as 32-bit little-endian ints at byte offsets 18
					// and 22. Data shorter than 26 bytes therefore throws
					// IndexOutOfBoundsException and ends up as the generic image data error.
					grData.imageData = gi.graphicData.getImageData();
					//assign image width and height - 4 bytes for each value
					grData.imageWidth = ByteBuffer.wrap(grData.imageData).order(ByteOrder.LITTLE_ENDIAN).getInt(18);
					grData.imageHeight = ByteBuffer.wrap(grData.imageData).order(ByteOrder.LITTLE_ENDIAN).getInt(22);
					zxpPrinter.grData.put(graphicsObjectCount, grData);
					imageRaster.formatImage(graphicsObjectCount, error);
					// On a formatting failure the entry stays in grData with its image fields
					// zeroed, and the count is not advanced.
					if (error.getID() != 0) {
						zxpPrinter.grData.get(graphicsObjectCount).imageSize = 0;
						zxpPrinter.grData.get(graphicsObjectCount).imageWidth = 0;
						zxpPrinter.grData.get(graphicsObjectCount).imageHeight = 0;
						zxpPrinter.grData.get(graphicsObjectCount).imageData = null;
						throw error;
					}
				} else {
					zxpPrinter.grData.put(graphicsObjectCount, grData);
					zxpPrinter.grData.get(graphicsObjectCount).imageSize = 0;
					zxpPrinter.grData.get(graphicsObjectCount).imageData = null;
				}
				//increment the number of objects
				graphicsObjectCount++;
				// The count advances only after an object is fully stored and formatted, so a
				// failed object is not counted.
				zxpPrinter.setGraphicsObjectCount(graphicsObjectCount);
			}
		} catch (Exception e) {
			// An error code set earlier is kept; the generic 65535 is set only when none was
			// recorded.
			if (error.getID() == 0)
				error.ERRSET_DESC(65535, "Image data error.");

			Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
		}
	}

	/**
	 * Position card at the printing station(s).
	 * @return 
	 * 
	 * @throws ZebraCardException
	 */
	@Override
	public int positionCard() throws ZebraCardException {

		Error error = new Error("positionCard");
		int finalAction_ID = 0;

		// The flag is cleared once the mutex is taken, and a single-copy job is built without
		// graphics. cleanUpJobData restores the flag.
		Mutex mutex = new Mutex("Global_ZXP3-AtomicOperation-Job");
		try {
			mutex.lock();
			setGraphicsClearedFlag(0);   //disallow user setting of graphics data as soon as print job is being sent

			if (helpers.isJobBufferFull()) {
				error.ERRSET_DESC(13008, ZMTError.errorMap.get(Integer.valueOf(13008)));
				throw error;
			}

			//populate jobVars settings
			jobVariables.jobSettings.putAll(jobSettings.getAllJobSettingValues());
			jobVariables.jobSettings.put("ribbon_description", ((ZxpSettings) helpers.getSettings()).getSettingById("media_info.ribbon.description", error).getValue());

			finalAction_ID = buildJob(1, false, null, false, error);
			return finalAction_ID;
		} catch (Error se) {
			throw new ZebraCardException(error.getMethod(), se.getDesc(), se.getID());
		} catch (Exception e) {
			Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
			throw new ZebraCardException(error.getMethod(), e.getMessage(), 65535, e);
		} finally {
			//clear building lists
			cleanUpJobData();
			mutex.unlock();
		}
	}

	/**
	 * Clean up local job status info after  completed print.  
	 * @throws ZebraCardException 
	 */
	protected void cleanUpJobData() throws ZebraCardException {
		jobVariables.resetJobVars();
		resetJobSettings();
		clearGraphicsLayers();
		// The flag is restored last, after the graphics layers are cleared, so a thread waiting in
		// populateGraphicsDataStruct resumes only once the previous job's data is gone.
		setGraphicsClearedFlag(1);
	}

	/**
	 * Print one or more sides
	 *
	 * @param graphicsData (grObj)
	 * @param copies (count setting)
	 * @return jobID 
	 */
	@Override
	public int print(int copies, List<GraphicsInfo> graphicsData) throws ZebraCardException {
		Error error = new Error("print");
		int myActionID = 0;
		Mutex mutex = new Mutex("Global_ZXP3-AtomicOperation-Job");
		try {
			mutex.lock();

			//proceed only if graphics data has been passed in
			if (graphicsData == null || graphicsData.isEmpty()) {
				error.ERRSET_DESC(65008, "Argument 'graphicsData' cannot be null or emtpy.");
				throw error;
			}

			//validate copies
			if (copies <= 0) {
				error.ERRSET_DESC(65008, "Argument 'copies' must be greater than 0.");
				throw error;
			}

			//check for max job count
			if (helpers.isJobBufferFull()) {
				error.ERRSET_DESC(13008, ZMTError.errorMap.get(Integer.valueOf(13008)));
				throw error;
			}

			//populate jobVars settings
			jobVariables.jobSettings.putAll(jobSettings.getAllJobSettingValues());
			jobVariables.jobSettings.put("ribbon_description", ((ZxpSettings) helpers.getSettings()).getSettingById("media_info.ribbon.description", error).getValue());

			populateGraphicsDataStruct(graphicsData, error);

			// The flag drops to 0 only after populateGraphicsDataStruct returns, because that
			// method loops until the flag is above 0. Clearing it first would leave this call
			// waiting forever.
			setGraphicsClearedFlag(0);   //disallow user setting of graphics data as soon as print job is being sent

			//initialize image data after setting graphics data and validating the data
			jobVariables.initJobImageDataInfo();

			//read graphics objects and then rasterize them
			rasterizeImageData(error);
			Helpers.checkForError(error, new ZXPBase.Response());

			myActionID = buildJob(copies, false, null, false, error);
			return myActionID;
		} catch (Error se) {
			throw new ZebraCardException(error.getMethod(), se.getDesc(), se.getID());
		} catch (Exception e) {
			Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
			throw new ZebraCardException(error.getMethod(), e.getMessage(), 65535, e);
		} finally {
			//clear graphics layers
			cleanUpJobData();
			mutex.unlock();
		}

	}

	/**
	 * @return 
	 * Print one or two sides using a previously defined template.
	 * @param template
	 * @throws ZebraCardException
	 */
	@Override
	public int printTemplate(TemplateJob template) throws ZebraCardException {
		Error error = new Error("printTemplate");
		int myActionID = 0;
		boolean bImageFromTemplate = false;
		Mutex mutex = new Mutex("Global_ZXP3-AtomicOperation-Job");
		try {
			mutex.lock();
			
			boolean magEnable = false;

			//proceed only if graphics data has been passed in
			if (template.graphicsData == null || template.graphicsData.isEmpty()) {
				error.ERRSET_DESC(65008, "Argument 'graphicsData' cannot be null or emtpy.");
				throw error;
			}

			//check if mag data was provided
			if (template.magInfo != null && template.magData != null) {
				//proceed only if mag-supported
				helpers.checkForMag(error);
				// Mag encoding is enabled only when both magInfo and magData are present.
				// Otherwise the mag data is ignored without an error.
				magEnable = true;
			} 
		
			//check for max job count
			if (helpers.isJobBufferFull()) {
				error.ERRSET_ID(13008);
				throw error;
			}

			//check if graphics object loaded, otherwise use the template's graphics
			if (imageRaster.getGraphics() == null) {
				// With no graphics object loaded, the template's graphics are used for this job
				// only and are cleaned up in the finally block.
				setGraphics(template.zebraCardGraphics);
				bImageFromTemplate = true;
			}

			//generate job setting map for the current template
			Map<String, String> jobSettingsMap = generateTemplateJobSettingsMap(template, magEnable);
			((ZxpJobControl) jobSettings).setJobSettings(jobSettingsMap);

			//populate jobVars settings
			jobVariables.jobSettings.putAll(jobSettings.getAllJobSettingValues());
			jobVariables.jobSettings.put("ribbon_description", ((ZxpSettings) helpers.getSettings()).getSettingById("media_info.ribbon.description", error).getValue());

			populateGraphicsDataStruct(template.graphicsData, error);

			setGraphicsClearedFlag(0);   //disallow user setting of graphics data as soon as print job is being sent

			jobVariables.initJobImageDataInfo();

			//read graphics objects and then rasterize them
			ZXPBase.Response response = new ZXPBase.Response();
			rasterizeImageData(error);
			Helpers.checkForError(error, response);

			// The mag.encoding_type read below was taken from the template's magInfo by
			// generateTemplateJobSettingsMap.
			if (magEnable) {

				//check if encoder type is compatible with printer support
				ValidatorUtil.validateMagEncoderType(EncodingType.valueOf(jobVariables.jobSettings.get("mag.encoding_type")), error);
				Helpers.checkForError(error, response);

				//clear out with empty strings
				clearMagTrackData();

				//validate track data etc
				convertTrackData(template.magData.track1Data, template.magData.track2Data, template.magData.track3Data, error);
			}

			myActionID = buildJob(1, false, null, false, error);

			return myActionID;
		} catch (Error se) {
			throw new ZebraCardException(error.getMethod(), se.getDesc(), se.getID());
		} catch (Exception e) {
			Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
			throw new ZebraCardException(error.getMethod(), e.getMessage(), 65535, e);
		} finally {
			//see if graphics data was created from template
			if (bImageFromTemplate) {
				imageRaster.cleanUpGraphics();
			}
			//clear building lists
			cleanUpJobData();
			mutex.unlock();
		}

	}

	/**
	 * build a job settings template list from an existing template job
	 * 
	 * @param template
	 * @param magEnable
	 * @return map of job settings
	 */
	private Map<String, String> generateTemplateJobSettingsMap(TemplateJob template, boolean magEnable) {
		Map<String, String> jobSettingsMap = new HashMap<String, String>();

		// cardDestination and cardSource are required, and a null value throws
		// NullPointerException. dataSource is optional and left out of the map when null.
		jobSettingsMap.put("card.destination", template.jobInfo.cardDestination.toString());
		jobSettingsMap.put("card.source", template.jobInfo.cardSource.toString());
		if (template.jobInfo.dataSource != null) {
			//build the data_source integer. This is the enum part
			int dataSource = 0;
			for (DataSource singleValue : template.jobInfo.dataSource) {
				dataSource |= singleValue.getValue();
			}
			jobSettingsMap.put("data_source", Integer.toString(dataSource));
		}
		jobSettingsMap.put("delete_after", template.jobInfo.deleteJob == true ? "yes" : "no");

		if (magEnable) {
			jobSettingsMap.put("mag.coercivity", template.magInfo.coercivity.toString());
			jobSettingsMap.put("mag.encoding_type", template.magInfo.encodingType.toString());
			jobSettingsMap.put("mag.side", template.magInfo.side.toString());
			jobSettingsMap.put("mag.verify", template.magInfo.verify == true ? "yes" : "no");
		}
		return jobSettingsMap;
	}

	/**
	 * Print & encode one or more sides and mag
	 *
	 * @param graphicsData (grObj)
	 * @param copies (count setting)
	 * @param track1
	 * @param track2
	 * @param track3
	 * @return jobID
	 * @throws ZebraCardException 
	 */
	@Override
	public int printAndMagEncode(int copies, List<GraphicsInfo> graphicsData, String track1, String track2, String track3) throws ZebraCardException {
		Error error = new Error("printAndMagEncode");
		int myActionID = 0;
		Mutex mutex = new Mutex("Global_ZXP3-AtomicOperation-Job");
		try {
			mutex.lock();

			//check if printers currently tied to mag-supported ribbon
			helpers.checkForMag(error);

			//proceed only if both graphics data and mag data have been passed in
			if (graphicsData == null || graphicsData.isEmpty()) {
				error.ERRSET_DESC(65008, "Argument 'graphicsData' cannot be null or emtpy.");
				throw error;
			}
			if (((track1 == null || track1.isEmpty()) &&
				(track2 == null || track2.isEmpty()) &&
				(track3 == null || track3.isEmpty()))) {
				error.ERRSET_DESC(65008, "No magnetic track data to encode.");
				throw error;
			}

			//validate copies
			if (copies <= 0) {
				error.ERRSET_DESC(65008, "Argument 'copies' must be greater than 0.");
				throw error;
			}

			//check for max job count
			if (helpers.isJobBufferFull()) {
				error.ERRSET_ID(13008);
				throw error;
			}

			//populate jobVars settings
			jobVariables.jobSettings.putAll(jobSettings.getAllJobSettingValues());
			jobVariables.jobSettings.put("ribbon_description", ((ZxpSettings) helpers.getSettings()).getSettingById("media_info.ribbon.description", error).getValue());

			populateGraphicsDataStruct(graphicsData, error);

			setGraphicsClearedFlag(0);//disallow user setting of graphics data as soon as print job is being sent

			jobVariables.initJobImageDataInfo();

			//read graphics objects and then rasterize them
			ZXPBase.Response response = new ZXPBase.Response();
			rasterizeImageData(error);
			Helpers.checkForError(error, response);

			//check if encoder type is compatible with printer support
			ValidatorUtil.validateMagEncoderType(EncodingType.valueOf(jobVariables.jobSettings.get("mag.encoding_type")), error);
			Helpers.checkForError(error, response);

			//clear out with empty strings
			clearMagTrackData();

			//validate track data etc
			convertTrackData(track1, track2, track3, error);

			myActionID = buildJob(copies, false, null, false, error);
			return myActionID;
		} catch (Error ex) {
			throw new ZebraCardException(error.getMethod(), ex.getDesc(), ex.getID());
		} catch (Exception e) {
			Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
			throw new ZebraCardException(error.getMethod(), e.getMessage(), 65535, e);
		} finally {
			//clear graphics layers
			cleanUpJobData();
			mutex.unlock();
		}
	}

	/**
	 * Write data into the graphics object with optimized imaging.
	 *
	 * @param error The error object
	 */
	private void rasterizeImageData(Error error) {
		// Failures are recorded in error rather than thrown. Any exception, including a missing
		// setting or a non-numeric value, becomes 65535 with its message.
		try {
			Integer newOffset;

			//set flags for if any of the sides are actually printed
			int sideFront = 0;
			int sideBack = 0;

			//get the ribbon information
			String ribbonName = ((ZxpSettings) helpers.getSettings()).getSettingById("media_info.ribbon.description", error).getValue();
			PrintOptimizationMode printOpMode = PrintOptimizationMode.fromString(((ZxpSettings) helpers.getSettings()).getSettingById("imaging_parameters.print_optimization", error).getValue());
			boolean isDamu = helpers.isDamuPrinter();

			//read image parameter files
			if (imageRaster.loadImageParameterFiles(ribbonName, isDamu, printOpMode) == false) {
				error.ERRSET_DESC(65535, "Error loading image resource files.");
				throw error;
			}

			//reset user scale biases before applying per-side power adjustments
			imageRaster.resetUserScaleBiases();

			//loop on each graphics object
			int grObjCount = zxpPrinter.getGraphicsObjectCount();

			// Get the simplex/duplex status of this printer
			String printertype = (String) helpers.getDeviceInfo(error).get("print_type");
			// Any print_type other than exactly 2_side counts as simplex, and Back objects are
			// then rejected with 65016.
			boolean bDuplexPrinter = printertype.equals("2_side");
			for (int grObjIndex = 0; grObjIndex < grObjCount; grObjIndex++) {

				//get the current object's target side
				CardSide side = zxpPrinter.grData.get(grObjIndex).side;

				//check if printer is capable of duplex printing
				if (side == CardSide.Back && !bDuplexPrinter) {
					error.ERRSET_DESC(65016, ZMTError.errorMap.get(Integer.valueOf(65016)));
					throw error;
				}

				//Get Y-Offset console settings (update image Y-Offset info)
				if (side == CardSide.Front) {
					if (sideFront == 0) {
						sideFront = 1;

					}
					// The Y offset is reread for every object, so each object uses the setting for
					// its own side.
					imageRaster.imageParams.yOffset = Integer.parseInt(((ZxpSettings) helpers.getSettings()).getSettingById("mech_adjustments.card_y_offset_front", error).getValue());
				}
				if (side == CardSide.Back) {
					if (sideBack == 0) {
						sideBack = 1;
					}

					imageRaster.imageParams.yOffset = Integer.parseInt(((ZxpSettings) helpers.getSettings()).getSettingById("mech_adjustments.card_y_offset_back", error).getValue());
				}

				// What's the type of print for this object.
				switch (zxpPrinter.grData.get(grObjIndex).printType) {
					case Color:
						newOffset = null;

						//HALF and THIRD panels have offset removal disabled
						if (ribbonName.contains("HALF") || ribbonName.contains("THIRD")) {
							newOffset = 0;
						}
						
						if (side == CardSide.Front) {
							//Get the Front printhead power adjustments from job settings
							double yellow = Integer.parseInt(jobVariables.jobSettings.get("imaging_parameters.user_power_adjustments.front.yellow"));
							double magenta = Integer.parseInt(jobVariables.jobSettings.get("imaging_parameters.user_power_adjustments.front.magenta"));
							double cyan = Integer.parseInt(jobVariables.jobSettings.get("imaging_parameters.user_power_adjustments.front.cyan"));

							// The biases persist on imageRaster, which is why they are reset once
							// before the loop.
							imageRaster.setUserScaleBias(Raster.PanelTypes.eY, 0.0, yellow);
							imageRaster.setUserScaleBias(Raster.PanelTypes.eM, 0.0, magenta);
							imageRaster.setUserScaleBias(Raster.PanelTypes.eC, 0.0, cyan);

						} else {
							//Get the Back printhead power adjustments from job settings
							double yellow = Integer.parseInt(jobVariables.jobSettings.get("imaging_parameters.user_power_adjustments.back.yellow"));
							double magenta = Integer.parseInt(jobVariables.jobSettings.get("imaging_parameters.user_power_adjustments.back.magenta"));
							double cyan = Integer.parseInt(jobVariables.jobSettings.get("imaging_parameters.user_power_adjustments.back.cyan"));

							imageRaster.setUserScaleBias(Raster.PanelTypes.eY, 0.0, yellow);
							imageRaster.setUserScaleBias(Raster.PanelTypes.eM, 0.0, magenta);
							imageRaster.setUserScaleBias(Raster.PanelTypes.eC, 0.0, cyan);
						}

						//execute CardColor
						newOffset = imageRaster.color(grObjIndex, side, (int)imageRaster.imageParams.yOffset, jobVariables, newOffset, error);

						//if cardColor was successful, set the offset
						if (error.getID() == 0 && newOffset != null) {
							// The returned offset is stored for the side only when color succeeded
							// and returned a value.
							if (side == CardSide.Front) {
								
								jobVariables.jobSettings.put("offset_front", Integer.toString(newOffset));
							} else {
								jobVariables.jobSettings.put("offset_back", Integer.toString(newOffset));
							}
						}
						break;
					case MonoK:
					case GrayDye:
					case MonoKHigh:
					case MonoWhite:
					case MonoWhiteHigh:
						//Monochrome image callback
						PrintType printType = zxpPrinter.grData.get(grObjIndex).printType;
						// print_type is a single job setting, so when there are several monochrome
						// objects the last one processed wins.
						jobVariables.jobSettings.put("print_type", printType.toString());
						
						//white panels use text monochrome optimization
						if (printType == PrintType.MonoWhite
							||
							printType == PrintType.MonoWhiteHigh) {
							
								if (side == CardSide.Front) {
								//Front Monochrome image- add entry to job settings
								jobVariables.jobSettings.put("image.front.monochrome_optimization", MonoConversionType.Text.toString());
							} else {
								//Back Monochrome image- add entry to job settings
								jobVariables.jobSettings.put("image.back.monochrome_optimization", MonoConversionType.Text.toString());
							}
							
						} 

						//get monochrome bias from printer
						int bias = Integer.parseInt(((ZxpSettings) helpers.getSettings()).getSettingById("imaging_parameters.monochrome_bias", error).getValue());

						imageRaster.mono(grObjIndex, side, (int)imageRaster.imageParams.yOffset, jobVariables, bias, error);

						break;
					case Overlay:
						//overlay callback
						imageRaster.overlay(grObjIndex, side, (int)imageRaster.imageParams.yOffset, jobVariables, error);
						break;
					default:
						error.ERRSET_DESC(65008, "Invalid print type.");
						throw error;
				}
			}

			//check if dual-sided
			if ((sideFront == 1 && sideBack == 1)
					|| (sideBack == 1)) {
				// Any Back object makes the job dual-sided; front-only jobs are single-sided.
				jobVariables.jobSettings.put("dual_sided", "yes");
			} else {
				jobVariables.jobSettings.put("dual_sided", "no");
			}

		} catch (Exception e) {
			Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
			error.ERRSET_DESC(65535, e.getLocalizedMessage());
		}
	}

	/**
	 * Reads magnetic track data from the current card
	 * 
	 * @param dataSource
	 * @return MagTrackData (size, algorithm)
	 */
	@Override
	public MagTrackData readMagData(EnumSet<DataSource> dataSource) throws ZebraCardException {
		Error error = new Error("readMagData");
		MagTrackData magTrackData = new MagTrackData();
		zxpPrinter.setGraphicsClearedFlag(0);   //disallow user setting of graphics data as soon as print job is being sent
		Mutex mutex = new Mutex("Global_ZXP3-AtomicOperation-Job");
		try {
			mutex.lock();
			//check if mag encoding is supported
			helpers.checkForMag(error);

			//check for max job count
			if (helpers.isJobBufferFull()) {
				error.ERRSET_ID(13008);
				throw error;
			}

			// DataSource.None cannot be part of a read request. A null set fails here with
			// NullPointerException and is reported as 65535.
			if (dataSource.contains(DataSource.None)) {
				error.ERRSET_DESC(65008, "Invalid DataSource.");
				throw error;
			}

			int i = 0;
			//build the data_source integer. This is the enum part
			for (DataSource singleValue : dataSource) {
				i |= singleValue.getValue();
			}

			((ZxpJobControl) jobSettings).setSettingById("data_source", Integer.toString(i));
			// The settings are read back after setSettingById, so the map includes the new
			// data_source.
			Map<String, String> jobSettingsMap = ((ZxpJobControl) jobSettings).getAllSettingValues();

			jobVariables.initJobImageDataInfo();
			//populate jobVars settings
			jobVariables.jobSettings.putAll(jobSettingsMap);
			jobVariables.jobSettings.put("ribbon_description", ((ZxpSettings) helpers.getSettings()).getSettingById("media_info.ribbon.description", error).getValue());

			// Mag read jobs are queued with 0 copies and mag_only set to yes, and carry the
			// requested sources as a bit mask.
			int actionId = buildJob(0, true, dataSource, false, error);
			int readMagTimeout = zxpPrinter.getReadMagTimeout();
			long currentTime = System.currentTimeMillis();
			boolean isTimeout = false;

			// When buildJob yields action ID 0, nothing is polled or read, and an empty
			// MagTrackData is returned.
			if (actionId != 0) {
				while (true) {
					// The error is cleared on each pass so that a non-terminal status error from
					// one poll does not carry over. Terminal failure states make pollJobStatus
					// throw 65015, which leaves the loop.
					error.clear();
					boolean result = pollJobStatus(actionId, error);
					if (result) {
						break;
					}

					if (error.getID() != 0) {
						Debug.print(String.format("Job::ReadMagData - error:%d", error.getID()), Debug.DataLogType.Debug);
					}
					Thread.sleep(500);
					// The deadline is checked after the 500 ms sleep and measured from before the
					// first poll. With a 10000 ms timeout, that allows about 20 polls before the
					// job is cancelled.
					if (System.currentTimeMillis() > currentTime + readMagTimeout) {
						isTimeout = true;
						break;
					}

				}

				if (isTimeout) {
					Debug.print("Job::ReadMagData - Timeout waiting for mag read to complete, canceling job", Debug.DataLogType.Info);
					zxpPrinter.setJobCancelFlag(actionId, error);
					error.ERRSET_DESC(65026, "Timeout during magnetic data read operation.");
					throw error;
				}

				ZXPBase.Response response = new ZXPBase.Response();
				zxpPrinter.getReadMagData(actionId, magTrackData, error);
				Helpers.checkForError(error, response);
			}
		} catch (Error se) {
			throw new ZebraCardException(error.getMethod(), se.getDesc(), se.getID());
		} catch (Exception e) {
			Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
			throw new ZebraCardException(error.getMethod(), e.getMessage(), 65535, e);
		} finally {
			//clear building lists
			cleanUpJobData();
			mutex.unlock();

		}

		return magTrackData;
	}

	/**
	 * Reprint last job
	 *
	 * @param copies
	 */
	@Override
	public void reprint(int copies) throws ZebraCardException {
		// Reprint takes no job mutex and only sets the printer's reprint flag for the given number
		// of copies.
		Error error = new Error("reprint");
		try {

			//validate copies
			if (copies <= 0) {
				error.ERRSET_DESC(65008, "Invalid [copies] value, must be greater than 0.");
				throw error;
			}

			zxpPrinter.setJobReprintFlag(copies, error);
			Helpers.checkForError(error, new ZXPBase.Response());

		} catch (Error se) {
			throw new ZebraCardException(error.getMethod(), se.getDesc(), se.getID());
		}
	}

	/**
	 * Resume the current print job.
	 *
	 * @throws ZebraCardException
	 */
	@Override
	public void resume() throws ZebraCardException {
		zxpPrinter.setJobResumeFlag();
	}

	/**
	 * Sends smart card data to the selected smart card station
	 *
	 * @param copies
	 * @return jobID
	 * @throws ZebraCardException 
	 */
	@Override
	public int smartCardEncode(int copies) throws ZebraCardException
	{
		Error error = new Error("smartCardEncode");
		int myActionID = 0;

		Mutex mutex = new Mutex("Global_ZXP3-AtomicOperation-Job");
		try {
			mutex.lock();
			setGraphicsClearedFlag(0);   //disallow user setting of graphics data as soon as print job is being sent
			//check if smart card encoding is supported
			helpers.checkForSmartCard(error);
			//populate jobVars settings
			jobVariables.jobSettings.putAll(jobSettings.getAllJobSettingValues());
			// The putAll above must run before isSmartCardJobConfigured, which reads
			// smart_card.type from these copied settings.
			jobVariables.jobSettings.put("ribbon_description", ((ZxpSettings) helpers.getSettings()).getSettingById("media_info.ribbon.description", error).getValue());

			//validate copies
			if (copies <= 0) {
				error.ERRSET_DESC(65008, "Argument 'copies' must be greater than 0.");
				throw error;
			}
			//check if smartcard enable
			if (!isSmartCardJobConfigured()) {
				error.ERRSET_DESC(65008, "SmartCardType.None is invalid.");
				throw error;
			}
			//check for max job count
			if (helpers.isJobBufferFull()) {
				error.ERRSET_DESC(13008, ZMTError.errorMap.get(Integer.valueOf(13008)));
				throw error;
			}
			jobVariables.initJobImageDataInfo();

			myActionID = buildJob(copies, false, null, true, error);
			return myActionID;
		} catch (Error se) {
			throw new com.zebra.sdk.common.card.exceptions.ZebraCardException(error.getMethod(), se.getDesc(), se.getID());
		} catch (SettingsException e) {
			throw new com.zebra.sdk.common.card.exceptions.ZebraCardException(e.getMessage());
		} catch (ConnectionException e) {
			throw new com.zebra.sdk.common.card.exceptions.ZebraCardException(e.getMessage());
		} catch (ZebraIllegalArgumentException e) {
			throw new com.zebra.sdk.common.card.exceptions.ZebraCardException(e.getMessage());
		} finally {
			//clear graphics layers
			cleanUpJobData();
			mutex.unlock();
		}
	}

	//smart card 

	private boolean isSmartCardJobConfigured() {
		if (jobVariables.jobSettings.get("smart_card.type").equalsIgnoreCase("None")) {
			return false;
		}
		return true;
	}

	@Override
	public void destroy() throws ZebraCardException {
		if (zxpPrinter != null) {
			int jobCount = zxpPrinter.getPendingJobCount();
			int activeJobCount = zxpPrinter.getActiveJobCount();
			// Destroy refuses with 65028 while any job is pending or active, and leaves the job
			// thread running.
			if (jobCount > 0 || activeJobCount > 0) {
				throw new ZebraCardException("destroy", "Close not permitted while jobs are active/pending.  Cancel all jobs or wait for completion.", 65028);
			}
		}
		if (processJob != null) {
			processJob.stopJobThread();
		}
		try {
			Runtime.getRuntime().removeShutdownHook(onShuttingDown);
		} catch (IllegalStateException e) {
			// the JVM is already shutting down, so the hook is running or will run
		}
		if (imageRaster != null) {
			imageRaster.cleanUpGraphics();
		}
	}

	/**
	 * Shutdown hook/thread
	 */
	private class OnShuttingDown extends Thread {
		/**
		 * setJob must be called before the hook runs, because run() uses this field.
		 */
		private Job myJob;

		@Override
		public void run() {
			myJob.processJob.stopJobThread();
		}

		public void setJob(Job job) {
			this.myJob = job;
		}
	}

	@Override
	public void setGraphics(ZebraGraphicsI graphics) {
		imageRaster.setGraphics(graphics);		
	}
}
