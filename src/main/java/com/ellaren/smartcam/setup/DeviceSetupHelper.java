/*
 * Abstract contract for the brand-specific parts of the setup wizard: building the view, reading
 * values and binding the device for a registration step, resetting, and setting name, title and
 * icons. SetupFragment picks the implementation by brand, and EasyCamFragment calls showIcon on
 * it.
 */
package com.ellaren.smartcam.setup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ellaren.control.callback.RegistrationStep;

public abstract class DeviceSetupHelper {

    protected abstract View createView(Activity activity, LayoutInflater inflater, ViewGroup parent);

    protected abstract Object getValue(RegistrationStep step);

    protected abstract void bindDevice(RegistrationStep step);

    protected abstract void reset();

    protected abstract void setStatusIcon(ImageView img);

    protected abstract void setName(String deviceName);

    protected abstract void setTitle(int titleRes);

    protected abstract void showIcon(ImageView imgDevice);

    protected abstract void hideIcon(ImageView imgStatus);

    protected abstract int getIconRes();

    protected abstract int getTextRes();

}
