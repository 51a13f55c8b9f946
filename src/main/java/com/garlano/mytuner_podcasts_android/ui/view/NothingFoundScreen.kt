package com.garlano.mytuner_podcasts_android.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.garlano.mytuner_podcasts_android.R

/**
 * The empty state of a list screen: a centred message ("Nothing found" unless the layout gives
 * one), shown over the list.
 */
class NothingFoundScreen(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    init {
        gravity = Gravity.CENTER
        // The super constructor has already applied the layout's text, so only an empty text is
        // replaced.
        if (text.isNullOrEmpty()) setText(R.string.nothing_found_lists)
    }
}
