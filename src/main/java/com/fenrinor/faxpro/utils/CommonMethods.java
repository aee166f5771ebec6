package com.fenrinor.faxpro.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.fenrinor.faxpro.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the screens: alert dialogs, the connectivity check, field validation, keyboard
 * hiding, the app's preferences and date conversion. Alerts need an activity context; the other
 * helpers work with any context.
 */
public class CommonMethods {

    /**
     * The server's date format, e.g. "2024-05-01 13:45:00".
     */
    private static final String FORMAT_FULL_DATE = "yyyy-MM-dd HH:mm:ss";
    private static final String FORMAT_DISPLAY_DATE = "MMM dd, yyyy hh:mm a";

    private Context mContext;

    public CommonMethods(Context context) {
        this.mContext = context;
    }

    public void showAlertDialog(String title, String msg) {
        showAlert(mContext, title, msg, null);
    }

    public void showAlertDialog(Context context, String title, String msg) {
        showAlert(context, title, msg, null);
    }

    public void showAlertDialog(int titleRes, int msgRes) {
        showAlert(mContext, mContext.getString(titleRes), mContext.getString(msgRes), null);
    }

    public void showAlertDialog(int titleRes, String msg) {
        showAlert(mContext, mContext.getString(titleRes), msg, null);
    }

    /**
     * onOk runs when the OK button is pressed; the dialog closes either way.
     */
    public void showAlertDialog(int titleRes, int msgRes, DialogInterface.OnClickListener onOk) {
        showAlert(mContext, mContext.getString(titleRes), mContext.getString(msgRes), onOk);
    }

    /**
     * Shows title, message and an OK button. An empty title shows no title bar.
     */
    private void showAlert(Context context, String title, String msg, DialogInterface.OnClickListener onOk) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.alert_btn_ok, onOk)
                .show();
    }

    /**
     * True when the ConnectivityManager reports an active, connected network. PostParseGet's
     * checkInternetConnection asks this method.
     */
    public boolean isInternetAvailable(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        return mNetworkInfo != null && mNetworkInfo.isConnected();
    }

    public boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Fails, with error shown on the field, when the trimmed text is not an email address. A
     * passing field has its error cleared.
     */
    public boolean validateEmail(EditText editText, String error) {
        if (!isEmailValid(editText.getText().toString().trim())) {
            editText.setError(error);
            return false;
        }
        editText.setError(null);
        return true;
    }

    /**
     * Fails, with error shown on the field, when the trimmed text is not longer than minLength,
     * so a minLength of 0 only refuses an empty field.
     */
    public boolean validateEditText(EditText editText, String error, int minLength) {
        if (editText.getText().toString().trim().length() <= minLength) {
            editText.setError(error);
            return false;
        }
        editText.setError(null);
        return true;
    }

    /**
     * Fails, with error shown on editText, when pass and confirm differ (compared exactly).
     */
    public boolean validatePasswords(EditText editText, String error, String pass, String confirm) {
        if (!pass.equals(confirm)) {
            editText.setError(error);
            return false;
        }
        editText.setError(null);
        return true;
    }

    /**
     * Hides the soft keyboard shown for view's window. A null view (nothing focused) does nothing.
     */
    public void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The app's own preferences file, named Tags.TAG_SHARED_PREFERENCE.
     */
    public SharedPreferences getmSharedPreferences() {
        return mContext.getSharedPreferences(Tags.TAG_SHARED_PREFERENCE, Context.MODE_PRIVATE);
    }

    /**
     * Parses a server date such as "2024-05-01 13:45:00" in the device's time zone; null when the
     * text does not parse.
     */
    public Date getFullDate(String date) {
        try {
            return new SimpleDateFormat(FORMAT_FULL_DATE, Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Formats a time in milliseconds for display, e.g. "May 01, 2024 01:45 PM".
     */
    public String getDateFullFormat(long millis) {
        return new SimpleDateFormat(FORMAT_DISPLAY_DATE, Locale.getDefault()).format(new Date(millis));
    }
}
