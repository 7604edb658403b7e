// SDK stand-in: reads a connection state back from the string of its event.
package com.syvivia.mtusdk;

public class ConnectionStateBuilder
{
    public static ConnectionState GetValue(String value)
    {
        return ConnectionState.valueOf(value);
    }
}
