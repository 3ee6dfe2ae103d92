package com.brasavo.smarty.sdk.internal.prefs.items;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavo.smarty.sdk.R;
import com.brasavo.smarty.sdk.Resource;

import java.text.NumberFormat;

/**
 * Leader list item - rank on the left, then a small avatar with name next to it and score on the right
 */
public class LeaderItemViewProvider implements ItemViewProvider {

    private DataProvider dataProvider;

    // Constructor
    public LeaderItemViewProvider(DataProvider dataProvider){
        this.dataProvider = dataProvider;
    }

    /**
     * What we should give to this item view provider
     */
    public static interface DataProvider{

        /**
         * Returns the rank
         */
        int getRank();

        /**
         * Is the rank value in Percent
         */
        boolean isRankInPercent();

        /**
         * User avatar image resource
         */
        Resource getAvatarResource();

        /**
         * Avatar mask
         */
        Drawable getAvatarMaskDrawable();

        /**
         * Leader name
         */
        String getName();

        /**
         * The leader score
         */
        long getScore();

        /**
         * Sometimes leader item may be highlighted in bold
         */
        boolean isHighlighted();

        /**
         * Called when the user clicked on the item
         */
        void onClick(Context context, Runnable onDataSetChanged);
    }

    // Returns item type
    @Override
    public Type getItemViewType() {
        return Type.LEADER;
    }

    // Returns item view
    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, final Runnable onDataSetChanged) {
        View view;
        // The avatar is loaded with the parent's context; the click handler uses the clicked
        // view's context.
        final Context context = parent.getContext();
        ViewHolder viewHolder;
        if (convertView!=null){
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        else{
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.smarty_list_item_leader, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.rank = (TextView) view.findViewById(R.id.smarty__list_item_leader__text_rank);
            viewHolder.avatar = (ImageView) view.findViewById(R.id.smarty__list_item_leader__image_avatar);
            viewHolder.name = (TextView) view.findViewById(R.id.smarty__list_item_leader__text_name);
            viewHolder.score = (TextView) view.findViewById(R.id.smarty__list_item_leader__text_score);
            view.setTag(viewHolder);
        }

        // The whole row is clickable, and the listener is replaced on each bind so it uses the
        // latest onDataSetChanged.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataProvider.onClick(v.getContext(), onDataSetChanged);
            }
        });
        // All three typefaces are set on every bind, so a recycled highlighted row returns to
        // normal. A null family keeps the default typeface with the given style.
        viewHolder.rank.setTypeface(null, dataProvider.isHighlighted() ? Typeface.BOLD : Typeface.NORMAL);
        viewHolder.name.setTypeface(null, dataProvider.isHighlighted() ? Typeface.BOLD : Typeface.NORMAL);
        viewHolder.score.setTypeface(null, dataProvider.isHighlighted() ? Typeface.BOLD : Typeface.NORMAL);
        // A plain rank is formatted with locale grouping, so 12345 shows as "12,345" in a US
        // English locale. A percent rank is passed instead as the argument of the rank-top string
        // resource.
        if (dataProvider.isRankInPercent() == false) {
            // rank
            viewHolder.rank.setText(NumberFormat.getInstance().format(dataProvider.getRank()));
        } else {
            viewHolder.rank.setText(view.getContext().getString(R.string.smarty__leaderboard__text_rank_top,dataProvider.getRank()));
        }
        // avatar
        dataProvider.getAvatarResource().load(context).into(viewHolder.avatar);
        // The mask goes on the avatar's background, not its image. The score below is a long
        // formatted like the rank, so 1234567 shows as "1,234,567" in a US English locale.
        viewHolder.avatar.setBackgroundDrawable(dataProvider.getAvatarMaskDrawable());
        // name
        viewHolder.name.setText(dataProvider.getName());
        // score
        viewHolder.score.setText(NumberFormat.getInstance().format(dataProvider.getScore()));
        return view;
    }

    /**
     * ViewHolder pattern that enables multiple view inflating with lower performance hit
     */
    private class ViewHolder{
        TextView rank;
        ImageView avatar;
        TextView name;
        TextView score;
    }
}
