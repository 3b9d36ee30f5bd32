/*
 * Builds and exposes a lookup table from integer card-printer status codes to readable messages,
 * most of which begin with a group prefix. The table is one static HashMap shared by every
 * ZMTError and by any code that calls getErrorMap, so there is one copy per class loader rather
 * than one per instance. Creating a ZMTError fills that shared map the first time it is found
 * empty; later constructions see it populated and skip the work. setErrorMap can swap in another
 * map, and the constructor then checks that map and fills it if it is empty. Codes are grouped by
 * thousands, with SDK-side codes placed at 65001 and above.
 */
package com.zebra.sdk.common.card.comm.internal;

import com.zebra.sdk.common.card.errors.ZebraCardErrors;

import java.util.HashMap;
import java.util.Map;

/**
 * Extends ZebraCardErrors but adds only the static table and its accessors; an instance holds no
 * fields of its own, so constructing one matters for the side effect of filling the shared map.
 */
public class ZMTError extends ZebraCardErrors{

	//The map of error codes and their corresponding descriptions
   	public static Map<Integer,String> errorMap = new HashMap<Integer,String>();
    	
   	/**
   	 * The lazy fill goes through getErrorMap rather than the field, so a map installed with
   	 * setErrorMap is the one tested and filled. If setErrorMap was given null, the isEmpty call
   	 * throws NullPointerException and no instance is created.
   	 */
   	public ZMTError(){
		if(getErrorMap().isEmpty()){
			// Runs only when the map has no entries at all. A map that already holds even one
			// entry, such as a replacement supplied through setErrorMap, is left as it is. Any
			// codes it lacks stay absent, and looking them up with get returns null.
			buildErrorMap();
		}
   	}
   		
