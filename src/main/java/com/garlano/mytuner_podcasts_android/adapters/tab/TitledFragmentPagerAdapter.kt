/*
 * Serves fragment instances that were built elsewhere to a FragmentPagerAdapter by position, along
 * with a title for each one. getItem returns the stored instance rather than creating a new
 * fragment.
 */
package com.garlano.mytuner_podcasts_android.adapters.tab

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.garlano.mytuner_podcasts_android.ui.base.BaseFragment

class TitledFragmentPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

    private val fragments: ArrayList<BaseFragment> = arrayListOf()
    private val tabTitles: ArrayList<String> = arrayListOf()

    override fun getCount(): Int = fragments.size

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getPageTitle(position: Int): CharSequence? = tabTitles[position]

    /**
     * The title and fragment are appended together so their indices stay matched.
     */
    fun addFragment(title: String, frag: BaseFragment) {
        tabTitles.add(title)
        fragments.add(frag)
    }
}
