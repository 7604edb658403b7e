// SDK stand-in: what the card holder did with no transaction pending.
package com.syvivia.mtusdk;

public enum UserEvent
{
    CardSeated, CardSwiped, ContactlessCardPresented, TouchPresented
}
