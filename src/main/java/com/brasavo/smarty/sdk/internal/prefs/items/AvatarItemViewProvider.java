package com.brasavo.smarty.sdk.internal.prefs.items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasavo.smarty.sdk.R;
import com.brasavo.smarty.sdk.Resource;
import com.brasavo.smarty.sdk.internal.utils.MaskedImageView;

/**
 * Avatar with a text below it.
 * Tapping on the avatar is passed to the data provider
 */
public class AvatarItemViewProvider implements ItemViewProvider {

    private DataProvider dataProvider;

    // Constructor
    public AvatarItemViewProvider(DataProvider dataProvider){
        this.dataProvider = dataProvider;
    }

    /**
     * What we should give to this item view provider
     */
    public static interface DataProvider{
        /**
         * The avatar image resource
         */
        Resource getAvatarResource();

        /**
         * The mask to apply on avatar
         */
        Drawable getAvatarMaskDrawable();

        /**
         * Text to display below the avatar
         */
        String getText();

        /**
         * Called when the user tapped on the avatar
         */
        void onClick(Context context, Runnable onDataChanged);
    }

    // Returns item type
    @Override
    public Type getItemViewType() {
        return Type.AVATAR;
    }

    // Returns item view
    @Override
    public View getItemView(int position, View convertView, final ViewGroup parent, final Runnable onDataSetChanged) {
        View view;
        // Avatar loading uses the parent's context; the click handler reads the context from the
        // row instead.
        final Context context = parent.getContext();
        ViewHolder viewHolder;
        if (convertView!=null){
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        else{
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.smarty_list_item_avatar, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.image = (MaskedImageView) view.findViewById(R.id.smarty__list_item_avatar__image);
            viewHolder.text = (TextView) view.findViewById(R.id.smarty__list_item_avatar__text);
            view.setTag(viewHolder);
        }

        // stay in touch of the view so we can use it later
        final View itemView = view;

        // The avatar is reloaded on every bind, so a recycled row does not keep an earlier avatar.
        // getAvatarResource must not return null.
        dataProvider.getAvatarResource().load(context).into(viewHolder.image);
        // The listener is replaced on each bind, so a click always runs the latest
        // onDataSetChanged runnable.
        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is taken from the row when it is clicked, not when it is bound.
                dataProvider.onClick(itemView.getContext(), onDataSetChanged);
            }
        });
        // The mask is set as the background of the image view, not as its image, and is reapplied
        // on every bind.
        viewHolder.image.setBackgroundDrawable(dataProvider.getAvatarMaskDrawable());

        viewHolder.text.setText(dataProvider.getText());
        return view;
    }

    /**
     * ViewHolder pattern that enables multiple view inflating with lower performance hit
     */
    private class ViewHolder{
        MaskedImageView image;
        TextView text;
    }
}
