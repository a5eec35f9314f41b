/*
 * Text view that paints its glyphs with a linear gradient running from the top to the bottom of
 * the view.
 */
package com.dratarex.components.wheelviewtime;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class GradientTextView extends TextView {

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The shader's end point depends on getHeight(), so it is rebuilt only when the bounds
        // change; CLAMP holds the end colors past the gradient's span.
        if (changed) {
            // Vertical white-to-black gradient shader for the text.
            TextPaint paint = getPaint();
            Shader shader = new LinearGradient(0, 0, 0, getHeight(), 0xFFFFFFFF, 0xFF000000, Shader.TileMode.CLAMP);
            paint.setShader(shader);
        }
    }
}
