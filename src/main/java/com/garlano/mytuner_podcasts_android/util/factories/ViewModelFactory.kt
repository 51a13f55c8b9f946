/*
 * Builds every screen's ViewModel from one shared set of dependencies: the Application, the
 * MainRepository singleton and the preferences helper, which is used as the preferences observer.
 * getInstance lazily creates a single process-wide factory under double-checked locking.
 * ViewModelProvider then calls create, which matches the requested class against the known
 * ViewModel types and calls that type's constructor. The factory keeps its dependencies for its
 * whole lifetime, so every ViewModel it builds receives the same repository and preferences
 * objects.
 */
package com.garlano.mytuner_podcasts_android.util.factories

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import com.garlano.mytuner_podcasts_android.preferences.PreferencesHelper
import com.garlano.mytuner_podcasts_android.data.local.preferences.interfaces.SharedPreferencesHelperViewObserver
import com.garlano.mytuner_podcasts_android.ui.MainViewModel
import com.garlano.mytuner_podcasts_android.ui.country_dialog.CountryDialogViewModel
import com.garlano.mytuner_podcasts_android.ui.discovery.category.DiscoveryCategoryViewModel
import com.garlano.mytuner_podcasts_android.ui.discovery.category.podcast_list.DiscoveryCategoryGenresPodcastViewModel
import com.garlano.mytuner_podcasts_android.ui.discovery.language.DiscoveryLanguageViewModel
import com.garlano.mytuner_podcasts_android.ui.discovery.language.top_podcast.DiscoveryLanguageTopPodcastViewModel
import com.garlano.mytuner_podcasts_android.ui.home.HomeViewModel
import com.garlano.mytuner_podcasts_android.ui.home.grid.episode.default_episode.DefaultTabEpisodeViewModel
import com.garlano.mytuner_podcasts_android.ui.home.grid.episode.recent_episode.RecentTabEpisodeViewModel
import com.garlano.mytuner_podcasts_android.ui.home.grid.podcast.default_podcast.DefaultTabPodcastViewModel
import com.garlano.mytuner_podcasts_android.ui.home.grid.podcast.favorite_podcast.FavoriteTabPodcastViewModel
import com.garlano.mytuner_podcasts_android.ui.MainFavoriteViewModel
import com.garlano.mytuner_podcasts_android.ui.my_list.MyListViewModel
import com.garlano.mytuner_podcasts_android.ui.my_list.new_episodes.NewEpisodePodcastsViewModel
import com.garlano.mytuner_podcasts_android.ui.my_list.subscribed.SubscribedPodcastsViewModel
import com.garlano.mytuner_podcasts_android.ui.my_list.more_in_progress.MoreInProgressViewModel
import com.garlano.mytuner_podcasts_android.ui.my_list.downloaded.DownloadedPodcastEpisodeViewModel
import com.garlano.mytuner_podcasts_android.ui.onboarding.OnBoardingSubmitDataViewModel
import com.garlano.mytuner_podcasts_android.ui.onboarding.OnBoardingViewModel
import com.garlano.mytuner_podcasts_android.ui.discovery.country.DiscoveryCountryViewModel
import com.garlano.mytuner_podcasts_android.ui.discovery.country.top_podcasts.DiscoveryCountryTopPodcastsViewModel
import com.garlano.mytuner_podcasts_android.ui.episode_options_dialog.ExtraOptionsDialogViewModel
import com.garlano.mytuner_podcasts_android.ui.podcast_details.PodcastDetailViewModel
import com.garlano.mytuner_podcasts_android.ui.search.SearchViewModel
import com.garlano.mytuner_podcasts_android.ui.settings.SettingsFragmentViewModel
import com.garlano.mytuner_podcasts_android.ui.splash.SplashViewModel
import com.garlano.mytuner_podcasts_android.ui.discovery.TopsViewModel
import com.garlano.mytuner_podcasts_android.ui.topepisodes.MoreTopEpisodesViewModel
import com.garlano.mytuner_podcasts_android.ui.toppodcasts.MoreTopPodcastsViewModel

/**
 * The constructor is private, so getInstance is the only way to get a factory, and there is at
 * most one per process.
 */
