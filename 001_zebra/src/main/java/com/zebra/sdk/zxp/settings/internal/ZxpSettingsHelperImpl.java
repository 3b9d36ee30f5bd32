/*
 * Implements the ZXP settings helper on top of a ZebraCardPrinter, turning typed values into
 * setting keys from SettingNames and back. The offset, bias, resistance and magnetic encoder reads
 * take two named mutexes, open the connection, fetch one or more Setting objects through
 * ZxpSettings.getSettingById into ParameterInfo containers, and in finally close the device socket
 * and release the locks. ATM mode, prefeed, print optimization and every setter instead go
 * straight through printer.getSettingValue or printer.setSetting with decimal or flag strings. The
 * lock fields atomic and atomic1 are instance state shared by lockMutexes and releaseMutexLocks
 * across those locked reads.
 */
package com.zebra.sdk.zxp.settings.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.comm.internal.CardError;
import com.zebra.sdk.common.card.comm.internal.ZMTError;
import com.zebra.sdk.common.card.containers.MagneticEncoderOffsetInfo;
import com.zebra.sdk.common.card.containers.NetworkInfo;
import com.zebra.sdk.common.card.containers.ParameterInfo;
import com.zebra.sdk.common.card.enumerations.ATMMode;
import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.PrintOptimizationMode;
import com.zebra.sdk.common.card.enumerations.TrackNumber;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.mutex.internal.MutexLock;
import com.zebra.sdk.common.card.printer.ZebraCardPrinter;
import com.zebra.sdk.common.card.settings.internal.SettingsUtil;
import com.zebra.sdk.common.card.utilities.internal.Utilities;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.zxp.comm.internal.Helpers;
import com.zebra.sdk.zxp.comm.internal.ZXPPrn;
import com.zebra.sdk.zxp.printer.internal.ZxpZebraPrinter;
import com.zebra.sdk.zxp.settings.SettingsHelperUtilZxp;

import java.util.HashMap;

public class ZxpSettingsHelperImpl implements SettingsHelperUtilZxp
{

  /**
   * Used by the unlocked getters and all setters, which exchange settings as plain strings.
   */
  private ZebraCardPrinter printer = null;
  /**
   * Its toString and simple name build the mutex names, and the locked reads open it after
   * locking.
   */
  private final Connection connection;
  /**
   * Only used to close the socket in each locked read's finally block.
   */
  private ZXPPrn           devPrinter = null;
  private Helpers          helpers  = null;
  /**
   * Held as SettingsUtil and cast to ZxpSettings at each use to reach getSettingById and
   * getAllSettings.
   */
  private SettingsUtil     settings = null;

  /**
   * Both are null while no lock is held; releaseMutexLocks unlocks and clears whichever is set.
   */
  private MutexLock        atomic   = null;
  private MutexLock        atomic1  = null;

  /**
   * pPrinter must be a ZxpZebraPrinter, or the casts below throw ClassCastException. The
   * connection, device printer, helpers and settings are captured once here.
   */
  public ZxpSettingsHelperImpl(ZebraCardPrinter pPrinter)
  {
    this.printer = pPrinter;
    this.connection = pPrinter.getConnection();
    this.devPrinter = ((ZxpZebraPrinter) pPrinter).getZxpPrinter();
    this.helpers = ((ZxpZebraPrinter) pPrinter).getHelpers();
    this.settings = ((ZxpZebraPrinter) pPrinter).getSettings();
  }

  /**
   * The name ends in connection.toString(), so helpers whose connections print the same string use
   * the same named mutex.
   */
  private void SYMBOLIC_LOCK() throws ConnectionException
  {
    // Lock Global Printer Mutex
    atomic1 = new MutexLock("Global_ZXP3-Mutex-" + connection.toString());
  }

  /**
   * Unlike the global mutex, this name is built from getSimpleConnectionName rather than toString.
   */
  private void ATOMIC_OPERATION() throws ConnectionException
  {
    // Global AtomicOperation Mutex
    atomic = new MutexLock("Global_ZXP3-AtomicOperation-" + connection.getSimpleConnectionName());
  }

  /**
   * Calls to lock the SYMBOLIC LOCK AND ATOMIC_OPERATION
   * 
   * @throws ConnectionException
   */
  void lockMutexes() throws ConnectionException
  {
    // The global mutex is taken first; if ATOMIC_OPERATION then throws, atomic1 stays set and the
    // caller's finally still releases it.
    SYMBOLIC_LOCK();
    ATOMIC_OPERATION();
  }

