/*
 * Static helpers for an activity's screens: they tint views from a whitelabel primary color, load
 * images with Glide, show password and date dialogs, and manage launcher shortcuts. Most color
 * helpers go through getActivityColor, getActivityForegroundColor or getActivityContrastColor.
 * These read the Whitelabel from WhitelabelDao and fall back to R.color.company_toolbar_2, and
 * several replace a light color with black so text and icons stay readable. The instance methods
 * cover screen measurements and need the Context constructor, because that constructor is what
 * stores the display and resources they read.
 */
package com.ellaren.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.ellaren.GlideRequest;
import com.ellaren.GlideRequests;
import com.ellaren.control.callback.ConfigCallback.DateSelectionListener;
import com.ellaren.core.view.Utils;
import com.ellaren.auth.BitmapListener;
import com.ellaren.database.UserDao;
import com.ellaren.database.WhitelabelDao;
import com.ellaren.model.User;
import com.ellaren.model.Whitelabel;
import com.ellaren.grupoft.R;
import com.ellaren.ui.activity.ChangeStatusNotificationActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtils {

    /**
     * Set only by the Context constructor, so the measurement methods need an instance built that
     * way.
     */
    private Resources resources;
    private Display display;
    private final static AtomicInteger counter = new AtomicInteger(1);

    public ViewUtils() {

    }

    /**
     * Caches the default display and the resources once, so later measurements do not call
     * getSystemService again.
     */
    public ViewUtils(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        resources = context.getResources();
    }

    /**
     * Starts from the display metrics width and, on API 13 and later, replaces it with the
     * display's own width, so newer devices report the Display value.
     */
    public int getScreenWidth() {

        int width = resources.getDisplayMetrics().widthPixels;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
            width = display.getWidth();

        return width;
    }

    /**
     * Uses the same source order as getScreenWidth: the metrics height first, then the display
     * height on API 13 and later.
     */
    public int getScreenHeight() {
        int height = resources.getDisplayMetrics().heightPixels;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
            height = display.getHeight();
        return height;
    }

    /**
     * Returns the action bar default height from the AppCompat dimension, converted to whole
     * pixels for this device's density.
     */
    public int getActionBarSize() {
        return resources.getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
    }

    public static void applyButtonStyle(Button button, float radius, Whitelabel whitelabel) {
    }

    /**
     * Uses the whitelabel or default primary color, but swaps a light color for the fixed value
     * below so the tint stays visible.
     */
    public static void tintImageWithActivityColor(Activity activity, ImageView imageView) {
        int primaryColor = getActivityColor(activity);

        if (!Utils.isDarkColor(primaryColor))
            primaryColor = -16777216;

        setImageTint(imageView, primaryColor);
    }

    public static void setImageTint(ImageView imageView, int tint) {
        imageView.setColorFilter(tint);
    }

    /**
     * Does nothing below Lollipop, for a null or inactive activity, or for a window-less activity;
     * any exception is logged instead of thrown.
     */
    public static void applyStatusBarColor(Activity activity, Whitelabel company) {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                if (activity != null) {

                    if (!Utils.activityIsActive(activity)) return;

                    Window window = activity.getWindow();

                    if (window == null) return;

                    int colorStart = getActivityColor(activity);

                    BreadcrumbLogger.logOnly("color colorStart: " + colorStart);

                    // Derives the status bar color from the primary color with
                    // Utils.toneDownColor; both values are logged before the window is updated.
                    int black = Utils.toneDownColor(colorStart);

                    BreadcrumbLogger.logOnly("color black: " + black);

                    activity.getClass().getSimpleName();

                    window.setStatusBarColor(black);
                }
            }
        } catch (Exception exception) {
            BreadcrumbLogger.logException(exception);
        }
    }

    /**
     * Null counts as empty, but whitespace does not: a field holding a single space has length 1
     * and returns false.
     */
    public static boolean isEmpty(EditText editText) {
        return editText == null || editText.getText().length() <= 0;
    }

    /**
     * Shows iconRes at the end of the field, e.g. a check while its text is valid.
     */
    public static void setStatusIcon(Activity activity, EditText editText, int iconRes) {
        editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconRes, 0);
    }

    /**
     * Skips a null view and a zero resource id, so callers can pass an unset id without clearing
     * the existing text.
     */
    public static void setTextResource(TextView textView, int resId) {
        if(textView != null && resId != 0) textView.setText(resId);
    }

    /**
     * Null and empty strings leave the current text in place rather than clearing it.
     */
    public static void setTextIfNotEmpty(TextView textView, String text) {
        if(textView != null && text != null && !text.isEmpty()) textView.setText(text);
    }

    /**
     * An inactive activity ends the call at once. Otherwise the work hops to the UI thread, and
     * from there to the layout's post queue, before the error text is set and focus requested.
     */
    public static void showErrorOnUiThread(final Activity activity,
                                           TextInputLayout textInputLayout,
                                           int errorResId) {
        if(!Utils.activityIsActive(activity)) return;

        final ErrorSetter setter = new ErrorSetter(textInputLayout, activity, errorResId);
        activity.runOnUiThread(setter);
    }

    /**
     * Starts from opaque black and keeps it when there is no whitelabel color. A whitelabel color
     * is applied only if Utils.isDarkColor reports it dark; light colors fall back to Color.BLACK.
     * Views that are not TextViews are left unchanged.
     */
    public static void applyTextColor(View view, Whitelabel whitelabel) {
        int color = Color.parseColor("#000000");

        if(Utils.hasWhiteLabelColor(whitelabel)) {
            color = Utils.parserColor(whitelabel.getMobileColorPrimary());
            boolean isDark = Utils.isDarkColor(color);

            // EditText is checked first because it is also a TextView; both branches end up
            // applying the same color.
            if(view instanceof EditText) {

                if(isDark) {
                    ((EditText) view).setTextColor(color);
                } else {
                    ((EditText) view).setTextColor(Color.BLACK);
                }

            } else if(view instanceof TextView) {

                if(isDark) {
                    ((TextView) view).setTextColor(color);
                } else {
                    ((TextView) view).setTextColor(Color.BLACK);
                }
            }
        } else {
            if(view instanceof EditText)
                ((EditText) view).setTextColor(color);
            else if(view instanceof TextView)
                ((TextView) view).setTextColor(color);
        }
    }

    public static void setFocusedTextColor(TextInputLayout textInputLayout, int color) {
        // The focused label color is only reachable through reflection
        try {
            // getDeclaredField looks only at the runtime class itself, so a subclass of
            // TextInputLayout fails here and ends in the catch block.
            Field focusedTextColor = textInputLayout.getClass().getDeclaredField("mFocusedTextColor");
            focusedTextColor.setAccessible(true);

            // One empty state set matches every view state, so the label uses this single color in
            // every state.
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{new int[]{}},
                    new int[]{color}
            );

            focusedTextColor.set(textInputLayout, colorStateList);

            // Redraws the label with the new color; without this call the change shows only after
            // the next state update.
            Method updateLabelState = textInputLayout.getClass().getDeclaredMethod("updateLabelState", boolean.class);
            updateLabelState.setAccessible(true);
            updateLabelState.invoke(textInputLayout, true);
        } catch (Exception exception) {
            // Any reflection failure is only printed, so the label keeps its previous color.
            exception.printStackTrace();
        }
    }

    /**
     * Draws a rounded outline in the primary color over a white fill; a light primary is swapped
     * for black first.
     */
    public static void setRoundedShapeForActivity(Activity activity,
                                                  View view,
                                                  float radius,
                                                  int stroke) {
        int primaryColor = getActivityColor(activity);

        if(!Utils.isDarkColor(primaryColor))
            primaryColor = Color.BLACK;

        applyRoundedShape(view, radius, primaryColor, stroke, Color.WHITE);
    }

    public static void applyRoundedShape(View view, float radius, int primaryColor, int stroke, int bgColor) {
        Utils.setShapeRounded(view, radius, primaryColor, stroke, bgColor);
    }

    /**
     * Returns true only when the dialog was shown because the password failed
     * Utils.isValidPassword. It returns false for a valid password and also when anything throws,
     * such as a null editText.
     */
    public static boolean showInvalidPasswordDialog(Context context, EditText editText) {
        try {
            if(!Utils.isValidPassword(editText.getText().toString())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context, DialogFactory.getDialogTheme());
                builder.setMessage(R.string.password_required_parameters)
                        .setPositiveButton(R.string.ok, null).create().show();

                return true;
            }
        } catch (Exception e) {
            BreadcrumbLogger.captureWarning("Error to show error password", e);
        }

        return false;
    }

    /**
     * Skips the call if any argument is null. Otherwise it center-crops the image, rounds its
     * corners with a fixed radius of 20, and caches only the source data on disk.
     */
    public static void loadImage(GlideRequests glideRequests,
                                 String url,
                                 ImageView target) {
        if(glideRequests == null || url == null || target == null) return;

        try {
            glideRequests.load(url)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false from both callbacks lets Glide go on and update the
                            // target itself.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                            new jp.wasabeef.glide.transformations.RoundedCornersTransformation(20, 0))))
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.DATA))
                    .into(target);
        } catch (Exception e) {
            BreadcrumbLogger.logException(e);
        }
    }

    /**
     * Works like loadImage but takes the corner radius and disk cache strategy from the caller. It
     * also sets a background resource from the listener: the error drawable on failure and the
     * placeholder on success, with 0 meaning none.
     */
    public static void loadImageWithPlaceholder(GlideRequests glideRequests,
                                                String url,
                                                final ImageView target,
                                                int radius,
                                                final int placeHolder,
                                                final int error,
                                                DiskCacheStrategy diskCacheStrategy) {
        if(glideRequests == null || url == null || target == null) return;

        try {
            glideRequests.load(url)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> requestTarget, boolean isFirstResource) {
                            if(error != 0) target.setBackgroundResource(error);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> requestTarget, DataSource dataSource, boolean isFirstResource) {
                            if(placeHolder != 0) target.setBackgroundResource(placeHolder);
                            return false;
                        }
                    })
                    .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                            new jp.wasabeef.glide.transformations.RoundedCornersTransformation(radius, 0))))
                    .apply(new RequestOptions()
                                .diskCacheStrategy(diskCacheStrategy))
                    .into(target);
        } catch (Exception e) {
            BreadcrumbLogger.logException(e);
        }
    }

    /**
     * Prepares the view before loading. It shows the placeholder resource, turns a null url into
     * an empty string, and sets the background from either a color string or a color int. The
     * drawable the view already holds then becomes Glide's placeholder, and the request is sized
     * from the view's layout params.
     */
    public static void loadImageWithBackground(String url,
                                               GlideRequests requestManager,
                                               ImageView imageView,
                                               Object backgroundColor,
                                               int placeholderResId) {
        if(requestManager == null || imageView == null) return;

        try {
            if(placeholderResId != 0)
                imageView.setImageResource(placeholderResId);

            if(url == null)
                url = "";

            // Other types, null included, leave the background alone; a String is parsed unless it
            // is empty or the literal text "null".
            if(backgroundColor instanceof String) {
                String color = (String)backgroundColor;

                if(color != null && !color.equals("null") && color.length() > 0)
                    imageView.setBackgroundColor(Utils.parserColor(color));

            } else if(backgroundColor instanceof Integer) {
                int color = (Integer)backgroundColor;

                // Zero is treated as no color, so a fully transparent int never replaces the
                // current background.
                if(color != 0)
                    imageView.setBackgroundColor(color);
            }
        } catch (IllegalArgumentException e) {
            BreadcrumbLogger.logException(e);
        }

        try {
            GlideRequest<Drawable> builder = requestManager.load(url);

            Drawable drawable = imageView.getDrawable();

            // Reuses the current bitmap as the placeholder to avoid a blank frame, but not if it
            // is recycled, since drawing a recycled bitmap throws.
            if(drawable instanceof BitmapDrawable &&
                    !(((BitmapDrawable)drawable).getBitmap().isRecycled()))
                builder = builder.placeholder(drawable);

            DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.DATA;
            builder.listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .apply(new RequestOptions().diskCacheStrategy(diskCacheStrategy))
                    .override(imageView.getLayoutParams().width, imageView.getLayoutParams().height)
                    .into(imageView);
        } catch (Exception e) {
            BreadcrumbLogger.logException(e);
        }
    }

    /**
     * The picker opens at the current time, cannot go earlier than minDate, and uses the default
     * time zone.
     */
    public static void showDatePicker(Activity activity,
                                      String title,
                                      Date minDate,
                                      int primaryColor,
                                      DateSelectionListener selectionListener) {
        com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog.Builder builder =
                new com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog.Builder(activity);

        builder.title(title);
        // The title text is white on a dark primary color and black on a light one, so it stays
        // readable on the dialog header.
        builder.titleTextColor(Utils.isDarkColor(primaryColor)? Color.WHITE : Color.BLACK);
        builder.mainColor(primaryColor);
        builder.timeZone(TimeZone.getDefault());
        builder.defaultDate(new Date());
        builder.minDateRange(minDate);
        builder.listener(new com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog.Listener() {
            @Override
            public void onDateSelected(Date date) {
                // Null dates are dropped, so selectionListener only ever receives a real date.
                if(date != null)
                    selectionListener.onDateSelected(date);
            }
        });
        builder.display();
    }

    /**
     * Colors every icon in the menu: the item with selectedId gets the foreground color and is
     * checked, and all others get the bottom navigation color. An inactive activity or a null menu
     * ends the call at once.
     */
    public static void tintMenuIcons(Activity activity, Menu menu, int selectedId) {
        if (!Utils.activityIsActive(activity)) return;
        if (menu == null) return;

        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);

            if (item == null) continue;

            Drawable drawableNew = item.getIcon();

            boolean isSelected = item.getItemId() == selectedId;

            int color = activity.getResources().getColor(R.color.bottom_navigation_color);

            if (isSelected) {
                color = getActivityForegroundColor(activity);
            }

            if (drawableNew != null) {
                // SRC_ATOP keeps the icon's shape and alpha and paints its opaque pixels in the
                // chosen color.
                drawableNew.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                item.setIcon(drawableNew);
                // Only items that have an icon get checked, so a selected item without one stays
                // unchecked.
                if(isSelected) item.setChecked(true);
            }
        }
    }

    /**
     * Gives unchecked items the bottom navigation color and checked ones the foreground color.
     */
    public static void setBottomNavColors(Activity activity, BottomNavigationView navigation) {
        if (!Utils.activityIsActive(activity)) return;

        // The negative attribute means not checked; ColorStateList uses the first matching entry,
        // so the order of the two entries must match the colors array.
        int[][] states = new int[][] {
                new int[] {-android.R.attr.state_checked},
                new int[] {android.R.attr.state_checked}
        };

        int[] colors = new int[] {
                activity.getResources().getColor(R.color.bottom_navigation_color),
                getActivityForegroundColor(activity)
        };

        final ColorStateList colorStateList = new ColorStateList(states, colors);
        navigation.setItemTextColor(colorStateList);
    }

    /**
     * A null text hides the view. An empty string makes it visible but keeps its old text, because
     * setTextIfNotEmpty skips empty strings. A color of 0 keeps the current text color.
     */
    public static void setTextOrHide(TextView textView, String text, int color) {
        if (text == null) {
            textView.setVisibility(View.GONE);
            return;
        } else {
            setTextIfNotEmpty(textView, text);
            textView.setVisibility(View.VISIBLE);
            textView.setAlpha(1);

            if (color != 0) textView.setTextColor(color);
        }
    }

    public static void setupToolbar(AppCompatActivity activity, Toolbar toolbar) {
        setupToolbarOptions(activity, toolbar, true);
    }

    /**
     * Installs the toolbar as the support action bar and clears its title. showHome switches the
     * home and up affordances on or off together.
     */
    public static void setupToolbarOptions(AppCompatActivity activity, Toolbar toolbar, boolean showHome) {
        if (toolbar == null || activity == null) {
            BreadcrumbLogger.logOnly("toolbar or appCompatActivity is null");
            return;
        }

        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();

        if (actionBar == null) return;

        actionBar.setTitle("");
        actionBar.setHomeButtonEnabled(showHome);
        actionBar.setDisplayHomeAsUpEnabled(showHome);
    }

    /**
     * Delegates with an empty subtitle, so the long label falls back to the label.
     */
    public static void addShortcut(Context context, String id, String label, Object iconFile, Intent intent) {
        addShortcutWithSubtitle(context, id, label, "", iconFile, intent);
    }

    /**
     * Delegates with rank -1, which addShortcutWithRank treats as no rank.
     */
    public static void addShortcutWithSubtitle(Context context, String id, String label,
                                               String subtitle, Object iconFile, Intent intent) {
        addShortcutWithRank(context, id, label, subtitle, iconFile, intent, -1);
    }

    /**
     * Publishes or replaces one dynamic launcher shortcut on API 25 and later; a null context or a
     * missing ShortcutManager makes it a no-op. iconFile may be a resource id (Integer) or a
     * Bitmap, which is cropped to a circle first; any other value gives a shortcut with no icon.
     */
    public static void addShortcutWithRank(Context context, String id, String label,
                                               String subtitle, Object iconFile, Intent intent, int rank) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && context != null) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);

            if (shortcutManager != null) {

                final ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, id);

                // Labels longer than 10 characters are cut to their first 9. For example, a
                // 12-character label keeps 9, while one of exactly 10 stays whole.
                builder.setShortLabel(label.length() > 10? label.substring(0, 9) : label);

                // Uses the label as the long label whenever Utils.validateStringEmpty accepts the
                // subtitle as empty.
                String longLabel = Utils.validateStringEmpty(subtitle)? label: subtitle;

                // Long labels over 25 characters keep their first 24; for example, 30 characters
                // become 24.
                builder.setLongLabel(longLabel.length() > 25? longLabel.substring(0, 24) : longLabel);

                if(iconFile instanceof Integer)
                    builder.setIcon(Icon.createWithResource(context, (int)iconFile));
                else if(iconFile instanceof Bitmap)
                    builder.setIcon(Icon.createWithBitmap(toCircleBitmap((Bitmap) iconFile)));

                builder.setIntent(intent);

                if (rank != -1) builder.setRank(rank);

                // Dynamic shortcuts are keyed by id, so calling again with the same id replaces
                // the earlier shortcut rather than adding a second one.
                shortcutManager.addDynamicShortcuts(Collections.singletonList(builder.build()));
            }
        }
    }

    /**
     * Rebuilds the "status" shortcut from the stored user's push setting, choosing the bell icon
     * and labels to match. It is always placed at rank 0. No stored user, or an icon that cannot
     * be rendered, ends the call without changing shortcuts.
     */
    public static void addStatusShortcut(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && activity != null) {

            try {
                User user = UserDao.getUser(activity);

                if (user == null) return;

                Intent intent = new Intent(activity, ChangeStatusNotificationActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                int flags = 8388608;
                intent.setFlags(flags);
                boolean notificationEnable = user.isPushAllEnable();

                // addShortcutWithRank only takes a Bitmap or a resource id, so the vector drawable
                // is rasterized here first.
                Bitmap bitmap = drawableToBitmap(activity, notificationEnable ?
                        R.drawable.vector_bell : R.drawable.vector_bell_off);

                if (bitmap == null) return;

                int labelId = notificationEnable ? R.string.short_status_notification_enable :
                        R.string.short_status_notification_disable;

                int longLabelId = notificationEnable ? R.string.status_notification_enable :
                        R.string.status_notification_disable;

                addShortcutWithRank(activity, "status",
                        activity.getResources().getString(labelId),
                        activity.getResources().getString(longLabelId), bitmap, intent,
                        0);
            } catch (Exception e) {
                BreadcrumbLogger.logExceptionWithMessage(e, "createShortcutNotification");
            }
        }
    }

    /**
     * Removes every dynamic shortcut the app has published on API 25 and later, the status
     * shortcut included; failures are logged.
     */
    public static void removeAllShortcuts(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && context != null) {
                ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);

                if (shortcutManager != null) shortcutManager.removeAllDynamicShortcuts();
            }
        } catch (Exception e) {
            BreadcrumbLogger.logException(e);
        }
    }

    /**
     * Returns false without requesting anything when requestManager is null or the url fails
     * Utils.validateStringEmpty. Otherwise it returns true as soon as the preload is queued,
     * before any result; success or failure arrives through imageRequestListener.
     * DiskCacheStrategy.ALL keeps both the source and the decoded bitmap on disk.
     */
    public static boolean preloadBitmap(RequestManager requestManager,
                                        String url,
                                        RequestListener<Bitmap> imageRequestListener) {
        if(requestManager == null || Utils.validateStringEmpty(url)) return false;

        requestManager.asBitmap()
                .load(url)
                    .listener(imageRequestListener)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .preload();

        return true;
    }

    /**
     * Returns the whitelabel primary color if one is set, otherwise R.color.company_toolbar_2,
     * with no check on how light it is.
     */
    public static int getActivityColor(Activity activity) {
        Whitelabel whitelabel = WhitelabelDao.getWhitelabel(activity);
        int colorTheme = activity.getResources().getColor(R.color.company_toolbar_2);

        if (Utils.hasWhiteLabelColor(whitelabel))
            colorTheme = Utils.parserColor(whitelabel.getMobileColorPrimary());

        return colorTheme;
    }

    /**
     * Checks darkness only for a whitelabel color: a light whitelabel color becomes Color.BLACK,
     * while the default resource color is returned as is.
     */
    public static int getActivityContrastColor(Activity activity) {
        Whitelabel whitelabel = WhitelabelDao.getWhitelabel(activity);

        int colorTheme = activity.getResources().getColor(R.color.company_toolbar_2);

        if (Utils.hasWhiteLabelColor(whitelabel)) {
            colorTheme = Utils.parserColor(whitelabel.getMobileColorPrimary());
            colorTheme = Utils.isDarkColor(colorTheme)? colorTheme : Color.BLACK;
        }

        return colorTheme;
    }

    /**
     * Unlike getActivityContrastColor, this applies the darkness check to the default resource
     * color as well, so a light default is also replaced.
     */
    public static int getActivityForegroundColor(Activity activity) {
        Whitelabel company = WhitelabelDao.getWhitelabel(activity);

        int colorTheme = activity.getResources().getColor(R.color.company_toolbar_2);

        if (Utils.hasWhiteLabelColor(company))
            colorTheme = Utils.parserColor(company.getMobileColorPrimary());

        if(!Utils.isDarkColor(colorTheme)) {
            colorTheme = -16777216;
        }

        return colorTheme;
    }

    /**
     * Crops to a square with the shorter side and keeps a circle inside it. The whole source is
     * scaled into that square rather than cropped, so a 120x80 bitmap gives an 80x80 output with
     * radius 40 and is squeezed horizontally. An odd side such as 81 gives radius 40 through
     * integer division.
     */
    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        float radius = 0;
        int size;

        if (bitmap.getWidth() > bitmap.getHeight()) {
            radius = bitmap.getHeight() / 2;
            size = bitmap.getHeight();
        } else {
            radius = bitmap.getWidth() / 2;
            size = bitmap.getWidth();
        }

        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, size, size);

        paint.setAntiAlias(true);
        // Starts from fully transparent pixels so the area outside the circle stays see-through in
        // the ARGB_8888 output.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(radius, radius, radius, paint);

        // SRC_IN draws the bitmap only where the circle already has pixels, which clips it to the
        // circle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, null, rect, paint);

        return output;
    }

    /**
     * Returns null below Lollipop, for a missing drawable, or when drawing throws. A drawable with
     * no positive intrinsic size is drawn into a fixed 250x250 bitmap.
     */
    private static Bitmap drawableToBitmap (Activity activity, int id) {
        Bitmap bitmap = null;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Drawable drawable = activity.getDrawable(id);

                if (drawable == null) return null;

                if(drawable.getIntrinsicWidth() <= 0 ||
                        drawable.getIntrinsicHeight() <= 0) {
                    bitmap = Bitmap.createBitmap(250,
                            250, Bitmap.Config.ARGB_8888);
                } else {
                    bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                }

                Canvas canvas = new Canvas(bitmap);
                // Stretches the drawable over the whole canvas, so the fallback 250x250 case fills
                // the bitmap completely.
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            }
        } catch (Exception e) {
            BreadcrumbLogger.logExceptionWithMessage(e, "getImageFromResources");
        }

        return bitmap;
    }

    /**
     * Scales by the screen density from the display metrics: at density 2.0, 16dp gives 32px.
     */
    public static float dpToPx(float dp, Resources resources){
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
        return px;
    }

    /**
     * Delivers the decoded bitmap or a failure to listener and does nothing when requestManager or
     * listener is null. The url is passed to Glide as given, null included.
     */
    public static void loadBitmapCallback(GlideRequests requestManager,
                                          String url,
                                          DiskCacheStrategy diskCacheStrategy,
                                          BitmapListener listener) {
        if(requestManager == null || listener == null) return;

        try {
            requestManager
                    .asBitmap()
                        .load(url)
                        .diskCacheStrategy(diskCacheStrategy)
                    .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            // Tells the listener before the superclass handling runs, so the
                            // failure is reported first.
                            listener.onFailure();
                            super.onLoadFailed(errorDrawable);
                        }
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            listener.onLoaded(bitmap);
                        }
                    });
        } catch (Exception e) {
            BreadcrumbLogger.logException(e);
        }
    }

    /**
     * Downloads the url into Glide's cache as a file without showing it anywhere, so a later load
     * can be served from the cache. It returns early when requestManager is null or the url fails
     * Utils.validateStringEmpty.
     */
    public static void cacheImageFile(GlideRequests requestManager, String url) {
        if(requestManager == null || Utils.validateStringEmpty(url)) return;

        requestManager
                .asFile()
                    .disableTransitions()
                    .disableAnimations()
                    .load(url)
                    .listener(new RequestListener<File>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                .preload();
    }

    /**
     * Looks only for the plain space character, so tabs or other whitespace return false; a null
     * field also returns false.
     */
    public static boolean containsSpace(EditText editText) {
        return editText != null && editText.getText().toString().contains(" ");
    }
}
