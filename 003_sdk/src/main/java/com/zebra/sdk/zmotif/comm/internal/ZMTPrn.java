package com.zebra.sdk.zmotif.comm.internal;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.comm.internal.CardError;
import com.zebra.sdk.common.card.comm.internal.DeviceIO;
import com.zebra.sdk.common.card.comm.internal.ZMTError;
import com.zebra.sdk.common.card.containers.AlarmHandler;
import com.zebra.sdk.common.card.enumerations.CalibrationTable;
import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.GraphicType;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.device.ProgressMonitor;
import com.zebra.sdk.zmotif.common.internal.Common;
import com.zebra.sdk.zmotif.common.internal.SecurityInfo;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCBackup;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCJobType;
import com.zebra.sdk.zmotif.job.internal.ZmotifJobVariables;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

/**
 * ZMotif printer communication over a DeviceIO connection
 */
public class ZMTPrn extends ZMCBase
{
	/**
	 * Calls that reach the device first go through isOpen(); when the connection cannot be opened
	 * they set error ID 65001 instead of sending.
	 */
	private DeviceIO devIO  = null;
	private CommandHelperUtil helpers;
	private ZmotifJobVariables jobVariables;
	
	/**
	 * Static, so the symbolic name is shared by every instance; setting it on one changes it for
	 * all.
	 */
	private static String symbolicName = "";
	private int reservationToken = 0;
	private int objectCount = 0;
	/**
	 * Starts at 1, which getGraphicsClearedFlag documents as cleared.
	 */
	private int graphicsCleared = 1;
	/**
	 * Static default in milliseconds, shared by all instances.
	 */
	private static int readMagTimeout = 70000;
	
	/**
	 * sendJob reads keys 0 to getGraphicsObjectCount() - 1, so every index in that range must be
	 * present.
	 */
	public Map<Integer,GraphicsData> grData = new HashMap<Integer, GraphicsData>();
	
	public class GraphicsData
	{
		public int reference; 
		public int  xOffset;
		public int  yOffset;
		public GraphicType graphicType;
		public CardSide side;
		public byte[] imageData;
	    public int imageSize;
	    public PrintType  printType;
	    public int preheat;
	    public boolean overprint;
	    public int  fillColor;
	    public short placement;
	    public int imgOpacity;
	}
	
	/**
     * Hidden constructor
     */
    ZMTPrn()
    {
        // devIO stays null here, so methods that use the connection need the DeviceIO constructor.
        super(null);
    }
    
    /**
     * Constructor
     * 
     * @param devIO    DeviceIO object that's already been set up. 
     */
    public ZMTPrn(DeviceIO devIO)
    {
        super(devIO);
        this.devIO = devIO;
    }
    
    public void setHelpers(CommandHelperUtil helpers) {
    	this.helpers = helpers;
    }
    
    public void setJobVariables(ZmotifJobVariables jobVariables) {
    	this.jobVariables = jobVariables;
    }

    /**
     * Internal API use only
    */
    CommandHelperUtil getHelpers() {
    	return helpers;
    }
    
    /*
   // Returns true if the connection is open, trying to open it first if needed.
   */
  public boolean isOpen() {
  	// Opening is attempted as a side effect; an open failure returns false instead of throwing.
  	if (!devIO.isOpen()) {
  		try {
			devIO.getConnection().open();
		} catch (ConnectionException e) {
			return false;
		}
  	} 
  	
  	return true;
  }
    
  
  /**
    * Internal API use only
   */
  void setSymbolicName(String symName)
  {
       this.symbolicName = symName;
  }
    
  /**
    * Returns the device symbolic name.
   */
  public String getSymbolicName()
  {
       return this.symbolicName;
  }
    
  boolean isPort80Active() 
  {
       return isPort80Active;
  }
    
  @Override
  public void usePort80(boolean port80Active) 
  {
	  super.usePort80(port80Active);
	  return;
  }
  
  @Override
  public void setHttpPort(short httpPort) 
  {
	  super.setHttpPort(httpPort);
	  return;
  }
  
