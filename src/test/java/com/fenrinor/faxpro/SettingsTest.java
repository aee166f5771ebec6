/*
 * Drives the settings screen through Robolectric: each test logs a user in, builds HomeActivity,
 * taps the home screen's settings icon and then one settings entry, and checks the fragment,
 * intent, dialog, toast, database row or preference that results. The helpers share the home
 * field, so openHome must run before shown, openSettings or any click on its decor view, and click
 * follows each tap with idle before anything is checked. The rating tests skip login and instead
 * write the "apprater" preferences directly, then relaunch Home through launchAfter.
 */
package com.fenrinor.faxpro;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrinor.faxpro.activities.HomeActivity;
import com.fenrinor.faxpro.activities.LoginActivity;
import com.fenrinor.faxpro.database.DBHelper;
import com.fenrinor.faxpro.fragments.FragmentFAQ;
import com.fenrinor.faxpro.fragments.FragmentLogin;
import com.fenrinor.faxpro.fragments.FragmentSendFax;
import com.fenrinor.faxpro.fragments.FragmentSetting;
import com.fenrinor.faxpro.utils.Tags;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: the settings screen opened from Home with a logged-in user. */
public class SettingsTest extends FaxTestCase {

    /**
     * Set by openHome and read by shown, openSettings and the tests; the later HomeActivity
     * instances built by launchAfter and the language test never replace it.
     */
    private HomeActivity home;
    /**
     * Id returned by logIn; it receives the credits and must appear after " #" in the support mail
     * subjects.
     */
    private String userId;

