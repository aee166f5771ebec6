/*
 * Stand-in for the Google Play in-app billing client (its Purchase), which is not served here;
 * billing is not rebuilt.
 */
package com.fenrinor.faxpro.inapp;

import com.google.gson.annotations.SerializedName;

/**
 * A paid purchase, read by Gson from the store's purchase data (IabHelper.RESPONSE_INAPP_PURCHASE_DATA).
 */
public class Purchase
{
    @SerializedName("productId")
    private String mSku;
    @SerializedName("orderId")
    private String mOrderId;
    @SerializedName("developerPayload")
    private String mDeveloperPayload;

    public String getSku()
    {
        return mSku;
    }

    public String getOrderId()
    {
        return mOrderId;
    }

    public String getDeveloperPayload()
    {
        return mDeveloperPayload;
    }
}