  private void releaseMutexLocks()
  {
    // The null checks let release run after a partial or failed lockMutexes, and clearing each
    // field stops a second call from unlocking the same lock twice.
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
   * Pattern shared by the locked reads: lock, open, then read one setting into a fresh
   * ParameterInfo. A ConnectionException is reported by its message as a SettingsException.
   */
  @Override
  public ParameterInfo getHeadResistance() throws SettingsException, ConnectionException
  {
    // The CardError, named after the method, is handed to getSettingById for it to use while
    // reading the setting.
    CardError pZmtError = new CardError("getHeadResistance");
    ParameterInfo parameterInfo = new ParameterInfo();
    try
    {
      lockMutexes();
      // The connection is opened only after both locks are held, and closed through devPrinter in
      // finally.
      connection.open();
      Setting lresistance = ((ZxpSettings) settings).getSettingById(SettingNames.PRINTHEAD_RESISTANCE, pZmtError);

      // Fills parameterInfo in place; the return value is ignored here, while
      // getMagneticEncoderOffsets stores it.
      Utilities.settingToParameterInfo(parameterInfo, lresistance);

      return parameterInfo;
    }
    catch (ConnectionException e)
    {
      throw new SettingsException(e.getMessage());
    }
    finally
    {
      // Ensure the connection is always closed.
      devPrinter.closeSocket();
      // The socket is closed before the locks are released, so the next lock holder does not find
      // this connection still open.
      releaseMutexLocks();
    }
  }

  /**
   * Not declared in SettingsHelperUtilZxp, so it is reachable only through this class. It returns the
   * mag X offset plus one start sentinel correction per track.
   */
  public MagneticEncoderOffsetInfo getMagneticEncoderOffsets() throws SettingsException, ConnectionException
  {
    CardError pZmtError = new CardError("getMagneticEncoderOffsets");
    MagneticEncoderOffsetInfo pMagneticEncoderOffsetInfo = new MagneticEncoderOffsetInfo();
    // The map is filled below with exactly three entries, keyed Track1, Track2 and Track3.
    pMagneticEncoderOffsetInfo.startSentinel = new HashMap<TrackNumber, ParameterInfo>();

    try
    {
      lockMutexes();
      connection.open();
      // A ZebraCardException from any step in this block is rethrown as a SettingsException
      // carrying only its message.
      helpers.checkForMag(pZmtError);

      pMagneticEncoderOffsetInfo.xOffset = new ParameterInfo();
      // The xOffset field is read from the MAG_X_OFFSET key; MAG_QUIET_ZONE is not read by this
      // method.
      Setting lquietZone = ((ZxpSettings) settings).getSettingById(SettingNames.MAG_X_OFFSET, pZmtError);
      Utilities.settingToParameterInfo(pMagneticEncoderOffsetInfo.xOffset, lquietZone);

      ParameterInfo lStartSenT1 = new ParameterInfo();
      Setting lStart1 = ((ZxpSettings) settings).getSettingById(SettingNames.MAG_TRACK_1_START_SENTINEL_POSITION,
          pZmtError);
      // Each track gets its own ParameterInfo, and the value stored is whatever
      // settingToParameterInfo returns for it.
      pMagneticEncoderOffsetInfo.startSentinel.put(TrackNumber.Track1,
          Utilities.settingToParameterInfo(lStartSenT1, lStart1));

      ParameterInfo lStartSenT2 = new ParameterInfo();
      Setting lStart2 = ((ZxpSettings) settings).getSettingById(SettingNames.MAG_TRACK_2_START_SENTINEL_POSITION,
          pZmtError);
      pMagneticEncoderOffsetInfo.startSentinel.put(TrackNumber.Track2,
          Utilities.settingToParameterInfo(lStartSenT2, lStart2));

      ParameterInfo lStartSenT3 = new ParameterInfo();
      Setting lStart3 = ((ZxpSettings) settings).getSettingById(SettingNames.MAG_TRACK_3_START_SENTINEL_POSITION,
          pZmtError);
      pMagneticEncoderOffsetInfo.startSentinel.put(TrackNumber.Track3,
          Utilities.settingToParameterInfo(lStartSenT3, lStart3));

      return pMagneticEncoderOffsetInfo;
    }
    catch (ZebraCardException e)
    {
      throw new SettingsException(e.getMessage());
    }
    catch (ConnectionException e)
    {
      throw new SettingsException(e.getMessage());
    }
    finally
    {
      // Ensure the connection is always closed.
      devPrinter.closeSocket();
      releaseMutexLocks();
    }

  }

  @Override
  public NetworkInfo getNetworkParameters() throws SettingsException
  {
    NetworkInfo pNetworkInfo = new NetworkInfo();
    // No mutex or connection open here: all settings are fetched at once and NetworkParametersUtil
    // copies the wired network values into the container.
    NetworkParametersUtil.populateNetworkInfo(pNetworkInfo, ((ZxpSettings) settings).getAllSettings());
    return pNetworkInfo;
  }

  @Override
  public ATMMode getATMMode() throws SettingsException
  {
    try
    {
      // The value is decimal text, e.g. "2" parses to 2 and ATMMode.fromInteger maps it;
      // setATMMode writes the same form from getValue().
      Integer lai = Integer.parseInt(printer.getSettingValue(SettingNames.ATM_MODE));
      return ATMMode.fromInteger(lai.intValue());
    }
    catch (ConnectionException e)
    {
      throw new SettingsException(e.getMessage());
    }
    catch (ZebraIllegalArgumentException e)
    {
      throw new SettingsException(e.getMessage());
    }
  }

  @Override
  public ParameterInfo getEndCardOffset() throws SettingsException, ConnectionException
  {
    CardError pZmtError = new CardError("getEndCardOffset");
    ParameterInfo eco = new ParameterInfo();

    try
    {
      lockMutexes();
      connection.open();
      // Same lock, open, read, close and release sequence as getHeadResistance, for the end of
      // print offset key.
      Setting lliendOfCardOffset = ((ZxpSettings) settings).getSettingById(SettingNames.END_OF_CARD_OFFSET, pZmtError);
      Utilities.settingToParameterInfo(eco, lliendOfCardOffset);

      return eco;
    }
    catch (ConnectionException e)
    {
      throw new SettingsException(e.getMessage());
    }
    finally
    {
      // Ensure the connection is always closed.
      devPrinter.closeSocket();
      releaseMutexLocks();
    }
  }

  @Override
  public ParameterInfo getMonochromeBias() throws SettingsException, ConnectionException
  {
    CardError pZmtError = new CardError("getMonochromeBias");
    ParameterInfo parameterInfo = new ParameterInfo();

    try
    {
      lockMutexes();
      connection.open();

      Setting lcmonochromeBias = ((ZxpSettings) settings).getSettingById(SettingNames.MONOCHROME_BIAS, pZmtError);

      Utilities.settingToParameterInfo(parameterInfo, lcmonochromeBias);

      return parameterInfo;
    }
    catch (ConnectionException e)
    {
      throw new SettingsException(e.getMessage());
    }
    finally
    {
      // Ensure the connection is always closed.
      devPrinter.closeSocket();
      releaseMutexLocks();
    }
  }

  @Override
  public ParameterInfo getXOffset(CardSide side) throws SettingsException, ConnectionException
  {
    CardError pZmtError = new CardError("getXOffset");
    ParameterInfo parameterInfo = new ParameterInfo();

    try
    {
      lockMutexes();
      connection.open();

      String xoffset = "";

      // Any side other than Front, including null since == cannot throw, selects the back key.
      if (side == CardSide.Front)
      {
        xoffset = SettingNames.X_OFFSET_FRONT;
      }
      else
      {
        xoffset = SettingNames.X_OFFSET_BACK;
      }

      Setting lxoffset = ((ZxpSettings) settings).getSettingById(xoffset, pZmtError);
      Utilities.settingToParameterInfo(parameterInfo, lxoffset);

      return parameterInfo;

    }
    catch (ConnectionException e)
    {
      throw new SettingsException(e.getMessage());
    }
    finally
    {
      // Ensure the connection is always closed.
      devPrinter.closeSocket();
      releaseMutexLocks();
    }
  }

  @Override
  public ParameterInfo getYOffset(CardSide side) throws SettingsException, ConnectionException
  {
    CardError pZmtError = new CardError("getYOffset");
    ParameterInfo parameterInfo = new ParameterInfo();

    try
    {
      lockMutexes();
      connection.open();

      String xoffset = "";

      // As in getXOffset, anything but Front reads the back Y offset key.
      if (side == CardSide.Front)
      {
        xoffset = SettingNames.Y_OFFSET_FRONT;
      }
      else
      {
        xoffset = SettingNames.Y_OFFSET_BACK;
      }
      Setting lyoffset = ((ZxpSettings) settings).getSettingById(xoffset, pZmtError);

      Utilities.settingToParameterInfo(parameterInfo, lyoffset);

      return parameterInfo;
    }
    catch (ConnectionException e)
    {
      throw new SettingsException(e.getMessage());
    }
    finally
    {
      // Ensure the connection is always closed.
      devPrinter.closeSocket();
      releaseMutexLocks();
    }
  }

  @Override
  public boolean isCardPrefeed() throws SettingsException
  {
    try
    {
      // Only the exact string "1" counts as prefeed on; "0" or any other value gives false,
      // matching the "1"/"0" that setCardPrefeed writes.
      return printer.getSettingValue(SettingNames.PREFEED_MODE).equals("1");
    }
    catch (ConnectionException e)
    {
      throw new SettingsException(e.getMessage());
    }
    catch (ZebraIllegalArgumentException e)
    {
      throw new SettingsException(e.getMessage());
    }
  }

  @Override
  public void setATMMode(ATMMode atmvalue) throws SettingsException
  {
    // These setters take no mutex and do not open the connection themselves; the work is left to
    // printer.setSetting.
    printer.setSetting(SettingNames.ATM_MODE, Integer.toString(atmvalue.getValue()));
  }

  @Override
  public void setCardPrefeed(boolean prefeedcard) throws SettingsException
  {
    printer.setSetting(SettingNames.PREFEED_MODE, (prefeedcard == true ? "1" : "0"));
  }

  @Override
  public void setEndCardOffset(int endcardoffset) throws SettingsException
  {
    printer.setSetting(SettingNames.END_OF_CARD_OFFSET, Integer.toString(endcardoffset));
  }

  @Override
  public void setMonochromeBias(int mbs) throws SettingsException
  {
    printer.setSetting(SettingNames.MONOCHROME_BIAS, Integer.toString(mbs));
  }

  @Override
  public void setXOffset(CardSide side, int xoffset) throws SettingsException
  {
    String axoffset = "";

    // Same Front versus back choice as getXOffset, so a non-Front side writes the back offset.
    if (side == CardSide.Front)
    {
      axoffset = SettingNames.X_OFFSET_FRONT;
    }
    else
    {
      axoffset = SettingNames.X_OFFSET_BACK;
    }

    printer.setSetting(axoffset, Integer.toString(xoffset));
  }

  @Override
  public void setYOffset(CardSide side, int yoffset) throws SettingsException
  {
    String ayoffset = "";

    if (side == CardSide.Front)
    {
      ayoffset = SettingNames.Y_OFFSET_FRONT;
    }
    else
    {
      ayoffset = SettingNames.Y_OFFSET_BACK;
    }

    printer.setSetting(ayoffset, Integer.toString(yoffset));
  }

  @Override
  public void setPrintOptimizationMode(PrintOptimizationMode optimizationSetting) throws SettingsException
  {
    // Only Damu printers accept this setting; others get a SettingsException whose text comes from
    // ZMTError's map, as in getPrintOptimizationMode.
    if (helpers.isDamuPrinter())
    {
      // The mode is written with toString and read back with PrintOptimizationMode.fromString, so
      // those two must stay matched.
      printer.setSetting(SettingNames.PRINT_OPTIMIZATION, optimizationSetting.toString());
    }
    else
    {
      throw new SettingsException((String) ZMTError.getErrorMap().get(65019));
    }

  }

  @Override
  public PrintOptimizationMode getPrintOptimizationMode() throws SettingsException
  {
    try
    {
      if (helpers.isDamuPrinter())
      {
        return PrintOptimizationMode.fromString(printer.getSettingValue(SettingNames.PRINT_OPTIMIZATION));
      }
      else
      {
        // This SettingsException is not caught by either catch below and reaches the caller
        // unchanged.
        throw new SettingsException((String) ZMTError.getErrorMap().get(65019));
      }
    }
    catch (ConnectionException e)
    {
      throw new SettingsException(e.getMessage());
    }
    catch (ZebraIllegalArgumentException e)
    {
      throw new SettingsException(e.getMessage());
    }
  }

}
