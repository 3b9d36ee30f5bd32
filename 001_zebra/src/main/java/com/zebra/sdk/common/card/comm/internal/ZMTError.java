package com.zebra.sdk.common.card.comm.internal;

import java.util.HashMap;
import java.util.Map;

public class ZMTError{
        
    //Directory of ZMOTIF Error Values.
    
    public static final int zZMCErrNone = 0;				//0           : No Error
    /**
     * SDK codes start at 65001 and count up by one. 65001 is 0xFDE9: 0xFD00 = 64768, plus 0xE9 =
     * 233. The highest device code below is 20003, so the two ranges never overlap.
     */
    public static final int zZMCErrDeviceNotOpen = 65001;				//0xFDE9      : SDK: Device not open.
    /**
     * Package-private constants such as this one can be named only inside this package. Their text
     * is still in errorMap under the same value (0xFDEA here), so lookup by number works from
     * anywhere.
     */
    static final int zZMCErrDeviceAlreadyOpen = 65002;				//0xFDEA      : SDK: Device already open
    public static final int zZMCErrDeviceNotAvailable = 65003;				//0xFDEB      : SDK: Device not available
    public static final int zZMCErrDeviceNotResponding = 65004;				//0xFDEC      : SDK: Device not responding
    public static final int zZMCErrBadMagicNumber = 65005;				//0xFDED      : SDK: Bad ZMC Response Signature
    public static final int zZMCErrBadCmdEcho = 65006;				//0xFDEE      : SDK: Bad ZMC Command Echo
    public static final int zZMCErrInsufficientData = 65007;				//0xFDEF      : SDK: Insufficient data received from device
    public static final int zZMCErrInvalidArgument = 65008;				//0xFDF0      : SDK: Invalid Argument.
    static final int zXMLPathNotFound = 65009;				//0xFDF1      : SDK: Path to XML element not found.
    static final int zXMLParseError = 65010;				//0xFDF2      : SDK: XML parse error
    public static final int zZMCInvalidDataStruct = 65011;				//0xFDF3      : SDK: Empty/Invalid Data structure
    public static final int zZMCBufferOverflow = 65012;				//0xFDF4      : SDK:  Buffer overflow.
    public static final int zZMCSmartCardEncoderNotAvailable = 65013;				//0xFDF5      : SDK: Smartcard encoder not available.
    static final int zZMCEncryptionError = 65014;				//0xFDF6      : SDK: Encryption error
    public static final int zJobStatusError = 65015;				//0xFDF7      : SDK: Job status error.
    /**
     * The text stored under this value (0xFDF8) is the dual-sided printing message, and that is
     * what a lookup returns for it.
     */
    public static final int zZMCInvalidTransferType = 65016;				//0xFDF8      : SDK: Dual sided printing not supported.
    public static final int zZMCErrMutex = 65017;				//0xFDF9      : SDK: Unable to obtain exclusive access to device.
    public static final int zZMCErrDeviceInSession = 65018;				//0xFDFA      : SDK: Device in session with another host.
    public static final int zZMCErrInvalidDeviceType = 65019;				//0xFDFB      : SDK: Invalid device for requested operation.
    public static final int zZMCErrPassphraseRequired = 65020;				//0xFDFC      : SDK: Passphrase or security key required for requested operation.
    static final int zZMCErrMemoryAllocation = 65021;				//0xFDFD      : SDK: Memory allocation error.
    static final int zZMCErrNoDevicesFound = 65022;				//0xFDFE      : SDK: No devices found.
    static final int zZMCErrDisconnect = 65023;				//0xFDFF		: SDK: Disconnect error.
    public static final int zZMCWiFiNotAvailable = 65024;				//0xFE00 		: SDK: Wi-Fi not available.
    public static final int zZMCErrInvalidMedia = 65025;				//0xFE01 		: SDK: Invalid media for requested operation.
    public static final int zZMCErrTimeout = 65026;				//0xFE02 		: SDK: Requested operation timed out.
    public static final int zZMCErrWriteData = 65027;				//0xFE03		: SDK: Write data error.
    public static final int zZMCErrInvalidOperation = 65028;				//0xFE04		: SDK: Requested operation not supported.
    /**
     * A new SDK code goes after 65029 and below 65535. Its key and text must also be added in
     * buildErrorMap, because nothing else ties the map to these constants.
     */
    public static final int zZMCBarcodeNotAvailable = 65029;				//0xFE05		: SDK: Barcode reader is not available.
    
    
    /**
     * 65535 is 0xFFFF, the top of the unsigned 16-bit range, and is kept apart from the counted
     * SDK codes. Values 65030 to 65534 have no constant and no text, so looking them up gives
     * null.
     */
    public static final int zZMCErrUnexpected = 65535;               // 0xFFFF		: SDK: Unexpected error.
    
    
    //0x.0.... SYS, system-related errors:
    
    static final int zSYSPoweringUp = 1;              		// 0x00000001  -  System: Printer powering up
    /**
     * System codes run from 1 to 8, and 0 is shared with zZMCErrNone. Each one's hex equals its
     * decimal value because all are below 10.
     */
    static final int zSYSErrBootIntegrity = 2;              		// 0x00000002  -  System: Boot region integrity error.
    static final int zSYSErrProgramIntegrity = 3;              		// 0x00000003  -  System: Program region integrity error.
    static final int zSYSErrWatchdogTimer = 4;              		// 0x00000004  -  System: Watchdog timer error.
    static final int zSYSErrIncompatibleUpgrade = 5;           	// 0x00000005  -  System: Incompatible firmware upgrade attempted.
    static final int zSYSErrEPDiagnosticMode = 6;              		// 0x00000006  -  System: Engine processor diagnostic mode error.
    static final int zSYSErrFWUpgradeFailed = 7;              		// 0x00000007  -  System: Firmware upgrade failed.
    static final int zSYSErrCritical = 8;            			// 0x00000008  -  System: Critical error.	
	
    
    ////////////////////////////////////////////
    
    // 0x.1.... ZMJ, ZMOTIF Job Control errors:
    
    public static final int zZMJInvalidCommand = 1001;         	// 0x000003E9  -  ZMJ: Invalid command.
    /**
     * Every device group follows the same scheme: group number times 1000 plus an index starting
     * at 1. Here 1002 is group 1, index 2. The "0x.N...." headings give that group number in
     * decimal, not a hex digit: 1002 is 0x3EA.
     */
    static final int zZMJCmdProcessingErr = 1002;         	// 0x000003EA  -  ZMJ: Command processing error.
    static final int zZMJJobCntrlParseErr = 1003;         	// 0x000003EB  -  ZMJ: Job control XML parse error.
    static final int zZMJJobAlreadyOpen = 1004;         	// 0x000003EC  -  ZMJ: Job already open.
    static final int zZMJInvalidJobID = 1005;         	// 0x000003ED  -  ZMJ: Invalid Job ID.
    static final int zZMJInvalidZMTVersion = 1006;         	// 0x000003EE  -  ZMJ: Invalid ZMOTIF version.
    static final int zZMJRequestedCopiesOOR = 1007;         	// 0x000003EF  -  ZMJ: Number of requested copies out-of-range.
    static final int zZMJIdentificationError = 1008;         	// 0x000003F0  -  ZMJ: Command identifier "ZBR1" not found.
    static final int zZMJNoXML = 1009;         	// 0x000003F1  -  ZMJ: No XML data received.
    static final int zZMJNoType = 1010;         	// 0x000003F2  -  ZMJ: no job type received.
    static final int zZMJUnknownType = 1011;         	// 0x000003F3  -  ZMJ: Unknown job type received.
    static final int zZMJDecryptionError = 1012;         	// 0x000003F4  -  ZMJ: Data decryption error.
    public static final int zZMJNoMagEncoderInstalled = 1013;			//0x000003F5 - ZMJ: No magnetic encoder installed
	
    
    //////////////////////////////////////////////
    
    //0x.2.... IMG, Imaging errors:
    
