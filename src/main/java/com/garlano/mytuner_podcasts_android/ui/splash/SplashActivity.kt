/*
 * A launch screen that registers the device through SplashViewModel and then opens either
 * onboarding or the main screen. onCreate sets up observers on the view model's LiveData: spinner
 * visibility, snackbar messages, retry button visibility and the registration result. After that
 * it starts registration, and the retry button starts it again. When a registration result with
 * the value true is taken from its event, the onboarding flag decides which activity starts, and
 * the splash finishes.
 */
package com.garlano.mytuner_podcasts_android.ui.splash

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.R.id as ViewIds
import com.garlano.mytuner_podcasts_android.preferences.PreferencesHelper
import com.garlano.mytuner_podcasts_android.ui.MainActivity
import com.garlano.mytuner_podcasts_android.ui.onboarding.OnboardingActivity
import com.garlano.mytuner_podcasts_android.util.factories.ViewModelFactory
import com.google.android.material.snackbar.Snackbar

class SplashActivity : AppCompatActivity() {
    private lateinit var splashViewModel: SplashViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        //Setup viewmodel
        val factory = ViewModelFactory.getInstance(application)
        // ViewModelProviders scopes the model to this activity, so the same instance comes back
        // after a configuration change.
        splashViewModel = ViewModelProviders.of(this, factory).get(SplashViewModel::class.java)

        // The spinner state drives the progress spinner. When false it is INVISIBLE, so it keeps
        // its layout space.
        splashViewModel.spinner.observe(this, Observer { visible ->

            if (visible != null) {
                // The view is looked up again on each change instead of being kept in a field.
                val spinnerActivitySplash: ProgressBar = findViewById(ViewIds.spinner_activity_splash)

                spinnerActivitySplash.visibility = if (visible) View.VISIBLE else View.INVISIBLE
            }
        })
        splashViewModel.snackbar.observe(this, Observer { event ->

            if (event != null) {
                // The lambda's first argument is ignored; only the message text is shown.
                event.run { _, message ->
                    val splashRootLayout: ConstraintLayout = findViewById(ViewIds.splash_activity_root_layout)

                    // Anchored to the root layout and shown briefly.
                    val snackbar = Snackbar.make(splashRootLayout, message, Snackbar.LENGTH_SHORT)
                    snackbar.show()
                }
            }
        })

        // The retry state drives the retry button. When false it is GONE, so it takes no layout
        // space.
        splashViewModel.retry.observe(this, Observer {

            if (it != null) {
                // Same button as retryRegisterButton below; this observer only toggles its
                // visibility.
                val retryActivitySplash: Button = findViewById(ViewIds.b_retry_register_splash_activity)

                retryActivitySplash.visibility = if (it) View.VISIBLE else View.GONE
            }
        })
        val retryRegisterButton: Button = findViewById(ViewIds.b_retry_register_splash_activity)

        // A retry repeats the same registration call that onCreate makes at the end.
        retryRegisterButton.setOnClickListener {
            splashViewModel.registerDevice()
        }

        // A false result does nothing here, so the user stays on the splash screen.
        splashViewModel.registerState.observe(this, Observer { event ->

            event.getContentIfNotHandled()?.let { goNext ->
                if (goNext) {

                    // When the onboarding flag is not set, onboarding is shown. Otherwise the app goes
                    // straight to the main screen.
                    if (!PreferencesHelper.getInstance(application).onBoardingFlagIsSet()) {
                        // Onboarding is shown until its flag has been set.
                        startActivity(Intent(this, OnboardingActivity::class.java))
                    } else {
                        startActivity(Intent(this, MainActivity::class.java))
                    }

                    // Finishing takes the splash screen off the back stack, so pressing Back from
                    // the next screen does not return to it.
                    finish()
                }
            }
        })

        // Runs on every onCreate, so recreating the activity, for example after a rotation, starts
        // registration again.
        splashViewModel.registerDevice()

    }
}
