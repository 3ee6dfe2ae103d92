package com.brasavo.smarty.sdk.internal.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A view whose baseline equals its layout height, so baseline alignment places its bottom edge on
 * the baseline.
 */
public class BaselineView extends View {

    public BaselineView(Context context) {
        super(context);
    }

    public BaselineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaselineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public BaselineView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public int getBaseline() {
        // Without layout params, as before attachment, the baseline is 0. MATCH_PARENT and
        // WRAP_CONTENT are negative constants, so for them the measured height is used.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null)
            return layoutParams.height >= 0 ? layoutParams.height : getMeasuredHeight();
        return 0;
    }
}
