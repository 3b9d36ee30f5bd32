package com.zebra.sdk.zxp.job.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.comm.internal.CardError;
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
import com.zebra.sdk.common.card.enumerations.GraphicType;
import com.zebra.sdk.common.card.enumerations.MagEncodingType;
import com.zebra.sdk.common.card.enumerations.MonoConversionType;
import com.zebra.sdk.common.card.enumerations.PrintOptimizationMode;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.graphics.ZebraGraphicsI;
import com.zebra.sdk.common.card.job.JobControlProvider;
import com.zebra.sdk.common.card.mutex.internal.Mutex;
import com.zebra.sdk.common.card.mutex.internal.MutexLock;
import com.zebra.sdk.common.card.printer.internal.JobUtilA;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.util.internal.Sleeper;
import com.zebra.sdk.zxp.comm.internal.Helpers;
import com.zebra.sdk.zxp.comm.internal.ZXPBase;
import com.zebra.sdk.zxp.comm.internal.ZXPPrn;
import com.zebra.sdk.zxp.common.internal.ZxpValidatorUtil;
import com.zebra.sdk.zxp.settings.internal.ZxpSettings;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The Class ZxpJob.
 */
public class ZxpJob extends JobUtilA {
  
  /*
   * Job instance variables. Most are set through the constructor or
   * initialized here
   */
  private Helpers helpers = null;
  private ZXPPrn zxpPrinter = null;
  private ZxpJobVariables jobVariables = null;
  private JobControlProvider jobSettings = null;
  private ImageRaster imageRaster = null;
  private ProcessJob processJob = null;
  private MutexLock atomic = null;
  private MutexLock atomic1 = null;
  /**
   * Gap between job status polls in readMagData. It is also the step size of the timeout check
   * there.
   */
  private static final int MAG_READ_INTERVAL = 500; //ms
  
  /**
   * Track data collected for magnetic encoding and sent to the printer.
   */
  public TrackData magTrkData = new TrackData();
  /**
   * 1 after init, 0 once a job has taken the graphics. populateGraphicsDataStruct waits while it
   * is 0 or less.
   */
  private final AtomicInteger grClearedFlag = new AtomicInteger();
  private OnShuttingDown onShuttingDown; // see OnShuttingDown class

  /**
   * Creates a ZXP job handler.
   * 
   * @param connection the connection object
   */
  public ZxpJob(Connection connection, ZXPPrn printer, Helpers helpers, ZxpJobVariables jobVars,
      JobControlProvider control) {
    super(connection);
    init(printer, helpers, jobVars, control);
  }

  /**
   * Stores the collaborators and starts the job processing thread.
   */
  private void init(ZXPPrn printer, Helpers helpers, ZxpJobVariables jobVars, JobControlProvider control) {
    // Graphics start out cleared
    setGraphicsClearedFlag(1);

    // Store the printer control object and the job containers
    zxpPrinter = printer;
    this.helpers = helpers;
    jobVariables = jobVars;
    jobSettings = control;

    // Create instance of the ImageRaster object, pass the printer object to it
    imageRaster = new ImageRaster(zxpPrinter);

    // Create and start the ProcessJob Object.
    processJob = new ProcessJob(zxpPrinter, this.helpers.getSettings());
    zxpPrinter.setProcessJob(processJob);
    processJob.startJobThread();
    // Wait for the thread to start:
    while (!processJob.threadRunning) {
      // startJobThread sets threadRunning before the thread starts, polled every 100 ms.
      Sleeper.sleep(100);
    }

    // Stop the job thread when the JVM shuts down
    onShuttingDown = new OnShuttingDown();
    onShuttingDown.setJob(this);
    // Each ZxpJob registers its own hook, and the hook keeps a reference to this job until destroy
    // or JVM exit.
    Runtime.getRuntime().addShutdownHook(onShuttingDown);
  }

  private void setGraphicsClearedFlag(int cleared) {
    grClearedFlag.set(cleared);
  }

  /**
   * Replaces the image raster.
   */
  void setImageRaster(ImageRaster imageRaster) {
    this.imageRaster = imageRaster;
  }

  /* Methods associated with mutex locking BEGIN */

  /**
   * Create the global symbolic lock: Global_ZXP3-Mutex-<connection>
   *
   * @throws ConnectionException the connection exception
   */
  private void SYMBOLIC_LOCK() throws ConnectionException {
    // Keyed by connection.toString(), while the atomic-operation lock uses
    // getSimpleConnectionName().
    atomic1 = new MutexLock("Global_ZXP3-Mutex-" + connection.toString());
  }

  /**
   * Create the global atomic operation lock:
   * Global_ZXP3-AtomicOperation-<connectionNameSimple>
   *
   * @throws ConnectionException the connection exception
   */
  private void ATOMIC_OPERATION() throws ConnectionException {
    atomic = new MutexLock("Global_ZXP3-AtomicOperation-" + connection.getSimpleConnectionName());
  }

  /**
   * Releases any held mutex locks.
   *
   * @throws ConnectionException the connection exception
   */
  private void releaseMutexLocks() throws ConnectionException {
    // Don't bother unlocking if they were never locked:
    if (atomic1 != null) {
      atomic1.unlock();
      // Nulling the field makes a repeat call a no-op and lets the next lockMutexes start fresh.
      atomic1 = null;
    }

    // Released after the symbolic lock, the reverse of lockMutexes order.
    if (atomic != null) {
      atomic.unlock();
      atomic = null;
    }
  }

  /* Methods associated with mutex locking END */

