package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the PhotoView library, which no registry here serves: an ImageView that turns the
 * shown image. A new image starts again with no turn.
 */
public class PhotoView extends ImageView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        setRotation(0f);
    }

    public void setRotationBy(float degrees) {
        setRotation(getRotation() + degrees);
    }
}
