/*
 * Builds a lookup table of camera deletion reasons, each carrying a numeric id and an Android
 * string resource for its message. Calling the no-argument constructor fills the shared static
 * map, so that map stays null until one such instance has been created, and each later call swaps
 * in a fresh map. The six-argument constructor creates the entries themselves and keeps only the
 * id and the message resource.
 */
package com.ellaren.model;

import com.ellaren.grupoft.R;

import java.util.HashMap;
import java.util.Map;

public class CameraDeletionReason {


    private int reasonId;
    private int messageResId;

    /**
     * Keyed by the same number passed as each entry's id, 1 through 13; shared by all instances
     * and reassigned, not merged, on each no-argument construction.
     */
    public static Map<Integer, CameraDeletionReason> reasons;

    /**
     * The instance built here holds reasonId 0 and messageResId 0; its job is to populate reasons.
     */
    public CameraDeletionReason() {
        reasons = new HashMap<>();
        reasons.put(1, new CameraDeletionReason(1, "CAMERA_DELETION_REASON_0", 14, 0,"", R.string.CAMERA_DELETION_REASON_0));
        reasons.put(2, new CameraDeletionReason(2, "CAMERA_DELETION_REASON_1", 1, 0,"", R.string.CAMERA_DELETION_REASON_1));
        reasons.put(3, new CameraDeletionReason(3, "CAMERA_DELETION_REASON_8", 10, 0,"", R.string.CAMERA_DELETION_REASON_8));
        reasons.put(4, new CameraDeletionReason(4, "CAMERA_DELETION_REASON_9", 11, 0,"", R.string.CAMERA_DELETION_REASON_9));
        reasons.put(5, new CameraDeletionReason(5, "CAMERA_DELETION_REASON_10", 12, 0,"", R.string.CAMERA_DELETION_REASON_10));
        reasons.put(6, new CameraDeletionReason(6, "CAMERA_DELETION_REASON_11", 13, 0,"", R.string.CAMERA_DELETION_REASON_11));
        reasons.put(7, new CameraDeletionReason(7, "CAMERA_DELETION_REASON_0", 9, 2,"CAMERA_DELETION_REASON_1", R.string.CAMERA_DELETION_REASON_0));
        reasons.put(8, new CameraDeletionReason(8, "CAMERA_DELETION_REASON_2", 8, 2,"CAMERA_DELETION_REASON_1", R.string.CAMERA_DELETION_REASON_2));
        reasons.put(9, new CameraDeletionReason(9, "CAMERA_DELETION_REASON_3", 3, 2,"CAMERA_DELETION_REASON_1", R.string.CAMERA_DELETION_REASON_3));
        reasons.put(10, new CameraDeletionReason(10, "CAMERA_DELETION_REASON_4", 4, 2,"CAMERA_DELETION_REASON_1", R.string.CAMERA_DELETION_REASON_4));
        reasons.put(11, new CameraDeletionReason(11, "CAMERA_DELETION_REASON_5", 5, 2,"CAMERA_DELETION_REASON_1", R.string.CAMERA_DELETION_REASON_5));
        reasons.put(12, new CameraDeletionReason(12, "CAMERA_DELETION_REASON_6", 6, 2,"CAMERA_DELETION_REASON_1", R.string.CAMERA_DELETION_REASON_6));
        reasons.put(13, new CameraDeletionReason(13, "CAMERA_DELETION_REASON_7", 7, 2,"CAMERA_DELETION_REASON_1", R.string.CAMERA_DELETION_REASON_7));
    }

    /**
     * Title, order, parent and parentTitle are accepted but not stored, so the getters reflect
     * only id and messageResId.
     */
    public CameraDeletionReason(int id, String title, int order, int parent, String parentTitle, int messageResId) {
        this.reasonId = id;
        this.messageResId = messageResId;
    }

    public int getReasonId() {
        return reasonId;
    }

    public int getMessageResId() {
        return messageResId;
    }
}
