/*
 * Runs a two-page onboarding flow in a pager, with a country page and then a genre page, plus
 * Back/Next buttons that step between the pages and, on the second page, submit the chosen country
 * and genres. The current page is kept in OnBoardingViewModel: the pager's page-change listener
 * writes it, and an observer reads it to relabel the buttons. OnBoardingSubmitDataViewModel does
 * the submission and reports loading state, error messages and a navigation event. That event
 * starts MainActivity in a fresh task and closes this screen. onCreate wires the listener and
 * observers before it requests countries and sets the first page.
 */
package com.garlano.mytuner_podcasts_android.ui.onboarding

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.R.id as ViewIds
import com.garlano.mytuner_podcasts_android.adapters.tab.TitledFragmentPagerAdapter
import com.garlano.mytuner_podcasts_android.data.AnalyticsTracker
import com.garlano.mytuner_podcasts_android.preferences.PreferencesHelper
import com.garlano.mytuner_podcasts_android.data.local.preferences.interfaces.SharedPreferencesHelperOnBoarding
import com.garlano.mytuner_podcasts_android.ui.MainActivity
import com.garlano.mytuner_podcasts_android.ui.onboarding.countrypodcasts.OnBoardCountryPodcastsFragment
import com.garlano.mytuner_podcasts_android.ui.onboarding.steps.genre.OnBoardSelectPodcastGenresFragment
import com.garlano.mytuner_podcasts_android.util.factories.ViewModelFactory
import com.garlano.mytuner_podcasts_android.util.view_ext.CustomOnBoardingViewPager
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout

/**
 * Besides handling clicks, the activity serves as the genre fragment's tab-change callback, so
 * that fragment can move the pager through changeTabToIndex.
 */
class OnboardingActivity : AppCompatActivity() , View.OnClickListener, OnBoardSelectPodcastGenresFragment.OnBoardingChangeTabInterface {
    companion object

    private lateinit var mOnBoardingViewModel: OnBoardingViewModel
    private lateinit var mSubmissionOnBoardingViewModel: OnBoardingSubmitDataViewModel
    private lateinit var mPrevBackButton: Button
    private lateinit var mNextSubButton: Button
    private lateinit var mSpinnerSubmissionOnboarding: ProgressBar
    private lateinit var mViewPager: CustomOnBoardingViewPager
    private lateinit var mviewPagerBottomTabLayout: TabLayout
    private lateinit var mOnBordingTabAdapter: TitledFragmentPagerAdapter
    private lateinit var fragment_country_podcasts: OnBoardCountryPodcastsFragment
    private lateinit var fragment_genres: OnBoardSelectPodcastGenresFragment

