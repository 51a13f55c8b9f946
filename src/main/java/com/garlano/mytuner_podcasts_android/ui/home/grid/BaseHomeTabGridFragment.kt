package com.garlano.mytuner_podcasts_android.ui.home.grid

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.ui.base.BaseFragment

/**
 * A home tab's grid (podcasts or episodes): it inflates the grid layout and keeps the tab's key,
 * also in the arguments, where the subclasses read it back when they are recreated.
 */
abstract class BaseHomeTabGridFragment : BaseFragment() {

    /**
     * This field may go unset after recreation. Subclasses read the key back from the arguments
     * and set it with initTabKey.
     */
    var homeTabKey: String? = null

    fun getTabKey(): String? = homeTabKey

    /**
     * This sets the field and writes the key into the arguments, keeping any existing ones. Like
     * any setArguments call, it must happen before the fragment's state is saved.
     */
    fun setTabKey(tabKey: String?) {
        homeTabKey = tabKey
        arguments = (arguments ?: Bundle()).apply { putString(EXTRA_HOME_TAB_GRID_FRAGMENT_TAB_KEY, tabKey) }
    }

    /**
     * This sets only the field and leaves the arguments alone, for restoring a key read back from
     * them.
     */
    fun initTabKey(tabKey: String?) {
        homeTabKey = tabKey
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home_tab_grid, container, false)
    }

    companion object {
        private const val EXTRA_HOME_TAB_GRID_FRAGMENT_TAB_KEY =
            "com.garlano.mytuner_podcasts_android.ui.home.grid_fragment.EXTRA_HOME_TAB_GRID_FRAGMENT_TAB_KEY"
    }
}
