/*
 * A radio button that paints its own look: a flat fill whose colour depends on whether it is
 * checked, its label in white, and a black outline. Each constructor reads the two fill colours
 * once from the application object and builds one drawable for each state. onSizeChanged records
 * the current size and the label position, and onDraw reads them on every repaint. The application
 * context must be an HkplMobileGlob, or the cast in each constructor throws ClassCastException.
 */
package com.branolor.lcsd.hkplmobileapp.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;

public class SegmentedControlButton extends RadioButton {

    /**
     * Used only for the outline stroke; the label has its own paint in textPaint.
     */
    private Paint paint = new Paint();
    private Paint textPaint = new Paint();
    /**
     * Outline bounds. It starts out empty and gets its real size in onSizeChanged.
     */
    private Rect rect;
    /**
     * Label baseline position. It stays 0 until the first size change, so anything drawn before
     * layout lands at the top-left corner.
     */
    private float mY;
    private float mX;
    private HkplMobileGlob mGlobal;

    private GradientDrawable uncheckedGrad;
    private GradientDrawable checkedGrad;


    public SegmentedControlButton(Context context) {
        super(context);

        // The view has not been laid out yet, so getWidth() and getHeight() return 0 and rect
        // starts as an empty rectangle.
        int width = getWidth();
        int height = getHeight();
        rect = new Rect(0, 0, width, height);

        mGlobal = ((HkplMobileGlob) context.getApplicationContext());

        int topColor 		= mGlobal.MA_GetTemplateColor(null, false, false, "N");
        int checkedColor 	= mGlobal.MA_GetTemplateColor(null, false, false, "D");

        // Both gradient stops use the same colour, so the drawable paints one flat colour.
        uncheckedGrad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {topColor, topColor});

        checkedGrad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {checkedColor, checkedColor});
    }

    public SegmentedControlButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        int width = getWidth();
        int height = getHeight();
        rect = new Rect(0,0,width, height);

        mGlobal = ((HkplMobileGlob) context.getApplicationContext());

        int topColor 		= mGlobal.MA_GetTemplateColor(null, false, false, "N");
        int checkedColor 	= mGlobal.MA_GetTemplateColor(null, false, false, "D");

        uncheckedGrad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {topColor, topColor});

        checkedGrad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {checkedColor, checkedColor});
    }

    public SegmentedControlButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        int width = getWidth();
        int height = getHeight();
        rect = new Rect(0,0,width, height);

        mGlobal = ((HkplMobileGlob) context.getApplicationContext());

        int topColor 		= mGlobal.MA_GetTemplateColor(null, false, false, "N");
        int checkedColor 	= mGlobal.MA_GetTemplateColor(null, false, false, "D");

        uncheckedGrad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {topColor, topColor});

        checkedGrad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {checkedColor, checkedColor});
    }

    /**
     * Does not call super.onDraw, so the default radio circle and label never appear; this method
     * draws the whole button.
     */
    @Override
    public void onDraw (Canvas canvas) {
        // Get text
        String text = getText().toString();
        textPaint.setAntiAlias(true);
        float size = textPaint.measureText(text);
        size = textPaint.measureText("x");
        // Copies the button's own text size on each draw, so a later setTextSize also changes the
        // painted label.
        textPaint.setTextSize(getTextSize());
        // With CENTER alignment, mX is the middle of the text rather than its left edge.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);

        // The state is read on every draw, so checking or unchecking only repaints and no drawable
        // is swapped.
        if(isChecked()) {
            checkedGrad.setBounds(0, 0, getWidth(), getHeight());
            checkedGrad.draw(canvas);
        } else {
            uncheckedGrad.setBounds(0, 0, getWidth(), getHeight());
            uncheckedGrad.draw(canvas);
        }

        //get the center
        int center_x = getWidth() / 2;
        int center_y = getHeight() / 2;

        //draw the text
        canvas.drawText(text, mX, mY, textPaint);

        //draw the border
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(rect, paint);

    }

    @Override
    protected void onSizeChanged (int w,	int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Puts the label in the middle horizontally and the baseline at 60% of the height to
        // roughly centre it; for a 200x40 button this gives mX=100 and mY=24.
        mX = w*.5f;
        mY = h*.6f;
        rect.set(0, 0, w, h);

    }
}
