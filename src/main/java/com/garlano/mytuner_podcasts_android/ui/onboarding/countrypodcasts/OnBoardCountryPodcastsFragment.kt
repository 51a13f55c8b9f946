/*
 * Hosts the first onboarding screen, made of two child fragments: a country list and a podcast
 * list, each in its own container. onCreate adds the children on a fresh start, onCreateView logs
 * the screen event and inflates the layout, and onActivityCreated fetches the activity-scoped
 * OnBoardingViewModel. It then observes that ViewModel's animation event to slide the podcasts
 * container in. notScrollingCountries slides the container back out, and both slides shift it
 * horizontally by its own width over 500 ms.
 */
package com.garlano.mytuner_podcasts_android.ui.onboarding.countrypodcasts

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.TranslateAnimation
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.garlano.mytuner_podcasts_android.MyTunerPodcastApp
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import com.garlano.mytuner_podcasts_android.ui.base.BaseFragment
import com.garlano.mytuner_podcasts_android.ui.onboarding.OnBoardingViewModel
import com.garlano.mytuner_podcasts_android.ui.onboarding.country.OnBoardingCountryListFragment
import com.garlano.mytuner_podcasts_android.ui.onboarding.steps.contry_podcasts.podcasts.OnBoardingPodcastsListFragment
import com.garlano.mytuner_podcasts_android.util.factories.ViewModelFactory
import com.garlano.mytuner_podcasts_android.util.event.Event

class OnBoardCountryPodcastsFragment : BaseFragment() {
    private lateinit var mCountryListFragment: OnBoardingCountryListFragment
    private lateinit var mCountryPodcastListFramgnet: OnBoardingPodcastsListFragment
    private lateinit var mBoardViewModel: OnBoardingViewModel
    /**
     * The view is looked up again on every access, and requireView throws if there is no fragment
     * view at that moment.
     */
    private val on_boarding_select_podcasts_container: View get() = requireView().findViewById(R.id.on_boarding_select_podcasts_container)

    companion object {
        fun newInstance(): OnBoardCountryPodcastsFragment {
            return OnBoardCountryPodcastsFragment()
        }
        @JvmField
        val TAG: String? = OnBoardCountryPodcastsFragment::class.simpleName
    }

    /**
     * Hides the container only when it is visible, so repeated calls don't replay the slide.
     */
    fun notScrollingCountries() {
        if (on_boarding_select_podcasts_container.visibility == View.VISIBLE) slideToLeft(on_boarding_select_podcasts_container)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        MainRepository.getInstance(MyTunerPodcastApp.getInstance()).logEvent("ONBOARDING_FIRST_SCREEN", null)
        return inflater.inflate(R.layout.fragment_on_board_subscribe_podcasts, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity = this.activity
        if (activity != null) {
            val application: Application = activity.application
            // Scoping the ViewModel to the activity lets it be shared with other fragments that
            // request it from the same activity.
            mBoardViewModel = ViewModelProviders.of(activity, ViewModelFactory.getInstance(application)).get(OnBoardingViewModel::class.java)
        } else throw Exception("Invalid Activity reference in fragment $TAG")

        // The event content is read with getContentIfNotHandled, and a null result skips the
        // block; only true slides the container in, while false does nothing.
        mBoardViewModel.countryTopPodcastFragmentAnimation.observe(this, Observer { event: Event<Boolean> ->
            event.getContentIfNotHandled()?.run {
                if (this) {
                    slideToRight(on_boarding_select_podcasts_container)
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // New child instances are created on every onCreate, but they are committed only when
        // there is no saved state. After recreation, the child fragment manager restores the
        // earlier children.
        mCountryListFragment = OnBoardingCountryListFragment.newInstance()
        mCountryPodcastListFramgnet = OnBoardingPodcastsListFragment.newInstance()

        // Each child goes into its container in a separate transaction, using replace with the
        // child's TAG.
        if (savedInstanceState == null) {
            var transaction: FragmentTransaction = childFragmentManager.beginTransaction()

            transaction.replace(R.id.on_boarding_select_country_container, mCountryListFragment, OnBoardingCountryListFragment.TAG)
            transaction.commit()

            transaction = childFragmentManager.beginTransaction()
            transaction.replace(R.id.on_boarding_select_podcasts_container, mCountryPodcastListFramgnet, OnBoardingPodcastsListFragment.TAG)
            transaction.commit()
        }
    }

    fun slideToRight(view: View) {
        // The view starts offset to the right by its width and moves back to its place. For
        // example, with width 300 it starts at x+300 and ends at x+0.
        val animation = TranslateAnimation(view.width.toFloat(), 0f, 0f, 0f)
        animation.duration = 500
        view.startAnimation(animation)
        // The visibility is set right after the animation starts, so the container shows while it
        // slides in.
        view.visibility = View.VISIBLE

    }

    fun slideToLeft(view: View) {
        // The view moves from its place to the right by its width, for example from 0 to 300 px.
        val animation = TranslateAnimation(0f, view.width.toFloat(), 0f, 0f)
        animation.duration = 500
        view.visibility = View.GONE
        view.startAnimation(animation)
    }

    fun scrollingCountries() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
