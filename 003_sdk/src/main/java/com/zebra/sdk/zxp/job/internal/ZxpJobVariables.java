package com.zebra.sdk.zxp.job.internal;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class provides a set of routines for reading/updating ZXP's job related variables,
 * including job information, job settings, etc.
 */
public class ZxpJobVariables implements Cloneable {
    /** job settings, each entry contains a setting-value pair of print job settings. */
    public Map<String, String> jobSettings = new LinkedHashMap<String, String>();

    /**
     * a class to store print job data, including front and back side data of 5 panels (yellow, magenta,
     * cyan, black and overcoat), and additional information (lengths, monochrome start/end offset), etc.
     */
    public class JobImageData implements Cloneable {
        /**
         * Each panel buffer has its own length field. The two are kept separately, and
         * clearJobImageDataInfo resets both. Buffers start null and are only filled in when
         * assigned outside this class.
         */
        ByteBuffer frontYData = null;
        int frontYDataLen = 0;
        ByteBuffer frontMData = null;
        int frontMDataLen = 0;
        ByteBuffer frontCData = null;
        int frontCDataLen = 0;
        ByteBuffer frontKData = null;
        int frontKDataLen = 0;
        ByteBuffer frontOData = null;
        int frontODataLen = 0;
        ByteBuffer backYData = null;
        int backYDataLen = 0;
        ByteBuffer backMData = null;
        int backMDataLen = 0;
        ByteBuffer backCData = null;
        int backCDataLen = 0;
        ByteBuffer backKData = null;
        int backKDataLen = 0;
        ByteBuffer backOData = null;
        int backODataLen = 0;
        /**
         * Monochrome start and end offsets for each side. Like the lengths, they reset to 0
         * whenever the image data is cleared.
         */
        int frontMonoStartPos = 0;
        int frontMonoEndPos = 0;
        int backMonoStartPos = 0;
        int backMonoEndPos = 0;

        @Override
        public JobImageData clone() {
            JobImageData obj = null;
            try {
                // super.clone() is shallow, so the copy shares the same ByteBuffer objects as the
                // source. If the call throws, the exception is swallowed and null is returned.
                obj = (JobImageData)super.clone();
            } catch (Exception ex) {
                // clone not supported
            }
            return obj;
        }
    }
    /**
     * This is an inner-class instance tied to this object. resetJobVars clears it in place rather
     * than replacing it.
     */
    public JobImageData jobImageData = new JobImageData();

    /** constructor. */
    public ZxpJobVariables() {
        resetJobVars();
    }

    /** Clears the print job data to a known default state. */
    private void clearJobImageDataInfo() {
        if (jobImageData.frontYData != null) {
            // ByteBuffer.clear() only resets position and limit. The bytes stay in place and the
            // buffer is kept for reuse. The null check skips panels that were never allocated.
            jobImageData.frontYData.clear();
        }
        jobImageData.frontYDataLen = 0;
        if (jobImageData.frontMData != null) {
            jobImageData.frontMData.clear();
        }
        jobImageData.frontMDataLen = 0;
        if (jobImageData.frontCData != null) {
            jobImageData.frontCData.clear();
        }
        jobImageData.frontCDataLen = 0;
        if (jobImageData.frontKData != null) {
            jobImageData.frontKData.clear();
        }
        jobImageData.frontKDataLen = 0;
        if (jobImageData.frontOData != null) {
            jobImageData.frontOData.clear();
        }
        jobImageData.frontODataLen = 0;
        if (jobImageData.backYData != null) {
            jobImageData.backYData.clear();
        }
        jobImageData.backYDataLen = 0;
        if (jobImageData.backMData != null) {
            jobImageData.backMData.clear();
        }
        jobImageData.backMDataLen = 0;
        if (jobImageData.backCData != null) {
            jobImageData.backCData.clear();
        }
        jobImageData.backCDataLen = 0;
        if (jobImageData.backKData != null) {
            jobImageData.backKData.clear();
        }
        jobImageData.backKDataLen = 0;
        if (jobImageData.backOData != null) {
            jobImageData.backOData.clear();
        }
        jobImageData.backODataLen = 0;

        jobImageData.frontMonoStartPos = 0;
        jobImageData.frontMonoEndPos = 0;
        jobImageData.backMonoStartPos = 0;
        jobImageData.backMonoEndPos = 0;
    }

    /** clears the job variables to base state. */
    private void clearJobVarsInfo() {
        jobSettings.clear();
    }

    /** resets to a known default state. */
    public void resetJobVars() {
        clearJobVarsInfo();
        // Settings and image data are cleared independently, so the order does not matter.
        clearJobImageDataInfo();
    }

    /** resets print job data to a known default state. */
    public void initJobImageDataInfo() {
        clearJobImageDataInfo();
    }

    /** @return a cloned object. */
    @Override
    public ZxpJobVariables clone() {
        ZxpJobVariables theClone = null;
        try {
            // This is a shallow copy: the clone shares the jobSettings map and the jobImageData
            // object with the original. A reset on either one clears both.
            theClone = (ZxpJobVariables)super.clone();
        } catch (Exception ex) {
            // clone not supported
        }
        return theClone;
    }
}
