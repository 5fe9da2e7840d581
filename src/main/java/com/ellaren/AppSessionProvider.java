package com.ellaren;

public final class AppSessionProvider {
    private AppSessionProvider() { }

    public static AppRequestManager with(androidx.fragment.app.d_2 fragmentActivity) {
        // The cast throws ClassCastException unless the returned manager really is an
        // AppRequestManager.
        return (AppRequestManager)com.bumptech.glide.c_2.v(fragmentActivity);
    }
}
