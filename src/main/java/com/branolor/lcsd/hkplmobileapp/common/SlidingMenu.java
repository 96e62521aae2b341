package com.branolor.lcsd.hkplmobileapp.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.branolor.lcsd.hkplmobileapp.R;

/**
 * Screen with a left menu, the content and a right pane (the search filters), declared in the
 * layout as its children: the child that is or holds R.id.left_menu is the left menu (optional);
 * of the others, the first is the content and the second, if any, the right pane. Both side panes
 * start hidden and are shown over the content at their edge. They are opened by a horizontal
 * swipe on the views given to setScrollEvent, or the right pane by scrollToRightMenu; a swipe
 * back, or Back in the activities, closes them.
 */
public class SlidingMenu extends FrameLayout {

	/**
	 * Shortest horizontal swipe, in dp, that opens or closes a pane.
	 */
	private static final int SWIPE_MIN_DISTANCE_DP = 50;

	private View leftLayout;
	private View rightLayout;

	/**
	 * Whether a swipe may open the right pane; scrollToRightMenu works regardless.
	 */
	private boolean enableScroll = false;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		View contentLayout = null;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.findViewById(R.id.left_menu) != null) {
				leftLayout = child;
			} else if (contentLayout == null) {
				contentLayout = child;
			} else if (rightLayout == null) {
				rightLayout = child;
			}
		}

		preparePane(leftLayout, Gravity.START);
		preparePane(rightLayout, Gravity.END);
		// Children are drawn in order, so the left menu must come after the content to show over
		// it.
		if (leftLayout != null) {
			leftLayout.bringToFront();
		}
	}

	private void preparePane(View pane, int gravity) {
		if (pane == null) {
			return;
		}
		((LayoutParams) pane.getLayoutParams()).gravity = gravity;
		// Touches on an open pane must not reach the content underneath.
		pane.setClickable(true);
		pane.setVisibility(View.GONE);
	}

	public boolean isLeftLayoutVisible() {
		return leftLayout != null && leftLayout.getVisibility() == View.VISIBLE;
	}

	public boolean isRightLayoutVisible() {
		return rightLayout != null && rightLayout.getVisibility() == View.VISIBLE;
	}

	private void scrollToLeftMenu() {
		if (leftLayout != null) {
			scrollToContentFromRightMenu();
			leftLayout.setVisibility(View.VISIBLE);
		}
	}

	public void scrollToRightMenu() {
		if (rightLayout != null) {
			scrollToContentFromLeftMenu();
			rightLayout.setVisibility(View.VISIBLE);
		}
	}

	public void scrollToContentFromLeftMenu() {
		if (leftLayout != null) {
			leftLayout.setVisibility(View.GONE);
		}
	}

	public void scrollToContentFromRightMenu() {
		if (rightLayout != null) {
			rightLayout.setVisibility(View.GONE);
		}
	}

	public void setEnableScroll(boolean enableScroll) {
		this.enableScroll = enableScroll;
	}

	/**
	 * Lets a horizontal swipe on the view open or close the panes: a swipe to the right closes
	 * the right pane or, if leftMenuEnabled, opens the left menu; a swipe to the left closes the
	 * left menu or, if rightMenuEnabled and scrolling is enabled, opens the right pane. The view
	 * still gets every touch itself.
	 */
	public void setScrollEvent(View view, final boolean leftMenuEnabled, final boolean rightMenuEnabled) {
		final float minDistance = SWIPE_MIN_DISTANCE_DP * getResources().getDisplayMetrics().density;
		final GestureDetector detector = new GestureDetector(getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						return true;
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
						if (e1 == null) {
							return false;
						}
						float dx = e2.getX() - e1.getX();
						float dy = e2.getY() - e1.getY();
						if (Math.abs(dx) < minDistance || Math.abs(dx) < Math.abs(dy)) {
							return false;
						}
						if (dx > 0) {
							if (isRightLayoutVisible()) {
								scrollToContentFromRightMenu();
							} else if (leftMenuEnabled) {
								scrollToLeftMenu();
							}
						} else {
							if (isLeftLayoutVisible()) {
								scrollToContentFromLeftMenu();
							} else if (rightMenuEnabled && enableScroll) {
								scrollToRightMenu();
							}
						}
						return true;
					}
				});
		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				detector.onTouchEvent(event);
				return false;
			}
		});
	}
}
