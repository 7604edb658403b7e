// SDK stand-in: reads a transaction status back from the string of its event.
package com.syvivia.mtusdk;

public class TransactionStatusBuilder
{
    public static TransactionStatus GetValue(String value)
    {
        return TransactionStatus.valueOf(value);
    }
}
