package com.ixnotor.semsources.sources.windowsbase;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * An object that starts on it's own thread, can be stopped, and who's work starts/stops on the thread to which
 * the object is assigned.
 *
 */
public abstract class Startable implements Runnable, IStartable {

    /** Flag to cause running thread to exit. **/
    protected volatile boolean _stopThread = false;

    /** Name for the thread this implementation is running on. */
    protected volatile String _threadName;

    /** Reference to the thread this object will run on. */
    private Thread _thread;

    /** Threads that stop() has asked to exit. */
    private final Set<Thread> _stoppedThreads =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<Thread, Boolean>()));

    /**
     * Constructor that assigns a default name for this threaded object.
     */
    protected Startable() {
        this(null);
    }

    /**
     * Constructor that assigns a name for this threaded object.
     * @param name    A name to assign to the thread - the thread will be created with this name when the start() method is called.
     */
    protected Startable(String name) {
        // Without a name the default is the simple class name plus " thread", e.g. a class named
        // Poller gets "Poller thread".
        _threadName = null == name ? getClass().getSimpleName() + " thread" : name;
    }

    public synchronized void start() {
        start(_threadName);
    }

    public synchronized void start(String name) {
        // A previous thread counts as running only while it is alive and not interrupted, so
        // start() may be called again once stop() has interrupted it.
        if (null != _thread && !_thread.isInterrupted() && _thread.isAlive()) {
            throw new IllegalStateException("Thread already started.");
        }
        setThreadName(name);
        _thread = new Thread(this);
        _thread.setName(_threadName);
        // A daemon thread does not keep the JVM alive on shutdown.
        _thread.setDaemon(true);
        // Clear any earlier stop request before the new thread starts, or run() would see it and
        // exit at once.
        _stopThread = false;
        _thread.start();
    }

    public synchronized void setThreadName(String name) {
        _threadName = name;
        if (null != _thread) {
            _thread.setName(_threadName);
        }
    }

    @Override
    public synchronized void stop() {
        if (null != _thread) {
            _stopThread = true;
            _stoppedThreads.add(_thread);
            _thread.interrupt();
            // Dropping the reference makes a second stop() throw and lets start() build a fresh
            // thread.
            _thread = null;
        } else {
            throw new IllegalStateException("Thread not started.");
        }
    }

    /**
     * The friendly name of the thread.  If start() has not been called, it will return the default
     * name if one was not explicitly set.
     *
     * @return The name assigned to the thread.
     */
    public String getName() {
        return _threadName;
    }

    @Override
    public abstract void run();

    /**
     * Returns whether the active thread should terminate.
     * @return true if a stop has been requested.
     */
    public boolean shouldStop() {
        return _stopThread || _stoppedThreads.contains(Thread.currentThread());
    }
}
