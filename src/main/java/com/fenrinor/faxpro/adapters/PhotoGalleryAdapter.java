/*
 * Binds PhotoGalleryVO items to grid cells, each with a thumbnail and a checkbox, and keeps every
 * item's check flag in step with both. Tapping the image flips the flag, syncs the checkbox and
 * redraws the grid. Toggling the checkbox writes its state back to the item whose position is
 * stored in the checkbox tag. Because the flags live in the caller's list, the owning screen reads
 * the selection straight from that list.
 */
package com.fenrinor.faxpro.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.fenrinor.faxpro.R;
import com.fenrinor.faxpro.pojo.PhotoGalleryVO;

import java.util.ArrayList;

public class PhotoGalleryAdapter extends BaseAdapter {

	ArrayList<PhotoGalleryVO> arrayListPhotoGalleryVO;
	Activity mActivity;
	LayoutInflater mInflater;
	/**
	 * Holder of the cell bound last; it is overwritten on every getView call.
	 */
	ViewHolder objViewHolder;

	public PhotoGalleryAdapter(ArrayList<PhotoGalleryVO> arrayListPhotoGalleryVO, Activity mActivity) {
		this.arrayListPhotoGalleryVO = arrayListPhotoGalleryVO;
		this.mActivity = mActivity;
		mInflater = mActivity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return arrayListPhotoGalleryVO.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayListPhotoGalleryVO.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			objViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.row_multiphoto_item, null);
			objViewHolder.imageViewGalleryBitmap = (ImageView) convertView.findViewById(R.id.row_multiphoto_item);
			objViewHolder.checkBoxItemSelection = (CheckBox) convertView.findViewById(R.id.row_multiphoto_checkbox);

			convertView.setTag(objViewHolder);
		} else {
			objViewHolder = (ViewHolder) convertView.getTag();
		}

		// The listener is replaced on each bind and reads the position from the tag at call time,
		// so a recycled checkbox updates the item it currently shows.
		objViewHolder.checkBoxItemSelection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				int getposition = (int) buttonView.getTag();
				arrayListPhotoGalleryVO.get(getposition).setCheck(buttonView.isChecked());
			}
		});

		objViewHolder.imageViewGalleryBitmap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (arrayListPhotoGalleryVO.get(position).isCheck()) {
					arrayListPhotoGalleryVO.get(position).setCheck(false);
				} else {
					arrayListPhotoGalleryVO.get(position).setCheck(true);
				}
				objViewHolder.checkBoxItemSelection.setTag(position);
				objViewHolder.checkBoxItemSelection.setChecked(arrayListPhotoGalleryVO.get(position).isCheck());
				// Rebinds the visible cells so each checkbox reflects the updated flags.
				notifyDataSetChanged();
			}
		});

		// The tag must be set before setChecked, because setChecked can fire the listener above,
		// which reads this tag to find the item.
		objViewHolder.checkBoxItemSelection.setTag(position);
		objViewHolder.checkBoxItemSelection.setChecked(arrayListPhotoGalleryVO.get(position).isCheck());

		objViewHolder.imageViewGalleryBitmap.setImageBitmap(arrayListPhotoGalleryVO.get(position).getBitmapPhoto());
		return convertView;
	}

	public class ViewHolder {
		public ImageView imageViewGalleryBitmap;
		public CheckBox checkBoxItemSelection;
	}
}
