/*
 * Lets a logged-in user buy or renew a fax-receiving number by choosing one of three subscription
 * plans, entering an email and area code, and paying through Google Play in-app billing. The plan
 * buttons set two shared fields: FaxCredits holds the billing SKU and strsubscription_id holds the
 * plan id sent to the server. A buy tap is validated locally, then CheckEmail asks the server
 * about the email, and only then does getSubscription launch the purchase flow. The purchase
 * result arrives through onActivityResult and mHelper, reaches mPurchaseFinishedListener, which
 * consumes the purchase and runs ProvisionNumber to register the number. mHelper is built in
 * onCreate, so every later billing call and onActivityResult depend on that setup.
 */
package com.fenrinor.faxpro.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.fenrinor.faxpro.R;
import com.fenrinor.faxpro.fragments.FragmentReceivedFax;
import com.fenrinor.faxpro.inapp.IabHelper;
import com.fenrinor.faxpro.inapp.IabResult;
import com.fenrinor.faxpro.inapp.Inventory;
import com.fenrinor.faxpro.inapp.Purchase;
import com.fenrinor.faxpro.pojo.CheckEmailVO;
import com.fenrinor.faxpro.pojo.PaymentDetailVO;
import com.fenrinor.faxpro.pojo.ProvisionNumberVO;
import com.fenrinor.faxpro.utils.CustomAsyncTask;
import com.fenrinor.faxpro.utils.SubscriptionRenewed;
import com.fenrinor.faxpro.utils.Tags;
import com.fenrinor.faxpro.views.MyTextViewTitle;

import java.util.ArrayList;

/**
 * Screen controller for the purchase flow; it also shows an interstitial ad and can swap in the
 * received-fax fragment over the form.
 */
public class BuyNumberActivity extends BaseAppCompactActivity implements View.OnClickListener
{
    private EditText mEditTextAreaCode;
    private RelativeLayout mRelativeLayoutFragmentHolder;

    private Button mImageViewOneMonth, mImageViewOneYear, mImageViewSixMonth;
    private TextView mTvInstruction1;

    CheckEmailVO mCheckEmailVO;
    ProvisionNumberVO mProvisionNumberVO;
    SharedPreferences sharedPreferenceslogin;
    /**
     * Request code for AreaCodeActivity, matched in onActivityResult to tell an area-code result
     * apart from a billing result.
     */
    private int AREACODERESULT = 200;

    public EditText mEditTextEmailId;

    IabHelper mHelper;
    PaymentDetailVO mPaymentDetailVO;
    private String userId = "";
    public String strsubscription_id = "1";
    /**
     * Base64 public key handed to IabHelper in getInAppPurchase.
     */
    private final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqiEsZq2Qy9v+xC7zPwWVaGmGA/CcmZdDsBQGiIQFaw+RDAbZo0OUxlYSbsI0o85H7UcvJnjYb9dfK9I4RzOnpYM3I6UAi9FN5TV+ORLIXVUenirIh8tSfVpu/CTHEA7n6r8wg/PLlNUbXqmV5yAZNigxnkFRLoRMhYfIDGtTSxgB27wooXJ+owalbSUv9lzkhRpuireUv0z9Q/YxhzBVPM8BS9i8kXqGy3MXoVo0SFVsjHcQqbFIMUNH9boZ5lFrqqiyO4kwilyQYhsdQzkw2pqmQBV0Undv0RUP2CynXo5nvNl83WNCVc9NvtMVUkG8dipdViGAE768s4gpNb9C3QIDAQAB";
    /**
     * Set by the inventory query and by a matching purchase; in this class it is only read to
     * decide whether to show the "already own" toast.
     */
    boolean mSubscribedToInfiniteGas = false;
    InterstitialAd interstitial;
    boolean is_back;
    AdView adView;

    final String SKU_INFINITE_GAS = "s_testforfree";

