/*
 * Lists the faxes received on one fax number, downloads a fax's PDF when its row is tapped and
 * opens it in ChooseFileActivity. onCreate reads the number from the fragment arguments.
 * onCreateView picks and creates the local PDF folder, then starts Background, which fetches the
 * fax data off the UI thread, builds mReceiveFaxNumberDetailResultList and installs
 * ReceiveFaxDetailAdapter. The adapter reads that shared list directly and stores each row's
 * widgets on its item, so a DownloadTask started from a click can update that row and open the
 * file. mFaxProDataDirectory must be set in onCreateView before either task builds a path from it.
 */
package com.fenrinor.faxpro.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrinor.faxpro.R;
import com.fenrinor.faxpro.activities.BaseAppCompactActivity;
import com.fenrinor.faxpro.pdfview.ChooseFileActivity;
import com.fenrinor.faxpro.pojo.ReceiveFaxNumberDetailResultVo;
import com.fenrinor.faxpro.pojo.ReceiveFaxNumberDetailVo;
import com.fenrinor.faxpro.utils.CustomAsyncTask;
import com.fenrinor.faxpro.utils.Tags;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class FragmentReceiveFaxNumberDetail extends BaseFragment {


	/**
	 * Stays empty when the fragment has no arguments, and an empty number keeps onCreateView from
	 * starting the fetch.
	 */
	private String mFaxNumber = "";
	private ReceiveFaxNumberDetailVo mReceiveFaxNumberDetailVo;
	private ListView mListView;
	/**
	 * Shared by Background, which replaces it, the adapter, which reads it by position, and
	 * DownloadTask, which updates one item in it.
	 */
	private List<ReceiveFaxNumberDetailResultVo> mReceiveFaxNumberDetailResultList;
	private TextView mTextViewNofaxNumberAvailable;
	/**
	 * PDF paths are this string followed directly by the fax id and ".pdf", with no separator
	 * added, so fax id 123 maps to this value plus "123.pdf".
	 */
	private String mFaxProDataDirectory = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mReceiveFaxNumberDetailResultList = new ArrayList<ReceiveFaxNumberDetailResultVo>();
		mReceiveFaxNumberDetailVo = new ReceiveFaxNumberDetailVo();
		Bundle mBundle = getArguments();
		if (mBundle != null) {
			mFaxNumber = mBundle.getString(Tags.FaxNumber);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mViewReceivedFax = inflater.inflate(
				R.layout.fragment_received_faxnumber, container, false);
		getmActivity().getmMyTextViewTitle().setText(R.string.title_faxes);
		mListView = (ListView) mViewReceivedFax
				.findViewById(R.id.fragment_received_fax_number_listview);
		mTextViewNofaxNumberAvailable = (TextView) mViewReceivedFax
				.findViewById(R.id.fragment_received_fax_number_no_number_available);

		/*
		 * The folder for the downloaded pdf files is created on the external
		 * storage when it is mounted, otherwise in
		 * Environment.getDownloadCacheDirectory()
		 */
		boolean isSDPresent = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		// The chosen directory is cached in the field because both tasks and the click handler
		// rebuild PDF paths from it later.
		if (isSDPresent) {
			mFaxProDataDirectory = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + getString(R.string.path_faxpro_data);
		} else {
			mFaxProDataDirectory = Environment.getDownloadCacheDirectory()
					+ getString(R.string.path_faxpro_data);
		}
		File mFile = new File(mFaxProDataDirectory);
		// Creating the folder here means later existence checks and downloads find it already
		// present.
		if (!mFile.exists() || !mFile.isDirectory()) {
			mFile.mkdirs();
		}
		// The fetch runs only when there is a connection and a non-empty number; every other case
		// shows the no-connection alert instead.
		if (getmPostParseGet().checkInternetConnection()
				&& mFaxNumber.length() > 0) {
			new Background(FragmentReceiveFaxNumberDetail.class.getSimpleName(),
					getmActivity(), true).execute();
		} else {
			getCommonMethods().showAlertDialog(R.string.title_faxes,
					R.string.no_internet_connection);
		}
		return mViewReceivedFax;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Calls the base handler first and then asks the activity to close this fragment or
		// itself.
		getmActivity().finishFragmentOrActivity(null);
	}

	/**
	 * Fetches the detail for mFaxNumber in doInBackground and, in onPostExecute on the UI thread,
	 * either sets the adapter or shows the no-faxes text.
	 */
	public class Background extends
			CustomAsyncTask<Void, Void, Void> {
		/**
		 * Holds the raw entries so the date and download flags can be filled in before they are
		 * copied into result objects.
		 */
		private List<ReceiveFaxNumberDetailVo.GetReceiveFaxDataDetail> mReceiveFaxDetailsList = new ArrayList<ReceiveFaxNumberDetailVo.GetReceiveFaxDataDetail>();

		public Background(String mClassName,
				BaseAppCompactActivity mActivity,
				boolean showProgress) {
			super(mClassName, mActivity, showProgress);
		}

		@Override
		protected Void doInBackground(Void[] params) {
			try {
				// The existing detail object is passed in and the returned value replaces it; a
				// null result skips all processing below.
				mReceiveFaxNumberDetailVo = (ReceiveFaxNumberDetailVo) getmPostParseGet()
						.getFaxNumberDetail(mFaxNumber,
								mReceiveFaxNumberDetailVo);
				if (mReceiveFaxNumberDetailVo != null
						&& mReceiveFaxNumberDetailVo.getData() != null) {
					mReceiveFaxDetailsList.addAll(mReceiveFaxNumberDetailVo
							.getData());
					for (int i = 0; i < mReceiveFaxDetailsList.size(); i++) {
						ReceiveFaxNumberDetailVo.GetReceiveFaxDataDetail mGetReceiveFaxData = mReceiveFaxDetailsList
								.get(i);
						// Only entries with a non-empty date get a parsed date, a formatted date
						// and a check for an already downloaded PDF.
						if (mGetReceiveFaxData.getI_date() != null
								&& !mGetReceiveFaxData.getI_date()
										.equalsIgnoreCase("")) {
							Date mReceivedDate = getCommonMethods().getFullDate(
									mGetReceiveFaxData.getI_date());
							if (mReceivedDate != null) {
								mGetReceiveFaxData.setDateTime(mReceivedDate);
								mGetReceiveFaxData
										.setFaxReceivedDate(getCommonMethods()
												.getDateFullFormat(
														mReceivedDate.getTime()));
							}
							// A PDF already on disk marks the entry as downloaded, so a later tap
							// opens it instead of downloading again.
							File mFile = new File(mFaxProDataDirectory
									+ mGetReceiveFaxData.getFax_id() + ".pdf");
							if (mFile.exists()) {
								mGetReceiveFaxData.setDownload(true);
							}

						} else {
							// A fax without a date shows none and sorts as the oldest.
							mGetReceiveFaxData.setFaxReceivedDate("");
							mGetReceiveFaxData.setDownload(false);
						}

					}
					// The list is rebuilt from scratch on each run, so a repeated fetch does not
					// duplicate rows.
					mReceiveFaxNumberDetailResultList = new ArrayList<ReceiveFaxNumberDetailResultVo>();
					for (int i = 0; i < mReceiveFaxDetailsList.size(); i++) {
						ReceiveFaxNumberDetailResultVo mReceiveFaxNumberDetailResultVO = new ReceiveFaxNumberDetailResultVo();
						mReceiveFaxNumberDetailResultVO.setFax_id(mReceiveFaxDetailsList.get(i).getFax_id());
						mReceiveFaxNumberDetailResultVO.setFax_no(mReceiveFaxDetailsList.get(i).getFax_no());
						mReceiveFaxNumberDetailResultVO.setFaxReceivedDate(mReceiveFaxDetailsList.get(i).getFaxReceivedDate());
						mReceiveFaxNumberDetailResultVO.setI_date(mReceiveFaxDetailsList.get(i).getI_date());
						mReceiveFaxNumberDetailResultVO.setNum_pages(mReceiveFaxDetailsList.get(i).getNum_pages());
						mReceiveFaxNumberDetailResultVO.setQueue(mReceiveFaxDetailsList.get(i).isQueue());
						mReceiveFaxNumberDetailResultVO.setDateTime(mReceiveFaxDetailsList.get(i).getDateTime());
						mReceiveFaxNumberDetailResultVO.setDownload(mReceiveFaxDetailsList.get(i).isDownload());
						mReceiveFaxNumberDetailResultVO.setFax_from(mReceiveFaxDetailsList.get(i).getFax_from());
						mReceiveFaxNumberDetailResultList.add(mReceiveFaxNumberDetailResultVO);
					}
					// Sorting uses the result object's own ordering, and reversing gives the
					// opposite order; any exception above is only printed and leaves whatever list
					// was built.
					if (mReceiveFaxNumberDetailResultList.size() > 0) {
						Collections.sort(mReceiveFaxNumberDetailResultList);
						Collections.reverse(mReceiveFaxNumberDetailResultList);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // An empty list, from no data or a failed fetch, shows the no-faxes message instead of
            // an adapter.
            if (mReceiveFaxNumberDetailResultList != null
                    && mReceiveFaxNumberDetailResultList.size() > 0) {
                mListView.setAdapter(new ReceiveFaxDetailAdapter());
                mTextViewNofaxNumberAvailable.setVisibility(View.GONE);
            } else {
                mTextViewNofaxNumberAvailable.setText(R.string.no_faxes);
                mTextViewNofaxNumberAvailable.setVisibility(View.VISIBLE);
            }
        }
	}

	/**
	 * Reads the fragment's result list directly, so setDownload and setQueue changes show after
	 * notifyDataSetChanged.
	 */
	public class ReceiveFaxDetailAdapter extends BaseAdapter {
		private ViewHolder mViewHolder;
		@Override
		public int getCount() {
			return mReceiveFaxNumberDetailResultList.size();
		}

		@Override
		public Object getItem(int position) {
			return mReceiveFaxNumberDetailResultList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions act as ids, so ids are stable only while the list is not rebuilt.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// New rows inflate the layout and cache the widgets in a ViewHolder tag, and recycled
			// rows reuse that tag.
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = getmActivity().getLayoutInflater().inflate(
						R.layout.row_received_fax_detail, null);
				mViewHolder.mRlParent = (RelativeLayout) convertView
						.findViewById(R.id.row_received_fax_detail_relative_main_header);
				mViewHolder.mTextViewFaxSenderNumber = (TextView) convertView
						.findViewById(R.id.row_received_fax_detail_textview_number);
				mViewHolder.mTextViewReceivedFaxDate = (TextView) convertView
						.findViewById(R.id.row_received_fax_detail_textview_received_fax_date);
				mViewHolder.mImageViewStatus = (ImageView) convertView
						.findViewById(R.id.row_received_fax_detail_imageview_status);
				mViewHolder.mProgressBar = (ProgressBar) convertView
						.findViewById(R.id.row_received_fax_detail_progressbar);
				mViewHolder.mTextViewNoOfPages = (TextView) convertView
						.findViewById(R.id.row_received_fax_detail_textview_total_number_of_pages);
				mViewHolder.mRelativeLayout = (RelativeLayout) convertView
						.findViewById(R.id.row_received_fax_detail_relative_main_header);
				mViewHolder.mTextViewNoOfPagesTitle = (TextView) convertView
						.findViewById(R.id.row_received_fax_detail_textview_total_number_of_title_pages);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			final ReceiveFaxNumberDetailResultVo mReceiveFaxNoResultVo = mReceiveFaxNumberDetailResultList
					.get(position);
			// Stores this row's widgets on the item so DownloadTask can hide the spinner and
			// re-enable the row without looking it up again.
			mReceiveFaxNoResultVo.setmProgressBar(mViewHolder.mProgressBar);
			mReceiveFaxNoResultVo.setmImageView(mViewHolder.mImageViewStatus);
			mReceiveFaxNoResultVo.setmRelativeLayout(mViewHolder.mRelativeLayout);
			mViewHolder.mTextViewFaxSenderNumber
					.setText(mReceiveFaxNoResultVo.getFax_from());
			mViewHolder.mTextViewReceivedFaxDate
					.setText(mReceiveFaxNoResultVo.getFaxReceivedDate());
			// A non-empty page count picks the plural label when it is above 1, so "3" shows the
			// plural label and "1" the singular; an empty count shows "0" with the singular label.
			if (!mReceiveFaxNoResultVo.getNum_pages()
					.equalsIgnoreCase("")) {
				String noOfPages = mReceiveFaxNoResultVo.getNum_pages();
				if (noOfPages.length() > 0
						&& Integer.parseInt(mReceiveFaxNoResultVo
								.getNum_pages()) > 1) {
					mViewHolder.mTextViewNoOfPagesTitle
							.setText(getString(R.string.label_tile_pages));
				} else {
					mViewHolder.mTextViewNoOfPagesTitle
							.setText(getString(R.string.label_tile_page));
				}
				mViewHolder.mTextViewNoOfPages
						.setText(mReceiveFaxNoResultVo.getNum_pages());
			} else {
				mViewHolder.mTextViewNoOfPages.setText("0");
				mViewHolder.mTextViewNoOfPagesTitle
						.setText(getString(R.string.label_tile_page));
			}
			mViewHolder.mImageViewStatus
					.setImageResource(R.drawable.icon_open_receive_fax);
			// Odd positions get the second background and even ones the first, which alternates
			// the row shading.
			if (position % 2 != 0) {
				mViewHolder.mRelativeLayout
						.setBackgroundResource(R.drawable.cell_bg_2);
			} else {
				mViewHolder.mRelativeLayout
						.setBackgroundResource(R.drawable.cell_bg_1);
			}
			// A queued item shows the spinner, hides the status icon and disables the row.
			if (mReceiveFaxNoResultVo.isQueue()) {
				mViewHolder.mProgressBar.setVisibility(View.VISIBLE);
				mViewHolder.mImageViewStatus.setVisibility(View.INVISIBLE);
				mViewHolder.mRelativeLayout.setEnabled(false);
			} else {
				mViewHolder.mProgressBar.setVisibility(View.GONE);
				mViewHolder.mImageViewStatus.setVisibility(View.VISIBLE);
				mViewHolder.mRelativeLayout.setEnabled(true);
			}

			// The position is stored on the row view so the click handler reads the position this
			// recycled view currently shows, not the one captured when the listener was made.
			mViewHolder.mRlParent.setTag(R.integer.position, position);
			mViewHolder.mRlParent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int mClickedPosition = (Integer) v.getTag(R.integer.position);
					ReceiveFaxNumberDetailResultVo mClickedReceiveFaxNoResultVo = mReceiveFaxNumberDetailResultList
							.get(mClickedPosition);

					//Downloaded File
					File mFile =  new File(mFaxProDataDirectory + mClickedReceiveFaxNoResultVo.getFax_id() + ".pdf");

					// A download starts only when the file is absent and the item is not marked
					// downloaded; otherwise the file is opened by name alone.
					if(!mFile.exists() && !mClickedReceiveFaxNoResultVo.isDownload()) {
						// The arguments are the URL, the absolute target path, the fax id and the
						// position as text, and doInBackground reads indices 1 to 3 of them.
						new DownloadTask(getmActivity()).execute(getString(R.string.url_download_received_fax),mFile.getAbsolutePath(), mClickedReceiveFaxNoResultVo.getFax_id(), String.valueOf(mClickedPosition));
					}else{
						openPdfFile(mFile.getName());
					}
				}
			});
			return convertView;
		}
	}

	/*
	 * Downloads the pdf of the tapped fax while holding a wake lock, then
	 * marks the row as downloaded and opens the file.
	 */

	private class DownloadTask extends CustomAsyncTask<String, Integer, String> {

		/**
		 * Acquired in onPreExecute and released in onPostExecute, so the CPU stays awake for the
		 * whole download.
		 */
		private PowerManager.WakeLock mWakeLock;
		private String mFilePath = "";//Downloaded FAX PDF path
		private String mFaxId = "";//Id of the fax to download
		/**
		 * Parsed from the fourth string argument and used to find the tapped item again when the
		 * download finishes.
		 */
		private int mClickedPosition = -1;
		private Context context;

		public DownloadTask(BaseAppCompactActivity context) {
			super(DownloadTask.class.getSimpleName(), context,
					true);
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					getClass().getName());
			mWakeLock.acquire();
		}

		@Override
		protected String doInBackground(String... sUrl) {
			mFilePath = sUrl[1];
			mFaxId = sUrl[2];
			mClickedPosition = Integer.parseInt(sUrl[3]);
			// The returned string replaces the requested path and is passed on to onPostExecute as
			// the task result.
			mFilePath = getmPostParseGet().getPdfFromFaxNumber(mFaxId, mFilePath);
			return mFilePath;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPostExecute(String mFileName) {
			super.onPostExecute(mFileName);
			// The lock is released before any result check, so it is freed whether the download
			// succeeded or not.
			mWakeLock.release();
			// The result is joined to the data directory, so it is treated as a file name inside
			// that folder.
			File mFile =  new File(mFaxProDataDirectory + mFileName);
			// On success the item is marked downloaded and no longer queued, its row widgets are
			// restored, the list is redrawn and the file is opened.
			if (mFileName != null && mFile.exists()) {
				ReceiveFaxNumberDetailResultVo mClickedReceiveFaxNoResultVo = mReceiveFaxNumberDetailResultList
						.get(mClickedPosition);
				mClickedReceiveFaxNoResultVo.setDownload(true);
				mClickedReceiveFaxNoResultVo.setQueue(false);
				mClickedReceiveFaxNoResultVo.getmProgressBar().setVisibility(View.GONE);
				mClickedReceiveFaxNoResultVo.getmImageView().setVisibility(View.VISIBLE);
				mClickedReceiveFaxNoResultVo.getmRelativeLayout().setEnabled(true);
				((ReceiveFaxDetailAdapter)mListView.getAdapter()).notifyDataSetChanged();
				openPdfFile(mFileName);
			} else if (mFileName != null) {
				// A non-null result whose file is missing is shown in a toast; a null result
				// leaves the screen unchanged.
				getmActivity().showToast("Download error: " + mFileName);
			}
		}
	}

	/**
	 * Passes the name under the extra key from the string resource, and the clear-top flag reuses
	 * an open ChooseFileActivity instead of stacking another.
	 */
	public void openPdfFile(String mFilePath) {
		Intent mIntent = new Intent(getmActivity(), ChooseFileActivity.class);
		mIntent.putExtra(getString(R.string.intent_FileName), mFilePath);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mIntent);
	}

	/**
	 * mRelativeLayout and mRlParent are looked up from the same id, so both refer to the same row
	 * view.
	 */
	public class ViewHolder {
		private TextView mTextViewFaxSenderNumber, mTextViewReceivedFaxDate,
				mTextViewNoOfPages, mTextViewNoOfPagesTitle;
		private ImageView mImageViewStatus;
		private ProgressBar mProgressBar;
		private RelativeLayout mRelativeLayout, mRlParent;
	}
}
