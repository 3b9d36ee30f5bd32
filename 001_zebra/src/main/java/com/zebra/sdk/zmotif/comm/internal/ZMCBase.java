/*
 * Sends commands to a card printer over a DeviceIO link and reads back its replies. A command goes
 * out either as a 16-byte binary header followed by a payload, or, for certain status reads over
 * Ethernet, as an HTTP request. Each public command method fills in cmd, subCmd, param1, param2
 * and param3 and calls sendCmdAndReadBuffer, which opens the link when needed, picks the framing,
 * sends, and reads any response data into the caller's buffer when it fits within param3. Reply
 * headers (32 binary bytes, or HTTP header text) are checked against a magic number and a command
 * echo, then copied into a Response object, and a registered AlarmHandler is told of any nonzero
 * alarm. Failures are reported through the caller's Error object, and the job helpers stage their
 * payload in zmjCmdBuffer only until the next writeData call.
 */
package com.zebra.sdk.zmotif.comm.internal;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.comm.internal.DeviceIO;
import com.zebra.sdk.common.card.comm.internal.Error;
import com.zebra.sdk.common.card.comm.internal.ZMTError;
import com.zebra.sdk.common.card.containers.AlarmHandler;
import com.zebra.sdk.common.card.containers.AlarmInfo;
import com.zebra.sdk.common.card.enumerations.CalibrationTable;
import com.zebra.sdk.zmotif.common.internal.Common;
import com.zebra.sdk.zmotif.common.internal.Debug;
import com.zebra.sdk.zmotif.common.internal.Debug.DataLogType;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCCancelType;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCCapabilities;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCCmd;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCGetStatus;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCGraphicsType;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

public class ZMCBase
{
	/**
	 * Decoded reply header given back to callers, filled by convertDeviceResponse; several of its
	 * flags are package-private.
	 */
	public  static class Response
	{
		/**
		 * Count of response data bytes that follow the header; sendCmdAndReadBuffer reads them
		 * only when this is positive and no larger than the param3 it sent.
		 */
		public int dataLength;
	
		byte recoveryMode;
		public int errorCode;
		/**
		 * Held as an unsigned 16-bit value from 0 to 65535, because convertDeviceResponse masks
		 * it.
		 */
		public int alarmCode;
		public int additionalInfo;
		public int reservationToken;
		boolean busyExecutingFlag, initializingFlag, cancelingFlag, offline;
		public boolean passKeyActive;
		boolean errorConditionFlag;
		public boolean dataEncryptionActive;
		public boolean hostAuthenticationActive;
		public boolean timeAlreadySet;
		public boolean hasClock;
		boolean uhfConnected;
	}		
	
	/**
	 * Transport for every read and write; it also supplies the communication type, where "ENET"
	 * turns on open-on-demand and HTTP routing, plus the addresses and the device URI.
	 */
	DeviceIO devIO = null;
	
	static ZMTError zmtErr = new ZMTError();
	
	static short httpPort = 80;
	
	/**
	 * Static, so calling usePort80 on any instance changes HTTP routing for all of them; when
	 * false, status reads always use the binary framing.
	 */
	protected static boolean isPort80Active = true; 

	/**
	 * In-memory form of the 16-byte binary command header. magicNumber, param3 and dataLen are
	 * stored after Common.swapInt, and buildCmdHeader then writes them in ByteBuffer's default
	 * big-endian order.
	 */
	private class CmdHdr
	{
		int magicNumber;

		byte cmd;
		byte subCmd;
		byte param1;
		byte param2;
		int param3;
		int dataLen;
	}

	/**
	 * Decoded form of the device reply header, filled either from 32 binary bytes by
	 * buildRespHeader or from HTTP header fields by parseHttpHeaderData; each flag byte ends up as
	 * 0 or 1.
	 */
	private class DevRespHdr
	{
		int magicNumber;
		int cmdEcho;
		int param3Echo;
		
		byte busyExecuting, initializing, canceling, offline;
		byte passkeyActive, errorCondition, dataEncryption, hostAuthInEffect;
		byte errorCodeLSB, errorCodeMSB;   /**  converted to error code - int MAKE_ERR( first, second ) */
		byte recoveryMode;
		int reservationToken;
		
		byte timeSet;
		byte hasClock;
		byte uhfConnected;
		byte tbd2;
		byte alarmCodeLSB;
		byte alarmCodeMSB;		
		
		int additionalInfo;
		int dataLength;
	}

	/**
	 * Static payload chunk size in bytes, shared by all instances; setMaxPacketSize changes it for
	 * everyone, but an instance's MAX_WRITE_SIZE only picks up the new value when that same
	 * instance runs setMaxWriteSize.
	 */
	static int maxPacketSize = 512000;
	/**
	 * Per-instance chunk size used when the binary sendCmd splits a payload into writes.
	 */
	private int MAX_WRITE_SIZE = maxPacketSize;

	/**
	 * Scratch buffer built by buildZMJCmdHdr and consumed by the writeData call that follows; the
	 * job methods set it back to null right after sending.
	 */
	private byte[] zmjCmdBuffer = null;

	protected ZMCBase(DeviceIO deviceIO)
	{
		devIO = deviceIO;
	}
	
	/**
	 * Returns true only for GetStatus with one of nine subcommands. Capability, configuration and
	 * printer-ID reads also have resource names in buildHttpCmd, but because they fail this test
	 * they always go out in binary form.
	 */
	private boolean isHttpCmd(byte cmd, byte subCmd)
	{
		boolean rc = false;
		
		if (cmd == (byte)(ZMCCmd.zZMCCmdGetStatus.getValue()))
		{
			if ( (subCmd == (byte)(ZMCGetStatus.zZMCReservationStatus.getValue())) || (subCmd == (byte)(ZMCGetStatus.zZMCJobStatus.getValue())) || (subCmd == (byte)(ZMCGetStatus.zZMCGeneral.getValue())) || 
					(subCmd == (byte)(ZMCGetStatus.zZMCJobQueue.getValue())) || (subCmd == (byte)(ZMCGetStatus.zZMCMediaStatus.getValue())) || (subCmd == (byte)(ZMCGetStatus.zZMCRAMSpace.getValue())) || 
					(subCmd == (byte)(ZMCGetStatus.zZMCFlashSpace.getValue())) || (subCmd == (byte)(ZMCGetStatus.zZMCCardImpCount.getValue())) || (subCmd == (byte)(ZMCGetStatus.zZMCSensorStatus.getValue())) )
			{
				rc = true;
			}
		}
		
		return rc;
	}

	/**
	 * Allocates zmjCmdBuffer as 16 + zmtCmdLen bytes, laid out as a constant marker, sig, nLen,
	 * the swapped zmtCmdLen and then a copy of zmtCmd, and returns the total length. For example,
	 * zmtCmdLen 100 gives a 116-byte buffer with the payload starting at offset 16. sig and nLen
	 * are written big-endian without going through swapInt, unlike the first and fourth words.
	 */
	private int buildZMJCmdHdr(int sig, int nLen, byte[] zmtCmd, int zmtCmdLen)
	{
		int offset = 0;
		int hdrLen = 16;
		int totalLen = zmtCmdLen + hdrLen;
		
		zmjCmdBuffer = new byte[totalLen];
		
		byte[] temp = ByteBuffer.allocate(Integer.SIZE/8).putInt(Common.swapInt(0x3152425A)).array();
		System.arraycopy(temp, 0, zmjCmdBuffer, offset, temp.length);
		offset += temp.length;
		
		//sig
		temp = ByteBuffer.allocate(Integer.SIZE/8).putInt(sig).array();
		System.arraycopy(temp, 0, zmjCmdBuffer, offset, temp.length);
		offset += temp.length;
		
		//nLen
		temp = ByteBuffer.allocate(Integer.SIZE/8).putInt(nLen).array();
		System.arraycopy(temp, 0, zmjCmdBuffer, offset, temp.length);
		offset += temp.length;
		
		//zmt command len
		temp = ByteBuffer.allocate(Integer.SIZE/8).putInt(Common.swapInt(zmtCmdLen)).array();
		System.arraycopy(temp, 0, zmjCmdBuffer, offset, temp.length);
		offset += temp.length;
		
		//zmt command
		if (zmtCmdLen > 0)
		{
			// This copy is skipped when the length is zero, which lets endJob pass a null payload.
			System.arraycopy(zmtCmd, 0, zmjCmdBuffer, offset, zmtCmdLen);
		}

		return totalLen;
	}

