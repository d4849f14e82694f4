/*
 * Shrinks a TextView's text size until the text fits its width and maxLines. The size from
 * construction, normally from XML, is the ceiling. Each measure pass first restores that size and
 * measures normally. It then tests the displayed text with a StaticLayout built with the view's
 * own line, padding and direction settings. If the text doesn't fit, it binary-searches a smaller
 * size and measures again only when the size actually changed.
 */
package com.cysatec.widget;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class DialogButtonTextView extends TextView {
    /**
     * The upper bound for the text size in pixels. A setTextSize call made after construction is
     * reverted on the next measure pass.
     */
    private final float originalTextSizePx;

    public DialogButtonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.originalTextSizePx = getTextSize();
    }

    /**
     * Changes the given paint's size as a side effect. Returns true only if the laid-out text
     * needs no more than maxLines lines and no line is wider than width.
     */
    private boolean fits(CharSequence text, TextPaint paint, int width, float textSizePx) {
        paint.setTextSize(textSizePx);
        StaticLayout layout =
                StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                        .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                        .setTextDirection(textDirection())
                        .setIncludePad(getIncludeFontPadding())
                        .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                        .setBreakStrategy(getBreakStrategy())
                        .setHyphenationFrequency(getHyphenationFrequency())
                        .build();
        if (layout.getLineCount() > getMaxLines()) {
            return false;
        }
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineWidth(i) > width) {
                return false;
            }
        }
        return true;
    }

    /**
     * Converts the view's text direction setting into the heuristic StaticLayout needs. Any value
     * not listed, such as FIRST_STRONG or inherit, falls back to first-strong resolution, biased
     * by the view's layout direction.
     */
    private TextDirectionHeuristic textDirection() {
        switch (getTextDirection()) {
            case View.TEXT_DIRECTION_ANY_RTL:
                return TextDirectionHeuristics.ANYRTL_LTR;
            case View.TEXT_DIRECTION_RTL:
                return TextDirectionHeuristics.RTL;
            case View.TEXT_DIRECTION_LTR:
                return TextDirectionHeuristics.LTR;
            case View.TEXT_DIRECTION_LOCALE:
                return TextDirectionHeuristics.LOCALE;
            case View.TEXT_DIRECTION_FIRST_STRONG_LTR:
                return TextDirectionHeuristics.FIRSTSTRONG_LTR;
            case View.TEXT_DIRECTION_FIRST_STRONG_RTL:
                return TextDirectionHeuristics.FIRSTSTRONG_RTL;
            default:
                return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL
                        ? TextDirectionHeuristics.FIRSTSTRONG_RTL
                        : TextDirectionHeuristics.FIRSTSTRONG_LTR;
        }
    }


    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Restoring the full size first lets a shrunk size from an earlier pass grow back when the
        // text gets shorter or the view gets wider. The 0.01 tolerance ignores float noise.
        if (Math.abs(getTextSize() - originalTextSizePx) > 0.01f) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSizePx);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Compound padding includes the space taken by compound drawables, so only the real text
        // area is tested.
        final int availableWidth =
                getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // A zero width or maxLines of 0 leaves the size as it is, because no size could fit.
        if (availableWidth <= 0 || getMaxLines() <= 0) {
            return;
        }
        CharSequence text = getText();
        TransformationMethod method = getTransformationMethod();
        if (method != null) {
            // Measures the text as it is displayed, for example after an all-caps transformation.
            CharSequence transformed = method.getTransformation(text, this);
            if (transformed != null) {
                text = transformed;
            }
        }
        float textSize = originalTextSizePx;
        // Works on a copy, so the size changes made by fits() never touch the paint the view draws
        // with.
        TextPaint textPaint = new TextPaint(getPaint());
        if (!fits(text, textPaint, availableWidth, textSize)) {
            // binary search for the largest size that still fits
            float min = Math.min(1f, originalTextSizePx);
            float max = originalTextSizePx;
            while (max - min > 0.5f) {
                float mid = (max + min) / 2f;
                if (fits(text, textPaint, availableWidth, mid)) {
                    min = mid;
                } else {
                    max = mid;
                }
            }
            textSize = min;
        }
        // A second measure makes the measured height match the reduced size.
        if (Math.abs(getTextSize() - textSize) > 0.01f) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
