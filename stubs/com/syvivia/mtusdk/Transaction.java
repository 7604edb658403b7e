// SDK stand-in: what a transaction asks of the card reader.
package com.syvivia.mtusdk;

import java.util.List;

public class Transaction
{
    private String mAmount;
    private List<PaymentMethod> mPaymentMethods;
    private boolean mEMVOnly;
    private boolean mQuickChip;

    public String getAmount()
    {
        return mAmount;
    }

    public void setAmount(String amount)
    {
        mAmount = amount;
    }

    public List<PaymentMethod> getPaymentMethods()
    {
        return mPaymentMethods;
    }

    public void setPaymentMethods(List<PaymentMethod> paymentMethods)
    {
        mPaymentMethods = paymentMethods;
    }

    public boolean getEMVOnly()
    {
        return mEMVOnly;
    }

    public void setEMVOnly(boolean emvOnly)
    {
        mEMVOnly = emvOnly;
    }

    public boolean getQuickChip()
    {
        return mQuickChip;
    }

    public void setQuickChip(boolean quickChip)
    {
        mQuickChip = quickChip;
    }
}