  /**
   * Create the job in the printer first adds all the print TRANSACTION settings, 
   * then creates the job.
   *
   * @param copies number of copies
   * @param magOnly the mag only flag
   * @param enabledPorts the data sources to enable
   * @param smartCardOnly the smart card only flag
   * @param error the error object that holds the latest status message
   * 
   * @return int the printer assigned action ID
   * @throws ConnectionException the connection exception
   * @throws SettingsException the settings exception
   * @throws ZebraCardException the zebra card exception
   */
  private int buildJob(int copies, boolean magOnly, EnumSet<DataSource> enabledPorts,
      boolean smartCardOnly, CardError error)
      throws ConnectionException, SettingsException, ZebraCardException {
    // The action ID is taken before anything is queued.
    int actionID = 0;
    actionID = helpers.getNextActionId();

    // Set printer environment
    jobVariables.jobSettings.put("job_id", Integer.toString(actionID));
    jobVariables.jobSettings.put("copies_requested", Integer.toString(copies));
    jobVariables.jobSettings.put("copies_completed", "0");

    // Magnetic encode
    if (magOnly) {
      jobVariables.jobSettings.put("mag_only", "yes");
      // data_source is written only for mag-only jobs that pass a port set. Otherwise the value
      // already in the settings map stays.
      if (enabledPorts != null) {
        int ports = 0;
        for (DataSource dataSource : enabledPorts) {
          // Each DataSource value is a bit flag ORed into one mask. For example, values 1 and 4
          // give the string "5".
          ports |= dataSource.getValue();
        }
        jobVariables.jobSettings.put("data_source", Integer.toString(ports));
      }
    } else {
      jobVariables.jobSettings.put("mag_only", "no");
    }

    // Smart card encode
    if (smartCardOnly) {
      jobVariables.jobSettings.put("smartcard_only", "yes");
    } else {
      jobVariables.jobSettings.put("smartcard_only", "no");
    }

    // Prepare the settings object
    zxpPrinter.initJobDataMap(jobVariables);
    // Create job status object and add it to the job status table
    zxpPrinter.initJobStatusMap(actionID);
    // Page and job settings are created, now place this records in job queue
    zxpPrinter.addJobToQueue(actionID, error);

    // Will throw a CardException if error is not 0
    Helpers.checkForError(error, new ZXPBase.Response());
    // Auto assign this action id to the class instance variable
    helpers.setActionId(actionID);
    return actionID;
  }

  @Override
  public int positionCard() throws ConnectionException, SettingsException, ZebraCardException {
    int id = 0;
    final CardError error = new CardError("positionCard");
    // Every job-building method uses the same mutex name, "Global_ZXP3-AtomicOperation-Job",
    // unlike the per-connection locks of lockMutexes.
    Mutex mutex = createMutex("Global_ZXP3-AtomicOperation-Job");
    try {
      mutex.lock();
      setGraphicsClearedFlag(0);
      // Also, make sure there's room in job buffer
      if (helpers.isJobBufferFull()) {
        throw new ZebraCardException(13008, ZMTError.errorMap.get(13008));
      }
      jobVariables.jobSettings.putAll(((ZxpJobControl) jobSettings).getAllSettingValues());
      // Add ribbon description for use by internal code
      jobVariables.jobSettings.put("media_info.ribbon.description",
          ((ZxpSettings) helpers.getSettings())
            .getSettingById("media_info.ribbon.description", error).getValue());
      // A positioning job is one copy, with neither the mag-only nor the smart-card-only flag set.
      id = buildJob(1, false, null, false, error);
    } finally {
      // cleanUpJobData runs in finally, even when a check above throws.
      cleanUpJobData();
      mutex.unlock();
    }
    return id;
  }

  /**
   * Lets user cancel any running job. This is accessible through the printer
   * object.
   *
   * @param actionID the actionID of the job to cancel, 0 for current job
   * @exception ZebraCardException throws if the cancel request fails
   */
  @Override
  public void cancel(int actionID) throws ZebraCardException {
    final CardError error = new CardError("cancel");
    // An actionID of 0 targets the current job. destroy relies on this.
    zxpPrinter.setJobCancelFlag(actionID, error);
    Helpers.checkForError(error, new ZXPBase.Response());
  }

  /*
   * Clears the graphics layers of the printer and the job image data.
   */

  private void clearGraphicsLayers() throws ConnectionException {
    // Lock printer and all intervening calls while working with the data
    Mutex mutex = createMutex("Global_ZXP3-AtomicOperation-BuildGraphicsLayers");
    try {
      mutex.lock();
      zxpPrinter.clearGraphicsData();
      jobVariables.initJobImageDataInfo();
    } finally {
      mutex.unlock();
    }
  }

  /**
   * Creates a mutex synchronously.
   * 
   * @param name the name of the mutex
   * @return the new mutex instance
   */
  public synchronized Mutex createMutex(String name) {
    return new Mutex(name);
  }

  /**
   * when encode a track, clear the class variable of MagTrkData.
   */
  private void clearMagTrackData() {
    // All three tracks are reset so that a track not supplied for this job does not carry over
    // from the previous one.
    if (magTrkData == null)
      magTrkData = new TrackData();

    magTrkData.track1 = "";
    magTrkData.track2 = "";
    magTrkData.track3 = "";
  }

  /**
   * Copies the given track data into magTrkData and validates it.
   *
   * @throws ZebraCardException if the track data is invalid
   */
  private void convertTrackData(String track1, String track2, String track3, CardError error)
      throws ZebraCardException {
    // valueOf needs the setting to hold an exact constant name. A missing value throws
    // NullPointerException and an unknown one throws IllegalArgumentException.
    final MagEncodingType magEncodingType =
        MagEncodingType.valueOf(jobVariables.jobSettings.get("mag.encoding_type"));
    // Null or empty tracks keep the "" set by clearMagTrackData.
    if (null != track1 && !track1.isEmpty()) {
      magTrkData.track1 = track1;
      // Only track 1 is upper-cased, and only for ISO encoding.
      if (magEncodingType == MagEncodingType.ISO) {
        magTrkData.track1 = magTrkData.track1.toUpperCase();
      }
    }
    if (null != track2 && !track2.isEmpty()) {
      magTrkData.track2 = track2;
    }
    if (null != track3 && !track3.isEmpty()) {
      magTrkData.track3 = track3;
    }

    // Track data is validated only for ISO and JIS. Other encoding types pass unchecked.
    if (magEncodingType == MagEncodingType.ISO || magEncodingType == MagEncodingType.JIS) {
      ZxpValidatorUtil.validateMagData(magTrkData, error);
      if (error.getID() != 0) {
        throw new ZebraCardException(error.getID(), error.getDesc());
      }
    }

    if (magEncodingType == MagEncodingType.JIS) {
      // JIS encoding type has only one coercivity
      jobVariables.jobSettings.put("mag.coercivity", CoercivityType.Low.toString());
    }
  }

  /*
   * Implementation of JobUtil classes
   */

  /**
   * Ejects the card.
   */
  @Override
  public void ejectCard() throws ConnectionException, ZebraCardException {
    final CardError error = new CardError("ejectCard");
    try {
      lockMutexes();
      connection.open();
      // Any alarm recorded here is thrown by checkForError on the next line, before the card is
      // moved.
      helpers.checkForAlarm(error);
      final ZXPBase.Response response = new ZXPBase.Response();
      Helpers.checkForError(error, response);
      zxpPrinter.ejectCard(response, error);
      Helpers.checkForError(error, response); // error is checked here
    } finally {
      releaseMutexLocks();
    }
  }

