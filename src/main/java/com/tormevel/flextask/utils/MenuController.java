/*
 * Holds the sync-notification icon state for action bar menus, both the ActionBarSherlock Menu and
 * the platform android.view.Menu. All fields are static, so the instance from getMenuSelector only
 * gives access to state every caller shares. A screen registers its menu with setMenu.
 * syncIconDisplay and syncIconHide record the flag and apply it to each registered menu, and
 * syncIconUpdate reapplies the stored flag, for example after a menu is rebuilt.
 */
package com.tormevel.flextask.utils;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.tormevel.flextask.R;

public class MenuController {

	private static boolean mDisplaySync = false;
	private static MenuController mRef = null;
	private static Menu mMenu = null;
	private static android.view.Menu mMenuAbs = null;
	/**
	 * When true, every setMenuSyncingVisible call hides the icon whatever value is passed.
	 */
	private static boolean DEBUG_HIDE_SYNC_ICON = false;

	public static int getMenuId(menuConfigurations configuration) {

		int menuId = R.menu.menu_dual;
		switch (configuration) {
		case STANDARD_SCREEN:

			break;
		case HOME_SCREEN:
			menuId = R.menu.menu_single_menu;
			break;
		case STANDARD_SCREEN_RESET_OPTION:
			menuId = R.menu.menu_dual_reset;
			break;
		}
		return menuId;
	}

	public static void setMenuSyncingVisible(Menu menu, boolean val) {
		if (DEBUG_HIDE_SYNC_ICON)
			val = false;
		MenuItem syncing = menu.findItem(R.id.menu_sync_notification);
		if (syncing != null)
			syncing.setVisible(val);
	}

	/**
	 * Unlike the public overload, this one needs the menu to contain R.id.menu_sync_notification,
	 * since the item is used without a null check.
	 */
	private static void setMenuSyncingVisible(android.view.Menu menu, boolean val) {
		if (DEBUG_HIDE_SYNC_ICON)
			val = false;
		android.view.MenuItem syncing = menu.findItem(R.id.menu_sync_notification);
		syncing.setVisible(val);
	}
	
	public static void setMenuSyncingVisible(boolean val) {
		if (mMenuAbs != null)
			setMenuSyncingVisible(mMenuAbs,val);
	}
	
	public static void setMenuResetVisible(android.view.Menu menu , boolean val){
		android.view.MenuItem reset = menu.findItem(R.id.menu_reset_search_filters);
		reset.setVisible(val);
	}

	/**
	 * The flag changes only when at least one menu is registered, so with none, isSyncIconVisible
	 * keeps its previous value.
	 */
	public void syncIconDisplay() {
		if (mMenuAbs != null) {
			mDisplaySync = true;
			setMenuSyncingVisible(mMenuAbs, mDisplaySync);
		}

		if (mMenu != null) {
			mDisplaySync = true;
			setMenuSyncingVisible(mMenu, mDisplaySync);
		}

	}

	public void syncIconHide() {
		if (mMenuAbs != null) {
			mDisplaySync = false;
			setMenuSyncingVisible(mMenuAbs, mDisplaySync);
		}

		if (mMenu != null) {
			mDisplaySync = false;
			setMenuSyncingVisible(mMenu, mDisplaySync);
		}
	}

	public void syncIconUpdate() {
		if (mMenuAbs != null) {
			setMenuSyncingVisible(mMenuAbs, mDisplaySync);
		}
		if (mMenu != null) {
			setMenuSyncingVisible(mMenu, mDisplaySync);
		}
	}

	public void setMenu(android.view.Menu menu) {
		mMenuAbs = menu;
	}

	public void setMenu(Menu menu) {
		mMenu = menu;
	}
	
	

	public static synchronized MenuController getMenuSelector() {
		if (mRef == null) {
			mRef = new MenuController();
		}
		return mRef;
	}

	public boolean isSyncIconVisible() {
		return mDisplaySync;
	}

	public enum menuConfigurations {
		STANDARD_SCREEN, HOME_SCREEN, STANDARD_SCREEN_RESET_OPTION
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	/**
	 * Clearing mRef makes the next getMenuSelector call build a new instance; the registered menus
	 * and the flag, being static, stay as they are.
	 */
	public void finish() {
		if (mRef != null)
			mRef = null;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		finish();
	}
}
