/*
 * Collects the sign-up fields and stops at the first empty one. It then passes the values, with
 * the phone number, to the hosting activity, which must implement RegisterUserView.
 */
package com.ellaren.features.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.ellaren.data.remote.RegisterUserView;
import com.ellaren.grupoft.R;

import java.util.HashMap;

/**
 * Sign-up form of a phone user: name, email and password, sent with the phone number from the
 * arguments to the hosting RegisterUserView.
 */
public class SignUpFragment extends Fragment {

    /**
     * Set in onCreateView and read by submit, which runs only from the button after the view
     * exists.
     */
    private EditText nameEdit;
    private EditText emailEdit;
    private EditText passwordEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_sign_up, container, false);
        nameEdit = root.findViewById(R.id.edt_name);
        emailEdit = root.findViewById(R.id.edt_email);
        passwordEdit = root.findViewById(R.id.edt_password);
        root.findViewById(R.id.btn_sign_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        return root;
    }

    private void submit() {
        HashMap<String, Object> data = new HashMap<>();
        // Fields are checked in the order name, email, password, and only the first empty one is
        // marked. For example, an empty email together with an empty password marks only email.
        for (EditText field : new EditText[]{nameEdit, emailEdit, passwordEdit}) {
            if (field.getText().toString().trim().isEmpty()) {
                field.setError(getString(R.string.empty_edittext));
                return;
            }
        }
        data.put("name", nameEdit.getText().toString().trim());
        data.put("email", emailEdit.getText().toString().trim());
        // Unlike name and email, the password is not trimmed, so its spaces are sent as typed; a
        // password made only of spaces is still refused by the check above.
        data.put("password", passwordEdit.getText().toString());
        // Without arguments, the phone entry is null.
        data.put("phone", getArguments() == null ? null : getArguments().getString("phone_number"));
        ((RegisterUserView) getActivity()).createAccount(data, true);
    }
}
