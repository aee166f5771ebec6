/*
 * Fetches the user's fax credit balance in the background and publishes it. doInBackground passes
 * three string arguments to PostParseGet.CreditInfo, which fills a CreditVO. onPostExecute then
 * parses the credit string into Tags.CREDITS and hands the raw string to the listener set through
 * setOnSelectModeListener.
 */
package com.fenrinor.faxpro.webservices;

import com.fenrinor.faxpro.activities.BaseAppCompactActivity;
import com.fenrinor.faxpro.pojo.CreditVO;
import com.fenrinor.faxpro.utils.CustomAsyncTask;
import com.fenrinor.faxpro.utils.OnCountryCodeListener;
import com.fenrinor.faxpro.utils.Tags;

public class FaxCredit extends CustomAsyncTask<String, Void, String> {

	private PostParseGet mPostParseGet;
	private CreditVO mCreditVO = new CreditVO();
	private OnCountryCodeListener mOnCountryCodeListener;

	/**
	 * The first string argument is not used.
	 */
	public FaxCredit(String string, BaseAppCompactActivity mContext, boolean isShowProgress) {
		super(FaxCredit.class.getSimpleName(), mContext, isShowProgress);
		this.mPostParseGet = new PostParseGet(mContext);
	}

	public FaxCredit(BaseAppCompactActivity mContext, boolean isShowProgress) {
		this("", mContext, isShowProgress);
	}

	@Override
	protected String doInBackground(String... addCredit) {

		try {
			// Needs at least three parameters; with fewer, or if the call throws, the exception is
			// printed and mCreditVO keeps its earlier value.
			mCreditVO = (CreditVO) mPostParseGet.CreditInfo(addCredit[0], addCredit[1], addCredit[2], mCreditVO);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}


	public int getInteger(String string) {
		// "12" gives 12, null or "" gives 0, and non-numeric text throws NumberFormatException.
		return (string != null && string.length() > 0) ? Integer.parseInt(string) : 0;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			if (this.mCreditVO != null) {

				final String mStringCredits = this.mCreditVO.getCredits();
				// For "abc" the parse throws before the assignment, so CREDITS stays unchanged and
				// the listener is not called.
				Tags.CREDITS = getInteger(mStringCredits);
				if (mOnCountryCodeListener != null) {
					mOnCountryCodeListener.onCodeSelection(mStringCredits);
				}
			} else {
				Tags.CREDITS = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must be called before the task finishes, since the listener is read only in onPostExecute.
	 */
	public void setOnSelectModeListener(OnCountryCodeListener mOnCountryCodeListener) {
		this.mOnCountryCodeListener = mOnCountryCodeListener;
	}

}
