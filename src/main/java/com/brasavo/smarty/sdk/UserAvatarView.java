/*
 * Shows the current user's avatar with a status badge on top. It inflates a layout into itself and
 * gives the avatar image and the status image to two updaters that follow the shared Smarty
 * instance. The updaters are built once in init, outside edit mode only, then started when the
 * view is attached to a window and stopped when it is detached, so they listen for events only
 * while attached. A click switches the current user's own state between AVAILABLE and INVISIBLE.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brasavo.smarty.sdk.internal.utils.MaskedImageView;

/**
 * This view displays user's avatar together with an image of the user's status.
 * Clicking the view toggles current user's state between available and invisible.
 */
public class UserAvatarView extends FrameLayout {

    /**
     * Both updaters stay null in edit mode, which is why the attach and detach hooks check
     * isInEditMode before using them.
     */
    private UserAvatarViewImageUpdater imageUpdater;
    private UserAvatarViewStatusUpdater statusUpdater;

    public UserAvatarView(Context context) {
        super(context);
        init(context);
    }

    public UserAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UserAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public UserAvatarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(final Context context) {
        ResourceSize size = ResourceSize.SMALL;

        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the inflated children become children of this FrameLayout and
        // the findViewById lookups below can find them.
        inflater.inflate(R.layout.smarty_view_avatar, this, true);

        MaskedImageView imageAvatar = (MaskedImageView) findViewById(R.id.smarty__view_avatar__image_avatar);
        ImageView imageStatus = (ImageView) findViewById(R.id.smarty__view_avatar__image_status);

        if (!isInEditMode()) {
            // Clears any image from the layout so nothing stale shows before the updaters set the
            // placeholder and status images on start.
            imageAvatar.setImageBitmap(null);
            imageStatus.setImageBitmap(null);

            final Smarty smarty = SmartyProvider.getInstance().getSmarty();

            imageUpdater = new UserAvatarViewImageUpdater(size, smarty, imageAvatar);
            statusUpdater = new UserAvatarViewStatusUpdater(size, smarty, imageStatus);

            ResourcesProvider resourcesProvider = new ResourcesProvider(context);
            Drawable background = resourcesProvider.getBuddyStateAvatarMaskDrawable(size);
            imageAvatar.setBackgroundDrawable(background);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are ignored until the buddy manager is READY, because getMySelf is
                    // read from it. Any state other than AVAILABLE or INVISIBLE is left unchanged.
                    if (smarty.getBuddyManager().getState().equals(BuddyManager.State.READY)) {

                        Buddy mySelf = smarty.getBuddyManager().getMySelf();

                        UserState state = mySelf.getState();

                        if (state == UserState.AVAILABLE)
                            mySelf.setState(UserState.INVISIBLE);
                        else if (state == UserState.INVISIBLE)
                            mySelf.setState(UserState.AVAILABLE);
                    }
                }
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!isInEditMode()) {
            // start works out the first state from the current connection and login, so the images
            // match the situation at the moment of attach.
            imageUpdater.start();
            statusUpdater.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (!isInEditMode()) {
            // Removing the listeners here keeps a detached view from being updated and lets the
            // same updaters start again on the next attach.
            imageUpdater.stop();
            statusUpdater.stop();
        }
    }
}
