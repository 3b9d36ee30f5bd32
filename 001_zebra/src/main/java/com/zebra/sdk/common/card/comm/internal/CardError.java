/*
 * An exception that also works as a mutable error record: callers fill in the method name, numeric
 * code and description through the setters or the ERRSET helpers, and read them back with the
 * getters. ERRSET_ID takes its description from ZMTError.errorMap for the given code. clear resets
 * the code to 0 and the description to an empty string but keeps the method name.
 */
package com.zebra.sdk.common.card.comm.internal;

public class CardError extends Exception {

	private static final long serialVersionUID = 5363316355206449901L;
	private String method;
	private int errorCode;
	private String desc;
	private String devName;
	
	
	
	public CardError(){
		
	}
	
	public CardError(String methodName){
		
		this.setMethod(methodName);
	}
	
	public void clear(){
		
		this.setID(0);
	    this.setDesc("");
	}
	
	public void ERRSET(String methodName, int errorCode){
		this.setMethod(methodName);
		this.setID(errorCode);
		
	}
	
	public void ERRSET_DESC(int errorCode, String desc){
		this.setID(errorCode);
		this.setDesc(desc);
		
	}
	
	public void ERRSET_DESC(String methodName, int errorCode, String desc){
		this.setMethod(methodName);
		this.setID(errorCode);
		this.setDesc(desc);
		
	}
	
	public void ERRSET_ID(int errorCode){
		this.setID(errorCode);
		this.setDesc(ZMTError.errorMap.get(errorCode));
		
	}
	
	public String getDesc() {
		return desc;
	}

	public int getID() {
		return errorCode;
	}
	
	public String getMethod(){
		return method;
	}
	
	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setDeviceName(String devName) {
		this.devName = devName;
	}
	
	public void setID(int errorCode) {
		this.errorCode = errorCode;
	}
	
	public void setMethod(String method){
		this.method = method;
	}
	
	
}
