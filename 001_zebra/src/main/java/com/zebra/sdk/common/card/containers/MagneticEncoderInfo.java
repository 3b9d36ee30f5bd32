/*
 * Holds the magnetic encoder's head type and stripe location as text.
 */
package com.zebra.sdk.common.card.containers;

public class MagneticEncoderInfo {
    public String headType;
    public String stripeLocation;
}
