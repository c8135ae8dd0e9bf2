/*
 * Management view of a WMI event monitor: its counts, the last exception trace, the query, and
 * timing figures from two stopwatches, one for retrieving events and one for processing them.
 * WmiEventMonitor implements every getter from its counters or its stopwatches.
 */
package com.ixnotor.semsources.sources.windowsbase.wmi.eventmonitor;

public interface WmiEventMonitorMBean
{
	public long getExceptionCount();
	
	public String getLastExceptionMessage();
	
	public String getEventQuery();
	
	public long getEventsReceivedCount();
	
    public double getEventsPerSecond();
	
	// Retrieval metrics
	
	public String getRetrievalTimerSummary();
	
	public double getRetrievalMovingAverage();
	
	public double getRetrievalMovingMedian();
	
	public double getRetrievalRunningAverage();
	
	public double getRetrievalElapsed();
	
	public double getRetrievalTotalElapsed();
	
	// Processing Metrics
	
	public String getProcessingTimerSummary();
	
	public double getProcessingMovingAverage();
	
	public double getProcessingMovingMedian();
	
	public double getProcessingRunningAverage();

	public double getProcessingElapsed();
	
	public double getProcessingTotalElapsed();
}
