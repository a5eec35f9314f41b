/*
 * Wraps a caller-supplied view in a full-width, content-high popup that uses the AnimHorizontal
 * animation style, takes focus and consumes touches outside it; once it is configured, the
 * constructor calls two empty init hooks.
 */
package com.dratarex.app.components;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.dratarex.app.yunyidoctor.R;

public class AnimatedPopupWindow extends PopupWindow {

    Context context;

    public AnimatedPopupWindow(final Context context, View view) {
        super(context);
        this.context = context;
        setContentView(view);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);

        setAnimationStyle(R.style.AnimHorizontal);

        // Setting a background drawable makes the popup wrap its content in a container that
        // handles outside touches and the back key.
        setBackgroundDrawable(new ColorDrawable());

        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true here keeps ACTION_OUTSIDE from reaching the popup's own
                // outside-touch handling; every other event returns false and goes on as usual.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    return true;
                }

                return false;
            }
        });

        initViews();
        initData();

    }

    private void initViews() {

    }

    private void initData() {

    }

}
