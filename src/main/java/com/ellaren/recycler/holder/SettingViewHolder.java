/*
 * Renders one CameraSetting as one of several row forms: fully collapsed, a seek bar with a
 * distance label, a switch, an expanded area with an fps text, or a title with an optional
 * subtitle. bind picks the form from the setting's flags and attaches new listeners on each call.
 * As a result, user changes to the switch or seek bar are written into the setting that was bound
 * and then passed to the ConfigItemListener. The global row's layout height is captured once in
 * the constructor so that a collapsed row can be restored later.
 */
package com.ellaren.recycler.holder;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import camera.connect.CameraDialogHelper;

import com.ellaren.control.callback.ConfigItemListener;
import com.ellaren.model.CameraSetting;
import com.ellaren.grupoft.R;

 /**
 * ViewHolder para exibição de opções de uma seção de preferências.
  */
public class SettingViewHolder extends RecyclerView.ViewHolder {

    private Context context;

    /**
     * Height taken from the layout before any bind can set it to 0 for an unchecked setting.
     */
    private int globalHeight;
    private TextView titleView;
    private TextView valueView;
    private SwitchCompat switchView;
    private SeekBar seekBar;
    private RelativeLayout switchRow;
    private RelativeLayout seekRow;
    private TextView seekText;
    private RelativeLayout spinnerRow;
    private TextView fpsText;
    private RelativeLayout globalRow;

    private ConfigItemListener listener;

    public SettingViewHolder(View view, ConfigItemListener itemListener) {
        super(view);

        this.listener = itemListener;
        this.titleView = view.findViewById(R.id.text1);
        this.valueView = view.findViewById(R.id.text2);
        this.switchView = view.findViewById(R.id.switch_val);
        this.seekBar = view.findViewById(R.id.seekBar_sensor);
        this.switchRow = view.findViewById(R.id.relative_switch);
        this.seekRow = view.findViewById(R.id.relative_seek);
        this.seekText  = view.findViewById(R.id.text_seek);
        this.spinnerRow = view.findViewById(R.id.relative_spinner);
        this.fpsText = view.findViewById(R.id.txt_fps);
        this.globalRow = view.findViewById(R.id.relative_global);
        // Read here, before the first bind, so that a row later collapsed to height 0 can be
        // expanded back to this value.
        this.globalHeight = this.globalRow.getLayoutParams().height;
        this.context = view.getContext();
    }

    /**
     * Atualiza a exibição do item de acordo com as informações da opção de preferência.
     */
    public void bind(CameraSetting setting) {
        // Unchecked settings hide the whole row and set its height to 0. The early return leaves
        // every child view in whatever state an earlier bind gave it.
        if (!setting.isChecked()) {
            globalRow.setVisibility(View.GONE);
            globalRow.getLayoutParams().height = 0;

            return;
        }

        globalRow.setVisibility(View.VISIBLE);
        // Restores the saved height, because this recycled holder may have been collapsed by an
        // earlier bind.
        globalRow.getLayoutParams().height = this.globalHeight;

        // isVisible chooses between the seek-bar row and the switch row, so exactly one of the two
        // is shown.
        seekRow.setVisibility(setting.isVisible() ? View.VISIBLE : View.GONE);
        switchRow.setVisibility(setting.isVisible() ? View.GONE : View.VISIBLE);
        spinnerRow.setVisibility(setting.isExpanded() ? View.VISIBLE : View.GONE);
        // The previous listener is removed before setProgress. Otherwise the programmatic position
        // change would fire the old callback and write this position into the setting that was
        // bound before.
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setProgress(setting.getPosition());

        titleView.setText(setting.getTitle());
        // The switch starts hidden and is shown only in the header branch below.
        switchView.setVisibility(View.GONE);

        // Exactly one of three forms is chosen: isShowHeader gives the switch, otherwise
        // isExpanded gives the fps area, otherwise the subtitle text is used.
        if (setting.isShowHeader()) {
            switchView.setEnabled(setting.isEnabled());
            switchView.setChecked(setting.isSelected());
            // A tap writes the new state into the setting before notifying, like the seek bar.
            switchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        setting.setSelected(switchView.isChecked());

                        listener.onToggleChanged(setting);
                    }
                }
            });

            valueView.setVisibility(View.GONE);
            switchView.setVisibility(View.VISIBLE);
        } else if (setting.isExpanded()) {
            valueView.setVisibility(View.GONE);

            // A null payload leaves the fps text from an earlier bind unchanged. A non-null
            // payload is shown through String.valueOf.
            if (setting.getPayload() != null) {
                fpsText.setText(String.valueOf(setting.getPayload()));
            }
        } else {
            // The value text is shown when a subtitle exists and hidden otherwise.
            if (setting.getSubtitle() != null && setting.getSubtitle().length() != 0) {
                valueView.setText(setting.getSubtitle());
                valueView.setVisibility(View.VISIBLE);
            } else {
                valueView.setVisibility(View.GONE);
            }
        }

        // The seek listener is attached only while the seek row is showing. For every other form
        // it stays null from the reset above.
        if (seekRow.getVisibility() == View.VISIBLE) {
            itemView.setBackground(null);

            // The distance label is filled from the position only while it is empty. A label
            // already set by an earlier bind or by dragging is left as is.
            if (seekText.length() == 0) {
                this.seekText.setText(CameraDialogHelper.getRecordDistanceText(this.context, setting.getPosition()));
            }

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int position, boolean b) {
                    // Changes are forwarded only when there is a listener, the bar has a positive
                    // view id and the seek row is visible. The position is stored in the setting
                    // before the listener is notified, and the label is then rebuilt from that
                    // same position.
                    if (listener != null && seekBar.getId() > 0 && seekRow.getVisibility() == View.VISIBLE) {
                        setting.setPosition(position);

                        listener.onToggleChanged(setting);

                        seekText.setText(CameraDialogHelper.getRecordDistanceText(context, position));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Does nothing.
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Does nothing.
                }
            });
        }
    }
}