  /**
   * Feeds a card.
   * 
   * @return the alarm code, or 0 if none
   */
  public int feedCard() throws ConnectionException, ZebraCardException {
    final CardError error = new CardError("feedCard");
    try {
      lockMutexes();
      int result = 0;
      connection.open();
      helpers.checkForAlarm(error);
      final ZXPBase.Response response = new ZXPBase.Response();
      Helpers.checkForError(error, response);
      zxpPrinter.loadCard(response, error);
      Helpers.checkForError(error, response); // error is checked here
      // Only a positive alarm code is returned. Zero or negative codes yield 0.
      if (response.alarmCode > 0) {
        result = response.alarmCode;
      }
      return result;
    } finally {
      releaseMutexLocks();
    }
  }

  /**
   * Flips the card.
   * 
   * @return the alarm code, or 0 if none
   */
  public int flipCard() throws ConnectionException, ZebraCardException {
    final CardError error = new CardError("flipCard");
    try {
      lockMutexes();
      int result = 0;
      connection.open();
      helpers.checkForAlarm(error);
      final ZXPBase.Response response = new ZXPBase.Response();
      Helpers.checkForError(error, response);
      zxpPrinter.flipCard(response, error);
      Helpers.checkForError(error, response);
      if (response.alarmCode > 0) {
        result = response.alarmCode;
      }
      return result;
    } finally {
      releaseMutexLocks();
    }
  }

  /**
   * Locks the atomic operation and symbolic mutexes.
   *
   * @throws ConnectionException 
   */
  protected void lockMutexes() throws ConnectionException {
    // The atomic-operation lock is taken before the symbolic lock. releaseMutexLocks undoes them
    // in reverse order.
    ATOMIC_OPERATION();
    SYMBOLIC_LOCK();
  }

  /**
   * @return - flag clear flag status
   */
  private long getGraphicsClearedFlag() {
    return grClearedFlag.get();
  }

  /**
   * Gets the list of jobs.
   */
  @Override
  public List<JobStatus> getJobList() throws ConnectionException, ZebraCardException {
    final CardError error = new CardError("jobList");
    // getJobList and getJobStatus share a lock name separate from the job-building lock.
    List<JobStatus> jobList = new ArrayList<JobStatus>();

    Mutex mutex = createMutex("Global_ZXP3-AtomicOperation-UpdateJobStatus");
    try {
      mutex.lock();
      final ZXPBase.Response response = new ZXPBase.Response();
      jobList = zxpPrinter.getJobList(error);
      Helpers.checkForError(error, response);
    } finally {
      mutex.unlock();
    }
    return jobList;
  }

  /**
   * Get status of selected ID.
   * 
   * @param actionID the actionID of the job 
   * @return JobStatusInfo - the current status of the selected job
   */
  @Override
  public JobStatusInfo getJobStatus(int actionID) throws ConnectionException, ZebraCardException {
    final CardError error = new CardError("getJobStatus");
    JobStatusInfo result = new JobStatusInfo();
    result.alarmInfo = new AlarmInfo();
    result.errorInfo = new AlarmInfo();
    Mutex mutex = createMutex("Global_ZXP3-AtomicOperation-UpdateJobStatus");
    try {
      mutex.lock();
      // The ID check is inside the lock, and finally still releases the lock when 65008 is thrown.
      if (actionID <= 0) {
        throw new ZebraCardException(65008, "Invalid [jobID] value.");
      }
      final ZXPBase.Response response = new ZXPBase.Response();
      zxpPrinter.getJobStatus(actionID, result, error);
      Helpers.checkForError(error, response);
    } finally {
      mutex.unlock();
    }
    return result;
  }

  /**
   * Magnetic encode with existing settings.
   * 
   * @param copies the number of copies to create
   * @param track1, track2, track3 Magnetic track data
   * @return int - the actionID assigned to the stripe job
   */
  @Override
  public int magEncode(int copies, String track1, String track2, String track3)
      throws ConnectionException, SettingsException, ZebraCardException {
    int id = 0;
    final CardError error = new CardError("magEncode");
    zxpPrinter.setGraphicsClearedFlag(0);
    // Lock printer and all intervening calls while working with the data
    Mutex mutex = createMutex("Global_ZXP3-AtomicOperation-Job");
    try {
      mutex.lock();
      helpers.checkForMag(error);
      jobVariables.jobSettings.putAll(((ZxpJobControl) jobSettings).getAllSettingValues());
      // Add ribbon description for use by internal code
      jobVariables.jobSettings.put("media_info.ribbon.description",
          ((ZxpSettings) helpers.getSettings())
            .getSettingById("media_info.ribbon.description", error).getValue());
      if ((track1 == null || track1.isEmpty())
          && (track2 == null || track2.isEmpty())
          && (track3 == null || track3.isEmpty())) {
        throw new ZebraCardException(65008, "No magnetic track data to encode.");
      }
      if (copies <= 0) {
        throw new ZebraCardException(65008, "Invalid [copies] value, must be greater than 0.");
      }

      // Also, make sure there's room in job buffer
      if (helpers.isJobBufferFull()) {
        throw new ZebraCardException(13008, ZMTError.errorMap.get(13008));
      }
      // Clear response since we're about to use it
      final ZXPBase.Response response = new ZXPBase.Response();
      ZxpValidatorUtil.validateMagEncoderType(
          MagEncodingType.valueOf(jobVariables.jobSettings.get("mag.encoding_type")), error);
      Helpers.checkForError(error, response);
      clearMagTrackData();
      convertTrackData(track1, track2, track3, error);
      // Mag-only jobs carry no image info, so it is reset before the job is built.
      jobVariables.initJobImageDataInfo();
      // magOnly is true but ports are null, so buildJob does not write data_source.
      id = buildJob(copies, true, null, false, error);
    } finally {
      // Clear any existing settings so there is no conflict next job
      cleanUpJobData();
      mutex.unlock();
    }
    return id;
  }

  /**
   * Reset the class settings
   * 
   * @throws SettingsException the settings exception
   */
  private void resetJobSettings() throws SettingsException {
    ((ZxpJobControl) jobSettings).resetJobSettings();
  }

  /**
   * Clears the data of the job just built: job variables, job settings and graphics layers.
   * The cleared flag is set last, so a thread waiting to populate graphics resumes only once the
   * previous job's data is gone.
   */
  protected void cleanUpJobData() throws ConnectionException, SettingsException {
    jobVariables.resetJobVars();
    resetJobSettings();
    clearGraphicsLayers();
    setGraphicsClearedFlag(1);
  }

