// Stand-in for MPAndroidChart (com.github.mikephil.charting.animation.Easing), which no registry here serves: the easing curves of a chart's animation.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        Linear, EaseInBounce, EaseOutBounce
    }

    /** The eased share (0..1) of an animation that is at share t (0..1) of its time. */
    public static float ease(EasingOption option, float t) {
        switch (option) {
            case EaseInBounce:
                return 1f - bounceOut(1f - t);
            case EaseOutBounce:
                return bounceOut(t);
            default:
                return t;
        }
    }

    private static float bounceOut(float t) {
        if (t < 1f / 2.75f) {
            return 7.5625f * t * t;
        } else if (t < 2f / 2.75f) {
            t -= 1.5f / 2.75f;
            return 7.5625f * t * t + 0.75f;
        } else if (t < 2.5f / 2.75f) {
            t -= 2.25f / 2.75f;
            return 7.5625f * t * t + 0.9375f;
        }
        t -= 2.625f / 2.75f;
        return 7.5625f * t * t + 0.984375f;
    }
}
