/*
 * Base fragment whose view is inflated from whatever layout resource a subclass returns from
 * getLayoutRes.
 */
package com.ellaren.home.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.fragment.app.Fragment;

public abstract class BaseLayoutFragment extends Fragment {

    @LayoutRes
    protected abstract int getLayoutRes();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the container to the fragment system.
        return inflater.inflate(getLayoutRes(), container, false);
    }


}
