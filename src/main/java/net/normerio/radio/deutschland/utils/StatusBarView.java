package net.normerio.radio.deutschland.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Fills the space behind the status bar, which the window lets the content draw under, so that
 * the themed background shows there.
 */
public class StatusBarView extends View {

    public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }
}