   	/**
   	 * Package-private and not guarded by the emptiness check, so calling it again rewrites the
   	 * same keys with the same text. HashMap.put replaces the value of a key that is already
   	 * present, so no duplicates pile up. The extra brace block inside has no effect on scope or
   	 * order.
   	 */
   	void buildErrorMap(){
		{
			//SYSTEM ERRORS
			getErrorMap().put(0,"System: No error");
			// Code 0 maps to the no-error text, so a caller can resolve a zero status through the
			// same lookup as a real failure instead of handling it separately.
			getErrorMap().put(1,"System: Printer powering up");
			getErrorMap().put(2,"System: Boot region integrity error");
			getErrorMap().put(3,"System: Program region integrity error");
			getErrorMap().put(4,"System: Watchdog timer error");
			getErrorMap().put(5,"System: Incompatible firmware upgrade attempted");
			getErrorMap().put(6,"System: EP diagnostic mode error");
			getErrorMap().put(7,"System: Firmware upgrade failed");
			getErrorMap().put(8,"System: Critical error");

			//JOB CONTROLLER ERRORS
			getErrorMap().put(1001,"ZMJ: Invalid command");
			// For most codes the group follows from the thousands digit. For example, 1005 divided
			// by 1000 in integer arithmetic gives 1, the ZMJ group, and its text carries the
			// matching prefix.
			getErrorMap().put(1002,"ZMJ: Command processing error");
			getErrorMap().put(1003,"ZMJ: Job Control XML parse error");
			getErrorMap().put(1004,"ZMJ: Job already open");
			getErrorMap().put(1005,"ZMJ: Invalid job ID");
			getErrorMap().put(1006,"ZMJ: Invalid ZMOTIF version");
			getErrorMap().put(1007,"ZMJ: Number of requested copies out-of-range");
			getErrorMap().put(1008,"ZMJ: Command identifier 'ZBR1' not found");
			getErrorMap().put(1009,"ZMJ: No XML data received");
			getErrorMap().put(1010,"ZMJ: No job type received");
			getErrorMap().put(1011,"ZMJ: Unknown job type received");
			getErrorMap().put(1012,"ZMJ: Data decryption error");
			getErrorMap().put(1013,"ZMJ: No magnetic encoder installed");

			//IMAGING ERRORS
			getErrorMap().put(2001,"Imaging: Image to print area error");
			getErrorMap().put(2002,"Imaging: Print to media area error");
			getErrorMap().put(2003,"Imaging: Font render error");
			getErrorMap().put(2004,"Imaging: Drawing render error");
			getErrorMap().put(2005,"Imaging: Invalid image processing data");
			getErrorMap().put(2006,"Imaging: Error receiving IPD");
			getErrorMap().put(2007,"Imaging: Error sending IPD to job scheduler");
			getErrorMap().put(2008,"Imaging: Received incomplete image data");
			getErrorMap().put(2009,"Imaging: Image processing aborted");

			//ZMC ERRORS
			getErrorMap().put(3001,"ZMC: Printer offline");
			// ZMC codes run without gaps from 3001 to 3025. Codes 3005, 3006 and 3007 differ only
			// by the parameter number in parentheses, so the text alone shows which argument was
			// rejected.
			getErrorMap().put(3002,"ZMC: Printer busy");
			getErrorMap().put(3003,"ZMC: Invalid command");
			getErrorMap().put(3004,"ZMC: Invalid sub-command");
			getErrorMap().put(3005,"ZMC: Invalid parameter (1)");
			getErrorMap().put(3006,"ZMC: Invalid parameter (2)");
			getErrorMap().put(3007,"ZMC: Invalid parameter (3)");
			getErrorMap().put(3008,"ZMC: Command processing error");
			getErrorMap().put(3009,"ZMC: Response too large for host");
			getErrorMap().put(3010,"ZMC: Host write occurred when host read expected");
			getErrorMap().put(3011,"ZMC: Host read occurred when host write expected");
			getErrorMap().put(3012,"ZMC: Data less than specified in header");
			getErrorMap().put(3013,"ZMC: Data more than specified in header");
			getErrorMap().put(3014,"ZMC: Communication synch error");
			getErrorMap().put(3015,"ZMC: End Action error");
			getErrorMap().put(3016,"ZMC: Cancel Action error");
			getErrorMap().put(3017,"ZMC: No Start Action");
			getErrorMap().put(3018,"ZMC: Start Action already called");
			getErrorMap().put(3019,"ZMC: Job data error");
			getErrorMap().put(3020,"ZMC: Memory-pool allocation error");
			getErrorMap().put(3021,"ZMC: XML parse error");
			getErrorMap().put(3022,"ZMC: Invalid payload length");
			getErrorMap().put(3023,"ZMC: HMAC missing");
			getErrorMap().put(3024,"ZMC: Invalid payload content");
			getErrorMap().put(3025,"ZMC: Device reservation failed");

			//MEDIA ERRORS
			getErrorMap().put(4001,"Media: Out of cards");
			getErrorMap().put(4002,"Media: Invalid card type");
			getErrorMap().put(4003,"Media: Card jam");
			// The media block skips 4004 to 4009 and resumes at 4010. Those keys are never put, so
			// get(4005) on this map returns null.
			getErrorMap().put(4010,"Media: Out of retransfer media");
			getErrorMap().put(4011,"Media: Invalid retransfer media");
			getErrorMap().put(4012,"Media: Retransfer media jam");
			getErrorMap().put(4013,"Media: Retransfer media motion error");
			getErrorMap().put(4014,"Media: Card not detected");
			getErrorMap().put(4015,"Media: Insert card timeout");
			getErrorMap().put(4016,"Media: Card feeder is empty");
			getErrorMap().put(4017,"Media: Invalid retransfer media MAC");

			//DONOR ERRORS
			getErrorMap().put(5001,"Donor: Out of ribbon");
			getErrorMap().put(5002,"Donor: Invalid ribbon");
			getErrorMap().put(5003,"Donor: Ribbon jam");
			getErrorMap().put(5004,"Donor: Ribbon motion error");
			getErrorMap().put(5005,"Donor: Ribbon ADC error");
			getErrorMap().put(5006,"Donor: Ribbon BEMF error");
			getErrorMap().put(5007,"Donor: Ribbon color detection error");
			getErrorMap().put(5008,"Donor: Invalid ribbon MAC");

			//MEMORY ERRORS
			getErrorMap().put(6001,"Memory: Out of RAM");
			getErrorMap().put(6002,"Memory: Out of external flash");
			getErrorMap().put(6003,"Memory: Out of internal flash");
			getErrorMap().put(6004,"Memory: Out of NVM");
			getErrorMap().put(6005,"Memory: Data store error");
			getErrorMap().put(6006,"Memory: Data delete error");
			getErrorMap().put(6007,"Memory: Font store error");
			getErrorMap().put(6008,"Memory: Font delete error");
			getErrorMap().put(6009,"Memory: Program FPGA error");
			getErrorMap().put(6010,"Memory: Erase FPGA failure");
			getErrorMap().put(6011,"Memory: Program EP failure");
			getErrorMap().put(6012,"Memory: Erase EP failure");
			getErrorMap().put(6013,"Memory: Program IP failure");
			getErrorMap().put(6014,"Memory: Erase IP failure");
			getErrorMap().put(6015,"Memory: Pool allocation error");
			getErrorMap().put(6016,"Memory: Pool de-allocation error");
			getErrorMap().put(6017,"Memory: NVM EP communication error");
			getErrorMap().put(6018,"Memory: NVM CRC error");
			getErrorMap().put(6019,"Memory: NVM access error");
			getErrorMap().put(6020,"Memory: NVM initialization error");
			getErrorMap().put(6021,"Memory: NVM backup error");
			getErrorMap().put(6022,"Memory: NVM restore error");
			getErrorMap().put(6023,"Memory: NVM open or close error");
			getErrorMap().put(6024,"Memory: NVM program backup error");
			getErrorMap().put(6025,"Memory: NVM erase backup error");

			//ENGINE ERRORS
			getErrorMap().put(7001,"Engine: Card feed error");
			getErrorMap().put(7002,"Engine: Card cleaning error");
			getErrorMap().put(7003,"Engine: Printhead cable disconnected");
			getErrorMap().put(7004,"Engine: Card eject error");
			getErrorMap().put(7005,"Engine: Printhead temperature too high");
			getErrorMap().put(7006,"Engine: Printhead temperature too low");
			getErrorMap().put(7007,"Engine: Protocol error");
			getErrorMap().put(7008,"Engine: Door open");
			getErrorMap().put(7009,"Engine: Invalid EP script");
			getErrorMap().put(7010,"Engine: Printhead CAM home error");
			getErrorMap().put(7011,"Engine: Transfer rollers temperature too high");
			getErrorMap().put(7012,"Engine: transfer rollers temperature too low");
			getErrorMap().put(7013,"Engine: Motor voltage range error");
			getErrorMap().put(7014,"Engine: EP script processing error");
			getErrorMap().put(7015,"Engine: Mag retrace error");
			getErrorMap().put(7016,"Engine: Card transfer error");
			getErrorMap().put(7017,"Engine: Card reject error");
			getErrorMap().put(7018,"Engine: Smartcard positioning error");
			getErrorMap().put(7019,"Engine: EP script content error");
			getErrorMap().put(7020,"Engine: EP script transmission error");
			getErrorMap().put(7021,"Engine: Print path initialization error");
			getErrorMap().put(7022,"Engine: Flipper initialization error");
			getErrorMap().put(7023,"Engine: Smartcard CAM error");
			getErrorMap().put(7024,"Engine: Options module card jam");
			getErrorMap().put(7025,"Engine: Print path card jam");
			getErrorMap().put(7026,"Engine: Flipper card jam");
			getErrorMap().put(7027,"Engine: Media drawer open");
			getErrorMap().put(7028,"Engine: Feeder door open");
			getErrorMap().put(7029,"Engine: Flipper move failure");
			// 7030, 7031 and 7033 are not added, so the engine block is not contiguous; do not
			// assume every number in a range has an entry when walking codes by number.
			getErrorMap().put(7032,"Engine: ATM card jam");
			getErrorMap().put(7034,"Engine: Reject bin full");
			getErrorMap().put(7035,"Engine: Magnetic encoder card jam");
			// Description text is not unique. 7036 repeats the message of 7025, 7040 matches 7022,
			// and 7042 matches 7021. A reverse lookup from message to code would find more than
			// one key, and only the integer tells them apart.
			getErrorMap().put(7036,"Engine: Print path card jam");
			getErrorMap().put(7037,"Engine: Print synchroniztion card jam");
			getErrorMap().put(7038,"Engine: Print entrance card jam");
			getErrorMap().put(7039,"Engine: Print exit card jam");
			getErrorMap().put(7040,"Engine: Flipper initialization error");
			getErrorMap().put(7041,"Engine: Printhead initialization error");
			getErrorMap().put(7042,"Engine: Print path initialization error");
			getErrorMap().put(7043,"Engine: Options module initialization error");
			getErrorMap().put(7044,"Engine: Smartcard initialization error");

			//OCP ERRORS
			getErrorMap().put(8001,"OCP: Unresponsive");
			// The OCP block holds only 8001 and 8002. Short groups like this, Contact and Ethernet
			// still take a whole thousand-wide range of their own.
			getErrorMap().put(8002,"OCP: Transmit error");

			//MAG ERRORS
			getErrorMap().put(9001,"Mag: Read error");
			getErrorMap().put(9002,"Mag: Write verification error");
			getErrorMap().put(9003,"Mag: Receive error");
			getErrorMap().put(9004,"Mag: No magnetic stripe detected");
			// 9105 sits in the Mag block although the other Mag codes run from 9001 to 9004. It
			// still gives 9 when divided by 1000, so grouping by code / 1000 keeps it with them.
			getErrorMap().put(9105,"Mag: No data found");

			//CONTACT ERRORS
			getErrorMap().put(10001,"Contact: Read error");
			getErrorMap().put(10002,"Contact: Write verification error");

			//CONTACTLESS ERRORS
			getErrorMap().put(11001,"Contactless: Read error");
			getErrorMap().put(11002,"Contactless: Write verification error");
			getErrorMap().put(11003,"Contactless: No reader installed");
			getErrorMap().put(11004,"Contactless: Invalid region code");
			getErrorMap().put(11005,"Contactless: Checksum error");
			getErrorMap().put(11006,"Contactless: Flash read error");
			getErrorMap().put(11007,"Contactless: Flash write error");
			getErrorMap().put(11008,"Contactless: RF configuration error");
			getErrorMap().put(11009,"Contactless: Unknown module error");

			//USB ERRORS
			getErrorMap().put(12001,"USB: Locked");
			getErrorMap().put(12002,"USB: Open failed");
			getErrorMap().put(12003,"USB: Handle error");
			getErrorMap().put(12004,"USB: Message short");
			getErrorMap().put(12005,"USB: Message error");
			getErrorMap().put(12006,"USB: Payload pending");
			getErrorMap().put(12007,"USB: Payload too big");
			getErrorMap().put(12008,"USB: Restart");
			getErrorMap().put(12009,"USB: Synchronization error");

			//JOB ERRORS
			getErrorMap().put(13001,"Job: Create job error");
			// Job codes in the 13000 range are separate from the ZMJ job controller codes in the
			// 1000 range. 13003 and 1005 both concern job IDs, and only the number and the prefix
			// in the text tell them apart.
			getErrorMap().put(13002,"Job: Queue error");
			getErrorMap().put(13003,"Job: Job ID not found");
			getErrorMap().put(13004,"Job: Insufficient memory available to accept job");
			getErrorMap().put(13005,"Job: EP Processing error");
			getErrorMap().put(13006,"Job: Job cancelled");
			getErrorMap().put(13007,"Job: Job aborted");
			getErrorMap().put(13008,"Job: Job buffer full");

			//HCB ERRORS
			getErrorMap().put(14001,"HCB: Control board missing");
			// The HCB and MAB blocks each end with a bootloader entry whose text advises a
			// firmware reload. The map only supplies that wording and triggers nothing.
			getErrorMap().put(14002,"HCB: Bulb error");
			getErrorMap().put(14003,"HCB: Sensor error");
			getErrorMap().put(14004,"HCB: Bootloader mode - Firmware reload may be required");
			
			//MAB ERRORS
			getErrorMap().put(15001,"MAB: Control board missing");  
			getErrorMap().put(15002,"MAB: Bootloader mode - Firmware reload may be required");

			//SECURITY ERRORS
			getErrorMap().put(16001,"Security: Invalid passkey");
			getErrorMap().put(16002,"Security: Invalid crypto key");
			getErrorMap().put(16003,"Security: Authentication failed");
			getErrorMap().put(16004,"Security: Invalid printer data");
			getErrorMap().put(16005,"Security: Invalid HMAC");
			getErrorMap().put(16006,"Security: Unsupported action");

			//LAMINATOR ERRORS
			getErrorMap().put(17001,"Laminator: Missing laminator");
			getErrorMap().put(17002,"Laminator: Initialization error");
			getErrorMap().put(17003,"Laminator: Unknown error");
			getErrorMap().put(17004,"Laminator: Media authentication board missing");
			getErrorMap().put(17005,"Lamintaor: Top laminate feed error");
			getErrorMap().put(17006,"Laminator: Bottom laminate feed error");
			getErrorMap().put(17007,"Laminator: Top laminate registration error");
			getErrorMap().put(17008,"Laminator: Staging error");
			getErrorMap().put(17009,"Laminator: Early card jam");
			getErrorMap().put(17010,"Laminator: Mid card jam");
			getErrorMap().put(17011,"Laminator: Late card jam");
			getErrorMap().put(17012,"Laminator: Poll timeout");
			// From 17013 to 17023 each message appends a power-off instruction, so the text
			// returned for these codes already includes operator guidance.
			getErrorMap().put(17013,"Laminator: Top heater error - Power off printer and correct problem");
			getErrorMap().put(17014,"Laminator: Bottom heater error - Power off printer and correct problem");
			getErrorMap().put(17015,"Laminator: Top heater over temperature - Power off printer and correct problem");
			getErrorMap().put(17016,"Laminator: Bottom heater over temperature - Power off printer and correct problem");
			getErrorMap().put(17017,"Laminator: Top cutter stall - Power off printer and correct problem");
			getErrorMap().put(17018,"Laminator: Bottom cutter stall - Power off printer and correct problem");
			getErrorMap().put(17019,"Laminator: Top cutter failure - Power off printer and correct problem");
			getErrorMap().put(17020,"Laminator: Bottom cutter failure - Power off printer and correct problem");
			getErrorMap().put(17021,"Laminator: Top sensor failure - Power off printer and correct problem");
			getErrorMap().put(17022,"Laminator: Bottom sensor failure - Power off printer and correct problem");
			getErrorMap().put(17023,"Laminator: Fan failure - Power off printer and correct problem");
			getErrorMap().put(17024,"Laminator: EEPROM corrupt");
			// 17025 is skipped, as are 17035 to 17037 and 17039, so the laminator codes after
			// 17024 are sparse.
			getErrorMap().put(17026,"Laminator: Out of top and bottom laminate");
			getErrorMap().put(17027,"Lamintaor: Out of top laminate");
			getErrorMap().put(17028,"Laminator: Out of bottom laminate");
			getErrorMap().put(17029,"Laminator: Invalid top laminate");
			getErrorMap().put(17030,"Laminator: Invalid bottom laminate");
			getErrorMap().put(17031,"Laminator: Bottom laminate registration error");
			getErrorMap().put(17032,"Laminator: Remove top laminate");
			getErrorMap().put(17033,"Laminator: Remove bottom laminate");
			getErrorMap().put(17034,"Laminator: Remove top and bottom laminate");
			getErrorMap().put(17038,"Laminator: Door open");
			getErrorMap().put(17040,"Laminator: Initializing");
			getErrorMap().put(17041,"Laminator: Bootloader mode - Firmware reload may be required");
			getErrorMap().put(17042,"Laminator: MAB Bootloader mode - Firmware reload may be required");

			//ETHERNET ERRORS
			getErrorMap().put(18001,"Ethernet: Open failed");

			//WIFI ERRORS
			getErrorMap().put(19001,"WIFI: Open failed");
			getErrorMap().put(19002,"WIFI: Access point missing");
			getErrorMap().put(19003,"WIFI: Link lost");
			getErrorMap().put(19004,"WIFI: Incompatible configuration");
			getErrorMap().put(19005,"WIFI: Association failed");
			getErrorMap().put(19006,"WIFI: Connection failed");

			//BARCODE ERRORS
			getErrorMap().put(20001,"Barcode: Reader initialization error");
			getErrorMap().put(20002,"Barcode: Invalid/incomplete data read");
			getErrorMap().put(20003,"Barcode: No data read");

			//SDK ERRORS
			getErrorMap().put(65001,"SDK: Device not open");
			// SDK codes start at 65001, far above the printer-side groups, whose codes in this
			// table all stay below 21000, so the two sets cannot collide.
			getErrorMap().put(65002,"SDK: Device already open");
			getErrorMap().put(65003,"SDK: Device not available");
			getErrorMap().put(65004,"SDK: Device not responding");
			getErrorMap().put(65005,"SDK: Invalid ZMC response signature");
			getErrorMap().put(65006,"SDK: Bad ZMC command echo");
			getErrorMap().put(65007,"SDK: Insufficient data received from device");
			getErrorMap().put(65008,"SDK: Invalid argument");
			getErrorMap().put(65009,"SDK: Path to XML element not found");
			getErrorMap().put(65010,"SDK: XML parse error");
			getErrorMap().put(65011,"SDK: Empty/Invalid Data structure");
			getErrorMap().put(65012,"SDK: Buffer overflow");
			getErrorMap().put(65013,"SDK: Smartcard encoder not available");
			getErrorMap().put(65014,"SDK: Encryption error");
			getErrorMap().put(65015,"SDK: Job status error");
			getErrorMap().put(65016,"SDK: Dual sided printing not supported");
			getErrorMap().put(65017,"SDK: Unable to obtain exclusive access to device");
			getErrorMap().put(65018,"SDK: Device in session with another host");
			getErrorMap().put(65019,"SDK: Invalid device for requested operation");
			getErrorMap().put(65020,"SDK: Passphrase or security key required for requested operation");
			getErrorMap().put(65021,"SDK: Memory allocation error");
			getErrorMap().put(65022,"SDK: No devices found");
			getErrorMap().put(65023,"SDK: Disconnect error");
			getErrorMap().put(65024,"SDK: Wi-Fi not available");
			getErrorMap().put(65025,"SDK: Invalid media for requested operation");
			getErrorMap().put(65026,"SDK: Requested operation timed out");
			getErrorMap().put(65027,"SDK: Write data error");
			getErrorMap().put(65028,"SDK: Requested operation not supported");
			getErrorMap().put(65029,"SDK: Barcode reader is not available");

			//UNEXPECTED ERROR
			getErrorMap().put(65535,"SDK: Unexpected error");


		}	
   	}

	/**
	 * @return the errorMap
	 */
	public static Map<Integer,String> getErrorMap() {
		// Returns the live shared map, not a copy. A put or remove done by a caller changes what
		// every ZMTError and every later lookup sees.
		return errorMap;
	}

	/**
	 * @param errorMap the errorMap to set
	 */
	public static void setErrorMap(Map<Integer,String> errorMap) {
		// Replaces the static reference for all users at once. No entries are copied from the old
		// map and no fill happens here; the replacement is filled only if it is still empty when
		// the next ZMTError is constructed.
		ZMTError.errorMap = errorMap;
	}              

   };
