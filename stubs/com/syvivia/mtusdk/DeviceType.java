// SDK stand-in: the kinds of device.
package com.syvivia.mtusdk;

public enum DeviceType
{
    CardReader, PINPad
}
