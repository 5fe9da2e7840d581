/*
 * Builds parts of small input dialogs. It provides a builder in the app's dialog theme with a
 * title and OK and Cancel buttons, a vertical LinearLayout to stack fields, and single-line
 * EditTexts whose margins are given in dp and converted to pixels.
 */
package com.ellaren.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ellaren.grupoft.R;

/**
 * The app's dialog theme and the pieces of its simple input dialogs.
 */
public class DialogFactory {

    public static int getDialogTheme() {
        return R.style.DialogTheme;
    }

    /**
     * Titled builder with OK and Cancel buttons; callers may replace the OK click once shown.
     */
    public static AlertDialog.Builder createAlertDialog(Context context, int titleRes) {
        // Both buttons have null listeners, so with nothing else set either one just dismisses the
        // dialog.
        return new AlertDialog.Builder(context, getDialogTheme())
                .setTitle(titleRes)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null);
    }

    public static LinearLayout createVerticalLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    /**
     * margins holds left, top, right and bottom in dp.
     */
    public static EditText createEditText(Context context, String text, int hintRes, int[] margins) {
        Resources resources = context.getResources();
        EditText editText = new EditText(context);
        editText.setText(text);
        editText.setHint(hintRes);
        editText.setSingleLine(true);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // margins needs at least four entries, or this throws ArrayIndexOutOfBoundsException. Each
        // value goes through ViewUtils.dpToPx and is cast to int, which drops any fraction.
        params.setMargins((int) ViewUtils.dpToPx(margins[0], resources), (int) ViewUtils.dpToPx(margins[1], resources),
                (int) ViewUtils.dpToPx(margins[2], resources), (int) ViewUtils.dpToPx(margins[3], resources));
        editText.setLayoutParams(params);
        return editText;
    }
}
