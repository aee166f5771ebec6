/*
 * Shows the user's fax numbers in a list and lets them renew any one of them. onCreateView builds
 * the list and calls getReceivedFaxData, which runs the Background task when online. That task
 * fetches the numbers for mUserId off the main thread and fills mArrayListGetDataDetails, which
 * the ReceiveAdapter and the row click handler both index by position. A row's renew link opens a
 * subscription choice dialog, writes the choice into shared fields of BuyNumberActivity and starts
 * its purchase. After a renewal, onSuccess reloads the list, and onDestroyView clears the renewal
 * fields again.
 */
package com.fenrinor.faxpro.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrinor.faxpro.R;
import com.fenrinor.faxpro.activities.BaseAppCompactActivity;
import com.fenrinor.faxpro.activities.BuyNumberActivity;
import com.fenrinor.faxpro.pojo.ReceivedFaxNumberVo;
import com.fenrinor.faxpro.utils.CustomAsyncTask;
import com.fenrinor.faxpro.utils.SubscriptionRenewed;
import com.fenrinor.faxpro.utils.Tags;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class FragmentReceivedFax extends BaseFragment implements SubscriptionRenewed
{
    View mViewReceivedFax;
    ListView mListViewReceivedNumber;
    TextView mTextViewNofaxNumberAvailable;
    /**
     * Backing list shared by the adapter, the row click handler and the renew dialog; Background
     * clears and refills it, so positions stay in step with the rows shown.
     */
    ArrayList<ReceivedFaxNumberVo.GetDataDetail> mArrayListGetDataDetails;
    ReceivedFaxNumberVo mReceivedFaxNumberVo;
    private BuyNumberActivity mBuyNumberActivity;
    /**
     * Dialog labels built once in onCreate; the OK handler finds the chosen plan by comparing the
     * checked label against the same string resources.
     */
    private String[] mDialogOptionsToBuySubscription;
    private android.app.AlertDialog alertDialog;
    /**
     * Item that starts checked in the subscription dialog; it stays 0, so the first option (one
     * month) starts selected.
     */
    int Alertposition = 0;
    /**
     * Stays empty unless the fragment arguments carry Tags.UserId; it is the id sent with the fax
     * number request.
     */
    String mUserId = "";

    /**
     * Turns a timestamp in seconds into a "MMM dd,yyyy" string in the device time zone, for the
     * expiry column.
     */
    private String getDate(long val)
    {
        String strDate = "";
        final SimpleDateFormat f = new SimpleDateFormat("MMM dd,yyyy");
        f.setTimeZone(TimeZone.getDefault());
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        // The value counts seconds, so it is scaled to milliseconds; 86400 becomes 86,400,000 ms,
        // one day after the epoch.
        long milliSeconds = 1000L * val;
        cal.setTimeInMillis(milliSeconds);
        strDate = f.format(cal.getTime());
        cal.clear();
        return strDate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mReceivedFaxNumberVo = new ReceivedFaxNumberVo();
        mArrayListGetDataDetails = new ArrayList<>();

        // Arguments are optional; without them mUserId keeps its empty default.
        if (getArguments() != null)
        {
            mUserId = getArguments().getString(Tags.UserId);
        }

        // The activity reference is kept only when the host is a BuyNumberActivity; the renew flow
        // and onDestroyView write into its fields.
        if (getmActivity() instanceof BuyNumberActivity)
        {
            mBuyNumberActivity = (BuyNumberActivity) getmActivity();

        }
        mDialogOptionsToBuySubscription =
                new String[]{getString(R.string.title_1month), getString(R.string.title_6months), getString(R.string.title_1year)};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mViewReceivedFax = inflater.inflate(R.layout.fragment_received_faxnumber, container, false);
        // The shared toolbar title is switched here and put back to the buy number title in
        // onDestroyView.
        getmActivity().getmMyTextViewTitle().setText(R.string.title_fax_numbers);

        mListViewReceivedNumber = (ListView) mViewReceivedFax.findViewById(R.id.fragment_received_fax_number_listview);
        mTextViewNofaxNumberAvailable = (TextView) mViewReceivedFax.findViewById(R.id.fragment_received_fax_number_no_number_available);


        mListViewReceivedNumber.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {

                FragmentReceiveFaxNumberDetail mFragmentReceiveFaxNumberDetail = new FragmentReceiveFaxNumberDetail();
                Bundle mBundle = new Bundle();
                // The clicked number is passed to the detail fragment under Tags.FaxNumber, read
                // from the same list the adapter draws from.
                mBundle.putString(Tags.FaxNumber, mArrayListGetDataDetails.get(position).getNumber());
                mFragmentReceiveFaxNumberDetail.setArguments(mBundle);
                getmActivity().replaceFragment(mFragmentReceiveFaxNumberDetail, true, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

            }
        });

        // Loads on every view creation, so coming back to this fragment fetches the list again.
        getReceivedFaxData();
        return mViewReceivedFax;
    }

    /**
     * Checks connectivity first; when offline it only shows an alert and the list keeps whatever
     * it showed before.
     */
    public void getReceivedFaxData()
    {
        if (getCommonMethods().isInternetAvailable(getActivity()))
        {
            new Background(FragmentReceivedFax.class.getSimpleName(), getmActivity(), true).execute();
        } else
        {
            getCommonMethods().showAlertDialog(R.string.title_fax_numbers, R.string.no_internet_connection);
        }
    }

     /**
      * Callback from BuyNumberActivity.getSubscription after a renewal; reloading shows the new
      * expiry dates.
      */
     @Override
    public void onSuccess()
    {
        getReceivedFaxData();
    }

    @Override
    public void onBackPressed()
    {
        // Finishes through the activity after the base handling, so this screen closes on back.
        super.onBackPressed();
        getmActivity().finishFragmentOrActivity(null);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Restores the title set in onCreateView and, for a BuyNumberActivity host, resets the
        // renewal flag and number so a later plain purchase is not taken as a renewal.
        getmActivity().getmMyTextViewTitle().setText(R.string.title_buynumber);

        if (getmActivity() instanceof BuyNumberActivity)
        {
            mBuyNumberActivity.isRenewNumber = false;
            mBuyNumberActivity.mRenewalNumber = "";
        }
    }

    /**
     * Row view references cached in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    class ViewHolder
    {
        TextView mTextViewPhoneNumber;
        TextView mTextViewExpiredDate;
        TextView mTextViewStatus;
        TextView mTextViewFaxCount;
        TextView mTextViewRenew;
        ImageView mImageViewStatus;
        LinearLayout mLinearLayout;
    }

    /**
     * Adapter over mArrayListGetDataDetails, with ids equal to positions; a new instance is set
     * each time Background loads data.
     */
    public class ReceiveAdapter extends BaseAdapter
    {
        private ViewHolder mViewHolder;

        ReceiveAdapter()
        {
        }

        @Override
        public int getCount()
        {
            return mArrayListGetDataDetails.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mArrayListGetDataDetails.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent)
        {
            // A null view means no row can be reused, so a new one is inflated and its holder
            // stored in the tag; otherwise the stored holder is read back.
            if (view == null)
            {
                mViewHolder = new ViewHolder();
                view = getActivity().getLayoutInflater().inflate(R.layout.row_received_fax, null);
                mViewHolder.mTextViewPhoneNumber = (TextView) view.findViewById(R.id.row_received_fax_textview_number);
                mViewHolder.mTextViewExpiredDate = (TextView) view.findViewById(R.id.row_received_fax_textview_expired_date);
                mViewHolder.mTextViewStatus = (TextView) view.findViewById(R.id.row_received_fax_textview_number_status);
                mViewHolder.mTextViewRenew = (TextView) view.findViewById(R.id.row_received_fax_textview_renew);
                mViewHolder.mTextViewFaxCount = (TextView) view.findViewById(R.id.row_received_fax_textview_number_of_fax_received);
                mViewHolder.mImageViewStatus = (ImageView) view.findViewById(R.id.row_received_fax_imageview_status);
                mViewHolder.mLinearLayout = (LinearLayout) view.findViewById(R.id.row_received_linear_main);
                view.setTag(mViewHolder);
            } else
            {
                mViewHolder = (ViewHolder) view.getTag();
            }

            ReceivedFaxNumberVo.GetDataDetail mGetDataDetail = mArrayListGetDataDetails.get(position);

            mViewHolder.mTextViewPhoneNumber.setText(mGetDataDetail.getNumber());
                mViewHolder.mTextViewExpiredDate.setText(getDate(mGetDataDetail.getExpirationDate()));
            // Shows the count and then the title_faxes string, such as "5" followed by that label.
            mViewHolder.mTextViewFaxCount.setText(String.format("%s %s", mGetDataDetail.getFax_count(),
                    getString(R.string.title_faxes)));

            //set the active/inactive status

            if (mGetDataDetail.getStatus().equalsIgnoreCase("Y"))
            {
                // A status of "Y" in any case marks the number active; any other value shows the
                // inactive icon and label.
                mViewHolder.mImageViewStatus.setImageResource(R.drawable.icon_received);
                mViewHolder.mTextViewStatus.setText(R.string.lbl_title_active);
            } else
            {
                mViewHolder.mImageViewStatus.setImageResource(R.drawable.icon_not_received);
                mViewHolder.mTextViewStatus.setText(R.string.lbl_title_inActive);
            }

            // Alternates row backgrounds: odd positions (1, 3, …) get cell_bg_1 and even positions
            // (0, 2, …) get cell_bg_2.
            if (position % 2 != 0)
                mViewHolder.mLinearLayout.setBackgroundResource(R.drawable.cell_bg_1);
            else
                mViewHolder.mLinearLayout.setBackgroundResource(R.drawable.cell_bg_2);

            // The position is kept on the renew view because the row may be recycled; the listener
            // reads it back from the tag when clicked.
            mViewHolder.mTextViewRenew.setTag(position);
            mViewHolder.mTextViewRenew.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    final int mClickedPosition = (int) v.getTag();

                    if (getmPostParseGet().checkInternetConnection())
                    {


                        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                        builder.setTitle(getString(R.string.title_select_subscription));
                        // A null listener means a tap only moves the check mark; the OK handler
                        // reads the checked item from the dialog's list view.
                        builder.setSingleChoiceItems(mDialogOptionsToBuySubscription, Alertposition, null);
                        builder.setPositiveButton(getString(R.string.alert_btn_ok),
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int position)
                                    {

                                        // Reads the checked row through the stored alertDialog,
                                        // since the button callback's own position argument is the
                                        // button id, not the list choice.
                                        int selectedPosition = alertDialog.getListView().getCheckedItemPosition();
                                        Log.e("Your Choice : ", mDialogOptionsToBuySubscription[selectedPosition]);
                                        if (getmPostParseGet().checkInternetConnection())
                                        {
                                            // Maps the choice to a subscription id and credit key:
                                            // one month gives "1"/"1_month", six months
                                            // "2"/"6_month", anything else "3"/"12_month".
                                            if (mDialogOptionsToBuySubscription[selectedPosition].equals(getString(R.string.title_1month)))
                                            {
                                                mBuyNumberActivity.strsubscription_id = "1";
                                                mBuyNumberActivity.FaxCredits = "1_month";
                                            } else if (mDialogOptionsToBuySubscription[selectedPosition].equals(getString(R.string.title_6months)))
                                            {
                                                mBuyNumberActivity.strsubscription_id = "2";
                                                mBuyNumberActivity.FaxCredits = "6_month";
                                            } else
                                            {
                                                mBuyNumberActivity.strsubscription_id = "3";
                                                mBuyNumberActivity.FaxCredits = "12_month";
                                            }

                                            // Marks the purchase as a renewal of the clicked
                                            // number before starting it, so BuyNumberActivity can
                                            // tell it apart from buying a new number.
                                            mBuyNumberActivity.isRenewNumber = true;
                                            mBuyNumberActivity.mRenewalNumber = mArrayListGetDataDetails.get(mClickedPosition).getNumber();

                                            // Passes this fragment as the SubscriptionRenewed
                                            // callback, so onSuccess reloads the list once renewal
                                            // succeeds.
                                            mBuyNumberActivity.getSubscription(FragmentReceivedFax.this);
                                        } else
                                        {
                                            getCommonMethods().showAlertDialog(R.string.title_fax_numbers, R.string.no_internet_connection);
                                        }

                                    }
                                }
                        );
                        builder.setNegativeButton(getString(R.string.alert_btn_cancel), null);
                        alertDialog = builder.create();
                        alertDialog.show();


                    }
                 else
                    {
                        getCommonMethods().showAlertDialog(R.string.title_fax_numbers, R.string.no_internet_connection);

                    }
                }

            });
            return view;
        }
    }

    /**
     * Fetches the fax numbers in the background; CustomAsyncTask gets the class name, the activity
     * and whether to show a progress dialog.
     */
    public class Background extends CustomAsyncTask<Void, Void, Void>
    {
        /**
         * Shadows the fragment's field of the same name; only this task's copy is filled by the
         * request.
         */
        private ReceivedFaxNumberVo mReceivedFaxNumberVo = new ReceivedFaxNumberVo();

        public Background(String mClassName, BaseAppCompactActivity mActivity, boolean showProgressDialog)
        {
            super(mClassName, mActivity, showProgressDialog);
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // The network call runs off the main thread, using mUserId from the fragment
            // arguments.
            mReceivedFaxNumberVo = (ReceivedFaxNumberVo) getmPostParseGet().getFaxNumber(mUserId, mReceivedFaxNumberVo);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);

            // A null result changes nothing on screen.
            if (mReceivedFaxNumberVo != null)
            {
                if (mReceivedFaxNumberVo.getData().size() > 0)
                {

                    // Replaces the old rows rather than adding to them, so reloads after a renewal
                    // do not duplicate numbers.
                    mArrayListGetDataDetails.clear();
                    mArrayListGetDataDetails.addAll(mReceivedFaxNumberVo.getData());
                    mListViewReceivedNumber.setAdapter(new ReceiveAdapter());
                }
                else
                {
                    // An empty result shows the "no number" message and leaves the list as it was.
                    mTextViewNofaxNumberAvailable.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
