// SDK stand-in: a callback's answer.
package com.syvivia.mtusdk;

public class Result implements IResult
{
    private final StatusCode mStatusCode;

    // The stand-in reads only the status.
    public Result(StatusCode statusCode, IData data)
    {
        mStatusCode = statusCode;
    }

    @Override
    public StatusCode getStatusCode()
    {
        return mStatusCode;
    }
}
