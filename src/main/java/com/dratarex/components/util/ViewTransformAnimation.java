/*
 * Emulates per-view translation, rotation, scale and alpha below API 11 by attaching a zero-length
 * Animation that keeps its transformation after it ends. getInstance keeps one instance per view
 * in a weak map and replaces it whenever the view's current animation is something else. A setter
 * first records the view's current on-screen bounds, then stores the new value and invalidates the
 * parent over the union of old and new bounds. On each draw, applyTransformation rebuilds the
 * matrix from the stored fields.
 */
package com.dratarex.components.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class ViewTransformAnimation extends Animation {
    /**
     * Build.VERSION.SDK is the API level as a string, and levels below 11 lack
     * View.setTranslationY and related properties.
     */
    public static final boolean isPreHoneycomb =
            Integer.valueOf(Build.VERSION.SDK)<11 ? true :false;

	/**
	 * Held weakly so the map value does not keep its own key view reachable, which would stop the
	 * WeakHashMap from ever dropping the entry.
	 */
	private final WeakReference<View> target;
	
    private final Camera camera = new Camera();

    private float rotationX;
    private float rotationY;
    private float rotationZ;
    private float alpha = 1;
    private float translationX;
    private float translationY;
	private boolean pivotSet;
	private float pivotX;
	private float pivotY;
	private float scaleX = 1;
	private float scaleY = 1;
	

	private static final WeakHashMap<View, ViewTransformAnimation> animators =
			new WeakHashMap<View, ViewTransformAnimation>();
	
	/**
	 * A cached instance is reused only while it is still the view's animation. If another
	 * animation has replaced it, a new one is created and attached, starting again from default
	 * values.
	 */
	public static ViewTransformAnimation getInstance(View target) {
		ViewTransformAnimation animator = animators.get(target);
		if (animator == null || animator != target.getAnimation()) {
			animator = new ViewTransformAnimation(target);
			animators.put(target, animator);
		}
		return animator;
	}

    private final RectF bounds = new RectF();
    private final RectF dirtyRect = new RectF();

	private final Matrix matrix = new Matrix();
	/**
	 * Zero duration with fill-after makes the transformation take effect at once and stay;
	 * attaching it to the view is what makes the framework call applyTransformation.
	 */
	private ViewTransformAnimation(View target) {
        setDuration(0);
        setFillAfter(true);
        target.setAnimation(this);
        this.target = new WeakReference<View>(target);
	}

    /**
     * Setters call this before changing a value, so the stored bounds still describe the old area
     * for invalidateParent to repaint.
     */
    private void updateBounds() {
        View target = this.target.get();
        if (target != null) {
            computeBounds(bounds, target);
        }
    }

    /**
     * The pivot defaults to the view centre unless one was set. Rotation is done by the camera
     * around the origin, and the pre- and post-translation move that origin to the pivot. Scaling
     * is about the origin and then shifted so the pivot stays put: with width 100, pivotX 50 and
     * scaleX 2, the shift is -(0.5)(200 - 100) = -50, taking the pivot from 100 back to 50.
     * Translation is applied last.
     */
    private void computeMatrix(Matrix matrix, View target) {
        final float viewWidth = target.getWidth();
        final float viewHeight = target.getHeight();

        final boolean pivotSet = this.pivotSet;
        final float pivotX = pivotSet ? this.pivotX : viewWidth / 2f;
        final float pivotY = pivotSet ? this.pivotY : viewHeight / 2f;

        final float rotationX = this.rotationX;
        final float rotationY = this.rotationY;
        final float rotationZ = this.rotationZ;
        if (rotationX != 0f || rotationY != 0f || rotationZ != 0f) {
            final Camera camera = this.camera;

            camera.save();
            camera.rotateX(rotationX);
            camera.rotateY(rotationY);
            camera.rotateZ(-rotationZ);
            camera.getMatrix(matrix);
            camera.restore();

            matrix.preTranslate(-pivotX, -pivotY);
            matrix.postTranslate(pivotX, pivotY);
        }

        final float scaleX = this.scaleX;
        final float scaleY = this.scaleY;
        if (scaleX != 1f || scaleY != 1f) {
            matrix.postScale(scaleX, scaleY);
            matrix.postTranslate(-(pivotX / viewWidth) * ((scaleX * viewWidth) - viewWidth),
                    -(pivotY / viewHeight) * ((scaleY * viewHeight) - viewHeight));
        }

        matrix.postTranslate(translationX, translationY);
    }

    /**
     * Maps the untransformed view rectangle through the shared matrix, reset first, and shifts it
     * into parent coordinates. Edges are swapped when a negative scale or a rotation flips them,
     * keeping left <= right and top <= bottom.
     */
    private void computeBounds(RectF bounds, View target) {
        bounds.set(0, 0, target.getWidth(), target.getHeight());
        final Matrix matrix = this.matrix;
        matrix.reset();
        computeMatrix(matrix, target);
        matrix.mapRect(bounds);
        bounds.offset(target.getLeft(), target.getTop());

        if (bounds.right < bounds.left) {
            final float f = bounds.right;
            bounds.right = bounds.left;
            bounds.left = f;
        }
        if (bounds.bottom < bounds.top) {
            final float f = bounds.top;
            bounds.top = bounds.bottom;
            bounds.bottom = f;
        }
    }

    /**
     * Floor and ceiling widen the float rectangle to whole pixels, so partly covered edge pixels
     * are repainted too.
     */
    private void invalidateParent() {
        final View target = this.target.get();
        if (target != null && target.getParent() != null) {
            final RectF dirty = this.dirtyRect;
            computeBounds(dirty, target);

            dirty.union(bounds);

            ((View) target.getParent()).invalidate(
                    (int) Math.floor(dirty.left),
                    (int) Math.floor(dirty.top),
                    (int) Math.ceil(dirty.right),
                    (int) Math.ceil(dirty.bottom));
        }
    }
    
    /**
     * Does nothing when the value is unchanged, so no bounds are computed and nothing is
     * invalidated.
     */
    public void setTranslationY(float translationY) {
        if (this.translationY != translationY) {
            updateBounds();
            this.translationY = translationY;
            invalidateParent();
        }
    }
	
	/**
	 * interpolatedTime is not used; the stored alpha and matrix are applied as they are.
	 */
	@Override protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        final View target = this.target.get();
        if (target != null) {
            transformation.setAlpha(alpha);
            computeMatrix(transformation.getMatrix(), target);
        }
	}
}
