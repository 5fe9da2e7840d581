/*
 * Hosts the registration pages in a ViewPager and keeps form data between them. With an active
 * session the pager holds the form and a welcome page; without one it holds only the form. Form
 * data saved while not logged in is kept and merged into a later submission, which goes to
 * AuthActivity.registerAccount only when the logged flag is true.
 */
package com.ellaren.home.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.ellaren.grupoft.R;
import com.ellaren.ui.activity.AuthActivity;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.util.HashMap;

public class RegisterPagerFragment extends BaseLayoutFragment {


    private ViewPager pager;

    /**
     * Form data held for a later logged-in submission; set to null by a logged-in save.
     */
    private HashMap<String,Object> registrationData;

    /**
     * Page order matters for selectPage: index 0 is always the form, and index 1 exists only with
     * a session, as the welcome page.
     */
    private FragmentPagerItems.Creator buildPages(){
        FragmentPagerItems.Creator adapter;
        if(((AuthActivity)getActivity()).hasActiveSession()){
            adapter = FragmentPagerItems.with(getActivity());
            adapter.add("",RegisterFormFragment.class);
            adapter.add("",RegisterWelcomeFragment.class);
        }else{
            adapter = FragmentPagerItems.with(getActivity());
            adapter.add("",RegisterFormFragment.class);
        }
        return adapter;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_controller_register;
    }

    //form data save
    public void saveRegistrationData(HashMap<String,Object> formOriginData,boolean isLogged){
        // A logged-in save drops the stored data first, so submitRegistration sends formOriginData
        // without merging.
        if(isLogged){
            registrationData=null;
            submitRegistration(formOriginData,isLogged);
        }else{
            registrationData=formOriginData;
        }
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pager = (ViewPager)view.findViewById(R.id.view_pager_controller);
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getFragmentManager(),buildPages().create());
        pager.setAdapter(adapter);
    }


    /**
     * Copies name, email and password from the stored data into formData, overwriting those keys.
     * Example: stored name, email and password plus a formData holding only a phone yields four
     * keys, sent only when isLogged is true.
     */
    public void submitRegistration(HashMap<String,Object> formData,boolean isLogged){
        if(registrationData!=null){
            formData.put("name",registrationData.get("name"));
            formData.put("email",registrationData.get("email"));
            formData.put("password",registrationData.get("password"));
        }
        if(isLogged)
            ((AuthActivity)getActivity()).registerAccount(formData);
    }

    public void selectPage(int pageIndex){
        // pager is set in onViewCreated, so this needs the view to have been created first.
        pager.setCurrentItem(pageIndex);
    }
}
