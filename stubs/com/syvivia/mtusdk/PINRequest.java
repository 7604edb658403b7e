// SDK stand-in: a request for the card holder's PIN.
package com.syvivia.mtusdk;

public class PINRequest
{
}
