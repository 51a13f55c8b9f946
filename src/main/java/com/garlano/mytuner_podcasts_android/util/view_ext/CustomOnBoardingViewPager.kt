package com.garlano.mytuner_podcasts_android.util.view_ext

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/**
 * The onboarding steps' pager; pages change by swipe or by the Back and Next buttons.
 */
class CustomOnBoardingViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs)
