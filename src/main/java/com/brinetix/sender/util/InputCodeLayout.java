package com.brinetix.sender.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.popup.HideInputRunnable;
import app.popup.LayoutRefreshTask;
import app.popup.ResizeInputRunnable;

/**
 * A row of code boxes with an invisible input field laid over it. The field takes the typed
 * digits (or setCode/deleteLastCode from a pad), the boxes show them, and a code of full length
 * is handed to the InputCodeCallback. The field's height follows the boxes' after each layout.
 */
public class InputCodeLayout extends FrameLayout implements TextWatcher {
    /**
     * The number of boxes and the input's length cap.
     */
    public static final int NUMBER = 4;

    public LinearLayout container;
    public EditText input;
    public InputCodeCallback callback;

    public InputCodeLayout(Context context) {
        this(context, null);
    }

    public InputCodeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new LinearLayout(context);
        for (int i = 0; i < NUMBER; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(24);
            GradientDrawable frame = new GradientDrawable();
            frame.setStroke(2, Color.GRAY);
            box.setBackground(frame);
            // Zero width with weight 1, so the boxes share the row equally.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            // The margins are 8 raw pixels, not scaled by density.
            params.setMargins(8, 8, 8, 8);
            container.addView(box, params);
        }
        addView(container, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Added after the boxes, so it lies on top and receives the touches and keys.
        input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Caps the text at NUMBER digits. Extra typed or appended digits are dropped.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(NUMBER)});
        input.setCursorVisible(false);
        // Text and background are transparent, so the digits show only in the boxes.
        input.setTextColor(Color.TRANSPARENT);
        input.setBackgroundColor(Color.TRANSPARENT);
        input.addTextChangedListener(this);
        addView(input, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setOnInputCompleteListener(InputCodeCallback callback) {
        this.callback = callback;
    }

    /** Appends one digit ("" appends nothing); past NUMBER digits the input's filter drops it. */
    public void setCode(String digit) {
        input.append(digit);
    }

    public void deleteLastCode() {
        Editable text = input.getText();
        // On empty input nothing is deleted.
        if (text.length() > 0) {
            text.delete(text.length() - 1, text.length());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted, so the input is resized after this layout pass rather than during it.
        post(new ResizeInputRunnable(this));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The boxes are updated on a later pass of the message queue, not inside the watcher.
        post(new LayoutRefreshTask(this));
        // This fires on every change that reaches full length, so deleting and retyping the last
        // digit reports again. With no callback, the keyboard is still hidden.
        if (s.length() == NUMBER) {
            if (callback != null) {
                callback.onInputComplete(s.toString());
            }
            post(new HideInputRunnable(this));
        }
    }

    /** Shows the input's digits in the boxes, one a box, the rest empty. */
    public static void refreshLayout(InputCodeLayout layout) {
        String code = layout.input.getText().toString();
        for (int i = 0; i < NUMBER; i++) {
            ((TextView) layout.container.getChildAt(i)).setText(i < code.length() ? code.substring(i, i + 1) : "");
        }
    }

    /** Hides the soft keyboard; does nothing if the input service is unavailable. */
    public static void hideInput(InputCodeLayout layout) {
        InputMethodManager imm = (InputMethodManager) layout.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without the input service, the keyboard is left as it is.
        if (imm != null) {
            imm.hideSoftInputFromWindow(layout.input.getWindowToken(), 0);
        }
    }

    public static EditText getInputField(InputCodeLayout layout) {
        return layout.input;
    }

    public static LinearLayout getInputContainer(InputCodeLayout layout) {
        return layout.container;
    }

    public interface InputCodeCallback {
        void onInputComplete(String code);
    }
}
