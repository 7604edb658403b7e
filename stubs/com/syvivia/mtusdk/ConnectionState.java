// SDK stand-in: a device's connection state.
package com.syvivia.mtusdk;

public enum ConnectionState
{
    Disconnected, Connecting, Connected, Disconnecting
}
