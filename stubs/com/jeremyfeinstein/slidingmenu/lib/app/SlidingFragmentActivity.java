/*
 * Replacement for the SlidingMenu library's activity (com.jeremyfeinstein.slidingmenu.lib.app, served by no
 * registry), written from its callers: a support-v4 FragmentActivity whose window holds a SlidingMenu.
 * setContentView fills its content, setBehindContentView its menu; findViewById looks in the content first.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
		super.setContentView(mSlidingMenu);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	@Override
	public void setContentView(int layoutRes) {
		setContentView(getLayoutInflater().inflate(layoutRes, mSlidingMenu, false));
	}

	@Override
	public void setContentView(View v) {
		mSlidingMenu.setContent(v);
	}

	public void setBehindContentView(int layoutRes) {
		setBehindContentView(getLayoutInflater().inflate(layoutRes, mSlidingMenu, false));
	}

	public void setBehindContentView(View v) {
		// Nothing here checks that a menu was ever set, unlike the library's activity, which
		// throws an IllegalStateException after onCreate when setBehindContentView was not called.
		mSlidingMenu.setMenu(v);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends View> T findViewById(int id) {
		View content = mSlidingMenu == null ? null : mSlidingMenu.getContent();
		View v = content == null ? null : content.findViewById(id);
		return v != null ? (T) v : super.findViewById(id);
	}
}
