package com.zebra.sdk.common.card.containers;

/**
 * Values are typed as Object, so callers must cast them to the type they expect.
 */
public class ParameterInfo {
    public Object value;
    /**
     * Lower end of the setting range (Integer or Double, from the setting's "min-max" range).
     */
    public Object minimumValue;
    /**
     * Upper end of the setting range (Integer or Double, from the setting's "min-max" range).
     */
    public Object maximumValue;
}
