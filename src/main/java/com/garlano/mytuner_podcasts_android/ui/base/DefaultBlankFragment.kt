/*
 * Shows a single message in a blank layout. The text is read from the fragment arguments in
 * onCreate and written into a TextView when the view is created. The fragment keeps its own view
 * cache and clears it when its view is destroyed.
 */
package com.garlano.mytuner_podcasts_android.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.R.id as ViewIds

@Suppress("EmptyClassBlock", "TooGenericExceptionCaught", "WildcardImport")
class DefaultBlankFragment : BaseFragment() {

    private var message = ""
    private var cachedViews: HashMap<*, *>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Missing arguments or a missing key leave message as the empty string, so the
            // TextView simply shows nothing.
            message = it.getString(
                "com.garlano.mytuner_podcasts_android.ui.base.default_black_fragment.EXTRA_DEFAULT_BLACK_FRAGMENT_MESSAGE",
                ""
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_default_blank, container, false)
        val messageView = view.findViewById<TextView>(ViewIds.tv_message_default_blank_fragment)
        messageView.text = message
        return view
    }

    override fun clearCachedViews() {
        cachedViews?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }


    companion object {
        val TAG: String = DefaultBlankFragment::class.java.simpleName
    }
}
