/*
 * Drives the app's purchase screens under Robolectric and, after each step, checks both the screen
 * and the records the server returns. A purchase goes through a store activity: openStore makes
 * the purchase intent resolvable, the screen starts that intent for a result, and pay answers it
 * with purchase JSON for whatever sku was requested, then lets queued work finish. serverCredits,
 * serverNumber and provision read or set server state directly through PostParseGet, and
 * plusMonths computes expected expiries in calendar months. The number screens are
 * BuyNumberActivity fragments, and their ListView rows must be populated before a row's views can
 * be read.
 */
package com.fenrinor.faxpro;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrinor.faxpro.activities.AreaCodeActivity;
import com.fenrinor.faxpro.activities.BuyNumberActivity;
import com.fenrinor.faxpro.activities.HomeActivity;
import com.fenrinor.faxpro.activities.InAppActivity;
import com.fenrinor.faxpro.fragments.FragmentSetting;
import com.fenrinor.faxpro.inapp.IabHelper;
import com.fenrinor.faxpro.pdfview.ChooseFileActivity;
import com.fenrinor.faxpro.pojo.CreditVO;
import com.fenrinor.faxpro.pojo.GetFlagVo;
import com.fenrinor.faxpro.pojo.ProvisionNumberVO;
import com.fenrinor.faxpro.pojo.ReceivedFaxNumberVo;
import com.fenrinor.faxpro.utils.CommonMethods;
import com.fenrinor.faxpro.utils.Tags;
import com.fenrinor.faxpro.webservices.PostParseGet;
import com.google.gson.JsonObject;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buying credits and fax numbers through the in-app purchase, the user's numbers with renewal, and
 * the faxes received on a number.
 */
public class PurchasesTest extends FaxTestCase {

