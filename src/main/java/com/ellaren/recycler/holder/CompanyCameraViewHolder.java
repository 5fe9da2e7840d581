/*
 * Shows a plate entry, with its plate and description as text and its score and rank used as
 * drawable resource ids for the icon and image, where 0 means none. A tap reports the row position
 * to the listener as a company change.
 */
package com.ellaren.recycler.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.model.PlateInfo;
import com.ellaren.grupoft.R;
import com.ellaren.control.callback.CompanyListener;
import com.ellaren.util.ViewUtils;

public class CompanyCameraViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ImageView cameraImage;
    private TextView cameraName;
    private TextView companyName;
    private ImageView icon;
    private CompanyListener listener;


    public CompanyCameraViewHolder(View v, CompanyListener listener) {
        super(v);
        this.listener=listener;
        this.cameraImage = (ImageView) v.findViewById(R.id.image_camera);
        this.cameraName = (TextView) v.findViewById(R.id.name_camera);
        this.companyName = (TextView) v.findViewById(R.id.name_company);
        this.icon = (ImageView) v.findViewById(R.id.icon);
        v.setOnClickListener(this);
    }

    public void bind(PlateInfo item) {
        ViewUtils.setTextIfNotEmpty(cameraName, item.getPlate());
        ViewUtils.setTextIfNotEmpty(companyName, item.getDescription());
        // Score is used directly as a drawable resource id. Clearing on 0 stops a recycled row
        // from keeping the previous entry's icon, and the rank image below works the same way.
        if (item.getScore()!=0)
             icon.setBackgroundResource(item.getScore());
        else
             icon.setBackground(null);
        if (item.getRank()!=0)
              cameraImage.setImageResource(item.getRank());
        else
              cameraImage.setImageDrawable(null);
    }

    @Override
    public void onClick(View v) {
        listener.onCompanyChanged(getAdapterPosition());
    }
}
