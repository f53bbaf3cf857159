/*
 * Builds a horizontal shake for signalling an error: a 10-pixel translation that repeats over
 * seven cycles within 500 milliseconds.
 */
package vn.cyretro.taskgov.utils

import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation

object AnimationUtilities {

 fun shakeError(): TranslateAnimation? {
        val shake = TranslateAnimation(0f, 10f, 0f, 0f)
        shake.duration = 500
        shake.interpolator = CycleInterpolator(7f)
        return shake
    }
}
