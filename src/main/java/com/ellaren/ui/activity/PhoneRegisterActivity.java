/*
 * First screen of phone sign-in: the user types a mobile number under a masked format, an SMS is
 * requested through PhoneAuthService, and on success PhoneCodeValidationActivity opens with the
 * digits and any known coordinates. onCreate starts a chain that runs in a fixed order. It checks
 * or requests the phone-number permission, reads a SIM number into the field, checks the location
 * permission and fetches the last known location into lastLocation. onRequestPermissionsResult
 * continues that chain for request 1050 and for the GPS request code. A denied phone permission
 * still moves on to the location step. lastLocation is shared by the SMS request and the hand-off
 * to the next screen, and stays null until a location arrives.
 */
package com.ellaren.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.ellaren.core.view.Utils;
import com.ellaren.database.WhitelabelDao;
import com.ellaren.auth.ResponseStatus;
import com.ellaren.data.remote.PhoneAuthCallback;
import com.ellaren.data.remote.PhoneAuthService;
import com.ellaren.grupoft.R;
import com.ellaren.util.DialogFactory;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.util.ViewUtils;
import com.ellaren.utils.exceptions.SentryException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.ui.mask.MaskedTextWatcher;

import java.util.ArrayList;
import java.util.List;

public class PhoneRegisterActivity extends WhitelabelActivity {

    private AppCompatEditText phoneInput;
    private Button sendSmsButton;
    private TextView messageText;

    /**
     * Sends the SMS for the entered number; the result comes back through an anonymous
     * PhoneAuthCallback in BtnSendSMS.
     */
    private PhoneAuthService registrationSender = new PhoneAuthService();
    /**
     * Created in onCreate before the permission chain starts, because that chain ends in
     * requestLocation, which uses this client.
     */
    private FusedLocationProviderClient locationClient;
    /**
     * Null until requestLocation succeeds; it is sent with the SMS request and decides whether
     * coordinates go to the next screen.
     */
    private Location lastLocation;



    /**
     * Opens the e-mail login screen without finishing this one, so back returns here.
     */
    public void BtnEmailLogin(View view){
        if (tryLockClick()) return;
        startActivity(new Intent(this, AuthActivity.class));
        unlockClickAfter(1000);
    }

    /**
     * Passes only the digits of the number. Coordinates are added only when a location is known;
     * otherwise the next screen reads its 0 default and treats them as absent. Started with
     * request code 1.
     */
    private void openCodeValidation(String phone){
        Intent candidator = new Intent(PhoneRegisterActivity.this, PhoneCodeValidationActivity.class);
        candidator.putExtra("phone_number", Utils.getOnlyNumbers(phone));
        if (lastLocation != null) {
            candidator.putExtra("lat", lastLocation.getLatitude());
            candidator.putExtra("lng", lastLocation.getLongitude());
        }
        startActivityForResult(candidator,1);
    }

