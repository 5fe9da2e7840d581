package com.ellaren;

import com.ellaren.grupoft.R;

/**
 * Attribute arrays of the custom views, in the order their readers index them (res/values/settings.xml).
 */
public class AttrIds {

    public static final int[] leBubbleTextView = R.styleable.LeBubbleTextView;

    public static final int[] recordButton = R.styleable.RecordButton;
}
