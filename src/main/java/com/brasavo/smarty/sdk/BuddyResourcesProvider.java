/*
 * Resolves buddy status text and status images through the Context given at construction. A buddy
 * counts as online only when isOnline is true and userState is UserState.AVAILABLE, and every
 * other combination yields the offline string or image. Image ids are found by name at runtime:
 * the format smarty_status_%s_%s is filled with the size name and a suffix (online, offline, mask
 * or mask_alpha) and looked up as a drawable in the app package. Each Drawable method then turns
 * that id into a Drawable using the context's theme.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.brasavo.smarty.sdk.internal.utils.AndroidUtils;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class BuddyResourcesProvider {
//---------------------------------------------------------------------------------------------
// region Static Fields
//---------------------------------------------------------------------------------------------

    private static final String BUDDY_STATE_IMAGE_NAME_FORMAT = "smarty_status_%s_%s";

    private static final Logger logger = LoggerFactory.getLogger(BuddyResourcesProvider.class);

//---------------------------------------------------------------------------------------------
// endregion Static Fields
//---------------------------------------------------------------------------------------------

//---------------------------------------------------------------------------------------------
// region Fields
//---------------------------------------------------------------------------------------------

    private Context context;

//---------------------------------------------------------------------------------------------
// endregion Fields
//---------------------------------------------------------------------------------------------

//---------------------------------------------------------------------------------------------
// region Methods
//---------------------------------------------------------------------------------------------

    public BuddyResourcesProvider(Context context) {
        this.context = context;
    }

    /**
     * Returns the localized online or offline status text.
     */
    public String getStateName(boolean isOnline, UserState userState) {
        // A null userState fails the == check and selects the offline text.
        return isOnline && userState == UserState.AVAILABLE ?
                context.getString(R.string.smarty__buddies__text_status_online) :
                context.getString(R.string.smarty__buddies__text_status_offline);
    }

    public int getStateResId(boolean isOnline, UserState userState, ResourceSize size) {
        // Locale.US keeps the formatted name independent of the device locale, and a null size
        // throws NullPointerException at getName.
        String resourceName = (isOnline && userState == UserState.AVAILABLE) ?
                String.format(Locale.US, BUDDY_STATE_IMAGE_NAME_FORMAT, size.getName(), "online") :
                String.format(Locale.US, BUDDY_STATE_IMAGE_NAME_FORMAT, size.getName(), "offline");

        // getIdentifier returns 0 when no drawable with this name exists, so a missing size
        // variant comes back as 0 rather than as an exception.
        return context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
    }

    public Drawable getStateDrawable(boolean isOnline, UserState userState, ResourceSize size) {
        // Passes the context theme so that theme-dependent drawables resolve against it.
        return AndroidUtils.getDrawable(context, getStateResId(isOnline, userState, size), context.getTheme());
    }

    public int getStateAvatarMaskResId(ResourceSize size) {
        String resourceName = String.format(Locale.US, BUDDY_STATE_IMAGE_NAME_FORMAT, size.getName(), "mask");
        return context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
    }

    public Drawable getStateAvatarMaskDrawable(ResourceSize size) {
        return AndroidUtils.getDrawable(context, getStateAvatarMaskResId(size), context.getTheme());
    }

    public int getStateAvatarAlphaMaskResId(ResourceSize size) {
        // Same lookup as the mask, with the mask_alpha suffix; for example,
        // smarty_status_small_mask_alpha for a size named small.
        String resourceName = String.format(Locale.US, BUDDY_STATE_IMAGE_NAME_FORMAT, size.getName(), "mask_alpha");
        return context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
    }

    public Drawable getStateAvatarAlphaMaskDrawable(ResourceSize size) {
        return AndroidUtils.getDrawable(context, getStateAvatarAlphaMaskResId(size), context.getTheme());
    }

//---------------------------------------------------------------------------------------------
// endregion Methods
//---------------------------------------------------------------------------------------------
}
