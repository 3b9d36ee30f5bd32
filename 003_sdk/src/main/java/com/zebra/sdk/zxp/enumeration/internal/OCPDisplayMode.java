package com.zebra.sdk.zxp.enumeration.internal;

/**
 * Internal use only.
 * <p>
 * How a ZXP printer shows a message on its operator control panel. The value is the first
 * parameter of the "+DISP" command ("+DISP &lt;mode&gt; &lt;line&gt; &lt;length&gt; &lt;text&gt;").
 */
public enum OCPDisplayMode {
    Normal  (0),
    Blink   (1),
    Scroll  (2),
    ;

    /**
     * Mode number sent in the "+DISP" command.
     */
    private int value;

    OCPDisplayMode(int value) {
        this.value = value;
    }

    /**
     * Gets the mode number sent in the "+DISP" command.
     * @return 0 for normal, 1 for blinking, 2 for scrolling text.
     */
    public int getValue() {
        return value;
    }
}
