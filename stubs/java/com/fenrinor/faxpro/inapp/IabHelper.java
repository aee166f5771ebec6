/*
 * Stand-in for the Google Play in-app billing client (its IabHelper), which is not served here;
 * billing is not rebuilt. Nothing here talks to a store: setup, the inventory and consuming always
 * succeed, and a purchase is paid only when an activity answers the store's purchase screen intent
 * (PURCHASE_INTENT_ACTION) with a RESULT_OK reply carrying RESPONSE_INAPP_PURCHASE_DATA. Nothing in
 * the app answers it, so the app stays unpaid; only test code registers such an activity.
 */
package com.fenrinor.faxpro.inapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;

/**
 * Runs the purchase flow against the store's purchase screen. Every listener is called at once, on
 * the calling thread.
 */
public class IabHelper
{
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_BAD_RESPONSE = -1002;

    /**
     * Action of the intent that asks for the store's purchase screen.
     */
    public static final String PURCHASE_INTENT_ACTION = "com.android.vending.billing.PURCHASE";
    /**
     * Extras of the purchase screen intent: the sku bought and the developer payload.
     */
    public static final String EXTRA_ITEM_ID = "ITEM_ID";
    public static final String EXTRA_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
    /**
     * Extra of the store's reply: JSON with productId, orderId and developerPayload.
     */
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

    private boolean mDebugLog = false;
    private String mDebugTag = "IabHelper";
    private int mRequestCode;
    /**
     * Listener of the purchase waiting for the store's reply; null when none waits.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * The key is not used: this stand-in checks no signatures.
     */
    public IabHelper(Context ctx, String base64PublicKey)
    {
    }

    public void enableDebugLogging(boolean enable)
    {
        mDebugLog = enable;
    }

    /**
     * Always succeeds.
     */
    public void startSetup(OnIabSetupFinishedListener listener)
    {
        logDebug("Starting in-app billing setup.");
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public boolean subscriptionsSupported()
    {
        return true;
    }

    /**
     * Reports an empty inventory: the user owns no purchase.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    QueryInventoryFinishedListener listener) throws IabAsyncInProgressException
    {
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory());
    }

    /**
     * Always succeeds.
     */
    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException
    {
        listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
    }

    /**
     * Asks for the store's purchase screen with startActivityForResult; its reply reaches the
     * listener through handleActivityResult. When no activity answers the intent the listener gets
     * a failure at once.
     *
     * @throws IabAsyncInProgressException when another purchase still waits for its reply
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException
    {
        if (mPurchaseListener != null)
        {
            throw new IabAsyncInProgressException("Can't start purchase of " + sku + " because another purchase is in progress.");
        }
        Intent mIntent = new Intent(PURCHASE_INTENT_ACTION);
        mIntent.putExtra(EXTRA_ITEM_ID, sku);
        mIntent.putExtra(EXTRA_DEVELOPER_PAYLOAD, extraData);
        if (act.getPackageManager().resolveActivity(mIntent, 0) == null)
        {
            logDebug("No store purchase screen for " + sku);
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "In-app billing is not available on this device."), null);
            return;
        }
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        logDebug("Launching store purchase screen for " + sku);
        act.startActivityForResult(mIntent, requestCode);
    }

    /**
     * Hands the store's reply to the waiting purchase listener: a RESULT_OK reply with purchase data
     * is a paid Purchase, anything else a failure.
     *
     * @return false when no purchase waits for this request code
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (mPurchaseListener == null || requestCode != mRequestCode)
        {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;

        Purchase purchase = null;
        if (resultCode == Activity.RESULT_OK && data != null)
        {
            try
            {
                // Gson gives null when the extra is missing.
                purchase = new Gson().fromJson(data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA), Purchase.class);
            }
            catch (JsonParseException e)
            {
                logDebug("Bad purchase data: " + e.getMessage());
            }
        }

        if (purchase != null)
        {
            logDebug("Purchase successful: " + purchase.getSku());
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        }
        else if (resultCode == Activity.RESULT_OK)
        {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "The store's reply holds no purchase data."), null);
        }
        else
        {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase canceled."), null);
        }
        return true;
    }

    /**
     * Forgets the waiting purchase, so a late reply reaches nobody.
     */
    public void dispose()
    {
        logDebug("Disposing.");
        mPurchaseListener = null;
    }

    private void logDebug(String msg)
    {
        if (mDebugLog)
        {
            Log.d(mDebugTag, msg);
        }
    }

    /**
     * Thrown when an operation starts while a purchase still waits for the store's reply.
     */
    public static class IabAsyncInProgressException extends Exception
    {
        public IabAsyncInProgressException(String message)
        {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener
    {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener
    {
        /**
         * purchase is null on failure.
         */
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }
}
