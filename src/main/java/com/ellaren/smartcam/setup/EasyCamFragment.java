/*
 * Wizard step where the user names a camera and picks where it is installed, then starts checking
 * that the device can be reached. Tapping one of four location cards restyles them and stores that
 * card's tag in location, which stays undisclosed until a card is tapped. moveNext validates the
 * name, fills the host's device with name, fixed login, location and factory, shows the waiting
 * view, and hands the device to CameraLogin or DeviceTask depending on the brand. Results arrive
 * on cameraCallback: a found device lets the host register, while onError and onSuccess bring back
 * the form with a message.
 */
package com.ellaren.smartcam.setup;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import app.device.cloud.DeviceTask;
import app.device.callback.DeviceCallback;
import camera.connect.CameraLogin;
import com.ellaren.control.callback.WizardStepListener;
import com.ellaren.core.view.Utils;
import com.ellaren.auth.CameraBrand;
import com.ellaren.database.WhitelabelDao;
import com.ellaren.model.Camera2;
import com.ellaren.grupoft.R;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.util.ViewUtils;
import com.ellaren.utils.exceptions.SentryException;
import com.google.android.material.textfield.TextInputLayout;
import com.tutk.IOTC.Camera;

public class EasyCamFragment extends SetupFragment implements WizardStepListener {

    private AppCompatEditText nameEdit;
    /**
     * Each tag is set on its card and, once that card is tapped, becomes the location value
     * written to the device.
     */
    public String homeTag = "home";
    public String officeTag = "office";
    public String storeTag = "store";
    public String factoryTag = "factory";
    private TextInputLayout inputLayout;
    private LinearLayout infoLayout;
    private RelativeLayout waitingLayout;
    private LinearLayout homeLayout;
    private LinearLayout officeLayout;
    private LinearLayout retailLayout;
    private LinearLayout industryLayout;
    private ImageView homeIcon;
    private ImageView officeIcon;
    private ImageView retailIcon;
    private ImageView industryIcon;
    private TextView homeText;
    private TextView officeText;
    private TextView retailText;
    private TextView industryText;
    private String location = "undisclosed";
    /**
     * Color for unselected icons and for every card's stroke and the selected card's fill; set in
     * onCreateView.
     */
    private int textColor;
    /**
     * Device taken from the host in moveNext; onDeviceFound copies the found password into it, so
     * moveNext must run before results arrive.
     */
    private Camera2 camera;

