/*
 * Extends the platform Equalizer on a given audio session and toggles a fixed boost. Switching on
 * sets bands 0 to 4 to the same level and enables the effect. Switching off returns to preset 0
 * and disables it. isBoostEnabled records which of the two states was last applied.
 */
package com.garlano.mytuner_podcasts_android.managers.player

import android.media.audiofx.Equalizer
import android.util.Log

class VoiceBoostEqualizer// two arguments: "priority" and "audio session id"
    (priority: Int, audioSession: Int) : Equalizer(priority, audioSession) {

    // Changed only by toggleVoiceBoost and turnOff, so it can differ from the effect's enabled
    // state if that is changed through the inherited setter.
    var isBoostEnabled: Boolean = false
        private set

    private fun turnOff() {
        usePreset(0)
        setEnabled(false)
        isBoostEnabled = false
        Log.e("Voice Boost", "Off")
    }

    fun toggleVoiceBoost() {

        if (!this.isBoostEnabled) {
            setBandLevel(0.toShort(), 1500.toShort())
            setBandLevel(1.toShort(), 1500.toShort())
            setBandLevel(2.toShort(), 1500.toShort())
            setBandLevel(3.toShort(), 1500.toShort())
            setBandLevel(4.toShort(), 1500.toShort())
            Log.e("Band", bandLevelRange[0].toString() + " " + bandLevelRange[1].toString())
            Log.e("Voice Boost", "On")
            this.isBoostEnabled = true
            this.setEnabled(true)
        } else {
            turnOff()
        }

        this.getBand(100000)
    }
}
