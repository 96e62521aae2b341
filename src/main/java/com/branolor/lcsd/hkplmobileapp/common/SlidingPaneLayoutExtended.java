/*
 * Extends the sliding pane container so that, while the right pane shows a HomeFragment, move
 * events landing on that fragment's summary pager reach the pager instead of sliding the pane.
 * Only move events are examined, and every other action and every miss goes to the parent's own
 * interception. The fragment manager is read from the application object, so the application
 * context must be an HkplMobileGlob. The class also serves as a panel slide listener whose
 * callbacks only print to standard output.
 */
package com.branolor.lcsd.hkplmobileapp.common;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;
import androidx.viewpager.widget.ViewPager;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.HomeFragment;
import com.branolor.lcsd.hkplmobileapp.R;

public class SlidingPaneLayoutExtended extends SlidingPaneLayout implements SlidingPaneLayout.PanelSlideListener {

    private HkplMobileGlob mGlobal;

    public static final int DEFAULT_DRAGGING_START_X = 10;
    public static final int SLIDE_FROM_LEFT_EDGE = 0;

    /**
     * Starts at DEFAULT_DRAGGING_START_X, 10, and the accessors below replace it with no range
     * check.
     */
    private int startDraggingX = DEFAULT_DRAGGING_START_X;

    private Context mContext;

    public int getStartDraggingX() {
        return startDraggingX;
    }

    public void setStartDraggingX(int startDraggingX) {
        this.startDraggingX = startDraggingX;
    }

    public SlidingPaneLayoutExtended(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Kept so that onInterceptTouchEvent can reach the application object and, through it, the
        // fragment manager.
        mContext = context;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        /* Let the summary view pager receive moves inside its bounds instead of intercepting them here. */

        if ( MotionEvent.ACTION_MOVE == ev.getAction()) {
            // HomeFragment
            mGlobal = (HkplMobileGlob) mContext.getApplicationContext();
            // The cast just above throws if the application is not an HkplMobileGlob. The fragment
            // is looked up by the rightpane container id in that object's manager.
            Fragment fm = mGlobal.mFragmentManager.findFragmentById(R.id.rightpane);
            // Exact class comparison: a HomeFragment subclass, any other fragment, or no fragment
            // falls through to the default interception.
            if (null != fm && fm.getClass()== HomeFragment.class  ){
                ViewPager summaryViewPager= (ViewPager) fm.getView().findViewById(R.id.summary_pager);
                if( null != summaryViewPager ){
                    // getHitRect gives bounds in the pager's parent coordinates, which may not be
                    // this view's, so only the size is trusted and the position is recomputed from
                    // window locations.
                    Rect clickRect=new Rect();
                    summaryViewPager.getHitRect(clickRect);
                    int[] outLocation =new int[2];
                    summaryViewPager.getLocationInWindow(outLocation);
                    int[] selfLocation =new int[2];
                    getLocationInWindow(selfLocation);
                    // The pager's rectangle is placed at its window position relative to this
                    // pane before the event point is tested against it.
                    clickRect.offsetTo(outLocation[0] - selfLocation[0], outLocation[1] - selfLocation[1]);
                    // Example: the pager is at window y 300 and this pane is at window y 80, so
                    // the rectangle top becomes 220. A move at pane y 250 then falls inside when
                    // the pager is taller than 30 pixels, and returning false leaves the gesture
                    // to the pager.
                    if(clickRect.contains((int)ev.getX(),(int)ev.getY())){
                        return false;
                    }else{
                        return super.onInterceptTouchEvent(ev);
                    }
                }else{
                    return super.onInterceptTouchEvent(ev);
                }
            }else{
                return super.onInterceptTouchEvent(ev);
            }

        }else{
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);

    }


    // SlidingPaneLayout.PanelSlideListener listeners
    @Override
    public void onPanelClosed(View panel) {
        // Each of the three listener callbacks only prints a line and changes no state.
        System.out.println("Panel closed");
    }

    @Override
    public void onPanelOpened(View panel) {
        System.out.println("Panel opened");
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        System.out.println("Panel slide");

    }

}
