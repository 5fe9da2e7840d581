/*
 * Keeps an EditText formatted to a mask while the user types. Each change is stripped of the
 * mask's literal characters. If the stripped text grew, the mask is applied again and the result
 * written back; otherwise the raw text is written back unchanged. setText calls onTextChanged
 * again at once, and the updating flag makes that nested call only record the stripped text as
 * previousText.
 */
package app.ui.mask;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.HashSet;
import java.util.Set;

public class MaskedTextWatcher implements TextWatcher {

    private String mask;
    private Set<String> allowedChars = new HashSet<>();
    /**
     * Stripped text from the last rewrite; starting empty makes the first typed character count as
     * growth.
     */
    private String previousText = "";
    private boolean updating;
    private EditText editText;


    public MaskedTextWatcher(String mask, EditText editText) {
        this.mask = mask;
        this.editText = editText;
        collectAllowedChars();
    }

    /**
     * Collects each non-# mask character as a one-character string; repeated characters collapse
     * in the set.
     */
    private void collectAllowedChars() {
        for (int i = 0; i < mask.length(); i++) {
            char character = mask.charAt(i);
            if (character != '#') {
                allowedChars.add(String.valueOf(character));
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence1, int start, int before, int count) {

        String newText = charSequence1.toString();
        newText = MaskUtils.removeAllowedChars(newText, allowedChars);
        String finalText;

        // This is the nested call made by setText below: it records the baseline for the next
        // comparison and returns, which stops setText from recursing.
        if (updating) {
            previousText = newText;
            updating = false;
            return;
        }

        // Growth means a character was added. Example with mask ##/##: previous 12, field 12/3
        // strips to 123, which is longer, so the field is rewritten as 12/3; deleting back to 12/
        // strips to 12, so 12/ is kept as typed.
        if (newText.length() > previousText.length()) {
            finalText = MaskUtils.applyMask(mask, newText);
        } else {
            finalText = charSequence1.toString();
        }

        updating = true;
        editText.setText(finalText);
        // setText resets the cursor, so it is moved to the end; after an edit in the middle of the
        // field the cursor therefore ends up at the end.
        editText.setSelection(finalText.length());

    }
}
