package com.zebra.sdk.zmotif.job.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.common.card.comm.internal.Error;
import com.zebra.sdk.common.card.comm.internal.ZMTError;
import com.zebra.sdk.common.card.containers.AlarmInfo;
import com.zebra.sdk.common.card.containers.GraphicsInfo;
import com.zebra.sdk.common.card.containers.JobSideConfigInfo;
import com.zebra.sdk.common.card.containers.JobStatus;
import com.zebra.sdk.common.card.containers.JobStatusInfo;
import com.zebra.sdk.common.card.containers.MagTrackData;
import com.zebra.sdk.common.card.containers.TemplateJob;
import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.CoercivityType;
import com.zebra.sdk.common.card.enumerations.DataSource;
import com.zebra.sdk.common.card.enumerations.EncodingType;
import com.zebra.sdk.common.card.enumerations.GraphicType;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.enumerations.SmartCardType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.graphics.ZebraGraphicsI;
import com.zebra.sdk.common.card.job.internal.JobControlUtil;
import com.zebra.sdk.common.card.mutex.internal.MutexLock;
import com.zebra.sdk.common.card.printer.internal.JobUtilA;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.zmotif.comm.internal.CommandHelperUtil;
import com.zebra.sdk.zmotif.comm.internal.ZMCBase;
import com.zebra.sdk.zmotif.comm.internal.ZMTPrn;
import com.zebra.sdk.zmotif.comm.internal.ZMTPrn.GraphicsData;
import com.zebra.sdk.zmotif.common.internal.Debug;
import com.zebra.sdk.zmotif.common.internal.Debug.DataLogType;
import com.zebra.sdk.zmotif.common.internal.SecurityInfo;
import com.zebra.sdk.zmotif.common.internal.ValidatorUtil;
import com.zebra.sdk.zmotif.enumerations.internal.EncryptionType;
import com.zebra.sdk.zmotif.enumerations.internal.JobType;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCCancelType;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCJobType;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCProcessControl;
import com.zebra.sdk.zmotif.xml.internal.XmlBuilder;
import com.zebra.sdk.zmotif.xml.internal.XmlJobControl;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Job extends JobUtilA
{
   private static final boolean IGNORE_ALARMS = true;

   private CommandHelperUtil helpers = null;
   private ZMTPrn devPrinter = null;
   private JobVariables jobVariables = null;
   private JobControlUtil jobSettings = null;
   private MutexLock atomic = null;
   private MutexLock atomic1 = null;

   /**
    * Filled by convertTrackData and read by addMagJobParameters within the same job method.
    */
   public TrackData magTrkData = new TrackData();

    /**
    * Job constructor 
    */
   public Job(Connection conn, ZMTPrn prn, CommandHelperUtil helpers, JobControlUtil settings, JobVariables variables)
   {
      super(conn);
      this.init(prn, helpers, settings, variables);
   }
   
   /**
    * Initialize reference pointers.
    * @param prn
    * @param helpers
    * @param settings
    * @param variables
    */
   private void init(ZMTPrn prn, CommandHelperUtil helpers, JobControlUtil settings, JobVariables variables)
   {
      devPrinter = prn;
      this.helpers = helpers;
      jobVariables = variables;
      jobSettings = settings;
   }   
   
   /**
    * Creates a locked mutex instance used for performing atomic
    * printer read/write operations.
    * @throws com.zebra.sdk.common.card.comm.internal.Error
    */
   private void ATOMIC_OPERATION() throws com.zebra.sdk.common.card.comm.internal.Error
   {
      // The name uses the simple connection name, so it differs from the name used by
      // SYMBOLIC_LOCK for the same connection.
      atomic = new MutexLock("Global_ZXP-AtomicOperation-" + connection.getSimpleConnectionName());  
   }
   
   /**
    * Creates a locked mutex instance used for symbolizing
    * driver usage per printer connection. 
    * @throws com.zebra.sdk.common.card.comm.internal.Error
    */
   private void SYMBOLIC_LOCK() throws com.zebra.sdk.common.card.comm.internal.Error
   {
      atomic1 = new MutexLock("Global_ZXP-Mutex-" + connection.toString());  
   }
   
   /**
    * All mutexes needs to be created in this order.  First is the SYMBOLIC_LOCK().
    * Second is the ATOMIC_OPERATION().
    * @throws com.zebra.sdk.common.card.comm.internal.Error
    */
   protected void lockMutexes() throws com.zebra.sdk.common.card.comm.internal.Error
   {
      // The per-connection lock, named from toString, is always taken before the atomic-operation
      // lock, named from getSimpleConnectionName. Keeping one order in every method prevents two
      // callers from each holding one lock while waiting for the other.
      SYMBOLIC_LOCK();
      ATOMIC_OPERATION();
   }
   
   /** 
    * Unlocks and deletes present mutex instances.
    */
   private void releaseMutexLocks()
   {
      // Each lock is unlocked only if it was created, and is then set to null. This lets the
      // method run after lockMutexes failed part-way, and a second call does nothing. The
      // per-connection lock is released first.
      if (atomic1 != null)
      {   
         atomic1.unlock();
         atomic1 = null;
      }   
      if (atomic != null)
      {
         atomic.unlock();
         atomic = null;
      }   
   }

   /**
    * Sends the Reprint command to the printer and issues 
    * finished parameters for the instance to finish up.
    * @param p_nCopies int value, the number of copies of the last card made
    * @throws ZebraCardException	(SDK-defined)
    */
    @Override
   public void reprint(int p_nCopies) throws ZebraCardException
   {
      Error err = new Error("reprint");
      try
      {
         lockMutexes();
         
         connection.open();
         helpers.isDeviceInSession(err);
   
         ZMCBase.Response zmcResponse = new ZMCBase.Response();
         int nCopies = ValidatorUtil.validateCopies(p_nCopies, err);
         
         CommandHelperUtil.checkForError(err, zmcResponse, IGNORE_ALARMS);
         
         // nCopies is the value returned by validateCopies, not the raw argument.
         devPrinter.reprint(nCopies, zmcResponse, err);
         CommandHelperUtil.checkForError(err, zmcResponse, IGNORE_ALARMS);
      }
      catch (Error sdkErr)
      {
         // An Error keeps its own ID and description. Any other exception is logged with its stack
         // trace and becomes 65535 with the cause attached; this pattern repeats in every public
         // job method.
         throw new ZebraCardException(err.getMethod(), sdkErr.getDesc(), sdkErr.getID());
      }
      catch (Exception ex)
      {
          Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
         throw new ZebraCardException(err.getMethod(), ex.getMessage(), 65535, ex);
      }
      finally
      {
         devPrinter.closeSocket();
         releaseMutexLocks();
      }
   }

    /**
    * Resumes operation from a user interrupt
    * @throws ZebraCardException	(SDK-defined)
    */
    @Override
   public void resume() throws ZebraCardException
   {
      Error err = new Error("resume");
      try
      {
         lockMutexes();
         
         connection.open();
         helpers.isDeviceInSession(err);
   
         ZMCBase.Response zmcResponse = new ZMCBase.Response();
         devPrinter.processControlCmd(ZMCProcessControl.zZMCResume.getValue(), zmcResponse, err);
         CommandHelperUtil.checkForError(err, zmcResponse, IGNORE_ALARMS);
      }
      catch (Error sdkErr)
      {
    	  throw new ZebraCardException(err.getMethod(), sdkErr.getDesc(), sdkErr.getID());
      }
      catch (Exception ex)
      {
          Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
    	  throw new ZebraCardException(err.getMethod(), ex.getMessage(), 65535, ex);
      }
      finally
      {
         devPrinter.closeSocket();
         releaseMutexLocks();
      }
   }

   /**
    * Retries the last printed card
    * @throws ZebraCardException	(SDK-defined)
    */
   private void retry() throws ZebraCardException
   {
      Error err = new Error("retry");
      try
      {
         lockMutexes();
         
         connection.open();
         helpers.isDeviceInSession(err);
   
         ZMCBase.Response zmcResponse = new ZMCBase.Response();
         devPrinter.processControlCmd(ZMCProcessControl.zZMCRetry.getValue(), zmcResponse, err);
         CommandHelperUtil.checkForError(err, zmcResponse, IGNORE_ALARMS);
      }
      catch (Error sdkErr)
      {
         throw new ZebraCardException(err.getMethod(), sdkErr.getDesc(), sdkErr.getID());
      }
      catch (Exception ex)
      {
          Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
         throw new ZebraCardException(err.getMethod(), ex.getMessage(), 65535, ex);
      }
      finally
      {
         devPrinter.closeSocket();
         releaseMutexLocks();
      }
   }

    /**
    * Cancels an action request.
    * @param actionID Action ID, set to zero to cancel all.
    * @throws ZebraCardException	(SDK-defined)
    */
    @Override
    public void cancel(int actionID) throws ZebraCardException
    {
		Error err = new Error("cancel");
		try
        {
			lockMutexes();
		
			connection.open();
			// Only a cancel-all (ID 0) requires the device to be in session. A single action ID is
			// cancelled without that check.
			if (actionID == 0)
				helpers.isDeviceInSession(err);
		
			ZMCCancelType zmcCmd;
			if (actionID == 0)
				zmcCmd = ZMCCancelType.All;
			else
				zmcCmd = ZMCCancelType.ActionID;
			
			ZMCBase.Response zmcResponse = new ZMCBase.Response();
			devPrinter.cancelAction(actionID, zmcCmd.getValue(), zmcResponse, err);
			CommandHelperUtil.checkForError(err, zmcResponse, IGNORE_ALARMS);
        }
        catch (Error sdkErr)
        {
			throw new ZebraCardException(err.getMethod(), sdkErr.getDesc(), sdkErr.getID());
        }
        catch (Exception ex)
        {
            Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
			throw new ZebraCardException(err.getMethod(), ex.getMessage(), 65535, ex);
        }
        finally
        {
			devPrinter.closeSocket();
			releaseMutexLocks();
        }
    }

    /**
    * Ejects the current card.
    * @throws ZebraCardException	(SDK-defined)
    */
    @Override
   public void ejectCard() throws ZebraCardException
   {
      Error err = new Error("Eject");

      try
      {
         lockMutexes();
         
         connection.open();
         helpers.isDeviceInSession(err);

         ZMCBase.Response zmcResponse = new ZMCBase.Response();
         devPrinter.processControlCmd(ZMCProcessControl.zZMCEject.getValue(), zmcResponse, err);
         CommandHelperUtil.checkForError(err, zmcResponse, IGNORE_ALARMS);
      }
      catch (Error sdkErr)
      {
         throw new ZebraCardException(err.getMethod(), sdkErr.getDesc(), sdkErr.getID());
      }
      catch (Exception ex)
      {
         Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
         throw new ZebraCardException(err.getMethod(), ex.getMessage(), 65535, ex);
      }
      finally
      {
         devPrinter.closeSocket();
         releaseMutexLocks();
      }
   }
   
   /**
    * Removes any local graphics data stored for the card job.
    * @throws ZebraCardException
    */
   private void clearGraphicsLayers() throws ZebraCardException
   {
      Error err = new Error("clearGraphicsLayers");
      try
      {
         devPrinter.clearGraphicsData();
      }
      catch (Exception ex)
      {
         throw new ZebraCardException(err.getMethod(), ex.getMessage(), 65535);
      }
   }
   
   /**
    * Collects the settings required to be present in the XML schema.
    * @param copies the number of cards requested for the print job
    * @param jobType basis for the job type
    * @param jobControlSettings the Map of JobControl settings for populating job data
    * @param err the error object reference
    * @throws com.zebra.sdk.common.card.comm.internal.Error
    * @throws SettingsException
    */
   private void populateJobData(int copies, JobType jobType, Map<String, Setting> jobControlSettings, Error err) throws com.zebra.sdk.common.card.comm.internal.Error, SettingsException
   {
	   // The default destination is filled in before it is verified. Both use the same settings
	   // map that the rest of the job reads.
	   helpers.setDefaultCardDestination(jobControlSettings, err);
	   ValidatorUtil.verifyCardDestination(jobControlSettings, err);

	   // When the device's oem_country contains "XI", delete_after is forced to yes for this job,
	   // whatever the caller set.
	   if (((String)helpers.getDeviceInfo(err).get("oem_country")).indexOf("XI") != -1)
	   {
		   ((ZmotifJobControl)jobSettings).setSettingById("delete_after", "yes");
	   }
		
	   ZMCBase.Response zmcResponse = new ZMCBase.Response();
		
	   // card.type must parse as an int. Otherwise NumberFormatException is thrown and the job
	   // methods report it as 65535.
	   helpers.setCardType(Integer.parseInt(jobControlSettings.get("card.type").getValue()), err);
	   CommandHelperUtil.checkForError(err, zmcResponse, IGNORE_ALARMS);

	   // Verify duplex support
	   boolean duplex = ((String)helpers.getCapabilitiesInfo(err).get("print_type")).equals("2_side");
		
	   // Graphics on both sides need the print_type capability "2_side". Otherwise the job fails
	   // with 65016 before the job header is written.
	   if (isDualSidedJob() && !duplex)
	   {
		   err.ERRSET_DESC(65016, (String)ZMTError.getErrorMap().get(65016));
           throw err;
	   }

	   // Create job header
	   XmlJobControl.card(jobControlSettings, copies);

       // set Smart Card related data as per JobControl settings
	   populateSmartCardData(jobControlSettings);

	   boolean frontSideSeen = false;
	   boolean backSideSeen = false;

	   // verify graphics object for each side;
	   // process accordingly if the side is encountered
       int totalGraphObjs = devPrinter.getGraphicsObjectCount();
       // Each side is emitted once, at its first graphics object: first its side element, then one
       // print section per PrintType in enum order. Reordering PrintType therefore changes the XML
       // order. The loop stops once both sides are done.
       for (int i = 0; i < totalGraphObjs; ++i)
	   {
		   CardSide px_side = devPrinter.grData.get(i).side;
		   if (px_side == CardSide.Front && !frontSideSeen)
		   {
			   frontSideSeen = true;

			   addSideData(px_side, jobControlSettings);

			   PrintType[] printTypes = PrintType.values();
			   for (PrintType printType : printTypes)
				   addJobData(px_side, printType, jobControlSettings);
		   }

		   if (px_side == CardSide.Back && !backSideSeen)
		   {
			   backSideSeen = true;

			   addSideData(px_side, jobControlSettings);
				
			   PrintType[] printTypes = PrintType.values();
			   for (PrintType printType : printTypes)
				   addJobData(px_side, printType, jobControlSettings);
		   }

		   if (frontSideSeen && backSideSeen)
			   break;
	   }

	   SmartCardType scFront = XmlJobControl.getSmart(CardSide.Front);
	   SmartCardType scBack = XmlJobControl.getSmart(CardSide.Back);

	   // A side with no graphics still gets a side element, marked smart-card-only, when a smart
	   // card is configured for that side.
	   if (!frontSideSeen && scFront != SmartCardType.None)
	   {
		   XmlJobControl.setSCOnly(CardSide.Front, true);
		   XmlJobControl.side(CardSide.Front, jobControlSettings);
	   }

	   // For mag jobs the back side is not marked smart-card-only; addMagJobParameters adds the
	   // mag side data instead.
	   if (jobType != JobType.Mag)
	   {
		   if (!backSideSeen && scBack != SmartCardType.None)
		   {
			   XmlJobControl.setSCOnly(CardSide.Back, true);
			   XmlJobControl.side(CardSide.Back, jobControlSettings);
		   }
	   }
	   else if (jobType == JobType.Mag)
	   {
		   addMagJobParameters(err, jobControlSettings, backSideSeen);
	   }
   }
   
   /**
    *  Set Smart Card related data as per JobControl settings
    * @param jobControlSettings
    */
   private void populateSmartCardData(Map<String, Setting> jobControlSettings)
   {
       // contact smart card: Front
       if (jobControlSettings.get("smart_card.front.contact").getValue().equalsIgnoreCase("yes"))
           XmlJobControl.smartCard(CardSide.Front, "contact", true);
       
       // contactless smart card: Front
       if (!jobControlSettings.get("smart_card.front.contactless").getValue().equalsIgnoreCase("None"))
           XmlJobControl.smartCard(CardSide.Front, jobControlSettings.get("smart_card.front.contactless").getValue().toLowerCase(Locale.US), true);     
       
       // contact smart card: Back
       if (jobControlSettings.get("smart_card.back.contact").getValue().equalsIgnoreCase("yes"))
           XmlJobControl.smartCard(CardSide.Back, "contact", true); 
       
       // contactless smart card: Back
       if (!jobControlSettings.get("smart_card.back.contactless").getValue().equalsIgnoreCase("None"))
           XmlJobControl.smartCard(CardSide.Back, jobControlSettings.get("smart_card.back.contactless").getValue().toLowerCase(Locale.US), true);
   }

   /**
    * Determines if the job has graphics data for both card sides.
    * @return true if graphics data is present for the front and the back side
    */
   private boolean isDualSidedJob()
   {
      boolean backSidePresent = false;
      boolean frontSidePresent = false;

      // Only Front and Back entries count. The result is true only when both sides have at least
      // one entry.
      Iterator<Map.Entry<Integer, GraphicsData>> iter = devPrinter.grData.entrySet().iterator();
      while (iter.hasNext()) {
          Map.Entry<Integer, GraphicsData> entry = iter.next();
          if (entry.getValue().side == CardSide.Front) {
              frontSidePresent = true;
          } else if (entry.getValue().side == CardSide.Back) {
             backSidePresent = true;
          }
      }

      if (frontSidePresent && backSidePresent)
         return true;
      else
         return false;
   }

    /**
    * Populates the mag encoder flags.
    * @param err the error object reference
    * @param jobControl the map containing JobControl settings
    * @param backSideSeen boolean flag to check for mag settings on back side
    */
   protected void addMagJobParameters(Error err, Map<String, Setting> jobControl, boolean backSideSeen)
   {
      // Except for the model named in this check, mag.side always follows the mag_stripe
      // capability. "back" in any case selects Back, and any other value selects Front, replacing
      // the caller's or template's setting.
      if (!((String)helpers.getDeviceInfo(err).get("printer_model")).equalsIgnoreCase("ZXP Series 7"))
      {
         if (((String)helpers.getCapabilitiesInfo(err).get("mag_stripe")).equalsIgnoreCase("back"))
         {
            jobControl.get("mag.side").setValue(CardSide.Back.toString());
         }
         else
         {
            jobControl.get("mag.side").setValue(CardSide.Front.toString());
         }
      }

      // If no back-side graphics were emitted, a side element is added for mag.side. The flag
      // passed to magData is true exactly in that case. mag.side must hold an exact CardSide
      // constant name for valueOf.
      boolean magOnBackSide = false;
      if (!backSideSeen)
      {
         magOnBackSide = true;
         XmlJobControl.side(CardSide.valueOf(jobControl.get("mag.side").getValue()), jobControl);
      }

      XmlJobControl.magSentinel(jobControl);
      XmlJobControl.magCharBits(jobControl);
      XmlJobControl.magCharParity(jobControl);

      String coercivity = "";
      // An empty result means the card type gives no coercivity. The lookup's error is cleared so
      // it does not abort the job, and mag.coercivity keeps its current value.
      if ((coercivity = helpers.getMagCoercivityFromCardType(jobControl, err)).isEmpty())
      {
         err.clear();
      }
      else
         jobControl.get("mag.coercivity").setValue(coercivity);

      XmlJobControl.magData(jobControl, magTrkData, magOnBackSide);
   }

   /**
    * Reads through graphics data list and seeks out side data and print types
    * to create the job data in the XML schema.
    * @param px_side the card side to check against
    * @param px_type the print type to check against
    * @param jobControl map of JobControl settings for retrieving image preheat and overwrite data
    */
   private void addJobData(CardSide px_side, PrintType px_type, Map<String, Setting> jobControl)
   {
      boolean first = true;
      long totalGraphicsObjects = devPrinter.getGraphicsObjectCount();
      boolean override = false;
      int preheat = -1;

      for (int i = 0; i < totalGraphicsObjects; ++i)
      {
         if ((px_side == devPrinter.grData.get(i).side) && (devPrinter.grData.get(i).printType == px_type))
         {
            // Only the first object of a given side and print type writes the print and fill
            // elements. Its placement, overprint and fill color therefore apply to every object of
            // that type. Every matching object then adds its own graphic element.
            if (first)
            {
                // Monochrome overwrite and preheat are read only for MonoK and GrayDye. For other
                // types, false and -1 are passed.
                if (devPrinter.grData.get(i).printType == PrintType.MonoK || 
                        devPrinter.grData.get(i).printType == PrintType.GrayDye)
                {
                     if (devPrinter.grData.get(i).side == CardSide.Front)
                     {
                        override = jobControl.get("image.front.monochrome_overwrite").getValue().equals("yes");
                        preheat = Integer.parseInt(jobControl.get("image.front.monochrome_preheat").getValue());
                     }
                     else
                     {
                        override = jobControl.get("image.back.monochrome_overwrite").getValue().equals("yes");
                        preheat = Integer.parseInt(jobControl.get("image.back.monochrome_preheat").getValue());
                     }
                } 
                // Color preheat is parsed for every print type, so a non-numeric value throws
                // NumberFormatException even for monochrome-only jobs.
                int color_preheat = Integer.parseInt(jobControl.get("image.color_preheat").getValue());
                XmlJobControl.print(devPrinter.grData.get(i).side, devPrinter.grData.get(i).printType,devPrinter.grData.get(i).placement,
                         devPrinter.grData.get(i).overprint, override, color_preheat, preheat);
                XmlJobControl.fill(devPrinter.grData.get(i).side, devPrinter.grData.get(i).fillColor);
                first = false;
            }

            XmlJobControl.graphic(devPrinter.grData.get(i).side, devPrinter.grData.get(i).printType, devPrinter.grData.get(i).graphicType, 
                  devPrinter.grData.get(i).reference, devPrinter.grData.get(i).imgOpacity, devPrinter.grData.get(i).xOffset, devPrinter.grData.get(i).yOffset);
         }
      }
   }

   /**
    * Determines which side JobControl element to insert into the XML schema.
    * @param px_side
    * @param jobControl
    */
   private void addSideData(CardSide px_side, Map<String, Setting> jobControl)
   {
      if (px_side == CardSide.Front)
      {
         XmlJobControl.side(CardSide.Front, jobControl);
      }
      else
      {
         XmlJobControl.side(CardSide.Back, jobControl);
      }
   }

   /**
    * Populates a GraphicsData object and stores it for the card job.
    * @param p_gd the GraphicsInfo object used to populate the local data structure
    * @param nReference the graphics placement value
    * @param err
    */
   @SuppressWarnings("unused")
   private void populateGraphicsData(GraphicsInfo p_gd, short nReference, Error err)
   {
      int graphicsObjectCount = 0;

      // Before anything is added, this polls every 5 ms, with no time limit, until the
      // graphics-cleared flag is above zero. The job methods set the flag to 0 only after building
      // their graphics and set it back to 1 in finally.
      try 
      {
         // wait until previous graphics data has been cleared
         while (devPrinter.getGraphicsClearedFlag() <= 0)
            Thread.sleep(5);

         // The enum name is validated together with the value itself, and a recorded error is
         // thrown at once.
         String str_printType = p_gd.printType.name();               
         ValidatorUtil.validatePrintType(str_printType, p_gd.printType, err);
         if (err.getID() != 0)
             throw err;

         // Helper objects must use GraphicType.NA, otherwise 65008 is recorded. Helper objects and
         // all NA objects get fill color 1.
         if (p_gd.printType == PrintType.Helper && p_gd.graphicType != GraphicType.NA)
         {
         	err.ERRSET_DESC(65008, "PrintTypeEnum(Helper) must only be used in conjunction with GraphicTypeEnum.NA.");
         	throw err;
         }
         	
         if (p_gd.printType == PrintType.Helper)
        	 p_gd.fillColor = 1;
         
         devPrinter.initGraphicsData();
         graphicsObjectCount = devPrinter.getGraphicsObjectCount();
         // Layer numbers start one above the number of objects already stored. If any earlier
         // object is NA, the number drops by one, and only once. Example: an NA at index 0 gets
         // reference 1. The image added after it computes 2 - 1 = 1, so it shares reference 1, and
         // the next image gets 3 - 1 = 2.
         int nLayerCount = graphicsObjectCount + 1;

         if (p_gd.graphicType != GraphicType.NA)
         {
        	 // check p_gd: if bpp != from printtype above, throw with check
        	 ValidatorUtil.validateImageBpp( p_gd.graphicData.getImageData(), str_printType, p_gd.printType, err);
           	 if (err.getID() != 0)
           	 {
           		 --graphicsObjectCount;	 // reset to last position in graphics object array
           		 throw err;				 // and tell application we have failed.
           	 }
         }
         else
         {
            p_gd.fillColor = 1;
         }

         // if a prior graphics object is NA, reuse its layer number
         for (int i = 0; i < graphicsObjectCount; ++i)
         {
            if (devPrinter.grData.get(i).graphicType == GraphicType.NA)
            {
               --nLayerCount;
               break;
            }
         }
         
         addGraphicsJobData(p_gd, nReference, graphicsObjectCount, nLayerCount);
      }
      catch (Exception ex)
      {
         // Failures are logged, not rethrown. Every failure still reaches the caller through
         // err, which buildGraphicsData checks after each object.
         Debug.print("Job::populateGraphicsData - Exception:" + Debug.stackTraceToString(ex), DataLogType.Error);
         if (err.getID() == 0)
            err.ERRSET_DESC(65535, "Error processing graphics data.");
      }
   }

   /**
    * Local graphics data object required for card print job.
    * @param p_gd incoming graphics data from the parent's parameter list
    * @param nReference the graphics placement value
    * @param nGraphObjCount the graphics object count represented the 0'ed indexed array number
    * @param nLayerCount the graphics layer/reference number
    */
   protected void addGraphicsJobData(GraphicsInfo p_gd, short nReference, int nGraphObjCount, int nLayerCount)
   {
      // GraphicsData is an inner class of ZMTPrn, so it must be created through the devPrinter
      // instance.
      GraphicsData gd = devPrinter.new GraphicsData();
      gd.reference = nLayerCount;
      gd.side = p_gd.side;
      gd.printType = p_gd.printType;
      gd.xOffset = p_gd.xOffset;
      gd.yOffset = p_gd.yOffset;
      gd.imgOpacity = p_gd.opacity;
      gd.fillColor = p_gd.fillColor;
      gd.placement = nReference;
      gd.overprint = p_gd.overprint;
      gd.graphicType = p_gd.graphicType;
      
      // NA objects carry no image, so size 0 and null data; they add nothing to the byte sum sent
      // with the job.
      if (p_gd.graphicType != GraphicType.NA)
      {
    	  gd.imageSize = p_gd.graphicData.getImageData().length;
    	  gd.imageData = new byte[gd.imageSize];
    	  gd.imageData = p_gd.graphicData.getImageData();
      }
      else 
      {
    	  gd.imageSize = 0;
    	  gd.imageData = null;
      }
      
      // grData is keyed by position, 0 to count-1, and the count is raised after the put. Every
      // loop in this class reads grData.get(i) for each i below the count, so the keys must stay
      // contiguous.
      devPrinter.grData.put(nGraphObjCount, gd);
      devPrinter.setGraphicsObjectCount(nGraphObjCount+1);
   }   

    /**
    * Sends a print job to the printer.
    * @param p_nCopies int value, the number of copies
    * @param p_graphicsData list of graphics data objects containing information about how a card should be printed
    * @return product int value, the unique job ID for the action request
    * @throws ZebraCardException	(SDK-defined)
    */
    @Override
   public int print(int p_nCopies, List<GraphicsInfo> p_graphicsData) throws ZebraCardException
   {
      Error err = new Error("print");
      int actionID = 0;

      try
      {
         lockMutexes();
         connection.open();
         helpers.isDeviceInSession(err);

         if (p_graphicsData == null || p_graphicsData.isEmpty())
         {
            err.ERRSET_DESC(65008, "Argument 'graphicsData' cannot be null or emtpy.");
            throw err;
         }

         ZMCBase.Response zmcResponse = new ZMCBase.Response();
         buildGraphicsData(p_graphicsData, err, zmcResponse);

         // The flag is set to 0 only after buildGraphicsData. populateGraphicsData waits while the
         // flag is 0 or below, so setting it earlier would leave this job waiting on its own
         // graphics.
         devPrinter.setGraphicsClearedFlag(0);
         
         // Don't continue if there's no graphics data
         if (devPrinter.grData == null || devPrinter.grData.isEmpty() || devPrinter.getGraphicsObjectCount() == 0)
         {
             err.ERRSET_DESC(65011, (String)ZMTError.getErrorMap().get(65011));
             throw err;
         }

         ValidatorUtil.validateCopies(p_nCopies, err);
         CommandHelperUtil.checkForError(err, zmcResponse, IGNORE_ALARMS);

         populateJobData(p_nCopies, JobType.Print, ((ZmotifJobControl)jobSettings).getSettings(), err);
         String xml = buildJobControl(err);

         if (xml.isEmpty())
         {
            err.ERRSET_DESC(65535, "Error building job control XML.");
            throw err;
         }
         else
         {
            int xmlSize = 0;
            int rgBmpSize = 0;
            int graphicsCount = 0;
            int totalGraphicsObjects = devPrinter.getGraphicsObjectCount();
            
            for (int i = 0; i < totalGraphicsObjects; ++i)
            {
               rgBmpSize += devPrinter.grData.get(i).imageSize;
               if (devPrinter.grData.get(i).graphicType != GraphicType.NA)
               {
            	   ++graphicsCount;
               }
            }
            // ISO-8859-1 writes every char as one byte, so the string length equals the number of
            // XML bytes sent by sendJob.
            xmlSize = xml.length();

            // Worked example: images of 1000 and 2000 bytes plus one NA object, and 500 XML
            // characters. That gives 3000 + 500 = 3500 and jobParams = 2 + 2 = 4, so size = 3500 +
            // 64 = 3564. The first sendJob argument is 3 + 4 = 7, because NA objects count there
            // but not in jobParams.
            int size = rgBmpSize + xmlSize;
            int jobParams = 2 + graphicsCount;

            // convert to (16 * N) byte format
            size += 16 * jobParams;
            actionID = devPrinter.sendJob((totalGraphicsObjects + 4), size, ZMCJobType.zZMCPrint, xml.getBytes("ISO-8859-1"), err);
            CommandHelperUtil.checkForError(err, zmcResponse, IGNORE_ALARMS);
         }
      }
      catch (Error sdkErr)
      {
         throw new ZebraCardException(err.getMethod(), sdkErr.getDesc(), sdkErr.getID());
      }
      catch (Exception ex)
      {
         Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
         throw new ZebraCardException(err.getMethod(), ex.getMessage(), 65535, ex);
      }
      finally
      {
    	 // Cleanup runs on success and on failure. Settings are reset and local graphics cleared.
    	 // The cleared flag goes back to 1 so later populateGraphicsData calls stop waiting. Then
    	 // the socket is closed, and the locks are released last so all cleanup runs while they
    	 // are held.
    	 resetJobControlSettings();
         clearGraphicsLayers();
         devPrinter.setGraphicsClearedFlag(1);
         devPrinter.closeSocket();
         releaseMutexLocks();
      }

      return actionID;
   }
   
   /**
    * Performs a print operation with a card template.
    *
    * @param template A <code>TemplateJob</code> object that describes a card template.
    * @return An action ID to be used when checking the print job status.
    * @throws ZebraCardException
    */
   @Override
   public int printTemplate(TemplateJob template) throws ZebraCardException
   {
      Error err = new Error("printTemplate");
      int actionID = 0;
      boolean hasMagData = false;
      
      try
      {
         lockMutexes();
         connection.open();
         helpers.isDeviceInSession(err);

         if (template.graphicsData == null || template.graphicsData.isEmpty())
         {
            err.ERRSET_DESC(65008, "Argument 'graphicsData' cannot be null or emtpy.");
            throw err;
         }
         
         // Mag encoding is added only when both magInfo and magData are present. Either one alone
         // leaves a print-only job, and no encoder check is made.
         if (template.magInfo != null && template.magData != null)
         {
             helpers.throwOnNoMagEncoder(err);
             hasMagData = true;
         }

         ZMCBase.Response zmcResponse = new ZMCBase.Response();
         buildGraphicsData(template.graphicsData, err, zmcResponse);

         // As in print, the flag is set to 0 only after the graphics are built.
         devPrinter.setGraphicsClearedFlag(0);
         
         int totalGraphicsObjects = devPrinter.getGraphicsObjectCount();
         
         // Don't continue if there's no graphics data
         if (devPrinter.grData == null || devPrinter.grData.isEmpty() || totalGraphicsObjects == 0)
         {
             err.ERRSET_DESC(65011, (String)ZMTError.getErrorMap().get(65011));
             throw err;
         }
         
         // Template values are written into the shared job settings before the settings are read
         // below. resetJobControlSettings in finally runs for every outcome.
         Map<String, String> tempSettings = generateTemplateJobSettingsMap(template, hasMagData);
         ((ZmotifJobControl)jobSettings).setSettingValues(tempSettings);
         
         JobType jobType = JobType.Print;
         Map<String, Setting> jobSettingsMap = ((ZmotifJobControl)jobSettings).getSettings();
         if (hasMagData)
         {
        	 ValidatorUtil.validateMagEncoderType(jobSettingsMap, err);
        	 CommandHelperUtil.checkForError(err, zmcResponse, IGNORE_ALARMS);
        	 
	         clearMagTrackData();
	         convertTrackData(jobSettingsMap, template.magData.track1Data, template.magData.track2Data, template.magData.track3Data, err);
	         
	         jobType = JobType.Mag;
         }
         
         // Template jobs always run as a single copy.
         populateJobData(1, jobType, ((ZmotifJobControl)jobSettings).getSettings(), err);
         String xml = buildJobControl(err);

         if (xml == null || xml.isEmpty())
         {
            err.ERRSET_DESC(65535, "Error building job control XML.");
            throw err;
         }
         else
         {
            int xmlSize = 0;
            int rgBmpSize = 0;
            int graphicsCount = 0;
            
            for (int i = 0; i < totalGraphicsObjects; ++i)
            {
               rgBmpSize += devPrinter.grData.get(i).imageSize;
               if (devPrinter.grData.get(i).graphicType != GraphicType.NA)
               {
            	   ++graphicsCount;
               }
            }
            xmlSize = xml.length();

            int size = rgBmpSize + xmlSize;
            int jobParams = 2 + graphicsCount;

            // convert to (16 * N) byte format
            size += 16 * jobParams;
            actionID = devPrinter.sendJob((totalGraphicsObjects + 4), size, ZMCJobType.zZMCPrint, xml.getBytes("ISO-8859-1"), err);
            CommandHelperUtil.checkForError(err, zmcResponse, IGNORE_ALARMS);
         }
      }
      catch (Error sdkErr)
      {
         throw new ZebraCardException(err.getMethod(), sdkErr.getDesc(), sdkErr.getID());
      }
      catch (Exception ex)
      {
         Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
         throw new ZebraCardException(err.getMethod(), ex.getMessage(), 65535, ex);
      }
      finally
      {
    	 resetJobControlSettings();
         clearGraphicsLayers();
         devPrinter.setGraphicsClearedFlag(1);
         devPrinter.closeSocket();
         releaseMutexLocks();
      }

      return actionID;
   }

   /**
    * Sets Job Control setting values based on the
    * printer's current configuration.
    * 
    * @param template the object describing the job
    * @param magParamsInTemplate true if template has mag job info present, else false
    * @return A Map instance pre-populated with the current printer configuration.
    */
   private Map<String, String> generateTemplateJobSettingsMap(TemplateJob template, boolean magParamsInTemplate)
   {
      Map<String, String> currentSettings = new HashMap<String, String>();
      
      currentSettings.put("card.type", template.jobInfo.cardType);
      currentSettings.put("card.destination", template.jobInfo.cardDestination.toString());
      currentSettings.put("card.source", template.jobInfo.cardSource.toString());
      currentSettings.put("card.thickness", Integer.toString(template.jobInfo.cardThickness));
      
      // Set the data_source mask (if set)
      if (template.jobInfo.dataSource != null)
      {
         // Selected sources are ORed into one mask. A null set leaves data_source unset, and an
         // empty set writes 0.
         int dataSource = 0;
         for (DataSource ds : template.jobInfo.dataSource)
         {
            dataSource |= ds.getValue();
         }
         currentSettings.put("data_source", Integer.toString(dataSource));
      }
            
      // Set the "delete_after" element based on what is specified in the TemplateJob
      currentSettings.put("delete_after", (template.jobInfo.deleteJob ? "yes" : "no"));

      if (magParamsInTemplate)
      {
    	  currentSettings.put("mag.coercivity", template.magInfo.coercivity.toString());
    	  currentSettings.put("mag.encoding_type", template.magInfo.encodingType.toString());
    	  currentSettings.put("mag.side", template.magInfo.side.toString());
    	  currentSettings.put("mag.track1.data_format", template.magInfo.track1Format.toString());
    	  currentSettings.put("mag.track2.data_format", template.magInfo.track2Format.toString());
    	  currentSettings.put("mag.track3.data_format", template.magInfo.track3Format.toString());
    	  currentSettings.put("mag.verify", template.magInfo.verify ? "yes" : "no");
      };
      
      // Side keys are parsed with CardSide.fromString. A side other than Front or Back adds no
      // settings.
      if (template.jobSideInfo != null && template.jobSideInfo.size() > 0)
      {
         // Set the Job Control side info
         for (Map.Entry<String, JobSideConfigInfo> sideInfo : template.jobSideInfo.entrySet())
         {
            CardSide side = CardSide.fromString(sideInfo.getKey());
            switch(side)
            {
               case Front:
                  currentSettings.put("image.front.orientation", sideInfo.getValue().orientation.toString());
                  currentSettings.put("image.front.rotation", Integer.toString(sideInfo.getValue().rotation.getValue()));
                  currentSettings.put("image.front.sharpening", sideInfo.getValue().sharpness.toString());
                  currentSettings.put("image.front.monochrome_optimization", sideInfo.getValue().kMode.toString());
                  break;
               case Back:
                  currentSettings.put("image.back.orientation", sideInfo.getValue().orientation.toString());
                  currentSettings.put("image.back.rotation", Integer.toString(sideInfo.getValue().rotation.getValue()));
                  currentSettings.put("image.back.sharpening", sideInfo.getValue().sharpness.toString());
                  currentSettings.put("image.back.monochrome_optimization", sideInfo.getValue().kMode.toString());
                  break;                  
            }
         }
      }
      
      if (template.graphicsData != null && template.graphicsData.size() > 0)
      {
    	  // Set the preheat values specified in the graphics data
    	  for (GraphicsInfo graphicsInfo : template.graphicsData)
    	  {
    		  // Integer.MIN_VALUE marks an unset preheat. For Color graphics the last one in the
    		  // list wins. Monochrome preheat is taken only from MonoK entries, not GrayDye.
    		  if (graphicsInfo.preheat != Integer.MIN_VALUE)
    		  {   			  
    			  String value = Integer.toString(graphicsInfo.preheat);
    			  
    			  if (graphicsInfo.printType == PrintType.Color)
   		          {
	    			  currentSettings.put("image.color_preheat", value);
   		          }
    			  
    			  switch (graphicsInfo.side)
    			  {
    			  	case Front:
    			  		if (graphicsInfo.printType == PrintType.MonoK)
    			  		{
    			  			currentSettings.put("image.front.monochrome_preheat", value);
    			  		}
    			  		break;
    			  	case Back:
    			  		if (graphicsInfo.printType == PrintType.MonoK)
    			  		{
    			  			currentSettings.put("image.back.monochrome_preheat", value);
    			  		}
    			  		break;		  		
    			  }
    		  }
    	  }
      } 
      
      return currentSettings;
   }

    /**
    * Sends a print job to the printer and a mag encode request.
    * @param p_nCopies int value, the number of copies
    * @param p_graphicsData list of graphics data objects containing information about how a card should be printed
    * @param p_track1Data string value, track 1 data
    * @param p_track2Data string value, track 2 data
    * @param p_track3Data string value, track 3 data
    * @return product int value, the unique job ID for the action request
    * @throws ZebraCardException	(SDK-defined)
    */
    @Override
    public int printAndMagEncode(int p_nCopies, List<GraphicsInfo> p_graphicsData, String p_track1Data, String p_track2Data, String p_track3Data) throws ZebraCardException
    {
    	Error err = new Error("printAndMagEncode");
		int actionID = 0;
		
		try
        {
			lockMutexes();
			connection.open();
			helpers.isDeviceInSession(err);
			
			if (p_graphicsData == null || p_graphicsData.isEmpty())
			{
			  err.ERRSET_DESC(65008, "Argument 'graphicsData' cannot be null or emtpy.");
			  throw err;
			}
			
			ZMCBase.Response zmcResponse = new ZMCBase.Response();
			helpers.throwOnNoMagEncoder(err);
			buildGraphicsData(p_graphicsData, err, zmcResponse);
			
			devPrinter.setGraphicsClearedFlag(0);
			
			int totalGraphicsObjects = devPrinter.getGraphicsObjectCount();
			
			// Don't continue if there's no graphics data
			if (devPrinter.grData.isEmpty() ||  totalGraphicsObjects == 0)
			{
				err.ERRSET_DESC(65011, (String)ZMTError.getErrorMap().get(65011));
			    throw err;
			}
			
			Map<String, Setting> params = ((ZmotifJobControl)jobSettings).getSettings();
			
			ValidatorUtil.validateMagEncoderType(params, err);
			
			if (err.getID() != 0)
				throw err;
			
			clearMagTrackData();
			
			ValidatorUtil.validateCopies(p_nCopies, err);
			CommandHelperUtil.checkForError(err, zmcResponse, IGNORE_ALARMS);
			
			convertTrackData(params, p_track1Data, p_track2Data, p_track3Data, err);
			
			populateJobData(p_nCopies, JobType.Mag, params, err);
			
			String xml = buildJobControl(err);
			
			if (xml == null || xml.isEmpty())
			{
			  err.ERRSET_DESC(65535, "Error building job control XML.");
			  throw err;
			}
			else
			{
			   int xmlSize = 0;
			   int rgBmpSize = 0;
			   int graphicsCount = 0;
			   
			   for (int i = 0; i < totalGraphicsObjects; ++i)
			   {
			      rgBmpSize += devPrinter.grData.get(i).imageSize;
			      if (devPrinter.grData.get(i).graphicType != GraphicType.NA)
			      {
			          ++graphicsCount;
			      }
			   }
			   xmlSize = xml.length();
			
			   int size = rgBmpSize + xmlSize;
			   int jobParams = 2 + graphicsCount;
			
			   // convert to (16 * N) byte format
			   size += 16 * jobParams;
			   actionID = devPrinter.sendJob((totalGraphicsObjects + 4), size, ZMCJobType.zZMCPrint, xml.getBytes("ISO-8859-1"), err);
			   CommandHelperUtil.checkForError(err, zmcResponse, IGNORE_ALARMS);
			}
        }
        catch (Error sdkErr)
        {
           throw new ZebraCardException(err.getMethod(), sdkErr.getDesc(), sdkErr.getID());
        }
        catch (Exception ex)
        {
            Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
           throw new ZebraCardException(err.getMethod(), ex.getMessage(), 65535, ex);
        }
        finally
        {
          resetJobControlSettings();
          clearGraphicsLayers();
          devPrinter.setGraphicsClearedFlag(1);
          devPrinter.closeSocket();
          releaseMutexLocks();
        }
        return actionID;
    }

    /**
    * Sends a mag encode request to the printer.
    * @param p_nCopies int value, the number of copies
    * @param p_track1Data string value, track 1 data
    * @param p_track2Data string value, track 2 data
    * @param p_track3Data string value, track 3 data
    * @return product int value, the unique job ID for the action request
    * @throws ZebraCardException	(SDK-defined)
    */
    @Override
    public int magEncode(int p_nCopies, String p_track1Data, String p_track2Data, String p_track3Data) throws ZebraCardException
    {
        Error err = new Error("magEncode");
        int actionID = 0;

        try
        {
			lockMutexes();
			// This is set after the mutexes are taken. magEncode adds no graphics, so
			// populateGraphicsData's wait is never reached from here.
			devPrinter.setGraphicsClearedFlag(0);
			connection.open();
			helpers.isDeviceInSession(err);

			// At least one of the three tracks must be non-empty; null and empty are treated the
			// same.
			if ((p_track1Data == null || p_track1Data.isEmpty()) && (p_track2Data == null || p_track2Data.isEmpty()) && (p_track3Data == null || p_track3Data.isEmpty()))
			{
			  err.ERRSET_DESC(65008, "No magnetic track data to encode.");
			  throw err;
			}
			
			helpers.throwOnNoMagEncoder(err);
			Map<String, Setting> params = ((ZmotifJobControl)jobSettings).getSettings();
			
			ZMCBase.Response zmcResponse = new ZMCBase.Response();
			
			ValidatorUtil.validateMagEncoderType(params, err);
			CommandHelperUtil.checkForError(err, zmcResponse, IGNORE_ALARMS);
			clearMagTrackData();
			ValidatorUtil.validateCopies(p_nCopies, err);
			CommandHelperUtil.checkForError(err, zmcResponse, IGNORE_ALARMS);
			
			convertTrackData(params, p_track1Data, p_track2Data, p_track3Data, err);
			populateJobData(p_nCopies, JobType.Mag, params, err);
			String xml = buildJobControl(err);
			
			if (xml == null || xml.isEmpty())
			{
			  err.ERRSET_DESC(65535, "Error building job control XML.");
			  throw err;
			}
			else
			{
			  // Without graphics, the size is the XML length plus two 16-byte job parameters. For
			  // example, 500 characters gives 532. The count of 4 matches print's
			  // totalGraphicsObjects + 4 with no graphics.
			  int size = 32;  // two 16 byte job parameters
			  size += xml.length();
			  
			  actionID = devPrinter.sendJob(4, size, ZMCJobType.zZMCPrint, xml.getBytes("ISO-8859-1"), err);
			  CommandHelperUtil.checkForError(err, zmcResponse, IGNORE_ALARMS);
			}
      	}
        catch (Error sdkErr)
        {
	    	throw new ZebraCardException(err.getMethod(), sdkErr.getDesc(), sdkErr.getID());
        }
        catch (Exception ex)
        {
            Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
            throw new ZebraCardException(err.getMethod(), ex.getMessage(), 65535, ex);
        }
        finally
        {
            resetJobControlSettings();
            clearGraphicsLayers();
            devPrinter.setGraphicsClearedFlag(1);
            devPrinter.closeSocket();
            releaseMutexLocks();
        }
        
        return actionID;
    }

    /**
    * Returns encoded data from a mag stripe.
    * @param p_sourceFlags mag data source to be read from
    * @return MagTrackData mag data for all tracks retrieved
    * @throws ZebraCardException	(SDK-defined)
    */
    @Override
    public MagTrackData readMagData(EnumSet<DataSource> p_sourceFlags) throws ZebraCardException
    {
        Error err = new Error("readMagData");
        MagTrackData trackData = new MagTrackData();
        int actionID = 0;

        try
        {
			lockMutexes();
			connection.open();
			helpers.isDeviceInSession(err);
			
			helpers.throwOnNoMagEncoder(err);
			Map<String, Setting> params = ((ZmotifJobControl)jobSettings).getSettings();
			
			helpers.setDefaultCardDestination(params, err);
			ValidatorUtil.verifyCardDestination(params, err);
			
			// A set that contains None is rejected by recording 65008 in err, even if other
			// sources are also in the set. In that case data_source is not updated.
			if (p_sourceFlags.contains(DataSource.None))
			{
			  err.ERRSET_DESC(65008, "Invalid DataSource.");
			}
			else
			{
			  // Sources are ORed into one data_source mask. params is fetched again afterwards so
			  // that it reflects the new value.
			  int mask = 0;
			  for (DataSource source : p_sourceFlags)
			  {
				  mask |= source.getValue();
			  }
			  ((ZmotifJobControl)jobSettings).setSettingById("data_source", Integer.toString(mask));
			  params = ((ZmotifJobControl)jobSettings).getSettings();
			}
			
			ZMCBase.Response zmcResponse = new ZMCBase.Response();
			helpers.setCardType(Integer.parseInt(params.get("card.type").getValue()), err);
			CommandHelperUtil.checkForError(err, zmcResponse, IGNORE_ALARMS);
			
			XmlJobControl.card(params, 1);
			
			String xml = buildJobControl(err);
			
			if (xml == null || xml.isEmpty())
			{
			  err.ERRSET_DESC(65535, "Error building job control XML.");
			  throw err;
			}
			int size = 32;
			size += xml.length();
			actionID = devPrinter.sendJob(4, size, ZMCJobType.zZMCPrint, xml.getBytes("ISO-8859-1"), err);
			CommandHelperUtil.checkForError(err, zmcResponse, IGNORE_ALARMS);
			
			// give the printer time to start the job before polling
			Thread.sleep(1000);
			
			// The timeout is compared with System.currentTimeMillis(), so it is in milliseconds.
			// With the 1 s start delay and 500 ms polling, a timeout of 10000 allows about 11 s in
			// total before failing with 65026.
			int timeout = devPrinter.getReadMagTimeout();
			boolean fail = false;
			long start = System.currentTimeMillis();
			
			// An action ID of 0 skips polling and goes straight to reading data.
			if (actionID != 0)
			{
			  while (!helpers.jobCompleted(actionID, err))
			  {
			  	  Thread.sleep(500);
			  	  if (System.currentTimeMillis() > start + timeout)
			  	  {
			  	  	  fail = true;
			  	  	  break;
			  	  }
			  }
			}
			
			if (fail)
			{
			  err.ERRSET_DESC(65026, "Timeout during magnetic data read operation.");
			  throw err;
			}
			else
			{
			  Map<Integer, String> result = helpers.getData(actionID, p_sourceFlags, err, zmcResponse);
			  CommandHelperUtil.checkForError(err, zmcResponse, IGNORE_ALARMS);
			  // Result keys 1, 2 and 3 are track numbers. Only tracks named in p_sourceFlags are
			  // copied; the others keep MagTrackData's initial values.
			  if (result.size() > 0)
			  {
			  	  if (p_sourceFlags.contains(DataSource.Track1))
			  	  	  trackData.track1Data = result.get(1);
			  	  if (p_sourceFlags.contains(DataSource.Track2))
			  	  	  trackData.track2Data = result.get(2);
			  	  if (p_sourceFlags.contains(DataSource.Track3))
			  	  	  trackData.track3Data = result.get(3);
			  }
			}
        }
        catch (Error sdkErr)
        {
			throw new ZebraCardException(err.getMethod(), sdkErr.getDesc(), sdkErr.getID());
        }
        catch (Exception ex)
        {
            Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
			throw new ZebraCardException(err.getMethod(), ex.getMessage(), 65535, ex);
        }
        finally
        {
			// This runs only if an error was recorded after the read job was sent. The job is then
			// cancelled by its ID. err is cleared first so the cancel starts from a clean error
			// object. The exception from the catch blocks was already built, so the cancel result
			// does not change what the caller receives.
			if (err.getID() != 0)
			{
				if (actionID > 0)
				{
				  err.clear();
				  devPrinter.cancelAction(actionID, ZMCCancelType.ActionID.getValue(), new ZMCBase.Response(), err);
				}
			}
			resetJobControlSettings();
			clearGraphicsLayers();
			devPrinter.setGraphicsClearedFlag(1);
			devPrinter.closeSocket();
			releaseMutexLocks();
        }
        
        return trackData;
    }

    /**
    * Contact or contactless smart card read/encode using parameters configured in the JobControl settings.
    * @param p_nCopies int value, the number of copies
    * @return product int value, the unique job ID for the action request
    * @throws ZebraCardException	(SDK-defined)
    */
    @Override
    public int smartCardEncode(int p_nCopies) throws ZebraCardException
    {
        Error err = new Error("smartCardEncode");
        int actionID = 0;
        
        try
        {
            lockMutexes();
            
            connection.open();
            helpers.isDeviceInSession(err);
            
            ZMCBase.Response zmcResponse = new ZMCBase.Response();
            
            helpers.checkForSmartCard(err);
            CommandHelperUtil.checkForError(err, zmcResponse, IGNORE_ALARMS);
            ValidatorUtil.validateCopies(p_nCopies, err);
            CommandHelperUtil.checkForError(err, zmcResponse, IGNORE_ALARMS);
            
            Map<String, Setting> params = ((ZmotifJobControl)jobSettings).getSettings();

            // Requires front or back contact set to yes, or a contactless value other than none
            // (case-insensitive).
            if (!this.isSmartcardJobConfigured(params))
            {
                err.ERRSET_DESC(65008, "No JobControl smartcard entries found.");
                throw err;
            }
           
            populateJobData(p_nCopies, JobType.SmartCard, params, err);
            
            String xml = buildJobControl(err);
            
            if (xml == null|| xml.isEmpty())
            {
                err.ERRSET_DESC(65535, "Error building job control XML.");
                throw err;
            }
            
            int size = 32;  // two 16 byte job parameters
            size += xml.length();
            
            actionID = devPrinter.sendJob(4, size, ZMCJobType.zZMCPrint, xml.getBytes("ISO-8859-1"), err);
            CommandHelperUtil.checkForError(err, zmcResponse, IGNORE_ALARMS);            
        }
        catch (Error sdkErr)
        {
            throw new ZebraCardException(err.getMethod(), sdkErr.getDesc(), sdkErr.getID());
        }
        catch (Exception ex)
        {
            Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
            throw new ZebraCardException(err.getMethod(), ex.getMessage(), 65535, ex);
        }
        finally
        {
            resetJobControlSettings();
            clearGraphicsLayers();
            devPrinter.setGraphicsClearedFlag(1);
            devPrinter.closeSocket();
            releaseMutexLocks();
        }
        
        return actionID;
    }
    
    /**
     * Given a supplied parameter list, determines if a card job is configured for a smart card job.
     * @param params supplied job control settings map
     * @return confirmation if jobcontrol is configured for smart card 
     */
	protected boolean isSmartcardJobConfigured(Map<String, Setting> params)
    {
        boolean configured = false;
        
        if (params.get("smart_card.front.contact").getValue().equalsIgnoreCase("yes") ||
            !params.get("smart_card.front.contactless").getValue().equalsIgnoreCase("none") ||
            params.get("smart_card.back.contact").getValue().equalsIgnoreCase("yes") ||
            !params.get("smart_card.back.contactless").getValue().equalsIgnoreCase("none"))
            configured = true;
        
        return configured;
    }

    /**
    * Sends a card positioning job to the printer.
    * @return the unique job ID for the action request
    * @throws ZebraCardException	(SDK-defined)
    */
    @Override
    public int positionCard() throws ZebraCardException
    {
        Error err = new Error("positionCard");
        int actionID = 0;
        
        try
        {
			lockMutexes();
			connection.open();
			helpers.isDeviceInSession(err);
			
			Map<String, Setting> params = ((ZmotifJobControl)jobSettings).getSettings();
			
			helpers.setDefaultCardDestination(params, err);
			ValidatorUtil.verifyCardDestination(params, err);
			ZMCBase.Response zmcResponse = new ZMCBase.Response();
			
			helpers.setCardType(Integer.parseInt(params.get("card.type").getValue()), err);
			CommandHelperUtil.checkForError(err, zmcResponse, IGNORE_ALARMS);
			XmlJobControl.card(params, 1);
        
			String xml = buildJobControl(err);
			// This is a position-only job with no graphics, so it uses count 4 and XML length plus
			// 32. Graphics layers are not cleared in its finally.
			int size = 32;    // two 16 byte job parameters
			size += xml.length();
	        
			actionID = devPrinter.sendJob(4, size, ZMCJobType.zZMCPrint, xml.getBytes("ISO-8859-1"), err);
			CommandHelperUtil.checkForError(err, zmcResponse, IGNORE_ALARMS);
        }
        catch (Error sdkErr)
        {
			throw new ZebraCardException(err.getMethod(), sdkErr.getDesc(), sdkErr.getID());
        }
        catch (Exception ex)
        {
            Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
			throw new ZebraCardException(err.getMethod(), ex.getMessage(), 65535, ex);
        }
        finally
        {
			resetJobControlSettings();
			devPrinter.closeSocket();
			releaseMutexLocks();
        }
        
        return actionID;
    }

    /**
    * Builds the JobControl XML as a string.
    * @param err reference to the error object passed into parent context
    * @return sJobControl the result of the XML create
    * @throws com.zebra.sdk.common.card.comm.internal.Error
    */
   private String buildJobControl(Error err) throws com.zebra.sdk.common.card.comm.internal.Error
   {

      // Any exception while building is logged and leaves the result empty; callers turn an empty
      // string into 65535. An ID already recorded in err is raised by the checkForError after the
      // catch.
      String jobControlXml = "";

      try
      {
         SecurityInfo secFlags = helpers.getSecurityFlags(err);
            
         // getSecurityFlags reports failure through err, so a positive ID is thrown before the
         // flags are read.
         if (err.getID() > 0)
            throw err;
         
         // Security features are not supported
         if (secFlags.encryptionEnabled || secFlags.authenticationEnabled)
         {
             err.ERRSET_DESC(65028, "Security features are not currently supported.");
             throw err;
         }
         
         if (secFlags.encryptionEnabled && jobVariables.encryptionType == EncryptionType.AES && jobVariables.encryptJobControl)
         {
             err.ERRSET_DESC(65028, "Security features are not currently supported.");
             throw err;
         }

         if (!(secFlags.encryptionEnabled && jobVariables.encryptionType != EncryptionType.None && jobVariables.encryptJobControl))
         {
            jobControlXml = XmlBuilder.buildJobControl();              
         }
      }
      catch (Exception ex)
      {
         Debug.print("Job::buildJobControl - Exception:" + Debug.stackTraceToString(ex), DataLogType.Error);
      }
      
      ZMCBase.Response zmcResponse = new ZMCBase.Response();
      CommandHelperUtil.checkForError(err, zmcResponse, IGNORE_ALARMS);

      return jobControlXml;
   }  

    @Override
    public JobStatusInfo getJobStatus(int p_jobId) throws ZebraCardException
    {
		Error err = new Error("jobStatus");
		Map<String, String> status = new HashMap<String, String>();
		JobStatusInfo statusInfo = new JobStatusInfo();
		
		try
        {
			// get and evaluate the current status
			lockMutexes();
			
			connection.open();

			// Job IDs must be positive; 0 and negatives get 65008 before anything is sent. Unlike
			// the job methods, this needs no session check.
			if (p_jobId <= 0)
			{
			  err.ERRSET_DESC(65008, String.format("Invalid 'actionID' value: %d.", p_jobId));
			  throw err;
			}
			ZMCBase.Response zmcResponse = new ZMCBase.Response();
			status = helpers.getJobStatus(p_jobId, zmcResponse, err);
			CommandHelperUtil.checkForError(err, zmcResponse, IGNORE_ALARMS);
			statusInfo = buildJobStatusInfo(status, zmcResponse);
        }
        catch (com.zebra.sdk.common.card.comm.internal.Error sdkErr)
        {
			throw new ZebraCardException(err.getMethod(), sdkErr.getDesc(), sdkErr.getID());
        }
        catch (Exception ex)
        {
            Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
			throw new ZebraCardException(err.getMethod(), ex.getMessage(), 65535, ex);
        }
        finally
        {
			devPrinter.closeSocket();
			releaseMutexLocks();
        }
        
        return statusInfo;
    }
    
    /**
     * Builds a JobStatusInfo instance of the current job status
     * @param status current status map
     * @param zmcResponse object will returned alarm error status
     * @return constructed JobStatusInfo object
     * @throws NumberFormatException if a numeric status value cannot be parsed
     */
    protected JobStatusInfo buildJobStatusInfo(Map<String, String> status, ZMCBase.Response zmcResponse) throws NumberFormatException
    {
    	JobStatusInfo statusInfo = new JobStatusInfo();
    	statusInfo.errorInfo = new AlarmInfo();
    	// error_code, copies_done and copies_total_specified must be integer strings. A missing
    	// key or other text throws NumberFormatException, which getJobStatus reports as 65535.
    	statusInfo.errorInfo.value = Integer.parseInt(status.get("status_printing.error_code"));
    	statusInfo.errorInfo.description = CommandHelperUtil.getStatusMessageString(statusInfo.errorInfo.value);
    	statusInfo.alarmInfo = new AlarmInfo();
    	// The alarm comes from the ZMC response, not from the status map.
    	statusInfo.alarmInfo.value = zmcResponse.alarmCode;
    	statusInfo.alarmInfo.description = CommandHelperUtil.getStatusMessageString(statusInfo.alarmInfo.value);
    	statusInfo.cardPosition = status.get("status_printing.position_in_transport");
    	statusInfo.contactlessSmartCard = status.get("status_contactless.contactless_state");
    	statusInfo.contactSmartCard = status.get("status_contact.contact_state");
    	statusInfo.copiesCompleted = Integer.parseInt(status.get("status_printing.copies_done"));
    	statusInfo.copiesRequested = Integer.parseInt(status.get("status_printing.copies_total_specified"));
    	statusInfo.magneticEncoding = status.get("status_mag.mag_state");
    	statusInfo.printStatus = status.get("status_printing.print_state");
    	statusInfo.readyForNextJob = status.get("ready_for_next_job").equals("yes");
    	
    	return statusInfo;
    }
    
    /**
    * Returns the current job queue
    * @return List of JobStatus entries for the jobs in the queue
    * @throws ZebraCardException	(SDK-defined)
    */
    @Override
    public List<JobStatus> getJobList() throws ZebraCardException
    {
        Error err = new Error("getJobList");
        List<JobStatus> jobList = new ArrayList<JobStatus>();
        
        try
        {
            lockMutexes();
            
            connection.open();
            ZMCBase.Response zmcResponse = new ZMCBase.Response();
                      
            helpers.getJobList(jobList, zmcResponse, err);
            CommandHelperUtil.checkForError(err, zmcResponse, IGNORE_ALARMS);
        }
        catch (Error sdkErr)
        {
            throw new ZebraCardException(err.getMethod(), sdkErr.getDesc(), sdkErr.getID());
        }
        catch (Exception ex)
        {
            Debug.print(Debug.stackTraceToString(ex), DataLogType.Error);
            throw new ZebraCardException(err.getMethod(), ex.getMessage(), 65535, ex);
        }
        finally
        {
            devPrinter.closeSocket();
            releaseMutexLocks();
        }
        
        return jobList;
    }
    
    /**
     * Calls populateGraphicsData() on each graphic object supplied by the User.
     * Also serves an audit role on each member of the list. 
     * @param p_graphicsData the supplied list of graphics objects
     * @param err the error object
     * @param zmcResponse the ZMC Response object passed in by the caller
     * @throws ZebraIllegalArgumentException (derived class)
     * @throws com.zebra.sdk.common.card.comm.internal.Error (SDK-defined)
     */
    protected void buildGraphicsData(List<GraphicsInfo> p_graphicsData, Error err, ZMCBase.Response zmcResponse) throws ZebraIllegalArgumentException, com.zebra.sdk.common.card.comm.internal.Error
    {
    	// Objects are checked and stored one at a time, and err is checked after each. A failure
    	// stops the loop with the earlier objects already in grData; the caller's finally clears
    	// them. Placement is always passed as 0.
    	for (GraphicsInfo gd : p_graphicsData)
    	{
    		if (gd.graphicType == null)
    			throw new ZebraIllegalArgumentException("Invalid [GraphicsInfo.graphicType] value.");
    		if (gd.graphicType != GraphicType.NA && gd.graphicData == null)
    			throw new IllegalArgumentException("Invalid [GraphicsInfo.graphicData] value.");
    		this.populateGraphicsData(gd, (short)0, err);
    		CommandHelperUtil.checkForError(err, zmcResponse, IGNORE_ALARMS);
    	}
    }
    
    /**
    * Resets magnetic track data object to initialized values.
    */
    private void clearMagTrackData()
    {
        // magTrkData is a public field, so it is recreated if set to null.
        if (magTrkData == null)
            magTrkData = new TrackData();

        // convertTrackData only overwrites tracks that have data. Without this reset, a previous
        // job's tracks would carry into the next job.
        magTrkData.track1 = "";
        magTrkData.track2 = "";
        magTrkData.track3 = "";
    }
    
    /**
     * Stores local string track data. Track 1 is uppercased for ISO or AAMVA encoding,
     * track 3 for AAMVA encoding. The data is validated for ISO, AAMVA and JIS encoding.
     * @param jobControlSettings object instance containing JobControl definitions
     * @param track1Data first data track
     * @param track2Data second data track
     * @param track3Data third data track
     * @param err reference to an available error object
     * @throws com.zebra.sdk.common.card.comm.internal.Error
     */
    private void convertTrackData(Map<String, Setting> jobControlSettings, String track1Data, String track2Data, String track3Data, Error err) throws com.zebra.sdk.common.card.comm.internal.Error
    {
        // valueOf needs the exact enum constant name. An unknown value throws
        // IllegalArgumentException, which the job methods report as 65535.
        EncodingType encoding = EncodingType.valueOf(jobControlSettings.get("mag.encoding_type").getValue());

        // Null or empty tracks are skipped and stay as the empty string set by clearMagTrackData,
        // which every caller runs first.
        if (track1Data != null && !track1Data.isEmpty())
        {    
            magTrkData.track1 = track1Data;
            
            if (encoding == EncodingType.ISO || encoding == EncodingType.AAMVA)
            {
                magTrkData.track1 = magTrkData.track1.toUpperCase();
            }
        }
        
        if (track2Data != null && !track2Data.isEmpty())
        {   
            magTrkData.track2 = track2Data;
        }
        
        if (track3Data != null && !track3Data.isEmpty())
        {    
            magTrkData.track3 = track3Data;
            
            if (encoding == EncodingType.AAMVA)
            {
                magTrkData.track3 = magTrkData.track3.toUpperCase();
            }
        }
        
        // Only ISO, AAMVA and JIS data is validated here. Any other encoding passes through as
        // given.
        if (encoding == EncodingType.ISO || encoding == EncodingType.AAMVA || encoding == EncodingType.JIS)
        {
            ValidatorUtil.validateMagData(encoding, magTrkData, err);
            if (err.getID() != 0)
                throw err;
        }

        // JIS encoding uses low coercivity
        if (encoding == EncodingType.JIS)
        {
            // addMagJobParameters runs later and replaces this value when the card type yields a
            // coercivity.
            jobControlSettings.get("mag.coercivity").setValue(CoercivityType.Low.toString());
        }
    }
    
    /**
     * Reset failures are logged and swallowed so that the rest of each finally block still runs.
     */
    protected void resetJobControlSettings()
    {
       try
       {
          ((ZmotifJobControl)jobSettings).resetJobSettings();
       }
       catch (SettingsException se)
       {
           Debug.print(Debug.stackTraceToString(se), DataLogType.Error);
        }
    }
   
    /**
     * Holder for the three tracks of the current mag job. Every track starts as an empty string.
     */
    public class TrackData 
    {
        public String track1;
        public String track2;
        public String track3;
        
        public TrackData()
        {
           track1 = "";
           track2 = "";
           track3 = "";
        }
    }

    /**
     * Currently no operation when called.
     */
    @Override
    public void destroy() {
    }

    /**
     * Currently no operation when called.
     * @param graphics never used
     */
    @Override
    public void setGraphics(ZebraGraphicsI graphics) {
    }
}