    static final int zIMGImageToPrintAreaErr = 2001;         	// 0x000007D1  -  Imaging: Image to print area error.
    /**
     * Imaging codes run from 2001 to 2009. For example 2001 is 0x7D1: 7 x 256 = 1792, plus 13 x 16
     * = 208, plus 1.
     */
    static final int zIMGPrintToMediaErr = 2002;         	// 0x000007D2  -  Imaging: Print to media area error.
    static final int zIMGFontRenderErr = 2003;         	// 0x000007D3  -  Imaging: Font render error.
    static final int zIMGDrawingRenderErr = 2004;         	// 0x000007D4  -  Imaging: Drawing render error.
    static final int zIMGInvalidImageData = 2005;         	// 0x000007D5  -  Imaging: Invalid image processing data.
    static final int zIMGReceiveImageDataErr = 2006;         	// 0x000007D6  -  Imaging: Error receiving IPD.
    static final int zIMGJobSchedulerErr = 2007;         	// 0x000007D7  -  Imaging: Error sending IPD to job scheduler.
    static final int zIMGIncompleteImageData = 2008;         	// 0x000007D8  -  Imaging: Received incomplete image data.
    static final int zIMGAbortImage = 2009;         		// 0x000007D9  -  Imaging: Image processing aborted
    
    
    ////////////////////////////////////////////////
    
    //0x.3.... ZMC, ZMOTIF communications errors:
    
    static final int zZMCPrinterOffline = 3001;         	// 0x00000BB9  -  ZMC: Printer offline
    /**
     * 3002 is 0xBBA: 11 x 256 = 2816, plus 11 x 16 = 176, plus 10.
     */
    public static final int zZMCPrinterBusy = 3002;         	// 0x00000BBA  -  ZMC: Printer busy
    public static final int zZMCInvalidCmd = 3003;         		// 0x00000BBB  -  ZMC: Invalid command
    static final int zZMCInvalidSubCmd = 3004;         	// 0x00000BBC  -  ZMC: Invalid sub-command
    public static final int zZMCInvalidParameter01 = 3005;         	// 0x00000BBD  -  ZMC: Invalid parameter (1)
    static final int zZMCInvalidParameter02 = 3006;         	// 0x00000BBE  -  ZMC: Invalid parameter (2)
    static final int zZMCInvalidParameter03 = 3007;         	// 0x00000BBF  -  ZMC: Invalid parameter (3)
    public static final int zZMCCmdProcessingErr = 3008;         	// 0x00000BC0  -  ZMC: Command processing error
    public static final int zZMCRespTooLarge = 3009;         	// 0x00000BC1  -  ZMC: Response too large for host
    static final int zZMCReadExpected = 3010;         	// 0x00000BC2  -  ZMC: Host write occurred when host read expected
    static final int zZMCWriteExpected = 3011;         	// 0x00000BC3  -  ZMC: Host read occurred when host write expected
    public static final int zZMCDataLessThenSpecd = 3012;         	// 0x00000BC4  -  ZMC: Data less than specified in header
    static final int zZMCDataMoreThanSpecd = 3013;         	// 0x00000BC5  -  ZMC: Data more than specified in header
    static final int zZMCCommSynchErr = 3014;         	// 0x00000BC6  -  ZMC: Communications synch error
    static final int zZMCEndActionErr = 3015;         	// 0x00000BC7  -  ZMC: End Action error.
    static final int zZMCCancelActionErr = 3016;         	// 0x00000BC8  -  ZMC: Cancel Action error.
    static final int zZMCNoStartAction = 3017;         	// 0x00000BC9  -  ZMC: No Start Action error.
    static final int zZMCDupStartAction = 3018;         	// 0x00000BCA  -  ZMC: Start Action already called.
    static final int zZMCJobDataErr = 3019;         	// 0x00000BCB  -  ZMC: Job data error.
    static final int zZMCMemPoolAllocErr = 3020;         	// 0x00000BCC  -  ZMC: Memory-pool allocation error.
    static final int zZMCXMLParseErr = 3021;         	// 0x00000BCD  -  ZMC: XML parse error.
    static final int zZMCInvalidPayloadLength = 3022;         // 0x00000BCE  -  ZMC: Inavlid payload length
    static final int zZMCHMACMissing = 3023;         	// 0x00000BCF  -  ZMC: HMAC missing
    static final int zZMCInvalidPayload = 3024;         	// 0x00000BD0  -  ZMC: Inavlid payload content
    /**
     * This is the last ZMC code. 3025 is 0xBD1, matching the final key in the ZMC block of
     * buildErrorMap.
     */
    public static final int zZMCDevReservationErr = 3025;			//0x00000BD1 -  ZMC: Device reservation failed
	
    
    ////////////////////////////////////////
    
    //0x.4.... MED, Card media errors:
    
    public static final int zMEDOutOfCards = 4001;              	// 0x00000FA1  -  Media: Out of cards.
    /**
     * Media codes start at 4001, which is 0xFA1: 15 x 256 = 3840, plus 10 x 16 = 160, plus 1.
     */
    static final int zMEDInvalidCard = 4002;              	// 0x00000FA2  -  Media: Invalid card type.
    static final int zMEDCardJam = 4003;              	// 0x00000FA3  -  Media: Card jam.
    /**
     * Values 4004 to 4009 are reserved slots that keep the numbering continuous. Each has a
     * "Media: Reserved." entry, so a lookup still returns text rather than null.
     */
    static final int zMEDTBD1 = 4004;			// 0x00000FA4  -  Media: Reserved.
    static final int zMEDTBD2 = 4005;			// 0x00000FA5  -  Media: Reserved.
    static final int zMEDTBD3 = 4006;			// 0x00000FA6  -  Media: Reserved.
    static final int zMEDTBD4 = 4007;			// 0x00000FA7  -  Media: Reserved.
    static final int zMEDTBD5 = 4008;			// 0x00000FA8  -  Media: Reserved.
    static final int zMEDTBD6 = 4009;			// 0x00000FA9  -  Media: Reserved.
    static final int zMEDOutOfRetranferMed = 4010;        // 0x00000FAA  -  Media: Out of Retransfer Media.
    static final int zMEDInvalidRetransferMed = 4011;        // 0x00000FAB  -  Media: Invalid Retransfer Media.
    static final int zMEDRetransferMedJam = 4012;        // 0x00000FAC  -  Media: Retransfer Media jam.
    static final int zMEDRetransferMotionErr = 4013;        // 0x00000FAD  -  Media: Retransfer motion error.
    public static final int zMEDCardNotDetected = 4014;        // 0x00000FAE  -  Media: Card not detected.
    static final int zMEDInsertCardTimeout = 4015;        // 0x00000FAF  -  Media: Insert card timeout.
    static final int zMEDCardFeederEmpty = 4016;        // 0x00000FB0  -  Media: Card feeder empty.
    static final int zMEDInvalidFilmMAC = 4017;           // 0x00000FB1  - Media: Invalid retransfer media MAC.
    
    
    ////////////////////////////////
    
    // 0x.5.... DON, Donor errors:
    
    public static final int zDONOutOfRibbon = 5001;         	// 0x00001389  -  Donor: Out of ribbon.
    /**
     * Donor codes start at 5001, which is 0x1389: 0x1300 = 4864, plus 0x89 = 137.
     */
    public static final int zDONInvalidRibbon = 5002;         	// 0x0000138A  -  Donor: Invalid ribbon.
    static final int zDONRibbonJam = 5003;         	// 0x0000138B  -  Donor: Ribbon jam.
    public static final int zDONRibbonMotionErr = 5004;         	// 0x0000138C  -  Donor: Ribbon motion error.
    static final int zDONRibbonADCErr = 5005;         	// 0x0000138D  -  Donor: Ribbon ADC error.
    static final int zDONRibbonBEMFErr = 5006;         	// 0x0000138E  -  Donor: Ribbon BEMF error.
    static final int zDONRibbonColorDetectErr = 5007;         // 0x0000138F  -  Donor: Ribbon color detection error.
    static final int zDONInvalidRibbonMAC = 5008;         // 0x00001390  -  Donor: Invalid ribbon MAC.
    
