package com.garlano.mytuner_podcasts_android.ui

import android.media.session.MediaController
import android.media.session.MediaSession
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaController
import org.robolectric.shadows.ShadowMediaSession

/**
 * The host's part that Robolectric leaves out: on a device the system's media session service
 * carries a controller's commands to the session's callback and answers the session's flags.
 * Robolectric serves that service as a null proxy, so nothing a controller sends reaches a session.
 */
object SessionService {
    var callback: MediaSession.Callback? = null
    var flags = 0L
    /**
     * The callback is read when the post runs, once the test idles the main looper; if none is set
     * by then, the command is dropped.
     */
    fun deliver(call: MediaSession.Callback.() -> Unit) { Handler(Looper.getMainLooper()).post { callback?.call() } }
}

@Implements(MediaSession::class)
class SessionServiceSession : ShadowMediaSession() {
    /**
     * One slot shared by all sessions: the last session to set a callback receives every command,
     * and the handler is ignored.
     */
    @Implementation fun setCallback(callback: MediaSession.Callback?, handler: Handler?) { SessionService.callback = callback }
    /**
     * Widened to Long because a controller's getFlags returns long.
     */
    @Implementation fun setFlags(flags: Int) { SessionService.flags = flags.toLong() }
}

@Implements(MediaController::class)
class SessionServiceController : ShadowMediaController() {
    @Implementation fun getFlags() = SessionService.flags
    @Implementation fun sendCommand(command: String, args: Bundle?, cb: ResultReceiver?) = SessionService.deliver { onCommand(command, args, cb) }
}

@Implements(MediaController.TransportControls::class)
class SessionServiceTransportControls {
    @Implementation fun play() = SessionService.deliver { onPlay() }
    @Implementation fun pause() = SessionService.deliver { onPause() }
    @Implementation fun seekTo(pos: Long) = SessionService.deliver { onSeekTo(pos) }
    @Implementation fun playFromMediaId(mediaId: String, extras: Bundle?) = SessionService.deliver { onPlayFromMediaId(mediaId, extras) }
}