    /**
     * Only page selection matters here: the chosen index goes to the view model, and the button
     * observer in onCreate reacts to that value rather than to the pager itself.
     */
    val viewPagerChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
            // no-op
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            // no-op
        }

        override fun onPageSelected(position: Int) {
            mOnBoardingViewModel.setPagerPosition(position)
        }
    }

    /**
     * The page comes from the view model and counts as 0 when none is set. For example, Back on
     * page 1 goes to page 0 and Back on page 0 finishes the activity, while Next on page 0 goes to
     * page 1 and Next on page 1 submits.
     */
    override fun onClick(view: View?) {
        val currentTab =  mOnBoardingViewModel.pageSelectedViewPager.value ?: 0
        when (view?.id) {
            R.id.b_previous_back_on_boarding ->
                if (currentTab != 0) {
                    changeTabToIndex(currentTab - 1)
                }else {
                    finish()
                }

            R.id.b_next_submit_on_boarding -> {
                // This is the raw value, which may be null; null is not equal to 1, so it falls to
                // the else branch, where currentTab is 0 and the pager moves to page 1.
                val selectedTab = mOnBoardingViewModel.pageSelectedViewPager.value
                if (selectedTab == 1) {
                    // The country is whatever the view model holds right now and may be null,
                    // while the genres are read from the genre fragment at the moment of the
                    // click.
                    mSubmissionOnBoardingViewModel.submitOnBordingData(
                        mOnBoardingViewModel.countrySelected.value,
                        fragment_genres.getSelectedGenres()
                    )
                } else {
                    changeTabToIndex(currentTab + 1)
                }
            }
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_on_boarding)
        // The page observer below captures this helper and checks the onboarding flag again on
        // every page change.
        val preferenceHelper : SharedPreferencesHelperOnBoarding = PreferencesHelper.getInstance(application)

        mSpinnerSubmissionOnboarding = findViewById(ViewIds.spinner_activity_on_boarding)
        mPrevBackButton = findViewById(ViewIds.b_previous_back_on_boarding)

        mPrevBackButton.setOnClickListener(this)
        mNextSubButton = findViewById(ViewIds.b_next_submit_on_boarding)
        mNextSubButton.setOnClickListener(this)
        mViewPager = findViewById(ViewIds.vp_on_bording_viewpager)
        mviewPagerBottomTabLayout = findViewById(ViewIds.vp_on_bording_tab_layout)

        // Create viewmodel reference and shared
        mOnBoardingViewModel = ViewModelProviders.of(this, ViewModelFactory.getInstance(application)).get(OnBoardingViewModel::class.java)
        mSubmissionOnBoardingViewModel = ViewModelProviders.of(this, ViewModelFactory.getInstance(application)).get(OnBoardingSubmitDataViewModel::class.java)

        mOnBordingTabAdapter = TitledFragmentPagerAdapter(supportFragmentManager)
        mViewPager.adapter = mOnBordingTabAdapter
        // Any existing listeners are removed first, so that only viewPagerChangeListener reports
        // pages to the view model.
        mViewPager.clearOnPageChangeListeners()
        mViewPager.addOnPageChangeListener(viewPagerChangeListener)

        // 1. Inicializar y añadir Fragmentos
        fragment_country_podcasts = OnBoardCountryPodcastsFragment.newInstance()
        // After recreation the pager shows the restored genres page, so that is the one Submit reads.
        fragment_genres = supportFragmentManager.fragments.filterIsInstance<OnBoardSelectPodcastGenresFragment>().firstOrNull()
            ?: OnBoardSelectPodcastGenresFragment.newInstance()

        // The order of these calls sets the page indexes: country is page 0 and genres is page 1,
        // which matches the 0 and 1 cases in onClick and in the page observer.
        mOnBordingTabAdapter.addFragment("1", fragment_country_podcasts)
        mOnBordingTabAdapter.addFragment("2", fragment_genres)
        mOnBordingTabAdapter.notifyDataSetChanged()

        mviewPagerBottomTabLayout.setupWithViewPager(mViewPager)

        // Only positions 0 and 1 change the buttons; any other value, and null, leaves them as
        // they are.
        mOnBoardingViewModel.pageSelectedViewPager
            .observe(this, Observer { position ->
                if (position != null) {
                    when (position) {
                        0 -> {
                            // Back is hidden on the first page and shown on the second, but only
                            // while the onboarding flag is not set. Otherwise its
                            // visibility is left as it is and only the text changes.
                            if(!preferenceHelper.onBoardingFlagIsSet())mPrevBackButton.visibility = View.INVISIBLE
                            mPrevBackButton.text = getString(R.string.on_boarding_back_button)
                            mNextSubButton.text = getString(R.string.on_boarding_next_button)
                        }
                        1 -> {
                            if(!preferenceHelper.onBoardingFlagIsSet())mPrevBackButton.visibility = View.VISIBLE
                            mPrevBackButton.text = getString(R.string.on_boarding_previous_button)
                            mNextSubButton.text = getString(R.string.on_boarding_submit_button)
                        }
                    }
                }
            })

        // Error events from both view models are shown the same way, as a short Snackbar on the
        // root layout.
        mOnBoardingViewModel.snackBar
            .observe(this, Observer { errorsEvent ->
            errorsEvent?.run { _, message ->
                Snackbar.make(
                    findViewById<ConstraintLayout>(ViewIds.on_boarding_acitiviy_root_layout),
                    message, Snackbar.LENGTH_SHORT).show()
            }
        })

        // Navigation happens only when the event content comes back as true. CLEAR_TASK together
        // with NEW_TASK makes MainActivity the root of a new task, so pressing back there does not
        // return to onboarding.
        mSubmissionOnBoardingViewModel.navigateToMain
            .observe(this, Observer { success ->
            if(success.getContentIfNotHandled() == true) {
                // Arrancamos el MainActivity de la app
                startActivity(Intent(this, MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                })
                AnalyticsTracker
                    .getInstance(application)
                    .logEvent("ONBOARDING_FINISH",null)
                finish()
            }}
        )

        mSubmissionOnBoardingViewModel.snackBar
            .observe(this, Observer { errorsEvent ->
            errorsEvent?.run { _, message ->
                Snackbar.make(
                    findViewById<ConstraintLayout>(ViewIds.on_boarding_acitiviy_root_layout),
                    message, Snackbar.LENGTH_SHORT).show()
            }
        })

        // A null value is ignored; true shows the spinner, and false sets it to GONE, which takes
        // it out of the layout.
        mSubmissionOnBoardingViewModel.spinnerLoading
            .observe(this, Observer { loading ->
            loading?.let { isLoading ->
                mSpinnerSubmissionOnboarding.visibility = if (isLoading) View.VISIBLE else View.GONE
            }
        })

        // Solicitamos por primera vez los paises disponobles
        mOnBoardingViewModel.requestCountries()

        // The first page is set only on a fresh start; after recreation the activity-scoped view
        // model still holds the last page, and the observer applies it.
        if (savedInstanceState == null)mOnBoardingViewModel.setPagerPosition(0)
    }

    /**
     * Both onClick and the genre fragment call this. When the page actually changes,
     * setCurrentItem fires onPageSelected, which updates the view model and so the buttons.
     */
    override fun changeTabToIndex(tabIndex: Int) {
        mViewPager.setCurrentItem(tabIndex)
    }
}
