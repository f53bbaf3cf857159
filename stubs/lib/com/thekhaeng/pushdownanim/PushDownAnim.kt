// Stand-in for the unserved library PushDownAnim: only the members this app calls. The view
// shrinks while pressed and grows back on release; clicks go to the listener given.
package com.thekhaeng.pushdownanim

import android.animation.TimeInterpolator
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

class PushDownAnim private constructor(private val view: View) {
    private var scale = 0.97f
    private var durationPush = 50L
    private var durationRelease = 125L
    private var interpolatorPush: TimeInterpolator = DEFAULT_INTERPOLATOR
    private var interpolatorRelease: TimeInterpolator = DEFAULT_INTERPOLATOR

    init {
        view.setOnTouchListener { v, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> animate(v, scale, durationPush, interpolatorPush)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                    animate(v, 1f, durationRelease, interpolatorRelease)
            }
            // not consumed: the view goes on to handle the touch and fire its click listener
            false
        }
    }

    private fun animate(v: View, to: Float, duration: Long, interpolator: TimeInterpolator) {
        v.animate().cancel()
        v.animate().scaleX(to).scaleY(to).setDuration(duration).setInterpolator(interpolator).start()
    }

    /** [mode] is MODE_SCALE, the only mode here: [scale] is the pressed size as a fraction. */
    fun setScale(mode: Int, scale: Float): PushDownAnim {
        this.scale = scale
        return this
    }

    fun setDurationPush(duration: Long): PushDownAnim {
        durationPush = duration
        return this
    }

    fun setDurationRelease(duration: Long): PushDownAnim {
        durationRelease = duration
        return this
    }

    fun setInterpolatorPush(interpolator: TimeInterpolator): PushDownAnim {
        interpolatorPush = interpolator
        return this
    }

    fun setInterpolatorRelease(interpolator: TimeInterpolator): PushDownAnim {
        interpolatorRelease = interpolator
        return this
    }

    fun setOnClickListener(listener: View.OnClickListener?): PushDownAnim {
        view.setOnClickListener(listener)
        return this
    }

    companion object {
        const val MODE_SCALE = 0
        @JvmField
        val DEFAULT_INTERPOLATOR: TimeInterpolator = AccelerateDecelerateInterpolator()

        @JvmStatic
        fun setPushDownAnimTo(view: View): PushDownAnim = PushDownAnim(view)
    }
}