    private HomeActivity openHome() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    /**
     * View of whichever fragment currently fills the activity's container; it throws
     * NullPointerException when no fragment is attached there.
     */
    private View shown() {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_master_activity_relative_container).getView();
    }

    /**
     * The id must lie under the given view; the decor view reaches the home fragment's icons, and
     * a missing id throws NullPointerException.
     */
    private void click(View view, int id) {
        view.findViewById(id).performClick();
        idle();
    }

    /**
     * Fails the test unless the tap lands on FragmentSetting, then returns that fragment's view
     * for finding the settings rows.
     */
    private View openSettings() {
        click(home.getWindow().getDecorView(), R.id.fragment_home_imageview_setting);
        assertTrue(home.getCurrentFragment() instanceof FragmentSetting);
        return shown();
    }

    /**
     * Login and credits are stored before HomeActivity is built, so Home starts with a logged-in
     * user who holds credits.
     */
    private void logInAndOpenHome() {
        userId = logIn("ann@example.com", "secret1", true);
        addCredits(userId, 10);
        openHome();
    }

    @Test
    public void senderNameAndNumberAreKeptAndSentWithTheFax() throws Exception {
        // The PDF is written before Home opens so the My files list can include it as its first
        // row.
        writePdf(new File(dataFolder(), "letter.pdf"), 1);
        logInAndOpenHome();

        View settings = openSettings();
        ((EditText) settings.findViewById(R.id.fragment_setting_edittext_name)).setText(" Ann Smith ");
        ((EditText) settings.findViewById(R.id.fragment_setting_edittext_number)).setText("5551234567");
        // Back leaves the settings screen; reopening it shows whether the typed values were
        // stored.
        home.onBackPressed();
        idle();
        settings = openSettings();
        // The spaces typed around the name are gone: " Ann Smith " comes back as "Ann Smith".
        assertEquals("Ann Smith", text((TextView) settings.findViewById(R.id.fragment_setting_edittext_name)));
        assertEquals("5551234567", text((TextView) settings.findViewById(R.id.fragment_setting_edittext_number)));
        home.onBackPressed();
        idle();

        // My files lists the PDF; tapping row 0 opens a choice dialog whose first item must lead
        // to FragmentSendFax.
        click(home.getWindow().getDecorView(), R.id.fragment_home_imageview_my_files);
        ListView list = (ListView) home.findViewById(R.id.fragment_home_listview);
        // populateItems turns the adapter's rows into child views so performItemClick(0) has a row
        // to click.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertTrue(home.getCurrentFragment() instanceof FragmentSendFax);
        ((EditText) shown().findViewById(R.id.fragment_send_fax_edittext_contect_number)).setText("2125550100");
        click(shown(), R.id.fragment_send_fax_imageview_send_fax);

        // The fax is read back from the app's database: the first Fax_Master row must carry the
        // sender name and number saved in settings.
        DBHelper db = new DBHelper(context);
        db.openDatabase();
        Cursor row = db.onQueryGetCursor(DBHelper.mTableFax_Master, null, null, null, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals("Ann Smith", row.getString(row.getColumnIndex(DBHelper.mFieldSender_Name)));
        assertEquals("5551234567", row.getString(row.getColumnIndex(DBHelper.mFieldSender_FaxNo)));
        row.close();
        db.close();
    }

    @Test
    public void faqShowsOneAnswerAtATime() {
        logInAndOpenHome();
        click(openSettings(), R.id.fragment_setting_textview_faq);
        assertTrue(home.getCurrentFragment() instanceof FragmentFAQ);
        ExpandableListView list = (ExpandableListView) shown().findViewById(R.id.fragment_faq_listview_list);
        String[] questions = context.getResources().getStringArray(R.array.faq_list);
        String[] answers = context.getResources().getStringArray(R.array.faq_sub_list);
        // The group count and one sample title tie the adapter to faq_list; faq_sub_list holds the
        // answers at the same index.
        assertEquals(questions.length, list.getExpandableListAdapter().getGroupCount());
        assertEquals(questions[1], list.getExpandableListAdapter().getGroup(1));

        tapGroup(list, 0);
        assertTrue(list.isGroupExpanded(0));
        assertTrue(shownTexts(list).contains(answers[0]));
        // Tapping group 1 must collapse group 0, so only one answer remains among the laid-out
        // rows.
        tapGroup(list, 1);
        assertTrue(list.isGroupExpanded(1));
        assertFalse(list.isGroupExpanded(0));
        assertTrue(shownTexts(list).contains(answers[1]));
        assertFalse(shownTexts(list).contains(answers[0]));
    }

    private static void tapGroup(ExpandableListView list, int group) {
        // Flat positions count open children, so the same group can sit at different positions:
        // with group 0 open and holding one child row, group 1 is at flat position 2.
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        list.performItemClick(null, position, group);
        idle();
    }

    /** The texts of the rows the list shows after a layout pass. */
    private static String shownTexts(ExpandableListView list) {
        // The exact 480 by 4000 size gives the list room to create its visible rows as children;
        // only those children are searched below.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows without the detail view return null and are skipped; each found answer is
            // appended with a newline.
            TextView answer = (TextView) row.findViewById(R.id.row_expand_textview_detail);
            if (answer != null) {
                texts.append(text(answer)).append('\n');
            }
        }
        return texts.toString();
    }

    @Test
    public void supportMailsAndTellAFriendStartSendIntentsOrShowMessagesWithoutApp() {
        logInAndOpenHome();
        View settings = openSettings();
        String company = context.getString(R.string.email_id_cmpy);

        // General query must start an ACTION_SEND mail to the company address, with a subject
        // ending in " #" plus the user id and a body carrying device details.
        click(settings, R.id.fragment_setting_textview_general_query);
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(company, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(context.getString(R.string.general_query_suggestion) + " #" + userId, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("SDK Version : "));

        click(settings, R.id.fragment_setting_textview_report_a_bug);
        mail = shadowOf(home).getNextStartedActivity();
        assertEquals(company, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(context.getString(R.string.issues_from_faxpro) + " #" + userId, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Model : "));

        // Tell a friend wraps its ACTION_SEND share in an ACTION_CHOOSER intent, so the share is
        // read from EXTRA_INTENT.
        click(settings, R.id.fragment_setting_textview_tell_a_friend);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(String.valueOf(share.getCharSequenceExtra(Intent.EXTRA_TEXT)).contains("FaxPro"));

        // With checkActivities(true) startActivity throws when no activity resolves the intent, as
        // on a device without mail or share apps; report a bug then shows a toast and tell a
        // friend an alert.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(settings, R.id.fragment_setting_textview_report_a_bug);
        assertEquals("Activity not found.", ShadowToast.getTextOfLatestToast());
        click(settings, R.id.fragment_setting_textview_tell_a_friend);
        assertEquals(context.getString(R.string.no_mail_client), latestAlertMessage());
    }

    @Test
    public void rateMeShowsTheRateDialog() {
        logInAndOpenHome();
        click(openSettings(), R.id.fragment_setting_textview_rate_me);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The test later clicks this popup_btn_pause_game view to rate.
        assertNotNull(dialog.findViewById(R.id.popup_btn_pause_game));

        // Rate on a device without a store app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        dialog.findViewById(R.id.popup_btn_pause_game).performClick();
        assertEquals("Activity not found.", ShadowToast.getTextOfLatestToast());
        // Even when the store cannot open, the rate click dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    /** Launches the app with the rater's stored count and first-launch age; true when it asked. */
    private boolean launchAfter(long launches, long daysSinceFirst) {
        // Days become milliseconds: 4 days is 4 * 24 * 60 * 60 * 1000 = 345,600,000 ms before now,
        // computed in long since daysSinceFirst is long. commit writes at once, before Home reads
        // the values.
        context.getSharedPreferences("apprater", 0).edit().putLong("launch_count", launches)
                .putLong("date_firstlaunch", System.currentTimeMillis() - daysSinceFirst * 24 * 60 * 60 * 1000).commit();
        // A new start of the app: its first Home counts the launch.
        ((MyMultiDexApplication) context).isLaunchCounted = false;
        // Building HomeActivity is the launch; it reads and advances the stored count.
        Robolectric.setupActivity(HomeActivity.class);
        idle();
        return ratingPrompt() != null;
    }

    @Test
    public void rateDialogAfterSevenLaunchesAndThreeDaysUntilNoThanks() {
        // Home adds one to the stored count: 5 becomes 6, below seven; 6 becomes 7 but only 2 days
        // have passed, below three; only 6 with 4 days meets both, and 7 is read back.
        assertFalse(launchAfter(5, 4));
        assertFalse(launchAfter(6, 2));
        assertTrue(launchAfter(6, 4));
        assertEquals(7, context.getSharedPreferences("apprater", 0).getLong("launch_count", 0));

        // Clicking popup_btn_exit stores dontshowagain, after which even 8 launches and 10 days
        // show no prompt.
        ratingPrompt().findViewById(R.id.popup_btn_exit).performClick();
        assertTrue(context.getSharedPreferences("apprater", 0).getBoolean("dontshowagain", false));
        assertFalse(launchAfter(8, 10));
    }

    @Test
    public void languageRestartsHomeInTheChosenLanguage() {
        logInAndOpenHome();
        click(openSettings(), R.id.fragment_setting_textview_language);
        ListView list = (ListView) shown().findViewById(R.id.fragment_language_selection_listview);
        shadowOf(list).populateItems();
        // Item 1 is chosen; the restarted Home's "Mis faxes" title shows that item selects
        // Spanish.
        shadowOf(list).performItemClick(1);
        idle();

        // Home finishes and starts a fresh HomeActivity; the chosen language is checked on one
        // built from that intent.
        assertTrue(home.isFinishing());
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        HomeActivity restarted = Robolectric.buildActivity(HomeActivity.class, restart).setup().get();
        idle();
        assertEquals("Mis faxes", text((TextView) restarted.findViewById(R.id.fragment_home_textview_title)));
    }

    @Test
    public void logoutClearsLoginAndOpensLoginScreen() {
        logInAndOpenHome();
        click(openSettings(), R.id.fragment_setting_textview_logout);
        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Logout empties the login preferences completely, so a new LoginActivity finds no
        // remembered login, stays open and shows FragmentLogin.
        assertTrue(context.getSharedPreferences(Tags.PREFS_NAME_CHECK_LOGIN, Context.MODE_PRIVATE).getAll().isEmpty());

        ActivityController<LoginActivity> next = Robolectric.buildActivity(LoginActivity.class).setup();
        idle();
        assertFalse(next.get().isFinishing());
        assertTrue(next.get().getCurrentFragment() instanceof FragmentLogin);
    }
}
