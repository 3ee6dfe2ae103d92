/*
 * Builds one match-history list row from a DataProvider: a date line, a player list of varying
 * length and a duration line. getItemView reuses a recycled row through the ViewHolder in its tag.
 * It then syncs the players container with the provider's player list, rebinding existing child
 * rows, inflating extra ones, or hiding spare ones. Each player row comes from getPlayerRowView,
 * which also wires a click that reports the player's list position and the caller's callback back
 * to the same DataProvider.
 */
package com.brasavo.smarty.sdk.internal.prefs.items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasavo.smarty.sdk.R;
import com.brasavo.smarty.sdk.Resource;
import com.brasavo.smarty.sdk.internal.utils.AndroidUtils;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MatchHistoryItemViewProvider implements ItemViewProvider {

    private static final Logger logger = LoggerFactory.getLogger(MatchHistoryItemViewProvider.class);

    /**
     * The only data source. idx in getItemView only picks the background, so every row bound by
     * this instance shows the same provider's match.
     */
    private DataProvider dataProvider;

    public MatchHistoryItemViewProvider(final DataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    @Override
    public Type getItemViewType() {
        return Type.MATCH_HISTORY;
    }

    @Override
    public View getItemView(final int idx, View v, ViewGroup parent, final Runnable onDataSetChanged) {
        final Context context = parent.getContext();
        ViewHolder viewHolder = null;
        // A non-null view is expected to come from an earlier call here, so its tag holds a
        // ViewHolder. A view from another layout would fail this cast.
        if (v != null) {
            viewHolder = (ViewHolder) v.getTag();
        } else {

            v = LayoutInflater.from(context).inflate(R.layout.smarty_list_item_match, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.date = (TextView)v.findViewById(R.id.smarty__list_item_match__text_date);
            viewHolder.playersContainer = (LinearLayout)v.findViewById(R.id.smarty__list_item_match__container_players);

            viewHolder.duration = (TextView)v.findViewById(R.id.smarty__list_item_match__text_duration);

            v.setTag(viewHolder);
        }

        // Rows alternate backgrounds: positions 0, 2, 4 get the even drawable and 1, 3, 5 the odd
        // one.
        if (idx % 2 == 0) {
            v.setBackground(AndroidUtils.getDrawable(context, R.drawable.smarty_listview_bg_even, context.getTheme()));
        } else {
            v.setBackground(AndroidUtils.getDrawable(context, R.drawable.smarty_listview_bg_odd, context.getTheme()));
        }

        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());

        viewHolder.date.setText(df.format(dataProvider.getMatchDate()));

        List<PlayerItem> players = dataProvider.getPlayers();

        // Child rows survive recycling, so this is how many player rows already exist from an
        // earlier bind.
        int playerRowCount = viewHolder.playersContainer.getChildCount();

        // The loop runs to the larger count. With 3 players and 5 rows, rows 0-2 are rebound and
        // shown and rows 3-4 are hidden. With 4 players and 2 rows, rows 0-1 are rebound and rows
        // 2-3 are inflated and added.
        for (int i = 0; i < Math.max(players.size(), playerRowCount); i++) {
            if (i < players.size()) {

                final PlayerItem item = players.get(i);

                if (i < playerRowCount) {
                    final View vv = getPlayerRowView(i, item, viewHolder.playersContainer.getChildAt(i), viewHolder.playersContainer, dataProvider, onDataSetChanged);
                    // Made visible again because an earlier bind with fewer players may have set
                    // it to GONE.
                    vv.setVisibility(View.VISIBLE);

                } else {
                    View vv = getPlayerRowView(i, item, null, viewHolder.playersContainer, dataProvider, onDataSetChanged);
                    viewHolder.playersContainer.addView(vv);
                    vv.setVisibility(View.VISIBLE);
                }
            } else {
                if (i < playerRowCount) {
                    // Spare rows are hidden rather than removed, so a later bind with more players
                    // can reuse them.
                    viewHolder.playersContainer.getChildAt(i).setVisibility(View.GONE);
                }
            }
        }

        // Locale.US fixes only the "%s %s %s" pattern. The number itself uses the default-locale
        // NumberFormat, so 1234 becomes "1,234" in an English locale, placed between the label and
        // the seconds abbreviation.
        String durationText = String.format(Locale.US, "%s %s %s",
            context.getString(R.string.smarty__match_history__text_duration),
            NumberFormat.getInstance().format(dataProvider.getDuration()),
            context.getString(R.string.smarty__common__text_abbreviation_second)
        );

        viewHolder.duration.setText(durationText);

        return v;
    }


    /**
     * Follows the same recycle-or-inflate pattern as getItemView, using a PlayerViewHolder tag on
     * each player row.
     */
    public View getPlayerRowView(final int idx, final PlayerItem item, View v,
                                 ViewGroup parent, final DataProvider dataProvider, final Runnable onDataSetChanged) {
        final Context context = parent.getContext();
        PlayerViewHolder viewHolder = null;
        if (v != null) {
            viewHolder = (PlayerViewHolder) v.getTag();
        } else {

            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.smarty_list_item_match_player, parent, false);

            viewHolder = new PlayerViewHolder();

            viewHolder.avatar = (ImageView)v.findViewById(R.id.smarty__list_item_match_player__image_avatar);
            viewHolder.displayName = (TextView)v.findViewById(R.id.smarty__list_item_match_player__text_display_name);
            viewHolder.winnerFlag = (ImageView)v.findViewById(R.id.smarty__list_item_match_player__image_winner_flag);
            viewHolder.score = (TextView)v.findViewById(R.id.smarty__list_item_match_player__text_score);

            v.setTag(viewHolder);
        }

        final View row = v;

        // A new listener is set on every bind and replaces the old one, so a reused row reports
        // the index it holds now, not the one it held before.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataProvider.onPlayerItemClick(row.getContext(), idx, onDataSetChanged);
            }
        });

        // The avatar Resource loads its image into the view, and the mask drawable sits behind it
        // as the background.
        item.avatar.load(context).into(viewHolder.avatar);
        viewHolder.avatar.setBackgroundDrawable(item.avatarMask);
        viewHolder.displayName.setText(item.displayName);
        // INVISIBLE rather than GONE keeps the flag's space in the layout for players who did not
        // win.
        viewHolder.winnerFlag.setVisibility(item.winner ? View.VISIBLE : View.INVISIBLE);
        viewHolder.score.setText(NumberFormat.getInstance().format(item.score));

        return v;
    }


    /**
     * Caches the views looked up once at inflation, so rebinding skips findViewById.
     */
    private class ViewHolder {
        TextView date;
        LinearLayout playersContainer;

        TextView duration;
    }

    private class PlayerViewHolder {
        ImageView avatar;
        TextView displayName;
        ImageView winnerFlag;
        TextView score;
    }

    /**
     * One player's values, copied straight into a player row. The score gets default-locale digit
     * grouping.
     */
    public static class PlayerItem {
        public Resource avatar;
        public Drawable avatarMask;
        public String displayName;
        public boolean winner;
        public long score;
    }

    /**
     * Supplies a single match. onPlayerItemClick receives the tapped player's position in
     * getPlayers() and the callback that getItemView was given, passed through unchanged.
     */
    public interface DataProvider {
        Timestamp getMatchDate();
        Integer getDuration();


        List<PlayerItem> getPlayers();

        void onPlayerItemClick(Context context, int idx, Runnable onDataSetChanged);

    }

}
