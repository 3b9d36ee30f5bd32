/*
 * Holds the state of one card print job: a map of named job settings kept in insertion order, and
 * a nested holder of front and back image buffers, one per colour panel, each with a length and
 * with mono start and end positions. The constructor resets everything, and two public methods
 * reset either the image data alone or both parts. Cloning at either level is shallow, so copies
 * share buffers and the settings map with the object they came from.
 */
package com.zebra.sdk.zxp.job.internal;

import com.zebra.sdk.zxp.common.internal.Debug;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
*
*
* Used internally by ZxpJob classes.
*
*/

public class JobVariables implements Cloneable {

	/**
	 * Create ImageData-related Object that stores Images information
	 */
	public class JobImageData implements Cloneable {
		
		/**
		 * Each plane buffer pairs with a length field; a buffer stays null until assigned
		 * elsewhere, so readers must check for null before use.
		 */
		ByteBuffer frontYData;
		int frontYDataLen;

		ByteBuffer frontMData;
		int frontMDataLen;

		ByteBuffer frontCData;
		int frontCDataLen;

		ByteBuffer frontKData;
		int frontKDataLen;

		ByteBuffer frontOData;
		int frontODataLen;

		ByteBuffer backYData;
		int backYDataLen;

		ByteBuffer backMData;
		int backMDataLen;

		ByteBuffer backCData;
		int backCDataLen;

		ByteBuffer backKData;
		int backKDataLen;

		ByteBuffer backOData;
		int backODataLen;

		int frontMonoStartPos;
		int frontMonoEndPos;

		int backMonoStartPos;
		int backMonoEndPos;
		
		@Override	
		public JobImageData clone(){
			JobImageData o = null;
		    try {
		        // super.clone copies fields shallowly, so the clone refers to the same ByteBuffer
		        // objects, and clearing one through either object affects both; on failure the
		        // error is logged and null is returned.
		        o = (JobImageData) super.clone();
		    } catch(Exception e){
		    	Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
		    }
		    return o;
		}
	}

	public JobVariables() {
		// Field initializers run before the constructor body, so jobSettings and jobImageData
		// already exist when this reset runs.
		resetJobVars();
		
	}
		
	/**
	 * Job setting stores Job-variables or Job-settings in a Map [ e.g. key="Smartcard", Value="Y" ]
	 * A LinkedHashMap is used, which keeps the insertion order of the keys.
	 */
	public Map<String, String> jobSettings = new LinkedHashMap<String, String>();
	public JobImageData jobImageData = new JobImageData();
	
	private void clearJobImageDataInfo() {

		if(jobImageData.frontYData != null) {
		    // clear() only sets position to 0 and limit to capacity; the bytes and the buffer
		    // itself are kept for reuse.
		    jobImageData.frontYData.clear();
		}
		jobImageData.frontYDataLen = 0;

		if(jobImageData.frontMData != null) {
		    jobImageData.frontMData.clear();
		}
		jobImageData.frontMDataLen = 0;

		if(jobImageData.frontCData != null) {
		    jobImageData.frontCData.clear();
		}
		jobImageData.frontCDataLen = 0;

		if(jobImageData.frontKData != null) {
		    jobImageData.frontKData.clear();
		}
		jobImageData.frontKDataLen = 0;

		if(jobImageData.frontOData != null) {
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
	
	private void clearJobVarsInfo() {
		// Empties the existing map instance rather than replacing it, so any shallow clone sharing
		// it is emptied too.
		jobSettings.clear();
	}
	
	/**
	 * Method initializes all the image-related attributes - [buffers]
	 * Existing buffers are cleared and all lengths and mono positions are reset to zero.
	*/
	public void initJobImageDataInfo(){
		// Leaves jobSettings untouched, unlike resetJobVars.
		clearJobImageDataInfo();
	}

	/**
	 * Method resets/clears all job-related attributes - [buffers and job-settings]
	*/
	public void resetJobVars() {
		
		clearJobVarsInfo();
		clearJobImageDataInfo();
	}
	
	@Override
	public JobVariables clone() {
	    JobVariables o = null;
	    try {
	        // The clone shares jobSettings and jobImageData with this object, so resetting either
	        // one clears both.
	        o = (JobVariables) super.clone();
	    } catch (Exception e) {
	    	Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
	    }
	    return o;
	}

}