   /**
    * Internal API use only
   */
  String getComType()
  {
        return devIO.getComType();
  }
    
 // / <summary>
// / Returns the current reservation token of the device.  If no reservation exists, then zero is returned.
// / </summary>
  public int getReservationToken()
  {
         return this.reservationToken;
  }
    
 // / <summary>
// / Returns the current read timeout for receives.
// / </summary>
  int getReadTimeout()
  {
         return devIO.getReadTimeout();
  }
    
  void  setReadTimeout(int timeout)
  {
         devIO.setReadTimeout(timeout);
  }
   
 // / <summary>
// / Get printer ID.
// / </summary>
   public void getPrinterID(byte[] buffer, int responseFlag, Response respData, CardError err, boolean reset) throws ConnectionException
   {
        // The query is skipped when err already holds an error.
        if (err.getID() == 0) 
        {
             super.getPrinterID(buffer, responseFlag, respData, err);
        }
   }
    
   // / <summary>
// / Gets the current status of the printer, expecting a specific response
// / </summary>
// / <remarks>respData is filled out with the current status.
// / </remarks>
   public void getStatus(int responseFlag, int statusType, byte[] buffer, int additionalInfo, Response respData, CardError err)
         throws ConnectionException 
   {
        int additionalInfoLength = 0;
        byte[] tempBuffer=null;
        
        // With no positive flag, a null buffer of length 0 is passed.
        if (responseFlag > 0)
        {
             responseFlag = Common.swapInt(responseFlag);
             // ByteBuffer writes big-endian by default; the value has already been passed through
             // Common.swapInt.
             tempBuffer = ByteBuffer.allocate(4).putInt(responseFlag).array();
             additionalInfoLength = tempBuffer.length;
        }
        
        super.getStatus(statusType, tempBuffer, additionalInfoLength, buffer, additionalInfo, respData, err);
   }
    
   @Override
   public void getConfiguration(byte[] reqCode, int onDevice, Response responseData, CardError err)
                            throws ConnectionException 
   {
	   super.getConfiguration(reqCode, onDevice, responseData, err);
   }
     
   public void setConfiguration(byte[] bauds, int codePage, Response responseData, CardError err) 
   		throws ConnectionException 
   {
	   super.setConfiguration(bauds,codePage,new byte[4096], responseData, err);

   }

   @Override
   public void getCapabilities(int resFlags, byte[] capabilities, int numOfBytes, Response responseData, CardError err) 
   		throws ConnectionException 
   {
	  super.getCapabilities(resFlags, capabilities, numOfBytes, responseData, err);
   }
  
   public void  deviceControl(byte[] deviceControl, Response responseData, CardError err) throws ConnectionException 
   {

	   super.deviceControl(deviceControl, deviceControl.length, new byte[4096], responseData, err);
   }
   
  public void getLog(int type, boolean clearLog, byte[] bufLog, Response resp, CardError err) throws ConnectionException 
  {
	  if(isOpen())
	  {
		  // The boolean is sent as 1 or 0.
		  super.getLog(type,clearLog?1:0,bufLog,resp,err);
      }
      else
      {
          err.ERRSET_ID(65001);
      }
  }
  
 // / <summary>
// / Clears any error codes on the printer and resets to whatever it was doing before. May require additional cleaning after issuing.
// / </summary>
   public void clearError(Response resp, CardError err) throws ConnectionException
   {
        byte[] tempBuffer=new byte[4096];
        
        if(isOpen())
        {
             super.clearError(tempBuffer, resp, err);
        }
        else
        {
        	err.ERRSET_ID(65001);
        }
   }
    
   // / <summary>
// / Allows a data backup from the printer.  Used for firmware backup.
// / </summary>
  @Override
  public void nvmBackup(int backupType, byte[] data, int additionalInfo, Response response, CardError err) throws ConnectionException
  {
        if(isOpen())
        {
        	// Only a get-backup request forwards the caller's buffer and additionalInfo; other
        	// types send none and 0.
        	if(backupType == ZMCBackup.zZMCGetBackup.getValue()){
        		super.nvmBackup(backupType, data, additionalInfo, response, err);
        	}
        	else{
        		super.nvmBackup(backupType, null, 0, response, err);
        	}
        }
        else
        {
        	err.ERRSET_ID(65001);
        }
  }
    
   
    
