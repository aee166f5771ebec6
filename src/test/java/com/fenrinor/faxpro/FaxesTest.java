/*
 * Checks Home's fax and file lists, fax status refresh, cancellation, and the fax detail against a
 * local FaxServer. Each test logs in, uploads faxes through the app's PostParseGet client when the
 * server must know them, and writes matching rows into the app's fax table with storeFax. It then
 * opens Home and drives it with clickRow, chooseItem and pressOk, each followed by idle(). Results
 * are read back from the table with storedFaxes, from the server with balance, and from list rows
 * with assertRow, which compares the name and the status icon.
 */
package com.fenrinor.faxpro;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrinor.faxpro.activities.HomeActivity;
import com.fenrinor.faxpro.database.DBHelper;
import com.fenrinor.faxpro.fragments.FragmentDetail;
import com.fenrinor.faxpro.fragments.FragmentSendFax;
import com.fenrinor.faxpro.pdfview.ChooseFileActivity;
import com.fenrinor.faxpro.pojo.CreditVO;
import com.fenrinor.faxpro.pojo.GetFlagVo;
import com.fenrinor.faxpro.utils.Tags;
import com.fenrinor.faxpro.webservices.PostParseGet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Home's lists, fax status, cancel and the fax detail, against the web-service stand-in. */
public class FaxesTest extends FaxTestCase {

    @Test
    public void homeShowsCreditsStoredFaxesAndFiles() throws Exception {
        String userId = logIn("ann@example.com", "secret1", true);
        addCredits(userId, 7);
        // The last two arguments are status and queue. Status "1" with queue "0" shows as sent,
        // and status "0" shows the failed icon.
        storeFax("1", "Bob", "5551234567", "a.pdf", "2", "1", "0");
        storeFax("2", "", "555", "b.pdf", "1", "0", "0");
        writePdf(new File(dataFolder(), "report.pdf"), 1);

        HomeActivity home = openHome();
        assertEquals("7", text(home.findViewById(R.id.fragment_home_textview_credit)));
        ListView list = home.findViewById(R.id.fragment_home_listview);
        // The fax list is shown first, with one row per stored fax, in the order they were
        // inserted.
        assertEquals(2, list.getAdapter().getCount());
        assertRow(row(list, 0), "Bob", R.drawable.sent_success);
        // A fax without receiver name shows its number.
        assertRow(row(list, 1), "555", R.drawable.send_failed);

        home.findViewById(R.id.fragment_home_imageview_my_files).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertRow(row(list, 0), "report.pdf", R.drawable.iconpdf);
    }

    @Test
    public void deleteFaxAndFile() throws Exception {
        logIn("ann@example.com", "secret1", true);
        storeFax("1", "Bob", "5551234567", "a.pdf", "2", "1", "0");
        storeFax("2", "Al", "5557654321", "b.pdf", "1", "1", "0");
        File file = writePdf(new File(dataFolder(), "report.pdf"), 1);
        HomeActivity home = openHome();
        ListView list = home.findViewById(R.id.fragment_home_listview);

        // In the fax list, row menu item 1 asks to delete, and OK removes the table row and the
        // list entry. In My Files, item 2 deletes the file itself. With no files left, the list
        // area shows the no_file message.
        clickRow(list, 0);
        chooseItem(1);
        pressOk();
        List<Map<String, String>> faxes = storedFaxes();
        assertEquals(1, faxes.size());
        assertEquals("2", faxes.get(0).get(DBHelper.mFieldFax_Id));
        assertEquals(1, list.getAdapter().getCount());
        assertRow(row(list, 0), "Al", R.drawable.sent_success);

        home.findViewById(R.id.fragment_home_imageview_my_files).performClick();
        clickRow(list, 0);
        chooseItem(2);
        pressOk();
        assertFalse(file.exists());
        TextView message = home.findViewById(R.id.fragment_home_textview_data_msg);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(context.getString(R.string.no_file), text(message));
    }

