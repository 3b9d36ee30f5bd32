package com.zebra.sdk.common.card.job;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.containers.GraphicsInfo;
import com.zebra.sdk.common.card.containers.JobStatus;
import com.zebra.sdk.common.card.containers.JobStatusInfo;
import com.zebra.sdk.common.card.containers.MagTrackData;
import com.zebra.sdk.common.card.containers.TemplateJob;
import com.zebra.sdk.common.card.enumerations.DataSource;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.graphics.ZebraGraphicsI;

import com.zebra.sdk.settings.SettingsException;

import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * The JobUtil interface provides methods to perform operations around printer jobs.
 */
public interface JobUtil {

	/**
	 * Initiate printing of content to the printer.
	 * 
	 * @param jobId ID of the job, which will be found in the printer log.
	 *  If value is less than 0, we will not set a job ID
	 *  If value is greater than 9999, we will throw an exception
	 * @param graphicsInfo List of graphics data
	 * @return Confirmation code from printer
	 * @throws ZebraCardException
	 */
	int print(int jobId, List<GraphicsInfo> graphicsInfo) throws ConnectionException, SettingsException, ZebraCardException;

	/**
	 * Magnetically encode the card in the printer.
	 *
	 * @param jobId ID of the job, which will be found in the printer log.
	 *   If value is less than 0, we will not set a job ID
	 *   If value is greater than 9999, we will throw an exception
	 * @param track1 Data for track 1
	 * @param track2 Data for track 2
	 * @param track3 Data for track 3
	 * @return Confirmation code from printer
	 * @throws ZebraCardException
	 */
	int magEncode(int jobId, String track1, String track2, String track3) throws ConnectionException, SettingsException, ZebraCardException;

	/**
	 * Initiate printing and encode of content to the printer with the same job id.
	 * 
	 * @param jobId ID of the job, which will be found in the printer log.
	 *  If value is less than 0, we will not set a job ID
	 *  If value is greater than 9999, we will throw an exception
	 * @param graphicsInfo List of graphics data.  (This field is optional)
	 * @param track1 Data for track 1
	 * @param track2 Data for track 2
	 * @param track3 Data for track 3
	 * @return Confirmation code from printer
	 * @throws ZebraCardException
	 */
	int printAndMagEncode(int jobId, List<GraphicsInfo> graphicsInfo, String track1, String track2, String track3) throws ConnectionException, SettingsException, ZebraCardException;

	/**
	 * Read magnetic data from the card in the specified printer.
	 * 
	 * @param magFields Set of mag fields to read
	 * @return MagTrackData
	 * @throws ZebraCardException
	 */
	MagTrackData readMagData(EnumSet<DataSource> magFields) throws ConnectionException, SettingsException, ZebraCardException, TimeoutException;

	/**
	 * Reads magnetic track data, in the given data format.
	 */
	MagTrackData readMagData(EnumSet<DataSource> magFields, boolean dataFormat) throws ConnectionException, SettingsException, ZebraCardException, TimeoutException;

	/**
	 * Initiate printing of a template job to the card.
	 * 
	 * @param templateJob The template job to print
	 * @return Confirmation code from printer
	 * @throws ZebraCardException
	 */
	int printTemplate(int jobId, TemplateJob templateJob) throws ConnectionException, SettingsException, ZebraCardException;

	/**
	 * Resume printer operation.
	 * 
	 * @throws ZebraCardException
	 */
	void resume() throws ConnectionException, ZebraCardException;

	/**
	 * Cancel a job in progress.
	 * 
	 * @param jobId unique number identifying job
	 *  If value is less than 0 throw exception
	 *  If value is greater than 9999, we will throw an exception
	 * @throws ZebraCardException
	 */
	void cancel(int jobId) throws ConnectionException, ZebraCardException;

	/**
	 * Reprint an active job.
	 * 
	 * @param jobId unique number identifying job
	 *  If value is less than 0 throw exception
	 *  If value is greater than 9999, we will throw an exception
	 * @throws ZebraCardException
	 */
	void reprint(int jobId) throws ConnectionException, ZebraCardException;

	/**
	 * Return the list of active jobs.
	 * 
	 * @return JobStatus
	 * @throws ZebraCardException
	 */
	List<JobStatus> getJobList() throws ConnectionException, ZebraCardException;

	/**
	 * Get the status of an individual job.
	 * 
	 * @param jobId unique number identifying job
	 *  If value is less than 0 throw exception
	 *  If value is greater than 9999, we will throw an exception
	 * @return A JobStatusInfo Object
	 * @throws ZebraCardException
	 */
	JobStatusInfo getJobStatus(int jobId) throws ConnectionException, ZebraCardException;

	/**
	 * Send a command to the printer instructing it to eject a card.
	 * 
	 * @throws ZebraCardException
	 */
	void ejectCard() throws ConnectionException, ZebraCardException;

	/**
	 * Send a command to the printer instructing it to position a card.
	 *
	 * @return Confirmation code from printer
	 * @throws ZebraCardException
	 */
	int positionCard() throws ConnectionException, SettingsException, ZebraCardException;

	/**
	 * Send a command to the printer to start a SmartCard encoding job.
	 *
	 * @param jobId ID of the job
	 * @return Confirmation code from printer
	 * @throws ZebraCardException
	 */
	int smartCardEncode(int jobId) throws ConnectionException, SettingsException, ZebraCardException;

	/**
	 * Performs cleanup, called when everything is finished and no calls are done aftewards.
	 */
	void destroy() throws ZebraCardException;

	/**
	 * Setting the graphics object in which rotation type used
	 * @param graphics The Graphics Interface
	 */
	void setGraphics(ZebraGraphicsI graphics);
}
