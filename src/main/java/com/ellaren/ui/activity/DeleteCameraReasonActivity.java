/*
 * Collects a reason for deleting a camera through a stack of option fragments, then deletes the
 * camera. A reason list is shown first. Choosing an option stores its id in reasonType, and ids 1,
 * 2 and 7 also push a description or technical-problem fragment, each tagged with a step number,
 * onto the back stack. Cancel either leaves with RESULT_CANCELED or, inside a sub-step, pops that
 * step and clears the reason. OK checks the reason and starts the deletion, which ends with
 * RESULT_OK, while a click lock keyed DeleteCamera drops repeat taps until each path releases it.
 */
package com.ellaren.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.device.cloud.CameraSource;
import app.device.cloud.DeviceApi;
import app.device.cloud.DeviceInfoParser;
import app.device.callback.DeviceCallback;

import com.ellaren.control.callback.CameraSettingsCallback;
import com.ellaren.ui.options.DeletionReasonFragment;
import com.ellaren.ui.options.DescriptionFragment;
import com.ellaren.ui.options.TechnicalProblemFragment;
import com.ellaren.chat.service.CameraSubmitter;
import com.ellaren.chat.service.RadioListeners;
import com.ellaren.core.view.Utils;
import com.ellaren.auth.CameraBrand;
import com.ellaren.database.WhitelabelDao;
import com.ellaren.model.Camera2;
import com.ellaren.model.CameraDeletionReason;
import com.ellaren.grupoft.R;
import com.ellaren.util.ViewUtils;