  /**
   * Moves a card to a position.
   */
  public void moveCard(boolean absolute, int encoderTicks)
      throws ConnectionException, ZebraCardException {
    final CardError error = new CardError("moveCard");
    try {
      lockMutexes();
      connection.open();
      helpers.checkForAlarm(error);
      // Clear response since we're about to use it
      final ZXPBase.Response response = new ZXPBase.Response();
      Helpers.checkForError(error, response);
      zxpPrinter.moveCard(absolute, encoderTicks, response, error);
      Helpers.checkForError(error, response); // error is checked here
    } finally {
      // The connection is closed before the locks are released.
      connection.close();
      releaseMutexLocks();
    }
  }

  /*
   * Common method to call the getJobStatus command and check for error, errors
   * returned by the printer are thrown, return true if done
   */
  private boolean pollJobStatus(int actionID, boolean debug, CardError error)
      throws ZebraCardException {
    boolean result = false;
    final JobStatusInfo jobStatus = new JobStatusInfo();
    jobStatus.alarmInfo = new AlarmInfo();
    jobStatus.errorInfo = new AlarmInfo();
    // Use internal method since we have the strings needed to examine the status
    zxpPrinter.getJobStatus(actionID, jobStatus, error);
    // Status goes to standard output only when debug is set and the status call succeeded.
    if (error.getID() == 0 && debug) {
      System.out.format(
          "Job %d: status:%s, position:%s, mag:%s, alarm:%d, error:%d%n",
          actionID,
          jobStatus.printStatus,
          jobStatus.cardPosition,
          jobStatus.magneticEncoding,
          jobStatus.alarmInfo.value,
          jobStatus.errorInfo.value);
    }
        
    Helpers.checkForError(error, new ZXPBase.Response());
    // The ID is copied into error before throwing, so callers that inspect error afterwards see
    // it.
    int error_id = jobStatus.errorInfo.value;
    if (error_id != 0) {
      error.setID(error_id);
      throw new ZebraCardException(error_id, (String) ZMTError.getErrorMap().get(error_id));
    }
    if (error.getID() == 0) {
      // Jobs that ended unsuccessfully are reported as errors
      String errDesc = "";
      // These end states throw 65015 naming the action ID. Any other status that is not done_ok
      // returns false, so the caller keeps polling.
      if (jobStatus.printStatus.contains("done_error")) {
        errDesc = String.format("ActionID %d: done_error", actionID);
      } else if (jobStatus.printStatus.contains("cancelled_by_user")) {
        errDesc = String.format("ActionID %d: cancelled_by_user", actionID);
      } else if (jobStatus.printStatus.contains("cancelled_by_error")) {
        errDesc = String.format("ActionID %d: cancelled_by_error", actionID);
      } else if (jobStatus.printStatus.contains("done_ok")) {
        result = true;
      }
      if (!errDesc.isEmpty()) {
        throw new ZebraCardException(65015, errDesc);
      }
    }
    return result;
  }

  private void populateGraphicsDataStruct(List<GraphicsInfo> graphicsData, CardError error)
      throws ConnectionException, SettingsException, ZebraCardException {
    // Waits in 5 ms steps until grClearedFlag is positive. The flag is private to this class: init
    // sets it to 1, and positionCard, print, printTemplate, printAndMagEncode and smartCardEncode
    // set it to 0.
    while (getGraphicsClearedFlag() <= 0) {
      Sleeper.sleep(5); // 5 ms
    }

    for (GraphicsInfo grInfo : graphicsData) {
      // Check if it was set correctly
      if (grInfo.graphicType == null) {
        throw new SettingsException("Invalid [GraphicsInfo.graphicType] value.");
      }

      if (grInfo.graphicType != GraphicType.NA && grInfo.graphicData == null) {
        throw new SettingsException("Invalid [GraphicsInfo.graphicData] value.");
      }

      // Clear response since we're about to use it
      final ZXPBase.Response response = new ZXPBase.Response();
      // Duplicate side and print type combinations are reported through error and thrown by
      // checkForError before anything is stored.
      helpers.checkDuplicatePrintTypes(grInfo.side, grInfo.printType, error);
      Helpers.checkForError(error, response);
      
      String printTypeName = grInfo.printType.name();
      // The print type must suit the lower-cased ribbon description. This is checked for each
      // entry.
      ZxpValidatorUtil.validatePrintType(((ZxpSettings) helpers.getSettings())
          .getSettingById("media_info.ribbon.description", error).getValue().toLowerCase(), printTypeName,
          grInfo.printType, error);
      if (error.getID() != 0) {
        // print type not supported
        throw new ZebraCardException(error.getID(), error.getDesc());
      }

      zxpPrinter.initGraphicsData();
      // The current object count is also the key of the new grData entry. The count is raised only
      // after the entry is fully built, so an entry left behind by a failed formatImage is
      // overwritten by the next entry at the same key.
      int id = zxpPrinter.getGraphicsObjectCount();
      // Check if the max images are exceeded
      if (id >= 260) {
        throw new ZebraCardException(65012, "Maximum number of graphics objects have been added.");
      }

      if (grInfo.graphicType != GraphicType.NA) {
        // Bits per pixel are checked before the entry is stored, so a rejected image leaves grData
        // untouched.
        ZxpValidatorUtil.validateImageBpp(grInfo.graphicData.getImageData(), printTypeName, grInfo.printType, error);
        if (error.getID() != 0) {
          id--;
          throw new ZebraCardException(error.getID(), error.getDesc());
        }
      }

      ZXPPrn.GraphicsData gd = zxpPrinter.new GraphicsData();
      gd.side = grInfo.side;
      gd.printType = grInfo.printType;
      gd.graphicType = grInfo.graphicType;
      if (grInfo.graphicType != GraphicType.NA) {
        gd.imageSize = grInfo.graphicData.getImageData().length;
        gd.imageData = new byte[gd.imageSize];
        gd.imageData = grInfo.graphicData.getImageData();
        // Width and height are read from the bitmap header
        gd.imageWidth = ByteBuffer.wrap(gd.imageData).order(ByteOrder.LITTLE_ENDIAN).getInt(18);
        gd.imageHeight = ByteBuffer.wrap(gd.imageData).order(ByteOrder.LITTLE_ENDIAN).getInt(22);
        zxpPrinter.grData.put(id, gd);

        imageRaster.formatImage(id, error);
        if (error.getID() != 0) {
          // clean up
          zxpPrinter.grData.get(id).imageSize = 0;
          zxpPrinter.grData.get(id).imageWidth = 0;
          zxpPrinter.grData.get(id).imageHeight = 0;
          zxpPrinter.grData.get(id).imageData = null;
          throw new ZebraCardException(error.getID(), error.getDesc());
        }
      } else {
        // Single color, no image
        zxpPrinter.grData.put(id, gd);
        zxpPrinter.grData.get(id).imageSize = 0;
        zxpPrinter.grData.get(id).imageData = null;
      }
      // Increment and store the image counter
      id++;
      // The count is stored after each entry, so earlier entries of the list stay registered if a
      // later one throws.
      zxpPrinter.setGraphicsObjectCount(id);
    }
  }

