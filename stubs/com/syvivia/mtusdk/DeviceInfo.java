// SDK stand-in: what a device says of itself.
package com.syvivia.mtusdk;

public class DeviceInfo
{
    private final String mName;
    private final String mModel;
    private final String mSerial;

    public DeviceInfo(String name, String model, String serial)
    {
        mName = name;
        mModel = model;
        mSerial = serial;
    }

    public String getName()
    {
        return mName;
    }

    public String getModel()
    {
        return mModel;
    }

    public String getSerial()
    {
        return mSerial;
    }
}
