/*
 * Shows the device's external images as a grid of micro thumbnails and returns the ones the user
 * checks. onCreate starts GetPhotoGallery, which queries MediaStore off the UI thread and adds one
 * PhotoGalleryVO to arrayListPhotoGallery for each image whose thumbnail loads. When the task
 * finishes, that same list is handed to a PhotoGalleryAdapter. The adapter writes check flags into
 * those shared objects, so the Done button only has to filter the list and send the checked items
 * back in the result intent as a Parcelable list.
 */
package com.fenrinor.faxpro.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.fenrinor.faxpro.R;
import com.fenrinor.faxpro.adapters.PhotoGalleryAdapter;
import com.fenrinor.faxpro.pojo.PhotoGalleryVO;
import com.fenrinor.faxpro.utils.CustomAsyncTask;
import com.fenrinor.faxpro.utils.Tags;

import java.util.ArrayList;

public class PhotoGalleryActivity extends BaseAppCompactActivity implements View.OnClickListener {

	private GridView gridViewPhotoGallery;
	/**
	 * Filled by GetPhotoGallery and then read by the adapter and by onClick; onCreate creates it
	 * before starting the task, so the task always has a list to add to.
	 */
	private ArrayList<PhotoGalleryVO> arrayListPhotoGallery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gridview_as_image_grid);
		gridViewPhotoGallery = (GridView) findViewById(R.id.gridview_as_image_gridview);

		findViewById(R.id.gridview_as_image_grid_button_done).setOnClickListener(this);
		findViewById(R.id.fragment_photo_gallery_imageview_back).setOnClickListener(this);

		arrayListPhotoGallery = new ArrayList<PhotoGalleryVO>();
		// The second argument is passed to CustomAsyncTask as its showProgress flag.
		new GetPhotoGallery(this, true).execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gridview_as_image_grid_button_done:
			Intent mIntent = new Intent(getApplicationContext(), HomeActivity.class);
			ArrayList<PhotoGalleryVO> arrayListPhotoGalleryChecked = new ArrayList<PhotoGalleryVO>();
			// Keeps the grid order; if nothing is checked, an empty list is still returned with
			// RESULT_OK.
			for (int i = 0; i < arrayListPhotoGallery.size(); i++) {
				if (arrayListPhotoGallery.get(i).isCheck()) {
					arrayListPhotoGalleryChecked.add(arrayListPhotoGallery.get(i));
				}
			}
			mIntent.putParcelableArrayListExtra(Tags.GallaryArrayList, arrayListPhotoGalleryChecked);
			setResult(RESULT_OK, mIntent);
			finish();
			break;

		case R.id.fragment_photo_gallery_imageview_back:
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public class GetPhotoGallery extends CustomAsyncTask<Void, Void, Void> {
		public GetPhotoGallery(BaseAppCompactActivity mContext, boolean showProgress) {
			super(GetPhotoGallery.class.getSimpleName(), mContext, showProgress);
		}

		@Override
		protected Void doInBackground(Void... params) {
			String[] columns = { MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns._ID };
			// Rows come back ordered by _ID, which sets the order of the grid.
			Cursor imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, MediaStore.Images.ImageColumns._ID);
			if (imageCursor != null) {
				// The _ID column index is looked up once here and reused for every row.
				int image_column_index = imageCursor.getColumnIndex(MediaStore.Images.Media._ID);
				// An image whose thumbnail comes back null is skipped, so list positions can fall
				// behind cursor positions.
				for (int i = 0; i < imageCursor.getCount(); i++) {
					imageCursor.moveToPosition(i);
					int id = imageCursor.getInt(image_column_index);
					int dataColumnIndex = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA); // image file path column
					try {
						Bitmap mImageBitmap = MediaStore.Images.Thumbnails.getThumbnail(getApplicationContext().getContentResolver(), id, MediaStore.Images.Thumbnails.MICRO_KIND, null); // micro thumbnail of the gallery image
						if (mImageBitmap != null) {
							PhotoGalleryVO mPhotoGalleryVO = new PhotoGalleryVO();
							mPhotoGalleryVO.setBitmapPhoto(mImageBitmap);
							mPhotoGalleryVO.setStrImagePath(imageCursor.getString(dataColumnIndex));
							arrayListPhotoGallery.add(mPhotoGalleryVO);
						}
					} catch (Exception | Error e) {
						System.out.println("GetPhotoGallery : Generatin Bitmaps : " + e.getMessage());
					}
				}
				// Closed only after every row has been read, because the path string is taken from
				// the cursor inside the loop.
				imageCursor.close();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			PhotoGalleryAdapter mPhotoGalleryAdapter = new PhotoGalleryAdapter(arrayListPhotoGallery, PhotoGalleryActivity.this);
			gridViewPhotoGallery.setAdapter(mPhotoGalleryAdapter);
		}
	}
}