  /**
   * Prints a job.
   * 
   * @param copies - the number of copies to print
   * @return int - the actionID of the job
   * @exception ZebraCardException, ConnectionException
   */
  @Override
  public int print(int copies, List<GraphicsInfo> graphicsData)
      throws ConnectionException, SettingsException, ZebraCardException {
    int id = 0;
    final CardError error = new CardError("print");
    // Lock printer and all intervening calls while working with the data
    Mutex mutex = createMutex("Global_ZXP3-AtomicOperation-Job");
    try {
      mutex.lock();
      // Make sure the input is OK:
      if (graphicsData == null || graphicsData.isEmpty()) {
        throw new ZebraCardException(65008, "Invalid [graphicsData] value, cannot be empty or null.");
      }

      // Make sure we get enough copies asked for:
      if (copies <= 0) {
        throw new ZebraCardException(65008, "Invalid [copies] value, must be greater than 0.");
      }

      // Also, make sure there's room in job buffer
      if (helpers.isJobBufferFull()) {
        throw new ZebraCardException(13008, ZMTError.errorMap.get(13008));
      }

      jobVariables.jobSettings.putAll(((ZxpJobControl) jobSettings).getAllSettingValues());
      // Add ribbon description for use by internal code
      jobVariables.jobSettings.put("media_info.ribbon.description",
          ((ZxpSettings) helpers.getSettings())
            .getSettingById("media_info.ribbon.description", error).getValue());

      // Set the graphics data
      populateGraphicsDataStruct(graphicsData, error);

      // The flag drops to 0 only after populateGraphicsDataStruct has passed, since it must be
      // positive on entry there.
      setGraphicsClearedFlag(0);
      jobVariables.initJobImageDataInfo();
      rasterizeImageData(error);
      Helpers.checkForError(error, new ZXPBase.Response());
      id = buildJob(copies, false, null, false, error);
    } finally {
      // Clear any existing settings so there is no conflict next job
      cleanUpJobData();
      mutex.unlock();
    }
    return id;
  }

  /**
   * Parse the input and load it into the printer
   * 
   * @param copies the number of copies to create
   * @param template the template job
   * @return id the action ID of the job
   * @throws ConnectionException the connection exception
   * @throws SettingsException the settings exception
   * @throws ZebraCardException the zebra card exception
   */
  @Override
  public int printTemplate(int copies, TemplateJob template)
      throws ConnectionException, SettingsException, ZebraCardException {
    int id = 0;
    final CardError error = new CardError("printTemplate");
    // Lock printer and all intervening calls while working with the data
    Mutex mutex = createMutex("Global_ZXP3-AtomicOperation-Job");
    boolean setOverlay = false;
    try {
      mutex.lock();
      // Make sure the input is OK:
      if (template.graphicsData == null || template.graphicsData.isEmpty()) {
        throw new ZebraCardException(
            65008, "Invalid [graphicsData] value, cannot be empty or null.");
      }

      // Make sure we get enough copies asked for:
      if (copies <= 0) {
        throw new ZebraCardException(65008, "Invalid [copies] value, must be greater than 0.");
      }
      boolean magPresent = false;
      if (template.magInfo != null && template.magData != null) {
        helpers.checkForMag(error);
        magPresent = true;
      }

      // Also, make sure there's room in job buffer
      if (helpers.isJobBufferFull()) {
        throw new ZebraCardException(13008, ZMTError.errorMap.get(13008));
      }
      // If graphics are not set, use the template's graphics
      if (imageRaster.getGraphics() == null) {
        setGraphics(template.zebraCardGraphics);
        setOverlay = true;
      }
      // Set settings for transaction
      Map<String, String> settings = generateTemplateJobSettingsMap(template, magPresent);
      ((ZxpJobControl)jobSettings).setSettingValues(settings);
      jobVariables.jobSettings.putAll(((ZxpJobControl) jobSettings).getAllSettingValues());
      // Add ribbon description for use by internal code
      jobVariables.jobSettings.put("media_info.ribbon.description",
          ((ZxpSettings) helpers.getSettings())
            .getSettingById("media_info.ribbon.description", error).getValue());

      // Set the graphics data
      populateGraphicsDataStruct(template.graphicsData, error);

      setGraphicsClearedFlag(0);
      jobVariables.initJobImageDataInfo();
      // Clear response since we're about to use it
      final ZXPBase.Response response = new ZXPBase.Response();
      rasterizeImageData(error);
      Helpers.checkForError(error, response);
      // Mag checks run only when both magInfo and magData are present. The encoding type comes
      // from the template settings written above.
      if (magPresent) {
        ZxpValidatorUtil.validateMagEncoderType(MagEncodingType.valueOf(jobVariables.jobSettings.get("mag.encoding_type")), error);
        Helpers.checkForError(error, response);
        clearMagTrackData();
        convertTrackData(template.magData.track1Data, template.magData.track2Data, template.magData.track3Data, error);
      }
      id = buildJob(copies, false, null, false, error);
    } finally { // Clear any existing settings so there is no conflict next job
      if (setOverlay) {
        imageRaster.cleanUpGraphics();
      }
      cleanUpJobData();
      mutex.unlock();
    }
    return id;
  }

  private Map<String, String> generateTemplateJobSettingsMap(TemplateJob template,
      boolean isMag) {
    Map<String, String> result = new HashMap<String, String>();
    // Only non-null, non-empty values are written, so absent template fields add no entry.
    if (template.jobInfo.cardSource != null && !template.jobInfo.cardSource.toString().isEmpty()) {
      result.put("card.source", template.jobInfo.cardSource.toString());
    }

    if (template.jobInfo.cardDestination != null &&
        !template.jobInfo.cardDestination.toString().isEmpty()) {
      result.put("card.destination", template.jobInfo.cardDestination.toString());
    }

    if (template.jobInfo.dataSource != null) {
      int ports = 0;
      for (DataSource dataSource : template.jobInfo.dataSource) {
        // Same bit-mask encoding as in readMagData.
        ports |= dataSource.getValue();
      }
      result.put("data_source", Integer.toString(ports));
    }
    // delete_after is always written, as "yes" or "no".
    result.put("delete_after", (template.jobInfo.deleteJob) ? "yes" : "no");
    if (isMag) {
      // isMag is true only when the caller found magInfo and magData non-null.
      result.put("mag.coercivity", template.magInfo.coercivity.toString());
      result.put("mag.encoding_type", template.magInfo.encodingType.toString());
      result.put("mag.side", template.magInfo.side.toString());
      result.put("mag.verify", (template.magInfo.verify) ? "yes" : "no");
    }
    return result;
  }

