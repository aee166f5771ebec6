/*
 * Checks what LoginActivity does on start: with no stored login it stays, shows FragmentLogin,
 * starts RegistrationIntentService and requests permissions; with a remembered login it starts
 * HomeActivity and finishes. The "apprater" launch count is advanced by HomeActivity, not
 * LoginActivity, and only by the first Home of an app start.
 */
package com.fenrinor.faxpro;

import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.fenrinor.faxpro.activities.HomeActivity;
import com.fenrinor.faxpro.activities.LoginActivity;
import com.fenrinor.faxpro.fragments.FragmentLogin;
import com.fenrinor.faxpro.gcm.RegistrationIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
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

        // The user grants what the start asked for.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        // The test answers the permission request itself; a zero-filled int array marks every
        // permission granted, since PERMISSION_GRANTED is 0.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        assertEquals("Permission Granted for All permission", latestAlertMessage());
    }

    @Test
    public void rememberedLoginOpensHomeWhichCountsTheLaunchOnceAndShowsTheDueRatingPrompt() {
        // Six launches counted, the first four days ago: this launch makes the prompt due.
        context.getSharedPreferences("apprater", 0).edit().putLong("launch_count", 6)
                .putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).apply();
        logIn("ann@example.com", "secret1", true);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
        // LoginActivity only redirects, so the count is still 6.
        assertEquals(6, context.getSharedPreferences("apprater", 0).getLong("launch_count", 0));

        // Building Home from the intent LoginActivity started counts this launch, 6 to 7, which
        // with four days passed makes the prompt due.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        assertEquals(7, context.getSharedPreferences("apprater", 0).getLong("launch_count", 0));
        // The prompt belongs to Home, which stays.
        assertSame(home, ((ContextWrapper) ratingPrompt().getContext()).getBaseContext());

        // Home again in the same start of the app (a language switch) counts nothing.
        Robolectric.buildActivity(HomeActivity.class).setup();
        // A second Home built without resetting the app's launch flag leaves the count at 7.
        assertEquals(7, context.getSharedPreferences("apprater", 0).getLong("launch_count", 0));
    }

    @Test
    public void loginWithoutRememberMeShowsLoginAgain() {
        // Without remember-me the stored login does not redirect, so LoginActivity stays on
        // FragmentLogin.
        logIn("ann@example.com", "secret1", false);
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        assertFalse(activity.isFinishing());
        assertTrue(activity.getCurrentFragment() instanceof FragmentLogin);
    }
}