    /**
     * Request code passed to launchPurchaseFlow for the billing screen.
     */
    final int RC_REQUEST = 10001;
    public final String ONE_MONTH_SUBSCRIPTION = "1_month";
    public final String SIX_MONTH_SUBSCRIPTION = "6_month";
    public final String ONE_YEAR_SUBSCRIPTION = "12_month";
    /**
     * SKU of the currently selected plan; starts as the one-month SKU to match the one-month
     * button highlighted in onCreate, and is read when inventory is queried, when the purchase
     * flow starts and when the purchased SKU is compared.
     */
    public String FaxCredits = ONE_MONTH_SUBSCRIPTION;
    /**
     * When true, ProvisionNumber calls the renewal endpoint with mRenewalNumber instead of
     * provisioning with email and area code.
     */
    public boolean isRenewNumber = false;
    public String mRenewalNumber = "";

    /**
     * Callback told about a successful provision; getSubscription stores whatever it is given,
     * which is null when the buy button started the flow.
     */
    private SubscriptionRenewed mSubscriptionRenewed;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_buy_a_number);
        init(R.id.fragment_buy_a_number_master_activity_relative_container);
        // userId falls back to an empty string when no login was stored, and that value is still
        // sent to the server by both tasks.
        SharedPreferences ReceiveFaxLogin = getSharedPreferences(Tags.PREFS_NAME_CHECK_LOGIN, MODE_APPEND);
        userId = ReceiveFaxLogin.getString(Tags.UserId, "");
        is_back = false;
        mRelativeLayoutFragmentHolder = (RelativeLayout) findViewById(R.id.fragment_buy_a_number_master_activity_relative_container);
        mImageViewOneMonth = (Button) findViewById(R.id.fragment_buy_a_number_button_area_one_month);
        mImageViewSixMonth = (Button) findViewById(R.id.fragment_buy_a_number_button_area_six_month);
        mImageViewOneYear = (Button) findViewById(R.id.fragment_buy_a_number_button_area_one_year);

        mTvInstruction1 = (TextView) findViewById(R.id.fragment_buy_a_number_textview_instruction1);

        mEditTextEmailId = (EditText) findViewById(R.id.fragment_buy_a_number_edittext_email_id);
        mEditTextAreaCode = (EditText) findViewById(R.id.fragment_buy_a_number_edittext_area_code);
        mMyTextViewTitle = (MyTextViewTitle) findViewById(R.id.fragment_buy_a_number_textview_title);

        mImageViewOneMonth.setOnClickListener(this);
        mImageViewSixMonth.setOnClickListener(this);
        mImageViewOneYear.setOnClickListener(this);

        findViewById(R.id.fragment_buy_a_number_imageview_area_code_add).setOnClickListener(this);
        findViewById(R.id.fragment_buy_a_number_button_buy).setOnClickListener(this);
        findViewById(R.id.fragment_buy_a_number_imageview_back).setOnClickListener(this);
        findViewById(R.id.fragment_buy_a_number_linear_received_fax).setOnClickListener(this);

        // ACCESS MODEL CLASSES
        mPaymentDetailVO = new PaymentDetailVO();
        mProvisionNumberVO = new ProvisionNumberVO();
        mCheckEmailVO = new CheckEmailVO();

        // This second handle on the same preferences file supplies the saved email and the
        // LoginFlag checked by the buy button.
        sharedPreferenceslogin = getSharedPreferences(Tags.PREFS_NAME_CHECK_LOGIN, MODE_PRIVATE);
        if (sharedPreferenceslogin.contains(Tags.UserEmailId) && (sharedPreferenceslogin.getString(Tags.UserEmailId, "").length() > 0))
        {
            mEditTextEmailId.setText(sharedPreferenceslogin.getString(Tags.UserEmailId, ""));
        }

        // Billing setup must run here, before any button can reach getSubscription or any result
        // can reach onActivityResult, because both dereference mHelper.
        getInAppPurchase();
        // The one-month plan is selected by default, so its text value (100) and highlighted
        // button are applied before any tap.
        mTvInstruction1.setText(getString(R.string.receive_fax_instruction1, 100));

        changeTextColorAndBackground(mImageViewOneMonth, R.color.white_color, R.drawable.bg_one_month_active);
        changeTextColorAndBackground(mImageViewSixMonth, R.color.buy_button_color, R.drawable.bg_six_months);
        changeTextColorAndBackground(mImageViewOneYear, R.color.buy_button_color, R.drawable.bg_one_year);

        // Tags.isAddSet becomes false after a purchase is consumed, so later openings of this
        // screen skip the ad.
        setAdd(Tags.isAddSet);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The flag is cleared on every resume, so a renewal has to set it again each time before
        // the purchase completes.
        isRenewNumber = false;
    }

    @Override
    public void onClick(View v)
    {

        switch (v.getId())
        {

            case R.id.fragment_buy_a_number_imageview_back:
                onBackPressed();
                break;
            case R.id.fragment_buy_a_number_imageview_area_code_add:
                Intent mIntent = new Intent(getApplicationContext(), AreaCodeActivity.class);
                startActivityForResult(mIntent, AREACODERESULT);
                break;
            // Each plan button sets the same three things together: instruction value, highlighted
            // button and the pair of ids. For example, six months gives text value 125, plan id
            // "2" and SKU "6_month"; one year gives 300, "3" and "12_month".
            case R.id.fragment_buy_a_number_button_area_one_month:
                mTvInstruction1.setText(getString(R.string.receive_fax_instruction1, 100));
                changeTextColorAndBackground(mImageViewOneMonth, R.color.white_color, R.drawable.bg_one_month_active);
                changeTextColorAndBackground(mImageViewSixMonth, R.color.buy_button_color, R.drawable.bg_six_months);
                changeTextColorAndBackground(mImageViewOneYear, R.color.buy_button_color, R.drawable.bg_one_year);
                strsubscription_id = "1";
                // The SKU_INFINITE_GAS value is overwritten on the next line, so FaxCredits always
                // ends as the plan SKU.
                FaxCredits = SKU_INFINITE_GAS;
                FaxCredits = ONE_MONTH_SUBSCRIPTION;
                is_back = false;
                break;
            case R.id.fragment_buy_a_number_button_area_six_month:
                mTvInstruction1.setText(getString(R.string.receive_fax_instruction1, 125));
                changeTextColorAndBackground(mImageViewOneMonth, R.color.buy_button_color, R.drawable.bg_one_month);
                changeTextColorAndBackground(mImageViewSixMonth, R.color.white_color, R.drawable.bg_six_months_active);
                changeTextColorAndBackground(mImageViewOneYear, R.color.buy_button_color, R.drawable.bg_one_year);
                strsubscription_id = "2";
                FaxCredits = SKU_INFINITE_GAS;
                FaxCredits = SIX_MONTH_SUBSCRIPTION;
                break;
            case R.id.fragment_buy_a_number_button_area_one_year:
                mTvInstruction1.setText(getString(R.string.receive_fax_instruction1, 300));
                changeTextColorAndBackground(mImageViewOneMonth, R.color.buy_button_color, R.drawable.bg_one_month);
                changeTextColorAndBackground(mImageViewSixMonth, R.color.buy_button_color, R.drawable.bg_six_months);
                changeTextColorAndBackground(mImageViewOneYear, R.color.white_color, R.drawable.bg_one_year_active);
                strsubscription_id = "3";
                FaxCredits = SKU_INFINITE_GAS;
                FaxCredits = ONE_YEAR_SUBSCRIPTION;
                break;
            case R.id.fragment_buy_a_number_button_buy:

                // LoginFlag is stored as text, so only the string "true" (any case) counts as
                // logged in.
                if (sharedPreferenceslogin.getString(Tags.LoginFlag, "").equalsIgnoreCase("true"))
                {
                    // All four checks are combined first; the else-if chain below then reports
                    // only the first failure, in the order email empty, no connection, area code
                    // empty, email malformed. With an empty email and no connection, for example,
                    // only "Enter Email Id" is shown.
                    if (!mPostParseGet.checkInternetConnection() || (mEditTextEmailId.getText().toString().equalsIgnoreCase("")) || (mEditTextAreaCode.getText().toString().equalsIgnoreCase(""))
                            || !mCommonMethods.isEmailValid(mEditTextEmailId.getText().toString()))
                    {
                        if (mEditTextEmailId.getText().toString().equalsIgnoreCase(""))
                        {
                            mCommonMethods.showAlertDialog(this, "", "Enter Email Id");
                        }
                        else if (!mPostParseGet.checkInternetConnection())
                        {
                            mCommonMethods.showAlertDialog(this, "", getString(R.string.no_internet_connection));
                        }
                        else if (mEditTextAreaCode.getText().toString().equalsIgnoreCase(""))
                        {
                            mCommonMethods.showAlertDialog(this, "", "Enter Area Code");
                        }
                        else if (!mCommonMethods.isEmailValid(mEditTextEmailId.getText().toString()))
                        {
                            mCommonMethods.showAlertDialog(this, "", "Enter Email Id Proper format");
                            // A malformed email is cleared so the user retypes it.
                            mEditTextEmailId.setText("");
                        }
                    }
                    else
                    {
                        // The server email check comes before any payment; CheckEmail continues to
                        // getSubscription only when the server flag is "true".
                        new CheckEmail(this, true).execute(new String[]{mEditTextEmailId.getText().toString()});
                    }
                }
                else
                {
                    mCommonMethods.showAlertDialog(this, "Login", "To purchase fax received number user must login");
                }
                break;
            case R.id.fragment_buy_a_number_linear_received_fax:
                FragmentReceivedFax mFragmentReceivedFax = new FragmentReceivedFax();
                Bundle mBundle = new Bundle();
                mBundle.putString(Tags.UserId, userId);
                mFragmentReceivedFax.setArguments(mBundle);
                // The container is made visible before the fragment is placed in it; onBackPressed
                // hides it again.
                mRelativeLayoutFragmentHolder.setVisibility(View.VISIBLE);
                replaceFragment(mFragmentReceivedFax, true, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                break;
            default:
                break;
        }
    }

    /**
     * Marks a plan button as selected or not by setting both its text colour resource and its
     * background drawable.
     */
    public void changeTextColorAndBackground(Button mButton, int mColor, int mResource)
    {
        mButton.setTextColor(getResources().getColor(mColor));
        mButton.setBackgroundResource(mResource);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Pass on the activity result to the helper for handling
        if (mHelper.handleActivityResult(requestCode, resultCode, data))
        {
            Log.d("BuyNumberActivity.java", "onActivityResult handled by IABUtil.");
        }
        if (requestCode == AREACODERESULT)
        {
            // Only RESULT_OK with data fills the field; any other result, such as backing out of
            // the picker, empties it, so a stale code is not kept.
            if (resultCode == RESULT_OK)
            {
                if (data != null)
                {
                    String value = data.getExtras().getString(Tags.AreaCode);
                    mEditTextAreaCode.setText(value);
                }

            }
            else
            {
                mEditTextAreaCode.setText("");
            }
        }
    }

    /**
     * Builds the billing helper, starts its setup and, when setup succeeds, queries owned items
     * for the three plan SKUs; failures go to complain.
     */
    public void getInAppPurchase()
    {
        String base64EncodedPublicKey = PUBLIC_KEY;

        // Both checks throw from onCreate, so a placeholder key or a package name starting with
        // "com.example" stops the activity from opening.
        if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR"))
        {
            throw new RuntimeException("Please put your app's public key in MainActivity.java. See README.");
        }
        if (getPackageName().startsWith("com.example"))
        {
            throw new RuntimeException("Please change the sample's package name! See README.");
        }

        mHelper = new IabHelper(this, base64EncodedPublicKey);

        mHelper.enableDebugLogging(true);

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
        {
            public void onIabSetupFinished(IabResult result)
            {
                if (!result.isSuccess())
                {

                    complain("Problem setting up in-app billing: " + result);
                }
                else
                {
                    try
                    {
                        ArrayList<String> mSubscriptions = new ArrayList<>();
                        mSubscriptions.add(ONE_MONTH_SUBSCRIPTION);
                        mSubscriptions.add(SIX_MONTH_SUBSCRIPTION);
                        mSubscriptions.add(ONE_YEAR_SUBSCRIPTION);

                        ArrayList<String> mExtraSubscriptions = new ArrayList<>();
                        mExtraSubscriptions.add(ONE_MONTH_SUBSCRIPTION);
                        mExtraSubscriptions.add(SIX_MONTH_SUBSCRIPTION);
                        mExtraSubscriptions.add(ONE_YEAR_SUBSCRIPTION);
                        // The same three SKUs are passed in both lists; the query ends in
                        // mGotInventoryListener.
                        mHelper.queryInventoryAsync(true, mSubscriptions, mExtraSubscriptions, mGotInventoryListener);
                    }
                    catch (IabHelper.IabAsyncInProgressException e)
                    {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
    {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {


            if (result.isFailure())
            {
                // The error dialog is skipped when the activity is already finishing, because
                // showing it would need a live window.
                if(!isFinishing())
                {
                    complain("Failed to query inventory: " + result);
                }
            }
            else
            {

                 /*
			 * Check for items we own. Notice that for each purchase, we check
			 * the developer payload to see if it's correct! See
			 * verifyDeveloperPayload().
			 */

                Purchase infiniteGasPurchase = inventory.getPurchase(FaxCredits);
                mSubscribedToInfiniteGas = (infiniteGasPurchase != null && verifyDeveloperPayload(infiniteGasPurchase));

                // An owned purchase of the current SKU is consumed right away, so it does not stay
                // recorded as owned in the inventory.
                if(inventory.hasPurchase(FaxCredits))
                {
                    try
                    {
                        mHelper.consumeAsync(inventory.getPurchase(FaxCredits),mConsumeFinishedListener);
                    }
                    catch (IabHelper.IabAsyncInProgressException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (mSubscribedToInfiniteGas)
                {
                    showToast("You already own this item");
                }
            }
        }
    };

    /**
     * Shared by the inventory query and the purchase flow. On success it stores isPurchaseCredit
     * as false and reads it back into Tags.isAddSet; because apply updates the in-memory
     * preferences at once, the read-back yields false and not the default true.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
    {
        public void onConsumeFinished(Purchase paramPurchase, IabResult paramIabResult)
        {
            if (paramIabResult.isSuccess())
            {
                // 32768 is the value of Context.MODE_APPEND.
                SharedPreferences localSharedPreferences = getSharedPreferences(Tags.PREFS_NAME_CHECK_ADVERTISEMENT, 32768);
                SharedPreferences.Editor localEditor = localSharedPreferences.edit();
                localEditor.putBoolean(Tags.isPurchaseCredit, false);
                localEditor.apply();
                Tags.isAddSet = localSharedPreferences.getBoolean(Tags.isPurchaseCredit, true);
            }
            else
            {
                is_back = true;
                complain("Error while consuming: " + paramIabResult);
            }
        }
    };

    /**
     * The detailed message goes only to the log; the user always sees the same generic
     * cancellation alert.
     */
    void complain(String message)
    {
        Log.e("", "**** TrivialDrive Error: " + message);

        alert("Error: Transaction Cancelled");
        is_back = true;
    }

    /**
     * Shows a plain dialog whose single neutral button just closes it.
     */
    void alert(String message)
    {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton(getString(R.string.alert_btn_ok), null);

        bld.create().show();
    }

    /**
     * Accepts every purchase; the developer payload is read but not checked.
     */
    boolean verifyDeveloperPayload(Purchase purchase)
    {
        String payload = purchase.getDeveloperPayload();

        return true;
    }
    /**
     * Stores the renewal callback, then starts a purchase for the SKU now in FaxCredits with an
     * empty developer payload. If subscriptions are not supported, complain is called and nothing
     * is launched; if the helper reports another operation in progress, only a stack trace is
     * printed and no purchase screen appears.
     */
    public void getSubscription(com.fenrinor.faxpro.utils.SubscriptionRenewed mSubscriptionRenewed)
    {
        this.mSubscriptionRenewed = mSubscriptionRenewed;
        if(!mHelper.subscriptionsSupported())
        {
            complain("Subscriptions not supported on your device yet. Sorry!");
        }
        else
        {
            String payload = "";
            Log.d("FragmentButNumber", "Launching purchase flow for infinite gas subscription.");
            try
            {
                mHelper.launchPurchaseFlow(this, FaxCredits, RC_REQUEST, mPurchaseFinishedListener, payload);
            }catch (IabHelper.IabAsyncInProgressException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives the outcome of launchPurchaseFlow through mHelper. Failures and payload rejections
     * end in complain; a purchase whose SKU is not the current FaxCredits is ignored. A matching
     * purchase is consumed, ads are turned off through Tags.showAdd, and provisioning starts with
     * the email and area code as they are at this moment.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
    {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {

            if (result.isFailure())
            {
                System.out.println("Error purchasing: ....." + result);
                complain("Unsuccessful Transaction" + "\n" + result.getMessage());
            }
            else if (!verifyDeveloperPayload(purchase))
            {
                complain("Error purchasing. Authenticity verification failed.");
            }
            else if (purchase.getSku().equals(FaxCredits))
            {

                mSubscribedToInfiniteGas = true;
                try
                {
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                }
                catch (IabHelper.IabAsyncInProgressException e)
                {
                    e.printStackTrace();
                }

                mCommonMethods.getmSharedPreferences().edit().putBoolean(Tags.showAdd, false).apply();
                if (result.isSuccess())
                {
                    System.out.println("Purchase Order ID :- " + purchase.getOrderId());
                    if (mPostParseGet.checkInternetConnection())
                    {
                        // Arguments are positional: index 0 is the email and index 1 is the area
                        // code, as read by ProvisionNumber.
                        new ProvisionNumber(BuyNumberActivity.this, true).execute(new String[]{mEditTextEmailId.getText().toString(), mEditTextAreaCode.getText().toString()});
                    }
                    else
                    {
                        mCommonMethods.showAlertDialog(BuyNumberActivity.this, "", getString(R.string.no_internet_connection));
                    }
                }
                else
                {
                    mCommonMethods.showAlertDialog(BuyNumberActivity.this, "", "Result get Failure");
                }
            }
        }
    };

    /**
     * Registers the purchased number with the server off the main thread, choosing between a new
     * number and a renewal from the flag captured when it was created.
     */
    public class ProvisionNumber extends CustomAsyncTask<String, Void, Void>
    {
        // Read when the purchase ends, before onResume clears the flag.
        private final boolean isRenewal = isRenewNumber;

        public ProvisionNumber(BaseAppCompactActivity mContext, boolean showProgress)
        {
            super(ProvisionNumber.class.getSimpleName(), mContext, showProgress);
        }

        @Override
        protected Void doInBackground(String... arg)
        {
            try
            {
                System.out.println("Email ID :- " + arg[0]);
                System.out.println("User ID :- " + userId);
                System.out.println("Area Code :- " + arg[1]);
                System.out.println("Device Type :- " + Tags.DeviceType);
                System.out.println("Subscription ID :- " + strsubscription_id);

                if(!isRenewal)
                {
                    // A new number sends email, user id, area code, plan id and the device access
                    // token; the server response replaces mProvisionNumberVO.
                    mProvisionNumberVO = (ProvisionNumberVO) mPostParseGet.provisionNumber(arg[0], userId, arg[1], strsubscription_id, Tags.DeviceAccessToken, mProvisionNumberVO);
                }
                else
                {
                    // A renewal sends only the user id, the number being renewed and the plan id;
                    // email and area code are not used.
                    mProvisionNumberVO = (ProvisionNumberVO) mPostParseGet.provisionNumberRenew(userId, mRenewalNumber, strsubscription_id, mProvisionNumberVO);
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Clearing the result on any exception makes onPostExecute show nothing, so a
                // failed call gives no success dialog.
                mProvisionNumberVO = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            if (mProvisionNumberVO != null)
            {
                mCommonMethods.showAlertDialog(R.string.lbl_title_buy_a_number, R.string.alert_success_renewed_number);
                // a purchase started from the buy button has no renewal callback
                if (mSubscriptionRenewed != null)
                {
                    mSubscriptionRenewed.onSuccess();
                }
            }
        }
    }

    /**
     * Sends the entered email and user id to the server and, if the returned flag is "true" and
     * the device is online, starts the purchase flow.
     */
    public class CheckEmail extends CustomAsyncTask<String, Void, Void>
    {
        public CheckEmail(BaseAppCompactActivity mContext, boolean showProgress)
        {
            super(CheckEmail.class.getSimpleName(), mContext, showProgress);
        }

        @Override
        protected Void doInBackground(String... arg)
        {
            try
            {
                System.out.println("User ID :- " + userId);
                mCheckEmailVO = (CheckEmailVO) mPostParseGet.checkEmail(arg[0], userId, mCheckEmailVO);
            }
            catch (Exception e)
            {
                // On an exception mCheckEmailVO keeps its earlier object (the empty one made in
                // onCreate or a previous response), so onPostExecute reads whatever flag that
                // object holds.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            if (mCheckEmailVO != null)
            {
                System.out.println("Email Flag :- " + mCheckEmailVO.getEmailflag());

                // The server flag decides the path: "true" (any case) continues to payment, and
                // any other value is reported as an email already in use.
                if (mCheckEmailVO.getEmailflag().equalsIgnoreCase("true"))
                {
                    try
                    {
                        if (mPostParseGet.checkInternetConnection())
                        {
                            // Null is passed because a purchase from the buy button has no renewal
                            // callback.
                            getSubscription(null);
                        }
                        else
                        {
                            mCommonMethods.showAlertDialog(BuyNumberActivity.this, "", getString(R.string.no_internet_connection));
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    mCommonMethods.showAlertDialog(BuyNumberActivity.this, "", "Email Id Already Exist");
                }
            }

        }
    }

    @Override
    public void onBackPressed()
    {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() >= 0)
        {
            super.onBackPressed();
            // After the default back handling, the fragment container is hidden when the back
            // stack count reads exactly one.
            if (fm.getBackStackEntryCount() == 1)
            {
                mRelativeLayoutFragmentHolder.setVisibility(View.GONE);
            }
        }
        else
        {
            mMyTextViewTitle.setText(getString(R.string.lbl_title_buy_a_number));
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        try
        {
            // The helper is released and set to null so no billing callback keeps using it after
            // destroy; any error while disposing is only printed.
            if (mHelper != null)
                mHelper.dispose();
            mHelper = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Loads an interstitial ad only when the device is online and addSet is true; otherwise the
     * banner view is hidden. Once the ad loads, the banner is shown and the interstitial is
     * displayed; closing it hides the banner again.
     */
    public void setAdd(boolean addSet)
    {
        adView = (AdView) findViewById(R.id.fragment_buy_a_number_admob);
        if ((mPostParseGet.checkInternetConnection()) && (addSet))
        {
            this.interstitial = new InterstitialAd(this);
            this.interstitial.setAdUnitId(getString(R.string.key_admob_banner_footer));
            AdRequest.Builder builder = new AdRequest.Builder();
            // Marks the emulator as a test device on the builder before the request is built.
            builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
            this.interstitial.setAdListener(new AdListener()
            {
                @Override
                public void onAdClosed()
                {
                    super.onAdClosed();
                    BuyNumberActivity.this.adView.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded()
                {
                    super.onAdLoaded();
                    BuyNumberActivity.this.adView.setVisibility(View.VISIBLE);
                    BuyNumberActivity.this.displayAd();
                }
            });
            this.interstitial.loadAd(builder.build());
            // Called right after loadAd, so it has an effect only if the ad already reports
            // loaded; onAdLoaded calls displayAd again when loading finishes.
            displayAd();
        }
        else
        {
            this.adView.setVisibility(View.GONE);
        }
    }

    /**
     * Expects interstitial to have been created by setAdd, and shows it only once isLoaded returns
     * true.
     */
    public void displayAd()
    {
        if (this.interstitial.isLoaded())
        {
            this.interstitial.show();
        }
    }
}
