package com.fenrinor.faxpro;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.fenrinor.faxpro.activities.HomeActivity;
import com.fenrinor.faxpro.activities.LoginActivity;
import com.fenrinor.faxpro.fragments.FragmentLogin;
import com.fenrinor.faxpro.gcm.RegistrationIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher: login screen, or straight to Home with a remembered login. */
public class StartTest extends FaxTestCase {

    @Test
    public void startShowsLoginScreenAndFetchesPushToken() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        idle();
        Fragment shown = activity.getCurrentFragment();
        assertTrue(shown instanceof FragmentLogin);
        assertFalse(activity.isFinishing());
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
        assertEquals(1, context.getSharedPreferences("apprater", 0).getLong("launch_count", 0));
    }

    @Test
    public void rememberedLoginOpensHome() {
        logIn("ann@example.com", "secret1", true);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void loginWithoutRememberMeShowsLoginAgain() {
        logIn("ann@example.com", "secret1", false);
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        assertFalse(activity.isFinishing());
        assertTrue(activity.getCurrentFragment() instanceof FragmentLogin);
    }
}
