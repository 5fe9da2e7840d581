package com.ellaren;

public final class AppSessionProvider {
    private AppSessionProvider() { }

    public static AppRequestManager with(androidx.fragment.app.FragmentActivity fragmentActivity) {
        // The cast holds because GeneratedAppGlideModuleImpl makes Glide build AppRequestManagers.
        return (AppRequestManager)com.bumptech.glide.Glide.with(fragmentActivity);
    }
}
