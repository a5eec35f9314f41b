/*
 * Animates the first three characters of its text, or "..." when the text is empty, as dots that
 * hop up one after another in a repeating wave. Each character is covered by its own ChatStore
 * span, and an ObjectAnimator drives that span's translationY. All three animators run in one
 * AnimatorSet with staggered start delays, and the first one's updates invalidate the view so the
 * moved spans are redrawn. Animation starts on construction when autoStart is set, restarts on
 * attach if it was running and is cancelled on detach.
 */
package com.dratarex.app.components;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dratarex.app.yunyidoctor.ResourceIds;

/**
 * 自定义聊天过程中的"..."输入动画动态 显示
 */
public class DotsTextView extends TextView {

    /**
     * Peak rise in pixels; the animators move each dot from 0 to minus this value.
     */
    private int jumpHeight;
    private int defaultPeriod = 700;
    /**
     * Length of one hop cycle in milliseconds; it also sets the stagger between the dots.
     */
    private int period;
    private float dotWidth;
    private ChatStore firstDot, secondDot, thirdDot;
    /**
     * Records that animation should run, so onAttachedToWindow can start it again after a detach.
     */
    private boolean animating;
    private boolean autoStart;
    private AnimatorSet dotsAnimatorSet = new AnimatorSet();
    private Handler handler = new Handler(Looper.getMainLooper());

    public DotsTextView(Context context) {
        this(context, null);
    }

    public DotsTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * autoStart stays false when no attributes are given, so code-created views begin idle until
     * start() is called.
     */
    public DotsTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.StyleableIds.WaitingDots);
            // Attribute indices are 0 for autoStart, 2 for jump height and 3 for period. Jump
            // height defaults to a quarter of the text size, e.g. 40 px text gives 10. Without
            // attributes, the default period and a quarter of the text size are used.
            period = a.getInt(3,1000);
            jumpHeight = a.getInt(2, (int) (getTextSize() / 4));
            autoStart = a.getBoolean(0, true);
            a.recycle();
        } else {
            period = defaultPeriod;
            jumpHeight = (int) (getTextSize() / 4);
        }

        initDots(context);

    }

    /**
     * Builds an endlessly repeating hop for one dot, delayed by startDelay.
     */
    private ObjectAnimator createDotAnimator(ChatStore dot, long startDelay) {

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(dot, "translationY", 0, -jumpHeight);
        objectAnimator.setEvaluator(new TypeEvaluator<Number>() {
            @Override
            public Number evaluate(float fraction, Number startValue, Number endValue) {
                // Takes the sine over one full turn and clamps negatives to 0, so the dot rises
                // and falls in the first half-period and rests in the second. With jumpHeight 10,
                // fraction 0.25 gives -10 (the top of the hop), and fractions 0.5 to 1 give 0.
                double sinValue = Math.max(0, Math.sin(Math.PI * fraction * 2));
                return sinValue * (endValue.floatValue() - startValue.floatValue());
            }
        });
        objectAnimator.setDuration(period);
        objectAnimator.setStartDelay(startDelay);
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.setRepeatMode(ValueAnimator.RESTART);

        return objectAnimator;
    }


    /**
     * Builds new spans for the three dots and adds their animators to the shared set.
     */
    private void initDots(Context context) {
        //将".."显示效果分开
        firstDot = new ChatStore();
        secondDot = new ChatStore();
        thirdDot = new ChatStore();

        String dotString = getText().toString();
        if (TextUtils.isEmpty(dotString)) {
            dotString = "...";
        }
        SpannableString spannableString = new SpannableString(dotString);

        // The spans cover indices 0 to 3, so the text needs at least three characters.
        spannableString.setSpan(firstDot, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(secondDot, 1, 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(thirdDot, 2, 3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        setText(spannableString, BufferType.SPANNABLE);

        String firstDotString = "";
        if (!TextUtils.isEmpty(dotString)) {
            firstDotString = dotString.substring(0, 1);
        }
        dotWidth = getPaint().measureText(firstDotString, 0, 1);

        ObjectAnimator firstDotAnimator = createDotAnimator(firstDot, 0);
        // Only the first animator triggers redraws; the three run together, so its updates also
        // show the other dots' movement.
        firstDotAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                DotsTextView.this.invalidate();
            }
        });
        // The offsets are 0, period/6 and 2*period/6; with period 700, integer division gives 0,
        // 116 and 233 ms.
        dotsAnimatorSet.playTogether(firstDotAnimator,
                createDotAnimator(secondDot, period / 6),
                createDotAnimator(thirdDot, period * 2 / 6));
        animating = autoStart;

        if (autoStart) {
            start();
        }

    }


    private void setAllAnimationsRepeatCount(int repeatCount) {
        for (Animator animator : dotsAnimatorSet.getChildAnimations()) {
            if (animator instanceof ObjectAnimator) {
                ((ObjectAnimator) animator).setRepeatCount(repeatCount);
            }
        }
    }

    /**
     * Sets every child back to infinite repeats before starting the set.
     */
    public void start() {
        animating = true;
        setAllAnimationsRepeatCount(ValueAnimator.INFINITE);
        dotsAnimatorSet.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animating && !dotsAnimatorSet.isStarted()) {
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the animators when the view is detached, so they do not keep running without it.
        dotsAnimatorSet.cancel();
        super.onDetachedFromWindow();
    }

    /**
     * Applies the new text, then re-runs the span and animator setup.
     */
    public void setDotsText(CharSequence text) {
        super.setText(text);
        initDots(getContext());
    }

    /**
     * Takes effect only for animators built later, by the next initDots call through setDotsText.
     */
    public void setJumpHeight(int jumpHeight) {
        this.jumpHeight = jumpHeight;
    }

    /**
     * Like the jump height, existing animators keep their old duration and delays until the dots
     * are built again.
     */
    public void setPeriod(int period) {
        this.period = period;
    }
}
