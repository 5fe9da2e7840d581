/*
 * Shows a full-screen helper overlay that closes on any tap of its content view. It can swap in a
 * reset text and a logo image given by resource id. The title takes its text color from the stored
 * whitelabel.
 */
package com.ellaren.dialogs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaren.database.WhitelabelDao;
import com.ellaren.grupoft.R;
import com.ellaren.util.ViewUtils;

public class SmartCamHelperDialog extends BaseDialog implements View.OnClickListener {


    /**
     * Zero means keep the layout's own text and image. Set both through the setters before the
     * dialog is created, since bindViews reads them only once.
     */
    private int resetTextId = 0;
    private int logoId = 0;

    @Override
    protected void bindViews(View contentView) {
        ViewUtils.applyTextColor(contentView.findViewById(R.id.txt_title), WhitelabelDao.getWhitelabel(getActivity()));
        if (resetTextId != 0)
            ((TextView) contentView.findViewById(R.id.txt_reset)).setText(resetTextId);
        if (logoId != 0)
            ((ImageView) contentView.findViewById(R.id.logo2)).setImageResource(logoId);
        contentView.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_smart_cam_helper;
    }

    @Override
    protected int getDialogWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int getDialogHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }

    public void setLogoId(int logoId) {
        this.logoId = logoId;
    }

    public void setResetTextId(int resetTextId) {
        this.resetTextId = resetTextId;
    }
}
