package com.brasavo.smarty.sdk.internal.prefs.items;

import android.view.View;
import android.view.ViewGroup;

/* Builds list items view
*/
public interface ItemViewProvider {

    /**
     * List items types
     */
    public enum Type{
        /**
         * A provider reports one constant. Different providers may share one, as both avatar
         * providers return AVATAR.
         */
        AVATAR,
        TEXT_WITH_SUBTEXT,
        IMAGE_TEXT_WITH_SUBTEXT,
        BUTTON,
        BUTTON2,
        HORIZONTAL_LINE,
        ACTIVITY_INDICATOR,
        LEADER,
        LEADER_GAP,
        MATCH_HISTORY,
        BUDDY,
        USER_INFO
    }

    /**
     * The item type, according to which we calculate view type
     */
    public Type getItemViewType();

    /**
     * Returns the item view
     * @param convertView view that is passed from previous call to the same provider
     * @param onDataSetChanged You can call onDataSetChanged.run() in case a change occurred in items data
     */
    public View getItemView(int position, View convertView, ViewGroup parent, Runnable onDataSetChanged);

}
