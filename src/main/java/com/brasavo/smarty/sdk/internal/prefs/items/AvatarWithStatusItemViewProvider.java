package com.brasavo.smarty.sdk.internal.prefs.items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavo.smarty.sdk.R;
import com.brasavo.smarty.sdk.Resource;
import com.brasavo.smarty.sdk.internal.utils.MaskedImageView;

/**
 * User avatar with text below it and small status image
 */
public class AvatarWithStatusItemViewProvider implements ItemViewProvider {

    private DataProvider dataProvider;

    // Constructor
    public AvatarWithStatusItemViewProvider(DataProvider dataProvider){
        this.dataProvider = dataProvider;
    }

    /**
     * What we should give to this item view provider
     */
    public static interface DataProvider{

        /**
         * User avatar image resource
         */
        Resource getAvatarResource();

        /**
         * Avatar mask
         */
        Drawable getAvatarMaskDrawable();

        /**
         * Small status icon drawable
         */
        Drawable getStatusDrawable();

        /**
         * Text to display below avatar
         */
        String getText();

        /**
         * Called when the user clicked on the avatar
         */
        void onClick(Context context, Runnable onDataSetChanged);
    }

    // Returns item type
    @Override
    public Type getItemViewType() {
        // This returns AVATAR, the same constant AvatarItemViewProvider returns.
        return Type.AVATAR;
    }

    // Returns item view
    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, final Runnable onDataSetChanged) {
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
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.smarty_list_item_avatar_with_status, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.image = (MaskedImageView) view.findViewById(R.id.smarty__list_item_avatar_with_status__image);
            viewHolder.status = (ImageView) view.findViewById(R.id.smarty__list_item_avatar_with_status__status);
            viewHolder.text = (TextView) view.findViewById(R.id.smarty__list_item_avatar_with_status__text);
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
                dataProvider.onClick(itemView.getContext(), onDataSetChanged);
            }
        });
        // The mask goes on the image view's background and is reapplied on every bind.
        viewHolder.image.setBackgroundDrawable(dataProvider.getAvatarMaskDrawable());
        // The status icon is set on every bind; a null drawable leaves the status image empty.
        viewHolder.status.setImageDrawable(dataProvider.getStatusDrawable());
        viewHolder.text.setText(dataProvider.getText());
        return view;
    }

    /**
     * ViewHolder pattern that enables multiple view inflating with lower performance hit
     */
    private class ViewHolder{
        MaskedImageView image;
        ImageView status;
        TextView text;
    }
}
