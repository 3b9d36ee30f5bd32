package com.zebra.sdk.common.card.mutex.internal;

import com.zebra.sdk.common.card.comm.internal.Error;

/**
 * Both constructors acquire the lock, so the caller must call unlock().
 */
public class MutexLock extends Mutex {
	static private String defMutexLockName = "Global_Lock";
	
	MutexLock() throws Error {
		super(defMutexLockName);
		
		lock();
	}
	
	public MutexLock(String name) throws Error {
		super(name);
		
		lock();
	}
}
