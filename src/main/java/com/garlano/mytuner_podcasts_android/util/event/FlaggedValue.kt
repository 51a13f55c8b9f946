/*
 * consumeFlag returns the current flag and clears it, so later reads give false.
 */
package com.garlano.mytuner_podcasts_android.util.event

open class FlaggedValue<out T>(private val value: T, private var flag: Boolean) {
    val getValue: T
        get() = value
    val consumeFlag: Boolean
        get() = flag.apply {
            if (flag) flag = false
        }
}
