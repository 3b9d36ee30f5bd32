/*
 * Runs queued card jobs one at a time on a background daemon thread and reports each job's
 * progress through zxpPrn.setJobStatus. Callers queue work with addJobToQueue or reprintLastJob,
 * start the worker with startJobThread and end it with stopJobThread. processJob takes each job
 * into jobVars through waitForPendingJob and then, once per copy, sets up the device, feeds and
 * optionally parks a smart card, encodes or reads the stripe, prints the panels the ribbon needs,
 * and ejects or holds the card. Two named mutexes are held while the device is driven and released
 * while an alarm or a smart-card pause waits. Cancel, resume and reprint requests reach the worker
 * only through shared fields that it checks between steps, and every access to jobQueue is
 * synchronized on this object.
 */
package com.zebra.sdk.zxp.job.internal;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.comm.internal.CardError;
import com.zebra.sdk.common.card.enumerations.ATMMode;
import com.zebra.sdk.common.card.enumerations.CardDestination;
import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.CardSource;
import com.zebra.sdk.common.card.enumerations.CoercivityType;
import com.zebra.sdk.common.card.enumerations.DataSource;
import com.zebra.sdk.common.card.enumerations.MagEncodingType;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.enumerations.SmartCardType;
import com.zebra.sdk.common.card.enumerations.TrackNumber;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.mutex.internal.Mutex;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.settings.SettingsProvider;
import com.zebra.sdk.util.internal.Sleeper;
import com.zebra.sdk.zxp.comm.internal.Helpers;
import com.zebra.sdk.zxp.comm.internal.ZXPBase;
import com.zebra.sdk.zxp.comm.internal.ZXPPrn;
import com.zebra.sdk.zxp.settings.internal.ZxpSettings;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each instance serves one zxpPrn and its settings; the two mutexes are built lazily from that
 * printer's connection the first time processJob runs.
 */
public class ProcessJob {

	private final AtomicInteger stopThread = new AtomicInteger();		//flag to stop the job processing thread		
	private final AtomicInteger mutexLocked = new AtomicInteger();	//flag indicating if mutex is locked
	private final AtomicInteger symLocked = new AtomicInteger();		//flag indicating if a system mutex is locked
	private final AtomicInteger activeJobID = new AtomicInteger();	//job that is currently being processed
	private final Queue<ZxpJobVariables> jobQueue = new LinkedList<ZxpJobVariables>();//queue of pending jobs
	private ZXPPrn zxpPrn = null;								//parent object calling this handler
	private ZxpJobVariables jobVars = new ZxpJobVariables();	//variables to be used for this job only
	private ZxpJobVariables lastJobVars = new ZxpJobVariables();//variables from the last printed job
	private SettingsProvider settings = null;					//printer settings
	private boolean reprintJob = false;							//flag indicating that next processed job is a reprint
	private boolean retryJob = false;							//flag indicating that next processed job is a retry
	private int cancelActionID = -1;							//value indicating the desired action when setting to cancel flag. 0 == cancel all pending jobs, 1+ == cancel job with matching ID.
	private Mutex symMutex = null;								//device mutex, named after the connection
	private Mutex mutex = null;									//atomic operation mutex, named after the connection
	private boolean resumeJob = false;                          //flag indicating the desired state of resuming a job if it's in the job alarm handling state
	public boolean threadRunning = false;						//flag indicating if the process job thread is running 	
		
	private final int MAX_THREAD_TIMEOUT = 30000;

	public ProcessJob(ZXPPrn zxpPrn, SettingsProvider settings)
	{
		this.zxpPrn = zxpPrn;
		this.settings = settings;
	}