    public void BtnSendSMS(View view){
        if (tryLockClick()) return;
        showLoadingDialog();
        // Sends the digits of the field with lastLocation, which may still be null if no location
        // has arrived yet.
        registrationSender.sendSms(PhoneRegisterActivity.this,
                Utils.getOnlyNumbers(phoneInput.getText().toString()), lastLocation, new PhoneAuthCallback() {
            @Override
            public void onSmsSent() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        // Reads the field again at this moment to build the number for the next
                        // screen.
                        openCodeValidation(phoneInput.getText().toString());
                    }
                });
            }

            @Override
            public void onError(final Object error) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();

                        // Generic default; the checks below run in order and the first match wins.
                        // The phone-in-use check looks at the raw error object, not the extracted
                        // reason string.
                        String messageError = getResources().getString(R.string.error_title);
                        String reason = Utils.getMessageString(error);
                        if (Utils.isUnauthorized(reason)){
                            messageError = getString(R.string.user_disabled);
                            BreadcrumbLogger.log("PhoneRegisterActivity ERROR: user  disabled");
                        }else if (reason.equals(ResponseStatus.USER_NOT_HAS_ACCESS_MOBILE.toString())){
                            messageError = getString(R.string.user_not_have_access);
                            BreadcrumbLogger.log("PhoneRegisterActivity ERROR: user not have access to mobile");
                        }else if (Utils.isPhoneAlreadyRegister(error)){
                            messageError = getString(R.string.phone_used);
                            BreadcrumbLogger.log("PhoneRegisterActivity ERROR: phone in another whitelabel");
                        }
                        showMessageDialog(messageError);
                    }
                });

            }

            @Override
            public void onCanceled() {
                // Cancel and finish both only close the loading dialog; navigation happens only on
                // onSmsSent.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                });
            }

            @Override
            public void onFinished() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                });
            }
        });

        unlockClickAfter(1000);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_phone_register);

        messageText = findViewById(R.id.txt_message);
        phoneInput = findViewById(R.id.edt_cel_number);
        sendSmsButton = findViewById(R.id.btn_send_sms);
        // The mask pattern has eleven # positions laid out with parentheses, space and dash.
        MaskedTextWatcher phoneNumberMask = new MaskedTextWatcher("(##) # ####-####",this.phoneInput);
        this.phoneInput.addTextChangedListener(phoneNumberMask);

        // Registered after the mask watcher; it checks the field's current text and enables
        // sending only for a number Utils.isValidPhone accepts.
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean validter = Utils.isValidPhone(phoneInput.getText().toString());

                ViewUtils.setStatusIcon(PhoneRegisterActivity.this,phoneInput, validter ? R.drawable.vector_done : R.drawable.vector_clear);
                sendSmsButton.setEnabled(validter);
                sendSmsButton.setClickable(validter);
            }
        });

        ViewUtils.applyStatusBarColor(this, WhitelabelDao.getWhitelabel(this));

        // Portrait is forced only below Android O (API 26).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Utils.setShapeRoundedButton(sendSmsButton,100,ViewUtils.getActivityColor(this));

        // Sets the starting icon, because the watcher runs only after the text changes.
        ViewUtils.setStatusIcon(this,phoneInput, R.drawable.vector_clear);

        String textMessage = getResources().getString(R.string.terms_policies);
        // The terms string is rendered from HTML, and the movement method below makes its links
        // clickable.
        messageText.setText(Html.fromHtml(textMessage));

        messageText.setMovementMethod(LinkMovementMethod.getInstance());


        locationClient = LocationServices.getFusedLocationProviderClient(this);

        // Starts the permission chain; see checkPhonePermission and loadSimPhoneNumber for how it
        // continues to location.
        checkPhonePermission();



    }

    /**
     * Above Android O (API 27 and up), when Utils.accessGPS reports no access, an explanation
     * dialog comes first. Its positive button requests the permission and its negative button just
     * closes it. In every other case the location is requested directly, and requestLocation
     * catches a missing permission.
     */
    private void checkLocationPermission() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O &&
                !Utils.accessGPS(PhoneRegisterActivity.this, false,null)){
            DialogFactory.createAlertDialog(this, R.string.smart_cam_access_location_title)
                    .setMessage(R.string.region_required_access_location)
                    .setNegativeButton(R.string.smart_cam_access_blocked, null)
                    .setPositiveButton(R.string.smart_cam_access_released, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The answer arrives in onRequestPermissionsResult under
                            // REQUEST_GPS_LOCATION.
                            requestPermissions(Utils.PERMISSIONS_GPS, Utils.REQUEST_GPS_LOCATION);
                        }
                    }).show();
        }else{
            requestLocation();
        }
    }

    /**
     * From Android O on, a missing READ_PHONE_NUMBERS triggers a request for both phone
     * permissions under code 1050, and the result handler resumes the chain. Otherwise the SIM is
     * read at once.
     */
    private void checkPhonePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) !=
                        PackageManager.PERMISSION_GRANTED
        ){

            requestPermissions(new String[]{Manifest.permission.READ_PHONE_NUMBERS,Manifest.permission.READ_PHONE_STATE}
            ,1050);
        }else loadSimPhoneNumber();
    }

    /**
     * getLastLocation can complete with a null result, for example when no location is cached.
     * That case is treated like a failure.
     */
    private void requestLocation() {
        try {
            locationClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                @Override
                public void onComplete(@NonNull Task<Location> task) {
                    if (task.isSuccessful() && task.getResult() != null) {
                        lastLocation = task.getResult();
                    } else {

                        SharedPreferences sharedPref = getApplicationContext()
                        .getSharedPreferences("ERROR_GPS",Context.MODE_PRIVATE);

                        // the missing location is reported only once
                        if (!sharedPref.getBoolean("ERROR_GET_LAST", false)) {

                            // Logged only on the first failure per install, guarded by the
                            // ERROR_GET_LAST flag written below.
                            BreadcrumbLogger.logError("Error to send location", new Exception("no has localization"));
                            sharedPref.edit().putBoolean("ERROR_GET_LAST", true).apply();
                        }
                        // Unlike the log above, the toast and the error report below happen on
                        // every failure.
                        Toast.makeText(PhoneRegisterActivity.this, R.string.error_do_retry, Toast.LENGTH_SHORT).show();
                        BreadcrumbLogger.logError("PhoneRegisterActivity Failed to get location.", new SentryException("Failed to get location"));

                    }
                }
            });
        } catch (SecurityException e)  {
            // Thrown when the location permission is missing; it is only logged and lastLocation
            // stays null.
            BreadcrumbLogger.logOnly("PhoneRegisterActivity Lost location permission."+ e);
        }
    }

    /**
     * Collects SIM numbers (Android M and up only) that have more than 8 digits after cleaning. It
     * formats each without its first two digits for region BR and puts the first one in the field.
     * It always ends by moving on to the location check, even when no number was found.
     */
    private void loadSimPhoneNumber() {
        List<String> phones = new ArrayList<String>();
        SubscriptionInfo subscriptionInfo;
        int simCount ;
        String number;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SubscriptionManager subscriptionManager = SubscriptionManager.from(getApplicationContext());
            List<SubscriptionInfo> subscriptionInfoList = null;
            try {
                subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
            } catch (SecurityException e) {
                BreadcrumbLogger.logOnly("PhoneRegisterActivity Missing phone state permission."+ e);
            }
            // A null list, for example after a missing permission, is treated as zero SIMs.
            if (subscriptionInfoList != null) {
                simCount = subscriptionInfoList.size();
            } else {
                simCount = 0;
            }
            for (int i = 0; i < simCount; i++) {
                subscriptionInfo = subscriptionInfoList.get(i);
                number = Utils.getOnlyNumbers(subscriptionInfo.getNumber());
                BreadcrumbLogger.logOnly("number " + subscriptionInfo.getNumber());
                // Numbers of 8 digits or fewer are skipped. A 13-digit number keeps its last 11
                // digits after the substring below.
                if (number != null && number.length() > 8) {
                    // drops the two-digit country code before formatting
                    String phoneFormatted = PhoneNumberUtils.formatNumber(number.substring(2), "BR");
                    phones.add(phoneFormatted);
                }
            }
        }
        if (phones.size() >= 1) {
            // setText fires the mask and validation watchers, so a valid SIM number immediately
            // enables the send button.
            phoneInput.setText(phones.get(0));
        }
        checkLocationPermission();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results arriving after the screen is no longer active are ignored.
        if (!isActivityActive()) return;

        // 1050: phone number permissions
        if ((requestCode == 1050 || requestCode == Utils.REQUEST_GPS_LOCATION) && grantResults.length > 0) {
            // Becomes true as soon as one granted entry is found.
            boolean neverDenied = false;
            // A single granted entry is enough to proceed. For example, phone numbers granted
            // while phone state is denied still attempts to read the SIM.
            for (final int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    neverDenied = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each request code resumes its own step of the chain: SIM reading for
                            // 1050, location fetch for the GPS request.
                            switch (requestCode) {
                                case 1050:
                                    loadSimPhoneNumber();
                                    break;
                                case Utils.REQUEST_GPS_LOCATION:
                                    requestLocation();
                                    break;
                            }

                        }
                    });
                    // Stops at the first grant, so the step above is posted only once.
                    break;
                }
            }
            // If every phone permission was denied, the chain still continues to the location
            // check. A denied GPS request ends the chain here with no location.
            if (!neverDenied && requestCode == 1050){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkLocationPermission();
                    }
                });
            }
        }
    }

}
