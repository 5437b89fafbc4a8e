// Stand-in for the relative-popup-window library (not served): a PopupWindow that places itself
// against an anchor view.
package com.labo.kaji.relativepopupwindow;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

public class RelativePopupWindow extends PopupWindow {

    public RelativePopupWindow(Context context) {
        super(context);
    }

    /**
     * vertPos: 0 centred on the anchor, 1 above it, 2 below it; horizPos: 0 centred, 1 to its
     * left, 2 to its right.
     */
    public void showOnAnchor(View anchor, int vertPos, int horizPos) {
        View content = getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        int[] xOffsets = {(anchor.getWidth() - width) / 2, -width, anchor.getWidth()};
        int[] yOffsets = {-(anchor.getHeight() + height) / 2, -(anchor.getHeight() + height), 0};
        showAsDropDown(anchor, xOffsets[horizPos], yOffsets[vertPos]);
    }
}
