/*
 * Shows a dialog near the bottom of the screen with four buttons for one episode: mark played,
 * share, download or delete its download, and cancel. newInstance stores the episode and podcast
 * ids as arguments. onCreate reads them back and asks DownloadRepository whether the episode is
 * already downloaded. That answer sets the download button's label in onCreateView and picks the
 * callback in onClick. The host context must implement EpisodeExtraOptionInterface, which onAttach
 * checks; every click forwards to it and then dismisses the dialog.
 */
package com.garlano.mytuner_podcasts_android.ui.episode_options_dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.managers.download.DownloadRepository
import com.garlano.mytuner_podcasts_android.util.factories.ViewModelFactory

class EpisodeExtraOptionsDialogFragment : DialogFragment(), View.OnClickListener {

    /**
     * Both ids stay null when the fragment has no arguments, and every action then does nothing
     * but dismiss.
     */
    private var mEpisodeId: Long? = null
    private var mPodcastId: Long? = null
    /**
     * Set once in onCreate, before the view exists, so the button label in onCreateView and the
     * branch taken in onClick always agree.
     */
    private var deleteDownloadFlag: Boolean = false
    /**
     * Non-null only between onAttach and onDetach; all calls through it are safe calls, so a click
     * after detach only dismisses.
     */
    private var listener: EpisodeExtraOptionInterface? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_podcast_detail_extra_option_dialog, container)
        view.findViewById<Button>(R.id.b_mark_played_podcast_detail_extra_option_dialog_fragment).setOnClickListener(this)
        view.findViewById<Button>(R.id.b_share_podcast_detail_extra_option_dialog_fragment).setOnClickListener(this)
        view.findViewById<Button>(R.id.b_cancel_podcast_detail_extra_option_dialog_fragment).setOnClickListener(this)
        view.findViewById<Button>(R.id.b_download_podcast_detail_extra_option_dialog_fragment).setOnClickListener(this)
        // onCreate has already run by this point in the fragment lifecycle, so the flag holds the
        // download state read from the repository.
        if (deleteDownloadFlag) {
            view.findViewById<Button>(R.id.b_download_podcast_detail_extra_option_dialog_fragment).setText(R.string.extra_options_delete_download)
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val application = activity!!.application
        val extraOptionsDialogViewModel: ExtraOptionsDialogViewModel = ViewModelProviders.of(this, ViewModelFactory.getInstance(application)).get(ExtraOptionsDialogViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            mEpisodeId = arguments!!.getLong(EXTRA_EPISODE_EXTRA_OPTION_FRAGMENT_EPISODE_ID)
            mPodcastId = arguments!!.getLong(EXTRA_EPISODE_EXTRA_OPTION_FRAGMENT_PODCAST_ID)
        }
        // A downloaded episode offers to delete its download instead.
        mEpisodeId?.let { deleteDownloadFlag = DownloadRepository.getInstance(requireActivity().application).isEpisodeDownloaded(it) }
        // setStyle takes effect only if called before onCreateDialog builds the dialog, which is
        // why it is done here.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppDialogThemeNoTitle)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onStart() {
        super.onStart()
    }

    @Suppress("DEPRECATION")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Place the dialog near the bottom of the screen without dimming what is behind it
        if (window != null) {
            val windowParams = window.attributes
            windowParams.gravity = Gravity.BOTTOM
            // ANDing with the inverse clears only the dim bit and leaves the other window flags as
            // they were.
            windowParams.flags = windowParams.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv()
            val metrics = DisplayMetrics()
            window.windowManager.defaultDisplay.getMetrics(metrics)
            // With bottom gravity, y lifts the window from the bottom edge by a tenth of the
            // screen height, e.g. 192 pixels on a 1920-pixel-tall display.
            windowParams.y = metrics.heightPixels / 10
            window.attributes = windowParams
        }

        return dialog
    }

    override fun onClick(v: View) {
        val episodeId = this.mEpisodeId
        when (v.id) {
            R.id.b_download_podcast_detail_extra_option_dialog_fragment -> {
                // Both download actions need the episode id; a new download also needs the podcast
                // id, and is skipped when that id is null.
                if (episodeId != null) {
                    if (deleteDownloadFlag) {
                        listener?.deleteEpisodeDownload(episodeId)
                    } else {
                        val podcastId = mPodcastId
                        if (podcastId != null) listener?.downloadEpisode(episodeId, podcastId)
                    }
                }
            }
            R.id.b_mark_played_podcast_detail_extra_option_dialog_fragment -> if (episodeId != null) listener?.markEpisodePlayed(episodeId)
            R.id.b_share_podcast_detail_extra_option_dialog_fragment -> if (episodeId != null) listener?.shareEpisode(episodeId)
        }
        // Runs for every button, including cancel, which has no branch in the when above.
        dismiss()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at attach time if the host lacks the callbacks, so listener can only ever hold the
        // host context.
        if (context !is EpisodeExtraOptionInterface) {
            throw RuntimeException(context.toString() + " must implement EpisodeExtraOptionInterface")
        }
        listener = context
    }

    companion object {

        /**
         * Argument keys that only newInstance writes and only onCreate reads.
         */
        private const val EXTRA_EPISODE_EXTRA_OPTION_FRAGMENT_EPISODE_ID = "com.garlano.mytuner_podcasts_android.ui.podcast_detail.episode_extra_option_dialog_fragment.EXTRA_EPISODE_EXTRA_OPTION_FRAGMENT_EPISODE_ID"
        private const val EXTRA_EPISODE_EXTRA_OPTION_FRAGMENT_PODCAST_ID = "com.garlano.mytuner_podcasts_android.ui.podcast_detail.episode_extra_option_dialog_fragment.EXTRA_EPISODE_EXTRA_OPTION_FRAGMENT_PODCAST_ID"

        internal val TAG = EpisodeExtraOptionsDialogFragment::class.simpleName

        fun newInstance(episodeId: Long, podcastId: Long): EpisodeExtraOptionsDialogFragment {
            val fragment = EpisodeExtraOptionsDialogFragment()
            val bundle = Bundle()
            bundle.putLong(EXTRA_EPISODE_EXTRA_OPTION_FRAGMENT_EPISODE_ID, episodeId)
            bundle.putLong(EXTRA_EPISODE_EXTRA_OPTION_FRAGMENT_PODCAST_ID, podcastId)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Callbacks the host implements; downloadEpisode is the only one that also takes the podcast
     * id.
     */
    interface EpisodeExtraOptionInterface {
        fun markEpisodePlayed(episodeId: Long)
        fun shareEpisode(episodeId: Long)
        fun downloadEpisode(episodeId: Long, podcastId: Long)
        fun deleteEpisodeDownload(episodeId: Long)
    }
}
