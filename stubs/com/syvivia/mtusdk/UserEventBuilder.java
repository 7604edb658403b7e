// SDK stand-in: reads a user event back from the string of its event.
package com.syvivia.mtusdk;

public class UserEventBuilder
{
    public static UserEvent GetValue(String value)
    {
        return UserEvent.valueOf(value);
    }
}
