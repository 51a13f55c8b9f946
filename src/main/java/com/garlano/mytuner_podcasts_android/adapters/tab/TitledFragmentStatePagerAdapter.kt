/*
 * Serves fragments that were built elsewhere, along with their titles, to a
 * FragmentStatePagerAdapter by position. Note that addFragment here takes the fragment first and
 * the title second, the reverse of the other titled adapter.
 */
package com.garlano.mytuner_podcasts_android.adapters.tab

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.garlano.mytuner_podcasts_android.ui.base.BaseFragment

class TitledFragmentStatePagerAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager) {

    private val fragments: ArrayList<BaseFragment> = arrayListOf()
    private val tabTitles: ArrayList<String> = arrayListOf()

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence? = tabTitles[position]

    /**
     * Both lists grow together, so the title at each position belongs to the fragment at the same
     * position.
     */
    fun addFragment(frag: BaseFragment, title: String) {
        fragments.add(frag)
        tabTitles.add(title)
    }
}
