/*
 * Serves a settings screen in which each tapped row opens the FAQ or language screen, emails
 * support with device details, shows the rate dialog, shares an invite, or logs out. Sender name
 * and number are read from shared preferences in onCreateView and written back trimmed in
 * onDestroyView, so edits last across visits. setAdd may request an interstitial ad, which
 * displayAd shows once it has loaded. The fields are set in onCreateView, so setAdd and
 * onDestroyView depend on it having run first.
 */
package com.fenrinor.faxpro.fragments;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.fenrinor.faxpro.R;
import com.fenrinor.faxpro.activities.LoginActivity;
import com.fenrinor.faxpro.utils.AppRater;
import com.fenrinor.faxpro.utils.Tags;

public class FragmentSetting extends BaseFragment implements View.OnClickListener
{
    /**
     * Assigned in onCreateView; setAdd hides it unconditionally, so setAdd needs the view to have
     * been inflated.
     */
    private AdView adView;
    /**
     * Created only by setAdd when it is enabled and the device is online; displayAd reads it and
     * is reached only from this ad's load listener.
     */
    private InterstitialAd interstitial;

    /**
     * Hold the sender details, which are saved to preferences when the view is destroyed.
     */
    private EditText mEditTextSenderName, mEditTextSenderNumber;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View fragmentView = inflater.inflate(R.layout.fragment_setting, container, false);
        // All seven rows share this fragment as their listener, and onClick tells them apart by
        // view id.
        fragmentView.findViewById(R.id.fragment_setting_textview_faq).setOnClickListener(this);
        fragmentView.findViewById(R.id.fragment_setting_textview_general_query).setOnClickListener(this);
        fragmentView.findViewById(R.id.fragment_setting_textview_report_a_bug).setOnClickListener(this);
        fragmentView.findViewById(R.id.fragment_setting_textview_rate_me).setOnClickListener(this);
        fragmentView.findViewById(R.id.fragment_setting_textview_tell_a_friend).setOnClickListener(this);
        fragmentView.findViewById(R.id.fragment_setting_textview_language).setOnClickListener(this);
        fragmentView.findViewById(R.id.fragment_setting_textview_logout).setOnClickListener(this);

        mEditTextSenderName = (EditText) fragmentView.findViewById(R.id.fragment_setting_edittext_name);
        mEditTextSenderNumber = (EditText) fragmentView.findViewById(R.id.fragment_setting_edittext_number);

        // The empty default leaves both fields blank on first use, when nothing has been saved
        // yet.
        SharedPreferences mSharedPreferences = getActivity().getSharedPreferences(Tags.TAG_SHARED_PREFERENCE, Activity.MODE_PRIVATE);
        mEditTextSenderName.setText(mSharedPreferences.getString(Tags.TAG_SENDER_NAME, ""));
        mEditTextSenderNumber.setText(mSharedPreferences.getString(Tags.TAG_SENDER_NUMBER, ""));

