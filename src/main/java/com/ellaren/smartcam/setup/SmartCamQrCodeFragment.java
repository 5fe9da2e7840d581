/*
 * A QrCodeControl wizard page that has no input. It shows the device picture and a message, both
 * taken from the shared deviceHelper. As a WizardStepListener it always lets the wizard advance
 * and never claims to be the last step. Reset only cancels a pending attempt inherited from
 * QrCodeControl.
 */
package com.ellaren.smartcam.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaren.control.callback.WizardStepListener;
import com.ellaren.control.wifi.QrCodeControl;
import com.ellaren.grupoft.R;

/**
 * Wizard page that tells where the camera's code is printed. The button leads on to the page where
 * the code is typed in.
 */
public class SmartCamQrCodeFragment extends QrCodeControl implements WizardStepListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_smartcam_qrcode, container, false);
        deviceHelper.setStatusIcon((ImageView) root.findViewById(R.id.img_device));
        ((TextView) root.findViewById(R.id.txt_message)).setText(deviceHelper.getIconRes());
        return root;
    }

    @Override
    public boolean moveNext(boolean progress) {
        // There is nothing to validate here, so the wizard may move on whether or not progress is
        // set.
        return true;
    }

    @Override
    public void reset() {
        // Only the inherited attempt is cancelled, and deviceHelper keeps its state.
        cancelAttempt();
    }

    @Override
    public boolean isLastStep() {
        return false;
    }

    @Override
    public int stepIndex(boolean max) {
        // The flag is ignored, and the same string resource is returned every time.
        return R.string.smart_cam_next;
    }
}
