// SDK stand-in: a status with its data, as a callback answers.
package com.syvivia.mtusdk;

public class Result implements IResult
{
    private final StatusCode mStatusCode;
    private final IData mData;

    public Result(StatusCode statusCode, IData data)
    {
        mStatusCode = statusCode;
        mData = data;
    }

    @Override
    public StatusCode getStatusCode()
    {
        return mStatusCode;
    }

    @Override
    public IData getData()
    {
        return mData;
    }
}
