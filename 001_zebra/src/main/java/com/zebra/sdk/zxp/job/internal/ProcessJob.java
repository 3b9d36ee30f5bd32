package com.zebra.sdk.zxp.job.internal;

import com.zebra.sdk.common.card.enumerations.ATMMode;
import com.zebra.sdk.common.card.enumerations.CardDestination;
import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.CardSource;
import com.zebra.sdk.common.card.enumerations.CoercivityType;
import com.zebra.sdk.common.card.enumerations.DataSource;
import com.zebra.sdk.common.card.enumerations.EncodingType;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.enumerations.SmartCardType;
import com.zebra.sdk.common.card.enumerations.TrackNumber;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.mutex.internal.Mutex;
import com.zebra.sdk.common.card.settings.internal.SettingsUtil;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.util.internal.Sleeper;
import com.zebra.sdk.zxp.comm.internal.ZXPBase.Response;
import com.zebra.sdk.zxp.comm.internal.ZXPPrn;
import com.zebra.sdk.zxp.common.internal.Debug;
import com.zebra.sdk.zxp.common.internal.Debug.DataLogType;
import com.zebra.sdk.zxp.settings.internal.ZxpSettings;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The Class ProcessJob.
 */
public class ProcessJob {
	private ZXPPrn zxpPrn = null;

	/**
	 * 1 asks the job loop to exit; it is checked only between jobs and while idle.
	 */
	private final AtomicInteger stopThread = new AtomicInteger();
	/**
	 * 1 while this object holds mutex; acquireMutexes and releaseMutexes read it so a lock is
	 * never taken or released twice.
	 */
	private final AtomicInteger mutexLocked = new AtomicInteger();
	/**
	 * 1 while this object holds symMutex, used the same way as mutexLocked.
	 */
	private final AtomicInteger symLocked = new AtomicInteger();
	/**
	 * 0 while idle; setJobCancelFlag polls it from the caller's thread.
	 */
	private final AtomicInteger activeJobID = new AtomicInteger();

	/**
	 * Accessed by index in cancelPendingJobs, so it must stay a LinkedList.
	 */
	private final Queue<JobVariables> jobQueue = new LinkedList<JobVariables>();
	/**
	 * Copy of the job in progress; all helpers read their settings and image data from here.
	 */
	private JobVariables jobVars = new JobVariables();
	/**
	 * Source for reprints; job_id "0" or an empty settings map means there is none.
	 */
	private JobVariables lastJobVars = new JobVariables();
	private SettingsUtil settings = null;

	private boolean reprintJob = false;
	private boolean retryJob = false;
	/**
	 * -1 means no cancel is pending, 0 cancels any running job, and a positive value cancels only
	 * that job.
	 */
	private int cancelActionID = -1;
	private Mutex symMutex = null;
	private Mutex mutex = null;
	/**
	 * Set by setJobResumeFlag to let a job parked at the smart-card station go on.
	 */
	private boolean resumeJob = false;
	public boolean threadRunning = false;

	static private final int MAX_THREAD_TIMEOUT = 30000;	// 30-second timeout
	/**
	 * Slept before every panel header except yellow.
	 */
	static private final int PRE_PRINT_DELAY = 4000; 		// 4 seconds
	
	/**
	 * Instantiates a new process job.
	 * 
	 * @param zxpPrn
	 *            the zxp printer instance
	 * @param settings
	 * 		The settings object to use
	 */
	public ProcessJob(ZXPPrn zxpPrn, SettingsUtil settings) {
		this.zxpPrn = zxpPrn;
		this.settings = settings;
	}

	/**
	 * Acquire mutexes.
	 *
	 * @return true, if successful
	 */
	private boolean acquireMutexes() {
		// Takes symMutex before mutex and returns true only when both are held; releaseMutexes
		// drops them in reverse order. If symMutex locks but mutex fails, symMutex stays held with
		// its flag at 1 and the next call retries only mutex. Callers loop on this with wait(100).
		boolean bSuccess = false;
		if (getSymMutexLockedFlag() == 1 && getMutexLockedFlag() == 1) // both locked
		{
			bSuccess = true;
		}

		if (!bSuccess) {
			try // lock the symbolic link
			{
				if (getSymMutexLockedFlag() == 0) {
					symMutex.lock();
					setSymMutexLockedFlag(1);
				} else {
					// symMutex is still held from an earlier partial attempt, so go on to mutex.
					bSuccess = true;
				}
			} catch (Exception ex) {
				bSuccess = false;
				Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
			}

			if (bSuccess) {
				try // lock the mutex
				{
					if (getMutexLockedFlag() == 0) {
						mutex.lock();
						setMutexLockedFlag(1);
						bSuccess = true;
					} else {
						bSuccess = true;
					}
				} catch (Exception ex) {
					bSuccess = false;
					Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
				}
			}
		}
		return bSuccess;
	}

	/**
	 * Adds the job to queue.
	 *
	 * @param jobID
	 *            the job id
	 * @return the success flag
	 */
	public boolean addJobToQueue(int jobID) {
		// The job must already be in zxpPrn.jobVarMap. The map's own object is queued and is
		// copied only when dequeued.
		JobVariables jobVar = null;
		boolean bSuccess = false;
		try {
			if (!zxpPrn.jobVarMap.containsKey(jobID)) {
				Debug.print(String.format("ProcessJob::AddJobToQueue - jobId %d not found in jobVarMap", jobID), DataLogType.Error);
			} else {
				jobVar = zxpPrn.jobVarMap.get(jobID);
				boolean bQueued;
				synchronized (jobQueue) {
					bQueued = jobQueue.offer(jobVar);
				}
				if (bQueued) {
					bSuccess = true;
					updateJobStatus(jobID, "processing", 0, 0, Integer.parseInt(jobVar.jobSettings.get("copies_requested")), "", "", "");
				}
			}
		} catch (Exception ex) {
			bSuccess = false;
			Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
		}
		return bSuccess;
	}

	/**
	 * Buffer mag data.
	 *
	 * @param track
	 *            the track
	 * @param magData
	 *            the mag data
	 * @param error
	 *            the error
	 * @return true, if successful
	 */
	private boolean bufferMagData(TrackNumber track, String magData, com.zebra.sdk.common.card.comm.internal.Error error) {
		// Empty data sends nothing and returns false. The buffer string is the track's numeric
		// value, a space, then the data. 65535 is the ID this class sets when an exception occurs
		// with no device error already set.
		boolean bSuccess = false;
		try {
			if (!magData.isEmpty()) {
				String setMagBufDataStr = String.format("%d %s", track.getValue(), magData);
				Response rxData = new Response();
				zxpPrn.loadMagTrackBuffer(setMagBufDataStr, rxData, error);
				if (error.getID() == 0) {
					bSuccess = true;
				}
			}
		} catch (Exception ex) {
			if (error.getID() == 0) {
				error.ERRSET_ID(65535);
			}
			Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
		}
		return bSuccess;
	}

	/**
	 * Builds the job command.
	 *
	 * @return the string
	 */
	private String buildJobCommand() {
		// Example: dual_sided "yes" gives "JOB 1", or "JOB 2" when isMultiFlipRequired; any other
		// value, or a missing key, gives "JOB 0".
		String sJobCmd = "JOB ";
		boolean bDualSided = jobVars.jobSettings.containsKey("dual_sided") ? jobVars.jobSettings.get("dual_sided").equals("yes") : false;
		if (bDualSided == false) {
			sJobCmd = sJobCmd.concat("0");
		} else if (bDualSided != false && !isMultiFlipRequired()) {
			sJobCmd = sJobCmd.concat("1");
		} else {
			sJobCmd = sJobCmd.concat("2");
		}
		return sJobCmd;
	}

	/**
	 * Cancel active job.
	 *
	 * @param error
	 *            the error
	 */
	private void cancelActiveJob(com.zebra.sdk.common.card.comm.internal.Error error) {
		// Flushes the image and mag buffers, then ejects. error is cleared afterwards, so the
		// status reported next carries error 0.
		flushImageBuffers(error);
		flushMagRWBuffers(error);
		ejectCard(error);
		error.clear();
	}

	/**
	 * Cancel pending jobs.
	 *
	 * @param jobID
	 *            the job id
	 */
	private void cancelPendingJobs(int jobID) {
		// jobID 0 drains the whole queue; any other id removes only the first queued job with that
		// id. Each removed job is reported cancelled_by_user with its own copies_completed.
		try {
			String statusStr = "cancelled_by_user";
			JobVariables jobVar = null;
			boolean bJobIdMatch = false;
			synchronized (jobQueue) {
				for (int i = 0; i < jobQueue.size(); i++) {
					if (jobID == 0) {
						jobVar = jobQueue.poll();
						i--; // the queue shrinks, so stay at the same position
					} else if (jobID == Integer.parseInt(((LinkedList<JobVariables>) jobQueue).get(i).jobSettings.get("job_id"))) {
						jobVar = ((LinkedList<JobVariables>) jobQueue).get(i);
						((LinkedList<JobVariables>) jobQueue).remove(i);
						bJobIdMatch = true;
					}
					if (jobID == 0 || bJobIdMatch == true) {
						try {
							int job_id = Integer.parseInt(jobVar.jobSettings.get("job_id"));
							int qty = Integer.parseInt(jobVar.jobSettings.get("copies_requested"));
							updateJobStatus(job_id, statusStr, 0, Integer.parseInt(jobVar.jobSettings.get("copies_completed")), qty, "", "", "");
						} catch (Exception ex) {
							Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
						}
					}
					if (bJobIdMatch == true) {
						break;
					}
				}
			}
		} catch (Exception ex) {
			Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
		}
	}

	/**
	 * Check device status.
	 *
	 * @param error
	 *            the error
	 */
	private void checkDeviceStatus(com.zebra.sdk.common.card.comm.internal.Error error) {
		// A device error here enters pollErrorStatus, which waits until the printer clears it or
		// the job is cancelled.
		try {
			Response rxData = new Response();
			zxpPrn.getDeviceStatus(rxData, error);
			Debug.print(String.format("ProcessJob::checkDeviceStatus - error:%d, alarm:%d", error.getID(), rxData.alarmCode), DataLogType.Info);
			if (error.getID() != 0) {
				pollErrorStatus(error);
			}
		} catch (Exception ex) {
			if (error.getID() == 0) {
				error.ERRSET_ID(65535);
			}
			Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
		}
	}

	/**
	 * Check for job cancel.
	 *
	 * @param jobID
	 *            the job id
	 * @return true, if successful
	 */
	private boolean checkForJobCancel(int jobID) {
		boolean bJobCancelled = false;
		// 0 cancels any running job; any other value cancels only the job with that id.
		if (cancelActionID == 0 || cancelActionID == jobID) {
			bJobCancelled = true;
		}
		return bJobCancelled;
	}

	/**
	 * Eject card.
	 *
	 * @param error
	 *            the error
	 */
	private void ejectCard(com.zebra.sdk.common.card.comm.internal.Error error) {
		Response rxData = new Response();
		// Eject errors are only logged; processJob decides which ones to poll.
		zxpPrn.ejectCard(rxData, error);
		if (error.getID() != 0) {
			Debug.print(String.format("ProcessJob::ejectCard - error:%d", error.getID()), DataLogType.Error);
		}
	}

