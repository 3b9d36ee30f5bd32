package com.zebra.sdk.common.card.job.template.internal;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the ordered and unordered template print data, keyed by an integer.
 */
public class TemplatePrintData {
    /**
     * HashMap iteration does not follow key order, so sort the keys where print order matters.
     */
    public Map<Integer, Object> orderedData = new HashMap<Integer, Object>();
    public Map<Integer, Object> unorderedData = new HashMap<Integer, Object>();
}