	/**
	 * Builds the HTTP/1.1 request text. The resource path is the URI-encoded device URI, or "/"
	 * when there is none, with an XML file name appended according to cmd and subCmd; a command
	 * with no mapping keeps just the base path. Job status is sent as a POST carrying an
	 * "ActionId=n" body, and every other command is a GET with no body; the Host header comes from
	 * devIO.getDeviceAddress.
	 */
	private String buildHttpCmd(byte cmd, byte subCmd, byte[] cmdPayload, long payloadLen)
	{
		String httpResource = "";
		String httpCmd = "";
		String createUri = devIO.getDeviceUri();
		
		if (createUri != null && ! createUri.isEmpty() )
		{
			httpResource = encodeUri(createUri);
		}
		else
		{
			// default port 80 resource
			httpResource = "/";
		}
		
		if (cmd == (byte)(ZMCCmd.zZMCCmdGetCapabilities.getValue()) )
		{
			if (subCmd == (byte)(ZMCCapabilities.zZMCStandard.getValue()) )
			{
				httpResource = httpResource.concat("Capabiltities.xml");
			}
			else
			{	
				httpResource = httpResource.concat("AllMedia.xml");
			}
		}
		else if (cmd == (byte)(ZMCCmd.zZMCCmdGetStatus.getValue()) )
		{
			if (subCmd == (byte)(ZMCGetStatus.zZMCReservationStatus.getValue()) )
			{
				httpResource = httpResource.concat("ZmcHeader.xml");				
			}
			else if (subCmd == (byte)(ZMCGetStatus.zZMCJobStatus.getValue()) )
			{
				httpResource = httpResource.concat("JobStatus.xml");				
			}
			else if (subCmd == (byte)(ZMCGetStatus.zZMCJobQueue.getValue()) )
			{
				httpResource = httpResource.concat("JobList.xml");				
			}
			else if (subCmd == (byte)(ZMCGetStatus.zZMCGeneral.getValue()) )
			{
				httpResource = httpResource.concat("Status.xml");				
			}
			else if (subCmd == (byte)(ZMCGetStatus.zZMCMediaStatus.getValue()) )
			{
				httpResource = httpResource.concat("Media.xml");				
			}
			else if (subCmd == (byte)(ZMCGetStatus.zZMCRAMSpace.getValue()) )
			{
				httpResource = httpResource.concat("FreeRam.xml");				
			}
			else if (subCmd == (byte)(ZMCGetStatus.zZMCFlashSpace.getValue()) )
			{
				httpResource = httpResource.concat("FreeFlash.xml");				
			}
			else if (subCmd == (byte)(ZMCGetStatus.zZMCCardImpCount.getValue()) )
			{
				httpResource = httpResource.concat("CardCOunt.xml");				
			}
			else if (subCmd == (byte)(ZMCGetStatus.zZMCSensorStatus.getValue()) )
			{
				httpResource = httpResource.concat("Sensors.xml");				
			}			
		}
		else if (cmd == (byte)(ZMCCmd.zZMCCmdGetConfiguration.getValue()) )
		{
			httpResource = httpResource.concat("Config.xml");				
		}
		else if (cmd == (byte)(ZMCCmd.zZMCCmdGetPrinterID.getValue()) )
		{
			httpResource = httpResource.concat("PrinterId.xml");				
		}		
		

		String httpPayload = "";
		String get = "GET ";
		
		if (cmd == (byte)(ZMCCmd.zZMCCmdGetStatus.getValue()) )
		{
			if (subCmd == (byte)(ZMCGetStatus.zZMCJobStatus.getValue()) )
			{
				get = "POST ";
				
				// the payload holds the action id in little endian order
				final ByteBuffer buf = ByteBuffer.wrap(cmdPayload).order(ByteOrder.LITTLE_ENDIAN);		
				// Reads the first four bytes of cmdPayload. A null or shorter payload throws here,
				// and the calling sendCmd catches that and sets 65535. For example, payload bytes
				// 05 00 00 00 give actid 5 and the body "ActionId=5".
				final int actid = buf.getInt();			
				httpPayload = String.format(Locale.US, "ActionId=%d", actid);					
			}
		}
		
		httpCmd = get.concat(httpResource).concat(" HTTP/1.1\r\n").concat("Host: ").concat(devIO.getDeviceAddress()).concat("\r\n");
		
		if (cmd == (byte)(ZMCCmd.zZMCCmdGetStatus.getValue()) )
		{
			if (subCmd == (byte)(ZMCGetStatus.zZMCJobStatus.getValue()) )
			{
				String rest = httpCmd.concat("Content-Length: ");
				// The value is the character count of the body, so "ActionId=5" produces
				// "Content-Length: 10"; only the POST request carries this header.
				rest = rest.concat( String.format(Locale.US, "%d\r\n", httpPayload.length()) );
				httpCmd = rest;
			}
		}
		
		
		// This blank line ends the header block, so it must come before the body.
		httpCmd = httpCmd.concat("\r\n");
		
		if (!httpPayload.isEmpty())
		{
			httpCmd = httpCmd.concat(httpPayload);
		}		

		
		return httpCmd;
	}

	/**
	 * Passes deviceUri as the fragment argument of the three-argument URI constructor, so
	 * characters that are not legal in a URI are percent-encoded (a space becomes %20), then
	 * returns the raw fragment. On URISyntaxException it logs and returns an empty string.
	 */
	private String encodeUri(String deviceUri)
	{
		String encoded = "";
		try
		{
			URI uri = new URI("http", "/", deviceUri);
			
			encoded = uri.getRawFragment();
		}
		catch (URISyntaxException e)
		{
			Debug.print("ZMCBase::encodeUri - Exception:" + Debug.stackTraceToString(e), DataLogType.Error);
		}
		
		return encoded;
	}

