// SDK stand-in: how a device call ended.
package com.syvivia.mtusdk;

public enum StatusCode
{
    SUCCESS, FAIL
}
