/*
 * Shows a sign-up form whose extra fields depend on the stored whitelabel, checks what the user
 * typed and hands the values to each RegisterPagerFragment in the same fragment manager. KEYS and
 * FIELDS are parallel arrays, so each field's value is stored under the key at its index.
 * isLastPage decides whether this page sends the account or moves the pager on, and it is read
 * both for the button text and when sending.
 */
package com.ellaren.home.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.ellaren.core.view.Utils;
import com.ellaren.database.WhitelabelDao;
import com.ellaren.grupoft.R;
import com.ellaren.model.Whitelabel;
import com.ellaren.ui.activity.AuthActivity;
import com.ellaren.util.ViewUtils;

import java.util.HashMap;

/**
 * Sign-up form: name, email and password. When the whitelabel asks for more fields
 * (AuthActivity.hasActiveSession) they follow on RegisterWelcomeFragment's page, and the account
 * is sent from there.
 */
public class RegisterFormFragment extends BaseLayoutFragment {

    /** The keys SignupService sends, each read from the field at the same index. */
    private static final String[] KEYS = {"name", "email", "password", "phone", "rg", "cpf", "cep",
            "state", "city", "district", "street", "number", "complement"};
    /**
     * The first three fields are always shown. Indexes 3 to 12 line up with the whitelabel values
     * read in onViewCreated.
     */
    private static final int[] FIELDS = {R.id.edittext_name, R.id.edittext_email, R.id.edittext_password,
            R.id.edittext_phone, R.id.edittext_rg, R.id.edittext_cpf, R.id.edittext_cep, R.id.edittext_state,
            R.id.edittext_city, R.id.edittext_district, R.id.edittext_street, R.id.edittext_number,
            R.id.edittext_complement};

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_register_form;
    }

    /**
     * True when the account is sent from this page.
     */
    protected boolean isLastPage() {
        // The hosting AuthActivity is read on each call, so the answer follows the session at that
        // moment; a host of another type throws ClassCastException.
        return !((AuthActivity) getActivity()).hasActiveSession();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A field shows when the whitelabel's signup value for it is set and not "false".
        Whitelabel whitelabel = WhitelabelDao.getWhitelabel(getContext());
        // The ten values follow FIELDS from index 3, from phone to complement; getNeighborhood
        // feeds the district field.
        String[] asked = whitelabel == null ? new String[0] : new String[]{whitelabel.getPhone(), whitelabel.getRg(),
                whitelabel.getCpf(), whitelabel.getCep(), whitelabel.getState(), whitelabel.getCity(),
                whitelabel.getNeighborhood(), whitelabel.getStreet(), whitelabel.getNumber(), whitelabel.getComplement()};
        for (int i = 3; i < FIELDS.length; i++) {
            View field = view.findViewById(FIELDS[i]);
            // i - 3 turns a FIELDS index into an index into asked: i = 3 reads the phone value and
            // i = 12 the complement. With no whitelabel, asked is empty, so every value is null.
            String value = i - 3 < asked.length ? asked[i - 3] : null;
            // A field missing from the layout is skipped. A hidden field stays hidden for the life
            // of this view.
            if (field != null && (Utils.validateStringEmpty(value) || value.equals("false"))) {
                field.setVisibility(View.GONE);
            }
        }

        Button button = view.findViewById(R.id.button_register);
        button.setText(isLastPage() ? R.string.sign_up : R.string.next);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(view);
            }
        });
    }

    private void submit(View view) {
        HashMap<String, Object> formData = new HashMap<>();
        for (int i = 0; i < FIELDS.length; i++) {
            EditText field = view.findViewById(FIELDS[i]);
            // Hidden or missing fields add no key, so the map holds only what the user was asked
            // for.
            if (field == null || field.getVisibility() != View.VISIBLE) continue;

            String text = field.getText().toString().trim();
            // Validation stops at the first empty visible field in FIELDS order.
            if (text.isEmpty()) {
                field.setError(getString(R.string.empty_edittext));
                return;
            }
            // The trimmed text is stored, the password's included.
            formData.put(KEYS[i], text);
        }

        // These checks run only once every visible field is filled.
        EditText email = view.findViewById(R.id.edittext_email);
        if (email != null && !Utils.isEmailValid(email.getText().toString())) {
            email.setError(getString(R.string.invalid_email_text));
            return;
        }
        EditText password = view.findViewById(R.id.edittext_password);
        if (password != null) {
            if (ViewUtils.containsSpace(password)) {
                password.setError(getString(R.string.spaces_password));
                return;
            }
            // A true result from showInvalidPasswordDialog stops the submit.
            if (ViewUtils.showInvalidPasswordDialog(getContext(), password)) return;
        }

        // Every RegisterPagerFragment found receives the data; if there is none, nothing is sent.
        for (Fragment fragment : getFragmentManager().getFragments()) {
            if (fragment instanceof RegisterPagerFragment) {
                send((RegisterPagerFragment) fragment, formData);
            }
        }
    }

    /**
     * Sends the account from the last page, or has the pager keep this page's data and show the
     * next one.
     */
    protected void send(RegisterPagerFragment registerPager, HashMap<String, Object> formData) {
        // Read once, so that the save and the page switch agree.
        boolean lastPage = isLastPage();
        registerPager.saveRegistrationData(formData, lastPage);
        // The data is saved before the pager moves to page 1.
        if (!lastPage) registerPager.selectPage(1);
    }
}
