package com.zebra.sdk.zmotif.enumerations.internal;

/**
 * <p>
 * Enumerates the device commands that the printer can take.
 */
public enum DeviceCmd {
    /**
     * Command for motor.
     */
    Motor(0),
    /**
     * Command for calibrate.
     */
    Calibrate(1),
    /**
     * Command for doorSensor.
     */
    DoorSensor(2),
    /**
     * Command for fan.
     */
    Fan(3),
    /**
     * Command for clutch.
     */
    Clutch(4),
    /**
     * Command for advance.
     */
    Advance(5),
    /**
     * Command for initialize.
     */
    Initialize(6),
    /**
     * Command for transportation.
     */
    Transportation(7),
    /**
     * Command for engage.
     */
    Engage(8),
    /**
     * Command for disengage.
     */
    Disengage(9),
    /**
     * Command for clean.
     */
    Clean(10),
    /**
     * Command for RF.
     */
    RF(11),
    /**
     * Command for setDefaults.
     */
    SetDefaults(12),
    /**
     * Command for LAM debug mode.
     */
    LamDebugMode(13),
    /**
     * Command for LAM debug command.
     */
    LamDebugCmd(14),
    /**
     * Command for LAM cal top/bottom.
     */
    LamCalTopBottom(15),
    /**
     * Command for LAM cal top.
     */
    LamCalTop(16),
    /**
     * Command for LAM cal bottom.
     */
    LamCalBottom(17),
    /**
     * Command for LAM restore defaults.
     */
    LamRestoreDefaults(18),
    /**
     * Command for LAM save params.
     */
    LamSaveParams(19),
    /**
     * Command for LAM cleaning prep cmd.
     */
    LamCleaningPrep(20),
    /**
     * Command for LAM clean cmd.
     */
    LamClean(21),
    /**
     * Command for LAM cleaning end.
     */
    LamCleaningEnd(22),
    /**
     * Command for card feed sensor.
     */
    CardFeedSensor(23),
    /**
     * Command for lock sensor.
     */
    LockSensor(24),
    /**
     * Command for flipper.
     */
    Flipper(25),
    /**
     * Command for wireless radio.
     */
    WirelessRadio(26),
    /** Command for clearing the reject bin. */
    ClearRejectBin(27),
    /**
     * Command for discover contactless.
     */
    DiscoverSontactless(28),

    /**
     * Command for remove contactless.
     */
    RemoveContactless(29);

    /** The value. */
    private int value;

    /** Constructor.
     *
     * @param value value.
     */
    DeviceCmd(int value) {
        // The code is stored per constant rather than taken from ordinal(), so getValue() is the
        // one to rely on. The codes currently run 0 to 29 without gaps in declaration order, so
        // ordinal() happens to match today. Inserting or reordering a constant would shift
        // ordinal() but leave every getValue() unchanged, so existing codes keep their meaning.
        this.value = value;
    }

    /** Get the value.
     *
     * @return value.
     */
    public int getValue() { return value; }
}
