/*
 * Lets a user create an account from an email, a password and its confirmation. onViewCreated
 * wires the register and back controls to onClick, which checks the fields in order and, when
 * online, starts the Registration task with the trimmed email and password. The task sends the
 * request off the main thread and, on the main thread, shows success, the server's message or a
 * generic failure. A successful registration leads back out of this screen.
 */
package com.fenrinor.faxpro.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenrinor.faxpro.R;
import com.fenrinor.faxpro.activities.BaseAppCompactActivity;
import com.fenrinor.faxpro.pojo.GetRegistrationResponseVO;
import com.fenrinor.faxpro.utils.CustomAsyncTask;

public class FragmentRegister extends BaseFragment implements View.OnClickListener
{
    private EditText mEditTextEmailId;
    private EditText mEditTextPassword;
    private EditText mEditTextConfirmPassword;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_register, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mEditTextEmailId = (EditText) view.findViewById(R.id.fragment_register_edittext_email_id);
        mEditTextPassword = (EditText) view.findViewById(R.id.fragment_register_edittext_password);
        mEditTextConfirmPassword = (EditText) view.findViewById(R.id.fragment_register_edittext_confirm_password);

        // Both controls go to this fragment's onClick, which tells them apart by view id.
        view.findViewById(R.id.fragment_register_button_register).setOnClickListener(this);
        view.findViewById(R.id.fragment_register_imageview_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.fragment_register_imageview_back:
                onBackPressed();
                break;

            case R.id.fragment_register_button_register:
                String strPassword = mEditTextPassword.getText().toString();
                String strConfirmPassword = mEditTextConfirmPassword.getText().toString();

                // The checks short-circuit in order: email, password, confirmation, then whether
                // the two passwords match; the first failure stops the rest, so only one error
                // shows at a time.
                if (getCommonMethods().validateEmail(mEditTextEmailId, getString(R.string.err_enter_email_id)) &&
                        getCommonMethods().validateEditText(mEditTextPassword, getString(R.string.err_enter_password), 0) &&
                        getCommonMethods().validateEditText(mEditTextConfirmPassword, getString(R.string.err_enter_confirm_password), 0) &&
                        getCommonMethods().validatePasswords(mEditTextPassword, getString(R.string.err_password_does_not_match),
                                strPassword, strConfirmPassword))
                {
                    if (getmPostParseGet().checkInternetConnection())
                    {
                        // Values are trimmed before sending, while the match check above compares
                        // the untrimmed texts.
                        new Registration(getmActivity(), true).execute(mEditTextEmailId.getText().toString().trim(),
                                mEditTextPassword.getText().toString().trim());
                    } else
                    {
                        getCommonMethods().showAlertDialog(R.string.register, R.string.no_internet_connection);
                    }
                }

                break;
        }
    }

    /**
     * Empties all three input fields.
     */
    public void clearFields()
    {
        mEditTextEmailId.setText("");
        mEditTextPassword.setText("");
        mEditTextConfirmPassword.setText("");
    }

    @Override
    public void onBackPressed()
    {
        // Closes this screen through the activity without calling the base implementation.
        getmActivity().finishFragmentOrActivity(null);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Sends the registration off the main thread with the email as params[0] and the password as
     * params[1].
     */
    public class Registration extends CustomAsyncTask<String, Void, Void>
    {
        /**
         * Created up front and passed into the request; if the call throws, this initial object is
         * what onPostExecute inspects.
         */
        GetRegistrationResponseVO mGetRegistrationResponseVO = new GetRegistrationResponseVO();

        public Registration(BaseAppCompactActivity mContext, boolean showProgressDialog)
        {
            super(Registration.class.getSimpleName(), mContext, showProgressDialog);

        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params)
        {
            try
            {
                // Any failure in the request is only printed, so the UI step still runs.
                mGetRegistrationResponseVO = (GetRegistrationResponseVO) getmPostParseGet().loginRegistration(params[0], params[1], mGetRegistrationResponseVO);
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);

            if (mGetRegistrationResponseVO != null)
            {
                // A flag of "true" in any case shows the success dialog, and its OK button leaves
                // the screen through onBackPressed.
                if (mGetRegistrationResponseVO.getFlag().equalsIgnoreCase("true"))
                {
                    getCommonMethods().showAlertDialog(R.string.register, R.string.successful_registration,
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    onBackPressed();
                                }
                            });
                } else if (mGetRegistrationResponseVO.getFlag().equalsIgnoreCase("false") &&
                        !mGetRegistrationResponseVO.getMsg().equalsIgnoreCase(""))
                {
                    // A "false" flag with a non-empty message shows the server's own text, under
                    // the login title.
                    getCommonMethods().showAlertDialog(R.string.login, mGetRegistrationResponseVO.getMsg());
                } else
                {
                    // Any other flag value, or "false" with an empty message, falls back to the
                    // generic failure text.
                    getCommonMethods().showAlertDialog(R.string.register, R.string.error_unsuccessful_registration);
                }
            }
        }
    }
}
