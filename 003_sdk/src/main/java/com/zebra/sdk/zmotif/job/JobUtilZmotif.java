/*
 * Declares device-level job control beside the settings interface: aborting or rejecting a job,
 * reserving and releasing the device, reading a barcode, retrying a smart card and printing a test
 * card. A reservation is an int returned by reserveDevice and passed back to getReservationStatus
 * and releaseDeviceReservation.
 */
package com.zebra.sdk.zmotif.job;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.containers.BarcodeReadInfo;
import com.zebra.sdk.common.card.containers.ReservationInfo;
import com.zebra.sdk.common.card.enumerations.ReservationType;
import com.zebra.sdk.common.card.enumerations.SmartCardType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.settings.SettingsException;

import java.util.concurrent.TimeoutException;

public interface JobUtilZmotif {
    void abort(boolean forceOff) throws ConnectionException, ZebraCardException;
    ReservationInfo getReservationStatus(int reservationID)
            throws ConnectionException, ZebraCardException, ZebraIllegalArgumentException;
    /**
     * Returns the same ReservationInfo type as getReservationStatus, but without needing a
     * reservation ID.
     */
    ReservationInfo isDeviceInSession() throws ConnectionException, ZebraCardException;
    /**
     * The only method here that declares TimeoutException, so a read that gets no answer surfaces
     * as that checked exception.
     */
    BarcodeReadInfo readBarcodeData() throws ConnectionException, SettingsException, ZebraCardException,
            TimeoutException;
    void reject() throws ConnectionException, ZebraCardException;
    void releaseDeviceReservation(int reservationID) throws ConnectionException, ZebraCardException,
            ZebraIllegalArgumentException;
    public void retrySmartCard(SmartCardType type) throws ConnectionException, SettingsException, ZebraCardException,
                                                          ZebraIllegalArgumentException;
    /**
     * The returned int is the ID to hand later to getReservationStatus and
     * releaseDeviceReservation.
     */
    int reserveDevice(ReservationType reservationType) throws ConnectionException, ZebraCardException;
    /**
     * Returns an int and declares ZebraIllegalArgumentException, so pattern or patch line values
     * may be refused.
     */
    int printTestCard(byte pattern, int numPatchLines, boolean bUseOptimized)
            throws ConnectionException, ZebraCardException, ZebraIllegalArgumentException;
}
