package com.garlano.mytuner_podcasts_android.util.view_ext

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view as tall as it is wide, for the cells of the home and onboarding grids.
 */
class GridSquareImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // super runs first so measuredWidth is known. The height becomes the width whatever the
        // height spec.
        setMeasuredDimension(measuredWidth, measuredWidth)
    }
}