  int startAction(String passPhrase, boolean passPhraseOn, int key, 
  		Response response, CardError err) throws ConnectionException
  {
	  int errNum = 0;
	  // Until a key is packed, a 50-byte buffer is sent with length 0, so no additional info goes
	  // out.
	  int authListSize = 50;
	  int additionalInfoLength = 0;
	  byte[] additionalInfo=new byte[authListSize];
	  byte[] tempBuffer=new byte[4096];
	  
	  String authList = "0";
	  
	  if(isOpen())
      {
           
           if(passPhraseOn)
           {
                // An empty passphrase sets 65020, which also skips the request below.
                if(passPhrase.isEmpty())
                {
                     err.ERRSET_ID(65020);
                }
           }
           else
           {
        	   additionalInfoLength = 4;
    		   // The key is packed little-endian, e.g. 0x12345678 becomes bytes 78 56 34 12.
    		   additionalInfo = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(key).array();
           }
         
           // An error already in err on entry also skips the request.
           if(err.getID() == 0)
           {
                // "0" parsed as hex gives 0.
                super.startAction(Integer.parseInt(authList, 16), additionalInfo, additionalInfoLength, tempBuffer, response, err);
           }
      }
      else
      {
    	  err.ERRSET_ID(65001);
      }
      
      // The device error code takes precedence over the alarm code; 0 means both are clear.
      if(response.errorCode != 0)
      {
           errNum = response.errorCode;
      }
      else if(response.alarmCode != 0){
    	  errNum = response.alarmCode;
      }
      
      return errNum;
  }
  
 // / Begins a job, job-type dependent.
 // / Use endJob() to complete the job.
 // / </summary>
   public void beginJob(int jobType, short encryption, byte[] readBuf, boolean isResponseOn, Response response, CardError err) throws ConnectionException
   {
        if(isOpen())
        {
        	
        	byte[] tempBuffer=new byte[4096];
             super.beginJob(isResponseOn, encryption, (short)jobType, readBuf, readBuf.length, tempBuffer, response, err);
        }
        else
        {
        	err.ERRSET_ID(65001);
        }
   }
// / <summary>
// / Sends binary data to the printer.
// / </summary>
// / <param name="zmData">binary data packet</param>
// / <param name="zmDataSize">length of data in array</param>
// / <param name="encryptionType">flag to denote how to treat data (does not encrypt it here)</param>
void writeData(byte encryptionType, int zmDataSize, byte[] zmData, Response responseData, CardError err, ProgressMonitor progressMonitor) throws ConnectionException 
{
	if(isOpen())
	{
		byte[] tempBuffer = new byte[4096];
		super.writeData(encryptionType, zmData, zmDataSize, tempBuffer, responseData, err, progressMonitor);
	}
    else
    {
    	err.ERRSET_ID(65001);
    }
    
}
    
// / <summary>
// / Ends an action.
// / </summary>
   void endAction(Response resp, CardError err) throws ConnectionException 
   {
        if(isOpen())
        {
        	byte[] tempBuffer = new byte[4096];
             super.endAction(tempBuffer, resp, err);
        }
        else
        {
        	err.ERRSET_ID(65001);
        }
   }
// / <summary>
// / Retrieves the current OCP display on the printer if OCP available.
// / </summary>

    @Override
    public void getOCPDisplay(byte[] buffer, Response response, CardError err) throws ConnectionException 
    {
    	if(isOpen())
    	{ 
    		super.getOCPDisplay(buffer, response, err);
        }
        else
        {
        	err.ERRSET_ID(65001);
        }
    }
   
