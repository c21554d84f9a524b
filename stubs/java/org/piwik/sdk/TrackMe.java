// Stand-in for the Piwik Android SDK (org.piwik.sdk.TrackMe): the screen variables of one tracking call.
package org.piwik.sdk;

import java.util.Map;
import java.util.TreeMap;

public class TrackMe {
    final Map<Integer, String> mScreenCustomVariables = new TreeMap<>();

    public void setScreenCustomVariable(int index, String name, String value) {
        mScreenCustomVariables.put(index, name + "=" + value);
    }
}
