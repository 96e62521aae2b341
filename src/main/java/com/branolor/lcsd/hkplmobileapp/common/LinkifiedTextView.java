/*
 * Makes ClickableSpan links in a text view respond to taps: on touch down it selects the span's
 * text range, and on touch up it runs the span's onClick. Each touch point is mapped into layout
 * coordinates and then to a character offset, and only spans at that offset count; touches
 * elsewhere are reported unhandled.
 */
package com.branolor.lcsd.hkplmobileapp.common;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

public class LinkifiedTextView extends androidx.appcompat.widget.AppCompatTextView {
    public LinkifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;

        CharSequence text = getText();
        if( text instanceof Spanned) {
            Spanned spannable = (Spanned)text;
            int action = event.getAction();

            if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Padding is removed and scroll added to turn view coordinates into layout
                // coordinates, so a touch at x=50 with left padding 10 and scrollX 0 maps to x=40.
                x -= getTotalPaddingLeft();
                y -= getTotalPaddingTop();

                x += getScrollX();
                y += getScrollY();

                Layout layout = getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                ClickableSpan[] link = spannable.getSpans(off, off, ClickableSpan.class);

                if(link.length != 0) {
                    // Returning true for the down event keeps the up event of the same gesture
                    // coming to this view, and onClick only runs on that up event.
                    handled = true;
                    if(action == MotionEvent.ACTION_UP) {
                        link[0].onClick(this);
                    } else if(action == MotionEvent.ACTION_DOWN && spannable instanceof Spannable) {
                        // Selection needs a Spannable; Spanned text that is not Spannable still
                        // gets the click on up but no highlighted range.
                        Selection.setSelection((Spannable) spannable, spannable.getSpanStart(link[0]), spannable.getSpanEnd(link[0]));
                    }
                }
            }
        }

        return handled;
    }
}