    public void displayOCPMessage(byte[] message, Response responseData, CardError err) throws ConnectionException
    { 
		  if(isOpen())
		  {
			byte[] tempBuffer=new byte[4096];
			super.displayOCPMessage(message, tempBuffer, responseData, err);
		  }
		  else
		    {
		    	err.ERRSET_ID(65001);
		    }
      }

  public void processControlCmd(int flag, Response responseData, CardError err) throws ConnectionException
  {
	  if(isOpen())
	  {
		  byte[] tempBuffer=new byte[4096];
		  super.processControl(flag, tempBuffer, responseData, err);
	  }
	  else
	  {
		  err.ERRSET_ID(65001);
      }
  }
  
  // / <summary>
 //Reserved for internal use
// / </summary>
   public void testPrint(byte flag, int argument, boolean isResponseOn, Response responseData, CardError err)  throws ConnectionException 
   {
	   if(isOpen())
       {
		   byte[] tempBuffer=new byte[4096];
		   // The argument is split into argument >> 8 and its low byte, e.g. 0x0102 gives 1 and 2,
		   // and 0x12345 gives 0x123 and 0x45.
		   super.testPrint(flag, argument >> 8, argument & 0xff, isResponseOn?1:0, tempBuffer, responseData, err); 
       }
       else
       {
    	   err.ERRSET_ID(65001);
       }
   }

//  Reserves the printer for the specified usage.
   public void  deviceReservation(int reserveTimeout, int desTok, Response resp, CardError err) throws ConnectionException 
   {
	   if(isOpen())
	   {
		   byte[] tempBuffer = new byte[4096];
		   super.reserveDevice( reserveTimeout, desTok, tempBuffer, resp, err); 
	   }
	   else
	   {
		   		err.ERRSET_ID(65001);
	   }
   }
    
   public void setReservationToken(int desTok)
   {
	   reservationToken = desTok;
   }
    
   // / <summary>
// / Resets the printer
// / </summary>
   public void reset(int resetType, Response responseData, CardError err) throws ConnectionException
   {
	   if(isOpen())
       {
		   byte[] tempBuffer = new byte[4096];
		   super.reset(resetType,tempBuffer, responseData, err);
       }
       else
       {
    	   err.ERRSET_ID(65001);
       }
   }
// / <summary>
// / Reprints the previously printed card.
// / </summary>
   public void reprint(int skip, Response responseData, CardError err) throws ConnectionException
   {
	   if(isOpen())
       {
		   byte[] tempBuffer = new byte[4096];
		   super.reprintLast(skip,tempBuffer, responseData, err);
       }
       else
       {
    	   err.ERRSET_ID(65001);
       }
   }
   
// / Cancels an action with some fine-tuning.
// / </summary>
// / <param name="actionType">Action to cancel.<param>
// / <param name="cancelInfo">Extra cancel info</param>
   public void cancelAction(int actionType, int cancelInfo, Response responseData, CardError err)throws ConnectionException 
   {
	   if(isOpen())
       {
		   byte[] tempBuffer = new byte[4096];
		   // Arguments go out as cancelInfo then actionType, the reverse of this method's
		   // parameter order.
		   super.cancelAction(cancelInfo, actionType, tempBuffer, responseData, err);
	   }
       else
       {
    	   err.ERRSET_ID(65001);
       }
   }
   
   
   // / <summary>
// / Gets the amount previously cached.
// / </summary>
   public int getGraphicsObjectCount() 
   {
	   return this.objectCount; 
   }
    
   // / <summary>
   // / Sets the object count.
  // / </summary>
    public void setGraphicsObjectCount(int zmCount) 
    {
    	this.objectCount = zmCount; 
    }
//  / <summary>
// / Sends the graphics information required for a job
// / </summary>
   void sendGraphics(int graphicsId, short encryptionType, int graphicsType, byte[] graphicsData, 
   		int fileSize, boolean isResponseOn, Response responseData, CardError err) throws ConnectionException 
   {
       if(isOpen())
       {
    	   byte[] tempBuffer = new byte[4096];
    	   // The id is narrowed to 16 bits and passed through Common.swapShort.
    	   super.sendGraphics((byte) (isResponseOn? 1:0), Common.swapShort((short)graphicsId), encryptionType, graphicsType, graphicsData, tempBuffer, responseData, err);
       }
       else
       {
    	   err.ERRSET_ID(65001);
       }
   }
    
