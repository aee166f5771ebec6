/*
 * Displays an image file whose full path arrives in the fragment arguments, decoding it once when
 * the view is built. A second argument names the calling screen. When that name matches the detail
 * screen's name, the toolbar title is set back to the fax detail label as this view is destroyed,
 * which is how FragmentDetail gets its title back.
 */
package com.fenrinor.faxpro.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenrinor.faxpro.R;

import java.io.File;

public class FragmentImageView extends BaseFragment {
    private ImageView mImageView;
    private File mFile;
    private Bitmap mBitmap;
    private String mStringFragment = "";
    private Drawable mDrawable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_imageview, container, false);
        mImageView = (ImageView) fragmentView.findViewById(R.id.fragment_imageview_show_image);

        if (getArguments() != null) {
            mFile = new File(getArguments().getString(getString(R.string.image_path)));
            mStringFragment = getArguments().getString(getString(R.string.fragment_name));
        }

        if (mFile != null) {
            // decodeFile loads the whole image at full size and returns null when the file cannot
            // be decoded, which leaves the view empty.
            mBitmap = BitmapFactory.decodeFile(mFile.getAbsolutePath());
            mImageView.setImageBitmap(mBitmap);
        }

        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Without arguments the name stays empty and the title is left unchanged.
        if (mStringFragment.equalsIgnoreCase(getString(R.string.name_detail))) {
            getmActivity().getmMyTextViewTitle().setText(getString(R.string.lbl_title_faxdetail));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        getmActivity().finishFragmentOrActivity(null);
    }
}
