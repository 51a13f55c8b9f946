package com.garlano.mytuner_podcasts_android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose height is its width times the ratio (1 by default: a square). The list
 * adapters set the ratio of an ad cell so that it is as tall as one content cell. Written in Java
 * so that callers can use both `ratio = x` and `setRatio(x)`.
 */
public class SquareRelativeLayout extends RelativeLayout {

    private float ratio = 1f;

    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        // Without a new layout pass the new ratio would not show.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming height spec is ignored. For example, width 300 at ratio 1.5 gives an exact
        // height of round(450) = 450.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(Math.round(width * ratio), MeasureSpec.EXACTLY));
    }
}
