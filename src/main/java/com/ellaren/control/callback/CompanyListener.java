package com.ellaren.control.callback;

import com.ellaren.model.PlateInfo;

/**
 * The interface Company listener.
 */
public interface CompanyListener {
    /**
     * On company changed.
     *
     * @param newCompany the new company
     */
    void onCompanyChanged(int newCompany);

    /**
     * Nested listener for picking a plate model.
     */
    interface OnModelSelectedListener {
        void onModelSelected(PlateInfo plateInfo);
    }
}
