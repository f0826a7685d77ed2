// Stand-in for com.skydoves.elasticviews.ElasticImageView (skydoves ElasticViews, not served by
// Maven Central): an image view that shrinks briefly when tapped, then runs its click listener.
package com.skydoves.elasticviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class ElasticImageView extends AppCompatImageView {

    public ElasticImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener listener) {
        super.setOnClickListener(listener == null ? null : new ElasticClick(listener));
    }
}
