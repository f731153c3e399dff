/*
 * Lazily created shared holder for one intent string, which starts empty and is replaced whole by
 * setIntentData.
 */
package org.cocos2dx.plugin;

public class DeviceUtil {
    public static DeviceUtil m_instance = null;
    private String intentData = "";

    public static DeviceUtil shareInstance() {
        if (m_instance == null) {
            m_instance = new DeviceUtil();
        }
        return m_instance;
    }

    public String getIntentData()  {return intentData; }
    public void setIntentData(String data) {    intentData = data; }
}
