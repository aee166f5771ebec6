package com.fenrinor.faxpro;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenrinor.faxpro.activities.HomeActivity;
import com.fenrinor.faxpro.activities.LoginActivity;
import com.fenrinor.faxpro.database.DBHelper;
import com.fenrinor.faxpro.fragments.FragmentForgotPassword;
import com.fenrinor.faxpro.fragments.FragmentLogin;
import com.fenrinor.faxpro.fragments.FragmentRegister;
import com.fenrinor.faxpro.pojo.GetLoginResponseVO;
import com.fenrinor.faxpro.pojo.GetRegistrationResponseVO;
import com.fenrinor.faxpro.utils.Tags;
import com.fenrinor.faxpro.webservices.PostParseGet;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3: log in, register and forgot password on the login screen, against the stand-in. */
public class AccountsTest extends FaxTestCase {

    private LoginActivity activity;

    private LoginActivity openLogin() {
        activity = Robolectric.setupActivity(LoginActivity.class);
        idle();
        return activity;
    }

    private void click(int id) {
        activity.getCurrentFragment().getView().findViewById(id).performClick();
        idle();
    }

    private EditText field(int id) {
        return (EditText) activity.getCurrentFragment().getView().findViewById(id);
    }

    private void clickOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Fills the login form of the shown screen and presses login. */
    private void logInOnScreen(String email, String password, boolean rememberMe) {
        field(R.id.fragment_login_edittext_email_id).setText(email);
        field(R.id.fragment_login_edittext_password).setText(password);
        ((CheckBox) activity.findViewById(R.id.fragment_login_check_box_remember_me)).setChecked(rememberMe);
        click(R.id.fragment_login_imageview_login);
    }

    private SharedPreferences loginPrefs() {
        return context.getSharedPreferences(Tags.PREFS_NAME_CHECK_LOGIN, Context.MODE_PRIVATE);
    }

    private void register(String email, String password) {
        new PostParseGet(context).loginRegistration(email, password, new GetRegistrationResponseVO());
    }