   void endJob(boolean isResponseOn, Response responseData, CardError err) throws ConnectionException 
   {
	   if(isOpen())
       {
		   byte[] tempBuffer = new byte[4096];
		   super.endJob((byte)(isResponseOn?1:0),tempBuffer, responseData, err);
       }
       else
       {
    	   err.ERRSET_ID(65001);
       }
   }

   
 // / <summary>
// / Routine to call to initialized graphics data
// / cached within a print job.
// / </summary>
  public void initGraphicsData() 
  {
       // An existing map and its count are kept as they are; only a null map is replaced and the
       // count reset.
       if (this.grData == null) 
       {
            this.grData = new HashMap<Integer, GraphicsData>();
            this.setGraphicsObjectCount(0);
       }
   }
    
   // / <summary>
// / Routine to call to clear graphics data
// / cached within a print job.
// / </summary>
   public void clearGraphicsData() 
   {
        if (this.grData != null) 
        {
             this.grData.clear();
        }
        // The count is reset even when there is no map.
        this.setGraphicsObjectCount(0);
   }
    
   // / <summary>
// / Returns flag as to whether the graphics was cleared.
// / 0 = not cleared
// / 1 = cleared
// / </summary>
   public int getGraphicsClearedFlag() 
   {
	   return this.graphicsCleared; 
   }
    
   public void setGraphicsClearedFlag(int clr) 
   {
	   this.graphicsCleared = clr;
   }
   
   public void closeSocket() throws ConnectionException {
	   if (isOpen()) 
	   {
		   // isOpen() may first open a closed connection; only ENET connections are then closed.
		   if(devIO.getComType().contentEquals("ENET"))
		   {
			   if (devIO.isOpen())
			   {
				   this.devIO.close();
			   }
		   }
	   }
   }
   
     
   // / <summary>
// / Returns the current read mag timeout in milliseconds.
// / </summary>
   public int getReadMagTimeout() 
   {
	   return ZMTPrn.readMagTimeout; 
   }
    
   
   void setReadMagTimeout(int timeout) 
   {
       // Changes the timeout for every instance.
       ZMTPrn.readMagTimeout = timeout;
   }
   
   public void getData(int dataType, byte[] mData, Response responseData, CardError err) 
   	throws ConnectionException 
   {
	   if(isOpen()){
			 super.getData(dataType, mData, mData.length, responseData, err);
		  }else{
		  		err.ERRSET_ID(65001);
		  }
   }
    
   // / <summary>
// / Conducts a job: can be any job type.
// / </summary>
// / <param name="callback">Progress callbacks, only used for zZMCUpgradeFirmware</param>
// / <param name="ScrBuffLength">Additional information used in cases of specific jobs.
// / </param>
// / <param name="err">Errors set as a result of this operation.
// / </param>
// / <param name="jobType">Job enum to send.
// / </param>
// / <param name="mData">Data to send.
// / </param>
   public int sendJob(int scrBufLength, ZMCJobType jobType, byte[] mData, CardError err)
   		throws ConnectionException
   {
	   return sendJob(scrBufLength, jobType, mData, err, null);
   }
   
