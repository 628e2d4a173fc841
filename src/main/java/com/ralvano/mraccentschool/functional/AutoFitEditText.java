package com.ralvano.mraccentschool.functional;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText that shrinks its text, down to MIN_TEXT_SIZE_SP, so it fits its height, or its
 * maximum height when one is set; it grows back up to the size set in XML when there is room.
 */
public class AutoFitEditText extends AppCompatEditText {

    private static final float MIN_TEXT_SIZE_SP = 12;
    private final float maxTextSize;
    // Fitted sizes by text length, used only while enabled and while the box keeps its size.
    private final SparseArray<Float> sizeCache = new SparseArray<>();
    private boolean enableSizeCache = true;
    private int cacheWidth, cacheHeight;

    public AutoFitEditText(Context context) {
        super(context);
        maxTextSize = getTextSize();
    }

    public AutoFitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    public void setEnableSizeCache(boolean enable) {
        enableSizeCache = enable;
        sizeCache.clear();
    }

    @Override
    public void setMaxHeight(int maxPixels) {
        super.setMaxHeight(maxPixels);
        fit();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    private void fit() {
        // Calls made by the superclass constructor come before the fields are set.
        if (maxTextSize == 0) {
            return;
        }
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // getMaxHeight is -1 when no height limit in pixels is set.
        int box = getMaxHeight() > 0 ? getMaxHeight() : getHeight();
        int height = box - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        if (width != cacheWidth || height != cacheHeight) {
            sizeCache.clear();
            cacheWidth = width;
            cacheHeight = height;
        }
        int length = getText().length();
        Float size = enableSizeCache ? sizeCache.get(length) : null;
        if (size == null) {
            float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
            size = AutoFitEditTextUtil.fitTextSize(this, getText(), width, height, minSize, maxTextSize);
            if (enableSizeCache) {
                sizeCache.put(length, size);
            }
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