    private static int faxRows(DBHelper db) {
        Cursor cursor = db.onQueryGetCursor(DBHelper.mTableFax_Master, null, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void loginRefusesBadEmailWithoutRequestAndShowsServerAlertForWrongPassword() {
        register("ann@example.com", "secret1");
        openLogin();
        EditText email = field(R.id.fragment_login_edittext_email_id);
        for (String bad : new String[]{"", "ann.example.com"}) {
            email.setText(bad);
            field(R.id.fragment_login_edittext_password).setText("secret1");
            click(R.id.fragment_login_imageview_login);
            assertEquals(context.getString(R.string.err_enter_email_id), String.valueOf(email.getError()));
            assertNull(ShadowDialog.getLatestDialog());
        }

        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        logInOnScreen("ann@example.com", "secret1", false);
        assertEquals(context.getString(R.string.no_internet_connection), latestAlertMessage());

        shadowOf(network).setActiveNetworkInfo(online);
        logInOnScreen("ann@example.com", "wrong", false);
        assertEquals("Invalid email or password", latestAlertMessage());
        assertFalse(activity.isFinishing());
        assertEquals("", loginPrefs().getString(Tags.UserId, ""));
    }

    @Test
    public void loginOpensHomeAndRemembersTheUser() {
        register("ann@example.com", "secret1");
        String userId = ((GetLoginResponseVO) new PostParseGet(context)
                .loginAuthentication("ann@example.com", "secret1", new GetLoginResponseVO())).getUser_id();
        openLogin();
        logInOnScreen("ann@example.com", "secret1", true);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(userId, loginPrefs().getString(Tags.UserId, ""));
        assertEquals("true", loginPrefs().getString(Tags.LoginFlag, ""));
        GetLoginResponseVO remembered = new Gson().fromJson(loginPrefs().getString(Tags.LoginUserData, ""), GetLoginResponseVO.class);
        assertEquals(userId, remembered.getUser_id());
    }

    @Test
    public void loginOfAnotherUserClearsFaxesAndFilesButSameUserKeepsThem() throws Exception {
        logIn("ann@example.com", "secret1", false);
        register("bob@example.com", "secret2");
        DBHelper db = new DBHelper(context);
        db.openDatabase();
        ContentValues row = new ContentValues();
        row.put(DBHelper.mFieldFax_Id, "1");
        db.insertRecord(DBHelper.mTableFax_Master, row);
        File file = new File(dataFolder(), "old.pdf");
        new FileOutputStream(file).close();

        openLogin();
        logInOnScreen("ann@example.com", "secret1", false);
        assertTrue(activity.isFinishing());
        assertEquals(1, faxRows(db));
        assertTrue(file.exists());

        openLogin();
        logInOnScreen("bob@example.com", "secret2", false);
        assertTrue(activity.isFinishing());
        assertEquals(0, faxRows(db));
        assertFalse(file.exists());
        assertTrue(file.getParentFile().isDirectory());
        db.close();
    }

    @Test
    public void registerChecksFieldsRegistersAndRefusesTakenEmail() {
        openLogin();
        click(R.id.fragment_login_imageview_register);
        assertTrue(activity.getCurrentFragment() instanceof FragmentRegister);
        EditText email = field(R.id.fragment_register_edittext_email_id);
        EditText password = field(R.id.fragment_register_edittext_password);
        EditText confirm = field(R.id.fragment_register_edittext_confirm_password);

        click(R.id.fragment_register_button_register);
        assertEquals(context.getString(R.string.err_enter_email_id), String.valueOf(email.getError()));
        email.setText("cy@example.com");
        password.setText("secret1");
        confirm.setText("secret2");
        click(R.id.fragment_register_button_register);
        assertEquals(context.getString(R.string.err_password_does_not_match), String.valueOf(password.getError()));
        assertNull(ShadowDialog.getLatestDialog());

        confirm.setText("secret1");
        click(R.id.fragment_register_button_register);
        assertEquals(context.getString(R.string.successful_registration), latestAlertMessage());
        clickOk();
        assertTrue(activity.getCurrentFragment() instanceof FragmentLogin);

        click(R.id.fragment_login_imageview_register);
        field(R.id.fragment_register_edittext_email_id).setText("cy@example.com");
        field(R.id.fragment_register_edittext_password).setText("other1");
        field(R.id.fragment_register_edittext_confirm_password).setText("other1");
        click(R.id.fragment_register_button_register);
        assertEquals("This email is already registered", latestAlertMessage());
        clickOk();
        assertTrue(activity.getCurrentFragment() instanceof FragmentRegister);

        activity.onBackPressed();
        idle();
        logInOnScreen("cy@example.com", "secret1", false);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgotPasswordAlertsForEmptyAndUnknownEmailAndNoServiceAndClosesOnSuccess() throws Exception {
        openLogin();
        click(R.id.fragment_login_textview_forget_password);
        assertTrue(activity.getCurrentFragment() instanceof FragmentForgotPassword);

        click(R.id.fragment_forget_password_button_submit);
        assertEquals(context.getString(R.string.alert_enter_registered_email_id), latestAlertMessage());
        clickOk();

        // The network is up but the web service does not answer.
        server.stop();
        field(R.id.fragment_forget_password_edittext_email_id).setText("ann@example.com");
        click(R.id.fragment_forget_password_button_submit);
        assertEquals(context.getString(R.string.alert_server_not_responding), latestAlertMessage());
        clickOk();
        assertTrue(activity.getCurrentFragment() instanceof FragmentForgotPassword);
        startServer(60_000);
        register("ann@example.com", "secret1");

        field(R.id.fragment_forget_password_edittext_email_id).setText("nobody@example.com");
        click(R.id.fragment_forget_password_button_submit);
        assertEquals(context.getString(R.string.alert_email_id_does_not_exists), latestAlertMessage());
        clickOk();
        assertTrue(activity.getCurrentFragment() instanceof FragmentForgotPassword);

        field(R.id.fragment_forget_password_edittext_email_id).setText("ann@example.com");
        click(R.id.fragment_forget_password_button_submit);
        assertEquals(context.getString(R.string.alert_password_reset_successfully), latestAlertMessage());
        assertTrue(activity.getCurrentFragment() instanceof FragmentLogin);
    }
}
