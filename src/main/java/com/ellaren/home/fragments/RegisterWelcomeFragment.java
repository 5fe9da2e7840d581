/*
 * Sets up the final sign-up form page: it supplies the layout and tells the base form this is the
 * last page. When sent, it passes the collected field map to the pager's submitRegistration with
 * true.
 */
package com.ellaren.home.fragments;

import com.ellaren.grupoft.R;

import java.util.HashMap;

/**
 * The sign-up page for the fields the whitelabel asks for beyond name, email and password; the
 * account is sent from here with the first page's data.
 */
public class RegisterWelcomeFragment extends RegisterFormFragment {

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_register_welcome;
    }

    @Override
    protected boolean isLastPage() {
        return true;
    }

    @Override
    protected void send(RegisterPagerFragment registerPager, HashMap<String, Object> formData) {
        // The form map goes to the pager unchanged, with true as the second argument.
        registerPager.submitRegistration(formData, true);
    }
}
