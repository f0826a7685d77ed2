// Stand-in for com.skydoves.elasticviews.ElasticLayout (skydoves ElasticViews, not served by
// Maven Central): a FrameLayout that shrinks briefly when tapped, then runs its click listener.
package com.skydoves.elasticviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

public class ElasticLayout extends FrameLayout {

    public ElasticLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener listener) {
        super.setOnClickListener(listener == null ? null : new ElasticClick(listener));
    }
}
