/*
 * Stand-in for the PhotoView library (com.github.chrisbanes.photoview), which the registry does not
 * serve: a small working ImageView that shows its image fitted and centred, zooms with a pinch
 * (1x to 3x, about the fingers) and turns to a given angle, all through the image matrix.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    private static final float MAX_SCALE = 3f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix userMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;
    private float rotation;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = target / scale;
                scale = target;
                userMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    /** Turns the image to the given angle about the view's centre (the zoom starts again). */
    public void setRotationTo(float degrees) {
        rotation = degrees % 360;
        scale = 1f;
        userMatrix.setRotate(rotation, contentWidth() / 2f, contentHeight() / 2f);
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) return super.onTouchEvent(event);
        getParent().requestDisallowInterceptTouchEvent(event.getPointerCount() > 1);
        // Only the pinch is read; the library's drag, fling and double-tap zoom do nothing here.
        scaleDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        boolean changed = super.setFrame(left, top, right, bottom);
        if (changed) fitImage();
        return changed;
    }

    // Fits the image into the view, centred, and keeps the user's turn.
    private void fitImage() {
        Drawable drawable = getDrawable();
        int width = contentWidth();
        int height = contentHeight();
        if (drawable == null || width <= 0 || height <= 0) return;
        RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF target = new RectF(0, 0, width, height);
        baseMatrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
        scale = 1f;
        userMatrix.setRotate(rotation, width / 2f, height / 2f);
        applyMatrix();
    }

    private int contentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int contentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(userMatrix);
        setImageMatrix(drawMatrix);
    }
}
