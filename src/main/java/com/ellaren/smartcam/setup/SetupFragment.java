/*
 * On attach, takes the host as its control callback, creates an analytics tracker, and picks one
 * of two setup views as deviceHelper by brand. Subclasses such as EasyCamFragment rely on these
 * three fields being set before their own lifecycle methods run.
 */
package com.ellaren.smartcam.setup;

import android.content.Context;

import androidx.fragment.app.Fragment;

import app.device.setup.view.IntelbrasSetupView;
import app.setup.zowee.ZoweeDeviceIdView;
import com.ellaren.control.callback.RegistrationListener;
import com.ellaren.auth.CameraBrand;
import com.ellaren.util.AnalyticsTracker;

/**
 * Base for setup wizard steps. The host activity must implement RegistrationListener.ControlView, and the
 * device helper is chosen from the brand the activity reports.
 */
public class SetupFragment extends Fragment {

    protected DeviceSetupHelper deviceHelper;
    protected RegistrationListener.ControlView callback = null;
    protected AnalyticsTracker tracker;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface makes attach fail with a new
            // ClassCastException carrying a fixed message.
            callback = (RegistrationListener.ControlView) context;
            this.tracker = new AnalyticsTracker(getActivity());
        } catch (ClassCastException cls) {
            throw new ClassCastException(" Necessita implementar Validation");
        }
        // Must follow the cast, since getVendor reads callback; any other brand leaves
        // deviceHelper unset.
        if (getVendor().equals(CameraBrand.INTELBRAS)) {
            this.deviceHelper = new IntelbrasSetupView();
        } else if (getVendor().equals(CameraBrand.ZOWEE)) {
            this.deviceHelper = new ZoweeDeviceIdView();
        }
    }

    /**
     * Valid only after onAttach has set callback.
     */
    protected CameraBrand getVendor(){ return callback.getWifiType(); }

}
