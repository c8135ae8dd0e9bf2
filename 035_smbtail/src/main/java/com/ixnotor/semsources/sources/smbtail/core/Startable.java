/*
 * Runs the abstract run method on a named daemon thread that can be stopped and started again.
 * stop sets a flag, records the thread and interrupts it, and run is expected to poll shouldStop.
 * The recorded set lets a thread from before a restart still see that it must stop after start
 * resets the flag.
 */
package com.ixnotor.semsources.sources.smbtail.core;

import com.ixnotor.frameworks.util.Utils;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class Startable implements Runnable, IStartable {
	
	private Thread _thread;
	protected volatile String _threadName;
	protected volatile boolean _stopThread = false;
	/**
	 * Weak keys let finished threads be garbage collected.
	 */
	private final Set<Thread> _stoppedThreads =
			Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<Thread, Boolean>()));
	
	protected Startable(String threadName) {
		
		Utils.throwIAEIfNull(threadName, "threadName");
		_threadName = threadName;

	}
	
	synchronized public void start() {
		// An interrupted or dead thread may be replaced; only a live, uninterrupted one blocks
		// start.
		if(null != _thread &&
				!_thread.isInterrupted() &&
				_thread.isAlive() ) {
			throw new IllegalStateException("Thread already started.");
		}	
		_thread = new Thread(this);
		_thread.setName(_threadName);
		_thread.setDaemon(true);
		this._stopThread = false;
		_thread.start();
	}
	
	synchronized public void stop(){
		if(null != _thread) {
			_stopThread = true;
			_stoppedThreads.add(_thread);
			_thread.interrupt();
			_thread = null;
		} 
		else {
			throw new IllegalStateException("Thread not started.");
		}
	}
	
	public String getName() {
		return _threadName;
	}
	
	abstract public void run();
	
	public boolean shouldStop() {
		return this._stopThread || _stoppedThreads.contains(Thread.currentThread());
	}
}
