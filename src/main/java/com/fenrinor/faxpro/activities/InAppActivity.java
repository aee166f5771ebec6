/*
 * Sells fax credit packs through in-app billing and then credits the server. onCreate reads the
 * stored user id, lists the packs from resources, shows the cached balance and starts IabHelper
 * setup. A tapped pack stores its credits and sku in fields and launches the purchase flow. The
 * result comes back through onActivityResult to the helper, which calls mPurchaseFinishedListener.
 * A matching purchase is consumed, and the consume listener reads the same fields to ask FaxCredit
 * for the credits, whose callback redraws the balance. Failures at each step go through complain
 * as an alert, and onDestroy disposes the helper.
 */
package com.fenrinor.faxpro.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrinor.faxpro.R;
import com.fenrinor.faxpro.inapp.IabHelper;
import com.fenrinor.faxpro.inapp.IabResult;
import com.fenrinor.faxpro.inapp.Purchase;
import com.fenrinor.faxpro.utils.OnCountryCodeListener;
import com.fenrinor.faxpro.utils.Tags;
import com.fenrinor.faxpro.views.MyTextViewTitle;
import com.fenrinor.faxpro.webservices.FaxCredit;

/**
 * Buys fax credits. Shows the balance and the credit packs (R.array.credit_packs); a tapped pack
 * goes through the in-app purchase flow, and a paid purchase is consumed, turns ads off and adds
 * the pack's credits on the server through FaxCredit.
 */
public class InAppActivity extends BaseAppCompactActivity implements AdapterView.OnItemClickListener
{
    private TextView mTextViewBalance;
    private ListView mListViewCreditPacks;
    private String[] mCreditPacks;

    /**
     * Built in getInAppPurchase and set to null in onDestroy.
     */
    IabHelper mHelper;
    private String userId = "";
    /**
     * Key handed to IabHelper together with the activity when the helper is built.
     */
    private final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqiEsZq2Qy9v+xC7zPwWVaGmGA/CcmZdDsBQGiIQFaw+RDAbZo0OUxlYSbsI0o85H7UcvJnjYb9dfK9I4RzOnpYM3I6UAi9FN5TV+ORLIXVUenirIh8tSfVpu/CTHEA7n6r8wg/PLlNUbXqmV5yAZNigxnkFRLoRMhYfIDGtTSxgB27wooXJ+owalbSUv9lzkhRpuireUv0z9Q/YxhzBVPM8BS9i8kXqGy3MXoVo0SFVsjHcQqbFIMUNH9boZ5lFrqqiyO4kwilyQYhsdQzkw2pqmQBV0Undv0RUP2CynXo5nvNl83WNCVc9NvtMVUkG8dipdViGAE768s4gpNb9C3QIDAQAB";

