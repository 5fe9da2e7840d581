/*
 * Base fragment that loads one camera notification image, keeps it in a static field shared by
 * every instance, and shows the subclass's version of it. onCreate reads the camera from the
 * arguments, and the subclass's onCreateView must set imageView. onViewCreated then either shows
 * the image at once or loads it with Glide and shows it on the UI thread when it arrives.
 * Subclasses derive their bitmap from cachedImage in getImage; this base returns null.
 */
package com.ellaren.i.b.image;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ellaren.GlideApp;
import com.ellaren.auth.BitmapListener;
import com.ellaren.model.Camera2;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.util.ViewUtils;

public class ImageFragment extends Fragment {

    /**
     * Static, so the first measured image view size is kept for every later fragment of this type.
     */
    private static int cachedWidth;
    private static int cachedHeight;

    public static Bitmap cachedImage;
    public ImageView imageView;
    protected Camera2 camera;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            camera = (Camera2) getArguments().getSerializable("camera");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Remember the first measured size and restore it whenever the view gets resized
                if (cachedWidth == 0 && imageView.getWidth() != 0) {
                    cachedWidth = imageView.getWidth();
                    cachedHeight = imageView.getHeight();
                }
                if (cachedWidth != 0 && cachedHeight != 0 && cachedWidth != imageView.getWidth()) {
                    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(cachedWidth, cachedHeight);
                    imageParams.setMarginStart(48);
                    imageView.setLayoutParams(imageParams);
                    imageView.refreshDrawableState();
                }
            }
        });

        if (ImageFragment.cachedImage == null) {
            // Needs camera from the arguments; this path runs only while no image is cached yet.
            ViewUtils.loadBitmapCallback(GlideApp.with(getActivity()), camera.getCameraNotification().getImageUrl(), DiskCacheStrategy.RESOURCE, new BitmapListener() {
                @Override
                public void onLoaded(final Bitmap bitmap) {
                    try {
                        // Checked again because another fragment's load may have filled the shared
                        // image in the meantime; the first arrival is kept and later ones are not
                        // stored.
                        if (ImageFragment.cachedImage == null)
                            ImageFragment.cachedImage = bitmap.copy(bitmap.getConfig(), true);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showImage();
                            }
                        });
                    } catch (Exception e) {
                        BreadcrumbLogger.captureWarning("DefaultFragment error to get image", e);
                    }

                }

                @Override
                public void onFailure() {

                }
            });
        } else {
            showImage();
        }
    }

    public Bitmap getImage() {
        return null;
    }

    protected void showImage() {
        imageView.setImageBitmap(getImage());
    }

}