	/**
	 * Central send path used by every command. On an "ENET" link, HTTP is considered only when the
	 * connection is closed and is being opened here, so an already open connection always gets
	 * binary framing. If the HTTP send fails with 65003, 65004, 65007 or 1001, the link is
	 * reopened and the same command is resent in binary. Afterwards, reply data of up to param3
	 * bytes is read into responseBuffer.
	 */
	private void sendCmdAndReadBuffer(byte cmd, byte subCmd, byte param1, byte param2, int param3, byte[] cmdPayload, int payloadLen, byte[] responseBuffer, Response response, Error error)
	{
		String ipAddr = "";
		boolean sendZmtCmd = true;
		boolean sendHttpCmd = false;
		boolean sameDataStream = false;
		int port = 9100;		
		
		if (devIO.getComType().contentEquals("ENET"))
		{
			// The first open uses the broadcast address.
			ipAddr = devIO.getBroadcastAddress();
			
			if (port <= 0)
			{
				port = 9100;
			}	
		
			if ( !devIO.isOpen() )
			{
				try 
				{				
					// use http on port 80 for the supported status commands
					if ( isPort80Active && isHttpCmd(cmd, subCmd) )
					{
						sendHttpCmd = true;
						sendZmtCmd = false;
					}
					else
					{
						sendHttpCmd = false;
						sendZmtCmd = true;
					}
					
					// A false return sets 65003, and the error check below then skips both sends.
					// A ConnectionException is only printed and leaves the error id at 0, so a
					// send is still attempted.
					if (! devIO.open(ipAddr) )
					{
						Debug.print("ZMCBase::sendCmdAndReadBuffer - devIO.open failed", DataLogType.Debug);
						error.ERRSET_ID(65003);		
					}
				} 
				catch (ConnectionException e) 
				{							
					e.printStackTrace();
				}			
			}
		}

		if (error.getID() == 0)
		{
			// if httpPort discovered
			if (sendHttpCmd)
			{
				sendCmd(cmd, subCmd, cmdPayload, payloadLen, response, error);			
				
				// on a communication error reopen the connection and fall back to the zmt command
				if ( (error.getID() == 65003) ||
					 (error.getID() == 65004) || 
					 (error.getID() == 65007) || 
					 (error.getID() == 1001) ) 
				{
					sameDataStream = false;
					sendZmtCmd = true;
					
					try 
					{			
						// The reopen uses getDeviceAddress rather than the broadcast address used
						// for the first open. The binary sendCmd below starts with setID(0), which
						// clears the HTTP error that triggered this fallback.
						devIO.close();
						devIO.open(devIO.getDeviceAddress());
					} 
					catch (ConnectionException e) 
					{
						e.printStackTrace();
					}						
				}				
			}				

			// True by default, so non-Ethernet links and already open connections always take this
			// path.
			if (sendZmtCmd)
			{
				sendCmd(cmd, subCmd, param1, param2, param3, cmdPayload, payloadLen, response, error);
			}				
			
			// read the response data if it fits in the response buffer
			if (response.dataLength > 0)
			{
				// For example, with param3 1024 and dataLength 300, 300 bytes are read; with
				// dataLength 2000, nothing is read and 65012 is set. Commands that send param3 0,
				// such as setConfiguration or clearError, report any reply data as 65012.
				if ( response.dataLength <= param3 )
				{
					// A failed read is only logged here; the error object keeps whatever
					// devIO.read set in it.
					if (! read(responseBuffer, response.dataLength, error) )
					{
						Debug.print("ZMCBase::sendCmdAndReadBuffer - Error.", DataLogType.Debug);
					}
				}
				else
				{
					if (error.getID() == 0) 
					{
						error.ERRSET_ID(65012);
					}
				}
			}
		}			
	}
	
	/**
	 * HTTP variant of sendCmd. The CmdHdr it builds is never written to the link; it only supplies
	 * cmd and subCmd, with both params zero, for the echo check in verifyResponseData. For
	 * example, cmd 5 and subCmd 2 give the expected echo 0x00000205, and the parsed HTTP echo of
	 * short 0x0205 matches it because both equal 517.
	 */
	private void sendCmd(byte httpcmd, byte httpsubCmd, byte[] cmdPayload, int payloadLen, Response response, Error error)
	{
		CmdHdr hdr = new CmdHdr();
		DevRespHdr respHdr = new DevRespHdr();
		int tmp = 1;
		boolean ok = false; 
        boolean expectResponse = true;
        boolean expectHttpResponse = true;                  
				
		// Clears any earlier error id, so the result reflects only this send.
		error.setID(0);

		try
		{
			hdr.magicNumber = Common.swapInt(0x31434D5A);
			hdr.cmd = httpcmd;
			hdr.subCmd = httpsubCmd;
			hdr.param1 = 0;
			hdr.param2 = 0;
			hdr.param3 = 0;
			
			String httpCmd = buildHttpCmd(httpcmd, httpsubCmd, cmdPayload, payloadLen);						
			
			// The length passed is the character count, which equals the byte count because
			// ISO-8859-1 encodes one byte per character.
			ok = devIO.write(httpCmd.getBytes("ISO-8859-1"), httpCmd.length(), error);
			
			if (!ok)
			{
				Debug.print("ZMCBase::sendCmd - Write header failed.", DataLogType.Debug);
				error.ERRSET_ID(65004);
			}			
			else
			{
				// Get a response for the write if expected 
				if (expectResponse)
				{
					ok = readResponseHeader(respHdr, error, expectHttpResponse);
				}

				// If response is expected and the header was read successfully then process it 
				// otherwise set an error.
				if (expectResponse && ok)
				{
					// Read Data if necessary
					verifyResponseData(hdr, respHdr, response, error);
					// The alarm handler is still notified when verifyResponseData has set an
					// error, as long as the header was read.
					notifyAlarmHandler(response.alarmCode);
				}
				else if (expectResponse)
				{
					error.ERRSET_ID(65004);
				}
			}
		}
		catch (Exception e)
		{
			// An earlier error id is kept; otherwise the id becomes 65535 with the exception
			// message, and no response data is reported.
			Debug.print(Debug.stackTraceToString(e), DataLogType.Error);
			response.dataLength = 0;
			if (error.getID() == 0)
			{
				error.ERRSET_DESC(65535, e.getMessage());
			}
		}
		
	}
	
	/**
	 * Binary variant of sendCmd. It writes the 16-byte header, then the payload in chunks of
	 * MAX_WRITE_SIZE, then reads the 32-byte reply header unless the command is WriteData with
	 * param1 other than 1. Any write failure sets 65004, and an exception sets 65535 with its
	 * message unless an error id is already set.
	 */
	private void sendCmd(byte cmd, byte subCmd, byte param1, byte param2, int param3, byte[] cmdPayload, int payloadLen, Response response, Error error)
	{	
		CmdHdr hdr = new CmdHdr();
		DevRespHdr respHdr = new DevRespHdr();
		int tmp = 1, offset = 0;
		boolean ok = false; 
        boolean expectResponse = false;        

		error.setID(0);

		try
		{
			hdr.magicNumber = Common.swapInt(0x31434D5A);
			hdr.cmd = cmd;
			hdr.subCmd = subCmd;
			hdr.param1 = param1;
			hdr.param2 = param2;
			// param3 and the payload length are byte-swapped, while the four command bytes are
			// stored as given.
			hdr.param3 = Common.swapInt(param3);
			hdr.dataLen = Common.swapInt(payloadLen);
			
			// write data only gets a response when param1 is 1
			if (hdr.cmd == (byte)(ZMCCmd.zZMCCmdWriteData.getValue()))
			{
				if (hdr.param1 == 1)
				{
					expectResponse = true;
				}
			}
			else
			{
				// Every command other than WriteData waits for a reply header.
				expectResponse = true;
			}

			byte[] td = buildCmdHeader(hdr);

			ok = devIO.write(td, td.length, error);
			if (!ok)
			{
				Debug.print("ZMCBase::sendCmd - Write header failed.", DataLogType.Debug);
			}
			
			if (ok && payloadLen > 0)
			{
				final int SIZE = MAX_WRITE_SIZE;
				// The chunk buffer is allocated once and reused; clear resets its position for
				// each chunk.
				ByteBuffer buf = ByteBuffer.allocate(SIZE);
				int count = payloadLen;

				// write the payload in chunks of at most SIZE bytes
				while (ok && count > 0)
				{
					buf.clear();

					if(count >= SIZE)
					{
						// offset counts chunks, so each chunk starts at SIZE times the chunk
						// index. With payloadLen 1,200,000 and SIZE 512000, chunks start at 0,
						// 512000 and 1024000.
						buf.put(cmdPayload, SIZE * offset++, SIZE);
					}
					else
					{
						buf.put(cmdPayload, SIZE * offset++, count);
					}

					count = count - SIZE;

					// After subtracting, a negative count marks the last, partial chunk, whose
					// length is SIZE + count. In the example the counts run 688000, 176000 and
					// -336000, so the final write is 512000 - 336000 = 176000 bytes.
					ok = (count >= 0) ? devIO.write(buf.array(), SIZE, error) : devIO.write(buf.array(), SIZE + count, error);

					if (!ok)
					{
						Debug.print("ZMCBase::sendCmd - Write Payload Failed", DataLogType.Debug);
					}
				}
			}

			if (ok)
			{
				if (expectResponse)
				{
					ok = readResponseHeader(respHdr, error);
				}
			}
			else
			{
				error.ERRSET_ID(65004);
			}
			
			// Replies are verified only when nothing has failed yet, so a write failure keeps
			// 65004.
			if (error.getID() == 0)
			{
				if (expectResponse && ok)
				{
					verifyResponseData(hdr, respHdr, response, error);
					notifyAlarmHandler(response.alarmCode);
				}
				else if (expectResponse)
				{
					error.ERRSET_ID(65004);
				}
			}
		}
		catch (Exception e)
		{
			if (error.getID() == 0)
			{
				error.ERRSET_DESC(65535, e.getMessage());
			}
		}
		
		return;
	}