    /**
     * onError and onSuccess post their UI work to the UI thread and skip it once the activity is
     * no longer active; they call isLastStep only to hide the waiting view and clear the name
     * error.
     */
    private DeviceCallback cameraCallback = new DeviceCallback() {
        @Override
        public void onError() {
            if (!Utils.activityIsActive(getActivity())) return;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isLastStep();
                    Toast.makeText(getContext(), R.string.failed_to_register_zowee, Toast.LENGTH_SHORT).show();

                }
            });
        }

        @Override
        public void onDeviceFound(Camera2 camera) {
            // Copies only the password from the found device, then tells the host the device can
            // be registered; no activity check or thread switch happens in this method.
            EasyCamFragment.this.camera.setDevicePassword(camera.getDevicePassword());
            callback.onReadyToRegister();
        }

        @Override
        public void onSuccess() {
            if (!Utils.activityIsActive(getActivity())) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isLastStep();
                    Toast.makeText(getContext(), R.string.easycan_device_not_found, Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    // Highlights the tapped location card and remembers its tag as the device location
    private View.OnClickListener locationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Example: tapping the office card makes the office icon white, gives that card a
            // textColor fill and the white text style, while the other three get textColor icons,
            // a white fill and the normal text style.
            String tag = view.getTag().toString();
            tintIcon(homeIcon, tag.equals(homeTag) ? Color.WHITE : textColor);
            tintIcon(officeIcon, tag.equals(officeTag) ? Color.WHITE : textColor);
            tintIcon(retailIcon, tag.equals(storeTag) ? Color.WHITE : textColor);
            tintIcon(industryIcon, tag.equals(factoryTag) ? Color.WHITE : textColor);

            homeLayout.getBackground().clearColorFilter();

            setCardStroke(homeLayout, textColor, tag.equals(homeTag) ? textColor : Color.WHITE);
            setCardStroke(officeLayout, textColor, tag.equals(officeTag) ? textColor : Color.WHITE);
            setCardStroke(retailLayout, textColor, tag.equals(storeTag) ? textColor : Color.WHITE);
            setCardStroke(industryLayout, textColor, tag.equals(factoryTag) ? textColor : Color.WHITE);

            homeText.setTextAppearance(getActivity(), tag.equals(homeTag) ? R.style.TextStyleSmartLocationWhite : R.style.TextStyleSmartLocation);
            officeText.setTextAppearance(getActivity(), tag.equals(officeTag) ? R.style.TextStyleSmartLocationWhite : R.style.TextStyleSmartLocation);
            retailText.setTextAppearance(getActivity(), tag.equals(storeTag) ? R.style.TextStyleSmartLocationWhite : R.style.TextStyleSmartLocation);
            industryText.setTextAppearance(getActivity(), tag.equals(factoryTag) ? R.style.TextStyleSmartLocationWhite : R.style.TextStyleSmartLocation);

            // Stored as is; moveNext writes it to the device with setTagDeviceLocation.
            location = tag;
        }
    };

    /**
     * Swaps the name form for the waiting view, or back, on the UI thread and reports onWaiting or
     * onIdle to the host; nothing happens once the activity is no longer active, and the host is
     * not told when callback is null.
     */
    private void showWaiting(final boolean isWaiting) {
        if (!Utils.activityIsActive(getActivity())) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                infoLayout.setVisibility(isWaiting ? View.GONE : View.VISIBLE);
                waitingLayout.setVisibility(isWaiting ? View.VISIBLE : View.GONE);
                if (callback == null){
                    return;
                }
                if (isWaiting) {
                    callback.onWaiting();
                } else {
                    callback.onIdle();
                }
            }
        });
    }

    /**
     * The null check lets this run before onCreateView has set nameEdit.
     */
    private void clearError() {
        if (nameEdit != null) nameEdit.setError(null);
    }

    private void tintIcon(ImageView imageView, int color) {
        imageView.setColorFilter(color);
    }

    /**
     * Used for selected and unselected cards alike; every caller passes textColor as the stroke,
     * so only bgColor differs between them.
     */
    private void setCardStroke(View view, int strokeColor, int bgColor) {
        ViewUtils.applyRoundedShape(view, 8, strokeColor, 1, bgColor);
    }

    /**
     * Posts to the field's own queue, so the error and focus are set on the UI thread; a null
     * field is ignored.
     */
    private void showFieldError(TextInputLayout field, String message) {
        if (field != null) {
            field.post(new Runnable() {
                @Override
                public void run() {
                    field.setError(message);
                    field.requestFocus();
                }
            });
        }
    }

    @Override
    public boolean moveNext(boolean forward) {

        try {
            String value = nameEdit.getText().toString();
            if (value.length() == 0) {
                showFieldError(inputLayout, getActivity().getResources().getString(R.string.empty_edittext));
                return false;
            }

            // Hides the form and tells the host it is waiting before any device call starts; the
            // catch block below and the error and success callbacks undo this through
            // showWaiting(false).
            showWaiting(true);
            inputLayout.setError(null);
            String name = nameEdit.getText().toString();
            // The login and factory values are set the same way for every brand.
            camera = callback.getDevice();
            camera.setTitle(name);
            camera.setDeviceLogin("admin");
            camera.setTagDeviceLocation(location);
            camera.setFactory("ZOWEE");

            BreadcrumbLogger.addBreadcrumbWithDetail("SmartCamDeviceName", "set device information");

            // Logged only for forward moves.
            if (tracker != null && forward) tracker.logTap("wizAuth_next");

            // A brand that matches neither branch starts no device call, and the waiting view
            // stays shown.
            if (getVendor() == CameraBrand.ZOWEE) {
                CameraLogin cameraLogin = new CameraLogin();
                cameraLogin.validatePassword(camera, cameraCallback);
                BreadcrumbLogger.addBreadcrumbWithDetail("SmartCamDeviceName", "Uninit camera");
                Camera.e0();
            } else if (getVendor() == CameraBrand.INTELBRAS) {
                DeviceTask deviceTask = new DeviceTask();
                deviceTask.connectDevice(getActivity(), callback.getDevice(), cameraCallback);
            }
            BreadcrumbLogger.addBreadcrumb("SmartCamDeviceName called validate");

        } catch (Exception e) {
            showWaiting(false);
            BreadcrumbLogger.captureDebug(getClass().getSimpleName(), new SentryException(e));
            if (getActivity() != null && Utils.activityIsActive(getActivity())){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), R.string.easycan_device_not_found, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        return false;
    }

    @Override
    public void reset() {

    }

    @Override
    public boolean isLastStep() {
        showWaiting(false);
        clearError();
        return false;
    }

    @Override
    public int stepIndex(boolean isVisible) {
        clearError();
        if (isVisible && tracker != null) tracker.logAccess("wizAuth_access");
        return R.string.smart_cam_next;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The step starts on the form with the waiting view hidden.
        showWaiting(false);
        TextView txt = (TextView) waitingLayout.findViewById(R.id.txt_waiting);
        txt.setText(getResources().getString(R.string.easycam_last_config));
        this.deviceHelper.showIcon((ImageView) waitingLayout.findViewById(R.id.img_waiting));
        ViewUtils.applyTextColor(waitingLayout.findViewById(R.id.txt_waiting), WhitelabelDao.getWhitelabel(getActivity()));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Finds every view the other methods use; these fields stay null until this runs.
        View fragmentView = inflater.inflate(R.layout.fragment_easycam_device, container, false);
        nameEdit = (AppCompatEditText) fragmentView.findViewById(R.id.edittext_device_title);
        infoLayout = (LinearLayout) fragmentView.findViewById(R.id.layout_name);
        waitingLayout = (RelativeLayout) fragmentView.findViewById(R.id.layout_waiting);
        inputLayout = (TextInputLayout) fragmentView.findViewById(R.id.textinput_device_title);

        homeLayout = (LinearLayout) fragmentView.findViewById(R.id.layout_home);
        officeLayout = (LinearLayout) fragmentView.findViewById(R.id.layout_office);
        retailLayout = (LinearLayout) fragmentView.findViewById(R.id.layout_retail);
        industryLayout = (LinearLayout) fragmentView.findViewById(R.id.layout_industry);

        homeIcon = (ImageView) fragmentView.findViewById(R.id.img_home);
        officeIcon = (ImageView) fragmentView.findViewById(R.id.img_office);
        retailIcon = (ImageView) fragmentView.findViewById(R.id.img_retail);
        industryIcon = (ImageView) fragmentView.findViewById(R.id.img_industry);

        homeText = (TextView) fragmentView.findViewById(R.id.txt_home);
        officeText = (TextView) fragmentView.findViewById(R.id.txt_office);
        retailText = (TextView) fragmentView.findViewById(R.id.txt_retail);
        industryText = (TextView) fragmentView.findViewById(R.id.txt_industry);

        // Light theme colors would be unreadable on the white cards, fall back to black
        textColor = ViewUtils.getActivityColor(getActivity());
        textColor = Utils.isDarkColor(textColor) ? textColor : Color.BLACK;
        ViewUtils.applyTextColor(fragmentView.findViewById(R.id.txt_camera_location), WhitelabelDao.getWhitelabel(getActivity()));
        ViewUtils.applyTextColor(fragmentView.findViewById(R.id.txt_name), WhitelabelDao.getWhitelabel(getActivity()));
        ViewUtils.tintImageWithActivityColor(getActivity(), homeIcon);
        ViewUtils.tintImageWithActivityColor(getActivity(), officeIcon);
        ViewUtils.tintImageWithActivityColor(getActivity(), retailIcon);
        ViewUtils.tintImageWithActivityColor(getActivity(), industryIcon);
        ViewUtils.setRoundedShapeForActivity(getActivity(), homeLayout, 8, 1);
        ViewUtils.setRoundedShapeForActivity(getActivity(), officeLayout, 8, 1);
        ViewUtils.setRoundedShapeForActivity(getActivity(), retailLayout, 8, 1);
        ViewUtils.setRoundedShapeForActivity(getActivity(), industryLayout, 8, 1);
        ViewUtils.setFocusedTextColor(inputLayout, ViewUtils.getActivityContrastColor(getActivity()));

        // One listener serves all four cards and tells them apart by the tags set below; the tags
        // are in place before any tap can arrive.
        homeLayout.setOnClickListener(locationClickListener);
        officeLayout.setOnClickListener(locationClickListener);
        retailLayout.setOnClickListener(locationClickListener);
        industryLayout.setOnClickListener(locationClickListener);

        homeLayout.setTag(homeTag);
        officeLayout.setTag(officeTag);
        retailLayout.setTag(storeTag);
        industryLayout.setTag(factoryTag);

        // Typing clears any name error set by moveNext.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                inputLayout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Focus goes to the name field's layout when the view appears.
        inputLayout.requestFocus();
    }
}