	/**
	 * Takes the device mutex (symMutex) before the atomic-operation mutex and reports true only
	 * once both flags are set. When neither is held, the first call locks symMutex and returns
	 * false without touching mutex; the callers' retry loops sleep 100 ms and the second call
	 * locks mutex and returns true. With both already held it returns true at once, so repeated
	 * calls do nothing. The flags, not the Mutex objects, record what this instance holds.
	 */
	private boolean acquireMutexes() throws ConnectionException
	{
		boolean gotLock = false;
		if(getSymMutexLockedFlag() == 1 && getMutexLockedFlag() == 1)
		{
			gotLock = true;
		}
		else
		{
			if(getSymMutexLockedFlag() == 0)
			{
				symMutex.lock();
				setSymMutexLockedFlag(1);
			}
			else
				gotLock = true;

			if(gotLock)
			{
				if(getMutexLockedFlag() ==0)
				{
					mutex.lock();
					setMutexLockedFlag(1);
					gotLock = true;
				}
				else
					gotLock = true;
			}
		}
		return gotLock;
	}
	/**
	 * Looks the job up in zxpPrn.jobVarMap by ID, queues that same map entry, and reports it as
	 * processing with zero copies done out of copies_requested. Returns false for an unknown ID or
	 * when any exception is thrown. Synchronized on this, like every other access to jobQueue.
	 */
	public synchronized boolean addJobToQueue(int jobID)
	{
		boolean result = false;
		
		try {
			if(!zxpPrn.jobVarMap.containsKey(jobID))
			{
				result = false;
			}
			else
			{
				ZxpJobVariables jobvars = zxpPrn.jobVarMap.get(jobID);
								
				if(jobQueue.offer(jobvars))
				{
					result = true;
					int copies = Integer.parseInt(jobvars.jobSettings.get("copies_requested"));
					updateJobStatus(jobID, "processing", 0, 0, copies, "", "", "");
				}
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
	
	/**
	 * Sends one track to the device buffer as the track's getValue, a space and the data. Null or
	 * empty data sends nothing and returns false, so processMagEncode skips that track; otherwise
	 * the result is true only when loadMagTrackBuffer leaves a zero error ID.
	 */
	private boolean bufferMagData(TrackNumber trackNumber, String data, CardError cardError) throws ConnectionException 
	{
		String postBuff;
		boolean result = false;
    	
    	if((data == null) || data.isEmpty())
			return result;
    	
    	postBuff = String.format("%d %s", trackNumber.getValue(), data);
		ZXPBase.Response response = new ZXPBase.Response();
    	zxpPrn.loadMagTrackBuffer(postBuff, response, cardError);
    	if(cardError.getID() == 0)
    		result = true;
    	
    	return result;
    }

	/**
	 * Picks the JOB argument from the job settings: single-sided (dual_sided missing or not "yes")
	 * gives "JOB 0", dual-sided gives "JOB 1", and dual-sided in the YMCKO multi-flip layout gives
	 * "JOB 2". The result is never empty, so sendJobInitCommands always sends it.
	 */
	private String buildJobCommand()
	{
		String retval = "JOB ";
		boolean dualPrint = false;
		
		if(jobVars.jobSettings.containsKey("dual_sided"))
			dualPrint = jobVars.jobSettings.get("dual_sided").equals("yes");
		
		if(dualPrint == false)
			retval = retval.concat("0");
		else if(dualPrint == true && isMultiFlipRequired()==false)
			retval = retval.concat("1");
		else
			retval = retval.concat("2");
		
		return retval;
	}
	/**
	 * Used when a job ends in error or is cancelled: reopens the device if it is closed, drops
	 * queued image data, flushes the mag read/write buffers and ejects the card. Error IDs left by
	 * these steps are cleared at the end, so callers must read the ID they want to report before
	 * calling this.
	 */
	private void cancelActiveJob(CardError cardError) throws ConnectionException, SettingsException, ZebraCardException 
	{
		if(!zxpPrn.isOpen())
			openDevice(cardError);
		/* Flush any pending image data.
		 */
		flushImageBuffers(cardError);
		/* Issue a flush to cancel any pending mag ops.
		 */
		flushMagRWBuffers(cardError);
		/* Eject the card.  The return status is ignored.
		 */  
		ejectCard(cardError);
		cardError.clear();
	}
	/**
	 * Removes queued jobs that have not started and reports each as cancelled_by_user with its
	 * completed and requested copy counts. ID 0 empties the whole queue; any other ID removes only
	 * the first queued job whose job_id matches and then stops.
	 */
	private synchronized void cancelPendingJobs(int jobID)
    {
    	String strStatus = "cancelled_by_user";
    	int copies = 0;
    	boolean found = false;
    	ZxpJobVariables jobvars = null;
    	
    	for(int i = 0; i < jobQueue.size(); i++)
    	{
    		jobvars = null;
    		
    		// Polling the head shrinks the queue, so i is stepped back to stay at 0. With three
    		// queued jobs: poll (size 2, i back to 0), poll (size 1), poll (size 0), and the loop
    		// ends with the queue empty.
    		if(jobID == 0)
    		{     
    			jobvars =  jobQueue.poll();
    			i--;
    		}
    		else 
    		{
    			if(jobID == Integer.parseInt(((LinkedList<ZxpJobVariables>) jobQueue).get(i).jobSettings.get("job_id")))
    			{
    				jobvars = ((LinkedList<ZxpJobVariables>) jobQueue).get(i);
    				((LinkedList<ZxpJobVariables>) jobQueue).remove(i);
    				found = true;
    			}
    		}
    			
    		// A failed status report or a non-numeric value in the removed job's settings is
    		// ignored; the job stays removed.
    		if(jobID == 0 || found == true)
    		{
    			try
            	{
    				copies = Integer.parseInt(jobvars.jobSettings.get("job_id"));
    				int copiesReq = Integer.parseInt(jobvars.jobSettings.get("copies_requested"));
    				int copiesCmp = Integer.parseInt(jobvars.jobSettings.get("copies_completed"));
    				updateJobStatus(copies, strStatus, 0, copiesCmp, copiesReq, "", "", "");
            	}
            	catch(Exception e){}
    		}
    		
    		if(found == true)
    		{
    			break;
    		}
    	}
    }

	/**
	 * Asks the device for its status; the result lands in cardError and checkForError may throw
	 * for it. processJob still tests the error ID afterwards.
	 */
	private void checkDeviceStatus(CardError cardError) throws ConnectionException, SettingsException, ZebraCardException 
	{
		ZXPBase.Response tempResponse = new ZXPBase.Response();

		zxpPrn.getDeviceStatus(tempResponse, cardError);

		Helpers.checkForError(cardError, new ZXPBase.Response()); //check the card error object for error messages.
	}

	/**
	 * cancelActionID is -1 when no cancel is pending, 0 to cancel every job, or a single job ID.
	 * With cancelActionID 5, job 5 returns true and job 6 false; with 0 every job returns true.
	 */
	private boolean checkForJobCancel(int jobNum)
	{
		boolean result = false;

		if(cancelActionID == 0 || cancelActionID == jobNum)
			result = true;

		return result;
	}
	private void ejectCard(CardError cardError) throws ConnectionException
	{
		ZXPBase.Response responseCommand = new ZXPBase.Response();
		zxpPrn.ejectCard(responseCommand, cardError);
	}
	/**
	 * Only errors that Helpers classes as alarm codes are waited out in pollErrorStatus, tagged
	 * with the mag status; any other error stays in cardError for processJob's checks.
	 */
	private void encodeMag(CardError cardError, String strStatus) throws ConnectionException, SettingsException, ZebraCardException
	{
		ZXPBase.Response responseCommand = new ZXPBase.Response();
		zxpPrn.encodeMag(responseCommand, cardError);
		
		if (cardError.getID() != 0) {
			if (Helpers.isErrorCodeAlarmCode(cardError.getID())) {
				pollErrorStatus(cardError, strStatus, "", "");
			}
		}
	}
	
	/**
	 * A contact card is taken out of the contact station. A contactless card is synched only when
	 * mag encoding or printing still follows for this card.
	 */
	private void endSmartCard(SmartCardType smartCardType, CardError cardError) throws ConnectionException, SettingsException, ZebraCardException 
	{
		if (smartCardType == SmartCardType.Contact)
			unloadContactCard(cardError, "");
		else if(smartCardType == SmartCardType.Contactless)
			if(hasMagData() || hasImageData())
				synchCard(cardError, "");
	}
	
	/**
	 * A nonzero error from the flip is waited out in pollErrorStatus, which returns once the
	 * device answers cleanly or the job is cancelled; loadCard, the station loads and the buffer
	 * flush use the same pattern.
	 */
	private void flipCard(CardError cardError) throws ConnectionException, SettingsException, ZebraCardException 
	{
		ZXPBase.Response responseCommand = new ZXPBase.Response();
		zxpPrn.flipCard(responseCommand, cardError);
		
		if (cardError.getID() != 0) {
			pollErrorStatus(cardError);
		}
	}
	
	/**
	 * Sends both flush variants, "$F" then "F", through one response object; neither result is
	 * checked here.
	 */
	private void flushImageBuffers(CardError cardError) throws ConnectionException 
	{
		ZXPBase.Response responseCommand = new ZXPBase.Response();
		zxpPrn.flushImageBuffer("$F",responseCommand, cardError);
		zxpPrn.flushImageBuffer("F",responseCommand, cardError);
	}
	
	private void flushMagRWBuffers(CardError cardError) throws ConnectionException, SettingsException, ZebraCardException 
	{
		ZXPBase.Response responseCommand = new ZXPBase.Response();
		zxpPrn.flushMagRWBuffers(responseCommand, cardError);
		
		if (cardError.getID() != 0) {
			pollErrorStatus(cardError);
		}
	}
	/**
	 * 0 means no job is active; processJob sets it for each job and resets it in its finally
	 * block.
	 */
	public int getActiveJob()
	{
		return activeJobID.get();
	}
	private int getMutexLockedFlag()
	{
		return mutexLocked.get();
	}
	public synchronized int getPendingJobCount()
	{
		return jobQueue.size();
	}
	private int getStopJobThreadFlag()
	{
		return stopThread.get();
	}
	private int getSymMutexLockedFlag()
	{
		return symLocked.get();
	}
	/**
	 * True when any panel on either side, Y, M, C, K or O, has a positive length. Jobs without
	 * image data skip printing, the mono size command and half-panel setup.
	 */
	private boolean hasImageData()
	{
		boolean result = false;
		
		if(jobVars.jobImageData.frontYDataLen > 0 || jobVars.jobImageData.frontMDataLen > 0 || jobVars.jobImageData.frontCDataLen > 0 || jobVars.jobImageData.frontKDataLen > 0 || jobVars.jobImageData.frontODataLen > 0)
			result = true;
		
		if(jobVars.jobImageData.backYDataLen > 0 || jobVars.jobImageData.backMDataLen > 0 || jobVars.jobImageData.backCDataLen > 0 || jobVars.jobImageData.backKDataLen > 0 || jobVars.jobImageData.backODataLen > 0) 
			result = true;
		
		return result;
	}
	/**
	 * True when any of the three mag.trackN.data settings exists and is non-empty; any exception
	 * is treated as no data.
	 */
	private boolean hasMagData()
	{
		boolean result = false;
		
		try
		{
			if((jobVars.jobSettings.containsKey("mag.track1.data") && jobVars.jobSettings.get("mag.track1.data").isEmpty() == false) || 
			   (jobVars.jobSettings.containsKey("mag.track2.data") && jobVars.jobSettings.get("mag.track2.data").isEmpty() == false) ||
			   (jobVars.jobSettings.containsKey("mag.track3.data") && jobVars.jobSettings.get("mag.track3.data").isEmpty() == false))
				result = true;
		}
		catch(Exception e){}
		
		return result;
	}
	private void loadCard(CardError cardError) throws ConnectionException, SettingsException, ZebraCardException 
	{
		ZXPBase.Response responseCommand = new ZXPBase.Response();
		zxpPrn.loadCard(responseCommand, cardError);
		
		if (cardError.getID() != 0) {
			pollErrorStatus(cardError);
		}
	}
	private void loadContactCard(CardError cardError) throws ConnectionException, SettingsException, ZebraCardException 
	{
		ZXPBase.Response responseCommand = new ZXPBase.Response();
		zxpPrn.loadContactSmartcard(responseCommand, cardError);
		
		if (cardError.getID() != 0) {
			pollErrorStatus(cardError);
		}
	}
	private void loadContactlessCard(CardError cardError) throws ConnectionException, SettingsException, ZebraCardException 
	{
		ZXPBase.Response responseCommand = new ZXPBase.Response();
		zxpPrn.loadContactlessSmartcard(responseCommand, cardError);
		
		if (cardError.getID() != 0) {
			pollErrorStatus(cardError);
		}
	}

	/**
	 * A nonzero error other than 9105 counts as a read failure and is left in cardError. Error
	 * 9105 and zero are cleared and treated as success, so the text that was read is stored.
	 */
	private boolean magReadError(CardError cardError) 
	{
		boolean result = false;
		
		if(cardError.getID() != 0 && cardError.getID() != 9105)
			result = true;
		else
			cardError.clear();
		
		return result;
	}
	/**
	 * True only for a YMCKO ribbon when the front has overlay but no black and the back has black
	 * alone, with no Y, M or C. That layout prints black on the back between two flips through
	 * printYMCOK, and the job command becomes "JOB 2".
	 */
	private boolean isMultiFlipRequired()
	{
		boolean retval = false;
		
		if(jobVars.jobSettings.get("media_info.ribbon.description").equalsIgnoreCase("YMCKO"))
		{
			if((jobVars.jobImageData.frontKDataLen == 0) && (jobVars.jobImageData.frontODataLen > 0))
			{
				if(jobVars.jobImageData.backYDataLen == 0 &&
				   jobVars.jobImageData.backMDataLen == 0 &&
				   jobVars.jobImageData.backCDataLen == 0 &&
				   jobVars.jobImageData.backKDataLen > 0)
					retval = true;
			}
		}
		
		return retval;
	}
	/**
	 * Releases in the same order as releaseMutexes, atomic mutex then device mutex, and nulls both
	 * references so the next processJob builds new Mutex objects from the current connection. An
	 * unlock failure is ignored and the reference is still dropped.
	 */
	private void mutexCleanUp()
	{
		try
		{
			if(mutex != null)
			{
				try
				{
					if(getMutexLockedFlag() == 1)
					{
						mutex.unlock();
						setMutexLockedFlag(0);
					}
				}
				catch(Exception e){}

				mutex = null;
			}
		}
		catch(Exception e){}
		
		try
		{
			if(symMutex != null)
			{
				try
				{
					if(getSymMutexLockedFlag() == 1)
					{
						symMutex.unlock();
						setSymMutexLockedFlag(0);
					}
				}
				catch(Exception e){}

				symMutex = null;
			}
		}
		catch(Exception e){}
	}
	private void openDevice(CardError cardError) throws ConnectionException, ZebraCardException
	{
		/* Open the device.  The device status flag is returned in the cardError object.
		 */
		zxpPrn.open((short)9100, false, cardError, false);
		//check for a device error
		Helpers.checkForError(cardError, new ZXPBase.Response()); //See if the response has any error.  throw exception if needed	
	}
	private void pollErrorStatus(CardError cardError) throws ZebraCardException, ConnectionException, SettingsException
	{
		pollErrorStatus(cardError, "", "", "");
	}
	/**
	 * Waits out a device alarm. Each pass rereads job_id and the copy counts, stops at once if the
	 * job is cancelled, and asks the device for the last command's result. A clean answer reports
	 * in_progress and returns. An error releases both mutexes, reports alarm_handling with the
	 * error ID and the three sub-statuses, sleeps 500 ms, retakes the mutexes and asks again, so
	 * only success or cancel ends the loop. A non-numeric ID or count becomes a SettingsException.
	 */
	private void pollErrorStatus(CardError cardError, String strStatusMag, String strStatusSmartContact, String strStatusSmartContactless) throws ConnectionException, SettingsException 
	{
		int jobNum = 0, copies = 0, copiesCmpl = 0;
		boolean responseOk = true;

		try
		{
			do
			{
				jobNum =  Integer.parseInt(jobVars.jobSettings.get("job_id"));
				copies = Integer.parseInt(jobVars.jobSettings.get("copies_requested"));
				copiesCmpl = Integer.parseInt(jobVars.jobSettings.get("copies_completed"));

				if(checkForJobCancel(jobNum) == true)
				{
					break;
				}

				responseOk = readCmdResponseEx(cardError);

				if(responseOk == false)
				{
					//release the mutexes while the alarm is pending
					releaseMutexes();
					updateJobStatus(jobNum, "alarm_handling", cardError.getID(), copiesCmpl, copies, strStatusMag, strStatusSmartContact, strStatusSmartContactless);
					Sleeper.sleep(500);

					while(acquireMutexes() == false)
					{
						Sleeper.sleep(100);
					}

					if(checkForJobCancel(jobNum) == true)
						break;
				}
				else
				{
					updateJobStatus(jobNum, "in_progress", cardError.getID(), copiesCmpl, copies, strStatusMag, strStatusSmartContact, strStatusSmartContactless);
					break;
				}
			}while(1==1);
		}
		catch(NumberFormatException e)
		{
			throw new SettingsException(e.getLocalizedMessage(), e);
		}
	}
	/**
	 * Classifies the ribbon by name, ignoring case: YMCKO, YMCKOK, HALF, HALF_YMCKOKO and
	 * THIRD_YMCKOK use the full YMCKO sequence, MONO prints only K, and KRO or KDO print K or Kd
	 * then O. Any other name prints nothing. Returns at once when there is no image data. In the
	 * single-flip layouts the back side is printed only when dualPrint is set and the front left a
	 * zero error ID.
	 */
	private void printCard(CardError cardError) throws IOException, ConnectionException, SettingsException, ZebraCardException 
	{
		boolean dualPrint = false, ymckK = false, halfYmckkO = false, 
				thirdYmckkO = false, monoBlack = false, kro = false, kdo = false, multiFlip = false;
		
		if(hasImageData() == false)
			return;
		
		String ribbonName = jobVars.jobSettings.get("media_info.ribbon.description");
		int jobNum =  Integer.parseInt(jobVars.jobSettings.get("job_id"));
		
		dualPrint = jobVars.jobSettings.get("dual_sided").equals("yes");

    	if(ribbonName.equalsIgnoreCase("YMCKO") || ribbonName.equalsIgnoreCase("YMCKOK"))
			ymckK = true;
    	else if(ribbonName.equalsIgnoreCase("HALF") || ribbonName.equalsIgnoreCase("HALF_YMCKOKO"))
    		halfYmckkO = true;
    	else if(ribbonName.equalsIgnoreCase("THIRD_YMCKOK"))
			thirdYmckkO = true;
    	else if(ribbonName.equalsIgnoreCase("MONO"))
    		monoBlack = true;
    	else if(ribbonName.equalsIgnoreCase("KDO"))
    		kdo = true;
    	else if(ribbonName.equalsIgnoreCase("KRO"))
    		kro = true;
		
    	// The multi-flip layout only arises for a YMCKO ribbon, which sets ymckK, so printYMCOK
    	// handles it and no single-flip path runs.
    	if(isMultiFlipRequired() == true)
    	{
    		multiFlip = true;
    		if(ymckK == true)
    		{
    			if(multiFlip == true)
    				printYMCOK(jobNum, cardError);
    		}
    	}
    	else
    	{
    		if (monoBlack == true) {
				if (jobVars.jobImageData.frontKDataLen > 0) {
					long duration = 30;

					// Black-only ribbon: front K runs with duration 30, or 10 on a dual-sided job;
					// the back always gets 30.
					if (dualPrint)
						duration = 10;

					printKPanel(CardSide.Front, duration, cardError);
				}

				if (cardError.getID() == 0) {
					if (jobVars.jobImageData.backKDataLen > 0 && dualPrint) {
						flipCard(cardError);

						if (checkForJobCancel(jobNum) == false)
							printKPanel(CardSide.Back, 30, cardError);
					}
				}
			} else if (ymckK == true || halfYmckkO == true || thirdYmckkO == true) {
				printYMCKO(jobNum, CardSide.Front, dualPrint, cardError);

				if (cardError.getID() == 0) {
					if (checkForJobCancel(jobNum) == false) {
						if (dualPrint) {
							flipCard(cardError);

							if (checkForJobCancel(jobNum) == false)
								printYMCKO(jobNum, CardSide.Back, dualPrint,
										cardError);
						}
					}
				}
			} else if (kro == true || kdo == true) {
				// kroTmp is 1 when the ribbon name contains "KRO": that ribbon prints the K panel
				// with duration 20, while KDO prints the Kd panel. The front overlay runs only
				// when front black data exists and uses 30, or 10 on a dual-sided job; the back
				// overlay uses 30.
				int kroTmp = 0;
				
				if (ribbonName.indexOf("KRO") != -1)
					kroTmp = 1;
				
				if (jobVars.jobImageData.frontKDataLen > 0) {
					if (kroTmp != 0)
						printKPanel(CardSide.Front, 20, cardError);
					else
						printKdPanel(CardSide.Front, cardError);
					
					if (cardError.getID() == 0) {
						if (jobVars.jobImageData.frontODataLen > 0) {
							long duration = 30;
							
							if (dualPrint)
								duration = 10;
							
							printOPanel(jobNum, CardSide.Front, duration,
									cardError);
						}
					}
				}
				
				if (cardError.getID() == 0) {
					if (jobVars.jobImageData.backKDataLen > 0 && dualPrint) {
						flipCard(cardError);

						if (checkForJobCancel(jobNum) == false) {
							if (kroTmp!=0)
								printKPanel(CardSide.Back, 20, cardError);
							else
								printKdPanel(CardSide.Back, cardError);
							
							if (cardError.getID() == 0) {
								if (jobVars.jobImageData.backODataLen > 0)
									printOPanel(jobNum, CardSide.Back, 30,
											cardError);
							}
						}
					}
				}
			}
    	}
	}
	/**
	 * C follows the same send sequence as the other colour panels: a GS header naming panel 2, the
	 * front or back C bytes, one command-response read, then "IS 2". The read and the IS command
	 * are each skipped once the job is cancelled.
	 */
	private void printCPanel(CardSide cardSide, CardError cardError) throws IOException, ConnectionException, SettingsException, ZebraCardException 
	{
		/* Only send the panel when there is image data for the requested side.
		 */
		if(cardSide == CardSide.Front && jobVars.jobImageData.frontCDataLen > 0 || cardSide == CardSide.Back && jobVars.jobImageData.backCDataLen > 0) 
		{				
			sendCommand("GS 2 32 0 0 1024 640 ", cardError, false);
			
			if(cardSide == CardSide.Front)
				sendImageData(jobVars.jobImageData.frontCData.array(), cardError);
			else 
				sendImageData(jobVars.jobImageData.backCData.array(), cardError);
			
			int jobNum =  Integer.parseInt(jobVars.jobSettings.get("job_id"));
							
			if(checkForJobCancel(jobNum) == false)
			{
				readCmdResponse(cardError);
				
				if(checkForJobCancel(jobNum) == false)
					sendCommand("IS 2", cardError, true);	
			}
		}
	}
	/**
	 * Kd uses panel 3 and, like printKPanel, sends a bare "F" command before its header.
	 */
	private void printKdPanel(CardSide cardSide, CardError cardError) throws IOException, ConnectionException, SettingsException, ZebraCardException 
	{
		/* Only send the panel when there is image data for the requested side.
		 */
		if(cardSide == CardSide.Front && jobVars.jobImageData.frontKDataLen > 0 || cardSide == CardSide.Back && jobVars.jobImageData.backKDataLen > 0) 
		{ 
			sendCommand("F", cardError, true);					
			sendCommand("GS 3 32 0 0 1024 640 ", cardError, false);
			
			if(cardSide == CardSide.Front) 
				sendImageData(jobVars.jobImageData.frontKData.array(), cardError);
			else 
				sendImageData(jobVars.jobImageData.backKData.array(), cardError);
			
			/* Display the Kd panel.
			 */
			int jobNum =  Integer.parseInt(jobVars.jobSettings.get("job_id"));
			
			if(checkForJobCancel(jobNum) == false)
			{
				readCmdResponse(cardError);
				
				if(checkForJobCancel(jobNum) == false)
					sendCommand("IS 3", cardError, true);	
			}
		}
	}
	/**
	 * Unlike the colour panels, K covers only its side's mono column range: the header's x offset
	 * is the start position and its width is end minus start. With frontMonoStartPos 100 and
	 * frontMonoEndPos 900 the header is "GS 4 32 100 0 800 640 ". The display command is "I" with
	 * the caller's duration rather than "IS".
	 */
	private void printKPanel(CardSide cardSide, long duration, CardError cardError) throws IOException, ConnectionException, SettingsException, ZebraCardException 
	{
		/* Only send the panel when there is image data for the requested side.
		 */
		if(cardSide == CardSide.Front && jobVars.jobImageData.frontKDataLen > 0 || cardSide == CardSide.Back && jobVars.jobImageData.backKDataLen > 0) 
		{ 
			sendCommand("F", cardError, true);
			
			long xOff = 0, width = 0;
			
			if(cardSide == CardSide.Front)
			{
				xOff = jobVars.jobImageData.frontMonoStartPos;
				width = jobVars.jobImageData.frontMonoEndPos - jobVars.jobImageData.frontMonoStartPos;
			}
			else
			{
				xOff = jobVars.jobImageData.backMonoStartPos;
				width = jobVars.jobImageData.backMonoEndPos - jobVars.jobImageData.backMonoStartPos;
			}
			
			sendCommand(String.format("GS 4 32 %d 0 %d 640 ", xOff, width), cardError, false);
			
			if(cardSide == CardSide.Front)
				sendImageData(jobVars.jobImageData.frontKData.array(), cardError);
			else 
				sendImageData(jobVars.jobImageData.backKData.array(), cardError);

			
			/* Display the K panel.
			 */
			int jobNum =  Integer.parseInt(jobVars.jobSettings.get("job_id"));

			if(checkForJobCancel(jobNum) == false)
			{
				readCmdResponse(cardError);
				
				if(checkForJobCancel(jobNum) == false)
					sendCommand(String.format("I %d", duration), cardError, true);	
			}
		}
	}
	
	/* This method will format and send the M-Panel image data to the device.
	 */
	private void printMPanel(int jobNum, CardSide cardSide, CardError cardError) throws UnsupportedEncodingException , ConnectionException, SettingsException, ZebraCardException 
	{
		/* Only send the panel when there is image data for the requested side.
		 */
		if((cardSide == CardSide.Front && jobVars.jobImageData.frontMDataLen > 0) || 
		   (cardSide == CardSide.Back && jobVars.jobImageData.backMDataLen > 0)) 
		{ 	
			sendCommand("GS 1 32 0 0 1024 640 ", cardError, false);
			
			if(cardSide == CardSide.Front) 
				sendImageData(jobVars.jobImageData.frontMData.array(), cardError);
			else 
				sendImageData(jobVars.jobImageData.backMData.array(), cardError);
			
			/* Display the M panel.
			 */
			if(checkForJobCancel(jobNum) == false)
			{
				readCmdResponse(cardError);
				
				if(checkForJobCancel(jobNum) == false)
					sendCommand("IS 1", cardError, true);	
			}
		}
	}
	/**
	 * Overlay uses panel 5 and the display command "IV" with the caller's duration; callers pass
	 * 10 or 30.
	 */
	private void printOPanel(int jobNum, CardSide cardSide, long duration, CardError cardError) throws UnsupportedEncodingException, ConnectionException, SettingsException, ZebraCardException
	{
		/* if there is no data for the requested side, lets not do anything
		 */
		if(cardSide == CardSide.Front && jobVars.jobImageData.frontODataLen > 0 || cardSide == CardSide.Back && jobVars.jobImageData.backODataLen > 0) 
		{ 
			sendCommand("GS 5 32 0 0 1024 640 ", cardError, false);

			if(cardSide == CardSide.Front) 
				sendImageData(jobVars.jobImageData.frontOData.array(), cardError);
			else 
				sendImageData(jobVars.jobImageData.backOData.array(), cardError);

			if(checkForJobCancel(jobNum) == false)
			{
				readCmdResponse(cardError);
		
				if(checkForJobCancel(jobNum) == false)
					sendCommand(String.format("IV %d", duration), cardError, true);	

			}
		}
	}
	/**
	 * Prints Y, M, C, K and O for one side, with a cancel check between panels. K gets 10 when the
	 * job is dual-sided or this side has overlay data, else 30; O gets 10 only on the front of a
	 * dual-sided job, else 30. A single-sided front with overlay prints K at 10 and O at 30.
	 */
	private void printYMCKO(int jobNum, CardSide cardSide, boolean dualSide, CardError cardError) throws IOException, ConnectionException, SettingsException, ZebraCardException 
	{
		printYPanel(jobNum, cardSide, cardError);

		if(checkForJobCancel(jobNum) == false)
		{
			printMPanel(jobNum, cardSide, cardError);
			
			if(checkForJobCancel(jobNum) == false)
			{
				printCPanel(cardSide, cardError);

				long kDur = 30;

				if(dualSide == true || (cardSide == CardSide.Front && jobVars.jobImageData.frontODataLen > 0) || (cardSide == CardSide.Back && jobVars.jobImageData.backODataLen > 0))
					kDur = 10;

				if(checkForJobCancel(jobNum) == false)
				{
					printKPanel(cardSide, kDur, cardError);

					long oDur = 30;

					if(dualSide == true && cardSide == CardSide.Front)
						oDur = 10;
					
					if(checkForJobCancel(jobNum) == false)
						printOPanel(jobNum, cardSide, oDur, cardError);
				}
			}
		}
	}
	/**
	 * Order for the layout isMultiFlipRequired detects: front Y, M, C; flip; back K at 10; flip
	 * back; front O at 30. A cancel check precedes every step after the first.
	 */
	private void printYMCOK(int jobNum, CardError cardError) throws IOException, ConnectionException, SettingsException, ZebraCardException
	{
		printYPanel(jobNum, CardSide.Front, cardError);

		if(checkForJobCancel(jobNum) == false)
		{
			printMPanel(jobNum, CardSide.Front, cardError);
			
			if(checkForJobCancel(jobNum) == false)
			{
				printCPanel(CardSide.Front, cardError);
	
				if(checkForJobCancel(jobNum) == false)
				{
					flipCard(cardError);
					
					if(checkForJobCancel(jobNum) == false)
					{
						printKPanel(CardSide.Back, 10, cardError);
						
						if(checkForJobCancel(jobNum) == false)
						{
							flipCard(cardError);
							
							if(checkForJobCancel(jobNum) == false)
								printOPanel(jobNum, CardSide.Front, 30, cardError);
						}
					}
				}
			}
		}
	}
	/**
	 * Y is panel 0 and is the first panel in both YMCKO sequences.
	 */
	private void printYPanel(int jobNum, CardSide cardSide, CardError cardError) throws IOException, ConnectionException, SettingsException, ZebraCardException 
	{
		/* Only send the panel when there is image data for the requested side.
		 */
		if((cardSide == CardSide.Front && jobVars.jobImageData.frontYDataLen > 0) || 
		   (cardSide == CardSide.Back && jobVars.jobImageData.backYDataLen > 0))
		{ 	
			sendCommand( "GS 0 32 0 0 1024 640 ", cardError, false);
			
			if(cardSide == CardSide.Front) 
				sendImageData(jobVars.jobImageData.frontYData.array(), cardError);
			else 
				sendImageData(jobVars.jobImageData.backYData.array(), cardError);
			
			/* Display the Y panel.
			 */
			if(checkForJobCancel(jobNum) == false)
			{
				readCmdResponse(cardError);
				
				if(checkForJobCancel(jobNum) == false)
					sendCommand("IS 0", cardError, true);	
			}
		}
	}
	/**
	 * Worker loop run on startJobThread's thread until the stop flag is set. For each job taken by
	 * waitForPendingJob it marks the job active, holds both mutexes and repeats the per-card steps
	 * once per copy. It then reports done_ok, done_error or a cancel or retry status, and the
	 * finally block clears the active job, closes the device stream, releases the mutexes and
	 * clears any cancel request.
	 */
	void processJob() throws Exception 
	{
		if(symMutex == null)
		{
			String deviceAddress = zxpPrn.getConnection().toString();
			symMutex = new Mutex("Global_ZXP3-Mutex-" + deviceAddress);
		}
		
		if(mutex == null)
		{
			String friendlyName = zxpPrn.getConnection().getSimpleConnectionName();
			mutex = new Mutex("Global_ZXP3-AtomicOperation-" + friendlyName);
		}
		
		// Reset here so acquireMutexes locks both mutexes from scratch for the first job.
		setMutexLockedFlag(0);
		setSymMutexLockedFlag(0);

		while(getStopJobThreadFlag() == 0) 
		{
			waitForPendingJob();
			
			// waitForPendingJob also returns when the stop flag is set; no job was taken then, so
			// the loop ends without using jobVars.
			if(getStopJobThreadFlag() == 1)
				break;

			//get the current job id.  we also need this for error reporting.
			int jobNum =  Integer.parseInt(jobVars.jobSettings.get("job_id"));
			//set the active job status
			setActiveJob(jobNum);
			
			int copies = 0, copiesCmp = 0;
			CardError cardError = new CardError();
			String strStatusMag = "";
			String strStatusSmartContact = "";
			String strStatusSmartContactless = "";

			try
			{
				// Usually two passes: the first takes the device mutex, the second the atomic
				// mutex (see acquireMutexes).
				while(acquireMutexes() == false)
				{
					Sleeper.sleep(100);
				}
				
				//set when an alarm raised while delivering the card could not be cleared
				boolean unresolvedAlarm = false;
				
				//get the current job properties
				String ribbonName = jobVars.jobSettings.get("media_info.ribbon.description");
				String offsetFront = jobVars.jobSettings.get("offset_front");
				String offsetBack = jobVars.jobSettings.get("offset_back");
				// A missing print_type means PrintType.Color. A valueOf or parseInt failure on
				// these settings throws and ends in the generic handler below with a done_error
				// status.
				PrintType printType = PrintType.Color;
				
				if(jobVars.jobSettings.containsKey("print_type"))
					printType = PrintType.valueOf(jobVars.jobSettings.get("print_type"));
				
				CardSource cardSource = CardSource.fromString(jobVars.jobSettings.get("card.source"));
				CardDestination cardDest = CardDestination.valueOf(jobVars.jobSettings.get("card.destination"));
				boolean deleteAfter = jobVars.jobSettings.get("delete_after").equalsIgnoreCase("yes");
				boolean encodeMagOnly = jobVars.jobSettings.get("mag_only").equalsIgnoreCase("yes");
				
				copies = Integer.parseInt(jobVars.jobSettings.get("copies_requested"));
				copiesCmp = Integer.parseInt(jobVars.jobSettings.get("copies_completed"));
				
				EnumSet<DataSource> magDataSrc = getDataSource();
				
				// A job cancelled before its first card is reported and skipped; continue still
				// runs the finally block, which releases the mutexes and resets cancelActionID.
				if(checkForJobCancel(jobNum) == true)
				{
					updateJobStatus(jobNum, "cancelled_by_user", cardError.getID(), copiesCmp, copies, strStatusMag, strStatusSmartContact, strStatusSmartContactless);
					continue;
				}
				
				//result of the most recent cancel check
				boolean cancelled = false;
				
				// One pass per card. Most steps are followed by a cancel check and a nonzero-error
				// check; breaking out leaves cancelled and cardError describing why, for the
				// outcome choice after the loop.
				do
				{
					cardError.clear(); //this variable will be used to check and display all errors.
					
					cancelled = checkForJobCancel(jobNum);
					if(cancelled == true)
						break;
					
					updateJobStatus(jobNum, "in_progress", cardError.getID(), copiesCmp, copies, strStatusMag, strStatusSmartContact, strStatusSmartContactless);
					
					cancelled = checkForJobCancel(jobNum);
					if(cancelled == true)
						break;
					
					//issue open device command
					openDevice(cardError);
					//check the device status flag
					checkDeviceStatus(cardError);
					//check for errors 
					if(cardError.getID() != 0)
						break;
					
					//issue the mono size command
					sendMonoSizeCommand(ribbonName, printType, cardError);
					
					cancelled = checkForJobCancel(jobNum);
					if(cancelled == true || cardError.getID() != 0)
						break;
					
					//enable and disable print optimization
					sendPrintOptimizationCommand(cardError);

					cancelled = checkForJobCancel(jobNum);
					if(cancelled == true || cardError.getID() != 0)
						break;
					
					// Feed order depends on the source. For a non-Internal source with a smart
					// card the card is loaded before the smart-card step and JOB and half-panel
					// setup follow; without a smart card the setup comes first and the card is
					// loaded afterwards. The Internal source never calls loadCard here.
					boolean hasSmartCard = hasSmartcardJob();

					//set the correct mode and prefeed the card if needed
					if(cardSource != CardSource.Internal)
					{
						//make sure the printer feed mode matches the requested card source
						setATMMode(cardError);
						
						cancelled = checkForJobCancel(jobNum);
						if(cancelled == true || cardError.getID() != 0)
							break;
						
						//issue the master control command
						sendMasterCommand(cardError);
						
						if(hasSmartCard == true)
						{
							loadCard(cardError);

							cancelled = checkForJobCancel(jobNum);
							if(cancelled == true || cardError.getID() != 0)
								break;
							
							processSmartCard(cardError);

							cancelled = checkForJobCancel(jobNum);
							if(cancelled == true || cardError.getID() != 0)
								break;
						}
												
						sendJobInitCommands(cardError);
						//send the half panel setting here
						sendHalfPanelCommand(ribbonName, offsetFront, offsetBack, cardError);
												
						if(hasSmartCard == false)
						{
							loadCard(cardError);

							cancelled = checkForJobCancel(jobNum);
							if(cancelled == true || cardError.getID() != 0)
								break;
						}
						
						updateJobStatus(jobNum, "in_progress", cardError.getID(), copiesCmp, copies, strStatusMag, strStatusSmartContact, strStatusSmartContactless);
					}
					else
					{
						//this is the cardsource internal mode.  if there is a smart card job, process it here.
						sendMasterCommand(cardError);
						
						if(hasSmartCard == true)
						{
							processSmartCard(cardError);

							cancelled = checkForJobCancel(jobNum);
							if(cancelled == true || cardError.getID() != 0)
								break;
						}								
						
						sendJobInitCommands(cardError);
						//send the half panel setting here
						sendHalfPanelCommand(ribbonName, offsetFront, offsetBack, cardError);
					}
					
					cancelled = checkForJobCancel(jobNum);
					if(cancelled == true || cardError.getID() != 0)
						break;
					
					processMag(magDataSrc, encodeMagOnly, cardError);
					
					cancelled = checkForJobCancel(jobNum);
					if(cancelled == true || cardError.getID() != 0)
						break;
					
					//begin printing + lamination based on the ribbon type.
					printCard(cardError);

					cancelled = checkForJobCancel(jobNum);
					if(cancelled == true || cardError.getID() != 0)
						break;
					
					pollErrorStatus(cardError);
					
					cancelled = checkForJobCancel(jobNum);
					if(cancelled == true || cardError.getID() != 0)
						break;
					
					// Every case ends with a switch break, so control reaches the stream close and
					// the copy counter below whether the card was held or ejected.
					switch(cardDest)
					{
						case Hold:
							ZXPBase.Response response = new ZXPBase.Response();
							zxpPrn.synchCard(response, cardError);

							if(cardError.getID() == 0)
							{
								updateJobStatus(jobNum, "in_progress", cardError.getID(), copiesCmp, copies, strStatusMag, strStatusSmartContact, strStatusSmartContactless);
								break;
							}
							
							pollErrorStatus(cardError);
							
							cancelled = checkForJobCancel(jobNum);
							// A leftover error without a cancel marks the alarm as unresolved,
							// which routes the job to processCanceledJob after the loop.
							if(cancelled == false && cardError.getID() != 0)
								unresolvedAlarm = true;
							break;
						default:
							updateJobStatus(jobNum, "ejecting_eject", cardError.getID(), copiesCmp, copies, strStatusMag, strStatusSmartContact, strStatusSmartContactless);
							ejectCard(cardError);
							
							// For an ATM source, error 7039 after the eject is cleared and the
							// card counts as delivered.
							if(cardSource == CardSource.ATM && cardError.getID() == 7039)
								cardError.clear(); 
							
							//only errors 7025 and 7039 need alarm handling after the eject
							if(cardError.getID() != 7025 && cardError.getID() != 7039)
							{
								// A zero error takes this branch too, so ejecting_eject is
								// reported a second time for a clean eject.
								cardError.clear();
								updateJobStatus(jobNum, "ejecting_eject", cardError.getID(), copiesCmp, copies, strStatusMag, strStatusSmartContact, strStatusSmartContactless);
								break;
							}
							
							pollErrorStatus(cardError);
							
							cancelled = checkForJobCancel(jobNum);
							if(cancelled == false && cardError.getID() != 0)
								unresolvedAlarm = true;
							break;
					}
					
					zxpPrn.closeDeviceStream();
					
					// copies_completed is written back into jobVars after each card, so status
					// reports and reprint snapshots see it. With copies_requested 3 the loop runs
					// three times; with 0 it still runs once, because the test comes after the
					// first card.
					jobVars.jobSettings.put("copies_completed", Integer.toString(++copiesCmp));
					//the job is complete, we already printed the full quantity.  Exit the loop to go and clean up
					if(copiesCmp >= copies)
						break;
					
				}while(1 == 1);
				
				// Three outcomes: a clean finish; an error without cancel; or a cancel or
				// unresolved alarm, which processCanceledJob turns into a cancel reason or, on
				// retry, a rerun.
				if(cardError.getID() == 0 && cancelled == false && unresolvedAlarm == false)
				{
					handlePrefeedForNonPrintJob(cardError);
					
					// Keeping the job makes it the reprint source; with delete_after set, job_id
					// "0" in lastJobVars means there is nothing to reprint.
					if(deleteAfter == false)
						storeLastJob(jobNum, deleteAfter);
					else
						lastJobVars.jobSettings.put("job_id", "0");
 					
					if(cardSource == CardSource.ATM && cardError.getID() == 7039)
						cardError.clear(); 
					
					updateJobStatus(jobNum, "done_ok", cardError.getID(), copiesCmp, copies, strStatusMag, strStatusSmartContact, strStatusSmartContactless);
				}
				else if(cancelled == false && unresolvedAlarm == false)
				{
					// The reason is read first because cancelActiveJob clears cardError.
					int reason = cardError.getID();
					cancelActiveJob(cardError);
					updateJobStatus(jobNum, "done_error", reason, copiesCmp, copies, "", "", "");
					
					//if the job failed, we do not want to hold the job information for reprint
					lastJobVars.jobSettings.put("job_id", "0");
					
					handlePrefeedForNonPrintJob(cardError);
				}
				else
				{
					// The job is reported in_progress without sub-statuses, then with the reason
					// from processCanceledJob, before the card is flushed and ejected.
					updateJobStatus(jobNum, "in_progress", cardError.getID(), copiesCmp, copies, "", "", "");
					String reasonStr = processCanceledJob(cardError, cancelled);
					updateJobStatus(jobNum, reasonStr, cardError.getID(), copiesCmp, copies, strStatusMag, strStatusSmartContact, strStatusSmartContactless);
					cancelActiveJob(cardError);
					handlePrefeedForNonPrintJob(cardError);
				}
				
				// When retryJob is set it becomes reprintJob, so waitForPendingJob next runs
				// lastJobVars instead of the queue head.
				if(retryJob == true)
				{
					retryJob = false;
					reprintJob = true;
				}
			}
			catch(ConnectionException ex)
			{
				// A connection failure is reported as cancelled_by_error with error 65004,
				// whatever cardError holds.
				updateJobStatus(jobNum, "cancelled_by_error", 65004, copiesCmp, copies, strStatusMag, strStatusSmartContact, strStatusSmartContactless);
			}
			catch(Exception exEx)
			{
				// Other failures report done_error with the exception message, or its class name
				// when the message is null, in parentheses.
				String exceptionName = exEx.getMessage();
				if (exceptionName == null) {
					exceptionName = exEx.getClass().getSimpleName();
				}
				updateJobStatus(jobNum, "done_error (" + exceptionName + ")", cardError.getID(), copiesCmp, copies, strStatusMag, strStatusSmartContact, strStatusSmartContactless);
			}
			//close the device stream and release the mutexes.
			finally
			{
				setActiveJob(0);
				
				zxpPrn.closeDeviceStream();
				releaseMutexes();
				// Clearing the cancel request here keeps a cancel aimed at this job from affecting
				// the next one.
				cancelActionID = -1;
			}
		}
		
		// Once the stop flag ends the loop, any mutex still marked as held is unlocked; the
		// finally block has normally released both already.
		if(getMutexLockedFlag() == 1)
		{
			mutex.unlock();
			setMutexLockedFlag(0);
		}
		
		if(getSymMutexLockedFlag() == 1)
		{
			symMutex.unlock();
			setSymMutexLockedFlag(0);
		}
		
		setActiveJob(0);
	}
	/**
	 * Chooses the status for a job that stopped on a cancel or an unresolved alarm. Without a
	 * retry it returns cancelled_by_user or cancelled_by_error and clears the reprint source by
	 * setting job_id to "0". With retryJob set it clears the error, resets copies_completed to 0,
	 * makes this job the reprint source and returns processing, so processJob later runs it again
	 * from the first copy.
	 */
	protected String processCanceledJob(CardError cardError, boolean cancelByUser)
	{
		String reason = null;
		
		if(retryJob == false)
		{
			if(cancelByUser == true)
			{
				reason = "cancelled_by_user";
			}
			else
			{
				reason = "cancelled_by_error";
			}
			lastJobVars.jobSettings.put("job_id", "0");
		}
		else
		{
			cardError.clear();
			reason = "processing";
			jobVars.jobSettings.put("copies_completed", "0");
			lastJobVars = new ZxpJobVariables();
			lastJobVars = jobVars.clone();
			lastJobVars.jobImageData = jobVars.jobImageData.clone();
			lastJobVars.jobSettings = zxpPrn.copyJobSettingsMap(jobVars.jobSettings);
		}
		return reason;
	}
	/**
	 * After a mag-only or smartcard-only job whose card is ejected, loads the next card when the
	 * card.prefeed_mode setting reads 1; other numbers do nothing. The device is reopened first if
	 * it is not open. A non-numeric setting value becomes a SettingsException.
	 */
	protected void handlePrefeedForNonPrintJob(CardError cardError) throws ConnectionException, SettingsException, ZebraCardException 
	{
		CardDestination cardDest = CardDestination.valueOf(jobVars.jobSettings.get("card.destination"));
		boolean encodeMagOnly = jobVars.jobSettings.get("mag_only").equalsIgnoreCase("yes");
		boolean scOnly = jobVars.jobSettings.get("smartcard_only").equalsIgnoreCase("yes");
		EnumSet<DataSource> magDataSrc = getDataSource();
		
		//the job is doing a non-print job that will have the card eject to the feed position.  See if optional 
		//printer prefeed is enabled and load the card into the eject position.
		if((encodeMagOnly == true || (encodeMagOnly == true && !magDataSrc.contains(DataSource.None)) ||  scOnly == true) && cardDest == CardDestination.Eject)
		{
			String prefeedValue = ((ZxpSettings)settings).getSettingById("card.prefeed_mode", cardError).getValue(); //get if the setting is enabled/disabled
			try
			{
				if(Integer.parseInt(prefeedValue) == 1)
				{
					if(zxpPrn.isOpen() == false)
						openDevice(cardError);
					
					ZXPBase.Response responseCommand = new ZXPBase.Response();
					
					zxpPrn.loadCard(responseCommand, cardError);
				}
			}
			catch(NumberFormatException e)
			{
				throw new SettingsException(e.getLocalizedMessage(), e);
			}
		}
	}
	/**
	 * Snapshots the running job into lastJobVars from clone, a cloned image set and
	 * copyJobSettingsMap; reprintLastJob and waitForPendingJob read it later.
	 */
	protected void storeLastJob(int jobNum, boolean deleteAfter)
	{
		lastJobVars = new ZxpJobVariables();
		lastJobVars = jobVars.clone(); 
		lastJobVars.jobImageData = jobVars.jobImageData.clone(); 
		lastJobVars.jobSettings = zxpPrn.copyJobSettingsMap(jobVars.jobSettings);
	}
	/**
	 * Treats the data_source setting as a bit mask: each DataSource whose getValue shares a bit
	 * with it is included. A setting of 0 gives an empty set; a non-numeric one throws
	 * NumberFormatException.
	 */
	private EnumSet<DataSource> getDataSource()
	{
		int iMagDataSrc = Integer.parseInt(jobVars.jobSettings.get("data_source"));
		EnumSet<DataSource> magDataSource = EnumSet.noneOf(DataSource.class);

		for (DataSource dataSrc : DataSource.values())
		{
			if( (iMagDataSrc & dataSrc.getValue()) != 0)
				magDataSource.add(dataSrc);
		}

		return magDataSource;
	}

	/**
	 * Encoding wins: if any track data is present the job encodes, and a read happens only for a
	 * mag-only job whose sources do not include None. Otherwise nothing is done.
	 */
	private void processMag(EnumSet<DataSource> magDataSrc, boolean encodeOnly, CardError cardError) throws ConnectionException, SettingsException, ZebraCardException 
	{
		//Process the mag encode and or reading.
		if(hasMagData())
		{
			processMagEncode(cardError);
		}
		else if(encodeOnly == true && magDataSrc.contains(DataSource.None) == false)
		{
			processMagRead(magDataSrc, cardError);
		}
	}
	/**
	 * Reports encoding, flushes the mag buffers, sets verify, coercivity and encoding type, sets
	 * the three track densities unless the type is JIS, buffers each track, and encodes only when
	 * at least one track was buffered. Each setter waits out errors in pollErrorStatus with the
	 * encoding status. Cancel checks after the flush, after setup and after the encode return
	 * early with cardError as it stands.
	 */
	private void processMagEncode(CardError cardError) throws ConnectionException, SettingsException, ZebraCardException 
	{
		String strStatus = "encoding";
		int copies = 0, copiesCmpl = 0, jobNum =  Integer.parseInt(jobVars.jobSettings.get("job_id"));
		String strReserve = "";
		copies = Integer.parseInt(jobVars.jobSettings.get("copies_requested"));
		copiesCmpl = Integer.parseInt(jobVars.jobSettings.get("copies_completed"));
		
		updateJobStatus(jobNum, "in_progress", cardError.getID(), copiesCmpl, copies, strStatus, strReserve, strReserve);
		
		boolean magVerify = jobVars.jobSettings.get("mag.verify").equalsIgnoreCase("yes");
		CoercivityType magCoercivity = CoercivityType.valueOf(jobVars.jobSettings.get("mag.coercivity"));
		MagEncodingType magEncodeType = MagEncodingType.valueOf(jobVars.jobSettings.get("mag.encoding_type"));
		
		flushMagRWBuffers(cardError);
		
		if(checkForJobCancel(jobNum) == true) 
			return;
		
		//Set verify state
		setMagVerify(magVerify, cardError, strStatus);
		//Set coercivity state
		setMagCoercivity(magCoercivity, cardError, strStatus);
		//Set enc type
		setMagEncodeType(magEncodeType, cardError, strStatus);
		
		if(magEncodeType != MagEncodingType.JIS)
		{
			//Set the density of each track
			setMagTrackDensity(TrackNumber.Track1, jobVars.jobSettings.get("mag.track1.density"), cardError, strStatus);
			setMagTrackDensity(TrackNumber.Track2, jobVars.jobSettings.get("mag.track2.density"), cardError, strStatus);
			setMagTrackDensity(TrackNumber.Track3, jobVars.jobSettings.get("mag.track3.density"), cardError, strStatus);
		}

		if(checkForJobCancel(jobNum) == true) 
			return;

		//Load track data into device
		boolean track1Load = bufferMagData(TrackNumber.Track1, jobVars.jobSettings.get("mag.track1.data"), cardError);
		boolean track2Load = bufferMagData(TrackNumber.Track2, jobVars.jobSettings.get("mag.track2.data"), cardError);
		boolean track3Load = bufferMagData(TrackNumber.Track3, jobVars.jobSettings.get("mag.track3.data"), cardError);
			
		if(track1Load == true || track2Load == true || track3Load == true) 
		{
			//Call encode
			encodeMag(cardError, strStatus);
			
			Sleeper.sleep(100);
			
			if(checkForJobCancel(jobNum) == true) 
				return;
			
			// The mag sub-status is cleared once the encode is done.
			updateJobStatus(jobNum, "in_progress", cardError.getID(), copiesCmpl, copies, "", strReserve, strReserve);
		}
	}
	/**
	 * Reads each requested track and hands all three results to zxpPrn.setReadMagData, with "" for
	 * any track not requested or failed. Eject-on-read-error is set to 0 before reading.
	 */
	private void processMagRead(EnumSet<DataSource> magDataSrc, CardError cardError) throws ConnectionException, SettingsException, ZebraCardException 
	{
		String strStatus = "reading";
		int copies = 0, copiesCmpl = 0, jobNum =  Integer.parseInt(jobVars.jobSettings.get("job_id"));
		String strReserve = "";
		copies = Integer.parseInt(jobVars.jobSettings.get("copies_requested"));
		copiesCmpl = Integer.parseInt(jobVars.jobSettings.get("copies_completed"));
		
		updateJobStatus(jobNum, "in_progress", cardError.getID(), copiesCmpl, copies, strStatus, strReserve, strReserve);
		
		flushMagRWBuffers(cardError);
		//check for errors
		if(checkForJobCancel(jobNum) == true) 
			return;
			
		setEjectOnReadError(0, cardError, strStatus);
		
		if(checkForJobCancel(jobNum) == true) 
			return;
		
		Map<DataSource, String> trackDataMap = getTrackDataMap();
		String trackNum = "";
		
		for(DataSource src : magDataSrc)
		{		
			// Track3 is read as track "3"; every other source uses its getValue as the track
			// number.
			if(src == DataSource.Track3)
				trackNum = Integer.toString(3);
			else
				trackNum = Integer.toString(src.getValue());
			
			ZXPBase.Response responseCommand = new ZXPBase.Response();
			String result = zxpPrn.readMagTrack(trackNum, responseCommand, cardError);
			
			// A failed track stores "" and the loop goes on with the remaining tracks.
			if(magReadError(cardError) == true)
				trackDataMap.put(src, "");      
			else
			{
				trackDataMap.put(src, result);					
			}
		}
		zxpPrn.setReadMagData(jobNum, trackDataMap.get(DataSource.Track1), trackDataMap.get(DataSource.Track2), trackDataMap.get(DataSource.Track3));
	}
	/**
	 * Starts all three tracks at "" in Track1, Track2, Track3 order, so setReadMagData gets a
	 * non-null string for each.
	 */
	private Map<DataSource, String> getTrackDataMap()
	{
		Map<DataSource, String> trackDataMap = new LinkedHashMap<DataSource, String>();
		
		trackDataMap.put(DataSource.Track1, "");
		trackDataMap.put(DataSource.Track2, "");
		trackDataMap.put(DataSource.Track3, "");
		
		return trackDataMap;
	}
	
	/**
	 * True when contact is "yes" or contactless is anything but "None"; a missing key counts as no
	 * smart card.
	 */
	private boolean hasSmartcardJob()
	{
		boolean result = false;
		
		if(jobVars.jobSettings.containsKey("smart_card.contact") && jobVars.jobSettings.get("smart_card.contact").equalsIgnoreCase("yes"))
			result = true;

		if(jobVars.jobSettings.containsKey("smart_card.contactless") && !jobVars.jobSettings.get("smart_card.contactless").equalsIgnoreCase("None"))
			result = true;
		
		return result;
	}
	/**
	 * Moves the card to the contact or contactless station, reports at_station, then releases both
	 * mutexes and waits in 100 ms steps until setJobResumeFlag is called or the job is cancelled.
	 * It then retakes the mutexes, clears the resume flag, finishes the station step and, for a
	 * contact card, flips it unless the job is smartcard-only and ejecting. The finally block
	 * reacquires the mutexes on every exit, returning at once when both are already held.
	 */
	private void processSmartCard(CardError cardError) throws ConnectionException, SettingsException, IOException, ZebraCardException 
	{
		try
		{
			SmartCardType smartCardType = SmartCardType.None;

			if(jobVars.jobSettings.get("smart_card.contact").equalsIgnoreCase("yes"))
				smartCardType = SmartCardType.Contact;

			// When both kinds are requested, contactless wins because this assignment comes
			// second.
			if(!jobVars.jobSettings.get("smart_card.contactless").equalsIgnoreCase("None"))
				smartCardType = SmartCardType.Contactless;

			if(smartCardType == SmartCardType.None)
				return;
			
			String strStatus = "";
			String strStatusSmartContact = "";
			String strStatusSmartContactless = "";
			int copies = 0, copiesCmpl = 0, jobNum =  Integer.parseInt(jobVars.jobSettings.get("job_id"));
			
			copies = Integer.parseInt(jobVars.jobSettings.get("copies_requested"));
			copiesCmpl = Integer.parseInt(jobVars.jobSettings.get("copies_completed"));

			boolean scOnly = jobVars.jobSettings.get("smartcard_only").equalsIgnoreCase("yes");
			CardDestination cardDest = CardDestination.valueOf(jobVars.jobSettings.get("card.destination"));
			
			//move the card to the smart card station
			switch(smartCardType)
			{
				case Contact:
					if(checkForJobCancel(jobNum) == true) 
						return;
					
					loadContactCard(cardError);
					
					if(checkForJobCancel(jobNum) == true) 
						return;
					
					strStatusSmartContact = "at_station";
					break;
		
				case Contactless:
					loadContactlessCard(cardError);
					
					if(checkForJobCancel(jobNum) == true) 
						return;
					
					strStatusSmartContactless = "at_station";
					break;
			}

			if(checkForJobCancel(jobNum) == true) 
				return;
			
			updateJobStatus(jobNum, "in_progress", cardError.getID(), copiesCmpl, copies, strStatus, strStatusSmartContact, strStatusSmartContactless);
			releaseMutexes();
			
			// A cancel also ends the wait by setting resumeJob itself.
			while(resumeJob == false)
			{
				Sleeper.sleep(100);
				
				if(checkForJobCancel(jobNum) == true)
					resumeJob = true;
			}
			
			updateJobStatus(jobNum, "in_progress", cardError.getID(), copiesCmpl, copies, strStatus, strStatusSmartContact, strStatusSmartContactless);
			
			while(acquireMutexes() == false)
			{
				Sleeper.sleep(100);
			}
			
			// Cleared so the next smart-card job waits for its own resume call.
			resumeJob = false;

			if(checkForJobCancel(jobNum) == true) 
				return;
			
			updateJobStatus(jobNum, "in_progress", cardError.getID(), copiesCmpl, copies, strStatus, "", "");

			endSmartCard(smartCardType, cardError);

			if(checkForJobCancel(jobNum) == true) 
				return;
			
			// With a Hold destination the contact card is flipped even on a smartcard-only job.
			if(smartCardType == SmartCardType.Contact && (scOnly == false || cardDest == CardDestination.Hold))
				flipCard(cardError);
	
		}
		finally
		{
			while(acquireMutexes() == false)
			{
				Sleeper.sleep(100);
			}
		}
	}
	/**
	 * Reads the device's answer to the last command through sendE2; a nonzero error goes to
	 * pollErrorStatus, which keeps asking until the answer is clean or the job is cancelled.
	 */
	private void readCmdResponse(CardError cardError) throws ConnectionException, SettingsException, ZebraCardException
	{
		ZXPBase.Response responseCommand = new ZXPBase.Response();
		zxpPrn.sendE2(responseCommand, cardError);
		if (cardError.getID() != 0) {
			pollErrorStatus(cardError);
		}
	}
	/**
	 * One attempt for pollErrorStatus: true when sendE2 leaves a zero error ID, with the error
	 * kept in cardError otherwise.
	 */
	private boolean readCmdResponseEx(CardError cardError) throws ConnectionException
	{
		boolean status = false;
		
		ZXPBase.Response responseCommand = new ZXPBase.Response();
		zxpPrn.sendE2(responseCommand, cardError);
		
		if (cardError.getID() == 0) {
			status = true;
		}
		
		return status;
	}
	/**
	 * Releases in reverse order of acquisition, atomic mutex first, then device mutex. An unlock
	 * failure is ignored and leaves that flag at 1.
	 */
	private void releaseMutexes()
	{
		try
		{
			if(getMutexLockedFlag() == 1)
			{
				mutex.unlock();
				setMutexLockedFlag(0);
			}
		}
		catch(Exception e){}
		
		try
		{
			if(getSymMutexLockedFlag() == 1)
			{
				symMutex.unlock();
				setSymMutexLockedFlag(0);
			}
		}
		catch(Exception e){}
	}
	
	//reprint
	public synchronized void reprintLastJob(int copies, CardError cardError)
    {
    	// There is no job to reprint when the settings are empty or job_id is "0". The new copy
    	// count is also written into lastJobVars, with copies_completed back at 0, and the queued
    	// reprint is a separate copy of it. Error 13003 means nothing to reprint; 65535 means the
    	// status update failed.
    	int jobNum = (lastJobVars.jobSettings.size() == 0) ? 0 : Integer.parseInt(lastJobVars.jobSettings.get("job_id"));

		if(jobNum > 0)
		{
			lastJobVars.jobSettings.put("copies_requested", Integer.toString(copies));
			lastJobVars.jobSettings.put("copies_completed", "0");
			ZxpJobVariables reprintVars = new ZxpJobVariables();
			reprintVars = lastJobVars.clone(); 
			reprintVars.jobImageData = lastJobVars.jobImageData.clone(); 
			reprintVars.jobSettings = zxpPrn.copyJobSettingsMap(lastJobVars.jobSettings);
			
			// The copy joins the back of the queue like any other job.
			jobQueue.add(reprintVars);
			
			try
			{
				updateJobStatus(jobNum, "processing", 0, 0, copies, "", "", "");
			}
			catch(ConnectionException e)
			{
				cardError.ERRSET_DESC(65535, e.getLocalizedMessage());
			}
		}
		else
			cardError.ERRSET_DESC(13003, "No job available for reprint.");
    }	
	/**
	 * Frames a command as ESC, the text and, when returnEscape is set, a carriage return, then
	 * writes its ISO-8859-1 bytes; "IS 2" with returnEscape becomes 6 bytes. The length passed
	 * equals the byte count because ISO-8859-1 writes one byte per character. checkForError may
	 * throw after the write.
	 */
	private void sendCommand(String commandString, CardError cardError, boolean returnEscape) throws ConnectionException, SettingsException, ZebraCardException
	{
		String appendString = "";
		String postCommand;
						
		//format command
		if(returnEscape == true)
			appendString = "\r";
		
		postCommand = String.format("\u001B%s%s", commandString, appendString);
		
		try 
		{
			//send command
			zxpPrn.writeData(postCommand.getBytes("ISO-8859-1"), postCommand.length(), cardError);
		} 
		catch (UnsupportedEncodingException ex) 
		{
			throw new SettingsException(ex.getLocalizedMessage(), ex);
		}
		
		Helpers.checkForError(cardError, new ZXPBase.Response()); //See if the response has any error.  throw exception if needed
	}

	/**
	 * Offsets are set only when the job has image data and the ribbon name contains HALF or THIRD.
	 */
	private void sendHalfPanelCommand(String ribbonName, String ofFront, String ofBack, CardError cardError) throws ConnectionException, ZebraCardException
	{
		if(hasImageData())
		{
			if(ribbonName.contains("HALF") || ribbonName.contains("THIRD"))
			{
				zxpPrn.setHalfPanelOffset(ofFront, ofBack, new ZXPBase.Response(), cardError);
				Helpers.checkForError(cardError, new ZXPBase.Response());
			}
		}
	}
	/**
	 * Appends a carriage return to the image bytes and writes the result in 4096-byte blocks,
	 * checking for errors after each. For 5000 bytes of data: 5001 bytes to send, one 4096 block,
	 * then 905 bytes copied from offset 4096. buffSize shrinks only for the last short block,
	 * after block++ * buffSize has used the full 4096 for the offset.
	 */
	private void sendImageData(byte[] imgData, CardError cardError) throws ConnectionException, ZebraCardException 
	{
		int imgLen = imgData.length+1;
		byte[] bytes = new byte [imgLen];
		System.arraycopy(imgData, 0, bytes, 0, imgData.length);
		bytes[bytes.length-1] = '\r';
		int curLen = bytes.length;
		byte[] sendBuffer;
		int block = 0;
		int buffSize = 4096;
		
		sendBuffer = new byte[buffSize];
						
		while(curLen > 0)
		{
			sendBuffer = new byte[buffSize];
			
			if(curLen < buffSize) 
			{
				System.arraycopy(bytes, block++ * buffSize, sendBuffer, 0, curLen);
				buffSize = curLen;
			}
			else
			{
				System.arraycopy(bytes, block++ * buffSize, sendBuffer, 0, buffSize);
			}
				
			zxpPrn.writeData(sendBuffer, buffSize, cardError);
			
			//See if the response has any error.  throw exception if needed
			Helpers.checkForError(cardError, new ZXPBase.Response());
			
			curLen -= buffSize;
		}
	}

	private void sendMasterCommand(CardError cardError) throws ConnectionException, SettingsException, ZebraCardException 
	{
		sendCommand("MASTER", cardError, true);
	}
	private void sendJobInitCommands(CardError cardError) throws ConnectionException, SettingsException, ZebraCardException
	{
		String job = buildJobCommand();
		
		if(!job.isEmpty())
			sendCommand(job, cardError, true);
	}
	/**
	 * Only for a MONO ribbon with image data: MonoKHigh and MonoWhiteHigh send "1", every other
	 * print type "0". Any error is left in cardError for processJob's check.
	 */
	private void sendMonoSizeCommand(String ribbonName, PrintType printType, CardError cardError) throws ConnectionException
	{
		String val = "";
		
		if(hasImageData() && ribbonName.compareToIgnoreCase("MONO") == 0)
		{
			switch(printType)
			{
				case MonoK:
					val = "0";
					break;
				case MonoKHigh:
					val = "1";
					break;
				case MonoWhite:
					val = "0";
					break;
				case MonoWhiteHigh:
					val = "1";
					break;
				default:
					val = "0";
					break;
			}

			ZXPBase.Response response = new ZXPBase.Response();
			zxpPrn.setMonoSize(val, response, cardError);
		}
	}
	/**
	 * Sets the image.print_optimization mode only when it differs, ignoring case, from the mode
	 * the device reports; without the setting nothing is sent.
	 */
	private void sendPrintOptimizationCommand(CardError cardError) throws ConnectionException, ZebraCardException 
	{		
		if(jobVars.jobSettings.containsKey("image.print_optimization") == true) 
		{
			String mode = jobVars.jobSettings.get("image.print_optimization");
			ZXPBase.Response response = new ZXPBase.Response();

			if(zxpPrn.getPrintOptimizationMode(response, cardError).equalsIgnoreCase(mode) == false) 
			{
				zxpPrn.setPrintOptimizationMode(mode, response, cardError);
			}
		}
	}
	private void setActiveJob(int jobNum)
	{
		activeJobID.set(jobNum);
	}
	/**
	 * Reads card.atm_mode and switches the device only when it disagrees with the job's source:
	 * ATM needs 1, Feeder 0 and AutoDetect 2. Other sources leave the mode alone. A non-numeric
	 * setting throws NumberFormatException.
	 */
	private void setATMMode(CardError cardError) throws NumberFormatException, SettingsException, ConnectionException, ZebraCardException 
	{
		ATMMode atmFeedMode = ATMMode.fromInteger(Integer.parseInt(((ZxpSettings)settings).getSettingById("card.atm_mode", cardError).getValue()));
		CardSource source = CardSource.fromString(jobVars.jobSettings.get("card.source"));
		
		if((source == CardSource.ATM && atmFeedMode.getValue() != 1) || (source == CardSource.Feeder && atmFeedMode.getValue() !=0) || (source == CardSource.AutoDetect && atmFeedMode.getValue() != 2))
		{
			ZXPBase.Response response = new ZXPBase.Response();

			if (source==CardSource.ATM)
				zxpPrn.setATMFeedMode(Integer.toString(ATMMode.ATM.getValue()), response, cardError);
			else if (source==CardSource.Feeder)
				zxpPrn.setATMFeedMode(Integer.toString(ATMMode.Feeder.getValue()), response, cardError);
			else if (source==CardSource.AutoDetect)
				zxpPrn.setATMFeedMode(Integer.toString(ATMMode.Auto.getValue()), response, cardError);	

			Helpers.checkForError(cardError, new ZXPBase.Response());
		}
	}
	/**
	 * Sets the mag eject-on-read-error mode to the given value; processMagRead passes 0.
	 */
	private void setEjectOnReadError(int value, CardError cardError, String strStatus) throws ConnectionException, SettingsException, ZebraCardException
	{
		ZXPBase.Response response = new ZXPBase.Response();
		zxpPrn.setMagEreMode(Integer.toString(value), response, cardError); 
		
		if (cardError.getID() != 0) {
			pollErrorStatus(cardError, strStatus, "", "");
		}
	}
	/**
	 * Pending copies are removed first; the flag then stops the active job at its next cancel
	 * check. For a nonzero ID, this blocks in 100 ms steps until that job is no longer active. ID
	 * 0 cancels everything and returns at once; with no active job it leaves the flag alone, as
	 * only the end of a job clears it.
	 */
	public void setJobCancelFlag(int jobNum)
	{
		cancelPendingJobs(jobNum);
		if(jobNum != 0 || getActiveJob() != 0)
			cancelActionID = jobNum;
		
		//wait until the active job is no longer jobNum; cancelling all jobs (0) does not wait
		while(jobNum == getActiveJob()) 
		{
			if(jobNum == 0)
				break;
			
			Sleeper.sleep(100);
		}
	}

	public void setJobResumeFlag()
	{
		resumeJob = true;
	}
	
	/**
	 * Low coercivity sends "0", any other type "1".
	 */
	private void setMagCoercivity(CoercivityType type, CardError cardError, String strStatus) throws ConnectionException, SettingsException, ZebraCardException 
	{
		String value = "1";
		
		if(type == CoercivityType.Low)
				value = "0";
		
		ZXPBase.Response response = new ZXPBase.Response();
		zxpPrn.setMagCoercivity(value, response, cardError);
		
		if (cardError.getID() != 0) {
			pollErrorStatus(cardError, strStatus, "", "");
		}
	}
	/**
	 * JIS sends "0", any other encoding type "1".
	 */
	private void setMagEncodeType(MagEncodingType encType, CardError cardError, String strStatus) throws ConnectionException, SettingsException, ZebraCardException 
	{
		String value = "1";
		
		if(encType == MagEncodingType.JIS)
				value = "0";
		
		ZXPBase.Response response = new ZXPBase.Response();
		zxpPrn.setMagEncodeType(value, response, cardError);
		
		if (cardError.getID() != 0) {
			pollErrorStatus(cardError, strStatus, "", "");
		}
	}
	private void setMagVerify(boolean doVerify, CardError cardError, String strStatus) throws ConnectionException, SettingsException, ZebraCardException 
	{
		String value = "1";
		
		if(doVerify == false)
				value = "0";
		
		ZXPBase.Response response = new ZXPBase.Response();
		zxpPrn.setMagVerify(value, response, cardError);
		
		if (cardError.getID() != 0) {
			pollErrorStatus(cardError, strStatus, "", "");
		}
	}
	private void setMagTrackDensity(TrackNumber trackNum, String value, CardError cardError, String strStatus) throws ConnectionException, SettingsException, ZebraCardException 
	{
		ZXPBase.Response response = new ZXPBase.Response();
		zxpPrn.setMagTrackDensity(trackNum, value, response, cardError);
			
		if (cardError.getID() != 0) {
			pollErrorStatus(cardError, strStatus, "", "");
		}
	}
	private void setMutexLockedFlag(int value)
	{
		mutexLocked.set(value);
	}
	private void setStopJobThreadFlag(int value)
	{
		stopThread.set(value);
	}
	private void setSymMutexLockedFlag(int value)
	{
		symLocked.set(value);
	}
	/**
	 * The thread is a daemon, so it does not keep the JVM alive. An exception from processJob only
	 * resets the active job. Returns true when a thread was already running. threadRunning stays
	 * set from here until the thread leaves processJob, so a second call starts no second thread.
	 * The stop flag is cleared before the thread starts, so a stop that follows at once is kept.
	 */
	public boolean startJobThread()
	{
		boolean result = false;
		
		try
		{
			if(threadRunning == false)
			{
				threadRunning = true;
				setStopJobThreadFlag(0);
				Thread jTh = new Thread(new Runnable() {
			
				@Override
				public void run()
				{
					try
					{
						processJob();
					}
					catch(Exception e)
					{
						//set the active job status
						setActiveJob(0);
					}
					finally
					{
						threadRunning = false;
					}
				}});
				jTh.setDaemon(true);
				jTh.start();
				result = true;
			}
			else
				result = true;
		}
		catch(Exception e)
		{
			result = false;
		}
		
		return result;
	}
	/**
	 * Sets the stop flag, then checks every 100 ms for the thread to end, after the job it is
	 * running. After 30000 ms this throws TimeoutException without cleaning up the mutexes.
	 */
	public boolean stopJobThread() throws TimeoutException 
	{
		boolean result = true;
		
		setStopJobThreadFlag(1);
		
		long maxtime = System.currentTimeMillis() + MAX_THREAD_TIMEOUT;
		
		while(threadRunning)
		{
			Sleeper.sleep(100);
			
			if(System.currentTimeMillis() > maxtime) 
			{
				throw new TimeoutException("Timeout waiting for job thread to exit.");
			}
		}
		
		mutexCleanUp();
		
		return result;
	}
	private void synchCard(CardError cardError, String strStatus) throws ConnectionException, SettingsException, ZebraCardException 
	{
		ZXPBase.Response responseCommand = new ZXPBase.Response();
		zxpPrn.synchCard(responseCommand, cardError);
		
		if (cardError.getID() != 0) {
			pollErrorStatus(cardError, "", "", strStatus);
		}
	}

	private void unloadContactCard(CardError cardError, String strStatus) throws ConnectionException, SettingsException, ZebraCardException 
	{
		ZXPBase.Response responseCommand = new ZXPBase.Response();
		zxpPrn.unloadContactSmartcard(responseCommand, cardError);
		
		if (cardError.getID() != 0) {
			pollErrorStatus(cardError, "", strStatus, "");
		}
	}
	
	/**
	 * Every status report goes through zxpPrn.setJobStatus while holding a Mutex made for this
	 * call under one fixed name that does not depend on the connection. Errors from setJobStatus
	 * land in a local CardError and leave the caller's error untouched.
	 */
	private void updateJobStatus(int jobNumber, String status, int error, int copiesCompleted, int copiesRequested, String magStatus, String contactStatus, String contactlessStatus)  throws ConnectionException 
    { 
    	Mutex statusMutex = new Mutex("Global_ZXP3-AtomicOperation-UpdateJobStatus");
    	
    	try
    	{
    		statusMutex.lock();
    		CardError cardError = new CardError();
    		zxpPrn.setJobStatus(jobNumber, status, error, copiesCompleted, copiesRequested, magStatus, contactStatus, contactlessStatus, cardError);
    	}
    	finally
    	{
    		statusMutex.unlock();
    	}
    }	    
    
    /**
     * Lets waitForPendingJob test jobQueue under the same lock as the public queue methods.
     */
    private synchronized boolean CheckJobQueueEmpty()
	{
		return jobQueue.isEmpty();
	}
    /**
     * Used by waitForPendingJob to queue a pending reprint under the queue's lock.
     */
    private synchronized void AddToJobQueue(ZxpJobVariables jobVars)
	{
		jobQueue.add(jobVars);
	}
    /**
     * Blocks the worker until a job is ready or the stop flag is set, checking every 100 ms. A
     * pending reprint with a lastJobVars job_id above 0 takes precedence over the queue head. If
     * the queue is empty, the reprint is queued as lastJobVars itself and reported processing, and
     * the next pass polls it as an ordinary job. Otherwise the head is polled and jobVars is
     * rebuilt from it with clone, a cloned image set and copyJobSettingsMap. Exceptions are
     * swallowed and the wait goes on.
     */
    private void waitForPendingJob()
	{
		while(true)
		{
			try
			{
				// An empty settings map counts as job 0, meaning no reprint source.
				int jobNum = (lastJobVars.jobSettings.size() == 0) ? 0 : Integer.parseInt(lastJobVars.jobSettings.get("job_id"));
				
				if(!CheckJobQueueEmpty())
				{
					if(reprintJob && jobNum > 0)
					{
						reprintJob = false;
						jobVars = new ZxpJobVariables();
						jobVars = lastJobVars.clone(); 
						jobVars.jobImageData = lastJobVars.jobImageData.clone(); 
						jobVars.jobSettings = zxpPrn.copyJobSettingsMap(lastJobVars.jobSettings);
						
						//break the while loop here 
						break;
					}
					else
					{
						ZxpJobVariables jobVar;
						synchronized (this) {
							jobVar = jobQueue.poll();
						}
						jobVars = new ZxpJobVariables();
						jobVars = jobVar.clone(); 
						jobVars.jobImageData = jobVar.jobImageData.clone(); 
						jobVars.jobSettings = zxpPrn.copyJobSettingsMap(jobVar.jobSettings);
					
						//break the while loop here 
						break;
					}
				}
				else
				{
					if(reprintJob && jobNum > 0)
					{
						reprintJob = false;
						AddToJobQueue(lastJobVars);
						updateJobStatus(jobNum, "processing", 0, 0, Integer.parseInt(lastJobVars.jobSettings.get("copies_requested")), "", "", "");
					}
				}
				
				if(getStopJobThreadFlag() == 1)
					break;
				
				Sleeper.sleep(100);
			}
			catch(Exception e)
			{}
		}
	}
}