    /**
     * Request code given to launchPurchaseFlow for the purchase screen it starts.
     */
    final int RC_REQUEST = 10001;
    /**
     * A pack's sku is this prefix and its credits: "10 Credits" is sold as "credits_10".
     */
    public final String SKU_PREFIX = "credits_";
    /**
     * Sku and credits of the pack being bought.
     */
    private String mSku = "";
    /**
     * Read again by mConsumeFinishedListener when consuming ends, so it holds the pack of the
     * latest tap.
     */
    private String mPackCredits = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app);
        // The user id FragmentLogin stores on login.
        userId = getSharedPreferences(Tags.PREFS_NAME_CHECK_LOGIN, Context.MODE_APPEND).getString(Tags.UserId, "");

        mMyTextViewTitle = (MyTextViewTitle) findViewById(R.id.activity_in_app_textview_title);
        mTextViewBalance = (TextView) findViewById(R.id.activity_in_app_textview_balance);
        mListViewCreditPacks = (ListView) findViewById(R.id.activity_in_app_listview_credit_packs);
        findViewById(R.id.activity_in_app_textview_back).setOnClickListener(this);

        mCreditPacks = getResources().getStringArray(R.array.credit_packs);
        mListViewCreditPacks.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mCreditPacks));
        mListViewCreditPacks.setOnItemClickListener(this);

        // Shows the balance cached in Tags.CREDITS; on this screen it changes only when a
        // FaxCredit call reports back through mOnCountryCodeListener.
        mTextViewBalance.setText(getString(R.string.inapp_balance, Tags.CREDITS));

        // Starts billing setup; every purchase and consume call goes through the helper built
        // here.
        getInAppPurchase();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.activity_in_app_textview_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Buys the tapped pack; its credits are the number its entry starts with.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Keeps the text before the first space, so "10 Credits" gives "10"; an entry with no
        // space is kept whole.
        mPackCredits = mCreditPacks[position].split(" ")[0];
        mSku = SKU_PREFIX + mPackCredits;
        Log.d("InAppActivity.java", "Launching purchase flow for " + mSku);
        try
        {
            // The result reaches mPurchaseFinishedListener after onActivityResult hands it to the
            // helper; the empty string is the developer payload.
            mHelper.launchPurchaseFlow(this, mSku, RC_REQUEST, mPurchaseFinishedListener, "");
        }
        catch (IabHelper.IabAsyncInProgressException e)
        {
            // Another billing call is still running, so the tap is only logged and nothing is
            // bought.
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Pass on the activity result to the helper for handling
        if (mHelper.handleActivityResult(requestCode, resultCode, data))
        {
            Log.d("InAppActivity.java", "onActivityResult handled by IABUtil.");
        }
    }

    public void getInAppPurchase()
    {
        // A new helper for each onCreate, paired with the dispose in onDestroy.
        mHelper = new IabHelper(this, PUBLIC_KEY);

        mHelper.enableDebugLogging(true);

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
        {
            public void onIabSetupFinished(IabResult result)
            {
                // A failed setup only shows an alert, and the pack list stays tappable.
                if (!result.isSuccess())
                {
                    complain(getString(R.string.inapp_setup_failed, result.getMessage()));
                }
            }
        });
    }

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
    {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            if (result.isFailure())
            {
                complain(getString(R.string.inapp_unsuccessful_transaction, result.getMessage()));
            }
            else if (purchase.getSku().equals(mSku))
            {
                // Reached only when the purchased sku equals the last tapped one; a purchase of
                // any other sku is left unconsumed.
                System.out.println("Purchase Order ID :- " + purchase.getOrderId());
                try
                {
                    // Consuming lets the same pack be bought again and leads to the credit call in
                    // mConsumeFinishedListener.
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                }
                catch (IabHelper.IabAsyncInProgressException e)
                {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * A consumed pack turns ads off and adds its credits on the server.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
    {
        public void onConsumeFinished(Purchase purchase, IabResult result)
        {
            if (result.isSuccess())
            {
                // Persists ads off for later starts, while the Tags flag on the next line covers
                // the running app.
                mCommonMethods.getmSharedPreferences().edit().putBoolean(Tags.showAdd, false).apply();
                Tags.isAddSet = false;

                FaxCredit mFaxCredit = new FaxCredit(InAppActivity.this, true);
                mFaxCredit.setOnSelectModeListener(mOnCountryCodeListener);
                // Adds mPackCredits for the stored user id; when it reports back,
                // mOnCountryCodeListener redraws the balance.
                mFaxCredit.execute(userId, mPackCredits, Tags.CreditTypeAdd);
            }
            else
            {
                complain(getString(R.string.inapp_consume_failed, result.getMessage()));
            }
        }
    };

    /**
     * Shows the new balance; FaxCredit has already stored it in Tags.CREDITS.
     */
    OnCountryCodeListener mOnCountryCodeListener = new OnCountryCodeListener()
    {
        @Override
        public void onCodeSelection(String code)
        {
            mTextViewBalance.setText(getString(R.string.inapp_balance, Tags.CREDITS));
        }
    };

    void complain(String message)
    {
        Log.e("InAppActivity.java", "**** Purchase Error: " + message);
        // Alert with an empty title and the message as its body.
        mCommonMethods.showAlertDialog(this, "", message);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (mHelper != null)
            mHelper.dispose();
        // Cleared so that no later call reaches the disposed helper.
        mHelper = null;
    }
}
