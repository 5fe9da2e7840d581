package com.zhy.view.flowlayout;

/**
 * Styleable attribute ids of the flow layout and the
 * indices of each attribute within that array.
 * */
public final class b {

    public static final int[] a = {
            2130968638, 2130969105
    };

    private b() {}

    /* The following are attributes index of style array */
    public static final int b = 0;
    public static final int c = 1;
}
