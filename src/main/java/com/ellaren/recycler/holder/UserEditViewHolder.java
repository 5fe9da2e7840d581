/*
 * One holder that displays one of three list entries, chosen at bind time by the runtime class of
 * the object: a section header title, a config row with icon and label, or an editable user
 * profile block. bind first hides all three areas and then reveals only the one that matches, so
 * an object of any other class leaves the row blank. For the profile block, each text change in
 * the name or email field compares the fields against the bound User. The SettingsListener is then
 * told to show an editor with the new values, or to hide it when the values match the stored ones
 * again.
 */
package com.ellaren.recycler.holder;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ellaren.GlideRequests;
import com.ellaren.control.callback.SettingsListener;
import com.ellaren.model.ConfigHeader;
import com.ellaren.model.ConfigItem;
import com.ellaren.model.ConfigUserItem;
import com.ellaren.model.User;
import com.ellaren.grupoft.R;
import com.ellaren.util.ViewUtils;

/**
 * ViewHolder para edição dos dados do usuário e exibição de itens de configuração.
 */
public class UserEditViewHolder extends RecyclerView.ViewHolder {

    private EditText nameEdit;
    private EditText emailEdit;
    private EditText usernameEdit;
    private ImageView userImage;
    private RelativeLayout layout;
    private FrameLayout configFrame;
    private TextView configName;
    private ImageView configIcon;
    private TextView headerTitle;

    private SettingsListener callback;
    private GlideRequests imageLoader;
    /**
     * The user from the last ConfigUserItem bind. submitEdits compares field text against it and
     * does nothing while it is null.
     */
    private User currentUser;

    /**
     * A single watcher instance serves both fields. It acts in onTextChanged, so every keystroke
     * triggers a full comparison.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Does nothing.
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            submitEdits();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Does nothing.
        }
    };

    public UserEditViewHolder(View view, GlideRequests imageLoader, SettingsListener callback) {
        super(view);

        this.callback = callback;
        this.imageLoader = imageLoader;

        this.layout = view.findViewById(R.id.relative_config_user);

        this.nameEdit = view.findViewById(R.id.name);
        this.emailEdit = view.findViewById(R.id.email);
        this.usernameEdit = view.findViewById(R.id.username);
        this.userImage = view.findViewById(R.id.user_image);
        TextView editView = view.findViewById(R.id.edit);

        configFrame = view.findViewById(R.id.frame_config);
        configName = view.findViewById(R.id.name_config);
        configIcon = view.findViewById(R.id.icon_config);

        headerTitle = view.findViewById(R.id.title_header);
    }

    /**
     * Compares all three fields with the stored user. For example, a stored name "abc" and a field
     * reading "abcd" sends showEditor("abcd", emailField, nickField). Once the texts match again,
     * hideEditor is called. A null nickname counts as "", so an empty username field is treated as
     * unchanged.
     */
    private void submitEdits() {
        if (currentUser != null) {
            String name = currentUser.getName();
            String email = currentUser.getEmail();
            String nick = currentUser.getNickname();

            if (nick == null) {
                nick = "";
            }

            String name_edit = nameEdit.getText().toString();
            String email_edit = emailEdit.getText().toString();
            String nick_edit = usernameEdit.getText().toString();

            if (callback != null) {
                if (name.equals(name_edit) && email.equals(email_edit) && nick.equals(nick_edit)) {
                    callback.hideEditor();
                } else {
                    callback.showEditor(name_edit, email_edit, nick_edit);
                }
            }
        }
    }

    /**
     * Atualiza a exibição de acordo com o item recebido.
     */
    public void bind(Object user) {
        // All three areas start hidden because a recycled holder may have shown a different kind
        // of entry.
        layout.setVisibility(View.GONE);
        configFrame.setVisibility(View.GONE);
        headerTitle.setVisibility(View.GONE);

        if (user instanceof ConfigHeader) {
            String title = ((ConfigHeader) user).getTitle();

            // A null header title leaves the row completely blank.
            if (title == null) {
                return;
            }

            headerTitle.setText(title);
            headerTitle.setVisibility(View.VISIBLE);
        } else if (user instanceof ConfigItem) {
            ConfigItem config = (ConfigItem) user;

            // The sort order is used as a drawable resource id for the icon background.
            configIcon.setBackgroundResource(config.getSortOrder());
            configName.setText(config.getLabel());

            // Only enabled items, and only when a callback exists, get a handler, which opens the
            // change-password flow when the label is tapped.
            if (config.isEnabled() && callback != null) {
                configName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callback.openChangePassword();
                    }
                });
            }

            configFrame.setVisibility(View.VISIBLE);
        } else if (user instanceof ConfigUserItem) {
            // Stored before the fields are filled, because submitEdits reads it whenever the
            // watcher fires.
            currentUser = ((ConfigUserItem) user).getUser();

            if (currentUser != null) {
                nameEdit.setText(currentUser.getName().trim());
                // Places the cursor after the last character of the name.
                nameEdit.setSelection(nameEdit.length());

                // Users flagged by isFromFacebook have the email field hidden instead of filled.
                if (!currentUser.isFromFacebook()) {
                    emailEdit.setText(currentUser.getEmail().trim());
                } else {
                    emailEdit.setVisibility(View.GONE);
                }

                ViewUtils.loadImageWithPlaceholder(imageLoader, currentUser.getImage(), userImage, 20, R.drawable.circle_button_shape, R.drawable.placeholder_no_user, DiskCacheStrategy.ALL);

                // The watchers are attached after the texts are set, so filling the fields on a
                // holder's first bind does not report an edit.
                nameEdit.addTextChangedListener(textWatcher);
                emailEdit.addTextChangedListener(textWatcher);

                // The username field is hidden on every profile bind and never filled here. Its
                // text is still part of the comparison in submitEdits.
                usernameEdit.setVisibility(View.GONE);

                layout.setVisibility(View.VISIBLE);
            }
        }
    }
}