	/**
	 * Encode mag.
	 *
	 * @param error
	 *            the error
	 * @param alarmStatus_1
	 *            the alarm status_1
	 */
	private void encodeMag(com.zebra.sdk.common.card.comm.internal.Error error, String alarmStatus_1) {
		Response rxData = new Response();
		zxpPrn.encodeMag(rxData, error);
		if (error.getID() != 0) {
			Debug.print(String.format("ProcessJob::encodeMag - error:%d", error.getID()), DataLogType.Error);
			pollErrorStatus(error, alarmStatus_1, "", "");
		}
	}

	/**
	 * End smart card.
	 *
	 * @param eSmartCardType
	 *            the e smart card type
	 * @param error
	 *            the error
	 */
	private void endSmartCard(SmartCardType eSmartCardType, com.zebra.sdk.common.card.comm.internal.Error error) {
		// Contact cards are unloaded. MIFARE and UHF cards are synched only when mag or image work
		// remains for this copy.
		if (eSmartCardType == SmartCardType.Contact) {
			unloadContactCard(error, "");
		} else if ((eSmartCardType == SmartCardType.MIFARE || eSmartCardType == SmartCardType.UHF) && (hasMagData() || hasImageData())) {
			synchCard(error, "");
		}
	}

	/**
	 * Flip card.
	 *
	 * @param error
	 *            the error
	 */
	private void flipCard(com.zebra.sdk.common.card.comm.internal.Error error) {
		Response rxData = new Response();
		zxpPrn.flipCard(rxData, error);
		if (error.getID() != 0) {
			Debug.print(String.format("ProcessJob::flipCard - error:%d", error.getID()), DataLogType.Error);
			pollErrorStatus(error);
		}
	}

	/**
	 * Flush image buffers.
	 *
	 * @param error
	 *            the error
	 */
	private void flushImageBuffers(com.zebra.sdk.common.card.comm.internal.Error error) {
		Response rxData = new Response();
		// Both image buffers are flushed; errors are logged but not polled.
		zxpPrn.flushImageBuffer("$F", rxData, error);
		if (error.getID() != 0) {
			Debug.print(String.format("ProcessJob::flushImageBuffers - flush color error:%d", error.getID()), DataLogType.Error);
		}

		zxpPrn.flushImageBuffer("F", rxData, error);
		if (error.getID() != 0) {
			Debug.print(String.format("ProcessJob::flushImageBuffers - flush mono error:%d", error.getID()), DataLogType.Error);
		}
	}

	/**
	 * Flush mag rw buffers.
	 *
	 * @param error
	 *            the error
	 */
	private void flushMagRWBuffers(com.zebra.sdk.common.card.comm.internal.Error error) {
		Response rxData = new Response();
		zxpPrn.flushMagRWBuffers(rxData, error);
		if (error.getID() != 0) {
			Debug.print(String.format("ProcessJob::flushMagRWBuffers - error:%d", error.getID()), DataLogType.Error);
			pollErrorStatus(error);
		}
	}

	/**
	 * Gets the active job.
	 *
	 * @return the active job
	 */
	public int getActiveJob() {
		return activeJobID.get();
	}

	/**
	 * Gets the mutex locked flag.
	 *
	 * @return the mutex locked flag
	 */
	private int getMutexLockedFlag() {
		return mutexLocked.get();
	}

	/**
	 * Gets the pending job count.
	 *
	 * @return the pending job count
	 */
	public int getPendingJobCount() {
		return jobQueue.size();
	}

	/**
	 * Gets the stop job thread flag.
	 *
	 * @return the stop job thread flag
	 */
	private int getStopJobThreadFlag() {
		return stopThread.get();
	}

	/**
	 * Gets the sym mutex locked flag.
	 *
	 * @return the sym mutex locked flag
	 */
	private int getSymMutexLockedFlag() {
		return symLocked.get();
	}

	/**
	 * Checks for image data.
	 *
	 * @return true, if successful
	 */
	private boolean hasImageData() {
		boolean bHasImgData = false;
		if (jobVars.jobImageData.frontYDataLen > 0 || jobVars.jobImageData.frontMDataLen > 0 || jobVars.jobImageData.frontCDataLen > 0
				|| jobVars.jobImageData.frontKDataLen > 0 || jobVars.jobImageData.frontODataLen > 0) {
			bHasImgData = true;
		}

		if (jobVars.jobImageData.backYDataLen > 0 || jobVars.jobImageData.backMDataLen > 0 || jobVars.jobImageData.backCDataLen > 0
				|| jobVars.jobImageData.backKDataLen > 0 || jobVars.jobImageData.backODataLen > 0) {
			bHasImgData = true;
		}
		return bHasImgData;
	}

	/**
	 * Checks for mag data.
	 *
	 * @return true, if successful
	 */
	private boolean hasMagData() {
		boolean bMagData = false;
		try {
			if ((jobVars.jobSettings.containsKey("mag.track1.data") && !jobVars.jobSettings.get("mag.track1.data").isEmpty())
					|| (jobVars.jobSettings.containsKey("mag.track2.data") && !jobVars.jobSettings.get("mag.track2.data").isEmpty())
					|| (jobVars.jobSettings.containsKey("mag.track3.data") && !jobVars.jobSettings.get("mag.track3.data").isEmpty())) {
				bMagData = true;
			}
		} catch (Exception ex) {
		}
		return bMagData;
	}

	/**
	 * Load card.
	 *
	 * @param error
	 *            the error
	 */
	private void loadCard(com.zebra.sdk.common.card.comm.internal.Error error) {
		Response rxData = new Response();
		zxpPrn.loadCard(rxData, error);
		if (error.getID() != 0) {
			Debug.print(String.format("ProcessJob::loadCard - error:%d", error.getID()), DataLogType.Error);
			pollErrorStatus(error);
		}
	}

	/**
	 * Load contact card.
	 *
	 * @param error
	 *            the error
	 */
	private void loadContactCard(com.zebra.sdk.common.card.comm.internal.Error error) {
		Response rxData = new Response();
		zxpPrn.loadContactSmartcard(rxData, error);
		if (error.getID() != 0) {
			Debug.print(String.format("ProcessJob::loadContactCard - error:%d", error.getID()), DataLogType.Error);
			pollErrorStatus(error);
		}
	}

	/**
	 * Load contactless card.
	 *
	 * @param error
	 *            the error
	 */
	private void loadContactlessCard(com.zebra.sdk.common.card.comm.internal.Error error) {
		Response rxData = new Response();
		zxpPrn.loadContactlessSmartcard(rxData, error);
		if (error.getID() != 0) {
			Debug.print(String.format("ProcessJob::loadContactlessCard - error:%d", error.getID()), DataLogType.Error);
			pollErrorStatus(error);
		}
	}

	/**
	 * Mag read error.
	 *
	 * @param error
	 *            the error
	 * @return true, if successful
	 */
	private boolean magReadError(com.zebra.sdk.common.card.comm.internal.Error error) {
		boolean bError = false;
		// Error 9105 is cleared and not reported as a read failure; any other nonzero ID stays
		// set.
		if (error.getID() == 0 || error.getID() == 9105) {
			error.clear();
		} else {
			bError = true;
		}
		return bError;
	}

	/**
	 * Checks if is multi flip required.
	 *
	 * @return true, if is multi flip required
	 */
	private boolean isMultiFlipRequired() {
		// Only a YMCKO ribbon qualifies, with front overlay but no front black, and back black
		// with no back color. A missing ribbon_description throws.
		boolean bMultiFlipRequired = false;
		if (jobVars.jobSettings.get("ribbon_description").equalsIgnoreCase("YMCKO")) {
			if (jobVars.jobImageData.frontKDataLen == 0 && jobVars.jobImageData.frontODataLen > 0 && jobVars.jobImageData.backYDataLen == 0
					&& jobVars.jobImageData.backMDataLen == 0 && jobVars.jobImageData.backCDataLen == 0 && jobVars.jobImageData.backKDataLen > 0) {
				bMultiFlipRequired = true;
			}
		}
		return bMultiFlipRequired;
	}

	/**
	 * Mutex clean up.
	 */
	private void mutexCleanUp() {
		// Unlocks whatever is held, then drops both references so the next processJob creates them
		// again.
		try {
			if (mutex != null) {
				try {
					if (getMutexLockedFlag() == 1) {
						mutex.unlock();
						setMutexLockedFlag(0);
					}
				} catch (Exception ex) {
					Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
				}
				mutex = null;
			}
		} catch (Exception ex) {
			Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
		}

		try {
			if (symMutex != null) {
				try {
					if (getSymMutexLockedFlag() == 1) {
						symMutex.unlock();
						setSymMutexLockedFlag(0);
					}
				} catch (Exception ex) {
					Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
				}
				symMutex = null;
			}
		} catch (Exception ex) {
			Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
		}
	}

	/**
	 * Open device.
	 *
	 * @param error
	 *            the error
	 */
	private void openDevice(com.zebra.sdk.common.card.comm.internal.Error error) {
		try {
			String ip = "";
			short tcpPort = 9100;
			boolean bTwoChannels = false;
			boolean bDebug = false;

			// Only ENET connections are opened here; other connection types are left as they are.
			if (zxpPrn.getComType().contentEquals("ENET")) {
				zxpPrn.open(ip, tcpPort, bTwoChannels, bDebug, error, false);
			}
		} catch (Exception ex) {
			if (error.getID() == 0) {
				error.ERRSET_ID(65535);
			}
			Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
		}
	}

	/**
	 * Poll error status.
	 *
	 * @param error
	 *            the error
	 */
	private void pollErrorStatus(com.zebra.sdk.common.card.comm.internal.Error error) {
		pollErrorStatus(error, "", "", "");
	}

	/**
	 * Poll error status.
	 *
	 * @param error
	 *            the error
	 * @param alarmStatus_1
	 *            the alarm status_1
	 * @param alarmStatus_2
	 *            the alarm status_2
	 * @param alarmStatus_3
	 *            the alarm status_3
	 */
	private void pollErrorStatus(com.zebra.sdk.common.card.comm.internal.Error error, String alarmStatus_1, String alarmStatus_2, String alarmStatus_3) {
		// Blocks until the printer answers without error or the job is cancelled, with no timeout.
		// On return the error is 0 unless the job was cancelled during an alarm or an exception
		// set 65535.
		try {
			while (true) {
				// Settings are parsed again on each pass, so copies_completed is whatever
				// processJob last wrote back.
				int jobID = Integer.parseInt(jobVars.jobSettings.get("job_id"));
				int qty = Integer.parseInt(jobVars.jobSettings.get("copies_requested"));
				int completed = Integer.parseInt(jobVars.jobSettings.get("copies_completed"));
				if (readCmdResponseEx(error)) { // if no error; mark status inprogress and get out of loop
					updateJobStatus(jobID, "in_progress", error.getID(), completed, qty, alarmStatus_1, alarmStatus_2, alarmStatus_3);
					break;
				} else // if device error; mark status alarm_handling
				{
					// Both locks are dropped while the alarm lasts, so the printer is not held
					// locked; they are taken back before the next poll.
					releaseMutexes();
					updateJobStatus(jobID, "alarm_handling", error.getID(), completed, qty, alarmStatus_1, alarmStatus_2, alarmStatus_3);
					wait(500);
					while (!acquireMutexes()) {
						wait(100);
					}
				}
				if (checkForJobCancel(jobID)) {
					break;
				}
			}
		} catch (Exception ex) {
			if (error.getID() == 0) {
				error.ERRSET_ID(65535);
			}
			Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
		}
	}

