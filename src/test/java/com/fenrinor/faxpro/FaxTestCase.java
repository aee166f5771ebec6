/*
 * Base setup for the app's Robolectric tests. Before each test it mounts external storage, makes
 * AsyncTasks run on the calling thread, resets shared statics, and starts a FaxServer on PORT,
 * which teardown stops. Subclasses act on that server through logIn and addCredits, which go
 * through the app's own PostParseGet client. They prepare files with dataFolder and writePdf, and
 * they call idle() after each user action before asserting on the screen.
 */
package com.fenrinor.faxpro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.fenrinor.faxpro.pojo.CreditVO;
import com.fenrinor.faxpro.pojo.GetLoginResponseVO;
import com.fenrinor.faxpro.pojo.GetRegistrationResponseVO;
import com.fenrinor.faxpro.utils.Tags;
import com.fenrinor.faxpro.webservices.PostParseGet;
import com.google.gson.Gson;
import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

import faxserver.FaxServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Common setup: the web-service stand-in on its default port, mounted external storage, the
 * app's statics back at their start values, and AsyncTasks run in place so that idle() delivers
 * their results.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FaxTestCase {

    /**
     * The port the FaxServer listens on. startServer always uses it, so only one server runs at a
     * time.
     */
    protected static final int PORT = 18080;
    protected FaxServer server;
    protected Context context;

    @Before
    public void setUpFaxTestCase() throws Exception {
        context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Static fields live on between tests in the same run, so each test begins from these
        // values.
        Tags.CREDITS = 0;
        Tags.GetUserId = null;
        Tags.isAddSet = true;
        Tags.IsFromDetail = false;
        Tags.IsFromViewDetail = false;
        Tags.mStringFaxId = "";
        // The 60,000 ms delivery delay keeps uploaded faxes undelivered for the length of a test,
        // unless the test restarts the server with another delay.
        startServer(60_000);
    }

    @After
    public void tearDownFaxTestCase() {
        server.stop();
    }

    /** Restarts the stand-in with another delivery delay (its state starts empty). */
    protected void startServer(long deliveryDelayMillis) throws Exception {
        // The old server is stopped before a new one is bound to the same PORT.
        if (server != null) {
            server.stop();
        }
        server = new FaxServer(PORT, deliveryDelayMillis);
        server.start();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers a user on the stand-in and stores the login the way FragmentLogin does. */
    protected String logIn(String email, String password, boolean rememberMe) {
        // Registration comes before authentication, so the account exists when it is checked. The
        // stored preferences mark the user as logged in with the returned user id. With
        // rememberMe, they also keep the whole login response as JSON; without it, they keep an
        // empty string.
        PostParseGet mPostParseGet = new PostParseGet(context);
        mPostParseGet.loginRegistration(email, password, new GetRegistrationResponseVO());
        GetLoginResponseVO login = (GetLoginResponseVO) mPostParseGet.loginAuthentication(email, password, new GetLoginResponseVO());
        context.getSharedPreferences(Tags.PREFS_NAME_CHECK_LOGIN, Context.MODE_APPEND).edit()
                .putString(Tags.LoginFlag, "true").putString(Tags.UserId, login.getUser_id())
                .putString(Tags.UserEmailId, email)
                .putString(Tags.LoginUserData, rememberMe ? new Gson().toJson(login) : "").apply();
        return login.getUser_id();
    }

    /** Gives the user credits on the stand-in, as a purchase would. */
    protected void addCredits(String userId, int credits) {
        // Sends the count as text with the add type. Adding "0" is how FaxesTest.balance reads the
        // balance.
        new PostParseGet(context).CreditInfo(userId, String.valueOf(credits), Tags.CreditTypeAdd, new CreditVO());
    }

    protected static File dataFolder() {
        // mkdirs runs on every call, so callers get a folder that exists even on fresh storage.
        File folder = new File(Environment.getExternalStorageDirectory() + "/FaxPro/Data/");
        folder.mkdirs();
        return folder;
    }

    /** Writes an A4 PDF of the given number of pages with iText. */
    protected static File writePdf(File file, int pages) throws Exception {
        // Each page adds the paragraph "Page i" and then calls newPage. iText does not emit the
        // empty page left after the last call, so pages=2 gives a two-page A4 PDF, as the viewer
        // test expects.
        file.getParentFile().mkdirs();
        Document document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(file));
        document.open();
        for (int i = 1; i <= pages; i++) {
            document.add(new Paragraph("Page " + i));
            document.newPage();
        }
        document.close();
        return file;
    }

    protected static String latestAlertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives null when no alert has been shown. An alert with no message gives the string
        // "null", through String.valueOf.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** AppRater's rating prompt when one is showing, else null. */
    protected static Dialog ratingPrompt() {
        // A showing dialog is recognised as the rating prompt by the popup_btn_pause_game view it
        // contains. The first match is returned.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.popup_btn_pause_game) != null) {
                return dialog;
            }
        }
        return null;
    }

    protected static String text(TextView view) {
        return view.getText().toString();
    }

    /** A content provider that only answers queries: the base of the providers the tests register. */
    public abstract static class QueryOnlyProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