        adView = (AdView) fragmentView.findViewById(R.id.fragment_setting_admob);
        return fragmentView;
    }

    @Override
    public void onClick(View mView)
    {
        // Ids that match no case fall through and do nothing.
        switch (mView.getId())
        {
            case R.id.fragment_setting_textview_faq:
                getmActivity().replaceFragment(new FragmentFAQ(), true, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                break;
            case R.id.fragment_setting_textview_general_query:
                // The body adds one line per device fact, such as "SDK Version : 23", followed by
                // the release, the upper-cased manufacturer and the model.
                String mContent = getString(R.string.faxpro_send_from_mobile) + "\n\n\n" +
                        "SDK Version : " + Build.VERSION.SDK_INT + "\n" +
                        "OS Version : " + Build.VERSION.RELEASE + "\n" +
                        "Manufacturer : " + Build.MANUFACTURER.toUpperCase() + "\n" +
                        "Model : " + Build.MODEL;
                // The subject ends with " #" and the user id, so each message can be tied to an
                // account.
                SendMail(getString(R.string.general_query_suggestion) + " #" + Tags.GetUserId, mContent, getString(R.string.email_id_cmpy));
                break;
            case R.id.fragment_setting_textview_report_a_bug:
                // This device block matches the general query; only the subject string differs.
                String mBugContent = getString(R.string.faxpro_send_from_mobile) + "\n\n\n" +
                        "SDK Version : " + Build.VERSION.SDK_INT + "\n" +
                        "OS Version : " + Build.VERSION.RELEASE + "\n" +
                        "Manufacturer : " + Build.MANUFACTURER.toUpperCase() + "\n" +
                        "Model : " + Build.MODEL;
                SendMail(getString(R.string.issues_from_faxpro) + " #" + Tags.GetUserId, mBugContent, getString(R.string.email_id_cmpy));
                break;
            case R.id.fragment_setting_textview_rate_me:
                AppRater.showRateDialog(getActivity(), null);
                break;
            case R.id.fragment_setting_textview_tell_a_friend:
                SendMailWithHyperLink(getString(R.string.download_faxpro_for_device));
                break;
            case R.id.fragment_setting_textview_language:
                getmActivity().replaceFragment(new FragmentLanguage(), true, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                break;
            case R.id.fragment_setting_textview_logout:
                // Remove login Shared Preference
                SharedPreferences PREF = getmActivity().getSharedPreferences(Tags.PREFS_NAME_CHECK_LOGIN, Context.MODE_APPEND);
                PREF.edit().clear().apply();
                // Redirect to login screen
                Intent mIntent = new Intent(getmActivity(), LoginActivity.class);
                startActivity(mIntent);
                // Finishing the host activity after starting login takes the settings screen off
                // the stack, so back does not return to it.
                getmActivity().finish();
                break;

        }
    }

    /**
     * Sends one recipient as a single-element array plus the subject and body; if no app handles
     * ACTION_SEND, startActivity throws and a short toast is shown instead.
     */
    public void SendMail(String Subject, String Content, String EmailId)
    {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{EmailId});
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, Subject);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, Content);
        try
        {
            startActivity(intent);
        }
        catch (Exception e)
        {
            Toast.makeText(getActivity(), "Activity not found.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * An interstitial is requested only when enabled is true and the connectivity check passes;
     * the banner is hidden in either case.
     */
    public void setAdd(boolean enabled)
    {
        if (getCommonMethods().isInternetAvailable(getmActivity()) && enabled)
        {
            interstitial = new InterstitialAd(getmActivity());
            interstitial.setAdUnitId(getString(R.string.key_admob_banner_footer));
            AdRequest.Builder builder = new AdRequest.Builder();
            // The emulator is registered as a test device, so runs there receive test ads.
            builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
            interstitial.setAdListener(new AdListener()
            {
                @Override
                public void onAdLoaded()
                {
                    super.onAdLoaded();
                    // Showing the ad from onAdLoaded makes it appear as soon as loading finishes,
                    // subject to displayAd's checks.
                    displayAd();
                }
            });
            interstitial.loadAd(builder.build());
        }
        adView.setVisibility(View.GONE);
    }

    public void displayAd()
    {
        // The isVisible check stops the ad from appearing if the user left this screen while the
        // load was still in flight.
        if (interstitial.isLoaded() && isVisible())
        {
            interstitial.show();
        }
    }

    /**
     * Html.fromHtml turns the markup into styled text, so apps that keep spans show the link as
     * clickable; the subject comes from the caller.
     */
    public void SendMailWithHyperLink(String subject)
    {
        Intent mIntent = new Intent(Intent.ACTION_SEND);
        mIntent.setType("text/plain");
        mIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(
                "<!DOCTYPE html>" +
                        "<html>" +
                        "<body>" +
                        "<p>Hey, download the awesome <a href=\"https://play.google.com/store/apps/details?id=com.fenrinor.faxpro\" target=\"_blank\">" +
                        "FaxPro" +
                        "</a> app for your Android mobile & tablet <br> <br> Sent from my Android Phone</p>" +
                        "</body>" +
                        "</html>"
        ));
        mIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        try
        {
            // The chooser lets the user pick any app that accepts text; if launching fails, an
            // alert dialog is shown instead.
            startActivity(Intent.createChooser(mIntent, getString(R.string.share_using)));
        }
        catch (Exception e)
        {
            getCommonMethods().showAlertDialog(R.string.app_name, R.string.no_mail_client);
        }
    }

    @Override
    public void onDestroyView()
    {
        // Store in Shared Preference
        getActivity().getSharedPreferences(Tags.TAG_SHARED_PREFERENCE, Activity.MODE_PRIVATE).edit()
                .putString(Tags.TAG_SENDER_NAME, mEditTextSenderName.getText().toString().trim())
                .putString(Tags.TAG_SENDER_NUMBER, mEditTextSenderNumber.getText().toString().trim())
                .apply();
        // The keyboard is hidden before the view goes away, so it does not stay open over the next
        // screen.
        CloseSoftKeyBoard(mEditTextSenderName);
        CloseSoftKeyBoard(mEditTextSenderNumber);
        super.onDestroyView();
    }

    protected void CloseSoftKeyBoard(EditText mEditText)
    {
        // The null check covers a call made before onCreateView has assigned the fields.
        if (mEditText != null)
        {
            InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // After the base back handling runs, the host activity is asked to close this fragment or
        // itself.
        getmActivity().finishFragmentOrActivity(null);
    }


}