	/**
	 * Sets 65005 on a wrong magic number and 65006 on a command echo mismatch. It then converts
	 * the header in every case, so the caller still receives the status flags and data length.
	 */
	private void verifyResponseData(CmdHdr hdr, DevRespHdr respHdr, Response response, Error error)
	{		
		if (respHdr.magicNumber != 0x31434D5A)
		{
			error.ERRSET_ID(65005);
		}
		else
		{				
			// The expected echo is the four command bytes read as a little-endian int. For
			// example, cmd 0x05, subCmd 0x02 and param1 0x01 give 0x00010205.
			final ByteBuffer buf = ByteBuffer.wrap(new byte[]{hdr.cmd, hdr.subCmd, hdr.param1, hdr.param2}).order(ByteOrder.LITTLE_ENDIAN);		
			final int zmtCmdEcho = buf.getInt();		
			
			if (respHdr.cmdEcho !=  zmtCmdEcho)
			{
				Debug.print("ZMCBase::verifyResponseData - Invalid cmdEcho", DataLogType.Debug);
				error.ERRSET_ID(65006);
			}
		}
								
		convertDeviceResponse(respHdr, response, error);		
	}	
	
	/**
	 * Copies every decoded field into response. The error code is the signed 16-bit value from
	 * MAKE_ERR, so LSB 0x34 with MSB 0x12 gives 4660, while FF FF gives -1; the alarm code is
	 * instead masked to the 0 to 65535 range.
	 */
	private void convertDeviceResponse(DevRespHdr devResponse, Response response, Error error)
	{
		int err = MAKE_ERR(devResponse.errorCodeLSB, devResponse.errorCodeMSB);
		
		if (err != 0)
		{
			error.ERRSET_ID(err);
		}	
		
		int alm = MAKE_ERR(devResponse.alarmCodeLSB, devResponse.alarmCodeMSB);		
		alm = (0xFFFF & alm);  // need to convert back to unsigned
				
		response.dataLength = devResponse.dataLength;
		response.errorCode = err;
		response.recoveryMode = devResponse.recoveryMode;
		response.reservationToken = devResponse.reservationToken;
		response.alarmCode = alm;
		response.busyExecutingFlag = (devResponse.busyExecuting != 0) ? true : false;
		response.initializingFlag = (devResponse.initializing != 0) ? true : false;
		response.cancelingFlag = (devResponse.canceling != 0) ? true : false;
		response.offline = (devResponse.offline != 0) ? true : false;
		response.passKeyActive = (devResponse.passkeyActive != 0) ? true : false;
		response.errorConditionFlag = (devResponse.errorCondition != 0) ? true : false;
		response.hostAuthenticationActive = (devResponse.hostAuthInEffect != 0) ? true : false;
		response.dataEncryptionActive = (devResponse.dataEncryption != 0) ? true : false;
		response.additionalInfo = devResponse.additionalInfo;
		response.hasClock = (devResponse.hasClock != 0) ? true : false;
		response.timeAlreadySet = (devResponse.timeSet != 0) ? true : false;
		response.uhfConnected = (devResponse.uhfConnected != 0) ? true : false;
	}
	
	/**
	 * Set per instance by setAlarmHandler and null until then, which turns notifications off.
	 */
	private AlarmHandler alarmHandler = null;

	// Notifies the alarm handler, if one is set.
	// This loads a description string for the alarm and passes an information object to the alarm handler.
    void notifyAlarmHandler(int psdkAlarmCode)
	{
    	if ((psdkAlarmCode != 0) && (alarmHandler != null))
		{				
    		// psdkAlarmCode is a signed integer
    		// we do not care about the sign, so strip all but the numerical part
    		int alarmVal = ((0xFFFF) & psdkAlarmCode);

    		AlarmInfo info = new AlarmInfo();
			info.value = alarmVal;
				
			info.description = CommandHelperUtil.getStatusMessageString(alarmVal);
				
			// Runs synchronously on the thread that is performing the send, from inside sendCmd.
			alarmHandler.AlarmEvent(info);
		}
	}

	/**
	 * Binary form, which reads the fixed 32-byte header.
	 */
	private boolean readResponseHeader(DevRespHdr respHdr, Error error)
	{
		return readResponseHeader(respHdr, error, false);
	}
	
	/**
	 * On "ENET" links it calls sleep(0) before reading. It returns readRespHdr's result and logs
	 * failures.
	 */
	private boolean readResponseHeader(DevRespHdr respHdr, Error error, boolean isHttp)
	{
		int loop = 0;

		if ( devIO.getComType().contentEquals("ENET") )
		{
			sleep(0);
		}

		boolean ok = readRespHdr(respHdr, error, isHttp);

		if (!ok)
		{
			Debug.print("ZMCBase::readRepsonseHeader - failed.", DataLogType.Debug);
		}

		return ok;
	}

	/**
	 * Binary replies are read as exactly 32 bytes; HTTP replies go into a 1024-byte buffer with
	 * the flag passed on to devIO.read. For HTTP, the magic number is filled in locally so that
	 * verifyResponseData accepts the reply. If the text contains no "ok" anywhere, the fields are
	 * still parsed but false is returned, and the caller then sets 65004.
	 */
	private boolean readRespHdr(DevRespHdr respHdr, Error error, boolean isHttpFlag)
	{
		boolean rc = false;
		byte[] buf = new byte[32];
		byte[] httpBuf = new byte[1024];
		int offset = 0;
		
		if (!isHttpFlag)
		{
			rc = read(buf, buf.length, error);
		}
		else
		{
			rc =  read(httpBuf, httpBuf.length, error, isHttpFlag);
		}

		if (rc)
		{
			if (isHttpFlag)
			{				
				// The text is lowercased so that the all-lowercase keys in parseHttpHeaderData
				// match whatever case the device sends.
				String httpResponse = new String(httpBuf).toLowerCase(Locale.US);
				
				if ( httpResponse.indexOf("ok") == -1 )
				{
					parseHttpHeaderData(httpResponse, respHdr);
					respHdr.magicNumber = 0x31434D5A;
					rc = false;
				}	
				else
				{
					// parse the http response header fields
					parseHttpHeaderData(httpResponse, respHdr);
					respHdr.magicNumber = 0x31434D5A;
				}				
			}
			else
			{
				buildRespHeader(buf, respHdr);
			}
		}
		else
		{
			respHdr.dataLength = 0;
		}

		return rc;
	}


