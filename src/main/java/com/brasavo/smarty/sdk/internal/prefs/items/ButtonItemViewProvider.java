package com.brasavo.smarty.sdk.internal.prefs.items;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Provides button item view
 */
public class ButtonItemViewProvider implements ItemViewProvider {

    private DataProvider dataProvider;

    // Constructor
    public ButtonItemViewProvider(DataProvider dataProvider){
        this.dataProvider = dataProvider;
    }

    /**
     * What we should give to this item view provider
     */
    public static interface DataProvider{
        // Text to display on the button
        String getText();
    }

    // Returns item view type
    @Override
    public Type getItemViewType() {
        return Type.BUTTON;
    }

    // Returns item view
    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, Runnable onDataSetChanged) {
        View view;
        ButtonItemViewHolder viewHolder;
        if (convertView!=null){
            view = convertView;
            viewHolder = (ButtonItemViewHolder) view.getTag();
        }
        else{
            // The platform's simple_list_item_1 row is used, and its single text view acts as the
            // button label.
            view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            viewHolder = new ButtonItemViewHolder();
            viewHolder.text = (TextView) view.findViewById(android.R.id.text1);
            view.setTag(viewHolder);

            // Gravity is set only when the row is inflated. Recycled rows keep it because nothing
            // here changes it afterwards.
            viewHolder.text.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

        }

        // The label is set on both paths, so recycled rows show the current text.
        viewHolder.text.setText(dataProvider.getText());
        return view;
    }

    /**
     * ViewHolder pattern that enables multiple view inflating with lower performance hit
     */
    private class ButtonItemViewHolder{
        TextView text;
    }
}
