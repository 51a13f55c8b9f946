package com.garlano.mytuner_podcasts_android.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The empty state of a list screen: the message its layout gives, shown over the list.
 */
class NothingFoundScreen(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)