    ////////////////////////////////
    // 0x.6.... MEM, Mememory errors:
    
    static final int zMEMOutOfRAM = 6001;              	// 0x00001771  -  Memory: Out of RAM.
    /**
     * Memory codes run from 6001 (0x1771) to 6025 (0x1789) with no gaps.
     */
    static final int zMEMOutOfExtFlash = 6002;              	// 0x00001772  -  Memory: Out of external flash.
    static final int zMEMOutOfIntFlash = 6003;              	// 0x00001773  -  Memory: Out of internal flash.
    static final int zMEMOutOfNVM = 6004;             	// 0x00001774  -  Memory: Out of NVM.
    static final int zMEMDataStoreErr = 6005;             	// 0x00001775  -  Memory: Data store error.
    static final int zMEMDataDeleteErr = 6006;             	// 0x00001776  -  Memory: Data delete error.
    static final int zMEMFontStoreErr = 6007;             	// 0x00001777  -  Memory: Font store error.
    static final int zMEMFontDeleteErr = 6008;             	// 0x00001778  -  Memory: Font delete error.
    static final int zMEMProgramFPGAErr = 6009;             	// 0x00001779  -  Memory: Program FPGA error.
    static final int zMEMEraseFPGAErr = 6010;             	// 0x0000177A  -  Memory: Erase FPGA failure.
    static final int zMEMProgarmEPErr = 6011;             	// 0x0000177B  -  Memory: Program EP failure.
    static final int zMEMEraseEPErr = 6012;             	// 0x0000177C  -  Memory: Erase EP failure.
    static final int zMEMProgramIPErr = 6013;             	// 0x0000177D  -  Memory: Program IP failure.
    static final int zMEMEraseIPErr = 6014;             	// 0x0000177E  -  Memory: Erase IP failure.
    static final int zMEMPoolAllocErr = 6015;             	// 0x0000177F  -  Memory: Pool allocation error.
    static final int zMEMPoolDeallocErr = 6016;             	// 0x00001780  -  Memory: Pool de-allocation error.
    static final int zMEMNVMEPCommErr = 6017;             	// 0x00001781  -  Memory: NVM EP communication error.
    static final int zMEMNVMCRCErr = 6018;             	// 0x00001782  -  Memory: NVM CRC error.
    static final int zMEMNVMAccessErr = 6019;             	// 0x00001783  -  Memory: NVM access error.
    static final int zMEMNVMInitErr = 6020;             	// 0x00001784  -  Memory: NVM initialization error.
    static final int zMEMNVMBackupErr = 6021;             	// 0x00001785  -  Memory: NVM backup error.
    static final int zMEMNVMRestoreErr = 6022;             	// 0x00001786  -  Memory: NVM restore error.
    static final int zMEMNVMOpenCloseErr = 6023;             	// 0x00001787  -  Memory: NVM open or close error.
    static final int zMEMNVMProgramBackupErr = 6024;	    	// 0x00001788  -  Memory: NVM program backup error.
    static final int zMEMNVMEraseBackupErr = 6025;    		// 0x00001789  -  Memory: NVM erase backup error.
    
    
    ////////////////////////
    
    // 0x.7.... ENG, Print Engine errors:
    
    static final int zENGCardFeedErr = 7001;              		// 0x00001B59  -  Engine: Card feed error.
    /**
     * Engine codes run from 7001 (0x1B59: 6912 + 89) to 7044 (0x1B84). At 44 values this is the
     * largest group.
     */
    static final int zENGCardCleanErr = 7002;              		// 0x00001B5A  -  Engine: Card cleaning error.
    static final int zENGPrintHeadCable = 7003;              		// 0x00001B5B  -  Engine: Printhead cable disconnected.
    static final int zENGCardEjectErr = 7004;              		// 0x00001B5C  -  Engine: Card eject error.
    public static final int zENGPrintheadTempTooHigh = 7005;              		// 0x00001B5D  -  Engine: Printhead temperature too high.
    static final int zENGPrintheadTempTooLow = 7006;              		// 0x00001B5E  -  Engine: Printhead temperature too low.
    static final int zENGProtocolErr = 7007;              		// 0x00001B5F  -  Engine: Protocol error.
    public static final int zENGDoorOpen = 7008;              		// 0x00001B60  -  Engine: Door open.
    static final int zENGInvalidEPScript = 7009;              		// 0x00001B61  -  Engine: Invalid EP script.
    static final int zENGPHCamHomeErr = 7010;              		// 0x00001B62  -  Engine: Printhead CAM home error.
    static final int zENGXferRollersOverTemp = 7011;              	// 0x00001B63  -  Engine: Transfer rollers temperature too high.
    static final int zENGXferRollersUnderTemp = 7012;              	// 0x00001B64  -  Engine: transfer rollers temperature too low.
    static final int zENGMotorVoltRangeErr = 7013;              	// 0x00001B65  -  Engine: Motor voltage range error.
    static final int zENGEPScriptProcessingErr = 7014;               // 0x00001B66  -  Engine: EP script processing error.
    static final int zENGMagReTraceError = 7015;               		// 0x00001B67  -  Engine: Mag retrace error.
    static final int zENGCardTransferError = 7016;              	// 0x00001B68  -  Engine: Card transfer error.
    static final int zENGCardRejectError = 7017;              	// 0x00001B69  -  Engine: Card reject error.
    static final int zENGSCPositionError = 7018;              	// 0x00001B6A  -  Engine: Smartcard positioning error.
    static final int zENGEPScriptContentError = 7019;              // 0x00001B6B  -  Engine: EP script content error.
    static final int zENGEPScriptTxError = 7020;              	// 0x00001B6C  -  Engine: EP script transmission error.
    static final int zENGPrintPathInitJam = 7021;              	// 0x00001B6D  -  Engine: Print path initialization error.
    static final int zENGFlipInitError = 7022;          	    // 0x00001B6E  -  Engine: Flipper initialization error.
    static final int zENGSCCamError = 7023;              		// 0x00001B6F  -  Engine: Smartcard CAM error.
    static final int zENGOPCardJam = 7024;              		// 0x00001B70  -  Engine: Options module card jam.
    public static final int zENGPrintPathCardJam = 7025;              		// 0x00001B71  -  Engine: Print path card jam.
    public static final int zENGFlipCardJam = 7026;              			// 0x00001B72  -  Engine: Flipper card jam.
    static final int zENGDWROpen = 7027;              		// 0x00001B73  -  Engine: Media drawer open.
    public static final int zENGFeederDoorOpen = 7028;              	// 0x00001B74  -  Engine: Feeder door open.
    static final int zENGFlipperMoveFail = 7029;              	// 0x00001B75  -  Engine: Flipper move failure.
    /**
     * 7030, 7031 and 7033 are reserved slots with "Engine: Reserved." text.
     */
    static final int zENGTBD3 = 7030;              			// 0x00001B76  -  Engine: Reserved.
    static final int zENGTBD4 = 7031;              			// 0x00001B77  -  Engine: Reserved.
    static final int zENGCardJamATM = 7032;              		// 0x00001B78  -  Engine: ATM card jam.
    static final int zENGTBD5 = 7033;              			// 0x00001B79  -  Engine: Reserved.
    static final int zENGRejectBinFull = 7034;              	// 0x00001B7A  -  Engine: Reject bin full.
    static final int zENGCardJamMag = 7035;              		// 0x00001B7B  -  Engine: Magnetic encoder card jam.
    /**
     * This has the same text as zENGPrintPathCardJam (7025) but a different code, so the message
     * alone cannot tell which one was raised. Match on the number instead.
     */
    static final int zENGCardJamPrintPath = 7036;              	// 0x00001B7C  -  Engine: Print path card jam.
    static final int zENGCardJamSync = 7037;              		// 0x00001B7D  -  Engine: Print synchronization card jam.
    static final int zENGCardJamEngEntrance = 7038;         	// 0x00001B7E  -  Engine: Print entrance card jam.
    public static final int zENGCardJamExit = 7039;              	// 0x00001B7F  -  Engine: Print exit card jam.
    /**
     * 7040 repeats the wording of 7022 and 7042 repeats 7021. As above, only the number tells them
     * apart.
     */
    static final int zENGInitFlipperError = 7040;              	// 0x00001B80  -  Engine: Flipper initialization error.
    static final int zENGInitPHCamError = 7041;              	// 0x00001B81  -  Engine: Printhead initialization error.
    static final int zENGInitPrintPathError = 7042;             // 0x00001B82  -  Engine: Print path initialization error.
    static final int zENGInitOptionsError = 7043;              	// 0x00001B83  -  Engine: Options module initialization error.
    static final int zENGInitSCCamError = 7044;              	// 0x00001B84  -  Engine: Smartcard initialization error.
    
    
    ////////////////////////
    
