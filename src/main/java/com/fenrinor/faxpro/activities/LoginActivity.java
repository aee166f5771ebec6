package com.fenrinor.faxpro.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.fenrinor.faxpro.R;
import com.fenrinor.faxpro.fragments.FragmentLogin;
import com.fenrinor.faxpro.gcm.RegistrationIntentService;
import com.fenrinor.faxpro.utils.Tags;

/**
 * Launcher. Fetches the push token, then opens Home straight away when FragmentLogin remembered
 * the login, or shows the login screen. Home counts the launch for the rating prompt.
 */
public class LoginActivity extends BaseAppCompactActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, RegistrationIntentService.class));

        // Remember-me stores the login response; without it the stored data is "".
        SharedPreferences mSharedPreferences = getSharedPreferences(Tags.PREFS_NAME_CHECK_LOGIN, Context.MODE_APPEND);
        if (mSharedPreferences.getString(Tags.LoginFlag, "").equalsIgnoreCase(Tags.True)
                && mSharedPreferences.getString(Tags.LoginUserData, "").length() > 0) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_login);
        init(R.id.activity_login_container);
        replaceFragment(new FragmentLogin(), false, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    }
}
