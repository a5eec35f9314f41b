/*
 * Fluent builder for a rotation about the view's own center. The chained setters record the angles
 * and duration, and start() builds the RotateAnimation and runs it on the target view. Repeat
 * count, fill-after and a 300 ms start delay are fixed defaults with no setters.
 */
package com.dratarex.app.animation;

import android.view.View;
import android.view.animation.RotateAnimation;

public class RotateAnimationBuilder {
    private View target;
    private float fromDegrees;
    private float toDegrees;
    private long duration;
    private int repeatCount = 0;
    private int startOffset = 300;
    private boolean fillAfter = true;
    private RotateAnimation animation = null;

    public RotateAnimationBuilder(View target) {
        this.target = target;
    }

    public static RotateAnimationBuilder of(View target) {
        return new RotateAnimationBuilder(target);
    }

    public RotateAnimationBuilder setFromDegrees(float fromDegrees) {
        this.fromDegrees = fromDegrees;
        return this;
    }

    public RotateAnimationBuilder setToDegrees(float toDegrees) {
        this.toDegrees = toDegrees;
        return this;
    }

    public RotateAnimationBuilder setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public void start() {
        // The animation is created only on the first start(), so angles set after that are
        // ignored; duration, repeat, fill and offset are reapplied on every call.
        if (animation == null) {
            animation = new RotateAnimation(fromDegrees, toDegrees, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        }

        animation.setDuration(duration);
        animation.setRepeatCount(repeatCount);
        animation.setFillAfter(fillAfter);
        animation.setStartOffset(startOffset);
        // With a null target, start() still builds the animation but runs nothing.
        if (target != null) {
            target.startAnimation(animation);
        }
    }
}
