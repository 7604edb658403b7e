// SDK stand-in: the ways a card is read.
package com.syvivia.mtusdk;

public enum PaymentMethod
{
    MSR, Contact, Contactless, ManualEntry
}
