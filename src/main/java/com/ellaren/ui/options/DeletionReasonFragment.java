/*
 * Lists a fixed subset of CameraDeletionReason entries as single-choice options and forwards the
 * chosen reason's id to the callback set with setSelectListener. onCreateView inflates
 * list_options_delete, colours the title from the whitelabel settings and builds the reasons list.
 * onActivityCreated then binds an OptionsAdapter over that list, so it relies on onCreateView
 * having run first. A selection made before a listener is set is dropped.
 */
package com.ellaren.ui.options;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class DeletionReasonFragment extends Fragment {

    private RadioListeners.OptionCallback selectListener;
    private List<CameraDeletionReason> reasons;
    private OptionsAdapter adapter;
    private TextView titleView;
    private RecyclerView recyclerView;

    public void setSelectListener(RadioListeners.OptionCallback selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * The adapter reports the whole reason object, and only its id is passed on through
     * onIdSelected.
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

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        adapter = new OptionsAdapter(reasons, reasonListener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.list_options_delete, container, false);

        titleView = view.findViewById(R.id.txt_title);
        recyclerView = view.findViewById(R.id.recycler_list);

        ViewUtils.applyTextColor(titleView, WhitelabelDao.getWhitelabel(getActivity()));
        titleView.setText(R.string.CAMERA_DELETION_REASON);

        // The order is indices 2 to 6 followed by index 1, so entry 1 is listed last; every index
        // must exist in CameraDeletionReason.reasons or get throws.
        reasons = new ArrayList<>();
        reasons.add(CameraDeletionReason.reasons.get(2));
        reasons.add(CameraDeletionReason.reasons.get(3));
        reasons.add(CameraDeletionReason.reasons.get(4));
        reasons.add(CameraDeletionReason.reasons.get(5));
        reasons.add(CameraDeletionReason.reasons.get(6));
        reasons.add(CameraDeletionReason.reasons.get(1));

        // The trailing false is passed to the same helper that MyVideosFragment calls with true.
        LinearLayoutManagers.createLinearManagerWithDivider(getActivity(), recyclerView, false);

        return view;
    }
}
