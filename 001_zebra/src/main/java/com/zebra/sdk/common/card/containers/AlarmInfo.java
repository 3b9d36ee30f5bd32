/*
 * Holds one alarm as a description text and its numeric value.
 */
package com.zebra.sdk.common.card.containers;

public class AlarmInfo {
    public String description;
    public int value;
}
