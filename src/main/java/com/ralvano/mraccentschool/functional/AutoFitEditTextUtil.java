package com.ralvano.mraccentschool.functional;

import android.app.Activity;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * Text fitting shared by AutoFitEditText and AutoResizeTextView, and the editor set-up the text
 * dialogs use.
 */
public class AutoFitEditTextUtil {

    /**
     * Readies the editor for typing: it takes focus, and while it stays visible its height is
     * limited to the part of the screen left below its top by the soft keyboard, so long text
     * shrinks instead of running under the keyboard.
     */
    public static void setNormalization(Activity activity, View rootView, AutoFitEditText editText) {
        editText.requestFocus();
        View decorView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Once the editor is hidden this listener is done; showing it again adds a new one.
                if (editText.getVisibility() != View.VISIBLE) {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    return;
                }
                Rect visible = new Rect();
                decorView.getWindowVisibleDisplayFrame(visible);
                int[] location = new int[2];
                editText.getLocationOnScreen(location);
                int available = visible.bottom - location[1];
                // Only a change relayouts, so the layout pass this causes ends here.
                if (available > 0 && available != editText.getMaxHeight()) {
                    editText.setMaxHeight(available);
                }
            }
        });
    }

    /**
     * Largest text size between minSize and maxSize (pixels) at which text, wrapped to width,
     * is no taller than height. Found by halving the range to within half a pixel.
     */
    static float fitTextSize(TextView view, CharSequence text, int width, int height, float minSize, float maxSize) {
        TextPaint paint = new TextPaint(view.getPaint());
        if (textHeight(view, paint, text, width, maxSize) <= height) {
            return maxSize;
        }
        float low = minSize;
        float high = maxSize;
        while (high - low > 0.5f) {
            float middle = (low + high) / 2;
            if (textHeight(view, paint, text, width, middle) <= height) {
                low = middle;
            } else {
                high = middle;
            }
        }
        return low;
    }

    private static int textHeight(TextView view, TextPaint paint, CharSequence text, int width, float size) {
        paint.setTextSize(size);
        return new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                view.getLineSpacingMultiplier(), view.getLineSpacingExtra(), view.getIncludeFontPadding()).getHeight();
    }
}
