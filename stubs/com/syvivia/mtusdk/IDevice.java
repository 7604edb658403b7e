// SDK stand-in: one card reader as the demo sees it.
package com.syvivia.mtusdk;

public interface IDevice
{
    ConnectionInfo getConnectionInfo();

    DeviceInfo getDeviceInfo();

    ConnectionState getConnectionState();

    IDeviceControl getDeviceControl();

    IDeviceConfiguration getDeviceConfiguration();

    void subscribeAll(IEventSubscriber subscriber);

    boolean startTransaction(Transaction transaction);

    boolean cancelTransaction();

    boolean requestPIN(PINRequest request);

    boolean requestSignature();
}