  /**
   * Print a graphics image to the card, then magnetic encode it with the data
   * provided.
   *
   * @return int - actionID
   * @exception ConnectionException, ZebraCardException
   */
  @Override
  public int printAndMagEncode(int copies, List<GraphicsInfo> graphicsData, String track1,
      String track2, String track3)
      throws ConnectionException, SettingsException, ZebraCardException {
    int id = 0;
    final CardError error = new CardError("printAndMagEncode");
    // Lock printer and all intervening calls while working with the data
    Mutex mutex = createMutex("Global_ZXP3-AtomicOperation-Job");
    try {
      mutex.lock();
      helpers.checkForMag(error);

      // Make sure the input is OK:
      if (graphicsData == null || graphicsData.isEmpty()) {
        throw new ZebraCardException(65008, "Invalid [graphicsData] value, cannot be empty or null.");
      }
      // Make sure mag data was submitted
      if ((track1 == null || track1.isEmpty()) &&
          (track2 == null || track2.isEmpty()) &&
          (track3 == null || track3.isEmpty())) {
        throw new ZebraCardException(65008, "No magnetic track data to encode.");
      }
      // Make sure we get enough copies asked for:
      if (copies <= 0) {
        throw new ZebraCardException(65008, "Invalid [copies] value, must be greater than 0.");
      }

      // Also, make sure there's room in job buffer
      if (helpers.isJobBufferFull()) {
        throw new ZebraCardException(13008, ZMTError.errorMap.get(13008));
      }

      jobVariables.jobSettings.putAll(((ZxpJobControl) jobSettings).getAllSettingValues());
      // Add ribbon description for use by internal code
      jobVariables.jobSettings.put("media_info.ribbon.description",
          ((ZxpSettings) helpers.getSettings())
            .getSettingById("media_info.ribbon.description", error).getValue());

      // Set the graphics data
      populateGraphicsDataStruct(graphicsData, error);

      setGraphicsClearedFlag(0);
      jobVariables.initJobImageDataInfo();
      // Clear response since we're about to use it
      final ZXPBase.Response response = new ZXPBase.Response();
      rasterizeImageData(error);
      Helpers.checkForError(error, response);
      // The mag encoder type and tracks are checked only after rasterizing, so a bad track fails
      // after the imaging work is done.
      ZxpValidatorUtil.validateMagEncoderType(
          MagEncodingType.valueOf(jobVariables.jobSettings.get("mag.encoding_type")),
          error);
      Helpers.checkForError(error, response);
      clearMagTrackData();
      convertTrackData(track1, track2, track3, error);
      // Printing and encoding share one job, so magOnly is false.
      id = buildJob(copies, false, null, false, error);
    } finally {
      // Clear any existing settings so there is no conflict next job
      cleanUpJobData();
      mutex.unlock();
    }
    return id;
  }

