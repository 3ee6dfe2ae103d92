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

/**
 * Buddy list item - small avatar on the left, buddy name next to it and small status image
 */
public class BuddyItemViewProvider implements ItemViewProvider {

    private DataProvider dataProvider;

    // Constructor
    public BuddyItemViewProvider(DataProvider dataProvider){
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
         * The buddy user name
         */
        String getName();

        /**
         * The buddy user status
         */
        String getStatusText();



    }

    // Returns item type
    @Override
    public Type getItemViewType() {
        return Type.BUDDY;
    }

    // Returns item view
    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, final Runnable onDataSetChanged) {
        View view;
        // The avatar is loaded with the parent's context.
        final Context context = parent.getContext();
        ViewHolder viewHolder;
        if (convertView!=null){
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        else{
            // The row has four views: avatar, status icon, name and status text.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.smarty_list_item_buddy, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.avatar = (ImageView) view.findViewById(R.id.smarty__list_item_buddy__avatar);
            viewHolder.status = (ImageView) view.findViewById(R.id.smarty__list_item_buddy__status);
            viewHolder.text = (TextView) view.findViewById(R.id.smarty__list_item_buddy__text_name);
            viewHolder.textStatus = (TextView) view.findViewById(R.id.smarty__list_item_buddy__text_status);
            view.setTag(viewHolder);
        }


        // This row has no click listener, unlike the avatar rows. The avatar is reloaded on every
        // bind.
        dataProvider.getAvatarResource().load(context).into(viewHolder.avatar);
        // The mask goes on the avatar's background, not its image.
        viewHolder.avatar.setBackgroundDrawable(dataProvider.getAvatarMaskDrawable());
        // The status icon and the status text come from separate provider methods, which are set
        // independently.
        viewHolder.status.setImageDrawable(dataProvider.getStatusDrawable());
        viewHolder.text.setText(dataProvider.getName());
        // Every field is rewritten on each bind, so a recycled row shows only the current buddy.
        viewHolder.textStatus.setText(dataProvider.getStatusText());
        return view;
    }

    /**
     * ViewHolder pattern that enables multiple view inflating with lower performance hit
     */
    private class ViewHolder{
        ImageView avatar;
        ImageView status;
        TextView text;
        TextView textStatus;
    }
}
