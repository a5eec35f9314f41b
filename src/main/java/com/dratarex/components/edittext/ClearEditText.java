/*
 * An EditText that listens to its own focus and text changes, and uses them to show or hide a
 * clear icon in the right compound-drawable slot. Lifting a finger over that slot empties the
 * text. The hasFocus field records focus because onTextChanged only changes the icon while the
 * field is focused. Every text change, including the one caused by the clear tap, is also passed
 * to the optional listener.
 */
package com.dratarex.components.edittext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有焦点且有内容时右侧显示清除图标，点它清空内容；
 * 内容变化通过ValueChangedListener通知
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

    public interface ValueChangedListener {
        void onValueChanged(CharSequence s, int start, int before, int count);
    }

    private Drawable clearDrawable;
    private boolean hasFocus;
    private ValueChangedListener valueChangedListener;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Index 2 is the right slot, in the order left, top, right, bottom. A right drawable set
        // in XML becomes the clear icon; if there is none, a platform icon is used.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        // The icon is a square 1.2 times the text size; for example, 40px text gives a 48px icon.
        // setBounds is required because setCompoundDrawables uses whatever bounds the drawable
        // already has.
        int size = (int) (getTextSize() * 1.2f);
        clearDrawable.setBounds(0, 0, size, size);
        // The icon starts hidden and only appears once the field has focus and some text.
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    public void setClearEditTextLisener(ValueChangedListener listener) {
        this.valueChangedListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // 点在清除图标上
            boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
                    && event.getX() < (getWidth() - getPaddingRight());
            if (touchable) {
                // Clearing the text fires onTextChanged, which hides the icon while the field is
                // focused. The event still goes on to super, so normal cursor handling continues.
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
        setClearIconVisible(hasFocus && getText().length() > 0);
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // The other three drawable slots are passed back unchanged.
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // While the field is unfocused, text changes leave the icon as it is. For example, calling
        // setText from code does not show the icon.
        if (hasFocus) {
            setClearIconVisible(s.length() > 0);
        }
        if (valueChangedListener != null) {
            valueChangedListener.onValueChanged(s, start, before, count);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
