/*
 * A device-setup step where the user types a device id. createView inflates the layout, keeps
 * references to the input field and its wrapper, and applies the activity's colors. bindDevice
 * then needs those references: pressing Done on the keyboard marks the step DENIED, hides the
 * keyboard and asks the host activity to move forward. getValue later reads the field and returns
 * either the id or a registration state. The remaining overrides only pick drawables or show
 * messages on the input wrapper.
 */
package app.setup.zowee;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.ellaren.control.callback.RegistrationStep;
import com.ellaren.smartcam.setup.DeviceSetupHelper;
import com.ellaren.database.WhitelabelDao;
import com.ellaren.domain.service.CameraService;
import com.ellaren.grupoft.R;
import com.ellaren.ui.activity.ConfigureSmartCamActivity;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.util.ViewUtils;
import com.google.android.material.textfield.TextInputLayout;

public class ZoweeDeviceIdView extends DeviceSetupHelper {
	/**
	 * Saved in createView and later cast to ConfigureSmartCamActivity, so the host must be that
	 * activity.
	 */
	private Activity activity;
	private String tag = "ZoweeViewController";
	private AppCompatEditText deviceIdField;
	private TextInputLayout inputLayout;
	/**
	 * Holds the last state passed to bindDevice or getValue, or DENIED after Done is pressed.
	 */
	private RegistrationStep state;

	@Override
	protected int getIconRes() {
		return R.string.zowee_text_qrcode;
	}

	@Override
	protected int getTextRes() {
		return R.string.zowee_step01_message;
	}

	@Override
	public View createView(final Activity activity, LayoutInflater inflater, ViewGroup viewGroup) {
		this.activity = activity;

		View zoweeView = inflater.inflate(
				R.layout.fragment_cam_zowee_write, viewGroup, false);

		deviceIdField = (AppCompatEditText) zoweeView.findViewById(R.id.edittext_deviceid);
		inputLayout = (TextInputLayout) zoweeView.findViewById(R.id.textinput_deviceid);
		ViewUtils.setFocusedTextColor(inputLayout, ViewUtils.getActivityColor(this.activity));

		View txt = zoweeView.findViewById(R.id.txt_write_code);
		ViewUtils.applyTextColor(txt, WhitelabelDao.getWhitelabel(this.activity));
		return zoweeView;
	}

	@Override
	public void bindDevice(RegistrationStep state) {
		this.state = state;
		// Must run after createView, which assigns inputLayout and deviceIdField.
		inputLayout.requestFocus();

		deviceIdField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					ZoweeDeviceIdView.this.state = RegistrationStep.DENIED;

					BreadcrumbLogger.addBreadcrumb(tag
							+ " validation auto-called");

					((ConfigureSmartCamActivity) activity).hideKeyboardNow();
					((ConfigureSmartCamActivity) activity).moveForward(1, true);
					// Returning true consumes Done; other actions return false and get the default
					// handling.
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void reset() {
		// The null check lets reset run before createView has created the views.
		if (inputLayout != null) {

			inputLayout.setError(null);
		}
	}

	@Override
	protected void setStatusIcon(ImageView imageView) {
		imageView.setImageResource(R.drawable.vector_default);
	}

	@Override
	public void setName(String cameraName) {
		deviceIdField.setText(cameraName);
	}

	@Override
	public void setTitle(int title) {
		// The string resource is shown as an error on the input wrapper, posted to the UI thread.
		ViewUtils.showErrorOnUiThread(activity, inputLayout, title);
	}

	@Override
	protected void showIcon(ImageView imageView) {
		imageView.setImageResource(R.drawable.vector_load);
	}

	@Override
	protected void hideIcon(ImageView imageView) {
		imageView.setImageResource(R.drawable.vector_wi_fi);
	}

	// Returns the entered id when it is valid, otherwise a registration state
	@Override
	public Object getValue(RegistrationStep state) {
		this.state = state;
		boolean hasError = false;

		// The emptiness check comes first, so an empty field yields DENIED with an error even when
		// the state is RELEASED or WAITING.
		if (deviceIdField.getText().toString().length() == 0) {
			hasError = true;
			ViewUtils.showErrorOnUiThread(activity, inputLayout, R.string.empty_edittext);
		} else {
			// RELEASED and WAITING are returned as they are, without validating the id.
			if (this.state.equals(RegistrationStep.RELEASED)) {
				return RegistrationStep.RELEASED;
			} else if (this.state.equals(RegistrationStep.WAITING)) {
				return RegistrationStep.WAITING;
			} else {
				inputLayout.setError(null);
				String id = deviceIdField.getText().toString();

				inputLayout.setError(null);

				// If the id fails this check, the error is shown and control falls through to
				// DENIED; for example, a non-empty invalid id with state DENIED returns DENIED.
				hasError = !CameraService.isValidCameraUid(id);
				if (hasError) {
					ViewUtils.showErrorOnUiThread(activity, inputLayout, R.string.easycam_uid_invalid);
				} else {
					return id;
				}
			}
		}
		return RegistrationStep.DENIED;
	}
}
