/*
 * Switch with a helper that tints its thumb one solid color.
 */
package com.aldevio.android.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.ColorInt;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

public class TintableSwitch extends SwitchCompat {

    public TintableSwitch(Context context) {
        super(context);
    }

    public TintableSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TintableSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setThumbColor(@ColorInt int color) {
        // ColorStateList.valueOf yields the same color for every state, so checked, unchecked and
        // disabled thumbs all look alike.
        setThumbTintList(ColorStateList.valueOf(color));
    }
}
