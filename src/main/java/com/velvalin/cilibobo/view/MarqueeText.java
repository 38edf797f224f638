/*
 * Single-line text that scrolls endlessly.
 */
package com.velvalin.cilibobo.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯文字：单行，始终滚动
 */
public class MarqueeText extends TextView {

    public MarqueeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the scroll without limit.
        setMarqueeRepeatLimit(-1);
    }

    /**
     * TextView only runs a marquee while it has focus or is selected, so reporting focus keeps the
     * text scrolling without real focus.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
