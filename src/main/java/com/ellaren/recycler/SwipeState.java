/*
 * Says which side's button of a swiped row is revealed, if any.
 */
package com.ellaren.recycler;

enum SwipeState {
    GONE,
    LEFT_VISIBLE,
    RIGHT_VISIBLE
}