    // 0x.8.... OCP, Options Controller Protocol errors:
    
    static final int zOCPUnresponsiveErr = 8001;        	// 0x00001F41  -  OCP: Unresponsive.
    /**
     * OCP has two codes, 8001 (0x1F41) and 8002 (0x1F42).
     */
    static final int zOCPTxErr = 8002;        	// 0x00001F42  -  OCP: Transmit error.
    
    
    ///////////////////////
    
    //0x.9.... Mag, Magnetic stripe read/write errors:
    
    public static final int zMAGReadErr = 9001;               // 0x00002329  -  Mag: Read error.
    /**
     * Mag codes start at 9001, which is 0x2329: 0x2300 = 8960, plus 41.
     */
    public static final int zMAGWriteVerErr = 9002;               // 0x0000232A  -  Mag: Write verification error.
    static final int zMAGRcvErr = 9003;               // 0x0000232B  -  Mag: Receive error.
    static final int zMAGNoFluxChanges = 9004;               // 0x0000232C  -  Mag: No flux changes found.
    public static final int zMAGNoData = 9105;               // 0x00002391  -  Mag: No data found.
    
    
    ////////////////////////
    
    // 0x.10.... Con, Contact chip read/write errors:
    
    static final int zCONReadErr = 10001;             	// 0x00002711  -  Contact: Read error.
    /**
     * Contact codes are 10001 (0x2711) and 10002 (0x2712).
     */
    static final int zCONWriteVerErr = 10002;             	// 0x00002712  -  Contact: Write verification error.
    
    
    /////////////////////////
    
    // 0x.11.... Cls, Contactless chip read/write errors:
    
    static final int zCLSReadErr = 11001;             	// 0x00002AF9  -  Contactless: Read error.
    static final int zCLSWriteVerErr = 11002;             	// 0x00002AFA  -  Contactless: Write verification error.
    /**
     * From here the hex in the comments is lower case. 0x00002Afb is the same value as 0x2AFB,
     * which is 11003.
     */
    static final int zCLSUHFNoReaderInstalled = 11003;    		// 0x00002Afb  -  Contactless: No UHF reader installed.
    static final int zCLSUHFRegionCodeErr = 11004;    		// 0x00002Afc  -  Contactless: Invalid region code.
    static final int zCLSUHFChecksumErr = 11005;    		// 0x00002Afd  -  Contactless: Checksum error.
    static final int zCLSUHFReadFlashErr = 11006;    		// 0x00002Afe  -  Contactless: Flash read error.
    static final int zCLSUHFWriteFlashErr = 11007;    		// 0x00002Aff  -  Contactless: Flash write error.
    static final int zCLSUHFConfigErr = 11008;    		// 0x00002B00  -  Contactless: Configuration error.
    static final int zCLSUHFUnknownErr = 11009;    		// 0x00002B01  -  Contactless: Unknown error.
    
    
    ////////////////////////
    
    // 0x.12.... USB, USB communications errors:
    
    static final int zUSBLocked = 12001;             	// 0x00002EE1  -  USB: Locked.
    /**
     * USB codes run from 12001 (0x2EE1: 11776 + 225) to 12009 (0x2EE9).
     */
    static final int zUSBOpenFailed = 12002;             	// 0x00002EE2  -  USB: Open failed.
    static final int zUSBHandleError = 12003;             	// 0x00002EE3  -  USB: Handle error.
    static final int zUSBShortMessage = 12004;             	// 0x00002EE4  -  USB: Message short.
    static final int zUSBMessageErr = 12005;             	// 0x00002EE5  -  USB: Message error.
    static final int zUSBPayloadPending = 12006;             	// 0x00002EE6  -  USB: Payload pending.
    static final int zUSBPayloadTooBig = 12007;             	// 0x00002EE7  -  USB: Payload too big.
    static final int zUSBRestartErr = 12008;             	// 0x00002EE8  -  USB: Restart.
    static final int zUSBSyncErr = 12009;             	// 0x00002EE9  -  USB: Synchronization error.
    
    
    ///////////////////////////
    
    
    //0x.13.... Job, Job Manager errors:
    
    static final int zJOBCreationErr = 13001;             	// 0x000032C9  -  Job: Creation error.
    /**
     * Job codes start at 13001, which is 0x32C9: 12800 + 201.
     */
    static final int zJOBQueueErr = 13002;             	// 0x000032CA  -  Job: Queue error.
    public static final int zJOBNotFound = 13003;             	// 0x000032CB  -  Job: ID not found.
    static final int zJOBInsufficientMemory = 13004;          	// 0x000032CC  -  Job: Insufficient memory available to accept job.
    static final int zJOBEPProcessingError = 13005; 			// 0x000032CD  -  Job: EP processing error
    static final int zJOBCancelled = 13006;             	// 0x000032CE  -  Job: Job cancelled.
    static final int zJOBAborted = 13007;             	//0x000032CF  -  Job: Job aborted.
    /**
     * 13008 is 0x32D0, the last Job key in buildErrorMap.
     */
    public static final int zJOBMaxJobsReached = 13008;		//0x000032D0 - Job: Job buffer full
    
    //////////////////////////////
    
    
    // 0x.14.... HCB, Heated Card Box errors:
    
    static final int zHCBMissing = 14001;             	// 0x000036B1  -  HCB: Control board missing.
    /**
     * HCB codes start at 14001, which is 0x36B1: 13824 + 177.
     */
    static final int zHCBBulbErr = 14002;             	// 0x000036B2  -  HCB: Bulb error.
    static final int zHCBSensorErr = 14003;             	// 0x000036B3  -  HCB: Sensor error.
    static final int zHCBBootloaderMode = 14004;          // 0x000036B4  -  HCB: Bootloader mode - Firmware reload may be required.
    
    
    ///////////////////////////////////
    
    //0x.15.... MAB, Media Authentication Board errors:
    
    static final int zMABMissing = 15001;          	// 0x00003A99 - MAB: Control board missing.
    /**
     * 15002 is 0x3A9A. MAB holds only these two codes, starting at 15001 (0x3A99).
     */
    static final int zMABBootloaderMode = 15002;     //0x00003A9A - MAB: Bootloader mode - Firmware reload may be required.
    
    
    ////////////////////////////////////////////////////
    
    // 0x.16.... Sec, security errors:
    
    
    static final int zSECInvalidPasskey= 16001;       // 0x00003E81  -  Sec: Invalid passkey.
    /**
     * Security codes run from 16001 (0x3E81: 15872 + 129) to 16006.
     */
    static final int zSECInvalidCryptoKey = 16002;       // 0x00003E82  -  Sec: Invalid cryptographic key.
    static final int zSECAuthenticationErr = 16003;       // 0x00003E83  -  Sec: Authentication failed.
    static final int zSECInvalidPrinterData = 16004;      // 0x00003E84  -  Sec: Inavlid printer data
    static final int zSECInvalidHMAC = 16005;             // 0x00003E85  -  Sec: Invalid HMAC
    static final int zSECUnsupportedAction = 16006;          // 0x00003E86  -  Sec: Unsupported action
    
    
    
    
    ////////////////////////////////
    
    // 0x.17.... LAM, Laminator errors:
    
