/*
 * Drives sending a stored file from My Files through the Send Fax screen, then checks the server
 * balance, the local fax table, the started SendFaxService and the screen that follows. Each test
 * logs in, adds credits and writes a file into the data folder, then openSendScreen goes Home, My
 * Files, first row, first menu item to reach FragmentSendFax. The Contacts provider answers
 * contact queries from two static maps that pickContact fills, keyed by contact id as a string,
 * before it answers the pick intent.
 */
package com.fenrinor.faxpro;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fenrinor.faxpro.activities.HomeActivity;
import com.fenrinor.faxpro.activities.InAppActivity;
import com.fenrinor.faxpro.database.DBHelper;
import com.fenrinor.faxpro.fragments.FragmentCountryCode;
import com.fenrinor.faxpro.fragments.FragmentSendFax;
import com.fenrinor.faxpro.pojo.SendFaxCheckStatusVO;
import com.fenrinor.faxpro.utils.Tags;
import com.fenrinor.faxpro.webservices.PostParseGet;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.fenrinor.faxpro.FaxesTest.assertRow;
import static com.fenrinor.faxpro.FaxesTest.balance;
import static com.fenrinor.faxpro.FaxesTest.chooseItem;
import static com.fenrinor.faxpro.FaxesTest.clickRow;
import static com.fenrinor.faxpro.FaxesTest.openHome;
import static com.fenrinor.faxpro.FaxesTest.pressOk;
import static com.fenrinor.faxpro.FaxesTest.row;
import static com.fenrinor.faxpro.FaxesTest.storedFaxes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Send Fax screen opened on a stored PDF from My Files, against the web-service stand-in. */
public class SendFaxTest extends FaxTestCase {

    @Test
    public void sendStoredPdfUploadsDeductsCreditsAndStoresQueuedFax() throws Exception {
        String userId = logIn("ann@example.com", "secret1", true);
        addCredits(userId, 5);
        // A 3-page PDF costs 3 credits, which takes the balance of 5 down to 2.
        writePdf(new File(dataFolder(), "report.pdf"), 3);
        HomeActivity home = openHome();
        View send = openSendScreen(home);
        // The page count shown is read from the PDF itself.
        assertEquals("3", text(send.findViewById(R.id.fragment_send_fax_textview_total_page)));

        send.findViewById(R.id.fragment_send_fax_imageview_send_fax).performClick();
        // With no fax number entered, the send stops at the number check before anything is
        // uploaded.
        assertEquals(context.getString(R.string.faxnumber_validation), latestAlertMessage());

        ((EditText) send.findViewById(R.id.fragment_send_fax_edittext_contect_number)).setText("5551234567");
        ((EditText) send.findViewById(R.id.fragment_send_fax_edittext_name)).setText("Bob");
        send.findViewById(R.id.fragment_send_fax_imageview_send_fax).performClick();
        idle();

        assertEquals(2, balance(userId));
        // Tags.CREDITS is a static balance held in the app, and it must agree with the server's.
        assertEquals(2, Tags.CREDITS);
        List<Map<String, String>> faxes = storedFaxes();
        assertEquals(1, faxes.size());
        // The first fax gets id "1", and a queue value of "1" marks it as waiting for the service.
        assertEquals("1", faxes.get(0).get(DBHelper.mFieldFax_Id));
        assertEquals("1", faxes.get(0).get(DBHelper.mFieldqueue));
        assertEquals("Bob", faxes.get(0).get(DBHelper.mFieldReceiver_Name));
        assertEquals("5551234567", faxes.get(0).get(DBHelper.mFieldReceiver_FaxNo));
        assertEquals("report.pdf", faxes.get(0).get(DBHelper.mFieldFile_Name));
        assertEquals("3", faxes.get(0).get(DBHelper.mFieldTotal_Pages));
        assertEquals(SendFaxService.class.getName(),
                shadowOf(home).getNextStartedService().getComponent().getClassName());
        // Back on Home, where My Faxes lists the queued fax with its Cancel button.
        idle();
        // After the send, Home has no current fragment and shows its main layout again.
        assertNull(home.getCurrentFragment());
        assertEquals(View.VISIBLE, home.findViewById(R.id.fragment_home_linear_main).getVisibility());
        View row = row(home.findViewById(R.id.fragment_home_listview), 0);
        // A queued fax shows the send_failed icon, and its delete button stays visible.
        assertRow(row, "Bob", R.drawable.send_failed);
        assertEquals(View.VISIBLE, row.findViewById(R.id.row_fax_list_button_delete).getVisibility());
    }

