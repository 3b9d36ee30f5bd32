package com.zebra.sdk.common.card.containers;

/**
 * Values are typed as Object, so callers must cast them to the type they expect.
 */
public class ParameterInfo {
    public Object value;
    public Object minValue;
    public Object maxValue;
}
