/*
 * Wraps a MediaBrowserCompat for one service class. connect starts the connection. onConnected
 * builds a MediaControllerCompat and hands it to the subclass. subscribe asks for one podcast's
 * children. Each loaded child is added to the controller's queue before the subclass hook runs.
 * Suspension, failure and disconnect all clear the controller and subscription through resetState.
 */
package com.garlano.mytuner_podcasts_android.services.player.connection

import android.content.ComponentName
import android.content.Context
import android.os.RemoteException
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaControllerCompat
import android.util.Log
import androidx.media.MediaBrowserServiceCompat

/**
 * Connects a screen to the player service: a media controller once connected, a subscription to
 * a podcast's episodes (the parent id is the podcast id), and those episodes put in the session's
 * queue as they load.
 */
open class MediaBrowserHelper(
    private val context: Context,
    private val serviceClass: Class<out MediaBrowserServiceCompat>
) {
    private var mediaBrowser: MediaBrowserCompat? = null
    private var mediaController: MediaControllerCompat? = null
    private var subscribedParentId: String? = null

    private val connectionCallback = object : MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            // A callback that arrives after disconnect finds no browser and is ignored.
            val browser = mediaBrowser ?: return
            try {
                val controller = MediaControllerCompat(context, browser.sessionToken)
                mediaController = controller
                this@MediaBrowserHelper.onConnected(controller)
            } catch (e: RemoteException) {
                Log.e(TAG, "onConnected: failed to create a media controller", e)
            }
        }

        // Both suspension and failure drop the controller and subscription, then call
        // onDisconnected.
        override fun onConnectionSuspended() = resetState()

        override fun onConnectionFailed() = resetState()
    }

    private val subscriptionCallback = object : MediaBrowserCompat.SubscriptionCallback() {
        override fun onChildrenLoaded(parentId: String, children: List<MediaBrowserCompat.MediaItem>) {
            // With no controller, nothing is queued, but the subclass hook still runs.
            mediaController?.let { controller -> children.forEach { controller.addQueueItem(it.description) } }
            this@MediaBrowserHelper.onChildrenLoaded(parentId, children)
        }
    }

    fun connect() {
        // A second call while a browser exists does nothing.
        if (mediaBrowser == null) {
            mediaBrowser = MediaBrowserCompat(context, ComponentName(context, serviceClass), connectionCallback, null)
                .also { it.connect() }
        }
    }

    fun disconnect() {
        mediaBrowser?.disconnect()
        mediaBrowser = null
        // onDisconnected is called here even if the browser never connected.
        resetState()
    }

    fun getTransportControls(): MediaControllerCompat.TransportControls? = mediaController?.transportControls

    /** Loads the episodes of the podcast [parentId] into the queue; [mediaId] is the episode about to play. */
    fun subscribe(mediaId: String?, parentId: String) {
        // Before the connection is up this call does nothing, and nothing is queued for later.
        val browser = mediaBrowser?.takeIf { it.isConnected } ?: return
        // The previous podcast is unsubscribed, so only one subscription is active.
        subscribedParentId?.let { browser.unsubscribe(it) }
        subscribedParentId = parentId
        browser.subscribe(parentId, subscriptionCallback)
    }

    private fun resetState() {
        subscribedParentId = null
        mediaController = null
        onDisconnected()
    }

    open fun onConnected(mediaController: MediaControllerCompat) {}

    open fun onDisconnected() {}

    open fun onChildrenLoaded(parentId: String, children: List<MediaBrowserCompat.MediaItem>) {}

    companion object {
        private val TAG = MediaBrowserHelper::class.simpleName
    }
}
