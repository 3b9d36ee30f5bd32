package com.zebra.sdk.common.card.mutex.internal;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.comm.internal.CardError;
import com.zebra.sdk.common.card.comm.internal.ZMTError;
import com.zebra.sdk.common.card.utilities.internal.Debug;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.Locale;

/**
 * This class implements a shared mutual exclusion context. 
 * This is intended to share a mutually excluded context on local process 
 * and other processes on the physical machine.
 *
 */
public class Mutex {

	private final String defMutexName = "Global_Mutex";
	/**
	 * Time allowed to acquire the lock, in milliseconds: 30 * 1000 = 30 seconds.
	 */
	private final int LOCK_TIMEOUT = 30*1000;
	private FileLock fileLock = null;
	private File file = null;
	
	/**
	 * All processes on the machine use the same directory, so the same name maps to the same lock
	 * file.
	 */
	private static File lockTempDir = new File(System.getProperty("java.io.tmpdir") + File.separator + "zebra_card_mutex_locks");
	
	static {
		try {
			if (!lockTempDir.exists())
				lockTempDir.mkdir();
			
			// The directory is made readable by all users, and writable by all users off Windows,
			// so processes of other users can open the lock files.
			lockTempDir.setReadable(true, false);
			
			if (!System.getProperty("os.name").toLowerCase(Locale.US).contains("windows"))
				lockTempDir.setWritable(true, false);
		} catch (Exception e) {
			// Setup failures are only logged. Class loading continues.
			Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
		} 
	}
	
	private RandomAccessFile randomAccessFile = null;
	
	/**
	 * Constructor with name.
	 * 
	 * @param name - mutex named.
	 */
	public Mutex(String name) {
		init();
		// An empty name falls back to the shared default. A null name throws NullPointerException.
		if (name.isEmpty())
			name = defMutexName;
		
		// Slashes would create subdirectories, so "a/b" becomes the file "a_b.lock".
		String fileName = name.replace('/', '_');
		
		
		file = new File(lockTempDir, fileName + ".lock");
		file.setReadable(true, false);
		
		if (!System.getProperty("os.name").toLowerCase(Locale.US).contains("windows"))
			file.setWritable(true, false);
	}
	
	private OnShuttingDown onShuttingDown;
	private class OnShuttingDown extends Thread {
		private Mutex mutex;
		
		@Override
		public void run() {
			mutex.unlock();
		}
		
		public void setMutex(Mutex mutex) {
			this.mutex = mutex;
		}
	}
	
	/**
	 * The hook releases the lock if the JVM exits while it is held. Runtime keeps the instance
	 * reachable until shutdown.
	 */
	private void init() {
		try {
			onShuttingDown = new OnShuttingDown();
			onShuttingDown.setMutex(this);
			Runtime.getRuntime().addShutdownHook(onShuttingDown);
		} catch (Exception e) {
			Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
		}
	}
	
	/**
	 * A lock that cannot be had in time means the printer's connection is busy elsewhere.
	 */
	public boolean lock() throws ConnectionException {
		try {
			return lock(LOCK_TIMEOUT);
		} catch (CardError e) {
			throw new ConnectionException(e.getDesc(), e);
		}
	}

	/**
	 * This instance's monitor is held here, and wait() releases it so unlock() can run and notify.
	 */
	private synchronized boolean lock(int timeout) throws CardError {
		CardError e = new CardError();
		try {
			long maxWaitMs = System.currentTimeMillis() + timeout;
			while (fileLock != null) {
				if (System.currentTimeMillis() < maxWaitMs) {
					// Wait until unlock() releases the lock held by this mutex.
					wait(Math.max(1, maxWaitMs - System.currentTimeMillis()));
				} else {
					break;
				}
			}
			
			if (fileLock == null) {
				// Lock a portion of the file for this mutex.
				randomAccessFile = new RandomAccessFile(file, "rw");
				// tryLock polls every 10 ms until the deadline instead of blocking, so the timeout
				// applies.
				FileChannel channel = randomAccessFile.getChannel();
				
				while (System.currentTimeMillis() < maxWaitMs) {
					try {
						fileLock = channel.tryLock();
						if (fileLock != null) 
							break;
					} catch (OverlappingFileLockException ee) {
						// The file is already locked within this process; wait for it to be released.
						wait(10);	
					}
					Thread.sleep(10);
				}
				
				// The deadline passed without a lock. This is reported as error 65017.
				if (fileLock == null) {
					e.ERRSET_DESC(65017, ZMTError.errorMap.get(65017));
					throw e;
				}
			} else {
				e.ERRSET_DESC(65017, ZMTError.errorMap.get(65017));
				throw e;
			}
			
		} catch (Exception ee) {
			// Any failure, including an interruption during wait or sleep, is rethrown as error
			// 65017 carrying the exception's message.
			Debug.print(Debug.stackTraceToString(ee), Debug.DataLogType.Error);
			if (fileLock == null && randomAccessFile != null) {
				try {
					randomAccessFile.close();
				} catch (Exception ce) {
					Debug.print(Debug.stackTraceToString(ce), Debug.DataLogType.Error);
				}
			}
			e.ERRSET_DESC(65017, ee.getMessage());
			throw e;
		}
		
		// Reaching this point means a lock was obtained, so this returns true. Failure always
		// throws.
		return fileLock != null;
	}
				
	/**
	 * Does nothing if no lock is held. Otherwise it releases the lock, closes the file and wakes
	 * one thread waiting in lock on this instance.
	 */
	public synchronized void unlock()
	{
		if (fileLock != null) {
			try {
				if (fileLock.isValid())
					fileLock.release();
				fileLock = null;
				randomAccessFile.close();
				notify();
			} catch (Exception e) {
				Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
			} 
		}		
	}
}
