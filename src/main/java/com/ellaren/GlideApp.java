/*
 * Entry point that returns an activity's request manager already typed as GlideRequests.
 */
package com.ellaren;

public final class GlideApp {
    /**
     * Used only through its static method, so no instances are made.
     */
    private GlideApp() { }

    public static GlideRequests with(androidx.fragment.app.FragmentActivity fragmentActivity) {
        // The cast holds because GeneratedAppGlideModuleImpl makes Glide build GlideRequests.
        return (GlideRequests)com.bumptech.glide.Glide.with(fragmentActivity);
    }
}
