// SDK stand-in: a callback's answer.
package com.syvivia.mtusdk;

public interface IResult
{
    StatusCode getStatusCode();
}
