/*
 * A QrCodeControl wizard page. deviceHelper supplies the code entry view, and moving on either
 * reads a finished step or hands the typed text to QrCodeControl.validate. The layout's progress
 * view is kept so validate can receive it. deviceHelper and the inherited currentStep are shared
 * with QrCodeControl. Its state is cleared on reset and each time the host asks for the step's
 * label.
 */
package com.ellaren.smartcam.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ellaren.control.callback.RegistrationStep;
import com.ellaren.control.callback.WizardStepListener;
import com.ellaren.control.wifi.QrCodeControl;
import com.ellaren.grupoft.R;

/**
 * Wizard page where the camera's code is typed in. Moving on validates the code; the result comes
 * back through the host's ControlView.
 */
public class SmartCamReadFragment extends QrCodeControl implements WizardStepListener {

    private View loadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_smartcam_read, container, false);
        ViewGroup input = root.findViewById(R.id.layout_input);
        // The layout holds only an empty container; deviceHelper builds the input field and it is
        // added here.
        input.addView(deviceHelper.createView(getActivity(), inflater, input));
        deviceHelper.setStatusIcon((ImageView) root.findViewById(R.id.img_device));
        loadingView = root.findViewById(R.id.progress_loading);
        // This runs after the input view exists, so the helper can fill it for the inherited
        // currentStep.
        deviceHelper.bindDevice(currentStep);
        return root;
    }

    /**
     * True once the code was released; otherwise starts its validation and returns what validate
     * returns.
     */
    @Override
    public boolean moveNext(boolean progress) {
        Object value = deviceHelper.getValue(currentStep);
        if (value instanceof RegistrationStep) {
            return value == RegistrationStep.RELEASED;
        }
        // Any value that is not a RegistrationStep is cast to String. getValue must therefore
        // return one of the two, and a null passes the cast.
        return validate((String) value, loadingView, null);
    }

    @Override
    public void reset() {
        cancelAttempt();
        // The attempt is cancelled before the helper is cleared, so a running validation stops
        // before its input is dropped.
        deviceHelper.reset();
    }

    /**
     * Back cancels a validation in progress and stays on the page.
     */
    @Override
    public boolean isLastStep() {
        return cancelAttempt();
    }

    @Override
    public int stepIndex(boolean max) {
        // Asking for the label also clears deviceHelper, so the entered state is reset whenever
        // the host calls this.
        deviceHelper.reset();
        return R.string.smart_cam_next;
    }
}
