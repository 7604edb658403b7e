/*
 * Watches device events for a TransactionStatus event whose string reads as TechnicalFallback.
 * When one arrives, it calls the start callback given at construction with MSR as the only payment
 * method, so the owner can start again with a swipe alone. Every other event is ignored.
 */
package com.syvivia.mtusdk.demo;

import com.syvivia.mtusdk.EventType;
import com.syvivia.mtusdk.IData;
import com.syvivia.mtusdk.PaymentMethod;
import com.syvivia.mtusdk.TransactionStatus;
import com.syvivia.mtusdk.TransactionStatusBuilder;

import java.util.function.Consumer;

/**
 * Host-driven fallback: when a chip cannot be read, the transaction is started again as a swipe.
 */
public class FallbackManager
{
    private Consumer<PaymentMethod[]> mStartTransaction;

    public FallbackManager(Consumer<PaymentMethod[]> startTransaction)
    {
        mStartTransaction = startTransaction;
    }

    public void OnEvent(EventType eventType, IData data)
    {
        // The && means data is read only for TransactionStatus events.
        if (eventType == EventType.TransactionStatus
            && TransactionStatusBuilder.GetValue(data.StringValue()) == TransactionStatus.TechnicalFallback)
        {
            mStartTransaction.accept(new PaymentMethod[] { PaymentMethod.MSR });
        }
    }
}