public class DeleteCameraReasonActivity extends Activity
{
    /**
     * True while a sub-step is shown; it turns the cancel button from leaving into going back.
     */
    private boolean inConfirmStep = false;
    private TextView cancelButton, okButton;
    /**
     * Tag number of the last fragment shown: 0 for the reason list, 1 for the technical-problem
     * page, 2 and 3 for the description pages.
     */
    private int currentStep = 0;
    private Camera2 cameraDevice;
    private String reasonText = "";
    /**
     * 0 means nothing has been chosen, and the OK button ignores taps until an option sets it.
     */
    private int reasonType = 0;
    private RelativeLayout layoutRoot;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_delete_camera_reason);

        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        okButton = (TextView) findViewById(R.id.btn_ok);
        layoutRoot = (RelativeLayout) findViewById(R.id.relative_father);

        ViewUtils.applyTextColor(cancelButton, WhitelabelDao.getWhitelabel(this));
        ViewUtils.applyTextColor(okButton, WhitelabelDao.getWhitelabel(this));

        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
            cameraDevice = (Camera2) bundle.getSerializable("camera_device");

        // With no camera there is nothing to delete, so the activity cancels before any listener
        // is attached.
        if (cameraDevice == null)
        {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        new CameraDeletionReason();
 
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // Going back clears the typed text and the chosen type, so a reason must be picked
                // again.
                if (!inConfirmStep)
                {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                else
                {
                    String tag = "";
                    hideKeyboard();
                    reasonText = "";
                    reasonType = 0;

                    // Each case pops its own tag inclusively, which removes that fragment and
                    // everything above it. For example, from step 3 the pop uncovers the list (tag
                    // 0) and currentStep becomes -1. Case 2 sets currentStep to 1 and leaves
                    // inConfirmStep true.
                    switch (currentStep)
                    {
                        case 1:
                            cancelButton.setText(R.string.cancel_uppercase);
                            tag = String.valueOf(1);
                            inConfirmStep = false;
                            break;
                        case 2:
                            currentStep = 1;
                            tag = String.valueOf(2);
                            break;
                        case 3:
                            currentStep = -1;
                            tag = String.valueOf(3);
                            inConfirmStep = false;
                            cancelButton.setText(R.string.cancel_uppercase);
                            break;
                    }

                    getFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // For types 1 and 7, when validateStringEmpty returns true, the lock is released
                // and the description page shows its empty error instead of deleting. Type 2
                // releases the lock and stops there. Every other type goes to confirmDelete with
                // the lock still held.
                if (reasonType != 0)
                {
                    if (Utils.isClickBlocked("DeleteCamera")) return;
                    boolean reasonOther = Utils.validateStringEmpty(reasonText);
                    if ((reasonType == 1 && reasonOther) || reasonType == 7 && reasonOther)
                    {
                        Utils.clickButtonReleased(1, "DeleteCamera");
                        submitCurrentStep();
                        return;
                    }

                    if (reasonType == 2)
                    {
                        Utils.clickButtonReleased(1, "DeleteCamera");
                        return;
                    }
                    confirmDelete();
                }
            }
        });

        // The reason list is tagged 0 and also goes on the back stack, which lets later inclusive
        // pops return to it.
        DeletionReasonFragment reasonFragment = new DeletionReasonFragment();
        reasonFragment.setSelectListener(reasonListener);
        showFragment(reasonFragment, 0);
    }

    /**
     * Steps 2 and 3 use the same description page and differ only in their tag. The page's width
     * comes from the root layout.
     */
    private void showReasonStep(int stepId)
    {
        DescriptionFragment descriptionFragment = new DescriptionFragment();
        descriptionFragment.setTextListener(reasonListener);
        descriptionFragment.setWidth(layoutRoot.getWidth());
        showFragment(descriptionFragment, stepId);
    }

    private void showConfirmation()
    {
        TechnicalProblemFragment fragment = new TechnicalProblemFragment();
        fragment.setSelectListener(reasonListener);
        fragment.setWidth(layoutRoot.getWidth());
        showFragment(fragment, 1);
    }

    /**
     * Shared by the reason list, the technical-problem page and the description pages. An id other
     * than 1, 2 or 7 is recorded without changing the step.
     */
    private RadioListeners.OptionCallback reasonListener = new RadioListeners.OptionCallback()
    {
        @Override public void onIdSelected(int id)
        {
            if (id == 2)
                showConfirmationFromStart();
            else if (id == 1)
                showStepThree();
            else if (id == 7)
                showStepTwo();

            reasonType = id;
        }

        @Override public void onTextSelected(String text)
        {
            reasonText = text;
        }
    };

    /**
     * For the brand matched here, the stream name is parsed into a device source and a quiet
     * remote delete runs first. The local deletion happens only in onDeviceFound, while onSuccess
     * and onError just release the lock with 1000. Other brands are deleted directly.
     */
    private void confirmDelete()
    {
        String factory = cameraDevice.getFactory();
        if(factory.equals(CameraBrand.INTELBRAS.toString()))
        {
            CameraSource device = DeviceInfoParser.parse(cameraDevice.getStreamName());
            if(device != null)
                DeviceApi.deleteDeviceQuietly(this, device.getSerial(), new DeviceCallback()
                {
                    @Override public void onSuccess()
                    {
                        Utils.clickButtonReleased(1000, "DeleteCamera");
                    }

                    @Override public void onError()
                    {
                        Utils.clickButtonReleased(1000, "DeleteCamera");
                    }

                    @Override public void onDeviceFound(Camera2 device)
                    {
                        deleteCamera(cameraDevice);
                    }
                });
        }
        else
            deleteCamera(cameraDevice);
    }

    private void deleteCamera(Camera2 device)
    {
        // CameraSubmitter receives the chosen type and text. The activity finishes with RESULT_OK
        // only from onSubmitted.
        new CameraSubmitter(this, device, reasonType, reasonText, new CameraSettingsCallback()
        {
            @Override public void showError(String errorMessage)
            {
                // Once the activity is no longer active, the error is ignored.
                if (!Utils.activityIsActive(DeleteCameraReasonActivity.this)) return;
                Utils.clickButtonReleased(1000, "DeleteCamera");
                runOnUiThread(new Runnable()
                {
                    @Override public void run()
                    {
                        Toast.makeText(DeleteCameraReasonActivity.this, R.string.error_title, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override public void onSubmitted(Camera2 callbackData)
            {
                Utils.clickButtonReleased(1000, "DeleteCamera");
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Only a visible description page reacts, by showing its empty-text error; other pages ignore
     * the tap.
     */
    private void submitCurrentStep()
    {
        Fragment fragment = getFragmentManager().findFragmentByTag(String.valueOf(currentStep));
        if (fragment != null && fragment.isVisible())
            if (fragment instanceof DescriptionFragment)
                ((DescriptionFragment) fragment).showEmptyError();
    }

    public void hideKeyboard()
    {
        if (!isFinishing())
            runOnUiThread(new Runnable()
            {
                @Override public void run()
                {
                    // isFinishing is checked again because the activity may start finishing before
                    // the runnable runs.
                    if (!isFinishing() && getCurrentFocus() != null)
                    {
                        InputMethodManager input = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (input != null)
                            input.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            });
    }

    public void showFragment(Fragment fragment, int enumVal)
    {
        // A step already held under its tag is not added again. Choosing the same option twice
        // therefore does nothing, and currentStep stays as it was.
        if (getFragmentManager().findFragmentByTag(String.valueOf(enumVal)) != null)
            return;

        if (!Utils.activityIsActive(this)) return;
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_delete, fragment, String.valueOf(enumVal));
        transaction.addToBackStack(String.valueOf(enumVal));
        // commitAllowingStateLoss lets the change go through even after state has been saved.
        // currentStep changes only when a transaction is actually made.
        transaction.commitAllowingStateLoss();
        currentStep = enumVal;
    }

    public void showStepThree()
    {
        inConfirmStep = true;
        showReasonStep(3);
        cancelButton.setText(R.string.back_uppercase);
    }

    public void showStepTwo()
    {
        inConfirmStep = true;
        showReasonStep(2);
        cancelButton.setText(R.string.back_uppercase);
    }

    public void showConfirmationFromStart()
    {
        inConfirmStep = true;
        showConfirmation();
        cancelButton.setText(R.string.back_uppercase);
    }
}