    /**
     * With a 4,000 ms delay, the first two uploads are delivered or failed by the time Home asks,
     * and the third is still queued. Credits start at 4. Refunding the failed fax's 3 pages gives
     * 7, while the queued fax keeps its cancel button.
     */
    @Test
    public void listReloadMarksQueuedFaxesSentOrFailedAndRefundsFailedPages() throws Exception {
        startServer(4000);
        String userId = logIn("ann@example.com", "secret1", true);
        // Home starts before the timed part below; it lists no faxes yet.
        HomeActivity home = openHome();
        ListView list = home.findViewById(R.id.fragment_home_listview);
        // With no stored faxes, the list stays INVISIBLE.
        assertEquals(View.INVISIBLE, list.getVisibility());
        File one = writePdf(new File(dataFolder(), "one.pdf"), 1);
        String delivered = uploadFax(writePdf(new File(dataFolder(), "two.pdf"), 2), "+15551234567", 2);
        // Four digits: the stand-in fails it.
        String failed = uploadFax(writePdf(new File(dataFolder(), "three.pdf"), 3), "+1555", 3);
        // Sleeping 4,100 ms, just past the 4,000 ms delay, means the first two uploads have
        // reached their outcome.
        Thread.sleep(4100);
        // Sent after the others' delivery delay: still queued when Home asks, after a delivered fax.
        String queued = uploadFax(one, "+15557654321", 1);
        addCredits(userId, 4);
        // Rows are stored in this order, delivered then queued then failed, which the index checks
        // below rely on.
        storeFax(delivered, "Bob", "5551234567", "two.pdf", "2", "0", "1");
        storeFax(queued, "Cy", "5557654321", "one.pdf", "1", "0", "1");
        storeFax(failed, "Al", "555", "three.pdf", "3", "0", "1");

        // The My Faxes button reloads the list, which asks the server about the queued faxes.
        home.findViewById(R.id.fragment_home_imageview_my_faxes).performClick();
        idle();
        List<Map<String, String>> faxes = storedFaxes();
        // Row 0 becomes sent, row 1 stays queued, and row 2 is marked failed and taken out of the
        // queue.
        assertEquals("1", faxes.get(0).get(DBHelper.mFieldStatus));
        assertEquals("0", faxes.get(0).get(DBHelper.mFieldqueue));
        assertEquals("0", faxes.get(1).get(DBHelper.mFieldStatus));
        assertEquals("1", faxes.get(1).get(DBHelper.mFieldqueue));
        assertEquals("0", faxes.get(2).get(DBHelper.mFieldStatus));
        assertEquals("0", faxes.get(2).get(DBHelper.mFieldqueue));
        assertRow(row(list, 0), "Bob", R.drawable.sent_success);
        assertRow(row(list, 1), "Cy", R.drawable.send_failed);
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.row_fax_list_button_delete).getVisibility());
        assertRow(row(list, 2), "Al", R.drawable.send_failed);
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.row_fax_list_button_delete).getVisibility());
        // 4 credits added, plus 3 refunded for the failed three-page fax, gives 7 on the server
        // and on screen.
        assertEquals(7, balance(userId));
        assertEquals("7", text(home.findViewById(R.id.fragment_home_textview_credit)));
    }

    @Test
    public void sendFaxServiceMarksDeliveredFaxSentAndHomeReloads() throws Exception {
        // A zero delay lets the service find the fax already delivered.
        startServer(0);
        logIn("ann@example.com", "secret1", true);
        HomeActivity home = openHome();
        ListView list = home.findViewById(R.id.fragment_home_listview);
        assertEquals(View.INVISIBLE, list.getVisibility());

        String faxId = uploadFax(writePdf(new File(dataFolder(), "two.pdf"), 2), "+15551234567", 2);
        storeFax(faxId, "Bob", "5551234567", "two.pdf", "2", "0", "1");
        // Called directly so that the broadcast waits for idle(): the service alone marks the fax sent.
        Robolectric.buildService(SendFaxService.class).create().get()
                .onStartCommand(new Intent(context, SendFaxService.class), 0, 1);
        // The table is updated before any idle() call, so the service does this on its own, while
        // the list stays INVISIBLE until the broadcast is delivered.
        assertEquals("1", storedFaxes().get(0).get(DBHelper.mFieldStatus));
        assertEquals("0", storedFaxes().get(0).get(DBHelper.mFieldqueue));
        assertEquals(View.INVISIBLE, list.getVisibility());

        idle();
        // The broadcast reloaded My Faxes.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.fragment_home_textview_data_msg).getVisibility());
        assertRow(row(list, 0), "Bob", R.drawable.sent_success);
    }

    @Test
    public void cancelQueuedFaxRefundsItsPages() throws Exception {
        String userId = logIn("ann@example.com", "secret1", true);
        String faxId = uploadFax(writePdf(new File(dataFolder(), "three.pdf"), 3), "+15551234567", 3);
        addCredits(userId, 2);
        storeFax(faxId, "Bob", "5551234567", "three.pdf", "3", "0", "1");
        HomeActivity home = openHome();
        ListView list = home.findViewById(R.id.fragment_home_listview);

        View cancel = row(list, 0).findViewById(R.id.row_fax_list_button_delete);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        idle();

        assertEquals(context.getString(R.string.alert_transaction_cancel), latestAlertMessage());
        assertEquals("0", storedFaxes().get(0).get(DBHelper.mFieldqueue));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.row_fax_list_button_delete).getVisibility());
        assertEquals(5, balance(userId));
        assertEquals("5", text(home.findViewById(R.id.fragment_home_textview_credit)));
    }

    @Test
    public void deliveredFaxCannotBeCancelled() throws Exception {
        startServer(0);
        String userId = logIn("ann@example.com", "secret1", true);
        addCredits(userId, 2);
        storeFax("1", "Bob", "5551234567", "three.pdf", "3", "0", "1");
        // The stand-in does not know fax 1 yet, so Home keeps it queued; then it is delivered at once.
        HomeActivity home = openHome();
        // Uploading only after Home has opened keeps the row queued in the table while the server
        // now holds a delivered fax.
        uploadFax(writePdf(new File(dataFolder(), "three.pdf"), 3), "+15551234567", 3);
        ListView list = home.findViewById(R.id.fragment_home_listview);

        row(list, 0).findViewById(R.id.row_fax_list_button_delete).performClick();
        idle();

        assertEquals("Fax already delivered", latestAlertMessage());
        assertEquals("1", storedFaxes().get(0).get(DBHelper.mFieldqueue));
        assertEquals(2, balance(userId));
    }

    @Test
    public void faxDetailShowsTheFaxViewsItsDocumentAndResends() throws Exception {
        String userId = logIn("ann@example.com", "secret1", true);
        String faxId = uploadFax(writePdf(new File(dataFolder(), "report.pdf"), 2), "+15551234567", 2);
        addCredits(userId, 5);
        storeFax(faxId, "Bob", "5551234567", "report.pdf", "2", "1", "0");
        HomeActivity home = openHome();

        clickRow(home.findViewById(R.id.fragment_home_listview), 0);
        chooseItem(0);
        View detail = ((FragmentDetail) home.getCurrentFragment()).getView();
        assertEquals("Bob", text(detail.findViewById(R.id.fragment_detail_textview_recipient)));
        assertEquals("5551234567", text(detail.findViewById(R.id.fragment_detail_textview_recipient_fax_no)));
        assertEquals("2", text(detail.findViewById(R.id.fragment_detail_textview_no_pages)));
        // The stored date text is shown as it was stored, without reformatting.
        assertEquals("Mar 02, 2024 10:15: AM", text(detail.findViewById(R.id.fragment_detail_textview_date)));
        assertEquals(context.getString(R.string.lbl_title_status_success),
                text(detail.findViewById(R.id.fragment_detail_textview_status)));

        detail.findViewById(R.id.fragment_detail_imageview_view_document).performClick();
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(ChooseFileActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("report.pdf", viewer.getStringExtra(context.getString(R.string.intent_FileName)));

        detail.findViewById(R.id.fragment_detail_imageview_resend).performClick();
        idle();
        View send = ((FragmentSendFax) home.getCurrentFragment()).getView();
        assertEquals("5551234567", text(send.findViewById(R.id.fragment_send_fax_edittext_contect_number)));
        assertEquals("Bob", text(send.findViewById(R.id.fragment_send_fax_edittext_name)));
        assertEquals("2", text(send.findViewById(R.id.fragment_send_fax_textview_total_page)));
        assertEquals("Urgent", text(send.findViewById(R.id.fragment_send_fax_edittext_priority)));
        send.findViewById(R.id.fragment_send_fax_imageview_send_fax).performClick();
        idle();

        // After the resend, the table holds a single row, carrying fax id "2", queue "1" and flag
        // "1".
        List<Map<String, String>> faxes = storedFaxes();
        assertEquals(1, faxes.size());
        assertEquals("2", faxes.get(0).get(DBHelper.mFieldFax_Id));
        assertEquals("1", faxes.get(0).get(DBHelper.mFieldqueue));
        assertEquals("1", faxes.get(0).get(DBHelper.mFieldFlag));
        assertEquals(3, balance(userId));
    }

    // ---- helpers ----

    static HomeActivity openHome() {
        // Unlike DocumentsTest's home(), this does not log in, so callers must call logIn first.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    static View row(ListView list, int position) {
        // populateItems builds every row and idle() lets posted binding run, so
        // getChildAt(position) matches the adapter position. It returns null past the last row.
        shadowOf(list).populateItems();
        idle();
        return list.getChildAt(position);
    }

    static void clickRow(ListView list, int position) {
        shadowOf(list).populateItems();
        // Clicking opens the row's menu dialog, which chooseItem then answers.
        shadowOf(list).performItemClick(position);
        idle();
    }

    static void chooseItem(int index) {
        // Acts on the most recently created alert, so it must follow the click that opened the
        // menu.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
    }

    static void pressOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void assertRow(View row, String name, int icon) {
        assertEquals(name, text(row.findViewById(R.id.row_fax_list_textview_name)));
        ImageView status = row.findViewById(R.id.row_fax_list_imageview_status);
        // The icon is checked by the resource id its drawable was created from, as recorded by
        // Robolectric.
        assertEquals(icon, shadowOf(status.getDrawable()).getCreatedFromResId());
    }

    private static void storeFax(String faxId, String name, String number, String file, String pages, String status,
                                 String queue) {
        ContentValues values = new ContentValues();
        values.put(DBHelper.mFieldFax_Id, faxId);
        values.put(DBHelper.mFieldReceiver_Name, name);
        values.put(DBHelper.mFieldReceiver_FaxNo, number);
        values.put(DBHelper.mFieldFile_Name, file);
        values.put(DBHelper.mFieldTotal_Pages, pages);
        values.put(DBHelper.mFieldStatus, status);
        values.put(DBHelper.mFieldqueue, queue);
        values.put(DBHelper.mFieldSender_Name, "");
        values.put(DBHelper.mFieldSender_FaxNo, "");
        values.put(DBHelper.mFieldSubject, "Untitled");
        values.put(DBHelper.mFieldFlag, "1"); // Urgent: the priority list stores which - 1
        values.put(DBHelper.mFieldDate, "Mar 02, 2024 10:15: AM");
        // Opens a database helper for each call and closes it after the single insert.
        DBHelper mDbHelper = new DBHelper(RuntimeEnvironment.getApplication());
        mDbHelper.openDatabase();
        mDbHelper.insertRecord(DBHelper.mTableFax_Master, values);
        mDbHelper.close();
    }

    /** The rows of the fax table, each a column-name to value map. */
    static List<Map<String, String>> storedFaxes() {
        DBHelper mDbHelper = new DBHelper(RuntimeEnvironment.getApplication());
        mDbHelper.openDatabase();
        // Only the table name is passed, so all rows come back. Callers index them in the order
        // they were inserted.
        Cursor cursor = mDbHelper.onQueryGetCursor(DBHelper.mTableFax_Master, null, null, null, null, null, null);
        // The rows are copied into a new list before the cursor and the helper are closed.
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>(mDbHelper.read(cursor).get_Listholder());
        cursor.close();
        mDbHelper.close();
        return rows;
    }

    /** Uploads a fax the way FragmentSendFax does and returns the server's fax id. */
    private static String uploadFax(File file, String number, int pages) {
        // The first pages, file path and number come from the caller. The other arguments are
        // fixed values, and the result is cast to GetFlagVo for its fax id.
        GetFlagVo vo = (GetFlagVo) new PostParseGet(RuntimeEnvironment.getApplication()).send_fax("0", "", "",
                "Untitled", "", "-1", String.valueOf(pages), file.getPath(), number, new GetFlagVo());
        return vo.getFaxId();
    }

    /** The balance as Home fetches it: adding 0. */
    static int balance(String userId) {
        CreditVO vo = (CreditVO) new PostParseGet(RuntimeEnvironment.getApplication())
                .CreditInfo(userId, "0", Tags.CreditTypeAdd, new CreditVO());
        // The server's credit count is returned as text and must parse as an int.
        return Integer.parseInt(vo.getCredits());
    }
}
