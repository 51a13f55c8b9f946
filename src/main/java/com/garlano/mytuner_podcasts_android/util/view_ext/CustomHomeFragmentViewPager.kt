/*
 * Reports drags that push past the first or last page to an OnSwipeOutListener, then leaves
 * interception to ViewPager. Touch-down stores the starting x, and each move compares the current
 * x with it and checks the current page.
 */
package com.garlano.mytuner_podcasts_android.util.view_ext

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class CustomHomeFragmentViewPager : ViewPager {

    private var startDragX = 0f
    /**
     * Must be set through setOnSwipeOutListener before the first move, or the lateinit access
     * throws.
     */
    private lateinit var listener: OnSwipeOutListener

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> startDragX = x
            // Runs on every move event, so the listener can be called many times in one drag.
            MotionEvent.ACTION_MOVE -> {
                Log.d("action", "action move")
                // Report dragging past the first or the last page
                if (startDragX < x && currentItem == 0) {
                    listener.onSwipeOutFirst()
                } else if (startDragX > x && currentItem == adapter!!.count - 1) {
                    listener.onSwipeOutLast()
                }
            }
        }
        return super.onInterceptTouchEvent(event)
    }

    interface OnSwipeOutListener {
        fun onSwipeOutFirst()
        fun onSwipeOutLast()
    }

    fun setOnSwipeOutListener(listener: OnSwipeOutListener) {
        this.listener = listener
    }

}
