/*
 * Lets the user request a password reset by email. onViewCreated wires the back image and the
 * submit button to onClick, which checks connectivity and the entered address before starting
 * ForgetPasswordResponse. That task sends the trimmed address through the post helper in the
 * background and stores the reply in mForgetPasswordVO. Afterwards it shows an alert chosen by the
 * reply's email flag and closes the screen only when the reset succeeded.
 */
package com.fenrinor.faxpro.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenrinor.faxpro.R;
import com.fenrinor.faxpro.activities.BaseAppCompactActivity;
import com.fenrinor.faxpro.pojo.ForgetPasswordVO;
import com.fenrinor.faxpro.utils.CustomAsyncTask;
import com.fenrinor.faxpro.utils.Tags;

/**
 * This fragment will be use for forget password in case when user
 * forgot password
 */

public class FragmentForgotPassword extends BaseFragment implements View.OnClickListener {
    private EditText mEditTextEmailId;
    /**
     * Created in onCreate, passed into each request and replaced by its reply; onPostExecute reads
     * it.
     */
    private ForgetPasswordVO mForgetPasswordVO;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_forget_password_button_submit:

                if (getCommonMethods().isInternetAvailable(getActivity())) {
                    // The checks run in order. An empty trimmed address gives the registered email
                    // alert, a non-empty one that fails isEmailValid gives the format alert, and
                    // only a valid one starts the request. Having no connection skips all of
                    // these.
                    if (mEditTextEmailId.getText().toString().trim().length() > 0 && getCommonMethods().isEmailValid(mEditTextEmailId.getText().toString())) {
                        new ForgetPasswordResponse(getmActivity(), true).execute(mEditTextEmailId.getText().toString().trim());
                    } else if (mEditTextEmailId.getText().toString().trim().length() == 0) {
                        getCommonMethods().showAlertDialog(R.string.forget_password, R.string.alert_enter_registered_email_id);
                    } else {
                        getCommonMethods().showAlertDialog(R.string.forget_password, R.string.alert_email_format);
                    }
                } else {
                    getCommonMethods().showAlertDialog(R.string.forget_password, R.string.no_internet_connection);
                }
                break;

            // Only the back image reaches this case, so it simply closes the fragment.
            default:
                getmActivity().finishFragment();
        }
    }


    /**
     * Sends the forgot password request in the background
     * and shows the result to the user.
     */
    class ForgetPasswordResponse extends CustomAsyncTask<String, Void, Void> {
        public ForgetPasswordResponse(BaseAppCompactActivity mContext, boolean showProgress) {
            super(ForgetPasswordResponse.class.getSimpleName(), mContext, showProgress);
        }

        @Override
        protected Void doInBackground(String... string) {

            try {
                // If this throws, the field is not assigned and keeps its earlier object.
                mForgetPasswordVO = (ForgetPasswordVO) getmPostParseGet().forgetPassword(string[0], mForgetPasswordVO);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // A null reply shows nothing at all.
            if (mForgetPasswordVO != null) {
                System.out.println("Response :- " + mForgetPasswordVO.getEmailflag());
                // The flag is compared with Tags.False and Tags.True, ignoring case; any other
                // value is treated as the server not responding.
                if (mForgetPasswordVO.getEmailflag().equalsIgnoreCase(Tags.False)) {
                    getCommonMethods().showAlertDialog(R.string.forget_password, R.string.alert_email_id_does_not_exists);
                } else if (mForgetPasswordVO.getEmailflag().equalsIgnoreCase(Tags.True)) {
                    getCommonMethods().showAlertDialog(R.string.forget_password, R.string.alert_password_reset_successfully);
                    // Only a successful reset closes the screen; for every other result the user
                    // stays to try again.
                    getmActivity().finishFragment();
                } else {
                    getCommonMethods().showAlertDialog(R.string.forget_password, R.string.alert_server_not_responding);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mForgetPasswordVO = new ForgetPasswordVO();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_forgot_password, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEditTextEmailId = (EditText) view.findViewById(R.id.fragment_forget_password_edittext_email_id);
        view.findViewById(R.id.fragment_forget_password_imageview_back).setOnClickListener(this);
        view.findViewById(R.id.fragment_forget_password_button_submit).setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