	/**
	 * Decodes the 32-byte binary reply header. Magic is at offset 0, cmdEcho at 4, param3Echo at
	 * 8, a flag byte at 12, the error code at 13 and 14, recoveryMode at 15, reservationToken at
	 * 16, a second flag byte at 20, a spare byte at 21, the alarm code at 22 and 23,
	 * additionalInfo at 24 and dataLength at 28. All int fields are little-endian.
	 */
	private void buildRespHeader(byte[] buf, DevRespHdr respHdr)
	{
		int offset = 0;
		// One 4-byte array is reused for every int field; each field is copied in and then wrapped
		// in a fresh little-endian ByteBuffer.
		byte[] num = new byte[4];

		System.arraycopy(buf, offset, num, 0, 4);
		final ByteBuffer buf1 = ByteBuffer.wrap(num).order(ByteOrder.LITTLE_ENDIAN);
		respHdr.magicNumber = buf1.getInt();
		offset += 4;
		
		System.arraycopy(buf, offset, num, 0, 4);
		final ByteBuffer buf3 = ByteBuffer.wrap(num).order(ByteOrder.LITTLE_ENDIAN);
		respHdr.cmdEcho = buf3.getInt();
		offset += 4;
		
		System.arraycopy(buf, offset, num, 0, 4);
		final ByteBuffer buf4 = ByteBuffer.wrap(num).order(ByteOrder.LITTLE_ENDIAN);		
		respHdr.param3Echo = buf4.getInt();
		offset += 4;
		
		// Bits 0 to 7 of this byte map to the eight status flags in order. For example, 0x21 sets
		// busyExecuting and errorCondition.
		respHdr.busyExecuting = ((buf[offset] & (1 << 0)) == 0x01) ? (byte)1 : 0;
		respHdr.initializing = ((buf[offset] & (1 << 1)) == 0x02) ? (byte)1 : 0;
		respHdr.canceling = ((buf[offset] & (1 << 2)) == 0x04) ? (byte)1 : 0;
		respHdr.offline = ((buf[offset] & (1 << 3)) == 0x08) ? (byte)1 : 0;
		respHdr.passkeyActive = ((buf[offset] & (1 << 4)) == 0x10) ? (byte)1 : 0;
		respHdr.errorCondition = ((buf[offset] & (1 << 5)) == 0x20) ? (byte)1 : 0;
		respHdr.dataEncryption = ((buf[offset] & (1 << 6)) == 0x40) ? (byte)1 : 0;
		respHdr.hostAuthInEffect = ((buf[offset] & (1 << 7)) == 0x80) ? (byte)1 : 0;
		
		offset++;

		// both lsb and msb get set but MAKE_ERR rebuilds the value
		respHdr.errorCodeLSB = buf[offset];
		offset++;
		respHdr.errorCodeMSB = buf[offset];
		offset++;

		respHdr.recoveryMode = buf[offset];
		offset++;


		System.arraycopy(buf, offset, num, 0, 4);
		final ByteBuffer buf5 = ByteBuffer.wrap(num).order(ByteOrder.LITTLE_ENDIAN);	
		respHdr.reservationToken = buf5.getInt();
		offset += 4;
		
		// In the second flag byte only bits 0 to 2 are used, for time set, clock present and UHF
		// connected.
		respHdr.timeSet = ((buf[offset] & (1 << 0)) == 0x01) ? (byte)1 : 0;
		respHdr.hasClock = ((buf[offset] & (1 << 1)) == 0x02) ? (byte)1 : 0;
		respHdr.uhfConnected = ((buf[offset] & (1 << 2)) == 0x04) ? (byte)1 : 0;
		offset++;
		
		respHdr.tbd2 = buf[offset]; 
		offset++;
		
		respHdr.alarmCodeLSB = buf[offset];
		offset++;
		respHdr.alarmCodeMSB = buf[offset];
		offset++;
		
		System.arraycopy(buf, offset, num, 0, 4);
		final ByteBuffer buf6 = ByteBuffer.wrap(num).order(ByteOrder.LITTLE_ENDIAN);
		respHdr.additionalInfo = buf6.getInt();
		offset += 4;
		
		System.arraycopy(buf, offset, num, 0, 4);
		final ByteBuffer buf7 = ByteBuffer.wrap(num).order(ByteOrder.LITTLE_ENDIAN);
		respHdr.dataLength = buf7.getInt();
	}

	/**
	 * Treats first as the low byte and second as the high byte of a signed short, then widens it
	 * to int. For example, (0x10, 0x27) gives 0x2710, which is 10000, and (0xFF, 0xFF) gives -1.
	 */
	private int MAKE_ERR(byte first, byte second)
	{
		final ByteBuffer buf = ByteBuffer.wrap(new byte[]{first, second}).order(ByteOrder.LITTLE_ENDIAN);
		return buf.getShort();
	}

	/**
	 * Looks up seven keys in a fixed order and parses the decimal text between each key and the
	 * next CRLF. A missing key is logged and its field is set from 0. Text that is not decimal, or
	 * a key with no CRLF after it, throws, and sendCmd catches that and sets 65535. The order
	 * matters, because case 1 uses the command value saved by case 0.
	 */
	private void parseHttpHeaderData(String respData, DevRespHdr respHdr)
	{
		
		short byteVal = 0;
		int intVal = 0;
		
		// The keys must stay lowercase because readRespHdr lowercases the whole reply.
		String key[] = { "zmccmd: ", "zmcsubcmd: ", "zmcflagbits: ", "zmcerrorcode: ", "zmcprintererror: ", "zmchosttoken: ", "content-length: " };
		
		for (int i = 0; i < key.length; i++)
		{
			intVal = 0;
			
			int begin = respData.indexOf(key[i]);
			
			if (begin == -1)
			{
				//Failed to find a required key
				Debug.print( String.format("ZMCBase::parseHeaderData - Failed to find '%s' identifier\n", key[i]), DataLogType.Debug);
			}
			else
			{
				int end = respData.indexOf("\r\n", begin);
				String tmp = respData.substring(begin + key[i].length(), end);
				
				intVal = Integer.parseInt(tmp);					
			}
			
			switch (i) 
			{
				case 0:
					byteVal =  (byte)intVal; //zmccmd
					break;				
				case 1:
					// Packs the low bytes of command and subcommand into a signed short. For
					// example, zmccmd 5 and zmcsubcmd 2 give 0x0205, which is 517.
					short subCmdVal = (byte)intVal; //zmcsubcmd
					final ByteBuffer buf = ByteBuffer.wrap(new byte[]{(byte)byteVal, (byte)subCmdVal}).order(ByteOrder.LITTLE_ENDIAN);			
					respHdr.cmdEcho = buf.getShort();					
					break;				
				case 2:
					// Uses the same bit layout as the binary flag byte in buildRespHeader.
					respHdr.busyExecuting = ((intVal & (1 << 0)) == 0x01) ? (byte)1 : 0;
					respHdr.initializing = ((intVal & (1 << 1)) == 0x02) ? (byte)1 : 0;
					respHdr.canceling = ((intVal & (1 << 2)) == 0x04) ? (byte)1 : 0;
					respHdr.offline = ((intVal & (1 << 3)) == 0x08) ? (byte)1 : 0;
					respHdr.passkeyActive = ((intVal & (1 << 4)) == 0x10) ? (byte)1 : 0;
					respHdr.errorCondition = ((intVal & (1 << 5)) == 0x20) ? (byte)1 : 0;
					respHdr.dataEncryption = ((intVal & (1 << 6)) == 0x40) ? (byte)1 : 0;
					respHdr.hostAuthInEffect = ((intVal & (1 << 7)) == 0x80) ? (byte)1 : 0;					
					break;				
				// For example, "zmcerrorcode: 4660" is split into LSB 0x34 and MSB 0x12, which
				// MAKE_ERR later rebuilds into 4660; bits above 16 are dropped.
				case 3:
					// little endian order
					respHdr.errorCodeMSB = (byte)((intVal & 0x0000FF00) >> 8); // save only bottom half				
					respHdr.errorCodeLSB = (byte)(intVal & 0x000000FF); // save only bottom half				
					break;				
				case 4:
					// little endian order
					respHdr.alarmCodeMSB = (byte)((intVal & 0x0000FF00) >> 8); // save only bottom half				
					respHdr.alarmCodeLSB = (byte)(intVal & 0x000000FF); // save only bottom half
					break;				
				case 5:
					respHdr.reservationToken = intVal;				
					break;				
				case 6:
					// The content-length value becomes dataLength, so sendCmdAndReadBuffer reads
					// the HTTP body as response data and bounds it by param3.
					respHdr.dataLength = intVal;				
					break;
			}			
		}
	}

