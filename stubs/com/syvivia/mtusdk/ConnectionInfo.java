// SDK stand-in: how a device is attached.
package com.syvivia.mtusdk;

public class ConnectionInfo
{
    private final DeviceType mDeviceType;
    private final ConnectionType mConnectionType;
    private final String mAddress;

    public ConnectionInfo(DeviceType deviceType, ConnectionType connectionType, String address)
    {
        mDeviceType = deviceType;
        mConnectionType = connectionType;
        mAddress = address;
    }

    public DeviceType getDeviceType()
    {
        return mDeviceType;
    }

    public ConnectionType getConnectionType()
    {
        return mConnectionType;
    }

    public String getAddress()
    {
        return mAddress;
    }
}
