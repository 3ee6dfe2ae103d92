/*
 * Supplies a divider row for the list: it reports the HORIZONTAL_LINE type and inflates the line
 * layout only when no recycled view is given, since the row shows no per-item data.
 */
package com.brasavo.smarty.sdk.internal.prefs.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brasavo.smarty.sdk.R;

/**
 * Horizontal line - used to separate sections
 */
public class HorizontalLineItemViewProvider implements ItemViewProvider {

    // Constructor
    public HorizontalLineItemViewProvider(){
    }

    // Returns item view type
    @Override
    public Type getItemViewType() {
        return Type.HORIZONTAL_LINE;
    }

    // Returns item view
    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, Runnable onDataSetChanged) {
        // A recycled view is returned untouched because there is nothing to rebind.
        if (convertView != null){
            return convertView;
        }
        else{
            // The parent supplies layout params, while attachToRoot is false because the list adds
            // the row itself.
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.smarty_list_item_horizontal_line, parent, false);
        }
    }
}
