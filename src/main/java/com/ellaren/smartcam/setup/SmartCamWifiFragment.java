/*
 * A WifiConfigControl wizard page that collects an SSID and password, writes them into the host's
 * device and starts configureWifi with configListener. Results come back through that listener.
 * showResult moves them onto the UI thread and returns the host from waiting to idle. On success
 * it switches the page to its configured state and asks the host to skip ahead. The configured
 * flag outlives the views, so moveNext and a recreated view both follow it.
 */
package com.ellaren.smartcam.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ellaren.auth.CameraBrand;
import com.ellaren.control.callback.WifiConfigListener;
import com.ellaren.control.callback.WizardStepListener;
import com.ellaren.control.wifi.WifiConfigControl;
import com.ellaren.core.view.Utils;
import com.ellaren.grupoft.R;
import com.ellaren.model.Camera2;
import com.ellaren.ui.activity.ConfigureSmartCamActivity;

/**
 * Wizard page that sends the Wi-Fi network to the camera. Once the camera is on the network the
 * page may be left; the host marks it configured when the camera was found online already.
 */
public class SmartCamWifiFragment extends WifiConfigControl implements WizardStepListener {

    private View formLayout;
    private View configuredText;
    private EditText ssidEdit;
    private EditText passwordEdit;
    private ImageView wifiIcon;
    /**
     * This is kept apart from the views so onCreateView can restore the right layout after a
     * rebuild. Once it is true, moveNext lets the wizard go on.
     */
    private boolean configured = false;

    /**
     * Every outcome ends in showResult, which posts to the UI thread, so these callbacks need not
     * run on it.
     */
    private WifiConfigListener configListener = new WifiConfigListener() {
        @Override
        public void onStarted() {
            // This puts the host into its waiting state. showResult, or a stop through isLastStep,
            // later brings it back with onIdle.
            callback.onWaiting();
            // The vendor SDK reports no result for this brand, so the timeout ends the step
            if (getVendor() == CameraBrand.INTELBRAS) {
                startRebootTimeout();
            }
        }

        @Override
        public void onConfigured(final boolean success) {
            showResult(success);
        }

        @Override
        public void onError() {
            showResult(false);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_smartcam_wifi, container, false);
        formLayout = root.findViewById(R.id.layout_form);
        configuredText = root.findViewById(R.id.txt_configured);
        ssidEdit = root.findViewById(R.id.edt_ssid);
        passwordEdit = root.findViewById(R.id.edt_wifi_password);
        wifiIcon = root.findViewById(R.id.img_wifi);
        deviceHelper.hideIcon(wifiIcon);
        // The stored flag is applied here, so a view recreated after success shows the configured
        // text again.
        showConfiguredState(configured);
        return root;
    }

    /**
     * Shows that the camera is already on the network, or the network form.
     */
    public void showConfiguredState(boolean configured) {
        this.configured = configured;
        formLayout.setVisibility(configured ? View.GONE : View.VISIBLE);
        configuredText.setVisibility(configured ? View.VISIBLE : View.GONE);
    }

    private void showResult(final boolean success) {
        // A result that arrives when Utils.activityIsActive reports the activity unusable is
        // dropped without touching the UI.
        if (!Utils.activityIsActive(getActivity())) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deviceHelper.hideIcon(wifiIcon);
                callback.onIdle();
                if (success) {
                    showConfiguredState(true);
                    // configured is now true, so after this skip request any later moveNext
                    // returns true without sending again.
                    callback.onSkipRequested();
                } else {
                    Toast.makeText(getContext(), R.string.wifi_config_failed, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The button starts the configuration; the page can be left once the camera is configured.
     */
    @Override
    public boolean moveNext(boolean progress) {
        if (configured) {
            return true;
        }
        // When progress is false, the call only asks whether the page may be left, and the answer
        // stays false until the camera is configured.
        if (progress) {
            String ssid = ssidEdit.getText().toString();
            // Only the SSID is required. An empty password is still sent as an empty string.
            if (ssid.length() == 0) {
                ssidEdit.setError(getString(R.string.empty_edittext));
                return false;
            }
            // The host's device object carries the network into configureWifi along with the
            // listener.
            Camera2 device = callback.getDevice();
            device.setWifiSsid(ssid);
            device.setWifiPassword(passwordEdit.getText().toString());
            deviceHelper.showIcon(wifiIcon);
            configureWifi(getActivity(), device, configListener);
        }
        // Starting the configuration never advances the page by itself. The wizard moves on
        // through onSkipRequested, or on a later call once configured.
        return false;
    }

    @Override
    public void reset() {
        // Only the timers stop, and the form contents and the configured flag stay as they are.
        stopTimers();
    }

    /**
     * Back stops a configuration in progress and stays on the page.
     */
    @Override
    public boolean isLastStep() {
        // stopTimers reports whether anything was running. The icon and waiting state are undone
        // only in that case. When nothing was running, false leaves back to the host.
        boolean stopped = stopTimers();
        if (stopped) {
            deviceHelper.hideIcon(wifiIcon);
            callback.onIdle();
        }
        return stopped;
    }

    @Override
    public int stepIndex(boolean max) {
        // configureOnly is a static flag on ConfigureSmartCamActivity. When it is set, this page's
        // button shows easycam_finish instead of smart_cam_next.
        return ConfigureSmartCamActivity.configureOnly ? R.string.easycam_finish : R.string.smart_cam_next;
    }
}
