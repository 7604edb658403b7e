// SDK stand-in: an event value held as its string (hex where it is data).
package com.syvivia.mtusdk;

public class BaseData implements IData
{
    private final String mValue;

    public BaseData(String value)
    {
        mValue = value;
    }

    // The bytes are the same value as the string, which is all that is read.
    public BaseData(String value, byte[] data)
    {
        this(value);
    }

    @Override
    public String StringValue()
    {
        return mValue;
    }
}
