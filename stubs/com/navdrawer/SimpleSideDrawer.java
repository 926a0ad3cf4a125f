// Stand-in for the SimpleSideDrawer side-menu library, which no registry reached here serves:
// a small working replacement with only the members that MainActivity calls.
package com.navdrawer;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SimpleSideDrawer {
	private final Activity activity;
	private View menu;

	public SimpleSideDrawer(Activity activity) {
		this.activity = activity;
	}

	/** Inflates the menu into the activity's own window, at the right edge, hidden. */
	public void setRightBehindContentView(int layoutId) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		menu = activity.getLayoutInflater().inflate(layoutId, content, false);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(menu.getLayoutParams().width, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT);
		menu.setVisibility(View.GONE);
		content.addView(menu, params);
	}

	public void toggleRightDrawer() {
		// Shows or hides the menu at once with no slide, whereas the library animates the drawer
		// open and closed.
		menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	public void closeRightSide() {
		menu.setVisibility(View.GONE);
	}
}
