package com.brasavo.smarty.sdk.internal.prefs.items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavo.smarty.sdk.R;

/**
 * Image with text on the right of it, text below it and button next to it
 */
public class ImageWithTextWithSubtextItemViewProvider implements ItemViewProvider {

    /**
     * This flag is mutable through setPassword and is read on every bind. A change shows only when
     * the row is drawn again.
     */
    private boolean isPassword;
    private DataProvider dataProvider;

    // Constructor
    public ImageWithTextWithSubtextItemViewProvider(boolean isPassword, DataProvider dataProvider){
        this.isPassword = isPassword;
        this.dataProvider = dataProvider;
    }

    /**
     * What we should give to this item view provider
     */
    public static interface DataProvider{
        /**
         * Image to display
         */
        Drawable getImageDrawable();

        /**
         * Text to display on the right of image
         */
        String getText();

        /**
         * Text to display below the text
         */
        String getSubtext();


        /**
         * Text to display on the button
         */
        String getButtonText();

        /**
         * Callback for when you click on button
         */
        void onClick(Context context, Runnable onDataSetChanged);
    }

    // Returns item type
    @Override
    public Type getItemViewType() {
        return Type.IMAGE_TEXT_WITH_SUBTEXT;
    }

    // Returns item view
    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, final Runnable onDataSetChanged) {
        View view;
        Text2ItemViewHolder viewHolder;
        if (convertView!=null){
            view = convertView;
            viewHolder = (Text2ItemViewHolder) view.getTag();
        }
        else{
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.smarty_list_item_image_with_text_with_subtext, parent, false);
            viewHolder = new Text2ItemViewHolder();
            viewHolder.image = (ImageView) view.findViewById(R.id.smarty__list_item_image_with_text_with_subtext__image);
            viewHolder.textMain = (TextView) view.findViewById(R.id.smarty__list_item_image_with_text_with_subtext__text);
            viewHolder.textSub = (TextView) view.findViewById(R.id.smarty__list_item_image_with_text_with_subtext__subtext);
            viewHolder.button = (Button) view.findViewById(R.id.smarty__list_item_image_with_text_with_subtext__button);
            view.setTag(viewHolder);
        }

        // The input type is set on every bind because a recycled row may carry the other mode. The
        // password variation makes the subtext display masked.
        if (isPassword){
            viewHolder.textSub.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        else{
            viewHolder.textSub.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        // stay in touch of the view so we can use it later
        final View itemView = view;

        // Every field is rewritten on each bind, so a recycled row shows only the current item.
        viewHolder.image.setImageDrawable(dataProvider.getImageDrawable());
        viewHolder.textMain.setText(dataProvider.getText());
        viewHolder.textSub.setText(dataProvider.getSubtext());
        viewHolder.button.setText(dataProvider.getButtonText());
        // The listener is replaced on each bind and passes the latest onDataSetChanged to the
        // provider.
        viewHolder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataProvider.onClick(itemView.getContext(), onDataSetChanged);
            }
        });
        return view;
    }

    public boolean isPassword() {
        return isPassword;
    }

    /**
     * Rows already on screen are not refreshed here; the new mode applies from the next
     * getItemView call.
     */
    public void setPassword(boolean isPassword){
        this.isPassword = isPassword;
    }

    /**
     * ViewHolder pattern that enables multiple view inflating with lower performance hit
     */
    private class Text2ItemViewHolder{
        ImageView image;
        TextView textMain;
        TextView textSub;
        Button button;
    }
}
