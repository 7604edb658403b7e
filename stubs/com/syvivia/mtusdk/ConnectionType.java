// SDK stand-in: how a device is attached.
package com.syvivia.mtusdk;

public enum ConnectionType
{
    USB, BLE, TCP, SERIAL
}
