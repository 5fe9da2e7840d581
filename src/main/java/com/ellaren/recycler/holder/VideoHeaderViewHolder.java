/*
 * Serves two layouts selected by the view type fixed at construction. Type 0 is a section header
 * that displays a string resource. Any other type is a video detail header with title, camera,
 * duration, date and requisition texts plus download, thumbnail, print and share buttons. The
 * constructor looks up only the views of its own layout, so bind must receive an Integer string
 * resource id for type 0 and a Video for every other type. Button taps are forwarded to the nested
 * VideoActionListener, which is stored only for non-zero types.
 */
package com.ellaren.recycler.holder;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellaren.model.Video;
import com.ellaren.grupoft.R;
import com.ellaren.util.ViewUtils;
import com.alvobex.controller.CameraParameters;

/**
 * ViewHolder para exibição do cabeçalho de vídeos.
 */
public class VideoHeaderViewHolder extends BaseViewHolder {

    /**
     * Supplies the resources and theme used when loading button icons.
     */
    private Activity activity;

    private int viewType;

    private TextView titleView;
    private TextView downloadButton;
    private TextView localView;
    private TextView durationView;
    private TextView dateView;
    private TextView requisitionView;
    private TextView printButton;
    private TextView headerText;
    private TextView shareButton;
    private ImageView thumbButton;
    private TextView requisitionTitle;
    private LinearLayout localLayout;
    private LinearLayout durationLayout;
    private LinearLayout dateLayout;
    private LinearLayout requisitionLayout;
    private LinearLayout headerLayout;

    private VideoActionListener listener;

    /**
     * Decides whether a type 0 header is visible. It is fixed at construction and applied on every
     * bind.
     */
    private boolean showHeader;

    public VideoHeaderViewHolder(View view, int type, Activity activity, VideoActionListener listener, boolean showHeader) {
        super(view);

        this.activity = activity;
        this.viewType = type;
        this.showHeader = showHeader;

        // Views that belong to the other layout stay null, so code for one type must not touch the
        // fields of the other.
        if (this.viewType == 0) {
            this.headerText = view.findViewById(R.id.header_text_daily_report);
            this.headerLayout = view.findViewById(R.id.layout_header);
        } else {
            this.listener = listener;
            this.titleView = view.findViewById(R.id.title);
            this.downloadButton = view.findViewById(R.id.btn_download);
            this.localView = view.findViewById(R.id.local);
            this.durationView = view.findViewById(R.id.duration);
            this.dateView = view.findViewById(R.id.date);
            this.requisitionView = view.findViewById(R.id.requisition);
            RelativeLayout videoHeaderLayout = view.findViewById(R.id.layout_adapter_video_header);
            this.printButton = view.findViewById(R.id.btn_print_video);
            this.shareButton = view.findViewById(R.id.btn_share);
            this.thumbButton = view.findViewById(R.id.btn_title);
            this.requisitionTitle = view.findViewById(R.id.title_requisition);
            this.localLayout = view.findViewById(R.id.linear_local);
            this.durationLayout = view.findViewById(R.id.linear_duration);
            this.dateLayout = view.findViewById(R.id.linear_date);
            this.requisitionLayout = view.findViewById(R.id.linear_requisition);
        }
    }

    /**
     * Carrega um ícone para utilização nas versões novas e antigas do Android.
     */
    @SuppressWarnings("deprecation")
    private Drawable loadDrawable(int id) {
        // From API 21 the theme-aware getDrawable overload is used, so theme attributes inside the
        // drawable resolve. Older versions have only the deprecated one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return this.activity.getResources().getDrawable(id, this.activity.getTheme());
        }

        return this.activity.getResources().getDrawable(id);
    }

    /**
     * Atualiza os ícones utilizados pelo cabeçalho.
     */
    private void updateDrawables() {
        // Above API 19 the vector_ drawables are placed on top of each button. API 19 and lower
        // get the ic_*_black drawables instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            this.printButton.setCompoundDrawablesWithIntrinsicBounds(null, this.loadDrawable(R.drawable.vector_print_screen), null, null);
            this.downloadButton.setCompoundDrawablesWithIntrinsicBounds(null, this.loadDrawable(R.drawable.vector_download), null, null);
            this.shareButton.setCompoundDrawablesWithIntrinsicBounds(null, this.loadDrawable(R.drawable.vector_share), null, null);
        } else {
            this.printButton.setCompoundDrawablesWithIntrinsicBounds(null, this.loadDrawable(R.drawable.ic_picture_black), null, null);
            this.downloadButton.setCompoundDrawablesWithIntrinsicBounds(null, this.loadDrawable(R.drawable.ic_download_black), null, null);
            this.shareButton.setCompoundDrawablesWithIntrinsicBounds(null, this.loadDrawable(R.drawable.ic_share_black), null, null);
        }
    }

    /**
     * Atualiza a exibição do cabeçalho de acordo com o vídeo.
     */
    public void bind(Object obj) {
        if (this.viewType == 0) {
            // The (int) cast unboxes an Integer. For type 0, obj must be a string resource id,
            // which setText(int) resolves.
            this.headerText.setText((int) obj);
            this.headerLayout.setVisibility(this.showHeader ? View.VISIBLE : View.GONE);

            return;
        }

        // Any non-zero type expects a Video here. An object of another class throws
        // ClassCastException.
        Video video = (Video) obj;

        // Icons are reloaded and set on every bind, not once per holder.
        this.updateDrawables();

        ViewUtils.setTextIfNotEmpty(titleView, video.getTitle());
        ViewUtils.setTextIfNotEmpty(localView, video.getCameraTitle());
        // When the video type string equals AUTO_TIMELAPSE, the requisition text is the start
        // text. Every other type shows the creation date text.
        ViewUtils.setTextIfNotEmpty(requisitionView, video.getTypeVideo().equals(CameraParameters.TimelapseMode.AUTO_TIMELAPSE.toString()) ? video.getStartText() : video.getCreatedDateText());
        ViewUtils.setTextIfNotEmpty(durationView, video.getDurationText());

        // These three rows are forced visible on every bind.
        localLayout.setVisibility(View.VISIBLE);
        requisitionLayout.setVisibility(View.VISIBLE);
        durationLayout.setVisibility(View.VISIBLE);

        // An empty type or USER_RECORD shows the date row with the formatted start. Any other type
        // instead changes the requisition label to the video_event string. In that case the date
        // row's visibility and the label from earlier binds are left as they were.
        if (video.getTypeVideo().equals("") || video.getTypeVideo().equals(CameraParameters.TimelapseMode.USER_RECORD.toString())) {
            dateLayout.setVisibility(View.VISIBLE);
            ViewUtils.setTextIfNotEmpty(this.dateView, video.getFormattedStart());
        } else {
            requisitionTitle.setText(R.string.video_event);
        }

        // Download is re-enabled on each bind, so a disabled state set elsewhere lasts only until
        // the next bind.
        this.downloadButton.setEnabled(true);
        // Each handler checks the listener at tap time. For type 0 the listener is never assigned,
        // but these buttons exist only in the non-zero layout.
        this.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDownloadClick();
                }
            }
        });

        this.thumbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onThumbnailClick();
                }
            }
        });

        this.printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onPrintClick();
                }
            }
        });

        this.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onShareClick();
                }
            }
        });
    }

    /**
     * Callbacks for the four header buttons. None takes an argument, so the receiver must already
     * know which video is shown.
     */
    public interface VideoActionListener {

        void onDownloadClick();

        void onPrintClick();

        void onThumbnailClick();

        void onShareClick();
    }
}
