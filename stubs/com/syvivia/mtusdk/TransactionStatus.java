// SDK stand-in: how a transaction ended without a result.
package com.syvivia.mtusdk;

public enum TransactionStatus
{
    TechnicalFallback, TransactionFailed, TransactionCancelled
}