    @Test
    public void tooFewCreditsAsksToRecharge() throws Exception {
        String userId = logIn("ann@example.com", "secret1", true);
        // Two credits for a 3-page file is one credit short.
        addCredits(userId, 2);
        writePdf(new File(dataFolder(), "report.pdf"), 3);
        HomeActivity home = openHome();
        View send = openSendScreen(home);
        ((EditText) send.findViewById(R.id.fragment_send_fax_edittext_contect_number)).setText("5551234567");

        send.findViewById(R.id.fragment_send_fax_imageview_send_fax).performClick();
        assertEquals(context.getString(R.string.alert_title_checkbal), latestAlertMessage());
        // Confirming the alert opens InAppActivity; nothing is stored and the balance stays at 2.
        pressOk();
        assertEquals(InAppActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(storedFaxes().isEmpty());
        assertEquals(2, balance(userId));
    }

    @Test
    public void refusedSendShowsTheServersMessageAndStoresNothing() throws Exception {
        String userId = logIn("ann@example.com", "secret1", true);
        addCredits(userId, 5);
        // An empty picture, charged as one page: the server refuses the empty upload.
        FileUtils.writeStringToFile(new File(dataFolder(), "blank.jpg"), "", "UTF-8");
        HomeActivity home = openHome();
        View send = openSendScreen(home);
        ((EditText) send.findViewById(R.id.fragment_send_fax_edittext_contect_number)).setText("5551234567");

        send.findViewById(R.id.fragment_send_fax_imageview_send_fax).performClick();
        idle();
        // The server's refusal text is shown as is, the screen stays on FragmentSendFax, and both
        // balances stay at 5.
        assertEquals("No fax document was uploaded", latestAlertMessage());
        assertTrue(home.getCurrentFragment() instanceof FragmentSendFax);
        assertTrue(storedFaxes().isEmpty());
        assertEquals(5, balance(userId));
        assertEquals(5, Tags.CREDITS);
    }

    @Test
    public void countryCodePickerSetsTheCodeSentBeforeTheNumber() throws Exception {
        startServer(0);
        String userId = logIn("ann@example.com", "secret1", true);
        addCredits(userId, 5);
        writePdf(new File(dataFolder(), "report.pdf"), 1);
        // The controller is kept to take the activity through a full stop and restart while the
        // picker is open.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        HomeActivity home = controller.get();
        View send = openSendScreen(home);

        send.findViewById(R.id.fragment_send_fax_textview_country_code).performClick();
        idle();
        View picker = ((FragmentCountryCode) home.getCurrentFragment()).getView();
        ((EditText) picker.findViewById(R.id.fragment_country_code_edittext_searching)).setText("germ");
        ListView codes = picker.findViewById(R.id.fragment_country_code_listview);
        assertEquals(1, codes.getAdapter().getCount());
        clickRow(codes, 0);
        // Another screen covers the picker for a while; Done is there again when it comes back.
        controller.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, home.findViewById(R.id.fragment_home_imageview_done).getVisibility());
        home.findViewById(R.id.fragment_home_imageview_done).performClick();
        idle();

        send = ((FragmentSendFax) home.getCurrentFragment()).getView();
        // Done returns to FragmentSendFax with the chosen code shown before the number field.
        assertEquals("+49", text(send.findViewById(R.id.fragment_send_fax_textview_country_code)));
        // Six digits: only with the two of +49 before them does the stand-in deliver (8-15 digits).
        ((EditText) send.findViewById(R.id.fragment_send_fax_edittext_contect_number)).setText("123456");
        send.findViewById(R.id.fragment_send_fax_imageview_send_fax).performClick();
        idle();
        // Asks the server for the status of fax id 1, the first fax sent since startServer(0),
        // passing the id in a JSON fax_id array.
        SendFaxCheckStatusVO status = (SendFaxCheckStatusVO) new PostParseGet(context)
                .getSendFaxStatus("{ \"fax_id\" : [1]}", new SendFaxCheckStatusVO());
        assertEquals("success", status.getResources().get(0).getStatus());
    }