	/**
	 * Print card.
	 *
	 * @param error
	 *            the error
	 */
	private void printCard(com.zebra.sdk.common.card.comm.internal.Error error) {
		// Without image data nothing is printed. Ribbons not named below also print nothing and
		// leave error untouched.
		try {
			if (hasImageData()) {
				String sRibbonDesc = jobVars.jobSettings.get("ribbon_description");
				int jobID = Integer.parseInt(jobVars.jobSettings.get("job_id"));
				boolean bDualSided = jobVars.jobSettings.get("dual_sided").equals("yes");
				boolean bMonoPanel = false;

				if (sRibbonDesc.equalsIgnoreCase("YMCKO") || sRibbonDesc.equalsIgnoreCase("YMCKOK") || sRibbonDesc.equalsIgnoreCase("HALF")
						|| sRibbonDesc.equalsIgnoreCase("HALF_YMCKOKO") || sRibbonDesc.equalsIgnoreCase("THIRD_YMCKOK")) {
					if (isMultiFlipRequired()) {
						printYMCOK(jobID, error);
						if (error.getID() != 0) {
							Debug.print("ProcessJob::printCard - printYMCOK failed", DataLogType.Error);
						}
					} else {
						printYMCKO(jobID, CardSide.Front, bDualSided, error);
						if (error.getID() != 0) {
							Debug.print("ProcessJob::printCard - printYMCKO front failed", DataLogType.Error);
						} else if (!checkForJobCancel(jobID) && bDualSided) {
							flipCard(error);
							if (!checkForJobCancel(jobID)) {
								printYMCKO(jobID, CardSide.Back, bDualSided, error);
								if (error.getID() != 0) {
									Debug.print("ProcessJob::printCard - printYMCKO back failed", DataLogType.Error);
								}
							}
						}
					}
				} else if (sRibbonDesc.equalsIgnoreCase("MONO")) {
					// print front side panels
					if (jobVars.jobImageData.frontKDataLen > 0) {
						// On a dual-sided MONO job the front prints only, because a flip follows.
						long yValue = 30;		// print and advance panel
						if (bDualSided) {
							yValue = 10;		// print only panel
						}
						printKPanel(CardSide.Front, yValue, error);
						if (error.getID() != 0) {
							Debug.print("ProcessJob::printCard - MONO printKPanel front failed", DataLogType.Error);
						}
					}

					// print back side panels
					if (error.getID() == 0 && jobVars.jobImageData.backKDataLen > 0 && bDualSided) {
						flipCard(error);
						if (!checkForJobCancel(jobID)) {
							printKPanel(CardSide.Back, 30, error);
							if (error.getID() != 0) {
								Debug.print("ProcessJob::printCard - MONO printKPanel back failed", DataLogType.Error);
							}
						}
					}
				} else if (sRibbonDesc.equalsIgnoreCase("KRO") || sRibbonDesc.equalsIgnoreCase("KDO")) {
					// KRO prints mono through printKPanel with yValue 20, KDO through
					// printKdPanel.
					bMonoPanel = false;

					if (sRibbonDesc.indexOf("KRO") != -1) {
						bMonoPanel = true;
					}

					// print front side panels
					if (jobVars.jobImageData.frontKDataLen > 0) {
						if (bMonoPanel) {
							printKPanel(CardSide.Front, 20, error);
							if (error.getID() != 0) {
								Debug.print("ProcessJob::printCard - KRO printKPanel front failed", DataLogType.Error);
							}
						} else {
							printKdPanel(CardSide.Front, error);
							if (error.getID() != 0) {
								Debug.print("ProcessJob::printCard - KDO printKPanel front failed", DataLogType.Error);
							}
						}
						if (error.getID() == 0 && jobVars.jobImageData.frontODataLen > 0) {
							long yValue = 30; // print and advance panel
							if (bDualSided) {
								yValue = 10; // print only panel
							}
							printOPanel(jobID, CardSide.Front, yValue, error);
							if (error.getID() != 0) {
								Debug.print("ProcessJob::printCard - printOPanel front failed", DataLogType.Error);
							}
						}
					}

					// print back side panels
					if (error.getID() == 0 && jobVars.jobImageData.backKDataLen > 0 && bDualSided) {
						flipCard(error);
						if (!checkForJobCancel(jobID)) {
							if (bMonoPanel) {
								printKPanel(CardSide.Back, 20, error);
								if (error.getID() != 0) {
									Debug.print("ProcessJob::printCard - KRO printKPanel back failed", DataLogType.Error);
								}
							} else {
								printKdPanel(CardSide.Back, error);
								if (error.getID() != 0) {
									Debug.print("ProcessJob::printCard - KDO printKPanel back failed", DataLogType.Error);
								}
							}
							if (error.getID() == 0 && jobVars.jobImageData.backODataLen > 0) {
								printOPanel(jobID, CardSide.Back, 30, error);
								if (error.getID() != 0) {
									Debug.print("ProcessJob::printCard - KDO printOPanel back failed", DataLogType.Error);
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
		}
	}

	/**
	 * Prints the c panel.
	 *
	 * @param eCardSide
	 *            the card side
	 * @param error
	 *            the error
	 */
	private void printCPanel(CardSide eCardSide, com.zebra.sdk.common.card.comm.internal.Error error) {
		try {
			// Same sequence as the other panel methods: delay, GS header for channel 2, image
			// bytes, a response read, then "IS 2" to print. Channels used: Y 0, M 1, C 2, Kd 3, K
			// 4, O 5. Nothing is sent when this side has no cyan data.
			if ((eCardSide == CardSide.Front && jobVars.jobImageData.frontCDataLen > 0) || (eCardSide == CardSide.Back && jobVars.jobImageData.backCDataLen > 0)) {
				Sleeper.sleep(PRE_PRINT_DELAY);
				sendCommand("GS 2 32 0 0 1024 640 ", error, false);
				if (error.getID() == 0) {
					if (eCardSide == CardSide.Front) {
						sendImageData(jobVars.jobImageData.frontCData.array(), error);
					} else {
						sendImageData(jobVars.jobImageData.backCData.array(), error);
					}

					int jobID = Integer.parseInt(jobVars.jobSettings.get("job_id"));
					if (!checkForJobCancel(jobID) && error.getID() == 0) {
						// readCmdResponse enters pollErrorStatus on a device error, so this can
						// block until the alarm clears or the job is cancelled.
						readCmdResponse(error);
						if (!checkForJobCancel(jobID)) {
							sendCommand("IS 2", error, true);
							if (error.getID() != 0) {
								Debug.print("ProcessJob::printCPanel - IS 2 command failed", DataLogType.Error);
							}
						}
					} else if (error.getID() != 0) {
						Debug.print("ProcessJob::printCPanel - send image data failed", DataLogType.Error);
					}
				} else {
					Debug.print("ProcessJob::printCPanel - GS command failed", DataLogType.Error);
				}
			}
		} catch (Exception ex) {
			Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
		}
	}

	/**
	 * Prints the kd panel.
	 *
	 * @param eCardSide
	 *            the ecard side
	 * @param error
	 *            the error
	 */
	private void printKdPanel(CardSide eCardSide, com.zebra.sdk.common.card.comm.internal.Error error) {
		try {
			if ((eCardSide == CardSide.Front && jobVars.jobImageData.frontKDataLen > 0) || (eCardSide == CardSide.Back && jobVars.jobImageData.backKDataLen > 0)) {
				Sleeper.sleep(PRE_PRINT_DELAY);
				sendCommand("F", error, true);
				sendCommand("GS 3 32 0 0 1024 640 ", error, false);
				if (error.getID() == 0) {
					if (eCardSide == CardSide.Front) {
						sendImageData(jobVars.jobImageData.frontKData.array(), error);
					} else {
						sendImageData(jobVars.jobImageData.backKData.array(), error);
					}

					int jobID = Integer.parseInt(jobVars.jobSettings.get("job_id"));
					if (!checkForJobCancel(jobID) && error.getID() == 0) {
						readCmdResponse(error);
						if (!checkForJobCancel(jobID)) {
							sendCommand("IS 3", error, true);
							if (error.getID() != 0) {
								Debug.print("ProcessJob::printKdPanel - IS 3 command failed", DataLogType.Error);
							}
						}
					} else if (error.getID() != 0) {
						Debug.print("ProcessJob::printKdPanel - send image data failed", DataLogType.Error);
					}
				} else {
					Debug.print("ProcessJob::printKdPanel - GS command failed", DataLogType.Error);
				}
			}
		} catch (Exception ex) {
			Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
		}
	}

	/**
	 * Prints the k panel.
	 *
	 * @param eCardSide
	 *            the card side
	 * @param yValue
	 *            the print command value
	 * @param error
	 *            the error
	 */
	private void printKPanel(CardSide eCardSide, long yValue, com.zebra.sdk.common.card.comm.internal.Error error) {
		try {
			// Channel 4 carries the mono image, limited to the band between the mono start and end
			// positions; the other panels use a fixed header. yValue is the argument of the final
			// "I" command: callers pass 30 to print and advance, 10 to print only, and 20 for KRO.
			if ((eCardSide == CardSide.Front && jobVars.jobImageData.frontKDataLen > 0) || (eCardSide == CardSide.Back && jobVars.jobImageData.backKDataLen > 0)) {
				Sleeper.sleep(PRE_PRINT_DELAY);
				// Sent before the header; if it fails, sendCommand skips the GS header as well and
				// the method logs a GS failure.
				sendCommand("F", error, true);
				long placementXPos = 0;
				long placementYPos = 0;
				long startYPos, panelHeight;
				if (eCardSide == CardSide.Front) {
					startYPos = jobVars.jobImageData.frontMonoStartPos;
					panelHeight = jobVars.jobImageData.frontMonoEndPos - jobVars.jobImageData.frontMonoStartPos;
				} else {
					startYPos = jobVars.jobImageData.backMonoStartPos;
					panelHeight = jobVars.jobImageData.backMonoEndPos - jobVars.jobImageData.backMonoStartPos;
				}

				// Example: frontMonoStartPos 100 and frontMonoEndPos 400 give "GS 4 32 100 0 300
				// 640 ". Locale.US keeps the digits ASCII.
				String sCmdStr = String.format(Locale.US, "GS 4 32 %d 0 %d 640 ", startYPos, panelHeight);
				sendCommand(sCmdStr, error, false);
				if (error.getID() == 0) {
					if (eCardSide == CardSide.Front) {
						sendImageData(jobVars.jobImageData.frontKData.array(), error);
					} else {
						sendImageData(jobVars.jobImageData.backKData.array(), error);
					}

					int jobID = Integer.parseInt(jobVars.jobSettings.get("job_id"));
					if (!checkForJobCancel(jobID) && error.getID() == 0) {
						readCmdResponse(error);
						if (!checkForJobCancel(jobID)) {
							sendCommand(String.format(Locale.US, "I %d", yValue), error, true);
							if (error.getID() != 0) {
								Debug.print(String.format("ProcessJob::printKPanel - I %d command failed", yValue), DataLogType.Error);
							}
						}
					} else if (error.getID() != 0) {
						Debug.print("ProcessJob::printKPanel - send image data failed", DataLogType.Error);
					}
				} else {
					Debug.print("ProcessJob::printKPanel - GS command failed", DataLogType.Error);
				}
			}
		} catch (Exception ex) {
			Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
		}
	}

	/**
	 * Prints the m panel.
	 *
	 * @param jobID
	 *            the job id
	 * @param eCardSide
	 *            the card side
	 * @param error
	 *            the error
	 */
	private void printMPanel(int jobID, CardSide eCardSide, com.zebra.sdk.common.card.comm.internal.Error error) {
		try {
			if ((eCardSide == CardSide.Front && jobVars.jobImageData.frontMDataLen > 0) || (eCardSide == CardSide.Back && jobVars.jobImageData.backMDataLen > 0)) {
				// An extra PRE_PRINT_DELAY is added when the last job has no overlay data on
				// either side, so 8 seconds pass before this header instead of 4.
				if (lastJobVars.jobImageData.backODataLen == 0 || lastJobVars.jobImageData.frontODataLen == 0) {
					Sleeper.sleep(PRE_PRINT_DELAY);
				}
				Sleeper.sleep(PRE_PRINT_DELAY);
				sendCommand("GS 1 32 0 0 1024 640 ", error, false);
				if (error.getID() == 0) {
					if (eCardSide == CardSide.Front) {
						sendImageData(jobVars.jobImageData.frontMData.array(), error);
					} else {
						sendImageData(jobVars.jobImageData.backMData.array(), error);
					}

					if (!checkForJobCancel(jobID) && error.getID() == 0) {
						readCmdResponse(error);
						if (!checkForJobCancel(jobID)) {
							sendCommand("IS 1", error, true);
							if (error.getID() != 0) {
								Debug.print("ProcessJob::printMPanel - IS 1 command failed", DataLogType.Error);
							}
						}
					} else if (error.getID() != 0) {
						Debug.print("ProcessJob::printMPanel - send image data failed", DataLogType.Error);
					}

				} else {
					Debug.print("ProcessJob::printMPanel - GS command failed", DataLogType.Error);
				}
			}
		} catch (Exception ex) {
			Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
		}
	}

	/**
	 * Prints the o panel.
	 *
	 * @param jobID
	 *            the job id
	 * @param eCardSide
	 *            the card side
	 * @param yValue
	 *            the print command value
	 * @param error
	 *            the error
	 */
	private void printOPanel(int jobID, CardSide eCardSide, long yValue, com.zebra.sdk.common.card.comm.internal.Error error) {
		try {
			if ((eCardSide == CardSide.Front && jobVars.jobImageData.frontODataLen > 0) || (eCardSide == CardSide.Back && jobVars.jobImageData.backODataLen > 0)) {
				Sleeper.sleep(PRE_PRINT_DELAY);
				sendCommand("GS 5 32 0 0 1024 640 ", error, false);
				if (error.getID() == 0) {
					if (eCardSide == CardSide.Front) {
						sendImageData(jobVars.jobImageData.frontOData.array(), error);
					} else {
						sendImageData(jobVars.jobImageData.backOData.array(), error);
					}

					if (!checkForJobCancel(jobID) && error.getID() == 0) {
						readCmdResponse(error);
						if (!checkForJobCancel(jobID)) {
							// "IV" takes yValue the same way "I" does in printKPanel.
							sendCommand(String.format(Locale.US, "IV %d", yValue), error, true);
							if (error.getID() != 0) {
								Debug.print(String.format("ProcessJob::printOPanel - IV %d command failed", yValue), DataLogType.Error);
							}
						}
					} else if (error.getID() != 0) {
						Debug.print("ProcessJob::printOPanel - send image data failed", DataLogType.Error);
					}
				} else {
					Debug.print("ProcessJob::printOPanel - GS command failed", DataLogType.Error);
				}
			}
		} catch (Exception ex) {
			Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
		}
	}

	/**
	 * Prints the ymcko.
	 *
	 * @param jobID
	 *            the job id
	 * @param eCardSide
	 *            the card side
	 * @param bDualSided
	 * 			  true if job is dual sided
	 * @param error
	 *            the error
	 */
	private void printYMCKO(int jobID, CardSide eCardSide, boolean bDualSided, com.zebra.sdk.common.card.comm.internal.Error error) {
		// Y, M, C, K and O run in that order on one side. Each step runs only if the one before
		// left error at 0 and the job is not cancelled. A panel with no data for this side sends
		// nothing.
		try {
			long yValue = 30;

			printYPanel(jobID, eCardSide, error);
			if (error.getID() == 0 && !checkForJobCancel(jobID)) {
				printMPanel(jobID, eCardSide, error);
				if (error.getID() != 0) {
					Debug.print(String.format("ProcessJob::printYMCKO - printMPanel side %s failed", eCardSide), DataLogType.Error);
				} else if (!checkForJobCancel(jobID)) {
					printCPanel(eCardSide, error);
					if (error.getID() != 0) {
						Debug.print(String.format("ProcessJob::printYMCKO - printCPanel side %s failed", eCardSide), DataLogType.Error);
					} else {
						// K advances the card (30) only on a single-sided job with no overlay on
						// this side, where it is the last panel; otherwise it prints only (10).
						if (!bDualSided && (eCardSide != CardSide.Front || jobVars.jobImageData.frontODataLen <= 0) && (eCardSide != CardSide.Back || jobVars.jobImageData.backODataLen <= 0)) {
							yValue = 30; // print and advance kartridge panel
						} else {
							yValue = 10; // print kartridge panel only
						}

						if (!checkForJobCancel(jobID)) {
							printKPanel(eCardSide, yValue, error);
							if (error.getID() != 0) {
								Debug.print(String.format("ProcessJob::printYMCKO - printKPanel side %s failed", eCardSide), DataLogType.Error);
							} else {
								// The front overlay of a dual-sided job prints only, because
								// printCard flips the card next; every other overlay advances.
								if (bDualSided && eCardSide == CardSide.Front) {
									yValue = 10; // print overlay panel only
								} else {
									yValue = 30; // print and advance overlay panel
								}
								if (!checkForJobCancel(jobID)) {
									printOPanel(jobID, eCardSide, yValue, error);
									if (error.getID() != 0) {
										Debug.print(String.format("ProcessJob::printYMCKO - printOPanel side %s failed", eCardSide), DataLogType.Error);
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
		}
	}

	/**
	 * Prints the ymcok.
	 *
	 * @param jobID
	 *            the job id
	 * @param error
	 *            the error
	 */
	private void printYMCOK(int jobID, com.zebra.sdk.common.card.comm.internal.Error error) {
		// Used when isMultiFlipRequired: front Y, M and C, a flip for the back K (print only),
		// then a flip back for the front O, which advances.
		try {
			CardSide eCardSide = CardSide.Front;
			printYPanel(jobID, eCardSide, error);
			if (error.getID() != 0) {
				Debug.print("ProcessJob::printYMCOK - print yellow panel failed", DataLogType.Error);
			} else if (!checkForJobCancel(jobID)) {

				eCardSide = CardSide.Front;
				printMPanel(jobID, eCardSide, error);
				if (error.getID() != 0) {
					Debug.print("ProcessJob::printYMCOK - print magenta panel failed", DataLogType.Error);
				} else if (!checkForJobCancel(jobID)) {

					eCardSide = CardSide.Front;
					printCPanel(eCardSide, error);
					if (error.getID() != 0) {
						Debug.print("ProcessJob::printYMCOK - print cyan panel failed", DataLogType.Error);
					} else if (!checkForJobCancel(jobID)) {

						eCardSide = CardSide.Back;
						flipCard(error);
						if (!checkForJobCancel(jobID)) {
							printKPanel(eCardSide, 10, error);
							if (error.getID() != 0) {
								Debug.print("ProcessJob::printYMCOK - print mono panel failed", DataLogType.Error);
							} else if (!checkForJobCancel(jobID)) {

								eCardSide = CardSide.Front;
								flipCard(error);
								if (!checkForJobCancel(jobID)) {
									printOPanel(jobID, eCardSide, 30, error);
									if (error.getID() != 0) {
										Debug.print("ProcessJob::printYMCOK - print overlay panel failed", DataLogType.Error);
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
		}
	}

	/**
	 * Prints the y panel.
	 *
	 * @param jobID
	 *            the job id
	 * @param eCardSide
	 *            the card side
	 * @param error
	 *            the error
	 */
	private void printYPanel(int jobID, CardSide eCardSide, com.zebra.sdk.common.card.comm.internal.Error error) {
		try {
			if ((eCardSide == CardSide.Front && jobVars.jobImageData.frontYDataLen > 0) || (eCardSide == CardSide.Back && jobVars.jobImageData.backYDataLen > 0)) {
				// Yellow is the only panel sent without PRE_PRINT_DELAY first.
				sendCommand("GS 0 32 0 0 1024 640 ", error, false);
				if (error.getID() == 0) {
					if (eCardSide == CardSide.Front) {
						sendImageData(jobVars.jobImageData.frontYData.array(), error);
					} else {
						sendImageData(jobVars.jobImageData.backYData.array(), error);
					}

					if (!checkForJobCancel(jobID) && error.getID() == 0) {
						readCmdResponse(error);
						if (!checkForJobCancel(jobID)) {
							sendCommand("IS 0", error, true);
							if (error.getID() != 0) {
								Debug.print("ProcessJob::printYPanel - IS 0 command failed", DataLogType.Error);
							}
						}
					} else if (error.getID() != 0) {
						Debug.print("ProcessJob::printYPanel - send image data failed", DataLogType.Error);
					}
				} else {
					Debug.print("ProcessJob::printYPanel - GS command failed", DataLogType.Error);
				}
			}
		} catch (Exception ex) {
			Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
		}
	}

	/**
	 * Process job.
	 *
	 * @throws com.zebra.sdk.common.card.comm.internal.Error
	 *             the error
	 */
	void processJob() throws com.zebra.sdk.common.card.comm.internal.Error {
		com.zebra.sdk.common.card.comm.internal.Error error;

		// Both mutexes are created once per object and reused across restarts until mutexCleanUp
		// drops them. Their names are built from the connection, so each connection gets its own
		// pair.
		if (symMutex == null) {
			try {
				symMutex = new Mutex("Global_ZXP3-Mutex-" + zxpPrn.getConnection().toString());
			} catch (Exception ex) {
				throw new com.zebra.sdk.common.card.comm.internal.Error(ex.getLocalizedMessage());
			}
		}

		if (mutex == null) {
			try {
				mutex = new Mutex("Global_ZXP3-AtomicOperation-" + zxpPrn.getConnection().getSimpleConnectionName());
			} catch (Exception ex) {
				throw new com.zebra.sdk.common.card.comm.internal.Error(ex.getLocalizedMessage());
			}
		}

		// A new thread holds no locks, so both flags start at 0 whatever an earlier run left.
		setMutexLockedFlag(0);
		setSymMutexLockedFlag(0);

		while (getStopJobThreadFlag() == 0) {
			waitForPendingJob();
			if (getStopJobThreadFlag() == 1) {
				break;
			}

			// jobVars was just filled by waitForPendingJob; its settings must carry a numeric
			// job_id.
			int jobID = Integer.parseInt(jobVars.jobSettings.get("job_id"));
			setActiveJob(jobID);

			try {
				error = new com.zebra.sdk.common.card.comm.internal.Error();
				// Blocks with no timeout until both locks are held.
				while (!acquireMutexes()) {
					wait(100);
				}

				boolean bJobCancelled = false;
				boolean bProcessError = false;
				String alarmStatus_1 = "";
				String alarmStatus_2 = "";
				String alarmStatus_3 = "";
				String statusStr = "";

				String sRibbonDesc = jobVars.jobSettings.get("ribbon_description");
				String sOffsetFront = jobVars.jobSettings.get("offset_front");
				String sOffsetBack = jobVars.jobSettings.get("offset_back");
				PrintType ePrintType = PrintType.Color;
				// print_type is optional and defaults to Color; the other settings read here must
				// be present.
				if (jobVars.jobSettings.containsKey("print_type")) {
					ePrintType = PrintType.valueOf(jobVars.jobSettings.get("print_type"));
				}
				CardSource eCardSource = CardSource.fromString(jobVars.jobSettings.get("card.source"));
				CardDestination eCardDestination = CardDestination.valueOf(jobVars.jobSettings.get("card.destination"));
				boolean bStoreJob = true;
				boolean bMagOnly = (jobVars.jobSettings.get("mag_only").equalsIgnoreCase("yes"));
				boolean bSmartCardOnly = (jobVars.jobSettings.get("smartcard_only").equalsIgnoreCase("yes"));
				int copiesRequested = Integer.parseInt(jobVars.jobSettings.get("copies_requested"));
				int copiesCompleted = Integer.parseInt(jobVars.jobSettings.get("copies_completed"));
				EnumSet<DataSource> dataSourceEnum = getDataSource();

				while (true) {
					error.clear();
					if (checkForJobCancel(jobID)) {
						bJobCancelled = true;
						break;
					}
					updateJobStatus(jobID, "in_progress", error.getID(), copiesCompleted, copiesRequested, statusStr, alarmStatus_2, alarmStatus_3);
					checkDeviceStatus(error);
					// The cancel check runs first and is assigned, so a cancel is recorded in
					// bJobCancelled even when error is also set.
					if ((bJobCancelled = checkForJobCancel(jobID)) || error.getID() != 0) {
						break;
					}

					if (hasImageData() && !bMagOnly && !bSmartCardOnly) {
						openDevice(error);
					}
					if (error.getID() != 0) {
						break;
					}

					sendMonoSizeCommand(sRibbonDesc, ePrintType, error);
					if ((bJobCancelled = checkForJobCancel(jobID)) || error.getID() != 0) {
						break;
					}

					// Internal-source jobs skip ATM mode and loadCard; only the init and
					// half-panel commands are sent.
					if (eCardSource != CardSource.Internal) {
						setATMMode(error);
						if (error.getID() != 0) {
							pollErrorStatus(error);
							if ((bJobCancelled = checkForJobCancel(jobID)) || error.getID() != 0) {
								break;
							}
						}

						sendJobInitCommands(error);
						sendHalfPanelCommand(sRibbonDesc, sOffsetFront, sOffsetBack, error);
						loadCard(error);
						if ((bJobCancelled = checkForJobCancel(jobID)) || error.getID() != 0) {
							break;
						}

						updateJobStatus(jobID, "in_progress", error.getID(), copiesCompleted, copiesRequested, statusStr, alarmStatus_2, alarmStatus_3);
					} else {
						sendJobInitCommands(error);
						sendHalfPanelCommand(sRibbonDesc, sOffsetFront, sOffsetBack, error);
					}
					if ((bJobCancelled = checkForJobCancel(jobID)) || error.getID() != 0) {
						break;
					}

					processSmartCard(error);
					if ((bJobCancelled = checkForJobCancel(jobID)) || error.getID() != 0) {
						break;
					}

					processMag(dataSourceEnum, bMagOnly, error);
					if ((bJobCancelled = checkForJobCancel(jobID)) || error.getID() != 0) {
						break;
					}

					printCard(error);
					if ((bJobCancelled = checkForJobCancel(jobID)) || error.getID() != 0) {
						break;
					}

					// Hold keeps the card in the printer with synchCard; Eject and any other
					// destination eject it.
					switch (eCardDestination) {
					case Hold:
						Response rxData = new Response();
						zxpPrn.synchCard(rxData, error);
						if (error.getID() == 0) {
							updateJobStatus(jobID, "in_progress", error.getID(), copiesCompleted, copiesRequested, statusStr, alarmStatus_2, alarmStatus_3);
						} else {
							pollErrorStatus(error);
							if (!(bJobCancelled = checkForJobCancel(jobID)) && error.getID() != 0) {
								bProcessError = true;
							}
						}
						break;
					case Eject:
					default:
						ejectCard(error);
						// Only eject errors 7025 and 7039 enter alarm polling; any other eject
						// error is cleared and the copy still counts as done.
						if (error.getID() == 7025 || error.getID() == 7039) {
							pollErrorStatus(error);
							if (!(bJobCancelled = checkForJobCancel(jobID)) && error.getID() != 0) {
								bProcessError = true;
							}
						} else {
							error.clear();
							updateJobStatus(jobID, "in_progress", error.getID(), copiesCompleted, copiesRequested, statusStr, alarmStatus_2, alarmStatus_3);
						}
						break;
					}

					copiesCompleted++;
					// Written back because pollErrorStatus and the mag and smart-card steps parse
					// copies_completed from jobSettings for their status reports.
					jobVars.jobSettings.put("copies_completed", Integer.toString(copiesCompleted));
					// The body runs before this test, so at least one copy is made even when
					// copies_requested is 0.
					if (copiesCompleted >= copiesRequested) {
						break;
					}
				} // end while

				// Three outcomes: success, a device error without cancel, or a cancel or process
				// error. Only the last runs processCanceledJob and cancelActiveJob, which flush
				// the buffers and eject the card.
				if (error.getID() == 0 && bJobCancelled == false && bProcessError == false) {
					handlePrefeedForNonPrintJob(error);
					if (bStoreJob) {
						storeLastJob(jobID, bStoreJob);
					} else {
						lastJobVars.jobSettings.put("job_id", "0");
					}
					statusStr = "done_ok";
				} else if (bJobCancelled == false && bProcessError == false) {
					lastJobVars.jobSettings.put("job_id", "0");
					statusStr = "done_error";
				} else {
					statusStr = processCanceledJob(error, bJobCancelled);
					cancelActiveJob(error);
				}
				updateJobStatus(jobID, statusStr, error.getID(), copiesCompleted, copiesRequested, alarmStatus_1, alarmStatus_2, alarmStatus_3);

				// A retry set up by processCanceledJob turns into a reprint, which
				// waitForPendingJob serves before the queue head.
				if (retryJob) {
					retryJob = false;
					reprintJob = true;
				}
			} catch (Exception ex) {
				Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
			}

			// Runs after every job, whatever its outcome. The locks are released between jobs, and
			// cancelActionID is reset so a cancel aimed at this job cannot hit the next one.
			zxpPrn.closeDeviceStream();
			releaseMutexes();
			setActiveJob(0);
			cancelActionID = -1; // reset cancel action ID
		} // end while

		// After a stop request, any lock this thread still holds is released.
		if (getMutexLockedFlag() == 1) {
			mutex.unlock();
			setMutexLockedFlag(0);
		}
		if (getSymMutexLockedFlag() == 1) {
			symMutex.unlock();
			setSymMutexLockedFlag(0);
		}
		setActiveJob(0);
	}

	/**
	 * Process canceled job.
	 *
	 * @param error
	 *            the error
	 * @param bJobCancelled
	 *            the b job cancelled
	 * @return the string
	 */
	protected String processCanceledJob(com.zebra.sdk.common.card.comm.internal.Error error, boolean bJobCancelled) {
		// Without a retry, the status names the cause and job_id 0 blocks any reprint. With a
		// retry, error is cleared, copies_completed restarts at 0, and a copy of jobVars becomes
		// lastJobVars for the reprint.
		String statusStr;
		if (retryJob == false) {
			if (bJobCancelled) {
				statusStr = "cancelled_by_user";
			} else {
				statusStr = "cancelled_by_error";
			}
			lastJobVars.jobSettings.put("job_id", "0");
		} else {
			error.clear();
			statusStr = "processing";
			jobVars.jobSettings.put("copies_completed", "0");
			lastJobVars = new JobVariables();
			lastJobVars = jobVars.clone();
			lastJobVars.jobImageData = jobVars.jobImageData.clone();
			lastJobVars.jobSettings = zxpPrn.copyJobSettingsMap(jobVars.jobSettings);
		}
		return statusStr;
	}

	/**
	 * Handle prefeed for non print job.
	 *
	 * @param error
	 *            the error
	 * @throws NumberFormatException
	 *             the number format exception
	 * @throws SettingsException 
	 */
	protected void handlePrefeedForNonPrintJob(com.zebra.sdk.common.card.comm.internal.Error error) throws NumberFormatException, SettingsException {
		CardDestination eCardDestination = CardDestination.valueOf(jobVars.jobSettings.get("card.destination"));
		boolean bMagOnly = (jobVars.jobSettings.get("mag_only").equalsIgnoreCase("yes"));
		boolean bSmartCardOnly = (jobVars.jobSettings.get("smartcard_only").equalsIgnoreCase("yes"));
		EnumSet<DataSource> dataSourceEnum = getDataSource();

		// Loads the next card only for mag-only or smart-card-only jobs that eject, and only when
		// card.prefeed_mode is 1.
		if ((bMagOnly || (bMagOnly && !dataSourceEnum.contains(DataSource.None)) || bSmartCardOnly) && (eCardDestination == CardDestination.Eject)
				&& (Integer.parseInt(((ZxpSettings)settings).getSettingById("card.prefeed_mode", error).getValue()) == 1)) {
			Response rxData = new Response();
			zxpPrn.loadCard(rxData, error);
		}
	}

	/**
	 * Stores last job.
	 *
	 * @param jobID
	 *            the job id
	 * @param bStoreJob
	 *            the store job flag
	 * @throws NumberFormatException
	 *             the number format exception
	 */
	protected void storeLastJob(int jobID, boolean bStoreJob) throws NumberFormatException {
		lastJobVars = new JobVariables();
		lastJobVars = jobVars.clone();
		lastJobVars.jobImageData = jobVars.jobImageData.clone();
		lastJobVars.jobSettings = zxpPrn.copyJobSettingsMap(jobVars.jobSettings);
	}

	/**
	 * Gets the DataSource as an EnumSet
	 * 
	 * @return the EnumSet<DataSource> for the current JobVars
	 */
	private EnumSet<DataSource> getDataSource() {
		// get proper dataSource settings
		int iDataSource = Integer.parseInt(jobVars.jobSettings.get("data_source"));
		// data_source is a bit mask. Each DataSource whose getValue() shares a bit with it is
		// added, so 0 gives an empty set.
		EnumSet<DataSource> dataSourceEnum = EnumSet.noneOf(DataSource.class);
		for (DataSource value : DataSource.values()) {
			if ((iDataSource & value.getValue()) != 0) {
				dataSourceEnum.add(value);
			}
		}
		return dataSourceEnum;
	}

	/**
	 * Processes MagData
	 * 
	 * @param dataSourceEnum
	 * 	  The EnumSet to use for the data source
	 * @param bMagOnly
	 *    Set to true if the job is mag only
	 * @param error
	 *    The error object to use
	 */
	private void processMag(EnumSet<DataSource> dataSourceEnum, boolean bMagOnly, com.zebra.sdk.common.card.comm.internal.Error error) {
		// encode or read mag data as necessary
		if (hasMagData()) {
			// Encoding wins whenever any track has data. Reading happens only for mag-only jobs
			// whose data source does not include None.
			processMagEncode(error);
		} else if (bMagOnly && !dataSourceEnum.contains(DataSource.None)) {
			processMagRead(dataSourceEnum, error);
		}
	}

	/**
	 * Process mag encodes
	 * 
	 * @param error
	 * 	The error object to use
	 */
	private void processMagEncode(com.zebra.sdk.common.card.comm.internal.Error error) {
		// Order: flush, verify, coercivity, encode type, densities (skipped for JIS), then the
		// track buffers. encodeMag runs only if at least one track was buffered. A failed step
		// enters pollErrorStatus with "encoding" as the first alarm status.
		try {
			String status_Encode = "encoding";
			String status_Empty = "";
			int jobID = Integer.parseInt(jobVars.jobSettings.get("job_id"));
			int copiesRequested = Integer.parseInt(jobVars.jobSettings.get("copies_requested"));
			int copiesCompleted = Integer.parseInt(jobVars.jobSettings.get("copies_completed"));
			updateJobStatus(jobID, "in_progress", error.getID(), copiesCompleted, copiesRequested, status_Encode, status_Empty, status_Empty);

			boolean bMagVerify = jobVars.jobSettings.get("mag.verify").equalsIgnoreCase("yes") ? true : false;
			CoercivityType eCoercivityType = CoercivityType.valueOf(jobVars.jobSettings.get("mag.coercivity"));
			EncodingType eEncodingType = EncodingType.valueOf(jobVars.jobSettings.get("mag.encoding_type"));

			flushMagRWBuffers(error);
			if (!checkForJobCancel(jobID)) {
				setMagVerify(bMagVerify, error, status_Encode);
				setMagCoercivity(eCoercivityType, error, status_Encode);
				setMagEncodeType(eEncodingType, error, status_Encode);
				if (eEncodingType != EncodingType.JIS) {
					setMagTrackDensity(TrackNumber.Track1, jobVars.jobSettings.get("mag.track1.density"), error, status_Encode);
					setMagTrackDensity(TrackNumber.Track2, jobVars.jobSettings.get("mag.track2.density"), error, status_Encode);
					setMagTrackDensity(TrackNumber.Track3, jobVars.jobSettings.get("mag.track3.density"), error, status_Encode);
				}
				if (!checkForJobCancel(jobID)) {
					boolean bTrack1Buffered = bufferMagData(TrackNumber.Track1, jobVars.jobSettings.get("mag.track1.data"), error);
					boolean bTrack2Buffered = bufferMagData(TrackNumber.Track2, jobVars.jobSettings.get("mag.track2.data"), error);
					boolean bTrack3Buffered = bufferMagData(TrackNumber.Track3, jobVars.jobSettings.get("mag.track3.data"), error);
					if (bTrack1Buffered || bTrack2Buffered || bTrack3Buffered) {
						encodeMag(error, status_Encode);
						if (!checkForJobCancel(jobID)) {
							updateJobStatus(jobID, "in_progress", error.getID(), copiesCompleted, copiesRequested, "", status_Empty, status_Empty);
						}
					}
				}
			}
		} catch (Exception ex) {
			if (error.getID() == 0) {
				error.ERRSET_ID(65535);
			}
			Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
		}
	}

	/**
	 * Process mag reads
	 * 
	 * @param dataSourceEnum
	 *     The EnumSet used for the data source
	 * @param error
	 * 	   The error object to use
	 */
	private void processMagRead(EnumSet<DataSource> dataSourceEnum, com.zebra.sdk.common.card.comm.internal.Error error) {
		try {
			String statusStr = "reading";
			String sAlarmSt3 = "";
			String sAlarmSt2 = "";
			int jobID = Integer.parseInt(jobVars.jobSettings.get("job_id"));
			int copiesRequested = Integer.parseInt(jobVars.jobSettings.get("copies_requested"));
			int copiesCompleted = Integer.parseInt(jobVars.jobSettings.get("copies_completed"));
			updateJobStatus(jobID, "in_progress", error.getID(), copiesCompleted, copiesRequested, statusStr, sAlarmSt2, sAlarmSt3);

			flushMagRWBuffers(error);
			if (!checkForJobCancel(jobID)) {
				setEjectOnReadError(0, error, statusStr);
				if (!checkForJobCancel(jobID)) {
					Map<DataSource, String> magDataMap = getTrackDataMap();
					for (DataSource value : dataSourceEnum) {
						// DataSource.Track3 is read as track number 3
						String readmag = Integer.toString(value == DataSource.Track3 ? 3 : value.getValue());
						String data = zxpPrn.readMagTrack(readmag, new Response(), error);
						// A failed read stores "" for that track.
						magDataMap.put(value, magReadError(error) ? "" : data);
					}
					zxpPrn.setReadMagData(jobID, magDataMap.get(DataSource.Track1), magDataMap.get(DataSource.Track2), magDataMap.get(DataSource.Track3));
				}
			}
		} catch (Exception ex) {
			if (error.getID() == 0) {
				error.ERRSET_ID(65535);
			}
			Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
		}
	}

	/**
	 * Get a map of track data
	 * 
	 * @return -  a map of DataSource to track Data 
	 */
	private Map<DataSource, String> getTrackDataMap() {
		// Every track starts as "", so setReadMagData gets "" and not null for tracks that were
		// not read.
		Map<DataSource, String> rMap = new LinkedHashMap<DataSource, String>();
		rMap.put(DataSource.Track1, "");
		rMap.put(DataSource.Track2, "");
		rMap.put(DataSource.Track3, "");
		return rMap;
	}

	/**
	 * Process smart card
	 * 
	 * @param error
	 * 	The error object to use
	 */
	private void processSmartCard(com.zebra.sdk.common.card.comm.internal.Error error) {
		try {
			// smart_card.type must name a SmartCardType; None skips the whole step. Types other
			// than Contact and MIFARE load nothing but still report, park and wait for resume.
			SmartCardType eSmartCardType = SmartCardType.valueOf(jobVars.jobSettings.get("smart_card.type"));
			if (eSmartCardType != SmartCardType.None) {
				String statusStr = "";
				String sAlarmSt2 = "";
				String sAlarmSt3 = "";

				int jobID = Integer.parseInt(jobVars.jobSettings.get("job_id"));
				int copiesRequested = Integer.parseInt(jobVars.jobSettings.get("copies_requested"));
				int copiesCompleted = Integer.parseInt(jobVars.jobSettings.get("copies_completed"));
				boolean bSmartCardOnly = (jobVars.jobSettings.get("smartcard_only").equalsIgnoreCase("yes"));

				CardSide eCardSide = CardSide.valueOf(jobVars.jobSettings.get("smart_card.side"));
				CardDestination eCardDestination = CardDestination.valueOf(jobVars.jobSettings.get("card.destination"));
				switch (eSmartCardType) {
				case Contact:
					// When smart_card.side is Back the card is flipped before loadContactCard.
					if (eCardSide == CardSide.Back) {
						flipCard(error);
					}
					if (!checkForJobCancel(jobID)) {
						loadContactCard(error);
						if (!checkForJobCancel(jobID)) {
							// Contact cards report at_station in the second alarm slot, MIFARE
							// cards in the third.
							sAlarmSt2 = "at_station";
						}
					}
					break;
				case MIFARE:
					loadContactlessCard(error);
					if (!checkForJobCancel(jobID)) {
						sAlarmSt3 = "at_station";
					}
					break;
				default:
					break;
				}

				// update status and wait for resume flag
				if (!checkForJobCancel(jobID)) {
					updateJobStatus(jobID, "in_progress", error.getID(), copiesCompleted, copiesRequested, statusStr, sAlarmSt2, sAlarmSt3);
					// The locks are dropped while the card waits at the station, so the printer is
					// not held during the outside smart-card step.
					releaseMutexes();

					// wait till resume flag is set
					while (!resumeJob) {
						// Waits for setJobResumeFlag from another thread; a cancel also ends the
						// wait by setting resumeJob here.
						wait(100);
						if (checkForJobCancel(jobID)) {
							resumeJob = true;
						}
					}

					while (!acquireMutexes()) {
						wait(100);
					}

					// Reset so the next copy waits for its own resume.
					resumeJob = false;
					if (!checkForJobCancel(jobID)) {
						updateJobStatus(jobID, "in_progress", error.getID(), copiesCompleted, copiesRequested, statusStr, "", "");
						endSmartCard(eSmartCardType, error);
						if (!checkForJobCancel(jobID) && (eSmartCardType == SmartCardType.Contact)) {
							// A contact card is flipped back unless the job is smart-card only and
							// the card is to be ejected.
							if (bSmartCardOnly == false || (eCardDestination == CardDestination.Hold)) {
								flipCard(error);
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			if (error.getID() == 0) {
				error.ERRSET_ID(65535);
			}
			Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
		} finally {
			// Runs on every exit, including exceptions after the locks were dropped, so processJob
			// always goes on holding both locks; when they are already held this returns at once.
			while (!acquireMutexes()) {
				wait(100);
			}
		}
	}

	/**
	 * Wait for a certain amount of time (milliseconds)
	 * 
	 * @param millis - the amount of time to wait in milliseconds
	 */
	protected void wait(int millis) {
		// Not Object.wait: a plain sleep that needs no monitor. An interrupt is logged and
		// swallowed, which only cuts this sleep short.
		try {
			Thread.sleep(millis);
		} catch (Exception ex) {
			Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
		}
	}

	/**
	 * Read cmd response.
	 *
	 * @param error
	 *            the error
	 */
	private void readCmdResponse(com.zebra.sdk.common.card.comm.internal.Error error) {
		try {
			Response rxData = new Response();
			zxpPrn.sendE2(rxData, error);
			if (error.getID() != 0) {
				Debug.print(String.format("ProcessJob::readCmdResponse - error:%d", error.getID()), DataLogType.Error);
				pollErrorStatus(error);
			}
		} catch (Exception ex) {
			if (error.getID() == 0) {
				error.ERRSET_ID(65535);
			}
			Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
		}
	}

	/**
	 * Read cmd response ex.
	 *
	 * @param error
	 *            the error
	 * @return true, if successful
	 */
	private boolean readCmdResponseEx(com.zebra.sdk.common.card.comm.internal.Error error) {
		// Unlike readCmdResponse, this never calls pollErrorStatus, which itself calls this
		// method.
		boolean bStatus = false;
		try {
			Response rxData = new Response();
			zxpPrn.sendE2(rxData, error);
			if (error.getID() == 0) {
				bStatus = true;
			} else {
				bStatus = false;
			}
		} catch (Exception ex) {
			if (error.getID() == 0) {
				error.ERRSET_ID(65535);
			}
			Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
		}
		return bStatus;
	}

	/**
	 * Release mutexes.
	 */
	private void releaseMutexes() {
		// Releases mutex before symMutex, the reverse of acquireMutexes. Each unlock has its own
		// try, so a failure on one still lets the other be released. Only locks whose flag is 1
		// are touched, so repeated calls do nothing more.
		try {
			if (getMutexLockedFlag() == 1) {
				mutex.unlock();
				setMutexLockedFlag(0);
			}
		} catch (Exception ex) {
			Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
		}

		try {
			if (getSymMutexLockedFlag() == 1) {
				symMutex.unlock();
				setSymMutexLockedFlag(0);
			}
		} catch (Exception ex) {
			Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
		}
	}

	/**
	 * Reprint last job.
	 * @param copies - the number of copies to reprint
	 * @param error - the error object to use
	 */
	public void reprintLastJob(int copies, com.zebra.sdk.common.card.comm.internal.Error error) {
		// Needs lastJobVars with a positive job_id; otherwise error 13003 is set. copies_requested
		// is overwritten on lastJobVars itself before a copy is queued.
		int job_id = 0;

		job_id = lastJobVars.jobSettings.size() == 0 ? 0 : Integer.parseInt(lastJobVars.jobSettings.get("job_id"));
		if (job_id > 0) {
			lastJobVars.jobSettings.put("copies_requested", Integer.toString(copies));
			lastJobVars.jobSettings.put("copies_completed", "0");
			JobVariables jobVar = new JobVariables();
			jobVar = lastJobVars.clone();
			jobVar.jobImageData = lastJobVars.jobImageData.clone();
			jobVar.jobSettings = zxpPrn.copyJobSettingsMap(lastJobVars.jobSettings);

			// add lastjob to job queue and update job status
			synchronized (jobQueue) {
				jobQueue.add(jobVar);
			}
			try {
				updateJobStatus(job_id, "processing", 0, 0, copies, "", "", "");
			} catch (ZebraCardException ex) {
				error.ERRSET_DESC(65535, ex.getLocalizedMessage());
			}
		} else {
			error.ERRSET_DESC(13003, "No job available for reprint.");
		}
	}

	/**
	 * Send command.
	 *
	 * @param cmd
	 *            the cmd
	 * @param error
	 *            the error
	 * @param bNewLine
	 *            the b new line
	 */
	private void sendCommand(String cmd, com.zebra.sdk.common.card.comm.internal.Error error, boolean bNewLine) {
		try {
			// Does nothing once error is set, so a chain of sendCommand calls stops sending at the
			// first failure and the caller checks the error once at the end.
			if (error.getID() == 0) {
				String cmdStr = "";
				if (bNewLine) {
					// ESC starts every command and CR ends it when bNewLine is set; "IS 2" becomes
					// six bytes 27 'I' 'S' ' ' '2' 13. Header commands pass false because
					// sendImageData adds the CR after the image bytes.
					cmdStr = String.format(Locale.US, "%c%s%c", 27,cmd,13);
				} else {
					cmdStr = String.format(Locale.US, "%c%s", 27,cmd);
				}
				byte[] aBytes;
				// ISO-8859-1 maps each char to one byte, so cmdStr.length() equals the byte count
				// passed to writeData.
				aBytes = cmdStr.getBytes("ISO-8859-1");
				zxpPrn.writeData(aBytes, cmdStr.length(), error);
			}
		} catch (Exception ex) {
			if (error.getID() == 0) {
				error.ERRSET_ID(65535);
			}
			Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
		}
	}

	/**
	 * Send half panel command.
	 *
	 * @param sRibbonDesc
	 *            the s ribbon desc
	 * @param sOffsetFront
	 *            the s offset front
	 * @param sOffsetBack
	 *            the s offset back
	 * @param error
	 *            the error
	 */
	private void sendHalfPanelCommand(String sRibbonDesc, String sOffsetFront, String sOffsetBack, com.zebra.sdk.common.card.comm.internal.Error error) {
		if (hasImageData()) {
			// Only HALF and THIRD ribbons with image data send the half-panel offsets.
			if (sRibbonDesc.contains("HALF") || sRibbonDesc.contains("THIRD")) {
				Response rxData = new Response();
				zxpPrn.setHalfPanelOffset(sOffsetFront, sOffsetBack, rxData, error);
			}
		}
	}

	/**
	 * Send image data.
	 *
	 * @param aBytes
	 *            the a bytes
	 * @param error
	 *            the error
	 */
	private void sendImageData(byte[] aBytes, com.zebra.sdk.common.card.comm.internal.Error error) {
		try {
			// The payload is the image bytes plus a trailing CR, sent in 4096-byte chunks; a
			// 10000-byte image becomes 10001 bytes sent as 4096, 4096 and 1809.
			byte[] cmdBytes = new byte[aBytes.length + 1];

			System.arraycopy(aBytes, 0, cmdBytes, 0, aBytes.length);
			cmdBytes[cmdBytes.length - 1] = 13;
			int len = cmdBytes.length;
			int ndx = 0;
			int blkSize = 4096;
			int bytesRead = 0;
			byte[] bytes = new byte[blkSize];

			// send bytes to printer
			while (len > 0) {
				// build a fixed 4K block to send
				byte[] block = new byte[blkSize];

				// if last block is less than
				// block size then resize block
				if (len >= blkSize) {
					bytesRead = blkSize;
					// Each block buffer is 4096 bytes long, but only bytesRead of it is written.
					System.arraycopy(cmdBytes, blkSize * ndx, block, 0, blkSize);
					ndx++;
				} else {
					bytesRead = len;
					System.arraycopy(cmdBytes, blkSize * ndx, block, 0, len);
				}

				zxpPrn.writeData(block, bytesRead, error);

				if (error.getID() != 0) {
					// Throwing the error object jumps to the catch below, which keeps its device
					// ID instead of setting 65535.
					throw error;
				}

				len -= blkSize;
			}
		} catch (Exception ex) {
			if (error.getID() == 0) {
				error.ERRSET_ID(65535);
			}
			Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
		}
	}

	/**
	 * Send job init commands.
	 *
	 * @param error
	 *            the error
	 */
	private void sendJobInitCommands(com.zebra.sdk.common.card.comm.internal.Error error) {
		try {
			// The JOB command is sent only if MASTER went out without error.
			sendCommand("MASTER", error, true);
			if (error.getID() == 0) {
				String sJobCmd;
				sJobCmd = buildJobCommand();
				if (!sJobCmd.isEmpty()) {
					sendCommand(sJobCmd, error, true);
				}
			}
		} catch (Exception ex) {
			if (error.getID() == 0) {
				error.ERRSET_ID(65535);
			}
			Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
		}
	}

	/**
	 * Send mono size command.
	 *
	 * @param sRibbonDesc
	 *            the s ribbon desc
	 * @param ePrintType
	 *            the e print type
	 * @param error
	 *            the error
	 */
	private void sendMonoSizeCommand(String sRibbonDesc, PrintType ePrintType, com.zebra.sdk.common.card.comm.internal.Error error) {
		// Applies only to MONO ribbons with image data. The High print types select "1", all
		// others "0".
		if (hasImageData() && sRibbonDesc.compareToIgnoreCase("MONO") == 0) {
			String monoPrintMode = "";

			switch (ePrintType) {
			case MonoWhiteHigh:
			case MonoKHigh:
				monoPrintMode = "1";
				break;
			case MonoK:
			case MonoWhite:
				monoPrintMode = "0";
				break;
			default:
				monoPrintMode = "0";
				break;
			}

			Response rxData = new Response();
			zxpPrn.setMonoSize(monoPrintMode, rxData, error);
		}
	}

	/**
	 * Sets the active job.
	 *
	 * @param nActiveJob
	 *            the new active job
	 */
	private void setActiveJob(int nActiveJob) {
		activeJobID.set(nActiveJob);
	}

	/**
	 * Sets the ATM mode.
	 *
	 * @param error
	 *            the error
	 * @throws SettingsException 
	 * @throws NumberFormatException 
	 */
	private void setATMMode(com.zebra.sdk.common.card.comm.internal.Error error) throws NumberFormatException, SettingsException {
		// card.atm_mode must parse as an integer. Returns early unless the source is ATM with mode
		// other than 1, Feeder with mode other than 0, or AutoDetect with mode other than 2;
		// otherwise the feed mode matching the source is set.
		ATMMode iATMMode = ATMMode.fromInteger(Integer.parseInt(((ZxpSettings)settings).getSettingById("card.atm_mode", error).getValue()));
		CardSource eCardSource = CardSource.fromString(jobVars.jobSettings.get("card.source"));

		// device is already in correct mode, return
		if (!(eCardSource == CardSource.ATM && iATMMode.getValue() != 1) && (!(eCardSource == CardSource.Feeder && iATMMode.getValue() != 0) && !(eCardSource == CardSource.AutoDetect && iATMMode.getValue() != 2))) {
			return;
		}

		// set the ATM feed mode to match the card source
		Response rxData = new Response();
		if (eCardSource == CardSource.ATM) {
			zxpPrn.setATMFeedMode(Integer.toString(ATMMode.ATM.getValue()), rxData, error);
		} else if (eCardSource == CardSource.Feeder) {
			zxpPrn.setATMFeedMode(Integer.toString(ATMMode.Feeder.getValue()), rxData, error);
		} else if (eCardSource == CardSource.AutoDetect) {
			zxpPrn.setATMFeedMode(Integer.toString(ATMMode.Auto.getValue()), rxData, error);
		}
	}

	/**
	 * Sets the eject on read error.
	 *
	 * @param sEreOffOn
	 *            the s ere off on
	 * @param error
	 *            the error
	 * @param alarmStatus_1
	 *            the alarm status_1
	 */
	private void setEjectOnReadError(int sEreOffOn, com.zebra.sdk.common.card.comm.internal.Error error, String alarmStatus_1) {
		Response rxData = new Response();
		zxpPrn.setMagEreMode(Integer.toString(sEreOffOn), rxData, error);
		if (error.getID() != 0) {
			Debug.print(String.format("ProcessJob::setEjectOnReadError - error:%d", error.getID()), DataLogType.Error);
			pollErrorStatus(error, alarmStatus_1, "", "");
		}
	}

	/**
	 * Sets the job cancel flag.
	 *
	 * @param jobID
	 *            the new job cancel flag
	 */
	public void setJobCancelFlag(int jobID) {
		// Matching queued jobs are removed first, then cancelActionID tells the running job to
		// stop at its next check. The call then blocks, polling every 100 ms with no timeout,
		// while jobID is the active job. A jobID of 0 cancels everything but returns at once, and
		// so does an id that is not active. With no active job, 0 leaves the flag alone, as only
		// the end of a job clears it.
		cancelPendingJobs(jobID);
		if (jobID != 0 || getActiveJob() != 0) {
			cancelActionID = jobID;
		}
		long lJobID = jobID;
		while (lJobID == getActiveJob() && (lJobID != 0 || jobID != 0)) {
			Debug.print(String.format("Waiting for job %d to cancel", lJobID), DataLogType.Debug);
			wait(100);
		}
	}

	/**
	 * Sets the job resume flag.
	 */
	public void setJobResumeFlag() {
		resumeJob = true;
	}

	/**
	 * Sets the mag coercivity.
	 *
	 * @param eCoercivity
	 *            the new mag coercivity
	 * @param error
	 *            the error
	 * @param alarmStatus_1
	 *            the alarm status_1
	 */
	private void setMagCoercivity(CoercivityType eCoercivity, com.zebra.sdk.common.card.comm.internal.Error error, String alarmStatus_1) {
		// Low coercivity selects "0", every other type "1".
		String sCoercivityMode = "1";
		if (eCoercivity == CoercivityType.Low) {
			sCoercivityMode = "0";
		}

		Response rxData = new Response();
		zxpPrn.setMagCoercivity(sCoercivityMode, rxData, error);
		if (error.getID() != 0) {
			Debug.print(String.format("ProcessJob::setMagCoercivity - error:%d", error.getID()), DataLogType.Error);
			pollErrorStatus(error, alarmStatus_1, "", "");
		}
	}

	/**
	 * Sets the mag encode type.
	 *
	 * @param eEncodeType
	 *            the new mag encode type
	 * @param error
	 *            the error
	 * @param alarmStatus_1
	 *            the alarm status_1
	 */
	private void setMagEncodeType(EncodingType eEncodeType, com.zebra.sdk.common.card.comm.internal.Error error, String alarmStatus_1) {
		String sEncodeType = "1";
		// JIS selects "0", every other type "1"; JIS jobs also skip the density commands.
		if (eEncodeType == EncodingType.JIS) {
			sEncodeType = "0";
		}

		Response rxData = new Response();
		zxpPrn.setMagEncodeType(sEncodeType, rxData, error);
		if (error.getID() != 0) {
			Debug.print(String.format("ProcessJob::setMagEncodeType - error:%d", error.getID()), DataLogType.Error);
			pollErrorStatus(error, alarmStatus_1, "", "");
		}
	}

	/**
	 * Sets the mag verify.
	 *
	 * @param bViewRead
	 *            the b view read
	 * @param error
	 *            the error
	 * @param alarmStatus_1
	 *            the alarm status_1
	 */
	private void setMagVerify(boolean bViewRead, com.zebra.sdk.common.card.comm.internal.Error error, String alarmStatus_1) {
		String sViewMode = "1";
		if (!bViewRead) {
			sViewMode = "0";
		}

		Response rxData = new Response();
		zxpPrn.setMagVerify(sViewMode, rxData, error);
		if (error.getID() != 0) {
			Debug.print(String.format("ProcessJob::setMagVerify - error:%d", error.getID()), DataLogType.Error);
			pollErrorStatus(error, alarmStatus_1, "", "");
		}
	}

	/**
	 * Sets the mag track density.
	 *
	 * @param trackNum
	 *            the track num
	 * @param trackDens
	 *            the track dens
	 * @param error
	 *            the error
	 * @param alarmStatus_1
	 *            the alarm status_1
	 */
	private void setMagTrackDensity(TrackNumber trackNum, String trackDens, com.zebra.sdk.common.card.comm.internal.Error error, String alarmStatus_1) {
		Response rxData = new Response();
		zxpPrn.setMagTrackDensity(trackNum, trackDens, rxData, error);
		if (error.getID() != 0) {
			Debug.print(String.format("ProcessJob::setMagTrackDensity - error:%d", error.getID()), DataLogType.Error);
			pollErrorStatus(error, alarmStatus_1, "", "");
		}
	}

	/**
	 * Sets the mutex locked flag.
	 *
	 * @param flag
	 *            the new mutex locked flag
	 */
	private void setMutexLockedFlag(int flag) {
		mutexLocked.set(flag);
	}

	/**
	 * Sets the stop job thread flag.
	 *
	 * @param flag
	 *            the new stop job thread flag
	 */
	private void setStopJobThreadFlag(int flag) {
		stopThread.set(flag);
	}

	/**
	 * Sets the sym mutex locked flag.
	 *
	 * @param flag
	 *            the new sym mutex locked flag
	 */
	private void setSymMutexLockedFlag(int flag) {
		symLocked.set(flag);
	}

	/**
	 * Start job thread.
	 *
	 * @return true, if successful
	 */
	public boolean startJobThread() {
		// A daemon thread, so an idle job thread does not keep the JVM alive. threadRunning is set
		// here and cleared when the thread leaves processJob, so a second call starts no second
		// thread. The stop flag is cleared before the thread starts, so a stop that follows at
		// once is kept.
		boolean bSuccess = true;
		try {
			if (!threadRunning) {
				threadRunning = true;
				setStopJobThreadFlag(0);
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							processJob();
						} catch (com.zebra.sdk.common.card.comm.internal.Error ex) {
							Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
						} finally {
							threadRunning = false;
						}
					}
				});
				t.setDaemon(true);
				t.start();
				bSuccess = true;
			}

		} catch (Exception ex) {
			bSuccess = false;
			Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
		}
		return bSuccess;
	}

	/**
	 * Stop job thread.
	 *
	 * @return true, if successful
	 */
	public boolean stopJobThread() {
		// Waits at most MAX_THREAD_TIMEOUT for the thread to end, after the job it is running. A
		// timeout is only logged, and mutexCleanUp runs either way.
		boolean bSuccess = true;
		try {
			setStopJobThreadFlag(1);

			// wait for the job loop to exit
			long timeoutAt = System.currentTimeMillis() + MAX_THREAD_TIMEOUT;
			while (threadRunning == true) {
				wait(100);
				if (System.currentTimeMillis() > timeoutAt) {
					throw new TimeoutException("Timeout waiting for job thread to exit.");
				}
			}
		} catch (Exception ex) {
			Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
		}

		// release the mutex resources
		mutexCleanUp();
		return bSuccess;
	}

	/**
	 * Synch card.
	 *
	 * @param error
	 *            the error
	 * @param alarmStatus_3
	 *            the alarm status_3
	 */
	private void synchCard(com.zebra.sdk.common.card.comm.internal.Error error, String alarmStatus_3) {
		Response rxData = new Response();
		zxpPrn.synchCard(rxData, error);
		if (error.getID() != 0) {
			Debug.print(String.format("ProcessJob::synchCard - error:%d", error.getID()), DataLogType.Error);
			pollErrorStatus(error, "", "", alarmStatus_3);
		}
	}

	/**
	 * Unload contact card.
	 *
	 * @param error
	 *            the error
	 * @param alarmStatus_2
	 *            the alarm status_2
	 */
	private void unloadContactCard(com.zebra.sdk.common.card.comm.internal.Error error, String alarmStatus_2) {
		Response rxData = new Response();
		zxpPrn.unloadContactSmartcard(rxData, error);
		if (error.getID() != 0) {
			Debug.print(String.format("ProcessJob::unloadContactSmartcard - error:%d", error.getID()), DataLogType.Error);
			pollErrorStatus(error, "", alarmStatus_2, "");
		}
	}

	/**
	 * Update job status.
	 *
	 * @param jobID
	 *            the job id
	 * @param status
	 *            the status
	 * @param err
	 *            the err
	 * @param completedQty
	 *            the completed qty
	 * @param requestedQty
	 *            the requested qty
	 * @param almSt1
	 *            the alm st1
	 * @param almSt2
	 *            the alm st2
	 * @param almSt3
	 *            the alm st3
	 * @throws ZebraCardException
	 *             the zebra card exception
	 */
	private void updateJobStatus(int jobID, String status, int err, int completedQty, int requestedQty, String almSt1, String almSt2, String almSt3) throws ZebraCardException {
		// Every status update from every ProcessJob passes through one lock with a fixed name.
		// setJobStatus failures are only logged.
		Mutex guard = new Mutex("Global_ZXP3-AtomicOperation-UpdateJobStatus");
		try // critical region
		{
			guard.lock();

			com.zebra.sdk.common.card.comm.internal.Error error = new com.zebra.sdk.common.card.comm.internal.Error();
			zxpPrn.setJobStatus(jobID, status, err, completedQty, requestedQty, almSt1, almSt2, almSt3, error);
			if (error.getID() != 0) {
				Debug.print(String.format("ProcessJob::updateJobStatus - err:%d", error.getID()), DataLogType.Error);
			}
		} catch (Exception ex) {
			Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
		}
		guard.unlock();
	}

	/**
	 * Wait for pending job.
	 */
	private void waitForPendingJob() {
		// Polls every 100 ms until a job or reprint is ready or a stop is requested.
		while (true) {
			try {
				// An empty lastJobVars settings map or a job_id of 0 means there is nothing to
				// reprint.
				int job_id = lastJobVars.jobSettings.size() == 0 ? 0 : Integer.parseInt(lastJobVars.jobSettings.get("job_id"));

				// if jobs are available get first job
				if (!jobQueue.isEmpty()) {
					// A pending reprint is served before the queue head, which stays queued.
					if (reprintJob && job_id > 0) {
						reprintJob = false;
						jobVars = new JobVariables();
						jobVars = lastJobVars.clone();
						jobVars.jobImageData = lastJobVars.jobImageData.clone();
						jobVars.jobSettings = zxpPrn.copyJobSettingsMap(lastJobVars.jobSettings);
						break;
					}
					JobVariables jobVar;
					synchronized (jobQueue) {
						jobVar = jobQueue.poll();
					}
					jobVars = new JobVariables();
					// The dequeued job is copied, image data and settings included, so updates
					// such as copies_completed go to jobVars and not to the queued object.
					jobVars = jobVar.clone();
					jobVars.jobImageData = jobVar.jobImageData.clone();
					jobVars.jobSettings = zxpPrn.copyJobSettingsMap(jobVar.jobSettings);
					break;
				} else if (reprintJob && job_id > 0) {
					reprintJob = false;
					// With an empty queue the reprint is queued and reported as processing;
					// reprintJob is now false, so the next pass dequeues and copies it like any
					// other job.
					synchronized (jobQueue) {
						jobQueue.add(lastJobVars);
					}
					updateJobStatus(job_id, "processing", 0, 0, Integer.parseInt(lastJobVars.jobSettings.get("copies_requested")), "", "", "");
				}

				// Returns on a stop request with jobVars unchanged; processJob checks the flag
				// again before using it.
				if (getStopJobThreadFlag() == 1) {
					break;
				}
				wait(100);
			} catch (Exception ex) {
				Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
			}
		}
	}
}
