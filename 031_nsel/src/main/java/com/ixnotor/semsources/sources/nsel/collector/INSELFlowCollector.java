package com.ixnotor.semsources.sources.nsel.collector;

import com.ixnotor.semsources.sources.nsel.exceptions.NSELCollectorSetupException;
import com.ixnotor.semsources.sources.nsel.util.Container;
import com.ixnotor.semsources.sources.nsel.util.QueueElement;
import com.ixnotor.semsources.sources.nsel.util.StatusProxy;

/**
 * INSELFlowCollector is the base interface for all flow collectors.  It outlines the common methods that will be called from any 
 * class operating on a flow collector.
 */
public interface INSELFlowCollector
{
	/**
	 *  This method is used to set up the collector, using arguments defined in the supplied container.
	 * @param c Container containing the information needed to set up this collector.
	 * @throws NSELCollectorSetupException
	 */
	public void setUp(Container c) throws NSELCollectorSetupException;
	
	/**
	 * This method is called when the flow collector is shutting down.  It is used to release all resources that the collector is using.
	 */
	public void tearDown();
	
	/**
	 * This flag indicates whether the flow collector is running and able to receive packets.
	 * @return Boolean value of whether or not the collector is currently running and able to receive packets.
	 */
	public boolean isRunning();
	
	/**
	 * Allows a setter on the class variable deciding whether or not the collector should be running.
	 * @param isRunning
	 */
	public void setIsRunning(boolean isRunning);
	
	/**
	 * This method polls the data-structure that is used to store received flows.
	 * @return QueueElement from the structure containing the received flows.
	 */
	public QueueElement poll();
	
	/**
	 *  This method fetches the current size of the data-structure used to store received flows.
	 * @return Integer value indicating the size of the queue used to store received flows.
	 */
	public int getQueueSize();

	/**
	 * This method returns the maximum size of the queue structure used by this class.
	 * @return Integer indicating the maximum size for the queue.
	 */
	public int getMaxQueueSize();
	
	/**
	 * This method is used to set a {@link Container} object, which stores the required information to set up the collector.
	 * @param container
	 */
	public void setContainer(Container container);
	
	/**
	 * This method is used to set a reference to {@link StatusProxy} that has been created by the SourceProvider running this collector.
	 * @param statusProxy The {@link StatusProxy} to use in this collector.
	 */
	public void setStatusProxy(StatusProxy statusProxy);

}
