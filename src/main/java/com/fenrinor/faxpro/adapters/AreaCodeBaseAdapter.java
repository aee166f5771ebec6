/*
 * Binds a list of AreaCodeVO items to rows that show the code text, a check mark, and alternating
 * row backgrounds. The check mark is visible only for items whose check flag is set. The adapter
 * reads the caller's list directly, so flag changes the caller makes show up after
 * notifyDataSetChanged. FragmentCountryCode reads mArrayListAreaCode from this adapter to resolve
 * which item was clicked.
 */
package com.fenrinor.faxpro.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrinor.faxpro.R;
import com.fenrinor.faxpro.pojo.AreaCodeVO;

import java.util.ArrayList;

public class AreaCodeBaseAdapter extends BaseAdapter {

	/**
	 * Public because click handlers look up the clicked item by position in this same list.
	 */
	public ArrayList<AreaCodeVO> mArrayListAreaCode;
	public Activity mActivity;
	public LayoutInflater mLayoutInflater;
	/**
	 * Holds the holder of the row bound last; every getView call overwrites it.
	 */
	public ViewHolder mViewHolder;

	public AreaCodeBaseAdapter(ArrayList<AreaCodeVO> mArrayListAreaCode, Activity mActivity) {
		this.mArrayListAreaCode = mArrayListAreaCode;
		this.mActivity = mActivity;
		mLayoutInflater = mActivity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return mArrayListAreaCode.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrayListAreaCode.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A row is inflated only when there is none to recycle; a recycled row already carries its
		// holder as its tag.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.row_area_code, null);
			mViewHolder.mTextViewAreaCode = (TextView) convertView.findViewById(R.id.row_area_code_textview_areacode);
			mViewHolder.mCheckImage = (ImageView) convertView.findViewById(R.id.row_area_code_checked_imageview);
			mViewHolder.mLinearLayout = (LinearLayout) convertView.findViewById(R.id.row_area_code_relative_main);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		mViewHolder.mTextViewAreaCode.setText(mArrayListAreaCode.get(position).getAreacode());
		mViewHolder.mTextViewAreaCode.setTag(position);
		mViewHolder.mCheckImage.setTag(position);

		if (mArrayListAreaCode.get(position).isCheck()) {
			mViewHolder.mCheckImage.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the mark's space, so the text does not shift when
			// the check moves.
			mViewHolder.mCheckImage.setVisibility(View.INVISIBLE);
		}

		// Even positions get cell_bg_1 and odd ones cell_bg_2 (rows 0 and 2 against rows 1 and 3).
		// The index counts within the shown list, so filtering can change which background an item
		// gets.
		if (position % 2 == 0) {
			mViewHolder.mLinearLayout.setBackgroundResource(R.drawable.cell_bg_1);
		} else {
			mViewHolder.mLinearLayout.setBackgroundResource(R.drawable.cell_bg_2);
		}

		return convertView;
	}

	public class ViewHolder {
		public LinearLayout mLinearLayout;
		public TextView mTextViewAreaCode;
		public ImageView mCheckImage;
	}
}
