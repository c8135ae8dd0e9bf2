/*
 * Parses every WbemObject up front into a WmiCimInstance from its cached text, then hands the
 * instances out one at a time, in list order, through next().
 */
package com.ixnotor.semsources.sources.windowsbase.wmi;

import com.ixnotor.semsources.sources.windowsbase.wmi.parsing.WmiCimInstance;
import com.ixnotor.semsources.sources.windowsbase.wmi.parsing.WmiInstanceParser;

import java.util.List;

/**
 * Represents a list of WmiCimInstance key/vals.
 */
class WmiCimInstanceList implements IWmiResultSet
{
    WmiCimInstance[] _instances;
    int _index = 0;

    WmiCimInstanceList(List<WbemObject> wmiObjectList)
    {
        _instances = new WmiCimInstance[wmiObjectList.size()];
        WmiInstanceParser parser = new WmiInstanceParser();

        for (WbemObject obj : wmiObjectList)
        {
            _instances[_index++] = parser.parse(obj.getObjectTextCached());
        }

        // Rewinds the cursor, because the fill loop used _index as its write position.
        _index = 0;
    }

    public WmiCimInstance next()
    {
        // Returns null once all instances are used up.
        return (_index >= _instances.length) ? null : _instances[_index++];
    }
}