    public static final int zLAMMissing = 17001;       // 0x00004269  -  Lam: Missing laminator.
    static final int zLAMInitializationErr = 17002;       // 0x0000426A  -  Lam: Initialization error.
    static final int zLAMUnknownErr = 17003;       // 0x0000426B  -  Lam: Unknown laminator error.
    static final int zLAMMABMissing = 17004;       // 0x0000426C  -  Lam: Media authentication board missing.
    static final int zLAMTopLamFeedErr = 17005;       // 0x0000426D  -  Lam: Top laminate feed error.
    static final int zLAMBottomLamFeedErr = 17006;       // 0x0000426E  -  Lam: Bottom laminate feed error.
    static final int zLAMTopRegistrationErr = 17007;       // 0x0000426F  -  Lam: Top laminate registration error.
    static final int zLAMStagingErr = 17008;       // 0x00004270  -  Lam: Staging error.
    static final int zLAMEarlyJam = 17009;       // 0x00004271  -  Lam: Early jam.
    static final int zLAMMidJam = 17010;       // 0x00004272  -  Lam: Mid jam.
    static final int zLAMLateJam = 17011;       // 0x00004273  -  Lam: Late jam.
    static final int zLAMPollTimeout = 17012;       // 0x00004274  -  Lam: Poll timeout.
    static final int zLAMTopHeaterFail = 17013;       // 0x00004275  -  Lam: Top heater failure - Power off printer and correct problem.
    static final int zLAMBottomHeaterFail = 17014;       // 0x00004276  -  Lam: Bottom heater failure - Power off printer and correct problem.
    static final int zLAMTopOverTemp = 17015;       // 0x00004277  -  Lam: Top over temperature - Power off printer and correct problem.
    static final int zLAMBottomOverTemp = 17016;       // 0x00004278  -  Lam: Bottom over temperature - Power off printer and correct problem.
    static final int zLAMTopCutterStall = 17017;       // 0x00004279  -  Lam: Top cutter stall - Power off printer and correct problem.
    static final int zLAMBottomCutterStall = 17018;       // 0x0000427A  -  Lam: Bottom cutter stall - Power off printer and correct problem.
    static final int zLAMTopCutterFail = 17019;       // 0x0000427B  -  Lam: Top cutter failure - Power off printer and correct problem.
    static final int zLAMBottomCutterFail = 17020;       // 0x0000427C  -  Lam: Bottom cutter failure - Power off printer and correct problem.
    static final int zLAMTopSensorFail = 17021;       // 0x0000427D  -  Lam: Top sensor failure - Power off printer and correct problem.
    static final int zLAMBottomSensorFail = 17022;       // 0x0000427E  -  Lam: Bottom sensor failure - Power off printer and correct problem.
    static final int zLAMFanFail = 17023;       // 0x0000427F  -  Lam: Fan failure - Power off printer and correct problem.
    static final int zLAMEEPROMCorrupt = 17024;       // 0x00004280  -  Lam: EEPROM corrupt
    /**
     * Laminator codes run from 17001 (0x4269) to 17042 (0x4292). Reserved slots such as 17025,
     * 17035 to 17037 and 17039 keep the numbering continuous, and each has "Laminator: Reserved."
     * text.
     */
    static final int zLAMTBD3 = 17025;       // 0x00004281  -  Lam: Reserved.
    static final int zLAMTopBottomLaminateOut = 17026;       // 0x00004282  -  Lam: Out of top and bottom laminate.
    static final int zLAMTopLaminateOut = 17027;       // 0x00004283  -  Lam: Out of top laminate.
    static final int zLAMBottomLaminateOut = 17028;       // 0x00004284  -  Lam: Out of bottom laminate.
    static final int zLAMInvalidTopLaminate = 17029;       // 0x00004285  -  Lam: Invalid top laminate.
    static final int zLAMInvalidBottomLaminate = 17030;       // 0x00004286  -  Lam: Invalid bottom laminate.
    static final int zLAMBottomRegistrationErr = 17031;       // 0x00004287  -  Lam: Bottom laminate registration error.
    static final int zLAMRemoveTopLaminate = 17032;       // 0x00004288  -  Lam: Remove top laminate.
    static final int zLAMRemoveBottomLaminate = 17033;       // 0x00004289  -  Lam: Remove bottom laminate.
    static final int zLAMRemoveBothLaminates = 17034;       // 0x0000428A  -  Lam: Remove top and bottom laminate.
    static final int zLAMTBD13 = 17035;       // 0x0000428B  -  Lam: Reserved.
    static final int zLAMTBD14 = 17036;       // 0x0000428C  -  Lam: Reserved.
    static final int zLAMTBD15 = 17037;       // 0x0000428D  -  Lam: Reserved.
    static final int zLAMDoorOpen = 17038;       // 0x0000428E  -  Lam: Door open.
    static final int zLAMTBD16 = 17039;       // 0x0000428F  -  Lam: Reserved.
    static final int zLAMInitializing = 17040;       // 0x00004290  -  Lam: Initializing.
    static final int zLAMBootloaderMode = 17041;		//0x00004291 -  LAM: Bootloader mode - Firmware reload may be required
    static final int zLAMBootloaderModeMAB = 17042;		//0x00004292 -  LAM: MAB Bootloader mode - Firmware reload may be required.
    
    
    
    ////////////////////////////////////////////
    
    //0x.18.... ENET, Ethernet communications errors
    
    static final int zENETOpenFailed = 18001;             //0x00004651 - ENET: open failed.
    
    ///////////////////////////////////////
    
    //0x.19... WiFi Errors
    
    static final int zWIFIOpenFailed = 19001;             //0x00004A39 - WIFI: open failed.
    /**
     * WiFi codes start at 19001, which is 0x4A39: 18944 + 57. Ethernet has only 18001 (0x4651).
     */
    static final int zWIFIAPMissing = 19002;             //0x00004A3A - WIFI: access point missing.
    static final int zWIFILinkLost = 19003;             //0x00004A3B - WIFI: link lost.
    static final int zWIFIInvalidNet = 19004;             //0x00004A3C - WIFI: incompatible configuration.
    static final int zWIFIAssociationError = 19005;       //0x00004A3D - WIFI: association failed.
    static final int zWIFIConnectError = 19006;             //0x00004A3E - WIFI: connection failed.

    
    
    ////////////////////////////////////////////////
    
    //0x.20.... BARError
    
    static final int zBARInitErr = 20001;		//0x00004E21 - BAR: Reader initialization error
    public static final int zBARReadErr = 20002;		//0x00004E22 - BAR: Invalid/Incomplete data read
    /**
     * 20003 (0x4E23) is the highest device code. It stays below the SDK base of 65001.
     */
    static final int zBARNoData = 20003;		//0x00004E23 - BAR: No data read
    
    ////////////////////////////////////////////////
    
    public static Map<Integer, String> errorMap = new HashMap<Integer, String>();
    
    /**
     * Creating an instance only makes sure the shared static errorMap holds its text. The object
     * keeps no state of its own, so every instance reads the same map.
     */
    public ZMTError()
    {
            // The map is filled only while it is empty. If an entry was added first, or
            // setErrorMap passed in a non-empty map, buildErrorMap is skipped and only those
            // entries can be looked up. If errorMap was set to null, this call throws
            // NullPointerException.
            if(getErrorMap().isEmpty())
            {
                    // Filling happens once, so later constructions skip the puts. A second fill
                    // would only write the same text under the same keys and leave the size
                    // unchanged.
                    buildErrorMap();
            }
    }
    
