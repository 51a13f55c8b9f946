/*
 * Shows the genres of the country picked on the onboarding country page as a two-column grid, and
 * hands out the picked genre ids through getSelectedGenres. It observes three values of the
 * activity-scoped onboarding view model: the genre list, a spinner flag and a retry flag, and each
 * drives one view. The retry text reloads the genres for the selected country. Views are looked up
 * through requireView, so the observers depend on the view made in onCreateView.
 */
package com.garlano.mytuner_podcasts_android.ui.onboarding.steps.genre

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.adapters.grid.OnboardingGenresGridAdapter
import com.garlano.mytuner_podcasts_android.ui.base.BaseFragment
import com.garlano.mytuner_podcasts_android.ui.onboarding.OnBoardingViewModel
import com.garlano.mytuner_podcasts_android.util.factories.ViewModelFactory

/**
 * Onboarding's second page: the selected country's genres in a grid; the ones picked are sent
 * with the submit.
 */
class OnBoardSelectPodcastGenresFragment : BaseFragment() {

    interface OnBoardingChangeTabInterface {
        fun changeTabToIndex(tabIndex: Int)
    }

    private val mGenresAdapter = OnboardingGenresGridAdapter()
    private lateinit var mBoardViewModel: OnBoardingViewModel

    /**
     * Reads the adapter's selection on each call, so the caller gets the ids picked at that
     * moment.
     */
    fun getSelectedGenres(): List<Long> = mGenresAdapter.selectedElements

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_on_board_select_podcast_genres, container, false)
        val rvGenres = view.findViewById<RecyclerView>(R.id.rv_genres_fragment_on_board_select_podcast_genres)
        rvGenres.layoutManager = GridLayoutManager(rvGenres.context, GRID_SPAN_COUNT)
        rvGenres.adapter = mGenresAdapter
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity = requireActivity()
        // Shared with the country page, which loads the genres of the country picked there.
        mBoardViewModel = ViewModelProviders.of(activity, ViewModelFactory.getInstance(activity.application))
            .get(OnBoardingViewModel::class.java)
        // A null list clears the grid rather than keeping the previous country's genres.
        mBoardViewModel.countryGenresList.observe(this, Observer { genres ->
            if (genres != null) mGenresAdapter.setGenres(genres) else mGenresAdapter.clear()
        })
        mBoardViewModel.spinnerCountryGenresList.observe(this, Observer { spinner ->
            requireView().findViewById<ProgressBar>(R.id.spinner_fragment_on_board_select_podcast_genres).visibility =
                if (spinner) View.VISIBLE else View.GONE
        })
        mBoardViewModel.retryCountryGenresList.observe(this, Observer { retry ->
            requireView().findViewById<TextView>(R.id.tv_retry_fragment_on_board_select_podcast_genres).visibility =
                if (retry) View.VISIBLE else View.GONE
        })
        // Reloads only while a country is selected, with its code upper-cased, so "fr" is sent as
        // "FR".
        requireView().findViewById<TextView>(R.id.tv_retry_fragment_on_board_select_podcast_genres).setOnClickListener {
            mBoardViewModel.countrySelected.value?.let { mBoardViewModel.loadCountryGenres(it.countryCode.uppercase()) }
        }
    }

    companion object {
        /**
         * Number of columns in the genre grid.
         */
        private const val GRID_SPAN_COUNT = 2

        fun newInstance(): OnBoardSelectPodcastGenresFragment = OnBoardSelectPodcastGenresFragment()
    }
}