class ViewModelFactory private constructor(private val application: Application,
                                           private val mainRepository: MainRepository,
                                           private val sharedPreferencesObserver: SharedPreferencesHelperViewObserver
) : ViewModelProvider.NewInstanceFactory()
{
    /**
     * Because of with(modelClass), each isAssignableFrom is called on the requested class. It is
     * true when the listed class is the requested class or a subclass of it. Branches are tried
     * top to bottom and the first match is built, so the order matters only when a requested class
     * is a supertype of several entries. For example, asking for ViewModel::class.java itself
     * would match the first branch and yield an OnBoardingViewModel.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>) : T
    {
        with(modelClass)
        {
            // The when expression has the common type ViewModel, and the cast to T is unchecked
            // because of generic erasure. It holds because a branch is taken only when the
            // constructed class can be assigned to modelClass.
            @Suppress("UNCHECKED_CAST")
            return when
            {
                // The constructors do not agree on argument order. Some take the preferences
                // observer before the repository, and others take it after. Copy the order of the
                // target constructor when adding a branch.
                isAssignableFrom(OnBoardingViewModel::class.java) -> OnBoardingViewModel(application, sharedPreferencesObserver, mainRepository)
                isAssignableFrom(OnBoardingSubmitDataViewModel::class.java) -> OnBoardingSubmitDataViewModel(application, mainRepository)
                isAssignableFrom(HomeViewModel::class.java) -> HomeViewModel(application, sharedPreferencesObserver, mainRepository)
                // Most ViewModels from here on need only the Application and the repository.
                isAssignableFrom(MainViewModel::class.java) -> MainViewModel(application, mainRepository)
                isAssignableFrom(MainFavoriteViewModel::class.java) -> MainFavoriteViewModel(application, mainRepository)
                isAssignableFrom(RecentTabEpisodeViewModel::class.java) -> RecentTabEpisodeViewModel(application, mainRepository)
                isAssignableFrom(DefaultTabPodcastViewModel::class.java) -> DefaultTabPodcastViewModel(application, mainRepository)
                isAssignableFrom(FavoriteTabPodcastViewModel::class.java) -> FavoriteTabPodcastViewModel(application, mainRepository)
                isAssignableFrom(DefaultTabEpisodeViewModel::class.java) -> DefaultTabEpisodeViewModel(application, mainRepository)
                isAssignableFrom(SearchViewModel::class.java) -> SearchViewModel(application, sharedPreferencesObserver, mainRepository)
                // From here the three-argument constructors take the repository before the
                // preferences observer, the reverse of the onboarding, home and search entries.
                isAssignableFrom(DiscoveryCategoryViewModel::class.java) -> DiscoveryCategoryViewModel(application, mainRepository, sharedPreferencesObserver)
                isAssignableFrom(DiscoveryCategoryGenresPodcastViewModel::class.java) -> DiscoveryCategoryGenresPodcastViewModel(application, mainRepository, sharedPreferencesObserver)
                isAssignableFrom(TopsViewModel::class.java) -> TopsViewModel(application, mainRepository, sharedPreferencesObserver)
                isAssignableFrom(DiscoveryLanguageViewModel::class.java) -> DiscoveryLanguageViewModel(application, mainRepository)
                isAssignableFrom(DiscoveryLanguageTopPodcastViewModel::class.java) -> DiscoveryLanguageTopPodcastViewModel(application, mainRepository)
                isAssignableFrom(DiscoveryCountryViewModel::class.java) -> DiscoveryCountryViewModel(application, mainRepository)
                isAssignableFrom(DiscoveryCountryTopPodcastsViewModel::class.java) -> DiscoveryCountryTopPodcastsViewModel(application, mainRepository)
                isAssignableFrom(PodcastDetailViewModel::class.java) -> PodcastDetailViewModel(application, mainRepository)
                isAssignableFrom(MyListViewModel::class.java) -> MyListViewModel(application, mainRepository)
                isAssignableFrom(MoreTopPodcastsViewModel::class.java) -> MoreTopPodcastsViewModel(application, mainRepository)
                isAssignableFrom(MoreTopEpisodesViewModel::class.java) -> MoreTopEpisodesViewModel(application, mainRepository)
                isAssignableFrom(MoreInProgressViewModel::class.java) -> MoreInProgressViewModel(application, mainRepository)
                isAssignableFrom(DownloadedPodcastEpisodeViewModel::class.java) -> DownloadedPodcastEpisodeViewModel(application, mainRepository)
                isAssignableFrom(NewEpisodePodcastsViewModel::class.java) -> NewEpisodePodcastsViewModel(application, mainRepository)
                isAssignableFrom(SubscribedPodcastsViewModel::class.java) -> SubscribedPodcastsViewModel(application, mainRepository)
                isAssignableFrom(SplashViewModel::class.java) -> SplashViewModel(application, mainRepository)
                isAssignableFrom(ExtraOptionsDialogViewModel::class.java) -> ExtraOptionsDialogViewModel(application, mainRepository)
                isAssignableFrom(SettingsFragmentViewModel::class.java) -> SettingsFragmentViewModel(application, mainRepository)
                isAssignableFrom(CountryDialogViewModel::class.java) -> CountryDialogViewModel(application, mainRepository)
                else -> throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
            } as T
        }
    }

    companion object {

        @Volatile private var instance: ViewModelFactory? = null

        /**
         * The first read skips the lock once the factory exists. The second read, inside the lock,
         * stops two racing threads from each building a factory. The application argument matters
         * only on the call that creates the instance. Later calls return the existing factory
         * whatever they pass.
         */
        fun getInstance(application: Application) =
            instance ?: synchronized(ViewModelFactory::class.java)
            {
                // also stores the new factory in instance before returning it. MainRepository and
                // PreferencesHelper are obtained through their own getInstance calls, so the
                // factory shares those objects instead of constructing its own.
                instance ?: ViewModelFactory(application, MainRepository.getInstance(application), PreferencesHelper.getInstance(application)).also { instance = it }
            }
    }
}
