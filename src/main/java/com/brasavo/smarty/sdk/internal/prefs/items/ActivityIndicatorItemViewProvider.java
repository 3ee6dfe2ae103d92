package com.brasavo.smarty.sdk.internal.prefs.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasavo.smarty.sdk.R;

/**
 * Just an activity indicator with a text
 */
public class ActivityIndicatorItemViewProvider implements ItemViewProvider {

    /**
     * The text is read again on every getItemView call, so a changed text shows on the next
     * redraw.
     */
    private DataProvider dataProvider;

    // Constructor
    public ActivityIndicatorItemViewProvider(DataProvider dataProvider){
        this.dataProvider = dataProvider;
    }

    /**
     * What we should give to this item view provider
     */
    public static interface DataProvider{
        // The text to show on the activity indicator
        String getText();
    }

    // Returns item type
    @Override
    public Type getItemViewType() {
        return Type.ACTIVITY_INDICATOR;
    }

    // Returns item view
    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, Runnable collectionDataSetChanged) {
        View view;
        ViewHolder viewHolder;
        // A recycled view carries the ViewHolder stored in its tag when it was inflated below, and
        // the cast relies on that.
        if (convertView!=null){
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        else{
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.smarty_list_item_activity_indicator, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.text = (TextView) view.findViewById(R.id.smarty__list_item_activity_indicator__text);
            view.setTag(viewHolder);
        }

        // The text is set on both paths, so a recycled row never keeps the text it had before.
        viewHolder.text.setText(dataProvider.getText());
        return view;
    }

    /**
     * ViewHolder pattern that enables multiple view inflating with lower performance hit
     */
    private class ViewHolder{
        TextView text;
    }
}
