/*
 * Binds a list of PlateInfo models to CompanyCameraViewHolder rows. Each holder gets an inline
 * CompanyListener that turns the reported index into the model at that index and hands it to the
 * OnModelSelectedListener.
 */
package com.ellaren.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.control.callback.CompanyListener;
import com.ellaren.grupoft.R;
import com.ellaren.model.PlateInfo;
import com.ellaren.recycler.holder.CompanyCameraViewHolder;

import java.util.List;

/**
 * Camera models to pick from; a tap hands the chosen model to the listener.
 */
public class ModelsAdapter extends RecyclerView.Adapter<CompanyCameraViewHolder> {

    private final List<PlateInfo> models;
    private final CompanyListener.OnModelSelectedListener listener;

    public ModelsAdapter(List<PlateInfo> models, CompanyListener.OnModelSelectedListener listener) {
        this.models = models;
        this.listener = listener;
    }

    @Override
    public CompanyCameraViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CompanyCameraViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_company_camera, parent, false), new CompanyListener() {
            @Override
            public void onCompanyChanged(int newCompany) {
                // The index is checked against the current list, so an out-of-range one such as -1
                // selects nothing.
                if (newCompany >= 0 && newCompany < models.size()) {
                    listener.onModelSelected(models.get(newCompany));
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(CompanyCameraViewHolder holder, int position) {
        holder.bind(models.get(position));
    }

    @Override
    public int getItemCount() {
        // models must not be null, since the count reads its size directly.
        return models.size();
    }

}
