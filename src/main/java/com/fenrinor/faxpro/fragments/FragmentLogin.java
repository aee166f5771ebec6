/*
 * Shows the login form and, once both fields pass validation and a connection is available, sends
 * the trimmed email and password to the login service on a background task. The register and
 * forgot-password links swap in their fragments on the host's back stack. On a "true" flag the
 * task stores the user in shared preferences, wipes the local fax table and data folder if the
 * user id differs from the stored one, keeps the response as JSON for remember-me, then opens
 * HomeActivity and closes the login screen. A "false" flag shows the service's message instead.
 */
package com.fenrinor.faxpro.fragments;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.Gson;
import com.fenrinor.faxpro.R;
import com.fenrinor.faxpro.activities.BaseAppCompactActivity;
import com.fenrinor.faxpro.activities.HomeActivity;
import com.fenrinor.faxpro.database.DBHelper;
import com.fenrinor.faxpro.pojo.GetLoginResponseVO;
import com.fenrinor.faxpro.utils.CustomAsyncTask;
import com.fenrinor.faxpro.utils.Tags;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class FragmentLogin extends BaseFragment implements View.OnClickListener {

    /**
     * UI Reference
     */
    private EditText mEditTextEmailId;
    private EditText mEditTextPassword;
    private CheckBox mCbRememberMe;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEditTextEmailId = (EditText) view.findViewById(R.id.fragment_login_edittext_email_id);
        mEditTextPassword = (EditText) view.findViewById(R.id.fragment_login_edittext_password);
        mCbRememberMe = (CheckBox) view.findViewById(R.id.fragment_login_check_box_remember_me);
        view.findViewById(R.id.fragment_login_imageview_login).setOnClickListener(this);
        view.findViewById(R.id.fragment_login_imageview_register).setOnClickListener(this);
        view.findViewById(R.id.fragment_login_textview_forget_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_login_imageview_register:
                getmActivity().replaceFragment(new FragmentRegister(), true, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                break;
            case R.id.fragment_login_imageview_login:
                // The && short-circuits, so the password is checked only after the email passes,
                // and the network call is made only when both pass.
                if (getCommonMethods().validateEmail(mEditTextEmailId, getString(R.string.err_enter_email_id)) &&
                        getCommonMethods().validateEditText(mEditTextPassword, getString(R.string.err_enter_password), 0)) {
                    if (getmPostParseGet().checkInternetConnection()) {
                        // Email goes first and password second, matching params[0] and params[1]
                        // in doInBackground; true asks the base task to show progress.
                        new LoginResponse(getmActivity(), true).execute(mEditTextEmailId.getText().toString().trim(), mEditTextPassword.getText().toString().trim());
                    } else {
                        getCommonMethods().showAlertDialog(R.string.register, R.string.no_internet_connection);
                    }
                }
                break;
            case R.id.fragment_login_textview_forget_password:
                getmActivity().replaceFragment(new FragmentForgotPassword(), true, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back on this screen closes the host activity rather than returning to an earlier screen.
        getmActivity().finish();
    }

    // User Login API
    public class LoginResponse extends CustomAsyncTask<String, Void, Void> {
        /**
         * Starts as an empty object and is replaced by what loginAuthentication returns; if that
         * call throws, this initial object stays.
         */
        GetLoginResponseVO mGetLoginResponseVO = new GetLoginResponseVO();

        public LoginResponse(BaseAppCompactActivity mContext, boolean showProgress) {
            super(LoginResponse.class.getSimpleName(), mContext, showProgress);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                // Runs off the UI thread; any exception is only printed, and onPostExecute then
                // works with whatever object the field holds.
                mGetLoginResponseVO = (GetLoginResponseVO) getmPostParseGet().loginAuthentication(params[0], // User Email Id Here
                        params[1], //User Password here
                        mGetLoginResponseVO);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (mGetLoginResponseVO != null) {
                // Only "true" and "false", in any letter case, lead to an action; any other flag
                // leaves the screen as it is.
                if (mGetLoginResponseVO.getFlag().equalsIgnoreCase("false")) {
                    getCommonMethods().showAlertDialog(R.string.login, mGetLoginResponseVO.getMsg());
                } else if (mGetLoginResponseVO.getFlag().equalsIgnoreCase("true")) {
                    // Clear stored faxes and data when a different user logs in
                    SharedPreferences mSharedPreferences = getmActivity().getSharedPreferences(Tags.PREFS_NAME_CHECK_LOGIN, Context.MODE_APPEND);
                    // The stored id defaults to an empty string when none is saved, so a login
                    // with no stored id also takes the clearing path.
                    if (!mSharedPreferences.getString(Tags.UserId, "").equalsIgnoreCase(mGetLoginResponseVO.getUser_id())) {
                        try {

                            DBHelper mDbHelper = new DBHelper(getmActivity());
                            // The helper is created and opened before onDelete runs on the fax
                            // table, and closed right after.
                            mDbHelper.createDataBase();
                            mDbHelper.openDatabase();
                            mDbHelper.onDelete(DBHelper.mTableFax_Master, null, null);
                            mDbHelper.close();

                            // Files are removed only when external storage is mounted; the folder
                            // is deleted with its contents and then made again empty so later
                            // saves have somewhere to write. Any failure in the clearing is
                            // printed and the login still goes on.
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                String mFaxProData = Environment.getExternalStorageDirectory().toString() + getString(R.string.path_faxpro_data);
                                File mFile = new File(mFaxProData);
                                FileUtils.deleteDirectory(mFile);
                                mFile.mkdirs();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The login flag, user id and trimmed email are saved whether or not
                    // remember-me is ticked; apply writes them in the background.
                    mSharedPreferences.edit().putString(Tags.LoginFlag, "true").putString(Tags.UserId, mGetLoginResponseVO.getUser_id()).
                            putString(Tags.UserEmailId, mEditTextEmailId.getText().toString().trim()).apply();

                    String mLoginResponse = new Gson().toJson(mGetLoginResponseVO);

                    // With remember-me unticked, an empty string is stored instead of removing the
                    // key, which overwrites data from an earlier remembered login.
                    if (mCbRememberMe.isChecked())
                        mSharedPreferences.edit().putString(Tags.LoginUserData, mLoginResponse).apply();
                    else
                        mSharedPreferences.edit().putString(Tags.LoginUserData, "").apply();


                    Intent mIntent = new Intent(getmActivity(), HomeActivity.class);
                    getmActivity().startActivity(mIntent);
                    getmActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                    // Finishing here removes the login screen, so pressing back on the home screen
                    // does not return to it.
                    getmActivity().finish();
                }
            }
        }
    }
}
