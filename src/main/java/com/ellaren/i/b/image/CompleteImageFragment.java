/*
 * Shows the shared cached camera image cropped to the car position reported by the camera
 * notification, or a full copy when no position is known. The crop is made on the first getImage
 * call after the shared image exists and is kept in croppedBitmap for later calls.
 */
package com.ellaren.i.b.image;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ellaren.model.CarPosition;
import com.ellaren.grupoft.R;
import com.ellaren.util.BreadcrumbLogger;

public class CompleteImageFragment extends ImageFragment {

    private Bitmap croppedBitmap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_image_complete, container, false);
        imageView = (ImageView) fragmentView.findViewById(R.id.image_complete);
        return fragmentView;
    }

    @Override
    public Bitmap getImage() {
        // Coordinates stay zero when the notification has no car position or reading it throws; a
        // zero width then selects the full copy below.
        int x = 0;
        int y = 0;
        int width = 0;
        int height = 0;
        try {
            CarPosition carPosition = camera.getCameraNotification().getCarPosition();
            if (carPosition != null) {
                x = carPosition.getX();
                y = carPosition.getY();
                width = carPosition.getWidth();
                height = carPosition.getHeight();
            }
        } catch (Exception e){
            BreadcrumbLogger.captureWarning("error to get positions plate", e);
        }
        // Crop to the car position when one is known, otherwise keep the whole image
        if (croppedBitmap == null && ImageFragment.cachedImage != null) {
            // Pixel rectangle: x 50, y 20, width 300, height 200 yields a 300 by 200 bitmap whose
            // top left corner is pixel (50, 20) of the cached image.
            croppedBitmap = width != 0 ? Bitmap.createBitmap(ImageFragment.cachedImage, x, y, width, height) : ImageFragment.cachedImage.copy(ImageFragment.cachedImage.getConfig(), true);
        }
        return croppedBitmap;
    }

}
