/*
 * Shows an unmodified copy of the shared cached camera image, made on the first getImage call
 * after that image exists and kept in fullBitmap, so later calls return the same bitmap.
 */
package com.ellaren.i.b.image;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ellaren.grupoft.R;

public class FullImageFragment extends ImageFragment {

    private Bitmap fullBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_image_complete, container, false);
        imageView = (ImageView) fragmentView.findViewById(R.id.image_complete);
        return fragmentView;
    }

    @Override
    public Bitmap getImage() {
        if (fullBitmap == null && ImageFragment.cachedImage != null)
            fullBitmap = ImageFragment.cachedImage.copy(ImageFragment.cachedImage.getConfig(), true);
        return fullBitmap;
    }

}
