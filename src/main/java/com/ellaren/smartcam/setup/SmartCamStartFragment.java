/*
 * An intro wizard page built on SetupFragment. It inflates its layout and lets the shared
 * deviceHelper supply the device picture. The helper's text resource becomes the message. The page
 * has no input or step handling of its own.
 */
package com.ellaren.smartcam.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaren.grupoft.R;

/**
 * First wizard page: the camera of the chosen brand and what the setup will ask for.
 */
public class SmartCamStartFragment extends SetupFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_smartcam_start, container, false);
        deviceHelper.setStatusIcon((ImageView) root.findViewById(R.id.img_device));
        ((TextView) root.findViewById(R.id.txt_message)).setText(deviceHelper.getTextRes());
        return root;
    }
}