  /*
   * Common method to rasterize the graphics data that needs to be printed on
   * a card.
   */
  private void rasterizeImageData(CardError error) throws ConnectionException, SettingsException,
      ZebraCardException {
    try {
      boolean front = false;
      boolean back = false;
      String ribbonDescription = ((ZxpSettings) helpers.getSettings())
                                   .getSettingById("media_info.ribbon.description", error).getValue();
      // Print optimization is read from the job settings only where isDamuPrinter is true. All
      // other printers use Speed.
      boolean palletInjector = helpers.isDamuPrinter();

      // Initialize mode to default speed mode of operation.
      PrintOptimizationMode printOptimizationMode = PrintOptimizationMode.Speed;

      // Determine if mode value has been set by the application.
      if (palletInjector) {
        printOptimizationMode = PrintOptimizationMode.fromString(
            jobVariables.jobSettings.get("image.print_optimization"));
      }

      // Load correct imaging parameters into the imaging parameter structure
      imageRaster.loadImageParameterFiles(ribbonDescription, palletInjector,
          printOptimizationMode);

      // Reset user scaling bias
      imageRaster.resetUserScaleBiases();

      // Loop over all images on this job
      int numberOfImages = zxpPrinter.getGraphicsObjectCount();
      boolean isDualSide = ((ZxpSettings) helpers.getSettings())
                             .getSettingById("print_type", error).getValue()
                             .equals("2_side");

      for (int i = 0; i < numberOfImages; i++) {
        // Determine the side that this image is associated with
        CardSide side = zxpPrinter.grData.get(i).side;

        // Job has images on both sides but the printer is not set to print both sides
        if (isDualSidedJob() && !isDualSide) {
          throw new ZebraCardException(65016,
              ZMTError.errorMap.get(65016));
        }
        if (side == CardSide.Front) {
          if (!front) {
            front = true;
          }
          // set fixed print registration
          imageRaster.imageParams.yOffset = Integer.parseInt(((ZxpSettings) helpers.getSettings())
              .getSettingById("mech_adjustments.card_y_offset_front", error).getValue());
        }

        if (side == CardSide.Back) {
          if (!back) {
            back = true;
          }
          // set fixed print registration
          imageRaster.imageParams.yOffset = Integer.parseInt(((ZxpSettings) helpers.getSettings())
              .getSettingById("mech_adjustments.card_y_offset_back", error).getValue());
        }

        // Perform the imaging based on the printType imaged
        Integer intUserBias = null;
        switch (zxpPrinter.grData.get(i).printType) {
          case MonoWhite:
          case MonoWhiteHigh:
          case MonoK:
          case GrayDye:
          case MonoKHigh:

            // print_type is overwritten with this mono type. When there are several mono images,
            // the last one wins.
            PrintType printType = zxpPrinter.grData.get(i).printType;
            // Record the mono print type for the job
            jobVariables.jobSettings.put("print_type", printType.toString());
            // White mono types force Text mono conversion for their side.
            if (printType == PrintType.MonoWhite || printType == PrintType.MonoWhiteHigh) {
              if (side == CardSide.Front) {
                jobVariables.jobSettings.put("image.front.monochrome_optimization",
                    MonoConversionType.Text.toString());
              } else {
                jobVariables.jobSettings.put("image.back.monochrome_optimization",
                    MonoConversionType.Text.toString());
              }
            }

            int curImage =
                Integer.parseInt(((ZxpSettings) helpers.getSettings())
                  .getSettingById("imaging_parameters.monochrome_bias", error).getValue());
            imageRaster.mono(i, side, (int) imageRaster.imageParams.yOffset,
                jobVariables, curImage, error);
            break;
          case Color:
            // Half and third panel ribbons use a zero bias
            if (ribbonDescription.contains("HALF") || ribbonDescription.contains("THIRD")) {
              intUserBias = 0;
            }

            // Apply the user power adjustments for the side being printed
            if (side == CardSide.Front) {
              // Adjustments are parsed as integers and widened to double. A missing or non-numeric
              // value throws NumberFormatException.
              double yellow = Integer.parseInt(jobVariables.jobSettings.get("imaging_parameters.user_power_adjustments.front.yellow"));
              double magenta = Integer.parseInt(jobVariables.jobSettings.get("imaging_parameters.user_power_adjustments.front.magenta"));
              double cyan = Integer.parseInt(jobVariables.jobSettings.get("imaging_parameters.user_power_adjustments.front.cyan"));
              imageRaster.setUserScaleBias(Raster.PanelTypes.eY, 0.0, yellow);
              imageRaster.setUserScaleBias(Raster.PanelTypes.eM, 0.0, magenta);
              imageRaster.setUserScaleBias(Raster.PanelTypes.eC, 0.0, cyan);
            } else {
              double yellow = Integer.parseInt(jobVariables.jobSettings.get("imaging_parameters.user_power_adjustments.back.yellow"));
              double magenta = Integer.parseInt(jobVariables.jobSettings.get("imaging_parameters.user_power_adjustments.back.magenta"));
              double cyan = Integer.parseInt(jobVariables.jobSettings.get("imaging_parameters.user_power_adjustments.back.cyan"));
              imageRaster.setUserScaleBias(Raster.PanelTypes.eY, 0.0, yellow);
              imageRaster.setUserScaleBias(Raster.PanelTypes.eM, 0.0, magenta);
              imageRaster.setUserScaleBias(Raster.PanelTypes.eC, 0.0, cyan);
            }
            {
              Integer offset =
                  imageRaster.color(i, side, (int) imageRaster.imageParams.yOffset,
                    jobVariables, intUserBias, error);
              // The offset is stored only when imaging succeeded and returned a value.
              if (error.getID() == 0 && offset != null) {
                if (side == CardSide.Front) {
                  jobVariables.jobSettings.put("offset_front", Integer.toString(offset));
                } else {
                  jobVariables.jobSettings.put("offset_back", Integer.toString(offset));
                }
              }
            }
            break;
           case Overlay:
            imageRaster.overlay(i, side, (int) imageRaster.imageParams.yOffset,
                jobVariables, error);
            break;
          default:
            // Any print type other than the mono, color and overlay cases throws 65008.
            throw new ZebraCardException(65008,
                  "Invalid print type.");
        }
      }
      // Determine if this was a dual sided job...
      if (front && back || back) {
        // get here also if back but not front since no way to know when doing
        // back that front was processed
        jobVariables.jobSettings.put("dual_sided", "yes");
      } else {
        jobVariables.jobSettings.put("dual_sided", "no");
      }
    } catch (IOException ex) {
      // The IOException is rethrown as a SettingsException, keeping it as the cause.
      throw new SettingsException(ex.getLocalizedMessage(), ex);
    }
  }

  /**
   * Scans every grData entry, not only the first getGraphicsObjectCount ones.
   */
  private boolean isDualSidedJob() {
    boolean front = false;
    boolean back = false;

    // Iterate over each graphics data set object
    for (Map.Entry<Integer, ZXPPrn.GraphicsData> entry : zxpPrinter.grData.entrySet()) {
      if (entry.getValue().side == CardSide.Front) {
        front = true;
      } else if (entry.getValue().side == CardSide.Back) {
        back = true;
      }
    }

    // The job is dual sided if there were images for both the front and back
    if (front && back) {
      return true;
    }
    return false;
  }

  /**
   * Reads magnetic data from the given data sources.
   */
  @Override
  public MagTrackData readMagData(final EnumSet<DataSource> enabledPorts)
          throws ConnectionException, SettingsException, ZebraCardException, TimeoutException {
    return readMagData(enabledPorts, false);
  }

  /**
   * Read mag data and return the data
   */
  @Override
  public MagTrackData readMagData(final EnumSet<DataSource> enabledPorts, boolean debug)
      throws ConnectionException, SettingsException, ZebraCardException, TimeoutException {
    final CardError error = new CardError("readMagData");
    MagTrackData magData = new MagTrackData();
    zxpPrinter.setGraphicsClearedFlag(0);
    // Lock printer and all intervening calls while working with the data
    Mutex mutex = createMutex("Global_ZXP3-AtomicOperation-Job");
    int id = 0;
    try {
      mutex.lock();
      helpers.checkForMag(error);

      // Also, make sure there's room in job buffer
      if (helpers.isJobBufferFull()) {
        throw new ZebraCardException(13008, ZMTError.errorMap.get(13008));
      }
      // Make sure DataSource is valid
      if (enabledPorts.contains(DataSource.None)) {
        throw new ZebraCardException(65008, "Invalid DataSource.");
      }

      // Set data source and add the modified setting to the map
      int port = 0;
      for (DataSource data : enabledPorts) {
        port |= data.getValue();
      }
      ((ZxpJobControl) jobSettings).setSettingById("data_source", Integer.toString(port));
      final Map<String, String> map = ((ZxpJobControl) jobSettings).getAllSettingValues();

      jobVariables.initJobImageDataInfo();
      jobVariables.jobSettings.putAll(map);
      // Add ribbon description for use by internal code
      jobVariables.jobSettings.put("media_info.ribbon.description",
          ((ZxpSettings) helpers.getSettings())
            .getSettingById("media_info.ribbon.description", error).getValue());
      // Read jobs are one copy and mag-only. The port set is passed so buildJob writes
      // data_source.
      id = buildJob(1, true, enabledPorts, false, error);
      int interval = MAG_READ_INTERVAL;
      int timeout = zxpPrinter.getReadMagTimeout();
      long startTime = System.currentTimeMillis();

      boolean timedOut = false;
      if (id != 0) {
        while (true) {
          error.clear();
          // The error is cleared before each poll so an ID left from the previous pass does not
          // end the loop. The loop stops on done_ok or on an error recorded by the status call. A
          // printer-reported error ID is copied into error before pollJobStatus throws, so the
          // finally block cancels the job. The done_error and cancelled statuses throw without
          // setting that ID.
          if (pollJobStatus(id, debug, error) || error.getID() != 0) {
            break;
          }

          Sleeper.sleep(interval);
          // The timeout is checked only after a sleep, so the wait moves in 500 ms steps. With a
          // read timeout of 5000 the job is polled about 11 times, at 0, 500 and so on up to about
          // 5000 ms, before giving up.
          if (System.currentTimeMillis() > startTime + timeout) {
            timedOut = true;
            break;
          }
        }

        if (timedOut) {
          // The error ID is set before throwing so that the finally block cancels the queued read
          // job.
          error.setID(65026);
          throw new TimeoutException("Timeout during magnetic data read operation.");
        }
        if (error.getID() != 0) {
          throw new ZebraCardException(error.getID(), (String) ZMTError.getErrorMap().get(error.getID()));
        }
        zxpPrinter.getReadMagData(id, magData, error);
        Helpers.checkForError(error, new ZXPBase.Response());
      }
    } finally {
      // A job that was queued but then failed or timed out is cancelled. The error is cleared
      // first so setJobCancelFlag starts with no error ID.
      if (error.getID() != 0 && id > 0) {
        error.clear();
        zxpPrinter.setJobCancelFlag(id, error);
      }
      // Clear any existing settings so there is no conflict next job
      cleanUpJobData();
      mutex.unlock();
    }
    return magData;
  }

