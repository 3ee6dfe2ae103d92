/*
 * Binds a two-line list row, main text and subtext, from a DataProvider. It reuses a recycled view
 * through the ViewHolder in its tag and can show the subtext as masked password input.
 */
package com.brasavo.smarty.sdk.internal.prefs.items;

import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasavo.smarty.sdk.R;

public class TextWithSubtextItemViewProvider implements ItemViewProvider {

    /**
     * Read on every bind, so a setPassword change shows up the next time the row is bound.
     */
    private boolean isPassword;
    private DataProvider dataProvider;


    public TextWithSubtextItemViewProvider(boolean isPassword, DataProvider dataProvider) {
        this.isPassword = isPassword;
        this.dataProvider = dataProvider;
    }

    @Override
    public Type getItemViewType() {
        return Type.TEXT_WITH_SUBTEXT;
    }

    @Override
    public View getItemView(int idx, View v, ViewGroup parent, final Runnable onDataSetChanged) {
        Text2ItemViewHolder viewHolder = null;
        if (v != null) {
            viewHolder = (Text2ItemViewHolder) v.getTag();
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.smarty_list_item_text_with_subtext, parent, false);

            viewHolder = new Text2ItemViewHolder();
            viewHolder.textMain = (TextView)v.findViewById(R.id.smarty__list_item_text_with_subtext__text);
            viewHolder.textSub = (TextView)v.findViewById(R.id.smarty__list_item_text_with_subtext__subtext);

            v.setTag(viewHolder);
        }

        // Both branches set the input type because a recycled view may still carry the other mode.
        if (isPassword) {
            // The password variation only has effect when combined with the text class, hence the
            // OR of both flags.
            viewHolder.textSub.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        } else {
            viewHolder.textSub.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        viewHolder.textMain.setText(dataProvider.getText());
        viewHolder.textSub.setText(dataProvider.getSubtext());

        return v;
    }

    public boolean isPassword() {
        return isPassword;
    }

    public void setPassword(boolean password) {
        isPassword = password;
    }

    private class Text2ItemViewHolder {
        TextView textMain;
        TextView textSub;
    }

    /**
     * Both strings are fetched again on every bind, so the row always shows the provider's current
     * values.
     */
    public interface DataProvider {
        String getText();
        String getSubtext();
    }

}
