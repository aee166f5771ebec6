/*
 * Stand-in for the Google Play in-app billing client (its IabResult), which is not served here;
 * billing is not rebuilt.
 */
package com.fenrinor.faxpro.inapp;

/**
 * Outcome of a billing operation: a response code (IabHelper.BILLING_RESPONSE_RESULT_OK is
 * success) and a message.
 */
public class IabResult
{
    private int mResponse;
    private String mMessage;

    public IabResult(int response, String message)
    {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse()
    {
        return mResponse;
    }

    public String getMessage()
    {
        return mMessage;
    }

    public boolean isSuccess()
    {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure()
    {
        return !isSuccess();
    }

    @Override
    public String toString()
    {
        return "IabResult: " + getMessage();
    }
}
