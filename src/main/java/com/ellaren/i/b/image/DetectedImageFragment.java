/*
 * Shows the shared cached camera image cropped to what the camera notification says was detected:
 * the plate box for type PLATE, or the first bounding box of the first movement area for
 * OBJECT_DETECTION. Any other type, a missing area list or missing boxes leave width at zero, and
 * then a full copy is kept instead. The result is computed once, on the first getImage call after
 * the shared image exists, and is reused from detectedBitmap.
 */
package com.ellaren.i.b.image;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ellaren.model.MotionEvent2;
import com.ellaren.model.PlateBox;
import com.ellaren.grupoft.R;

import java.util.List;

public class DetectedImageFragment extends ImageFragment {

    private Bitmap detectedBitmap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_image_complete, container, false);
        imageView = (ImageView) fragmentView.findViewById(R.id.image_complete);
        return fragmentView;
    }

    @Override
    public Bitmap getImage() {
        if (detectedBitmap == null && ImageFragment.cachedImage != null) {
            int x = 0;
            int y = 0;
            int width = 0;
            int height = 0;
            // If getType() returns null, this throws, because nothing here catches it.
            boolean isPlate = camera.getCameraNotification().getType().equals("PLATE");

            if (isPlate) {
                // Plate box values go to createBitmap unchanged, so they are used as pixel
                // coordinates.
                PlateBox position = camera.getCameraNotification().getPlatePosition();
                x = position.getX();
                y = position.getY();
                width = position.getWidth();
                height = position.getHeight();
            } else if (camera.getCameraNotification().getType().equals("OBJECT_DETECTION")) {
                List<MotionEvent2> motionEvent2List = camera.getCameraNotification().getMovementArea();
                if (motionEvent2List != null) {
                    List<MotionEvent2.BoundingBox> boxes = motionEvent2List.get(0).getBoundaryBoxList();
                    if (boxes != null) {
                        // Box coordinates are relative to the image size; add a small margin and clamp to the image
                        MotionEvent2.BoundingBox box = boxes.get(0);
                        // Example: on a 1000 by 500 image, a box of 0.1, 0.2, 0.5, 0.6 gives x
                        // 100, y 100, width round(0.41 * 1000) = 410 and height round(0.43 * 500)
                        // = 215.
                        x = (int) Math.round(box.getPosition0() * ImageFragment.cachedImage.getWidth());
                        y = (int) Math.round(box.getPosition1() * ImageFragment.cachedImage.getHeight());
                        width = (int) Math.round((((box.getPosition2() - box.getPosition0()) + 0.01)) * ImageFragment.cachedImage.getWidth());
                        height = (int) Math.round(((box.getPosition3() - box.getPosition1()) + 0.03) * ImageFragment.cachedImage.getHeight());
                        // Width and height are capped at the space left after x or y, so the
                        // crop stays inside the image.
                        if (x + width > ImageFragment.cachedImage.getWidth()) {
                            width = ImageFragment.cachedImage.getWidth() - x;
                        }
                        if (y + height > ImageFragment.cachedImage.getHeight()) {
                            height = ImageFragment.cachedImage.getHeight() - y;
                        }
                    }
                }
            }
            // Width alone decides between cropping and copying the whole image.
            if (width != 0) {
                detectedBitmap = Bitmap.createBitmap(ImageFragment.cachedImage, x, y, width, height);
            } else {
                detectedBitmap = ImageFragment.cachedImage.copy(ImageFragment.cachedImage.getConfig(), true);
            }
        }
        return detectedBitmap;
    }

}