   public int sendJob(int scrBufLength, ZMCJobType jobType, byte[] mData, CardError err, ProgressMonitor callback)
	   throws ConnectionException
   {
	   Response resp = new Response();
	   boolean responseOn;
	   // set to false once an action has been started and still needs to be ended
	   boolean errReset = true;
	   int bufLength = 0;
   
	try {
           helpers.setCurrentTime(err);
           SecurityInfo security = helpers.getSecurityFlags(err);
           // Errors from the setup calls surface here, before any action starts, so the catch will
           // not call endAction.
           CommandHelperUtil.checkForError(err, new Response(), true);
           
           responseOn = jobVariables.readResponse;

           int gCount = this.getGraphicsObjectCount();
           
           // scrBufLength goes out as the key, and is used only when authentication is off.
           this.startAction(this.jobVariables.passPhrase, security.authenticationEnabled, scrBufLength, resp, err);
		
           if(err.getID() != 0)
           {
                throw new ZebraCardException(err.getID(), ZMTError.errorMap.get(err.getID()));
           }
           
           // The action's additionalInfo becomes the return value; it stays 0 if startAction
           // fails.
           bufLength = resp.additionalInfo;
           errReset = false;
           
           if (jobType != ZMCJobType.zZMCUpgradeFirmware) 
           {
                // begin 'normal' jobs, e.g. print, certain configuration set/gets.
                int encryptType = 0;
                
                if(security.encryptionEnabled && this.jobVariables.encryptJobControl) 
                {
                	encryptType = jobVariables.encryptionType.getValue();
                }

                // Every job other than a firmware upgrade begins with the print job type; mData is
                // the job content.
                this.beginJob(ZMCJobType.zZMCPrint.getValue(), (short) encryptType, mData, responseOn, resp, err);
                if (err.getID() != 0) 
                {
                    throw new ZebraCardException(err.getID(), ZMTError.errorMap.get(err.getID()));
                }
                
                // if print job, then check for graphics
                if (jobType == ZMCJobType.zZMCPrint) 
                {
                	// Graphics encryption is decided separately from job-control encryption.
                	encryptType = 0;
                	
                	if(security.encryptionEnabled && this.jobVariables.encryptGraphics)
                	{
                		encryptType = jobVariables.encryptionType.getValue();
                	}
                	
                	for (int i = 0; i < gCount; i++) 
                    {
                         // Entries of type NA are skipped. A missing index throws
                         // NullPointerException, which ends up as error 65535.
                         if (this.grData.get(i).graphicType != GraphicType.NA) 
                         {
                              this.sendGraphics(this.grData.get(i).reference,
                                        (short)encryptType,
                                        this.grData.get(i).graphicType.getValue(),
                                        this.grData.get(i).imageData,
                                        this.grData.get(i).imageSize,
                                        responseOn, resp, err);
                              if (err.getID() != 0) 
                              {
                                   throw new ZebraCardException(err.getID(), ZMTError.errorMap.get(err.getID()));
                              }
                         }
                    }
                }
                this.endJob(responseOn, resp, err);
                if (err.getID() != 0) 
                {
                	throw new ZebraCardException(err.getID(), ZMTError.errorMap.get(err.getID()));
                }
           } 
           else 
           {
                // firmware upgrade.
                this.writeData((byte)( responseOn ? 1 : 0), mData.length, mData, resp, err, callback);
           }

           this.endAction(resp, err);
           // Set before the check so that a failed endAction is not retried in the catch.
           errReset = true;

           if (err.getID() != 0) 
           {
        	   throw new ZebraCardException(err.getID(), ZMTError.errorMap.get(err.getID()));
           }
       
		} catch (Exception exp) {
		
			if (!errReset) {
                    // A fresh Response is used so the caller's data is not overwritten while
                    // ending the action.
                    this.endAction(new Response(), err);
			}

               // An error ID already set is kept; only otherwise is 65535 recorded with the
               // exception message.
               if (err.getID() == 0) 
               {
                    err.ERRSET_DESC(65535, exp.getLocalizedMessage() );
               }
          }

          // Runs on both success and failure, so each job starts from reset variables.
          this.jobVariables.resetJobVariables();
          
          return bufLength;
     }
   
	@Override
	public void getCalibrationLutData(CalibrationTable calTble, byte[] mData, int inBufferLen, Response respData,
		CardError err)throws ConnectionException
	{
		if(isOpen())
		{
			super.getCalibrationLutData(calTble, mData, mData.length, respData, err);
		}
		else
		{
			err.ERRSET_ID(65001);
		}
	}
	
	@Override
	public void setAlarmHandler(AlarmHandler handler)
	{
		super.setAlarmHandler(handler);
	}
}
