/*
 * Setup step screen for entering a camera's device id and access key. createView inflates the
 * layout and keeps the inputs; setName fills them from a parsed stream name; bindDevice lets the
 * keyboard's Done key on the id field move the activity forward; getValue checks the inputs and
 * either returns a RegistrationStep or builds a stream name string that DeviceInfoParser can read
 * back. The inputs and activity are set in createView, so it must run before the other methods
 * that use them.
 */
package app.device.setup.view;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import app.device.cloud.CameraSource;
import app.device.cloud.DeviceInfoParser;
import com.ellaren.control.callback.RegistrationStep;
import com.ellaren.database.WhitelabelDao;
import com.ellaren.grupoft.R;
import com.ellaren.smartcam.setup.DeviceSetupHelper;
import com.ellaren.ui.activity.ConfigureSmartCamActivity;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.util.ViewUtils;
import com.google.android.material.textfield.TextInputLayout;

public class IntelbrasSetupView extends DeviceSetupHelper {

    /**
     * Prefix for the breadcrumb logged when the Done key triggers validation.
     */
    private String logTag = "IntelbrasViewController";
    private AppCompatEditText deviceIdInput;
    private TextInputLayout deviceIdLayout;
    private AppCompatEditText accessKeyInput;
    private TextInputLayout accessKeyLayout;
    private RegistrationStep status;
    private Activity activity;

    @Override
    protected int getTextRes() {
        return R.string.intelbras_step01_message;
    }

    @Override
    protected int getIconRes() {
        return R.string.intelbras_text_qrcode;
    }

    @Override
    public View createView(Activity activity, LayoutInflater inflater, ViewGroup container) {
        this.activity = activity;
        // Every field below is assigned only here; bindDevice, setName, setTitle and getValue
        // dereference them and throw if createView has not run.
        View root = inflater.inflate(R.layout.fragment_cam_intelbras_write, container, false);
        deviceIdInput = root.findViewById(R.id.edittext_deviceid);
        deviceIdLayout = root.findViewById(R.id.textinput_deviceid);
        accessKeyInput = root.findViewById(R.id.edittext_key_access);
        accessKeyLayout = root.findViewById(R.id.textinput_key_access);
        ViewUtils.applyTextColor(root.findViewById(R.id.txt_write_code),
                WhitelabelDao.getWhitelabel(activity));
        ViewUtils.setFocusedTextColor(accessKeyLayout, ViewUtils.getActivityColor(activity));
        ViewUtils.setFocusedTextColor(deviceIdLayout, ViewUtils.getActivityColor(activity));
        return root;
    }

    @Override
    public void bindDevice(RegistrationStep status) {
        this.status = status;
        accessKeyLayout.requestFocus();
        deviceIdInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The bindDevice parameter status hides the field and cannot be reassigned
                    // inside the listener, so the qualified form is needed to set the field.
                    IntelbrasSetupView.this.status = RegistrationStep.DENIED;
                    BreadcrumbLogger.addBreadcrumb(logTag + " validation auto-called");
                    ((ConfigureSmartCamActivity) activity).moveForward(1, true);
                    ((ConfigureSmartCamActivity) activity).hideKeyboardNow();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void reset() {
        // The null check lets reset run safely before createView has inflated the layout.
        if (deviceIdLayout != null) {
            deviceIdLayout.setError(null);
        }
    }

    @Override
    protected void setStatusIcon(ImageView image) {
        image.setImageResource(R.drawable.vector_default_intelbras);
    }

    @Override
    public void setName(String name) {
        // When parse returns null, both inputs are left as they were; otherwise they receive the
        // trimmed serial and validation code.
        CameraSource source = DeviceInfoParser.parse(name);
        if (source != null) {
            accessKeyInput.setText(source.getValidateCode());
            deviceIdInput.setText(source.getSerial());
        }
    }

    @Override
    public void setTitle(int title) {
        // The title resource is shown as an error on the device id field, posted to the UI thread.
        ViewUtils.showErrorOnUiThread(activity, deviceIdLayout, title);
    }

    @Override
    protected void showIcon(ImageView image) {
        image.setImageResource(R.drawable.vector_load_intelbras);
    }

    @Override
    protected void hideIcon(ImageView image) {
        image.setImageResource(R.drawable.vector_wi_fi_intelbras);
    }

    /**
     * Returns a RegistrationStep or a String, so callers must check the type. An empty access key
     * is checked first, then an empty device id, then a RELEASED or WAITING status is passed
     * straight through.
     */
    @Override
    public Object getValue(RegistrationStep status) {
        this.status = status;
        if (accessKeyInput.getText().toString().length() == 0) {
            ViewUtils.showErrorOnUiThread(activity, accessKeyLayout, R.string.empty_edittext);
            return RegistrationStep.DENIED;
        } else if (deviceIdInput.getText().toString().length() == 0) {
            ViewUtils.showErrorOnUiThread(activity, deviceIdLayout, R.string.empty_edittext);
            return RegistrationStep.DENIED;
        } else if (this.status.equals(RegistrationStep.RELEASED)) {
            return RegistrationStep.RELEASED;
        } else if (this.status.equals(RegistrationStep.WAITING)) {
            return RegistrationStep.WAITING;
        }
        deviceIdLayout.setError(null);
        // Builds a name like "Intelbras_ABC123456_KEY123_iC3_"; split drops the trailing empty part,
        // so DeviceInfoParser reads four fields.
        String name = "Intelbras_" + deviceIdInput.getText().toString();
        name += "_" + accessKeyInput.getText().toString() + "_iC3_";
        deviceIdLayout.setError(null);
        return name;
    }
}
