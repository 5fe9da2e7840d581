/*
 * Shows a filterable list of Camera2 items, where an item with a non-null header is drawn as a
 * section header and the rest as camera cards. It also serves StickyHeaderDecoration:
 * isHeaderPosition, getHeaderPosition and bindHeader let the decoration find and draw the section
 * above any row. Events from each CameraViewHolder come back as positions and are resolved against
 * the filtered list through getItem before they reach the CameraSelectionListener.
 */
package com.ellaren.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellaren.GlideRequests;
import com.ellaren.chat.service.CameraSelectionListener;
import com.ellaren.grupoft.R;
import com.ellaren.model.Camera2;
import com.ellaren.recycler.holder.CameraViewHolder;
import com.ellaren.util.StickyHeaderDecoration;

import java.util.ArrayList;

/**
 * Camera list with section headers (view type 0) and camera cards; a tap opens the camera, a long
 * press asks for its options.
 */
public class CameraAdapter extends ItemListAdapter<CameraViewHolder> implements StickyHeaderDecoration.StickyHeaderCallbacks {

    private final int screenWidth;
    private final GlideRequests imageLoader;
    private final CameraSelectionListener listener;

    public CameraAdapter(ArrayList<Camera2> cameras, int screenWidth, GlideRequests imageLoader, CameraSelectionListener listener) {
        // Both fields start as the same list object, which ItemListAdapter treats as the
        // unfiltered state.
        this.items = cameras;
        this.filteredItems = cameras;
        this.screenWidth = screenWidth;
        this.imageLoader = imageLoader;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Header rows are type 0 and cameras type 1; onCreateViewHolder picks the layout by that
        // number.
        return isHeaderPosition(position) ? 0 : 1;
    }

    @Override
    public CameraViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == 0 ? R.layout.adapter_camera_header : R.layout.adapter_camera_small;
        // With screenWidth 1080: 1080 / 2.5 gives 432 wide, and 1080 / 2 = 540, times 9 = 4860,
        // divided by 18 gives 270 high. The integer steps run left to right.
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        // Same thumbnail size as the other card lists: width / 2.5 wide, (width / 2) * 9 / 18 high.
        return new CameraViewHolder(view, viewType, (int) (screenWidth / 2.5), screenWidth / 2 * 9 / 18, imageLoader,
                new CameraSelectionListener.ModeListener() {
                    @Override
                    public void onIndexChanged(int index) {
                        // The index is a position in the filtered list; getItem returns null for a
                        // stale one, and then nothing is reported.
                        Camera2 camera = (Camera2) getItem(index);
                        if (camera != null && listener != null) {
                            listener.onStateChanged(camera, index);
                        }
                    }

                    @Override
                    public void onPageChanged(int page) {
                        Camera2 camera = (Camera2) getItem(page);
                        if (camera != null && listener != null) {
                            listener.onCameraSelected(camera);
                        }
                    }
                });
    }

    @Override
    public void onBindViewHolder(CameraViewHolder holder, int position) {
        holder.bind((Camera2) getItem(position));
    }

    @Override
    public boolean matchesFilter(Object item, String filter) {
        String title = ((Camera2) item).getTitle();
        // A case-insensitive substring match on the title, for example "gate" matches "Front
        // Gate". An item without a title never matches, and header items are filtered by their
        // title like cameras.
        return title != null && title.toLowerCase().contains(filter.toLowerCase());
    }

    @Override
    public void clearState() {
    }

    @Override
    public boolean isHeaderPosition(int position) {
        Camera2 camera = (Camera2) getItem(position);
        return camera != null && camera.getHeader() != null;
    }

    @Override
    public int getHeaderLayoutId(int position) {
        return R.layout.adapter_camera_header;
    }

    @Override
    public void bindHeader(View header, int position) {
        ((TextView) header.findViewById(R.id.header_text)).setText(((Camera2) getItem(position)).getHeader());
    }

    @Override
    public int getHeaderPosition(int itemPosition) {
        // Walks back from the row to the nearest header; with headers at 0 and 4, row 6 gives 4
        // and row 3 gives 0. The result is -1 when no header lies above, including for an empty
        // list.
        for (int position = itemPosition; position >= 0; position--) {
            if (isHeaderPosition(position)) {
                return position;
            }
        }
        return -1;
    }

}