	/**
	 * Serializes the 16-byte command header: magic at bytes 0 to 3, cmd, subCmd, param1 and param2
	 * at bytes 4 to 7, param3 at 8 to 11 and dataLen at 12 to 15. The ints are written big-endian
	 * with values the caller has already swapped.
	 */
	private byte[] buildCmdHeader(CmdHdr hdr)
	{		
		int hdrLen = 16;
		int offset = 0;
		byte[] zmCmd = new byte[hdrLen];		
		
		byte[] temp = ByteBuffer.allocate(Integer.SIZE/8).putInt(hdr.magicNumber).array();
		System.arraycopy(temp, 0, zmCmd, offset, temp.length);
		offset += temp.length;
		
		zmCmd[offset++] = hdr.cmd;	
		zmCmd[offset++] = hdr.subCmd;
		zmCmd[offset++] = hdr.param1;
		zmCmd[offset++] = hdr.param2;
		
		temp = ByteBuffer.allocate(Integer.SIZE/8).putInt(hdr.param3).array();
		System.arraycopy(temp, 0, zmCmd, offset, temp.length);
		offset += temp.length;
		
		temp = ByteBuffer.allocate(Integer.SIZE/8).putInt(hdr.dataLen).array();
		System.arraycopy(temp, 0, zmCmd, offset, temp.length);
		
		return zmCmd;
	}

	private boolean read(byte[] dataRead, long dataLen, Error error)
	{
		return this.read(dataRead, dataLen, error, false);
	}
	
	/**
	 * A dataLen of zero or less returns true without reading anything. Success only means
	 * devIO.read returned more than zero, so a short read still counts as success. Any exception
	 * is logged and returns false.
	 */
	private boolean read(byte[] dataRead, long dataLen, Error error, boolean isHttpFlag)
	{
		boolean rc = true;
		
		try 
		{
			if (dataLen > 0)		
			{				
				rc = (devIO.read(dataRead, (int)dataLen, isHttpFlag, error) > 0) ? true : false;
			}
		}
		catch (Exception e)
		{
			Debug.print(Debug.stackTraceToString(e), DataLogType.Error);
			rc = false;
		}
		
		return rc;
	}

	/**
	 * Updates the shared static and this instance's chunk size; other existing instances keep
	 * their previous MAX_WRITE_SIZE.
	 */
	protected void setMaxPacketSize(int dataSize) 
	{
		maxPacketSize = dataSize;		
		setMaxWriteSize();
	}

	private void setMaxWriteSize()
	{
		MAX_WRITE_SIZE = maxPacketSize;
		return;
	}

	/**
	 * An InterruptedException is logged and then swallowed, so the thread's interrupt flag stays
	 * cleared.
	 */
	protected static void sleep(int intVal)
	{
		try
		{
			Thread.sleep(intVal);
		}
		catch (InterruptedException e)
		{
			Debug.print(Debug.stackTraceToString(e), DataLogType.Error);
		}

		return;
	}

	protected void discoverDeviceUri(String serialNumber)
	{
		devIO.discoverDeviceUri(serialNumber);
		
		return;
	}
	
	/**
	 * Changes the static flag for all instances. It is consulted only when sendCmdAndReadBuffer is
	 * opening an Ethernet connection.
	 */
	public void usePort80(boolean active)
	{
		isPort80Active = active;
		
		return;
	}

	public void setHttpPort(short port)
	{
		httpPort = port;
		
		return;
	}

	/**
	 * respLen goes in param3, where it is the most reply data that will be accepted into respBuf.
	 */
	public void getPrinterID(byte[] respBuf, int respLen, Response response, Error error)
	{
		error.setID(0);

		final byte cmd = (byte)ZMCCmd.zZMCCmdGetPrinterID.getValue();
		final byte subcmd = 0;
		final byte param1 = 0;
		final byte param2 = 0;
		final int param3 = respLen;
		final byte[] payload = null; // payload buffer
		final int payloadLen = 0; // payload length

		sendCmdAndReadBuffer(cmd, subcmd, param1, param2, param3, payload, payloadLen, respBuf, response, error);
		
		return;
	}

	/**
	 * param becomes the status subcommand. The payload follows the binary header; over HTTP only
	 * job status uses it, taking its first four bytes as the action id.
	 */
	public void getStatus(int param, byte[] payloadBuf, int payloadLen, byte[] respBuf, int respLen, Response response, Error error)
	{
		error.setID(0);

		final byte cmd = (byte)ZMCCmd.zZMCCmdGetStatus.getValue();
		final byte subcmd = (byte)param;
		final byte param1 = 0;		
		final byte param2 = 0;
		final int param3 = respLen;
		final byte[] payload = payloadBuf; // payload buffer
		final int length = payloadLen; // payload length		

		sendCmdAndReadBuffer(cmd, subcmd, param1, param2, param3, payload, length, respBuf, response, error);
		
		return;
	}

	public void getConfiguration(byte[] respBuf, int respLen, Response response, Error error)
	{
		error.setID(0);	

		final byte cmd = (byte)ZMCCmd.zZMCCmdGetConfiguration.getValue();
		final byte subcmd = 0;
		final byte param1 = 0;
		final byte param2 = 0;
		final int param3 = respLen;
		final byte[] payload = null; // payload buffer
		final int payloadLen = 0; // payload length

		sendCmdAndReadBuffer(cmd, subcmd, param1, param2, param3, payload, payloadLen, respBuf, response, error);
		
		return;
	}

	/**
	 * Sends the configuration payload with param3 0, so any reply data is reported as 65012
	 * instead of being read.
	 */
	public void setConfiguration(byte[] payloadBuf, int payloadLen, byte[] respBuf, Response response, Error error)
	{
		error.setID(0);

		final byte cmd = (byte)ZMCCmd.zZMCCmdSetConfiguration.getValue();
		final byte subcmd = 0;
		final byte param1 = 0;
		final byte param2 = 0;
		final int param3 = 0;

		// send command with the payload buffer
		sendCmdAndReadBuffer(cmd, subcmd, param1, param2, param3, payloadBuf, payloadLen, respBuf, response, error);
		
		return;
	}

	public void getCapabilities(int param, byte[] respBuf, int respLen, Response response, Error error)
	{
		error.setID(0);

		final byte cmd = (byte)ZMCCmd.zZMCCmdGetCapabilities.getValue();
		final byte subcmd = (byte)param;
		final byte param1 = 0;
		final byte param2 = 0;
		final byte[] payload = null; // payload buffer
		final int payloadLen = 0; // payload length
		final int param3 = respLen;

		sendCmdAndReadBuffer(cmd, subcmd, param1, param2, param3, payload, payloadLen, respBuf, response, error);
		
		return;
	}

	public void deviceControl(byte[] payloadBuf, int payloadLen, byte[] respBuf, Response response, Error error)
	{
		error.setID(0);

		final byte cmd = (byte)ZMCCmd.zZMCCmdDeviceControl.getValue();
		final byte subcmd = 0;
		final byte param1 = 0;
		final byte param2 = 0;
		final int param3 = 0;

		sendCmdAndReadBuffer(cmd, subcmd, param1, param2, param3, payloadBuf, payloadLen, respBuf, response, error);
		
		return;
	}