    /** Permissions granted up front, so the screens start no permission request among the purchases. */
    @Before
    public void grantPermissions() {
        // Runs before every test, so each activity starts with these permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Gives the billing stand-in a store screen to ask, so that a purchase waits for its reply. */
    private void openStore() throws Exception {
        // Only the component matters here; it is the intent filter added below that lets the
        // purchase intent resolve to this activity.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.billing.PurchaseActivity");
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        packageManager.addActivityIfNotPresent(store);
        // Without this filter the purchase intent resolves to nothing; the first test relies on
        // that to get "Unsuccessful Transaction" before openStore is called.
        packageManager.addIntentFilterForActivity(store, new IntentFilter(IabHelper.PURCHASE_INTENT_ACTION));
    }

    /** Answers the store screen the activity asked for with a paid purchase of the sku it asked for. */
    private static String pay(Activity activity) {
        // Takes the next activity started for a result, so any other activity started for a result
        // before the purchase would be taken instead and fail the action check.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(IabHelper.PURCHASE_INTENT_ACTION, request.intent.getAction());
        JsonObject data = new JsonObject();
        // The sku is copied from the request rather than chosen by the caller, so the returned
        // value shows which product the screen asked for, e.g. "credits_25" for the second credit
        // pack.
        String sku = request.intent.getStringExtra(IabHelper.EXTRA_ITEM_ID);
        data.addProperty("productId", sku);
        data.addProperty("orderId", "GPA.0001");
        data.addProperty("developerPayload", "");
        // Delivers RESULT_OK with the purchase JSON under the extra the billing helper reads; idle
        // then lets the work that follows the purchase run before the caller asserts.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, data.toString()));
        idle();
        return sku;
    }

    /**
     * Passes an amount of "0" with the add type and parses the returned credit count, so a
     * non-numeric reply fails the test with NumberFormatException.
     */
    private int serverCredits(String userId) {
        return Integer.parseInt(((CreditVO) new PostParseGet(context).CreditInfo(userId, "0", Tags.CreditTypeAdd, new CreditVO())).getCredits());
    }

    /**
     * Asserts that the user has exactly one number, so any test calling this after provisioning or
     * buying depends on the user holding no other number.
     */
    private ReceivedFaxNumberVo.GetDataDetail serverNumber(String userId) {
        ReceivedFaxNumberVo numbers = (ReceivedFaxNumberVo) new PostParseGet(context).getFaxNumber(userId, new ReceivedFaxNumberVo());
        assertEquals(1, numbers.getData().size());
        return numbers.getData().get(0);
    }

    /**
     * The response object is ignored; the assigned number is learned by reading back the user's
     * only number.
     */
    private String provision(String email, String userId, String areaCode) {
        new PostParseGet(context).provisionNumber(email, userId, areaCode, "1", "", new ProvisionNumberVO());
        return serverNumber(userId).getNumber();
    }

    /**
     * Works in epoch seconds. For example, 1,000,000 seconds becomes 1,000,000,000 ms, and months
     * are added through Calendar in the default time zone, so month lengths vary. The millis are
     * then divided back into seconds, dropping any fraction.
     */
    private static long plusMonths(long epochSeconds, int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(epochSeconds * 1000);
        calendar.add(Calendar.MONTH, months);
        return calendar.getTimeInMillis() / 1000;
    }

    /** Opens the user's numbers (FragmentReceivedFax) in BuyNumberActivity and builds the rows. */
    private static ListView openMyNumbers(BuyNumberActivity activity) {
        // This tab makes the numbers list the activity's current fragment; idle lets its load
        // finish before the rows are built.
        activity.findViewById(R.id.fragment_buy_a_number_linear_received_fax).performClick();
        idle();
        return rows(activity);
    }

    /** The list of the fragment shown in the activity, with its rows built. */
    private static ListView rows(BuyNumberActivity activity) {
        // Reads from whichever fragment is current, so the same helper serves both the numbers
        // list and a number's fax list, which share this ListView id.
        ListView list = activity.getCurrentFragment().getView().findViewById(R.id.fragment_received_fax_number_listview);
        // Robolectric lays out no list rows by itself; populateItems creates the child views that
        // getChildAt returns.
        shadowOf(list).populateItems();
        return list;
    }

    /**
     * Row indexes count populated children, so row 0 is the first adapter item only after rows()
     * has populated the list.
     */
    private static String rowText(ListView list, int row, int id) {
        return text((TextView) list.getChildAt(row).findViewById(id));
    }

    @Test
    public void buyCreditsFromHomeUnpaidFailsPaidAddsPackAndTurnsAdsOff() throws Exception {
        String userId = logIn("ann@example.com", "secret1", false);
        // A starting balance of 5 is what the label checks and the later total of 30 (5 + 25 from
        // the pack) are measured against.
        addCredits(userId, 5);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        home.findViewById(R.id.fragment_home_imageview_credit).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(InAppActivity.class.getName(), started.getComponent().getClassName());

        InAppActivity inApp = Robolectric.buildActivity(InAppActivity.class, started).setup().get();
        TextView balance = inApp.findViewById(R.id.activity_in_app_textview_balance);
        ListView packs = inApp.findViewById(R.id.activity_in_app_listview_credit_packs);
        assertEquals(context.getString(R.string.inapp_balance, 5), text(balance));

        shadowOf(packs).performItemClick(1); // "25 Credits"; no store answers
        idle();
        // With no store registered, the purchase has nowhere to go, so the failure alert shows and
        // both the server balance and the label stay at 5.
        assertTrue(latestAlertMessage().startsWith("Unsuccessful Transaction"));
        assertEquals(5, serverCredits(userId));
        assertEquals(context.getString(R.string.inapp_balance, 5), text(balance));

        openStore();
        shadowOf(packs).performItemClick(1);
        assertEquals("credits_25", pay(inApp));
        assertEquals(30, serverCredits(userId));
        assertEquals(context.getString(R.string.inapp_balance, 30), text(balance));
        // The default of true makes this fail if a successful purchase never wrote false under
        // Tags.showAdd.
        assertFalse(new CommonMethods(context).getmSharedPreferences().getBoolean(Tags.showAdd, true));
    }

    @Test
    public void buyNumberWithAreaCodeFromServerListProvisionsSixMonths() throws Exception {
        String userId = logIn("ann@example.com", "secret1", false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.fragment_home_imageview_buy_a_number).performClick();
        BuyNumberActivity buy = Robolectric.buildActivity(BuyNumberActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        buy.findViewById(R.id.fragment_buy_a_number_imageview_area_code_add).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(buy).getNextStartedActivityForResult();
        assertEquals(AreaCodeActivity.class.getName(), pick.intent.getComponent().getClassName());

        AreaCodeActivity areaCodes = Robolectric.buildActivity(AreaCodeActivity.class, pick.intent).setup().get();
        idle();
        ListView codes = areaCodes.findViewById(R.id.frgament_area_code_listview);
        // The area-code list loads after setup, hence idle; 20 codes are listed before any
        // filtering.
        assertEquals(20, codes.getAdapter().getCount());
        ((EditText) areaCodes.findViewById(R.id.frgament_area_code_edittext_searching)).setText("12");
        assertEquals(3, codes.getAdapter().getCount()); // 212, 312, 512
        // In the filtered order 212, 312, 512, row 1 is 312.
        shadowOf(codes).performItemClick(1);
        areaCodes.findViewById(R.id.fragment_area_code_textview_done).performClick();
        assertTrue(areaCodes.isFinishing());
        assertEquals("312", shadowOf(areaCodes).getResultIntent().getStringExtra(Tags.AreaCode));
        // The finished picker's result is handed to BuyNumberActivity by hand, because the two
        // activities were built separately and Robolectric does not pass results between them.
        shadowOf(buy).receiveResult(pick.intent, shadowOf(areaCodes).getResultCode(), shadowOf(areaCodes).getResultIntent());
        assertEquals("312", text((EditText) buy.findViewById(R.id.fragment_buy_a_number_edittext_area_code)));

        openStore();
        // The six-month plan makes the purchase request the "6_month" sku.
        buy.findViewById(R.id.fragment_buy_a_number_button_area_six_month).performClick();
        buy.findViewById(R.id.fragment_buy_a_number_button_buy).performClick();
        idle();
        assertEquals("6_month", pay(buy));
        assertEquals(context.getString(R.string.alert_success_renewed_number), latestAlertMessage());
        ReceivedFaxNumberVo.GetDataDetail number = serverNumber(userId);
        assertTrue(number.getNumber(), number.getNumber().startsWith("+1312"));
        // The expected expiry is now plus six calendar months, and anything under 60 seconds of
        // difference is accepted to cover the time the test takes.
        long expected = plusMonths(System.currentTimeMillis() / 1000, 6);
        assertTrue(Math.abs(number.getExpirationDate() - expected) < 60);

        // Back on Home, which keeps its own fragment container.
        buy.onBackPressed();
        // Home's own fragment container must still switch fragments after BuyNumberActivity has
        // gone back.
        home.findViewById(R.id.fragment_home_imageview_setting).performClick();
        idle();
        assertTrue(home.getCurrentFragment() instanceof FragmentSetting);
    }

    @Test
    public void buyNumberRefusesWithoutLoginMissingFieldsBadOrTakenEmailAndReportsNoNumberTheServerRefuses() throws Exception {
        // With no user logged in, Buy is refused before any field is checked.
        BuyNumberActivity buy = Robolectric.buildActivity(BuyNumberActivity.class).setup().get();
        buy.findViewById(R.id.fragment_buy_a_number_button_buy).performClick();
        assertEquals("To purchase fax received number user must login", latestAlertMessage());

        String otherId = logIn("bob@example.com", "secret2", false);
        provision("shared@example.com", otherId, "212");
        logIn("ann@example.com", "secret1", false);
        buy = Robolectric.buildActivity(BuyNumberActivity.class).setup().get();
        EditText email = buy.findViewById(R.id.fragment_buy_a_number_edittext_email_id);
        EditText areaCode = buy.findViewById(R.id.fragment_buy_a_number_edittext_area_code);
        View buyButton = buy.findViewById(R.id.fragment_buy_a_number_button_buy);
        // The email field is prefilled with the logged-in user's email.
        assertEquals("ann@example.com", text(email));
        email.setText("");
        // The checks run in a fixed order: empty email, empty area code, email format, then the
        // server's taken-email check. Each step below therefore fixes one field to reach the next
        // message.
        buyButton.performClick();
        assertEquals("Enter Email Id", latestAlertMessage());
        email.setText("ann@example.com");
        buyButton.performClick();
        assertEquals("Enter Area Code", latestAlertMessage());
        areaCode.setText("212");
        email.setText("ann.example.com");
        buyButton.performClick();
        assertEquals("Enter Email Id Proper format", latestAlertMessage());
        email.setText("shared@example.com");
        buyButton.performClick();
        idle();
        assertEquals("Email Id Already Exist", latestAlertMessage());

        // Paid, but the server has no numbers in this area code: no success is shown.
        openStore();
        email.setText("ann@example.com");
        areaCode.setText("999");
        buyButton.performClick();
        idle();
        // No plan button was pressed, so the purchase asks for "1_month".
        assertEquals("1_month", pay(buy));
        // Only the absence of the success message is checked, not any particular failure text.
        assertNotEquals(context.getString(R.string.alert_success_renewed_number), latestAlertMessage());
    }

    @Test
    public void myNumbersShowRowsAndRenewExtendsExpiry() throws Exception {
        String userId = logIn("ann@example.com", "secret1", false);
        String number = provision("ann@example.com", userId, "415");
        long expiry = serverNumber(userId).getExpirationDate();
        // This is the row's date format: month abbreviation, two-digit day, a comma and a
        // four-digit year, with no space after the comma.
        SimpleDateFormat shown = new SimpleDateFormat("MMM dd,yyyy");
        // The controller is kept so the test can pause and resume the activity around the store's
        // reply.
        ActivityController<BuyNumberActivity> controller = Robolectric.buildActivity(BuyNumberActivity.class).setup();
        BuyNumberActivity buy = controller.get();
        ListView list = openMyNumbers(buy);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(number, rowText(list, 0, R.id.row_received_fax_textview_number));
        assertEquals(shown.format(new Date(expiry * 1000)), rowText(list, 0, R.id.row_received_fax_textview_expired_date));
        // A newly provisioned number has received no faxes, so the count reads "0".
        assertEquals("0 " + context.getString(R.string.title_faxes), rowText(list, 0, R.id.row_received_fax_textview_number_of_fax_received));
        assertEquals(context.getString(R.string.lbl_title_active), rowText(list, 0, R.id.row_received_fax_textview_number_status));

        openStore();
        list.getChildAt(0).findViewById(R.id.row_received_fax_textview_renew).performClick();
        AlertDialog plans = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(plans).clickOnItem(1); // 6 Months
        plans.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The store covers the screen; on its answer the activity resumes before the renewal's
        // background work runs.
        controller.pause();
        // While the activity is paused, async tasks started by the reply are collected here
        // instead of run, so they run only after resume, in the order the app started them.
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        assertEquals("6_month", pay(buy));
        controller.resume();
        // Direct execution is restored before the collected work runs, so any task that work
        // starts runs at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (Runnable work : background) {
            work.run();
        }
        idle();
        long renewed = serverNumber(userId).getExpirationDate();
        // A renewal adds six months to the old expiry, not to the current time, and the result
        // must match exactly.
        assertEquals(plusMonths(expiry, 6), renewed);
        // rows(buy) rebuilds the rows from the current fragment, so the date checked is the one
        // shown after the list reloads.
        assertEquals(shown.format(new Date(renewed * 1000)), rowText(rows(buy), 0, R.id.row_received_fax_textview_expired_date));
    }

    @Test
    public void faxesReceivedOnNumberListNewestFirstDownloadAndOpen() throws Exception {
        startServer(0);
        String userId = logIn("ann@example.com", "secret1", false);
        String number = provision("ann@example.com", userId, "212");
        PostParseGet postParseGet = new PostParseGet(context);
        File[] pdfs = new File[2];
        String newestId = "";
        for (int i = 0; i < 2; i++) {
            // Fax i gets i + 1 pages, so the first fax has one page and the second has two.
            pdfs[i] = writePdf(new File(context.getCacheDir(), "fax" + i + ".pdf"), i + 1);
            // The sender is "555000" + i, giving 5550000 and 5550001. The destination is "+1" plus
            // the number minus its first two characters, so a number starting "+1312" is addressed
            // as "+1312...".
            GetFlagVo sent = (GetFlagVo) postParseGet.send_fax("0", "555000" + i, "Bob", "Hello", "", "0",
                    String.valueOf(i + 1), pdfs[i].getAbsolutePath(), "+1" + number.substring(2), new GetFlagVo());
            assertEquals("true", sent.getSuccess());
            // After the loop, this holds the id of the second fax, which is the newest.
            newestId = sent.getFaxId();
        }

        BuyNumberActivity buy = Robolectric.buildActivity(BuyNumberActivity.class).setup().get();
        ListView numbers = openMyNumbers(buy);
        assertEquals("2 " + context.getString(R.string.title_faxes), rowText(numbers, 0, R.id.row_received_fax_textview_number_of_fax_received));
        // Tapping the number row replaces the current fragment with that number's faxes, which
        // uses the same list id.
        shadowOf(numbers).performItemClick(0);
        idle();
        ListView faxes = rows(buy);
        assertEquals(2, faxes.getAdapter().getCount());
        // The list is newest first: row 0 is the second fax (5550001, 2 pages) and row 1 is the
        // first (5550000, 1 page).
        assertEquals("5550001", rowText(faxes, 0, R.id.row_received_fax_detail_textview_number));
        assertEquals("2", rowText(faxes, 0, R.id.row_received_fax_detail_textview_total_number_of_pages));
        assertEquals(context.getString(R.string.label_tile_pages), rowText(faxes, 0, R.id.row_received_fax_detail_textview_total_number_of_title_pages));
        assertEquals("5550000", rowText(faxes, 1, R.id.row_received_fax_detail_textview_number));
        assertEquals("1", rowText(faxes, 1, R.id.row_received_fax_detail_textview_total_number_of_pages));

        View newest = faxes.getChildAt(0).findViewById(R.id.row_received_fax_detail_relative_main_header);
        newest.performClick();
        idle();
        // The download is saved in the data folder as the fax id plus ".pdf" and must match the
        // bytes that were sent, byte for byte.
        File downloaded = new File(dataFolder(), newestId + ".pdf");
        assertArrayEquals(FileUtils.readFileToByteArray(pdfs[1]), FileUtils.readFileToByteArray(downloaded));
        Intent viewer = shadowOf(buy).getNextStartedActivity();
        assertEquals(ChooseFileActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(newestId + ".pdf", viewer.getStringExtra(context.getString(R.string.intent_FileName)));

        startServer(0); // forgets the fax: a second download would fail
        // Even though a second download would fail, the viewer still opens with the same file
        // name, so the file already on disk is used.
        newest.performClick();
        idle();
        viewer = shadowOf(buy).getNextStartedActivity();
        assertNotNull(viewer);
        assertEquals(newestId + ".pdf", viewer.getStringExtra(context.getString(R.string.intent_FileName)));
    }
}
