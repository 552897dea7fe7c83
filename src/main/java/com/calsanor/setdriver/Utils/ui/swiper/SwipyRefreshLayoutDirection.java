/*
 * Pull-to-refresh directions with integer codes; getFromInt maps a code back, so 1 gives BOTTOM
 * and any unknown code, such as 5, falls back to BOTH.
 */
package com.calsanor.setdriver.Utils.ui.swiper;

public enum SwipyRefreshLayoutDirection {

    TOP(0),
    BOTTOM(1),
    BOTH(2);

    private int mValue;

    SwipyRefreshLayoutDirection(int value) {
        this.mValue = value;
    }

    public static SwipyRefreshLayoutDirection getFromInt(int value) {

        for (SwipyRefreshLayoutDirection direction: SwipyRefreshLayoutDirection.values()){
            if (direction.mValue == value){
                return direction;
            }
        }

        return BOTH;
    }
}
