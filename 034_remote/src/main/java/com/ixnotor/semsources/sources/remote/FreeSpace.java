package com.ixnotor.semsources.sources.remote;

import com.ixnotor.core.platform.NVAReader;
import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.frameworks.logging.LoggerFactory;

import java.io.File;

public class FreeSpace {

    private static ILogger logger = LoggerFactory.getLogger(FreeSpace.class);

    private static final String DISK_MGMT_SHUTDOWN_THRESHOLD = "DISK_MGMT_SHUTDOWN_THRESHOLD";

    /**
     * Checks to see if storing an incoming file would bring the system above
     * the threshold to where it should shutdown.
     * 
     * @param folderPath 
     *      - the path to the folder the file will be added to.
     * @param fileSize 
     *      - the size of the file.
     * @return boolean true if there is enough space left, or false if not.
     */
    public static boolean isFreespaceWithinShutdownThreshold(String folderPath, long fileSize) {
        return isFreespaceWithinCustomThreshold(folderPath, fileSize, getShutDownThreshold());
    }


    /**
     * Checks to see if storing an incoming file would bring the system above
     * the threshold of any known value.
     * 
     * @param folderPath 
     *      - the path to the folder the file will be added to.
     * @param fileSize 
     *      - the size of the file.
     * @param customThreshold 
     *      - the custom threshold
     * @return boolean true if there is enough space left, or false if not.
     */
    public static boolean isFreespaceWithinCustomThreshold(String folderPath, long fileSize, double customThreshold) {

        // A null folderPath throws NullPointerException from the File constructor. A path that
        // names no partition makes both sizes below 0.
        File file = new File(folderPath);

        long totalSpace = file.getTotalSpace();
        long freeSpace = file.getUsableSpace();

        if (logger.isDebugEnabled()) {
            logger.debug("FolderPath: [" + folderPath 
                    + "] | TotalSpace: [" + totalSpace 
                    + "] | FreeSpace: [" + freeSpace
                    + "] | FileSize: [" + fileSize
                    + "] | ShutDownThreshold: [" + customThreshold + "]");
        }

        // Storing the file must leave at least (1 - threshold) of the total space usable. Example:
        // total 1000 GB and threshold 0.95 give a 50 GB reserve. With 60 GB free, a 15 GB file
        // leaves 45 GB, which is below 50, so the result is false. With zero sizes and a zero
        // fileSize the result is true.
        if (((freeSpace - fileSize) < ((1.0 - customThreshold) * totalSpace))) {
            return false;
        } else {
            return true;
        }
    }

    
    /**
     * Returns the current shutdown threshold. If no value is set, will default to 95%.
     * @return double - in the range of 0 to 1.0
     */
    public static double getShutDownThreshold() {

        double shutDownThreshold = 0.95; // default of 95%
        
        try {
        	// The current default is passed as the fallback string. A value that cannot be parsed
        	// keeps 0.95.
        	shutDownThreshold = Double.parseDouble(NVAReader.getProperty(
            		DISK_MGMT_SHUTDOWN_THRESHOLD, Double.toString(shutDownThreshold)));
        } catch (NumberFormatException nfe) {
        	if (logger.isDebugEnabled()) {
        		logger.debug("Failed to correctly load ["
        				+ DISK_MGMT_SHUTDOWN_THRESHOLD 
        				+ "] from config, value was ["
        				+ NVAReader.getProperty(DISK_MGMT_SHUTDOWN_THRESHOLD, Double.toString(shutDownThreshold))
        				+ "]");
        	}
        }

        return shutDownThreshold;
    }
    

    /**
     * Returns the current actual free space for a specified folder.
     * @param folderPath - the path we're requesting free space for
     * @return long - the number of free bytes available.
     */
    public static long getActualFreeSpace(String folderPath) {

        File file = new File(folderPath);

        long freeSpace = file.getUsableSpace();

        return freeSpace;
    }


    /**
     * Returns the current available free space for a specified folder before
     * we hit the shutdown threshold.  The value can be negative.
     * @param folderPath - the path we are requesting free space for.
     * @return long - the amount of free space before reaching the shutdown threshold.  Can be negative
     */
    public static long getFreeSpaceAfterShutdownThreshold(String folderPath) {
        return getFreeSpaceAfterCustomThreshold(folderPath, getShutDownThreshold());
    }
    
    /**
     * Returns the current available free space for a specified folder before
     * we hit the provided threshold.  The value can be negative.
     * @param folderPath - the path we are requesting free space for.
     * @return long - the amount of free space before reaching the provided threshold.  Can be negative
     */
    public static long getFreeSpaceAfterCustomThreshold(String folderPath, double shutdownThreshold) {
        File file = new File(folderPath);

        long totalSpace = file.getTotalSpace();
        long freeSpace = file.getUsableSpace();

        // Example: total 1000 GB, free 80 GB and threshold 0.95 give 80 - 50 = 30 GB. It goes
        // negative once free space drops below the reserve. The cast truncates toward zero.
        long thresholdFreeSpace = (long) (freeSpace - ((1.0 - shutdownThreshold) * totalSpace));

        return thresholdFreeSpace;
    }



}
