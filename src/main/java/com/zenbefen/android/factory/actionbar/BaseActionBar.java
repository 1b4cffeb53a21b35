/*
 * Abstract RelativeLayout that stores a bar height for subclasses, setting it in every constructor
 * from Util.toDip(45). Callers can read the height back, or set a new one, which also replaces the
 * view's layout parameters.
 */
package com.zenbefen.android.factory.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zenbefen.android.factory.util.Util;

public abstract class BaseActionBar extends RelativeLayout {

    public int barHeight;
    
    public BaseActionBar(Context context) {
        super(context);
        barHeight = Util.toDip(45);
    }

    public BaseActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        barHeight = Util.toDip(45);
    }

    public BaseActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        barHeight = Util.toDip(45);
    }

    public int getActionBarHeight() {
        return barHeight;
    }

    /**
     * Replaces any existing layout params with new full-width RelativeLayout params, so margins or
     * rules set earlier are dropped, and the field and the real height stay in step.
     */
    public void setActionBarHeight(int height) {
        this.barHeight = height;
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
    }
}
