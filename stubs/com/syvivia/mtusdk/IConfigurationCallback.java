// SDK stand-in: follows a configuration call and signs what the device asks for.
package com.syvivia.mtusdk;

public interface IConfigurationCallback
{
    void OnProgress(int progress);

    void OnResult(StatusCode status, byte[] data);

    IResult OnCalculateMAC(byte macType, byte[] data);
}
