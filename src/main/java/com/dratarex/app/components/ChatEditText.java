/*
 * An EditText for chat input that reports, on every text change, whether its content is now empty.
 * Registering a listener wraps it in a TextWatcher that only uses onTextChanged.
 */
package com.dratarex.app.components;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class ChatEditText extends EditText {

    private TextWatcher textWatcher;
    private OnChatContentChangedListener contentChangedListener;

    public ChatEditText(Context context) {
        this(context, null);
    }

    public ChatEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ChatEditText(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);

    }

    private int maxLength = 200;

    /**
     * Each call attaches a new watcher without removing the previous one, so calling it twice
     * makes every change report to both listeners.
     */
    public void setOnChatContentChangedListener(final OnChatContentChangedListener listener) {
        contentChangedListener = listener;
        textWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // This runs after the text is changed, so deleting the last character reports true and
            // typing into an empty field reports false.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null) {
                    listener.onChanged(TextUtils.isEmpty(s));
                }
            }
        };
        addTextChangedListener(textWatcher);
    }

    public interface OnChatContentChangedListener {
        void onChanged(boolean isEmpty);
    }

}
