/*
 * Lists the technical-problem CameraDeletionReason entries as single-choice options and forwards
 * the chosen reason's id to the callback set with setSelectListener. onCreateView inflates the
 * same list_options_delete layout as the deletion-reason list, with its own title and a reasons
 * list built from fixed indices. onActivityCreated then binds an OptionsAdapter over that list and
 * applies the width given to setWidth to the options container. A selection made before a listener
 * is set is dropped.
 */
package com.ellaren.ui.options;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.database.WhitelabelDao;
import com.ellaren.model.CameraDeletionReason;
import com.ellaren.grupoft.R;
import com.ellaren.chat.service.RadioListeners;
import com.ellaren.ui.adapter.OptionsAdapter;
import com.ellaren.util.LinearLayoutManagers;
import com.ellaren.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class TechnicalProblemFragment extends Fragment {

    private OptionsAdapter adapter;
    /**
     * Defaults to 0, and is applied unchanged as the container width in onActivityCreated, so
     * setWidth must be called before the fragment reaches that point.
     */
    private int width;
    private List<CameraDeletionReason> reasons;
    private RecyclerView recyclerView;
    private LinearLayout optionsContainer;
    private TextView titleView;
    private RadioListeners.OptionCallback selectListener;

    public void setSelectListener(RadioListeners.OptionCallback selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Only the selected reason's id is forwarded; the listener never receives the reason object
     * itself.
     */
    private RadioListeners.ItemCallback reasonListener = new RadioListeners.ItemCallback() {
        @Override
        public void onItemSelected(CameraDeletionReason reason) {

            if (selectListener == null){
                return;
            }

            selectListener.onIdSelected(reason.getReasonId());
        }
    };

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        adapter = new OptionsAdapter(reasons, reasonListener);
        recyclerView.setAdapter(adapter);

        // The container's existing layout params are reused so only the width changes and the
        // height and other settings stay as inflated.
        ViewGroup.LayoutParams params = optionsContainer.getLayoutParams();
        params.width = width;
        optionsContainer.setLayoutParams(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.list_options_delete, container, false);

        titleView = view.findViewById(R.id.txt_title);
        recyclerView = view.findViewById(R.id.recycler_list);
        optionsContainer = view.findViewById(R.id.linear_options);

        ViewUtils.applyTextColor(titleView, WhitelabelDao.getWhitelabel(getActivity()));
        titleView.setText(R.string.title_technical_problem);

        // The order is indices 8 to 13 followed by index 7, so entry 7 is listed last; every index
        // must exist in CameraDeletionReason.reasons or get throws.
        reasons = new ArrayList<>();
        reasons.add(CameraDeletionReason.reasons.get(8));
        reasons.add(CameraDeletionReason.reasons.get(9));
        reasons.add(CameraDeletionReason.reasons.get(10));
        reasons.add(CameraDeletionReason.reasons.get(11));
        reasons.add(CameraDeletionReason.reasons.get(12));
        reasons.add(CameraDeletionReason.reasons.get(13));
        reasons.add(CameraDeletionReason.reasons.get(7));

        LinearLayoutManagers.createLinearManagerWithDivider(getActivity(), recyclerView, false);

        return view;
    }
}
