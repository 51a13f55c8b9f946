package com.garlano.mytuner_podcasts_android

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.media.MediaBrowserServiceCompat
import androidx.preference.PreferenceManager
import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import com.garlano.mytuner_podcasts_android.services.player.PodcastPlayerMediaBrowserService
import com.garlano.mytuner_podcasts_android.ui.splash.SplashActivity
import com.squareup.picasso.PicassoProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import stubserver.StandInServer
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

/**
 * The start command (README): starts the stand-in server, then the launcher activity under
 * Robolectric, and follows the activities the app opens by itself. For each screen it saves a PNG
 * under target/start/ and prints the texts it shows. It drives nothing itself.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val server = StandInServer.start()
        val app = RuntimeEnvironment.getApplication()
        // Written before the first activity starts, so its first calls go to this server.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(MainRepository.SERVER_URL_KEY, server.baseUrl).commit()
        // Picasso takes its app context from this provider; the screens' image loads need it.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // A device binds the player service for the main screen; here the host hands its binder over.
        val service = Robolectric.buildService(PodcastPlayerMediaBrowserService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PodcastPlayerMediaBrowserService::class.java),
            service.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))
        println("Stand-in server on ${server.baseUrl}")
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // At most five screens; the loop ends early when a screen starts no further activity.
        for (screen in 1..5) {
            settle(activity)
            show(activity, screen)
            // This consumes the started intent, unlike the peek in settle, so each one is followed
            // once.
            val next = shadowOf(activity).nextStartedActivity ?: break
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component!!.className) as Class<Activity>
            // Built from the started intent so the next screen gets its extras.
            activity = Robolectric.buildActivity(type, next).setup().get()
        }
        server.stop()
    }

    /** Lets the screen's calls come back: runs the main looper for a few seconds of real time. */
    private fun settle(activity: Activity) {
        // Up to 60 rounds: each moves the looper clock 100 ms and sleeps 100 ms, so about 6 s of
        // real time at most. It returns as soon as the screen starts another activity.
        repeat(60) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            if (shadowOf(activity).peekNextStartedActivity() != null) return
            // The sleep lets answers from other threads arrive; idling alone runs only what is
            // already posted.
            Thread.sleep(100)
        }
    }

    private fun show(activity: Activity, screen: Int) {
        val root = activity.window.decorView
        // A window that was never laid out has width or height 0, which createBitmap rejects. The
        // floor of 1 px keeps the capture going.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start/$screen-${activity.javaClass.simpleName}.png")
        file.parentFile!!.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== ${activity.javaClass.simpleName} (${file.path})")
        println(texts(root).joinToString(" | "))
    }

    private fun texts(view: View): List<String> = when {
        // isShown also checks the ancestors, so a hidden subtree adds nothing.
        !view.isShown -> emptyList()
        // Buttons and edit fields are TextViews too, so their labels are listed as well.
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
