package com.ixnotor.semsources.sources.windowsbase;

/**
 * An object that can start and stop itself and have the work to start/stop be done on its thread.
 *
 */
public interface IStartable {

    /**
     * Starts the implementing object in a dedicated thread.
     */
    public void start();

    /**
     * Starts the implementing object in a dedicated thread with the given thread name.
     *
     * @param threadName    A friendly name for the thread that will be spawned.
     */
    public void start(String threadName);

    /**
     * Stops the implementing object.
     */
    public void stop();

    /**
     * The friendly name of this startable thread.  If start() has not been called, it will return the default
     * name if one was not explicitly set.
     *
     * @return The name assigned to the thread.
     */
    public String getName();
}
