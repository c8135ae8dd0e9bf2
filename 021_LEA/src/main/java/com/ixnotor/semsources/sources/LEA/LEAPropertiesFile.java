package com.ixnotor.semsources.sources.LEA;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class is used to manipulate properties files
 */
public class LEAPropertiesFile
{

    /**
     * Properties file to load
     **/
    private File propertiesFile;
    /**
     * Name of properties file
     **/
    private String fileName;
    /**
     * Location where properties file resides
     **/
    private String fileLocation;
    /**
     * Properties file
     **/
    private Properties properties = new Properties();
    /**
     * Thread safety
     **/
    private ReentrantLock lock = new ReentrantLock();

    /**
     * Constructor to set file name
     *
     * @param _fileName     Name of properties file
     * @param _fileLocation Location where properties file resides
     **/
    public LEAPropertiesFile(String _fileName, String _fileLocation)
    {
        fileName = _fileName;
        fileLocation = _fileLocation;
        // The path is plain concatenation, so fileLocation needs a trailing separator: "dir" plus
        // "f.properties" gives "dirf.properties".
        propertiesFile = new File(fileLocation + fileName);
    }

    /**
     * Make the properties file's directory if it isn't there
     */
    public void makePropDir()
    {
        // One lock per instance keeps directory creation, reads and rewrites from interleaving,
        // but only among callers sharing this object.
        lock.lock();
        try
        {
        	File propDir = new File(fileLocation);
            // mkdirs also creates any missing parent directories.
            if (!propDir.exists())
            	propDir.mkdirs();
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Load and return a property from an attached properties file
     *
     * @param propName Name of property to return
     * @return String The value of the desired property
     **/
    public String getProperty(String propName) throws IOException{
        lock.lock();
        try
        {
            if (propertiesFile.exists() && propertiesFile.isFile())
            {
                // The file is reloaded on every read; the in-memory entries are cleared
                // first, so keys deleted from the file are no longer returned.
                reloadFromFile();
                return (String) properties.get(propName);
            }
        }
        finally
        {
            lock.unlock();
        }
        // Null when the file is missing or not a regular file; a missing key also yields null.
        return null;
    }

    /**
     * Set a property and store the properties to the attached properties file
     *
     * @param propName Name of property to be added
     * @param value    Value of property to be added
     **/
    public void setProperty(String propName, String value)
    		throws FileNotFoundException, IOException
    {
        lock.lock();
        try
        {
            // A null value throws here. The file is then replaced by the in-memory entries;
            // FileOutputStream creates it if absent but needs the directory.
            reloadFromFile();
            properties.setProperty(propName, value);
            try (OutputStream out = new BufferedOutputStream(new FileOutputStream(
                    propertiesFile)))
            {
                properties.store(out, "leapipe2syslog properties");
            }
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Remove a property from an attached properties file
     *
     * @param propName Name of property to be removed
     **/
    public void remove(String propName) throws IOException
    {
        lock.lock();
        try
        {
            // With no file, nothing is removed, not even the in-memory entry.
            if (propertiesFile.exists() && propertiesFile.isFile())
            {
                reloadFromFile();
                properties.remove(propName);
                try (OutputStream out = new BufferedOutputStream(new FileOutputStream(
                        propertiesFile)))
                {
                    properties.store(out, "leapipe2syslog PID");
                }
            }
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Check if properties file exists
     *
     * @return True if file exists
     */

    public boolean exists()
    {
        // Unlocked, so the answer may change before a locked call runs.
        return propertiesFile.exists();
    }

    /**
     * Replace the in-memory entries with those stored in the attached properties file
     */
    private void reloadFromFile() throws IOException
    {
        properties.clear();
        if (propertiesFile.exists() && propertiesFile.isFile())
        {
            try (InputStream in = new BufferedInputStream(new FileInputStream(
                    propertiesFile)))
            {
                properties.load(in);
            }
        }
    }
}
