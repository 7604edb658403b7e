// SDK stand-in: the value an event carries.
package com.syvivia.mtusdk;

public interface IData
{
    String StringValue();
}