	/**
	 * param2 is sent as the param1 byte, and the byte named param3 fills the param2 slot.
	 * respBuf.length bounds the reply and must not be null.
	 */
	public void getLog(int param, int param2, byte[] respBuf, Response response, Error error)
	{

		error.setID(0);

		final byte cmd = (byte)ZMCCmd.zZMCCmdGetLog.getValue();
		final byte subcmd = (byte)param;
		final byte param1 = (byte)param2;
		final byte param3 = 0;
		final int length = 0;
		final byte[] payload = null; // payload buffer
		final int payloadLen = 0;

		sendCmdAndReadBuffer(cmd, subcmd, param1, param3, respBuf.length, payload, payloadLen, respBuf, response, error);
		
		return;
	}

	public void clearError(byte[] respBuf, Response response, Error error)
	{
		error.setID(0);

		final byte cmd = (byte)ZMCCmd.zZMCCmdClearError.getValue();
		final byte subcmd = 0;
		final byte param1 = 0;
		final byte param2 = 0;
		final int param3 = 0;
		final byte[] payload = null; // payload buffer
		final int payloadLen = 0;

		sendCmdAndReadBuffer(cmd, subcmd, param1, param2, param3, payload, payloadLen, respBuf, response, error);
		
		return;
	}

	/**
	 * The bytes named param2 and param3 fill the param1 and param2 slots, and respLen bounds the
	 * reply data.
	 */
	public void nvmBackup(int param, byte[] respBuf, int respLen, Response response, Error error)
	{
		error.setID(0);

		final byte cmd = (byte)ZMCCmd.zZMCCmdNVMBackup.getValue();
		final byte subcmd = (byte)param;
		final byte param2 = 0;
		final byte param3 = 0;
		final int length = respLen;
		final byte[] payload = null; // payload buffer
		final int payloadLen = 0; // payload length

		sendCmdAndReadBuffer(cmd, subcmd, param2, param3, length, payload, payloadLen, respBuf, response, error);
		
		return;
	}

	/**
	 * maxRespLength is sent as param3 and caps how much reply data is read into respBuf.
	 */
	public void startAction(int maxRespLength, byte[] payloadBuf, int payloadLen, byte[] respBuf, Response response, Error error)
	{
		error.clear();

		final byte cmd = (byte)ZMCCmd.zZMCCmdStartAction.getValue();
		final byte subcmd = 0;
		final byte param1 = 0;
		final byte param2 = 0;
		final int param3 = maxRespLength;
		
		sendCmdAndReadBuffer(cmd, subcmd, param1, param2, param3, payloadBuf, payloadLen, respBuf, response, error);
		
		return;
	}
	
	/**
	 * lastBuffer goes in param1, and only the value 1 makes sendCmd wait for a reply header.
	 * Because param3 is 0, any reply data leads to 65012.
	 */
	public void writeData(byte lastBuffer, byte[] cmdPayload, int payloadLen, byte[] respBuf, Response response, Error error)
	{
		error.clear();

		final byte cmd = (byte)ZMCCmd.zZMCCmdWriteData.getValue();
		final byte subcmd = 0;
		final byte param1 = lastBuffer;
		final byte param2 = 0;
		final int param3 = 0; // not used
		final int length = 0;
		
		sendCmdAndReadBuffer(cmd, subcmd, param1, param2, param3, cmdPayload, payloadLen, respBuf, response, error);
		
		return;
	}

	/**
	 * Sends EndAction with no payload and no room for reply data.
	 */
	public void endAction(byte[] respBuf, Response response, Error error)
	{
		error.clear();

		final byte cmd = (byte)ZMCCmd.zZMCCmdEndAction.getValue();
		final byte subcmd = 0;
		final byte param1 = 0;
		final byte param2 = 0;
		final int param3 = 0;
		final int length = 0;
		final byte[] payload = null;
		final int payloadLen = 0;
		
		sendCmdAndReadBuffer(cmd, subcmd, param1, param2, param3, payload, payloadLen, respBuf, response, error);
		
		return;
	}
	
	/**
	 * The reply bound is respBuf.length, so a null respBuf throws before anything is sent.
	 */
	public void getOCPDisplay(byte[] respBuf, Response response, Error error)
	{
		error.setID(0);

		final byte cmd = (byte)ZMCCmd.zZMCCmdGetDisplay.getValue();
		final byte subcmd = 0;
		final byte param1 = 0;
		final byte param2 = 0;
		final int param3 = respBuf.length;
		final byte[] payload = null; // payload buffer
		final int payloadLen = 0;
		
		sendCmdAndReadBuffer(cmd, subcmd, param1, param2, param3, payload, payloadLen, respBuf, response, error);
		
		return;
	}

	/**
	 * The whole textMsg array is sent as the payload, with no reply data allowed.
	 */
	public void displayOCPMessage(byte[] textMsg, byte[] respBuf, Response response, Error error)
	{
		error.setID(0);

		final byte cmd = (byte)ZMCCmd.zZMCCmdDisplayMessage.getValue();
		final byte subcmd = 0;
		final byte param1 = 0;
		final byte param2 = 0;
		
		final byte[] payload = textMsg; // payload buffer
		final int payloadLen = textMsg.length;
		final int param3 = 0;
		
		sendCmdAndReadBuffer(cmd, subcmd, param1, param2, param3, payload, payloadLen, respBuf, response, error);
		
		return;
	}

	/**
	 * param is sent as the JobControl subcommand, with no payload.
	 */
	public void processControl(int param, byte[] respBuf, Response response, Error error)
	{
		error.setID(0);

		final byte cmd = (byte)ZMCCmd.zZMCCmdJobControl.getValue();
		final byte subcmd = (byte)param;
		final byte param1 = 0;
		final byte param2 = 0;
		final int length = 0;
		final byte[] payload = null;
		final int payloadLen = 0;
		final int param3 = 0;
		
		sendCmdAndReadBuffer(cmd, subcmd, param1, param2, param3, payload, payloadLen, respBuf, response, error);
		
		return;
	}

	/**
	 * func, type and width are narrowed to single bytes, so for example width 300 is sent as 44;
	 * respLen bounds the reply.
	 */
	public void testPrint(byte func, int type, int width, int respLen, byte[] respBuf, Response response, Error error)
	{
		error.setID(0);

		final byte cmd = (byte)ZMCCmd.zZMCCmdTestPrint.getValue();
		final byte subcmd = func;
		final byte param1 = (byte)type;
		final byte param2 = (byte)width;
		final int param3 = respLen;
		final byte[] payload = null;
		final int payloadLen = 0;		
		
		sendCmdAndReadBuffer(cmd, subcmd, param1, param2, param3, payload, payloadLen, respBuf, response, error);
		
		return;
	}

	/**
	 * func is the subcommand and param1 goes in the int param3 slot. The bytes named param2 and
	 * param3 fill the two byte slots with zeros.
	 */
	public void reserveDevice(int param1, int func, byte[] respBuf, Response response, Error error)	
	{
		error.setID(0);

		final byte cmd = (byte)ZMCCmd.zZMCCmdDeviceReservation.getValue();
		final byte subcmd = (byte)func;
		final byte param2 = 0;
		final byte param3 = 0;
		final int length = param1;
		final byte[] payload = null;
		final int payloadLen = 0;			
		
		sendCmdAndReadBuffer(cmd, subcmd, param2, param3, length, payload, payloadLen, respBuf, response, error);
		
		return;
	}

