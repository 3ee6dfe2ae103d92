/*
 * Text view that shows the current user's display name. It builds a UserDisplayNameViewUpdater
 * once in init and starts or stops it with window attach and detach. In edit mode nothing is wired
 * up and the text from the layout is kept.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * This view display user's display name.
 */
public class UserDisplayNameView extends AppCompatTextView {

    private UserDisplayNameViewUpdater displayNameViewUpdater;

    public UserDisplayNameView(Context context) {
        super(context);
        init(context);
    }

    public UserDisplayNameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UserDisplayNameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (!isInEditMode()) {
            // Blank until the updater reaches READY and sets the name.
            setText("");

            final Smarty smarty = SmartyProvider.getInstance().getSmarty();

            displayNameViewUpdater = new UserDisplayNameViewUpdater(smarty, this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!isInEditMode()) {
            displayNameViewUpdater.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (!isInEditMode()) {
            displayNameViewUpdater.stop();
        }
    }
}
