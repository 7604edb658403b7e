// SDK stand-in: a status with its data, as a callback answers.
package com.syvivia.mtusdk;

public interface IResult
{
    StatusCode getStatusCode();

    IData getData();
}