	/**
	 * param1 is sent as the reset subcommand, with no reply data allowed.
	 */
	public void reset(int param1, byte[] respBuf, Response response, Error error)
	{
		error.setID(0);

		final byte cmd = (byte)ZMCCmd.zZMCCmdResetPrinter.getValue();
		final byte subcmd = (byte)param1;
		final byte param2 = 0;
		final byte param3 = 0;
		final int length = 0;
		final byte[] payload = null;
		final int payloadLen = 0;		
		
		sendCmdAndReadBuffer(cmd, subcmd, param2, param3, length, payload, payloadLen, respBuf, response, error);
		
		return;
	}

	/**
	 * param is sent in the param1 byte, and param3 0 rejects any reply data.
	 */
	public void reprintLast(int param, byte[] respBuf, Response response, Error error)
	{
		error.setID(0);

		final byte cmd = (byte)ZMCCmd.zZMCCmdReprintLast.getValue();
		final byte subcmd = 0;
		final byte param1 = (byte)param;
		final byte param2 = 0;
		final int length = 0;
		final byte[] payload = null;
		final int payloadLen = 0;		
		
		sendCmdAndReadBuffer(cmd, subcmd, param1, param2, length, payload, payloadLen, respBuf, response, error);

		return;
	}	
	
	/**
	 * param1 is the cancel type and is sent as the subcommand. Only the ActionID type carries
	 * actionID, in param3; every other type sends 0.
	 */
	public void cancelAction(int param1, int actionID, byte[] respBuf, Response response, Error error)
	{
		byte[] payload = null;
		byte cmd = 0;
		byte subcmd = 0;
		byte param = 0;
		int payloadLen = 0;

		error.setID(0);
		cmd = (byte)ZMCCmd.zZMCCmdCancelAction.getValue();
		subcmd = (byte)param1;

		if (param1 == ZMCCancelType.ActionID.getValue())
		{
			// the action id is passed in param3
			sendCmdAndReadBuffer(cmd, subcmd, param, param, actionID, payload, payloadLen, respBuf, response, error);
		}
		else
		{
			sendCmdAndReadBuffer(cmd, subcmd, param, param, 0, payload, payloadLen, respBuf, response, error);
		}

		return;
	}

	/**
	 * Wraps the whole respBuf array in a job header with a constant sig and the packed width and
	 * height word as nLen. It then sends that buffer through the seven-argument writeData with
	 * newAction as param1, and the reply data goes into resp.
	 */
	public void beginJob(boolean newAction, short width, short height, byte[] respBuf, final int respLen, byte[] resp, Response response, Error error)
	{
		error.clear();			

		// pass after Common.swapShort() so the word order is swapped correctly
		final int label = (Common.swapShort(width) << 16) | (Common.swapShort(height) & 0xFFFF);
		
		int sig = 0x42474A42;
		int nLen = 0;
		
		final int res = buildZMJCmdHdr(sig, label, respBuf, respBuf.length);
		
	    boolean sameDataStream = true;
	    
		if (devIO.getComType().contentEquals("ENET") )
		{
	        sameDataStream = false;
		}
		else
		{
	        sameDataStream = true;
		}

		byte newActionFlag = newAction ? (byte)1 : (byte)0;

        writeData(newActionFlag, zmjCmdBuffer, res, resp, response, error, sameDataStream);

		// Drops the staged buffer so the next job call builds a fresh one.
		zmjCmdBuffer = null;				
		
		return;
	}
	
	/**
	 * Only the bitmap graphics type gets a nonzero sig; any other type is sent with sig 0. Height
	 * fills the upper 16 bits of the label word and width the lower 16, each having passed through
	 * Common.swapShort twice.
	 */
	public void sendGraphics(byte actionFlags, short widthDots, short heightDots, int graphicsType, byte[] respBuf, byte[] resp, Response response, Error error)
	{
		error.clear();			
		
		final short height = Common.swapShort(heightDots);
		final short width = Common.swapShort(widthDots);
		
		int sig = 0;
		
		if (graphicsType == ZMCGraphicsType.zZMCBitmap.getValue())
		{
			sig = 0x42544D50;
		}
		
		int nLen = 0;

		final int label = (Common.swapShort(height) << 16) | Common.swapShort(width);
		final int res = buildZMJCmdHdr(sig, label, respBuf, respBuf.length);
		
        boolean sameDataStream = true;
        
		if (devIO.getComType().contentEquals("ENET") )
		{
            sameDataStream = false;
		}
		else
		{
            sameDataStream = true;
		}				

        writeData(actionFlags, zmjCmdBuffer, res, resp, response, error, sameDataStream);

		zmjCmdBuffer = null;				
		
		return;
	}

	/**
	 * Builds a header-only job buffer (nLen 0 and no payload, 16 bytes in total) and sends it with
	 * actionFlags as param1.
	 */
	public void endJob(byte actionFlags, byte[] resp, Response response, Error error)
	{
		error.clear();				

		int res = 0;
		int sig = 0x454E4A42;
		int nLen = 0;		

		res = buildZMJCmdHdr(sig, nLen, null, 0);
		
        boolean sameDataStream = true;
        
		if (devIO.getComType().contentEquals("ENET") )
		{
            sameDataStream = false;
		}
		else
		{
            sameDataStream = true;
		}

        writeData(actionFlags, zmjCmdBuffer, res, resp, response, error, sameDataStream);

		zmjCmdBuffer = null;				
		
		return;
	}

	/**
	 * Sends WriteData with param as param1 and param3 0, the same framing as the six-argument
	 * writeData.
	 */
	public void writeData(byte param, byte[] cmdPayload, int payloadLen, byte[] respBuf, Response response, Error error, boolean sameDataStream)
	{
		error.clear();			
		final byte cmd = (byte)ZMCCmd.zZMCCmdWriteData.getValue();
		final byte subcmd = 0;
		final byte param1 = param;
		final byte param2 = 0;
		final int respLength = 0; // not used
		
		// send command with the payload buffer
		sendCmdAndReadBuffer(cmd, subcmd, param1, param2, respLength, cmdPayload, payloadLen, respBuf, response, error);
		
		return;
	}		
	
	/**
	 * getDataType goes in param1. payloadLen is sent as param3, where it bounds the reply data
	 * read into cmdResponse; no payload is sent.
	 */
	public void getData(int getDataType, byte[] cmdResponse, int payloadLen, Response response, Error error)
	{
		error.setID(0);

		final byte cmd = (byte)ZMCCmd.zZMCCmdGetData.getValue();
		final byte subcmd = 0;
		final byte param1 = (byte)getDataType;
		final byte param2 = 0;
		final int length = 0;
		final byte[] cmdPayload = null;
		final int lenPayload = 0;
				
		sendCmdAndReadBuffer(cmd, subcmd, param1, param2, payloadLen, cmdPayload, lenPayload, cmdResponse, response, error);
		
		return;
	}	
	
	/**
	 * The table's value is sent as the subcommand, and payloadLen bounds the reply data read into
	 * cmdResponse.
	 */
	public void getCalibrationLutData(CalibrationTable table, byte[] cmdResponse, int payloadLen, Response response, Error error)
	{
		error.setID(0);

		final byte cmd = (byte)ZMCCmd.zZMCCmdGetCalLUTData.getValue();
		final byte subcmd = (byte)(table.getValue());
		final byte param1 = 0;
		final byte param2 = 0;
		final int length = 0;
		final byte[] cmdPayload = null;
		final int lenPayload = 0;
				
		sendCmdAndReadBuffer(cmd, subcmd, param1, param2, payloadLen, cmdPayload, lenPayload, cmdResponse, response, error);
		
		return;
	}	
	
	/**
	 * Passing null turns off alarm notifications for this instance.
	 */
	public void setAlarmHandler(AlarmHandler alarmHandler)
	{
		this.alarmHandler = alarmHandler;
	}
}