    @Test
    public void contactPickerFillsNameAndNumberOrOffersAChoice() throws Exception {
        String userId = logIn("ann@example.com", "secret1", true);
        addCredits(userId, 5);
        writePdf(new File(dataFolder(), "report.pdf"), 1);
        // Registers Contacts under the contacts authority so that the app's contact queries reach
        // it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        HomeActivity home = openHome();
        View send = openSendScreen(home);
        EditText name = send.findViewById(R.id.fragment_send_fax_edittext_name);
        EditText number = send.findViewById(R.id.fragment_send_fax_edittext_contect_number);

        pickContact(home, send, 7, "Bob", "5551234567");
        assertEquals("Bob", text(name));
        assertEquals("5551234567", text(number));

        // A contact with two numbers makes the screen offer a list; item 1 chooses the second
        // number.
        pickContact(home, send, 8, "Carol", "5550000001", "5550000002");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Carol", text(name));
        assertEquals("5550000002", text(number));

        // Blank numbers do not count.
        pickContact(home, send, 9, "Dave", "");
        // A contact whose only number is blank produces a toast and leaves the previously chosen
        // number in place.
        assertEquals("Number not found..", ShadowToast.getTextOfLatestToast());
        assertEquals("5550000002", text(number));
    }

    /** My Files -> the first file's menu -> Send; returns the Send Fax screen's view. */
    private static View openSendScreen(HomeActivity home) {
        home.findViewById(R.id.fragment_home_imageview_my_files).performClick();
        clickRow(home.findViewById(R.id.fragment_home_listview), 0);
        // The first entry of the file's menu is Send.
        chooseItem(0);
        return ((FragmentSendFax) home.getCurrentFragment()).getView();
    }

    /** Taps the contact button and answers the picker with a contact having these numbers. */
    private static void pickContact(HomeActivity home, View send, long id, String name, String... numbers) {
        send.findViewById(R.id.fragment_send_fax_textview_open_contect).performClick();
        // Takes the next activity started for a result, which must be the contact picker this
        // click started.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The maps are filled before the result is delivered, because the app queries the provider
        // while handling it; put replaces any earlier entry for the same id.
        Contacts.NAMES.put(String.valueOf(id), name);
        Contacts.NUMBERS.put(String.valueOf(id), numbers);
        // The URI ends in the id, which query reads back with getLastPathSegment.
        Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        idle();
    }

    /** The phone's contacts: a contact row by its URI, its phone rows by contact_id. */
    public static class Contacts extends QueryOnlyProvider {
        /**
         * These maps are static, so entries persist across tests in the same class loader.
         */
        static final Map<String, String> NAMES = new HashMap<>();
        static final Map<String, String[]> NUMBERS = new HashMap<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Phone queries are matched by URI prefix and answered from NUMBERS, with the first
            // selection argument used as the contact id, so the app must select phones by contact
            // id.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                for (String number : NUMBERS.get(selectionArgs[0])) {
                    phones.addRow(new Object[]{number});
                }
                return phones;
            }
            // Any other URI is treated as a single contact, identified by its last path segment.
            String id = uri.getLastPathSegment();
            MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            // HAS_PHONE_NUMBER is always "1", so the app goes on to query phones even for a
            // contact whose only number is blank.
            contact.addRow(new Object[]{id, NAMES.get(id), "1"});
            return contact;
        }
    }
}
