/*
 * Binds a user header row from a DataProvider: a masked avatar, a status icon and two text lines.
 * Like the other providers, it inflates the layout once and then rebinds a recycled view through
 * the ViewHolder stored in its tag. Every field is rewritten on each bind, so no value from a
 * previous user can linger.
 */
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

public class UserInfoItemViewProvider implements ItemViewProvider {

    private DataProvider dataProvider;


    public UserInfoItemViewProvider(DataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    @Override
    public Type getItemViewType() {
        return Type.USER_INFO;
    }

    @Override
    public View getItemView(int idx, View v, ViewGroup parent, final Runnable onDataSetChanged) {
        Context context = parent.getContext();
        ViewHolder viewHolder = null;
        // A non-null view must come from an earlier call here, since its tag is cast to this
        // class's ViewHolder.
        if (v != null) {
            viewHolder = (ViewHolder) v.getTag();
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.smarty_list_item_user_info, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.avatar = (MaskedImageView)v.findViewById(R.id.smarty__list_item_user_info__avatar);
            viewHolder.status = (ImageView)v.findViewById(R.id.smarty__list_item_user_info__status);
            viewHolder.text = (TextView)v.findViewById(R.id.smarty__list_item_user_info__text_name);
            viewHolder.textStatus = (TextView)v.findViewById(R.id.smarty__list_item_user_info__text_status);

            v.setTag(viewHolder);
        }

        // The avatar Resource is loaded into the MaskedImageView on each bind, and the mask
        // drawable goes behind it as the background.
        dataProvider.getAvatarResource().load(context).into(viewHolder.avatar);
        viewHolder.avatar.setBackgroundDrawable(dataProvider.getAvatarMaskDrawable());
        // The status icon is replaced every time, so a recycled row never keeps another user's
        // status.
        viewHolder.status.setImageDrawable(dataProvider.getStatusDrawable());
        viewHolder.text.setText(dataProvider.getDisplayName());
        // The view field named textStatus receives getName(), while the main text line receives
        // getDisplayName().
        viewHolder.textStatus.setText(dataProvider.getName());

        return v;
    }

    private class ViewHolder {
        MaskedImageView avatar;
        ImageView status;
        TextView text;
        TextView textStatus;
    }

    /**
     * Callers supply all five values. None of them is cached here, so each bind reads them fresh.
     */
    public interface DataProvider {
        Resource getAvatarResource();
        Drawable getAvatarMaskDrawable();
        Drawable getStatusDrawable();
        String getDisplayName();
        String getName();
    }

}
