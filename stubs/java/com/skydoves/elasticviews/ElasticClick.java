// Part of the stand-in for com.skydoves.elasticviews (skydoves ElasticViews, not served by Maven
// Central): the shrink-and-spring-back animation that runs before a click listener.
package com.skydoves.elasticviews;

import android.view.View;

/** Wraps a click listener: the view shrinks to 90%, springs back, and then the listener runs. */
final class ElasticClick implements View.OnClickListener {

    private static final float SCALE = 0.9f;
    private static final long DURATION = 100;

    private final View.OnClickListener listener;
    private boolean animating;

    ElasticClick(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Taps during the animation are dropped, so one animation runs the listener once.
        if (animating) {
            return;
        }
        animating = true;
        view.animate().scaleX(SCALE).scaleY(SCALE).setDuration(DURATION).withEndAction(() ->
                view.animate().scaleX(1f).scaleY(1f).setDuration(DURATION).withEndAction(() -> {
                    animating = false;
                    listener.onClick(view);
                }));
    }
}
