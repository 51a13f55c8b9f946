/*
 * Dialog click listener that does nothing, for buttons needing no action.
 */
package com.garlano.mytuner_podcasts_android.ui

import android.content.DialogInterface

object NoOpClickListener: DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) { /* NoOp */ }
}
