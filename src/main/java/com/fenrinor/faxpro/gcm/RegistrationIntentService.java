/*
 * Fetches the GCM registration token on the IntentService worker thread. A token already stored in
 * preferences named after app_name is reused; otherwise InstanceID requests one for gcm_sender_id.
 * The token is saved back and copied into the static Tags.DeviceAccessToken for other code to
 * read. On failure, the SENT_TOKEN_TO_SERVER flag is set to false.
 */
package com.fenrinor.faxpro.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.fenrinor.faxpro.R;
import com.fenrinor.faxpro.utils.Tags;

public class RegistrationIntentService extends IntentService
{

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService()
    {
        super(TAG);
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        InstanceID instanceID = InstanceID.getInstance(this);
        String senderId = getResources().getString(R.string.gcm_sender_id);

        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(getString(R.string.app_name), Context.MODE_APPEND);
        try {
            String token;
            // A stored token takes precedence, so the network is asked for a token only when the
            // key is absent.
            if (!sharedPreferences.contains(Tags.GCM_TOKEN))
            {
                // getToken blocks on network I/O, which is allowed here because onHandleIntent
                // runs off the main thread.
                token = instanceID.getToken(senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            }
            else
            {
                token = sharedPreferences.getString(Tags.GCM_TOKEN, "");
            }

            Log.d(TAG, "GCM Registration Token obtained");
            sharedPreferences.edit().putString(Tags.GCM_TOKEN, token).apply();
            Tags.DeviceAccessToken = token;

        }
        catch (Exception e)
        {
            Log.d(getString(R.string.app_name), "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean(Tags.SENT_TOKEN_TO_SERVER, false).apply();
        }
        sharedPreferences.edit().apply();
        stopService(intent);
    }

    @Override
    public boolean stopService(Intent intent)
    {
        return super.stopService(intent);
    }
}
