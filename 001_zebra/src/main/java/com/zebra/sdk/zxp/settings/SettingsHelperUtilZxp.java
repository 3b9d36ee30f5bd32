package com.zebra.sdk.zxp.settings;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.containers.NetworkInfo;
import com.zebra.sdk.common.card.containers.ParameterInfo;
import com.zebra.sdk.common.card.enumerations.ATMMode;
import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.PrintOptimizationMode;
import com.zebra.sdk.settings.SettingsException;

/**
 * Every read and write here reports failure only as a checked SettingsException. The side-aware
 * offsets take a CardSide to choose between the front and back value. The print optimization get
 * and set may also fail when the printer does not support that setting. Each read that returns
 * ParameterInfo carries one setting. Each set method writes one value and returns nothing, so a
 * caller that needs the value the printer actually stored must read it back.
 */
public interface SettingsHelperUtilZxp
{

  /**
   * Gets the Print Optimization setting.
   * 
   * @return the Print Optimization setting
   * @throws SettingsException
   *           if there is an error getting the Print Optimization setting or the printer does not
   *           support it.
   */
  PrintOptimizationMode getPrintOptimizationMode() throws SettingsException;

  /**
   * Gets the automatic transfer mode setting.
   * 
   * @return the current ATM mode
   * @throws SettingsException
   *           if there is an error getting the ATM mode.
   */
  public ATMMode getATMMode() throws SettingsException;

  /**
   * Gets the current end card offset.
   * 
   * @return the current end card offset.
   * @throws SettingsException
   *           if there is an error getting the end card offset.
   */
  public ParameterInfo getEndCardOffset() throws SettingsException, ConnectionException;

  /**
   * Gets the current monochrome bias setting.
   * 
   * @return the current monochrome bias.
   * @throws SettingsException
   *           if there is an error getting the monochrome bias setting
   */
  public ParameterInfo getMonochromeBias() throws SettingsException, ConnectionException;

  /**
   * Gets the current X-axis offset.
   * 
   * @param side
   *          The card side of the setting.
   * @return the current X-axis offset
   * @throws SettingsException
   *           if there is an error getting the X-axis offset.
   */
  public ParameterInfo getXOffset(CardSide side) throws SettingsException, ConnectionException;

  /**
   * Gets the current Y-axis offset.
   * 
   * @param side
   *          The card side of the setting.
   * @return the current Y-axis offset
   * @throws SettingsException
   *           if there is an error getting the y-axis offset.
   */
  public ParameterInfo getYOffset(CardSide side) throws SettingsException, ConnectionException;

  /**
   * Is the card prefed before being ejected?
   * 
   * @return true if the card is prefed, false otherwise.
   * @throws SettingsException
   *           if there is an error determining if the card is prefed.
   */
  public boolean isCardPrefeed() throws SettingsException;

  /**
   * Sets the automatic transfer mode setting.
   * 
   * @param atmvalue
   *          the new ATMMode.
   * @throws SettingsException
   *           if there is an error setting the new ATM mode.
   */
  public void setATMMode(ATMMode atmvalue) throws SettingsException;

  /**
   * Sets the card prefeed setting.
   * 
   * @param prefeedcard
   *          true if the card should be prefed, false otherwise.
   * @throws SettingsException
   *           if there is an error setting card prefeed.
   */
  public void setCardPrefeed(boolean prefeedcard) throws SettingsException;

  /**
   * Sets the end card offset.
   * 
   * @param endcardoffset
   *          the new end card offset.
   * @throws SettingsException
   *           if there is an error setting the end card offset.
   */
  public void setEndCardOffset(int endcardoffset) throws SettingsException;

  /**
   * Sets the monochrome bias.
   * 
   * @param mbs
   *          the new monochrome bias.
   * @throws SettingsException
   *           if there is an error setting the monochrome bias.
   */
  public void setMonochromeBias(int mbs) throws SettingsException;

  /**
   * Sets the X-direction offset.
   * 
   * @param side
   *          The card side of the setting.
   * @param xoffset
   *          the new X-Direction offset.
   * @throws SettingsException
   *           if there is an error setting the X-direction offset.
   */
  public void setXOffset(CardSide side, int xoffset) throws SettingsException;

  /**
   * Sets the Y-direction offset.
   * 
   * @param side
   *          The card side of the setting.
   * @param yoffset
   *          the new Y-Direction offset.
   * @throws SettingsException
   *           if there is an error setting the Y-Direction offset
   */
  public void setYOffset(CardSide side, int yoffset) throws SettingsException;

  /**
   * @return the network info of the wired ethernet connection
   * @throws SettingsException
   */
  public NetworkInfo getNetworkParameters() throws SettingsException;

  /**
   * @return the printhead resistance parameter info
   * @throws SettingsException
   */
  public ParameterInfo getHeadResistance() throws SettingsException, ConnectionException;

  /**
   * Sets the print optimization mode.
   * 
   * @param optimizationSetting
   *          the new PrintOptimizationMode
   * @throws SettingsException
   *          if there is a problem setting the PrintOptimizationMode or the printer does not
   *          support it.
   */
  public void setPrintOptimizationMode(PrintOptimizationMode optimizationSetting) throws SettingsException;

}