    /**
     * Fills errorMap with the display text for every code, keyed by the int code. The keys are
     * written in hex but equal the decimal constants above, so errorMap.get(zZMCPrinterBusy) finds
     * the entry put under 0x00000BBA, because 3002 == 0xBBA. A code with no entry gives null from
     * get, as HashMap does for any missing key. Code in this package can call this again; that
     * rewrites each listed key and keeps any other entries already in the map.
     */
    void buildErrorMap()
    {
            // Code 0 is both zZMCErrNone and the base of the system group, so this one text covers
            // success from either side.
            getErrorMap().put(0x00000000, "System: No error.");
            getErrorMap().put(0x00000001, "System: Printer powering up.");
            getErrorMap().put(0x00000002, "System: Boot region integrity error.");
            getErrorMap().put(0x00000003, "System: Program region integrity error");
            getErrorMap().put(0x00000004, "System: Watchdog timer error>");
            getErrorMap().put(0x00000005, "System: Incompatible firmware upgrade attempted.");
            getErrorMap().put(0x00000006, "System: EP diagnostic mode error.");
            getErrorMap().put(0x00000007, "System: Firmware upgrade failed.");
            getErrorMap().put(0x00000008, "System: Critical error.");

            // ZMJ entries run from 0x3E9 (1001) to 0x3F5 (1013), one for each ZMJ constant.
            getErrorMap().put(0x000003E9, "ZMJ: Invalid command.");
            getErrorMap().put(0x000003EA, "ZMJ: Command processing error.");
            getErrorMap().put(0x000003EB, "ZMJ: Job Control XML parse error.");
            getErrorMap().put(0x000003EC, "ZMJ: Job already open.");
            getErrorMap().put(0x000003ED, "ZMJ: Invalid job ID.");
            getErrorMap().put(0x000003EE, "ZMJ: Invalid ZMOTIF version.");
            getErrorMap().put(0x000003EF, "ZMJ: Number of requested copies out-of-range.");
            getErrorMap().put(0x000003F0, "ZMJ: Command identifier 'ZBR1' not found.");
            getErrorMap().put(0x000003F1, "ZMJ: No XML data received.");
            getErrorMap().put(0x000003F2, "ZMJ: No job type received.");
            getErrorMap().put(0x000003F3, "ZMJ: Unknown job type received.");
            getErrorMap().put(0x000003F4, "ZMJ: Data decyption error.");
            getErrorMap().put(0x000003F5, "ZMJ: No magnetic encoder installed.");

            getErrorMap().put(0x000007D1, "Imaging: Image to print area error.");
            getErrorMap().put(0x000007D2, "Imaging: Print to media area error.");
            getErrorMap().put(0x000007D3, "Imaging: Font render error.");
            getErrorMap().put(0x000007D4, "Imaging: Drawing render error.");
            getErrorMap().put(0x000007D5, "Imaging: Invalid image processing data.");
            getErrorMap().put(0x000007D6, "Imaging: Error receiving IPD.");
            getErrorMap().put(0x000007D7, "Imaging: Error sending IPD to job scheduler.");
            getErrorMap().put(0x000007D8, "Imaging: Received incomplete image data.");
            getErrorMap().put(0x000007D9, "Imaging: Image processing aborted");

            // ZMC entries run from 0xBB9 (3001) to 0xBD1 (3025) with no gaps.
            getErrorMap().put(0x00000BB9, "ZMC: Printer offline.");
            getErrorMap().put(0x00000BBA, "ZMC: Printer busy.");
            getErrorMap().put(0x00000BBB, "ZMC: Invalid command.");
            getErrorMap().put(0x00000BBC, "ZMC: Invalid sub-command.");
            getErrorMap().put(0x00000BBD, "ZMC: Invalid parameter (1).");
            getErrorMap().put(0x00000BBE, "ZMC: Invalid parameter (2).");
            getErrorMap().put(0x00000BBF, "ZMC: Invalid parameter (3).");
            getErrorMap().put(0x00000BC0, "ZMC: COmmand processing error.");
            getErrorMap().put(0x00000BC1, "ZMC: Response too large for host.");
            getErrorMap().put(0x00000BC2, "ZMC: Host write occurred when host read expected.");
            getErrorMap().put(0x00000BC3, "ZMC: Host read occurred when host write expected.");
            getErrorMap().put(0x00000BC4, "ZMC: Data less than specified in header.");
            getErrorMap().put(0x00000BC5, "ZMC: Data more than specified in header.");
            getErrorMap().put(0x00000BC6, "ZMC: Communication synch error.");
            getErrorMap().put(0x00000BC7, "ZMC: End Action error.");
            getErrorMap().put(0x00000BC8, "ZMC: Cancel Action error.");
            getErrorMap().put(0x00000BC9, "ZMC: No Start Action.");
            getErrorMap().put(0x00000BCA, "ZMC: Start Action already called.");
            getErrorMap().put(0x00000BCB, "ZMC: Job data error.");
            getErrorMap().put(0x00000BCC, "ZMC: Memory-pool allocation error.");
            getErrorMap().put(0x00000BCD, "ZMC: XML parse error.");
            getErrorMap().put(0x00000BCE, "ZMC: Inavlid payload length.");
            getErrorMap().put(0x00000BCF, "ZMC: HMAC missing.");
            getErrorMap().put(0x00000BD0, "ZMC: Inavlid payload content.");
            getErrorMap().put(0x00000BD1, "ZMC: Device reservation failed.");
            
            getErrorMap().put(0x00000FA1, "Media: Out of cards.");
            getErrorMap().put(0x00000FA2, "Media: Invalid card type.");
            getErrorMap().put(0x00000FA3, "Media: Card jam.");
            // These six reserved keys return the same text, so these codes cannot be told apart by
            // message.
            getErrorMap().put(0x00000FA4, "Media: Reserved.");
            getErrorMap().put(0x00000FA5, "Media: Reserved.");
            getErrorMap().put(0x00000FA6, "Media: Reserved.");
            getErrorMap().put(0x00000FA7, "Media: Reserved.");
            getErrorMap().put(0x00000FA8, "Media: Reserved.");
            getErrorMap().put(0x00000FA9, "Media: Reserved.");
            getErrorMap().put(0x00000FAA, "Media: Out of retransfer media.");
            getErrorMap().put(0x00000FAB, "Media: Invalid retransfer media.");
            getErrorMap().put(0x00000FAC, "Media: Retransfer media jam.");
            getErrorMap().put(0x00000FAD, "Media: Retransfer media motion error.");
            getErrorMap().put(0x00000FAE, "Media: Card not detected.");
            getErrorMap().put(0x00000FAF, "Media: Insert card timeout.");
            getErrorMap().put(0x00000FB0, "Media: Card feeder is empty.");
            getErrorMap().put(0x00000FB1, "Media: Invalid retransfer media MAC.");

            getErrorMap().put(0x00001389, "Donor: Out of ribbon.");
            getErrorMap().put(0x0000138A, "Donor: Invalid ribbon.");
            getErrorMap().put(0x0000138B, "Donor: Ribbon jam.");
            getErrorMap().put(0x0000138C, "Donor: Ribbon motion error.");
            getErrorMap().put(0x0000138D, "Donor: Ribbon ADC error.");
            getErrorMap().put(0x0000138E, "Donor: Ribbon BEMF error.");
            getErrorMap().put(0x0000138F, "Donor: Ribbon color detection error.");
            getErrorMap().put(0x00001390, "Donor: Invalid ribbon MAC.");

            getErrorMap().put(0x00001771, "Memory: Out of RAM.");
            getErrorMap().put(0x00001772, "Memory: Out of external flash.");
            getErrorMap().put(0x00001773, "Memory: Out of internal flash.");
            getErrorMap().put(0x00001774, "Memory: Out of NVM.");
            getErrorMap().put(0x00001775, "Memory: Data store error.");
            getErrorMap().put(0x00001776, "Memory: Data delete error.");
            getErrorMap().put(0x00001777, "Memory: Font store error.");
            getErrorMap().put(0x00001778, "Memory: Font delete error.");
            getErrorMap().put(0x00001779, "Memory: Program FPGA error.");
            getErrorMap().put(0x0000177A, "Memory: Erase FPGA failure.");
            getErrorMap().put(0x0000177B, "Memory: Program EP failure.");
            getErrorMap().put(0x0000177C, "Memory: Erase EP failure.");
            getErrorMap().put(0x0000177D, "Memory: Program IP failure.");
            getErrorMap().put(0x0000177E, "Memory: Erase IP failure.");
            getErrorMap().put(0x0000177F, "Memory: Pool allocation error.");
            getErrorMap().put(0x00001780, "Memory: Pool de-allocation error.");
            getErrorMap().put(0x00001781, "Memory: NVM EP communication error.");
            getErrorMap().put(0x00001782, "Memory: NVM CRC error.");
            getErrorMap().put(0x00001783, "Memory: NVM access error.");
            getErrorMap().put(0x00001784, "Memory: NVM initialization error.");
            getErrorMap().put(0x00001785, "Memory: NVM backup error.");
            getErrorMap().put(0x00001786, "Memory: NVM restore error.");
            getErrorMap().put(0x00001787, "Memory: NVM open or close error.");
            getErrorMap().put(0x00001788, "Memory: NVM program backup error.");
            getErrorMap().put(0x00001789, "Memory: NVM erase backup error.");

            // The engine block holds 44 keys. Several texts repeat, so code and message are not
            // one-to-one.
            getErrorMap().put(0x00001B59, "Engine: Card feed error.");
            getErrorMap().put(0x00001B5A, "Engine: Card cleaning error.");
            getErrorMap().put(0x00001B5B, "Engine: Printhead cable disconnected.");
            getErrorMap().put(0x00001B5C, "Engine: Card eject error.");
            getErrorMap().put(0x00001B5D, "Engine: Printhead temperature too high.");
            getErrorMap().put(0x00001B5E, "Engine: Printhead temperature too low.");
            getErrorMap().put(0x00001B5F, "Engine: Protocol error.");
            getErrorMap().put(0x00001B60, "Engine: Door open.");
            getErrorMap().put(0x00001B61, "Engine: Invalid EP script.");
            getErrorMap().put(0x00001B62, "Engine: Printhead CAM home error.");
            getErrorMap().put(0x00001B63, "Engine: Transfer rollers temperature too high.");
            getErrorMap().put(0x00001B64, "Engine: transfer rollers temperature too low.");
            getErrorMap().put(0x00001B65, "Engine: Motor voltage range error.");
            getErrorMap().put(0x00001B66, "Engine: EP script processing error.");
            getErrorMap().put(0x00001B67, "Engine: Mag retrace error.");
            getErrorMap().put(0x00001B68, "Engine: Card transfer error.");
            getErrorMap().put(0x00001B69, "Engine: Card reject error.");
            getErrorMap().put(0x00001B6A, "Engine: Smartcard positioning error.");
            getErrorMap().put(0x00001B6B, "Engine: EP script content error.");
            getErrorMap().put(0x00001B6C, "Engine: EP script transmission error.");
            getErrorMap().put(0x00001B6D, "Engine: Print path initialization error.");
            getErrorMap().put(0x00001B6E, "Engine: Flipper initialization error.");
            getErrorMap().put(0x00001B6F, "Engine: Smartcard CAM error.");
            getErrorMap().put(0x00001B70, "Engine: Options module card jam.");
            getErrorMap().put(0x00001B71, "Engine: Print path card jam.");
            getErrorMap().put(0x00001B72, "Engine: Flipper card jam.");
            getErrorMap().put(0x00001B73, "Engine: Media drawer open.");
            getErrorMap().put(0x00001B74, "Engine: Feeder door open.");
            getErrorMap().put(0x00001B75, "Engine: Flipper move failure.");
            getErrorMap().put(0x00001B76, "Engine: Reserved.");
            getErrorMap().put(0x00001B77, "Engine: Reserved.");
            getErrorMap().put(0x00001B78, "Engine: ATM card jam.");
            getErrorMap().put(0x00001B79, "Engine: Reserved.");
            getErrorMap().put(0x00001B7A, "Engine: Reject bin full.");
            getErrorMap().put(0x00001B7B, "Engine: Magnetic encoder card jam.");
            getErrorMap().put(0x00001B7C, "Engine: Print path card jam.");
            getErrorMap().put(0x00001B7D, "Engine: Print synchroniztion card jam.");
            getErrorMap().put(0x00001B7E, "Engine: Print entrance card jam.");
            getErrorMap().put(0x00001B7F, "Engine: Print exit card jam.");
            getErrorMap().put(0x00001B80, "Engine: Flipper initialization error.");
            getErrorMap().put(0x00001B81, "Engine: Printhead initialization error.");
            getErrorMap().put(0x00001B82, "Engine: Print path initialization error.");
            getErrorMap().put(0x00001B83, "Engine: Options module initialization error.");
            getErrorMap().put(0x00001B84, "Engine: Smartcard initialization error.");

            getErrorMap().put(0x00001F41, "OCP: Unresponsive.");
            getErrorMap().put(0x00001F42, "OCP: Transmit error.");

            getErrorMap().put(0x00002329, "Mag: Read error.");
            getErrorMap().put(0x0000232A, "Mag: Write verification error.");
            getErrorMap().put(0x0000232B, "Mag: Receive error.");
            getErrorMap().put(0x0000232C, "Mag: No magnetic stripe detected.");
            getErrorMap().put(0x00002391, "Mag: No data found.");

            getErrorMap().put(0x00002711, "Contact: Read error.");
            getErrorMap().put(0x00002712, "Contact: Write verification error.");

            getErrorMap().put(0x00002AF9, "Contactless: Read error.");
            getErrorMap().put(0x00002AFA, "Contactless: Write verification error.");
            // Lower-case hex literals give the same ints as upper-case ones: 0x2afb == 11003 ==
            // zCLSUHFNoReaderInstalled.
            getErrorMap().put(0x00002afb, "Contactless: No reader installed.");
            getErrorMap().put(0x00002afc, "Contactless: Invalid region code.");
            getErrorMap().put(0x00002afd, "Contactless: Checksum error.");
            getErrorMap().put(0x00002afe, "Contactless: Flash read error.");
            getErrorMap().put(0x00002aff, "Contactless: Flash write error.");
            getErrorMap().put(0x00002b00, "Contactless: RF configuration error.");
            getErrorMap().put(0x00002b01, "Contactless: Unknown module error.");

            getErrorMap().put(0x00002EE1, "USB: Locked.");
            getErrorMap().put(0x00002EE2, "USB: Open failed.");
            getErrorMap().put(0x00002EE3, "USB: Handle error.");
            getErrorMap().put(0x00002EE4, "USB: Message short.");
            getErrorMap().put(0x00002EE5, "USB: Message error.");
            getErrorMap().put(0x00002EE6, "USB: Payload pending.");
            getErrorMap().put(0x00002EE7, "USB: Payload too big.");
            getErrorMap().put(0x00002EE8, "USB: Restart.");
            getErrorMap().put(0x00002EE9, "USB: Synchronization error.");

            getErrorMap().put(0x000032C9, "Job: Create job error.");
            getErrorMap().put(0x000032CA, "Job: Queue error.");
            getErrorMap().put(0x000032CB, "Job: Job ID not found.");
            getErrorMap().put(0x000032CC, "Job: Insufficient memory available to accept job.");
            getErrorMap().put(0x000032CD, "Job: EP Processing error.");
            getErrorMap().put(0x000032CE, "Job: Job cancelled.");
            getErrorMap().put(0x000032CF, "Job: Job aborted.");
            getErrorMap().put(0x000032D0, "Job: Job buffer full.");

            getErrorMap().put(0x000036B1, "HCB: Control board missing.");
            getErrorMap().put(0x000036B2, "HCB: Bulb error.");
            getErrorMap().put(0x000036B3, "HCB: Sensor error.");
            getErrorMap().put(0x000036B4, "HCB: Bootloader mode - Firmware reload may be required.");

            getErrorMap().put(0x00003A99, "MAB: Control board missing.");
            getErrorMap().put(0x00003A9A, "MAB: Bootloader mode - Firmware reload may be required.");

            getErrorMap().put(0x00003E81, "Security: Invalid passkey.");
            getErrorMap().put(0x00003E82, "Security: Invalid crypto key.");
            getErrorMap().put(0x00003E83, "Security: Authentication failed.");
            getErrorMap().put(0x00003E84, "Security: Invalid printer data.");
            getErrorMap().put(0x00003E85, "Security: Invalid HMAC.");
            getErrorMap().put(0x00003E86, "Security: Unsupported action.");

            getErrorMap().put(0x00004269, "Laminator: Missing laminator.");
            getErrorMap().put(0x0000426A, "Laminator: Initialization error.");
            getErrorMap().put(0x0000426B, "Laminator: Unknown error.");
            getErrorMap().put(0x0000426C, "Laminator: Media authentication board missing.");
            getErrorMap().put(0x0000426D, "Lamintaor: Top laminate feed error.");
            getErrorMap().put(0x0000426E, "Laminator: Bottom laminate feed error.");
            getErrorMap().put(0x0000426F, "Laminator: Top laminate registration error.");
            getErrorMap().put(0x00004270, "Laminator: Staging error.");
            getErrorMap().put(0x00004271, "Laminator: Early card jam.");
            getErrorMap().put(0x00004272, "Laminator: Mid card jam.");
            getErrorMap().put(0x00004273, "Laminator: Late card jam.");
            getErrorMap().put(0x00004274, "Laminator: Poll timeout.");
            getErrorMap().put(0x00004275, "Laminator: Top heater error - Power off printer and correct problem.");
            getErrorMap().put(0x00004276, "Laminator: Bottom heater error - Power off printer and correct problem.");
            getErrorMap().put(0x00004277, "Laminator: Top heater over temperature - Power off printer and correct problem.");
            getErrorMap().put(0x00004278, "Laminator: Bottom heater over temperature - Power off printer and correct problem.");
            getErrorMap().put(0x00004279, "Laminator: Top cutter stall - Power off printer and correct problem.");
            getErrorMap().put(0x0000427A, "Laminator: Bottom cutter stall - Power off printer and correct problem.");
            getErrorMap().put(0x0000427B, "Laminator: Top cutter failure - Power off printer and correct problem.");
            getErrorMap().put(0x0000427C, "Laminator: Bottom cutter failure - Power off printer and correct problem.");
            getErrorMap().put(0x0000427D, "Laminator: Top sensor failure - Power off printer and correct problem.");
            getErrorMap().put(0x0000427E, "Laminator: Bottom sensor failure - POwer off pritner and correct problem.");
            getErrorMap().put(0x0000427F, "Laminator: Fan failure - Power off printer and correct problem.");
            getErrorMap().put(0x00004280, "Laminator: EEPROM corrupt.");
            getErrorMap().put(0x00004281, "Laminator: Reserved.");
            getErrorMap().put(0x00004282, "Laminator: Out of top and bottom laminate.");
            getErrorMap().put(0x00004283, "Lamintaor: Out of top laminate.");
            getErrorMap().put(0x00004284, "Laminator: Out of bottom laminate.");
            getErrorMap().put(0x00004285, "Laminator: Invalid top laminate.");
            getErrorMap().put(0x00004286, "Laminator: Invalid bottom laminate.");
            getErrorMap().put(0x00004287, "Laminator: Bottom laminate registration error.");
            getErrorMap().put(0x00004288, "Laminator: Remove top laminate.");
            getErrorMap().put(0x00004289, "Laminator: Remove bottom laminate.");
            getErrorMap().put(0x0000428A, "Laminator: Remove top and bottom laminate.");
            getErrorMap().put(0x0000428B, "Laminator: Reserved.");
            getErrorMap().put(0x0000428C, "Laminator: Reserved.");
            getErrorMap().put(0x0000428D, "Laminator: Reserved.");
            getErrorMap().put(0x0000428E, "Laminator: Door open.");
            getErrorMap().put(0x0000428F, "Laminator: Reserved.");
            getErrorMap().put(0x00004290, "Laminator: Initializing.");
            getErrorMap().put(0x00004291, "Laminator: Bootloader mode - Firmware reload may be required.");
            getErrorMap().put(0x00004292, "Laminator: MAB Bootloader mode - Firmware reload may be required.");

            getErrorMap().put(0x00004651, "Ethernet: Open failed.");

            getErrorMap().put(0x00004A39, "WIFI: Open failed.");
            getErrorMap().put(0x00004A3A, "WIFI: Access point missing.");
            getErrorMap().put(0x00004A3B, "WIFI: Link lost.");
            getErrorMap().put(0x00004A3C, "WIFI: Incompatible configuration.");
            getErrorMap().put(0x00004A3D, "WIFI: Association failed.");
            getErrorMap().put(0x00004A3E, "WIFI: COnnection failed.");

            getErrorMap().put(0x00004E21, "Barcode: Reader intialization error.");
            getErrorMap().put(0x00004E22, "Barcode: Invalid/incomplete data read.");
            getErrorMap().put(0x00004E23, "Barcode: No data read.");

            // SDK keys run from 0xFDE9 (65001) to 0xFE05 (65029), plus 0xFFFF. Any code between
            // 0xFE05 and 0xFFFF has no text.
            getErrorMap().put(0x0000FDE9, "SDK: Device not open.");
            getErrorMap().put(0x0000FDEA, "SDK: Device already open.");
            getErrorMap().put(0x0000FDEB, "SDK: Device not available.");
            getErrorMap().put(0x0000FDEC, "SDK: Device not responding.");
            getErrorMap().put(0x0000FDED, "SDK: Bad ZMC response signature.");
            getErrorMap().put(0x0000FDEE, "SDK: Bad ZMC command echo.");
            getErrorMap().put(0x0000FDEF, "SDK: Insufficient data received from device.");
            getErrorMap().put(0x0000FDF0, "SDK: Invalid argument.");
            getErrorMap().put(0x0000FDF1, "SDK: Path to XML element not found.");
            getErrorMap().put(0x0000FDF2, "SDK: XML parse error.");
            getErrorMap().put(0x0000FDF3, "SDK: Empty/Invalid Data structure.");
            getErrorMap().put(0x0000FDF4, "SDK: Buffer overflow.");
            getErrorMap().put(0x0000FDF5, "SDK: Smartcard encoder not available.");
            getErrorMap().put(0x0000FDF6, "SDK: Encryption error.");
            getErrorMap().put(0x0000FDF7, "SDK: Job status error.");
            getErrorMap().put(0x0000FDF8, "SDK: Dual sided printing not supported.");
            getErrorMap().put(0x0000FDF9, "SDK: Unable to obtain exclusive access to device.");
            getErrorMap().put(0x0000FDFA, "SDK: Device in session with another host.");
            getErrorMap().put(0x0000FDFB, "SDK: Invalid device for requested operation.");
            getErrorMap().put(0x0000FDFC, "SDK: Passphrase or security key required for requested operation.");
            getErrorMap().put(0x0000FDFD, "SDK: Memory allocation error.");
            getErrorMap().put(0x0000FDFE, "SDK: No devices found.");
            getErrorMap().put(0x0000FDFF, "SDK: Disconnect error.");
            getErrorMap().put(0x0000FE00, "SDK: Wi-Fi not available.");
            getErrorMap().put(0x0000FE01, "SDK: Invalid media for requested operation.");
            getErrorMap().put(0x0000FE02, "SDK: Requested operation timed out.");
            getErrorMap().put(0x0000FE03, "SDK: Write data error.");
            getErrorMap().put(0x0000FE04, "SDK: Requested operation not supported.");
            getErrorMap().put(0x0000FE05, "SDK: Barcode reader is not available.");
            // 0xFFFF equals 65535, the value of zZMCErrUnexpected.
            getErrorMap().put(0x0000FFFF, "SDK: Unexpected error.");



    }

    /**
     * Returns the live shared map, not a copy. A change made through it is seen by every caller
     * and by every later constructor.
     */
    public static Map<Integer, String> getErrorMap() {
            return errorMap;
    }

    /**
     * Replaces the map for the whole class, and the given map is used as it is. If it is empty,
     * the next constructor fills it in place. If it is read-only and empty, that fill throws
     * UnsupportedOperationException. If it is non-empty, the constructor leaves it alone, so it
     * must already hold every code callers will look up. Passing null makes the next constructor
     * throw NullPointerException.
     */
    public static void setErrorMap(Map<Integer, String> errorMap) {
            ZMTError.errorMap = errorMap;
    }
}
