/*
 * Helpers that choose the drawable loader by API level and find a fragment's host of a given type.
 */
package com.brasavo.smarty.sdk.internal.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.fragment.app.Fragment;

public class AndroidUtils {

    /**
     * On API 21 and up the theme is passed through. Below that, the theme argument is ignored.
     */
    public static Drawable getDrawable(Context context, int resId, Resources.Theme theme) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getDrawableApi21(context, resId, theme);
        } else {
            return getDrawableOld(context, resId, theme);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Drawable getDrawableApi21(Context context, int resId, Resources.Theme theme) {
        return context.getResources().getDrawable(resId, theme);
    }

    private static Drawable getDrawableOld(Context context, int resId, Resources.Theme theme) {
        return context.getResources().getDrawable(resId);
    }

    /**
     * The parent fragment wins over the activity when both match. Null is returned when neither is
     * an instance, including when both are null.
     */
    public static <T> T getFragmentParent(Fragment fragment, Class<T> clazz) {
        if (clazz.isInstance(fragment.getParentFragment())) {
            return (T) fragment.getParentFragment();
        } else if (clazz.isInstance(fragment.getActivity())) {
            return (T) fragment.getActivity();
        } else {
            return null;
        }
    }
}
