package com.brasavo.smarty.sdk.internal.prefs.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brasavo.smarty.sdk.R;

/**
 * Provides button item view
 */
public class Button2ItemViewProvider implements ItemViewProvider {

    private DataProvider dataProvider;

    // Constructor
    public Button2ItemViewProvider(DataProvider dataProvider){
        this.dataProvider = dataProvider;
    }

    /**
     * What we should give to this item view provider
     */
    public static interface DataProvider{
        // Text to display on button
        String getText();

        // Is button enabled
        boolean isEnabled();

        // Called when button is clicked
        void onClick(Context context);
    }

    // Returns item type
    @Override
    public Type getItemViewType() {
        return Type.BUTTON2;
    }

    // Returns item view
    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, Runnable onDataSetChanged) {
        View view;
        Button2ItemViewHolder viewHolder;
        if (convertView!=null){
            view = convertView;
            viewHolder = (Button2ItemViewHolder) view.getTag();
        }
        else{
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.smarty_list_item_button2, parent, false);
            viewHolder = new Button2ItemViewHolder();
            // The holder class is specific to this provider, and recycled views are expected to
            // carry it in their tag.
            viewHolder.buttonMain = (Button) view.findViewById(R.id.smarty__list_item_button2__button);
            view.setTag(viewHolder);
        }

        // The enabled state is set on every bind, so a row recycled from a disabled button does
        // not stay disabled.
        viewHolder.buttonMain.setEnabled(dataProvider.isEnabled());
        viewHolder.buttonMain.setText(dataProvider.getText());
        // The listener is replaced on each bind, so the click goes to this provider's data.
        viewHolder.buttonMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is taken from the clicked button itself.
                dataProvider.onClick(v.getContext());
            }
        });
        return view;
    }

    /**
     * ViewHolder pattern that enables multiple view inflating with lower performance hit
     */
    private class Button2ItemViewHolder{
        Button buttonMain;
    }
}
