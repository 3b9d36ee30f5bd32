/*
 * Mutex that locks at construction: success or ConnectionException; no-argument form uses
 * Global_Lock.
 */
package com.zebra.sdk.common.card.mutex.internal;

import com.zebra.sdk.comm.ConnectionException;

public class MutexLock extends Mutex {
	static private String defMutexLockName = "Global_Lock";
	
	MutexLock() throws ConnectionException {
		super(defMutexLockName);
		
		lock();
	}
	
	public MutexLock(String name) throws ConnectionException {
		super(name);
		
		lock();
	}
}
