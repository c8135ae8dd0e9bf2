/*
 * Registers the Windows DHCP variant of the SMB tail source. It supplies a WindowsDHCPTailProvider
 * and reports one constant as both display text and protocol name. The nested LogType enum bundles
 * per-log settings: delimiter, device name, default share-relative folder, display text, and the
 * file selector class to instantiate.
 */
package com.ixnotor.semsources.sources.windowsdhcp;

import com.ixnotor.semsources.sources.base.SourceProvider;
import com.ixnotor.semsources.sources.smbtail.SmbTailSource;
import com.ixnotor.semsources.sources.smbtail.foldermonitor.IFileSelector;

/**
 * SMB source
 * 
 */
public class WindowsDHCPSource extends SmbTailSource
{
    /**
     * The tail provider's getProtocolName also returns this value, so source and provider report
     * the same protocol.
     */
    public static final String DISPLAY_TEXT = "WindowsDHCPProtocol";

    @Override
    protected SourceProvider createProvider()
    {
        return new WindowsDHCPTailProvider();
    }

    @Override
    public String getDisplayText()
    {
        return DISPLAY_TEXT;
    }

    @Override
    public String getProtocolName()
    {
        return DISPLAY_TEXT;
    }

    public static enum LogType
    {
        /**
         * The only log type: comma-delimited files under the C$ share's system32 dhcp folder,
         * selected by DhcpFileSelector.
         */
        Default(',', "WindowsDHCP", "c$/WINDOWS/system32/dhcp/", DISPLAY_TEXT,
                DhcpFileSelector.class);

        private final char delimeter;
        private final String device;
        private final String defaultFolderPath;
        private final String displayText;
        private final Class<IFileSelector> fileSelector;

        @SuppressWarnings({ "unused", "rawtypes", "unchecked" })
        private LogType(char delimeter, String device, String defaultFolderPath, String displayText,
                Class fileSelectorClass)
        {
            this.delimeter = delimeter;
            this.device = device;
            this.defaultFolderPath = defaultFolderPath;
            this.displayText = displayText;
            this.fileSelector = (Class<IFileSelector>) fileSelectorClass;
        }

        public String getDevice()
        {
            return this.device;
        }

        public IFileSelector getFileSelector() throws Exception
        {
            // newInstance calls the public no-argument constructor, so DhcpFileSelector gets its
            // default weekday pattern; exceptions from that constructor propagate through the
            // throws clause.
            return fileSelector.newInstance();
        }

        public String getDisplayText()
        {
            return this.displayText;
        }

        public char getDelim()
        {
            return this.delimeter;
        }

        public String getDefaultFolderPath()
        {
            return this.defaultFolderPath;
        }

        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder();
            // The label reads DHCPFileSelector, but the fields it lists are those of the LogType
            // value.
            sb.append("DHCPFileSelector[");
            sb.append("delimeter=" + delimeter);
            sb.append(", device=" + device);
            sb.append(", displayText=" + displayText);
            sb.append(", defaultFolderPath=" + defaultFolderPath);
            sb.append(", fileSelector=" + fileSelector.getName());
            sb.append("]");
            return sb.toString();
        }
    }
}