  /**
   * Reprints the current job with the given number of copies.
   *
   * @param copies the number of copies
   */
  @Override
  public void reprint(int copies) throws ZebraCardException {
    final CardError error = new CardError("reprint");
    // copies is validated before the printer is contacted.
    if (copies <= 0) {
      throw new ZebraCardException(65008, "Invalid [copies] value, must be greater than 0.");
    }

    zxpPrinter.setJobReprintFlag(copies, error);
    Helpers.checkForError(error, new ZXPBase.Response());
  }

  /**
   * Resume the current job.
   */
  @Override
  public void resume() {
    zxpPrinter.setJobResumeFlag();
  }

  /**
   * Encodes the data on the currently loaded smart card.
   * 
   * @param copies the number of copies to encode
   * @return the action ID of the job
   */
  @Override
  public int smartCardEncode(int copies) throws ConnectionException, SettingsException, ZebraCardException {
    int id = 0;
    final CardError error = new CardError("smartCardEncode");
    // Lock printer and all intervening calls while working with the data
    Mutex mutex = createMutex("Global_ZXP3-AtomicOperation-Job");
    try {
      mutex.lock();
      setGraphicsClearedFlag(0);

      // Check for smart card
      try {
        // The connection is opened only for the smart card check and is closed again even if the
        // check throws.
        connection.open();
        helpers.checkForSmartCard(error);
      } finally {
        connection.close();
      }

      // Set job configuration
      jobVariables.jobSettings.putAll(((ZxpJobControl) jobSettings).getAllSettingValues());
      // Add ribbon description for use by internal code
      jobVariables.jobSettings.put("media_info.ribbon.description",
          ((ZxpSettings) helpers.getSettings())
              .getSettingById("media_info.ribbon.description", error).getValue());

      // Make sure we got enough copies asked for:
      if (copies <= 0) {
        throw new ZebraCardException(65008, "Invalid [copies] value, must be greater than 0.");
      }
      boolean configured = isSmartcardJobConfigured(jobVariables.jobSettings);
      if (!configured) {
        throw new ZebraCardException(65008, "No smartcard job configuration settings found.");
      }
      // Also, make sure there's room in job buffer
      if (helpers.isJobBufferFull()) {
        throw new ZebraCardException(13008, ZMTError.errorMap.get(13008));
      }

      jobVariables.initJobImageDataInfo();
      id = buildJob(copies, false, null, true, error);
    } finally {
      // Clear any existing settings so there is no conflict next job
      cleanUpJobData();
      mutex.unlock();
    }
    return id;
  }

  /**
   * Check/verify smart card job configuration settings.
   * 
   * @param jobSettings the job settings
   * @return true if smartcard configuration was defined, false otherwise
   */
  protected boolean isSmartcardJobConfigured(final Map<String, String> jobSettings) {
    boolean configured = false;
    // Configured when smart_card.contact is "yes", or otherwise when smart_card.contactless is
    // anything but "none", ignoring case. A missing key throws NullPointerException.
    if (jobSettings.get("smart_card.contact").equalsIgnoreCase("yes")) {
      configured = true;
    } else {
      if (!jobSettings.get("smart_card.contactless").equalsIgnoreCase("none")) {
        configured = true;
      }
    }
    return configured;
  }

  /**
   * Destroy the current instance member variables and threads.
   * 
   * @throws ZebraCardException throws if unable to destroy instance member variables
   */
  @Override
  public void destroy() throws ZebraCardException {
    // The current job is cancelled before graphics are released. The job thread is then stopped
    // and the shutdown hook removed.
    if (zxpPrinter != null) {
      cancel(0);
    }
    if (processJob != null) {
      try {
        processJob.stopJobThread();
      } catch (TimeoutException e) {
        // Ignored, as in the shutdown hook
      }
      processJob = null;
    }
    if (onShuttingDown != null) {
      try {
        Runtime.getRuntime().removeShutdownHook(onShuttingDown);
      } catch (IllegalStateException e) {
        // JVM is already shutting down
      }
      onShuttingDown = null;
    }
    if (imageRaster != null) {
      imageRaster.cleanUpGraphics();
    }
  }

  /**
   * Sets the graphics.
   * 
   * @param graphics the new graphics
   */
  @Override
  public void setGraphics(ZebraGraphicsI graphics) {
    imageRaster.setGraphics(graphics);
  }

  /**
   * Shutdown hook that stops the job thread.
   */
  private class OnShuttingDown extends Thread {
    private ZxpJob job = null;

    @Override
    public void run() {
      try {
        if (job != null && job.processJob != null) {
          job.processJob.stopJobThread();
        }
      } catch (TimeoutException e) {
        // Ignored during shutdown
      }
    }

    /**
     * Sets the job.
     * 
     * @param job the new job
     */
    public void setJob(ZxpJob job) {
      this.job = job;
    }
  }

  /**
   * Class to hold incoming mag track data.
   */
  public class TrackData {

    /** The Track 1. */
    public String track1 = "";

    /** The Track 2. */
    public String track2 = "";
    
    /** The Track 3. */
    public String track3 = "";
    
  }   
}
