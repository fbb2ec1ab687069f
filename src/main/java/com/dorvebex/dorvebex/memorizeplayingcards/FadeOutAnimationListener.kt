/*
 * Pins an image at DeckRecallFragment.IMAGE_ALPHA_MIN once its animation ends; start and repeat
 * events are ignored.
 */
package com.dorvebex.dorvebex.memorizeplayingcards

import android.view.animation.Animation
import android.widget.ImageView

@Suppress("unused")
class FadeOutAnimationListener(private val img: ImageView) : Animation.AnimationListener {
    /**
     * Sets imageAlpha, the drawable's alpha, rather than the view's alpha.
     */
    override fun onAnimationEnd(animation: Animation) {
        img.imageAlpha = DeckRecallFragment.IMAGE_ALPHA_MIN
    }

    override fun onAnimationRepeat(animation: Animation) {}
    override fun onAnimationStart(animation: Animation) {}
}
