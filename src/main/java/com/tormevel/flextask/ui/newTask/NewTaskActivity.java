/*
 * Runs the screen where a user builds a new work order as a local draft, then either queues it for
 * upload or throws it away. onCreate reloads the draft whose local id was saved in the instance
 * state, or creates and stores a fresh one, and onResume rebuilds the side menu and reopens the
 * last screen. Screen changes in this class go through processAction: it records the chosen screen
 * code in the static ActiveFragment and swaps the matching fragment into the content frame,
 * passing the draft's local id and status. Clicks from those fragments reach onClick, which edits
 * or deletes the draft's parts according to each button's tag, and picked photos come back through
 * onActivityResult. The draft object and the screen code are static, so every instance of this
 * activity shares them.
 */
package com.tormevel.flextask.ui.newTask;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.flexlibrary.content.helper.Helper_Overlay;
import com.tormevel.flexlibrary.content.helper.data.Helper_WOCC;
import com.tormevel.flexlibrary.content.helper.data.Helper_WOComment;
import com.tormevel.flexlibrary.content.helper.data.Helper_WOFiles;
import com.tormevel.flexlibrary.content.helper.data.Helper_WOItem;
import com.tormevel.flexlibrary.content.helper.upload.Helper_Events;
import com.tormevel.flexlibrary.content.helper.upload.wo.Helper_UP_WO_CC;
import com.tormevel.flexlibrary.content.helper.upload.wo.Helper_UP_WO_Comment;
import com.tormevel.flexlibrary.content.helper.upload.wo.Helper_UP_WO_Element;
import com.tormevel.flexlibrary.content.helper.upload.wo.Helper_UP_WO_Order;
import com.tormevel.flexlibrary.content.helper.upload.wo.Helper_UP_WO_Photo;
import com.tormevel.flexlibrary.content.model.data.WOCC;
import com.tormevel.flexlibrary.content.model.data.WOComment;
import com.tormevel.flexlibrary.content.model.data.WOFiles;
import com.tormevel.flexlibrary.content.model.data.WorkItem;
import com.tormevel.flexlibrary.content.model.upload.UP_Event;
import com.tormevel.flexlibrary.content.model.upload.wo.UP_WO_WorkOrder;
import com.tormevel.flexlibrary.content.model.upload.wo.UP_WO_element;
import com.tormevel.flexlibrary.content.model.upload.wo.UP_WO_photo;
import com.tormevel.flexlibrary.content.model.utilities.HelpOverlay;
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.flexlibrary.ui.PictureActivity;
import com.tormevel.flextask.R;
import com.tormevel.flextask.ui.newTask.Actions.ActionCC;
import com.tormevel.flextask.ui.newTask.Actions.ActionComment;
import com.tormevel.flextask.ui.newTask.Actions.ActionJobElement;
import com.tormevel.flextask.ui.newTask.Actions.ActionReassign;
import com.tormevel.flextask.ui.newTask.Views.TasksNew;
import com.tormevel.flextask.ui.newTask.Views.ViewCC;
import com.tormevel.flextask.ui.newTask.Views.ViewComments;
import com.tormevel.flextask.ui.newTask.Views.ViewComplete;
import com.tormevel.flextask.ui.newTask.Views.ViewElements;
import com.tormevel.flextask.ui.newTask.Views.ViewFiles;
import com.tormevel.flextask.ui.viewTask.PhotoEdit;
import com.tormevel.utilities.L;
import com.tormevel.utilities.util_Persist;
import com.tormevel.utilities.util_Photo;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;

/**
 * Hosts the fragments of the new-task flow and answers their callbacks. The sliding menu holds a
 * ViewMenu, and the content frame holds whichever fragment processAction last chose.
 */
public class NewTaskActivity extends SlidingFragmentActivity
		implements ViewMenu.TaskMenuaction, TasksNew.setPWorkorder, TasksNew.getPWorkorder, TasksNew.MyTasksSetTitle,
		ViewComments.SetTitle, ViewElements.SetTitle, ViewCC.SetTitle, ViewFiles.SetTitle, ActionComment.SetTitle,
		ActionComment.ProcessAction, ActionJobElement.SetTitle, ActionJobElement.ProcessAction, ActionCC.SetTitle,
		ActionCC.ProcessAction, ActionReassign.SetTitle, ActionReassign.ProcessAction, ViewComplete.SetTitle,
		ViewComplete.ProcessAction, PhotoEdit.EQSetTitle, PhotoEdit.updateEditImage {
	/**
	 * Application context, set in onCreate and used for the database helpers, toasts and the
	 * session.
	 */
	Context context;
	/**
	 * The draft being built. Because it is static, a second instance replaces the draft the first
	 * one holds; onCreate resets it on each start, either by reloading it or by creating a new
	 * one.
	 */
	private static UP_WO_WorkOrder aWorkOrder;

	public static final String ARG_STRING_ITEM_ID = "workorderId";

	/**
	 * Screen code from MyTasksConstants for the fragment shown now; 0 means none. It is static and
	 * also written to the instance state, and A_FINISH sets it back to 0.
	 */
	private static long ActiveFragment = 0;
	/**
	 * The current user's session, read again in onCreate and onResume. Its employee id stamps the
	 * draft, the events and the photos.
	 */
	Session sess;
	/**
	 * Returns the static draft, so a caller sees whichever object createWO, onCreate or
	 * updateWorkOrder set last.
	 */
	public UP_WO_WorkOrder getWorkOrder() {
		return aWorkOrder;
	}

	/**
	 * Replaces the static draft through an instance reference, so every instance sees the change;
	 * nothing here writes it to the database.
	 */
	public void updateWorkOrder(UP_WO_WorkOrder wo) {
		this.aWorkOrder = wo;
	}
	
	/**
	 * Creates the draft and stores it at once, so it has a local id before any fragment opens. The
	 * status is 1, the owner and creator are the session's employee, and the start date is in
	 * seconds (5,999 ms becomes 5). Blank or missing extras fall back to the source "Manual" and
	 * the source id "0-" plus the employee id; for example, employee 42 gives "0-42".
	 */
	public void createWO(Bundle getValue) {
		aWorkOrder = new UP_WO_WorkOrder();
		aWorkOrder.setStatus(1);
		aWorkOrder.setOwner(sess.getSession_eid());
		aWorkOrder.setStartdate(System.currentTimeMillis() / 1000);
		aWorkOrder.setCreator(sess.getSession_eid());
		
		String _source = "";
		String _sourceid = "";
		String _filePath = "";
		if (getValue != null) {
			// A missing key yields a single space, which trims to empty and so takes the same
			// fallback below as an absent bundle.
			_source = getValue.getString("wo_source", " ");
			_sourceid = getValue.getString("wo_source_id", " ");
			L.i("TAG", "new task" + _filePath);
		}
		if (!(_source.trim().equalsIgnoreCase(""))) {
			aWorkOrder.setSource(_source);
		}
		else {
			aWorkOrder.setSource("Manual");
		}

		if (!(_sourceid.trim().equalsIgnoreCase(""))) {
			aWorkOrder.setSourceid(_sourceid);
		}
		else {
			aWorkOrder.setSourceid("0-"+ sess.getSession_eid());
		}

		// The save returns the new row's URI, and ContentUris.parseId reads its last path segment.
		// That number is the local id used by every child row and every fragment argument.
		Uri savedUri = Helper_UP_WO_Order.Save(context, aWorkOrder);
		int localId = (int) ContentUris.parseId(savedUri);
		aWorkOrder.setLocalId(localId);
	}
	
	/**
	 * Saves only the draft's local id, not the object; onCreate reloads the draft from the
	 * database with it. The screen code and the photo being edited are saved too, so the edit
	 * screen reopens on the same photo.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putInt("woid", aWorkOrder.getLocalId());
		savedInstanceState.putLong("activeFragment", ActiveFragment);
		savedInstanceState.putInt("activeEditPhoto", photoEditQid);
		savedInstanceState.putInt("activeEditType", photoEditType);
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Builds or restores the draft, sets up the sliding menu to suit the layout, and then posts
	 * the help overlay.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		setContentView(R.layout.content_frame);
		// The session must be read before createWO, which takes the employee id from it.
		sess = util_Persist.retrieveSession(context);
		if (null != savedInstanceState) {
			// fetch last active wo from the local database
			aWorkOrder = Helper_UP_WO_Order.getID(context,savedInstanceState.getInt("woid"));
			// A draft that no longer loads is started afresh, as on a first start.
			if (aWorkOrder == null) {
				createWO(getIntent().getExtras());
			}
			// Set fragment to start back into
			ActiveFragment = savedInstanceState.getLong("activeFragment", MyTasksConstants.T_HOME);
			// which photo needs to be edited
			photoEditQid = savedInstanceState.getInt("activeEditPhoto", 0);
			// is it an employee, task, etc
			photoEditType = savedInstanceState.getInt("activeEditType", 0);
		} else {
			// A first start always makes a new draft and opens the home screen.
			Bundle extras = getIntent().getExtras();
			createWO(extras);
			ActiveFragment = MyTasksConstants.T_HOME;
		}

		// When the content layout already contains menu_frame, the menu shows inline: the behind
		// view is only an empty placeholder and sliding is off. Otherwise the menu frame becomes
		// the slide-out panel and can be dragged from anywhere on the screen.
		if (findViewById(R.id.menu_frame) == null) {
			setBehindContentView(R.layout.menu_frame);
			getSlidingMenu().setSlidingEnabled(true);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

			// True for large and extra-large screens: the masked size class is compared with
			// SCREENLAYOUT_SIZE_LARGE, so small and normal screens give false.
			Boolean LARGE_SCREEN = ((getResources()
					.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
					< Configuration.SCREENLAYOUT_SIZE_LARGE) ? false : true;
			if (LARGE_SCREEN) {
				// on large screens set like this
				getSlidingMenu().setSideNavigationWidth(800);
			}
		}
		else {
			View v = new View(this);
			setBehindContentView(v);
			getSlidingMenu().setSlidingEnabled(false);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			// set empty behind menu, we're not using it, but it needs to be there
		}

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		// These settings apply in both modes; with sliding disabled they only shape the empty
		// placeholder.
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindScrollScale(0.25f);
		sm.setFadeDegree(0.25f);
		// The overlay appears 500 ms after onCreate rather than immediately.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				showActivityOverlay();
			}
		}, 500);

	}

	/**
	 * Puts a new ViewMenu, given the draft's local id, into menu_frame, then slides the panel
	 * closed so the content is visible.
	 */
	public void setMenu() {
		if (aWorkOrder == null) {
			L.i("WO Problem", "Object doesnt exist");
		}
		L.i("WO Menu Send ID", aWorkOrder.getLocalId() + "");
		Bundle bundle = new Bundle();
		bundle.putInt("woid", aWorkOrder.getLocalId());
		Fragment leftMenu = new ViewMenu();
		leftMenu.setArguments(bundle);
		// A failed commit, for example after the state has been saved, is logged, and the previous
		// menu stays.
		try {
			getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, leftMenu).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		getSlidingMenu().showContent();
	}

	/**
	 * Rebuilds the menu on every resume and reopens the screen in ActiveFragment. Coming back from
	 * the camera or the gallery therefore redraws the current list with the new rows.
	 */
	@Override
	public void onResume() {
		super.onResume();
		sess = util_Persist.retrieveSession(context);
		
		setMenu();
		// ActiveFragment is 0 after A_FINISH or before any screen is set; home is then chosen and
		// the menu is rebuilt a second time.
		if (ActiveFragment == 0) {
			ActiveFragment = MyTasksConstants.T_HOME;
			setMenu();
		}

		try {
			if (ActiveFragment > 0) {
				// The edit screen reads the content frame's width, so it opens 500 ms later
				// through activeFragmentRunnable; every other screen opens at once. Exceptions
				// from reopening are swallowed, which leaves whatever fragment is already shown.
				if (ActiveFragment == MyTasksConstants.V_EDIT) {
					handler.postDelayed(activeFragmentRunnable, 500);
				} else {
					processAction(ActiveFragment);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Main-thread handler that runs the delayed reopen of the edit screen.
	 */
	final Handler handler = new Handler();
	/**
	 * The help overlay dialog, kept in a field so that showActivityOverlay and onDestroy can close
	 * it.
	 */
	Dialog dialog;

	@Override
	protected void onDestroy() {
		// The help overlay closes with its window.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
	/**
	 * When true, the overlay shows whatever Helper_Overlay.showScreen answers.
	 */
	Boolean OVER_DEBUG = false;
	Handler delayHandler = new Handler();
	/**
	 * Reads ActiveFragment when it runs, not when it is posted, so a screen change made during the
	 * 500 ms wins.
	 */
	Runnable activeFragmentRunnable = new Runnable() {
		public void run() {
			processAction(ActiveFragment);
		}
	};

	/**
	 * Switches to the screen for menuID. Each fragment gets a bundle with "woid" and "wostatus".
	 * The code is stored before the switch, so an unknown code still changes ActiveFragment even
	 * though the content stays the same.
	 */
	public void processAction(long menuID) {
		L.i("WO Priority", "Levele" + aWorkOrder.getPriority());
		Bundle bundle = new Bundle();
		bundle.putInt("woid", aWorkOrder.getLocalId());
		bundle.putInt("wostatus", aWorkOrder.getStatus());
		SlidingMenu sm = getSlidingMenu();
		Fragment newContent;
		FrameLayout f;
		// Closing an open menu here means that picking an item from the slide-out also reveals the
		// new screen.
		if (sm.isMenuShowing() || sm.isSecondaryMenuShowing()) {
			getSlidingMenu().toggle();
		}

		// 1xxx are action screens, 2xxx are view screens
		ActiveFragment = (int) menuID;
		// The case labels are int constants, so the long code is cast for the switch.
		switch ((int) menuID) {
		case MyTasksConstants.T_HOME:
			L.i("WO Send ID", aWorkOrder.getLocalId() + "");
			newContent = new TasksNew();
			newContent.setArguments(bundle);
			switchContent(newContent);
			break;
		case MyTasksConstants.A_ORDER:
			newContent = new ViewComplete();
			newContent.setArguments(bundle);
			switchContent(newContent);
			break;
		case MyTasksConstants.V_JOBELEMENTS:
			newContent = new ViewElements();
			newContent.setArguments(bundle);
			switchContent(newContent);
			break;
		case MyTasksConstants.V_INTERESTEDPARTIES:
			newContent = new ViewCC();
			newContent.setArguments(bundle);
			switchContent(newContent);
			break;
		case MyTasksConstants.V_FILES:
			newContent = new ViewFiles();
			newContent.setArguments(bundle);
			switchContent(newContent);
			break;
		case MyTasksConstants.V_COMMENTS:
			newContent = new ViewComments();
			newContent.setArguments(bundle);
			switchContent(newContent);
			break;
		case MyTasksConstants.A_JOBELEMENTS:
			newContent = new ActionJobElement();
			newContent.setArguments(bundle);
			switchContent(newContent);
			break;
		case MyTasksConstants.A_COMMENTS:
			newContent = new ActionComment();
			newContent.setArguments(bundle);
			switchContent(newContent);
			break;
		case MyTasksConstants.A_INTERESTEDPARTIES:
			newContent = new ActionCC();
			newContent.setArguments(bundle);
			switchContent(newContent);
			break;
		case MyTasksConstants.A_REASSIGN:
			newContent = new ActionReassign();
			newContent.setArguments(bundle);
			switchContent(newContent);
			break;
		// Adds the photo id and type from the last image_edit click (or from the restored state),
		// plus the frame's current width as a float; the width is 0 before layout.
		case MyTasksConstants.V_EDIT:
			f = (FrameLayout) findViewById(R.id.content_frame);
			newContent = new PhotoEdit();
			bundle.putInt("photoid", photoEditQid);
			bundle.putInt("photoType", photoEditType);
			bundle.putFloat("_width", f.getWidth());
			newContent.setArguments(bundle);
			
			switchContent(newContent);
			break;
		// Submitting uploads nothing here. It broadcasts the pushItem action with syncTYPE
		// "up_wo_order" to any receiver of that action, then closes, leaving the draft rows in the
		// database.
		case MyTasksConstants.A_FINISH:
			ActiveFragment = 0;
			Intent triggerPush = new Intent();
			triggerPush.setAction("com.tormevel.flexconnector.pushItem");
			triggerPush.putExtra("syncTYPE", "up_wo_order");
			sendBroadcast(triggerPush);
			Toast.makeText(context, "Task Queued to Server", Toast.LENGTH_SHORT).show();
			finish();

			break;
		}

	}

	/**
	 * Replaces the content frame without adding a back stack entry, so onKeyDown decides what Back
	 * does.
	 */
	public void switchContent(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		getSlidingMenu().showContent();
	}

	public void updateTitle(String title) {
		setTitle(title);
	}

	/**
	 * Both values go to util_Photo.imageResize. Each photo is resized with FULL_SIZE first, and
	 * its thumbnail is resized with THUMBNAIL_SIZE from that resized copy, not from the original.
	 */
	static final int THUMBNAIL_SIZE = 400;
	static final int FULL_SIZE = 1024;

	/**
	 * Only the first event of a held back key is handled. A back press never reaches
	 * super.onKeyDown, and the method returns false for it; other keys go to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Each add screen goes back to its own list. Every other screen except home goes back
			// home.
			if (ActiveFragment == MyTasksConstants.A_COMMENTS) {
				processAction(MyTasksConstants.V_COMMENTS);
			} else if (ActiveFragment == MyTasksConstants.A_JOBELEMENTS) {
				processAction(MyTasksConstants.V_JOBELEMENTS);
			} else if (ActiveFragment == MyTasksConstants.A_INTERESTEDPARTIES) {
				processAction(MyTasksConstants.V_INTERESTEDPARTIES);
			} else if (ActiveFragment != MyTasksConstants.T_HOME) {
				processAction(MyTasksConstants.T_HOME);
			} else {
				// On the home screen, Back asks first. Exit deletes the draft row and its photo,
				// element, comment and CC rows by local id, then closes; an error in the deletes
				// is logged and the activity still closes. Stay only closes the dialog.
				AlertDialog alertDialog = new AlertDialog.Builder(NewTaskActivity.this).create();
				alertDialog.setTitle("Back Button Confirmation");
				alertDialog.setMessage(
						"Pressing back will delete any Task Details entered. Only Tasks Submitted will go to the server. Do you want to clear task details?.");

				alertDialog.setButton(Dialog.BUTTON_POSITIVE, "Exit", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							if (aWorkOrder != null) {
								Helper_UP_WO_Order.deleteID(context, aWorkOrder.getLocalId());
								Helper_UP_WO_Photo.deleteLIID(context, aWorkOrder.getLocalId());
								Helper_UP_WO_Element.deleteLIID(context, aWorkOrder.getLocalId());
								Helper_UP_WO_Comment.deleteLIID(context, aWorkOrder.getLocalId());
								Helper_UP_WO_CC.deleteLIID(context, aWorkOrder.getLocalId());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						finish();
					}
				});

				alertDialog.setButton(Dialog.BUTTON_NEGATIVE, "Stay", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Delete nothing
					}
				});

				alertDialog.setIcon(R.drawable.icon_previous);
				alertDialog.show();
			}
		} else {
			retValue = super.onKeyDown(keyCode, event);
		}
		return retValue;
	}

	/**
	 * Handles clicks from the fragment layouts by view id. Delete, complete and edit buttons carry
	 * a tag "type_id": type 100 acts on a row in the draft's upload tables, and type 200 acts on a
	 * record read through the Helper_WO classes, which is flagged and paired with a UP_Event.
	 * After each change the matching list screen reopens so it redraws. A type other than 100 or
	 * 200 changes nothing but still reopens the list.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.image_delete:
			// Calling findViewById on the clicked view with its own id returns that view itself,
			// because View.findViewById checks the view before its children.
			ImageView woImageDelete = (ImageView) view.findViewById(view.getId());
			String wofi_id = (String) woImageDelete.getTag();
			L.i("WO FILES", wofi_id);
			// For example, "200_57" gives parts "200" and "57" and loads record 57. A tag without
			// "_" or with non-numeric parts throws here.
			String[] parts = wofi_id.split("_");
			switch (Integer.parseInt(parts[0])) {
			case 100:
				// mark as deleted
				Helper_UP_WO_Photo.deleteID(context, Integer.parseInt(parts[1]));
				break;
			// Unlike wo_file_delete, this path also clears the file data before saving.
			case 200:
				WOFiles item = Helper_WOFiles.getId(context, Integer.parseInt(parts[1]));
				if (item != null) {
					// If we know its active, this will be sent the server
					item.setActive(0);
					item.setFiledata("");

					Helper_WOFiles.Update(context, item);

					// Logs the deletion as an event with a source name, the record's own id, the
					// time in seconds and the current employee.
					UP_Event event = new UP_Event();
					event.setSource("WO_File_Delete");
					event.setSourceid(item.getWophotoId());
					event.setDate(System.currentTimeMillis() / 1000);
					event.setBy(sess.getSession_eid());
					Helper_Events.Save(context, event);
				}
				break;
			}
			processAction(MyTasksConstants.V_FILES);
			break;
		case R.id.backButton:
			processAction(MyTasksConstants.V_FILES);
			break;
		case R.id.action_new_cc:
			processAction(MyTasksConstants.A_INTERESTEDPARTIES);
			break;
		case R.id.action_new_comment:
			processAction(MyTasksConstants.A_COMMENTS);
			break;
		case R.id.action_new_element:
			processAction(MyTasksConstants.A_JOBELEMENTS);
			break;
		case R.id.action_new_file:
			// Go to camera
			PackageManager pm = context.getPackageManager();
			// PictureActivity opens only when the device reports a camera. Its result arrives
			// under request code 1010.
			if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
				Intent pictureActivity = new Intent(context, PictureActivity.class);
				startActivityForResult(pictureActivity, 1010);
			} else {
				Toast.makeText(context, "Camera not supported", Toast.LENGTH_SHORT).show();
			}

			break;

		case R.id.wo_cc_delete:
			ImageView woCCDelete = (ImageView) view.findViewById(view.getId());
			String wocc_id = (String) woCCDelete.getTag();
			// The CC branch follows the same tag rules: type 100 removes the upload row, and type
			// 200 sets the record inactive and logs "WO_CC_Delete".
			parts = wocc_id.split("_");
			switch (Integer.parseInt(parts[0])) {
			case 100:
				Helper_UP_WO_CC.deleteID(context, Integer.parseInt(parts[1]));
				break;
			case 200:
				WOCC cc = Helper_WOCC.getId(context, Integer.parseInt(parts[1]));
				if (cc != null) {
					// If we know its active, this will be sent the server
					cc.setActive(0);

					Helper_WOCC.Update(context, cc);

					UP_Event event = new UP_Event();
					event.setSource("WO_CC_Delete");
					event.setSourceid(cc.getWoccId());
					event.setDate(System.currentTimeMillis() / 1000);
					event.setBy(sess.getSession_eid());
					Helper_Events.Save(context, event);
				}
				break;
			}
			processAction(MyTasksConstants.V_INTERESTEDPARTIES);
			break;
		case R.id.wo_comment_delete:
			ImageView woCommentDelete = (ImageView) view.findViewById(view.getId());
			String woc_id = (String) woCommentDelete.getTag();
			parts = woc_id.split("_");
			switch (Integer.parseInt(parts[0])) {
			case 100:
				Helper_UP_WO_Comment.deleteID(context, Integer.parseInt(parts[1]));
				break;
			case 200:
				WOComment element = Helper_WOComment.getId(context, Integer.parseInt(parts[1]));
				if (element != null) {
					// If we know its active, this will be sent the server
					element.setActive(0);

					Helper_WOComment.Update(context, element);

					UP_Event event = new UP_Event();
					event.setSource("WO_Comment_Delete");
					event.setSourceid(element.getWocommentId());
					event.setDate(System.currentTimeMillis() / 1000);
					event.setBy(sess.getSession_eid());
					Helper_Events.Save(context, event);
				}
				break;
			}
			processAction(MyTasksConstants.V_COMMENTS);
			break;
		// The tag holds a URL, which opens in any app that can view it; if no such app exists, the
		// click does nothing.
		case R.id.employee_files_url:
			ImageView linkImage = (ImageView) view.findViewById(view.getId());
			String url = (String) linkImage.getTag();
			try {
				Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
				startActivity(viewIntent);
			} catch (ActivityNotFoundException e) {
			}
			break;
		// Same handling as image_delete, except that a type 200 file keeps its file data.
		case R.id.wo_file_delete:
			ImageView woFileDelete = (ImageView) view.findViewById(view.getId());
			String wof_id = (String) woFileDelete.getTag();
			parts = wof_id.split("_");
			switch (Integer.parseInt(parts[0])) {
			case 100:
				// mark as deleted
				Helper_UP_WO_Photo.deleteID(context, Integer.parseInt(parts[1]));
				break;
			case 200:
				WOFiles element = Helper_WOFiles.getId(context, Integer.parseInt(parts[1]));
				if (element != null) {
					// If we know its active, this will be sent the server
					element.setActive(0);

					Helper_WOFiles.Update(context, element);

					UP_Event event = new UP_Event();
					event.setSource("WO_File_Delete");
					event.setSourceid(element.getWophotoId());
					event.setDate(System.currentTimeMillis() / 1000);
					event.setBy(sess.getSession_eid());
					Helper_Events.Save(context, event);
				}
				break;
			}
			processAction(MyTasksConstants.V_FILES);
			break;
		// Remembers which photo to edit: the type goes to photoEditType and the id to
		// photoEditQid. onSaveInstanceState keeps both, and the edit screen then opens.
		case R.id.image_edit:
			ImageView editImage = (ImageView) view.findViewById(view.getId());
			String editTag = (String) editImage.getTag();
			parts = editTag.split("_");
			photoEditType = Integer.parseInt(parts[0]);
			photoEditQid = Integer.parseInt(parts[1]);
			processAction(MyTasksConstants.V_EDIT);
			break;
		// Completing an element sets status 2 and a completion time in seconds; type 200 also logs
		// a "WO_Item_Complete" event.
		case R.id.action_wo_item_complete:
			ImageView woItemComplete = (ImageView) view.findViewById(view.getId());
			String woic_id = (String) woItemComplete.getTag();
			parts = woic_id.split("_");
			L.i("WO ELEMENT", "TYpe: " + Integer.parseInt(parts[0]));
			switch (Integer.parseInt(parts[0])) {
			case 100:
				UP_WO_element upItem = Helper_UP_WO_Element.getID(context, Integer.parseInt(parts[1]));
				upItem.setStatus(2);
				upItem.setCompletedate(System.currentTimeMillis() / 1000);

				Helper_UP_WO_Element.Update(context, upItem);
				break;
			case 200:
				WorkItem item = Helper_WOItem.getId(context, Integer.parseInt(parts[1]));
				if (item != null) {
					item.setStatus(2);
					item.setCompletedate(System.currentTimeMillis() / 1000);
					Helper_WOItem.Update(context, item);

					UP_Event event = new UP_Event();
					event.setSource("WO_Item_Complete");
					event.setSourceid(item.getWorkitemId());
					event.setDate(System.currentTimeMillis() / 1000);
					event.setBy(sess.getSession_eid());
					Helper_Events.Save(context, event);
				}
				break;
			}
			processAction(MyTasksConstants.V_JOBELEMENTS);
			break;
		// Type 100 removes the element row. Type 200 sets status 0, rather than an active flag,
		// and logs "WO_Item_Delete".
		case R.id.action_wo_item_delete:
			ImageView woItemDelete = (ImageView) view.findViewById(view.getId());
			String woitem_id = (String) woItemDelete.getTag();
			parts = woitem_id.split("_");
			switch (Integer.parseInt(parts[0])) {
			case 100:
				Helper_UP_WO_Element.deleteID(context, Integer.parseInt(parts[1]));
				break;
			case 200:
				WorkItem element = Helper_WOItem.getId(context, Integer.parseInt(parts[1]));
				if (element != null) {
					// If we know its active, this will be sent the server
					element.setStatus(0);
					Helper_WOItem.Update(context, element);

					UP_Event event = new UP_Event();
					event.setSource("WO_Item_Delete");
					event.setSourceid(element.getWorkitemId());
					event.setDate(System.currentTimeMillis() / 1000);
					event.setBy(sess.getSession_eid());
					Helper_Events.Save(context, event);
				}
				break;
			}

			processAction(MyTasksConstants.V_JOBELEMENTS);
			break;
		}

	}

	/**
	 * Asks any picker app for images and lets it return several. The result arrives under request
	 * code 1020.
	 */
	public void loadImagefromGallery(View view) {
		// Create intent to Open Image applications like Gallery, Google Photos
		Intent galleryIntent = new Intent();
		galleryIntent.setType("image/*");
		galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
		// Start the Intent
		startActivityForResult(Intent.createChooser(galleryIntent, "Select Picture"), 1020);
	}

	/**
	 * Turns returned pictures into UP_WO_photo rows on the draft: each image is resized with
	 * FULL_SIZE and encoded as file data, given a THUMBNAIL_SIZE thumbnail, and stamped with the
	 * company and employee. Any exception shows a retry toast.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// When an Image is picked
			switch (requestCode) {
			// PictureActivity returns a "pictures" list of cached image names. Each name that
			// reads as a bitmap is stored, and null or unreadable entries are skipped.
			case 1010:
				if (resultCode == RESULT_OK) {
					ArrayList<String> pictures = data.getStringArrayListExtra("pictures");

					Bitmap selectedImage;
					String encodedImage;
					for (String pic : pictures) {
						if (pic != null) {
							selectedImage = util_Photo.readCachedImage(context, pic);
							if (selectedImage != null) {
								Bitmap rImg = util_Photo.imageResize(selectedImage, FULL_SIZE);
								UP_WO_photo emPhoto = new UP_WO_photo();
								emPhoto.setLwoid(aWorkOrder.getLocalId());
								encodedImage = util_Photo.encodeImage(rImg);
								emPhoto.setFiledata(encodedImage);
								emPhoto.setCompanyid(sess.getCompany());
								emPhoto.setEmployeeid(sess.getSession_eid());
								rImg = util_Photo.imageResize(rImg, THUMBNAIL_SIZE);
								emPhoto.setThumbnail(util_Photo.encodeImage(rImg));

								Uri savedUri = Helper_UP_WO_Photo.Save(context, emPhoto);

								// The cached copy is deleted only when the save returned a
								// positive id, so a failed save leaves it in place.
								int pid = (int) ContentUris.parseId(savedUri);
								if (pid > 0) {
									// Once saved locally, the cached image can be removed
									util_Photo.deleteCachedImage(context, pic);
								}
							}

						}
					}
				}
				break;
			// Several picks arrive as ClipData and a single pick as the intent's data URI. Each is
			// resolved to a file path and decoded, and files that fail to decode are skipped.
			// Unlike 1010, no source file is deleted, and a cancelled pick shows a toast.
			case 1020:
				try {
					if (resultCode == RESULT_OK) {
						L.i("PIC", "RESULT : " + resultCode);
						ClipData clipData = data.getClipData();
						if (clipData != null) {
							L.i("PIC", "Multi Photo");
							L.i("PIC", "Picture: " + clipData.getItemCount());
							for (int i = 0; i < clipData.getItemCount(); i++) {
								ClipData.Item item = clipData.getItemAt(i);
								Uri uri = item.getUri();
								L.i("PIC", uri.toString());

								// In app Image Loading Code
								String p = util_Photo.getRealPathFromURI(context, uri);
								L.i("PIC", p);
								Bitmap img = BitmapFactory.decodeFile(p);
								if (img != null) {
									Bitmap rImg = util_Photo.imageResize(img, FULL_SIZE);

									UP_WO_photo emPhoto = new UP_WO_photo();
									emPhoto.setLwoid(aWorkOrder.getLocalId());
									String encodedImage = util_Photo.encodeImage(rImg);
									emPhoto.setFiledata(encodedImage);
									emPhoto.setCompanyid(sess.getCompany());
									emPhoto.setEmployeeid(sess.getSession_eid());
									rImg = util_Photo.imageResize(rImg, THUMBNAIL_SIZE);
									emPhoto.setThumbnail(util_Photo.encodeImage(rImg));
									Uri savedUri = Helper_UP_WO_Photo.Save(context, emPhoto);

								} else {
									L.i("PIC", "cant read picture");
								}

							}
						} else {
							L.i("PIC", "Single Photo");
							Uri selectedImage = data.getData();
							String p = util_Photo.getRealPathFromURI(context, selectedImage);
							L.i("PIC", p);
							Bitmap img = BitmapFactory.decodeFile(p);
							if (img != null) {
								Bitmap rImg = util_Photo.imageResize(img, FULL_SIZE);

								UP_WO_photo emPhoto = new UP_WO_photo();
								emPhoto.setLwoid(aWorkOrder.getLocalId());
								String encodedImage = util_Photo.encodeImage(rImg);
								emPhoto.setFiledata(encodedImage);
								emPhoto.setCompanyid(sess.getCompany());
								emPhoto.setEmployeeid(sess.getSession_eid());
								rImg = util_Photo.imageResize(rImg, THUMBNAIL_SIZE);
								emPhoto.setThumbnail(util_Photo.encodeImage(rImg));
								Uri savedUri = Helper_UP_WO_Photo.Save(context, emPhoto);

							}
						}

					} else {
						Toast.makeText(this, "You haven't picked Image", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					Toast.makeText(this, "Something went wrong. Try again.", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				break;
			}

		} catch (Exception e) {
			Toast.makeText(this, "Something went wrong. Try again.", Toast.LENGTH_LONG).show();
			e.printStackTrace();

		}
	}

	/**
	 * Shows the help overlay when Helper_Overlay.showScreen answers yes for this screen key,
	 * company and employee, or when OVER_DEBUG is set. A dialog that is already showing is
	 * cancelled first, so only one exists at a time.
	 */
	private void showActivityOverlay() {
		L.i("EQH", "in Overlay");
		if (Helper_Overlay.showScreen(context, "flextask.new_task_activity", sess.getCompany(), sess.getSession_eid())
				|| OVER_DEBUG) {
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
			// set up the overlay
			dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
			dialog.setContentView(R.layout.overlay_task_new_activity);

			TextView firstHint = (TextView) dialog.findViewById(R.id.textView1);
			TextView secondHint = (TextView) dialog.findViewById(R.id.textView2);

			TextView doneButton = (TextView) dialog.findViewById(R.id.doneButton);

			// Both hint texts use a font loaded from the app's assets.
			Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Chantelli_Antiqua.ttf");
			firstHint.setTypeface(tf);
			secondHint.setTypeface(tf);

			// if button is clicked, close the custom dialog
			View.OnClickListener dialogListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();

					HelpOverlay item = new HelpOverlay();
					item.setScreen("flextask.new_task_activity");
					item.setCompany(sess.getCompany());
					item.setEmployeeid(sess.getSession_eid());
					item.setDate(System.currentTimeMillis());
					Helper_Overlay.Save(context, item);
				}
			};
			doneButton.setOnClickListener(dialogListener);

			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}

	// called when photo editing finishes
	@Override
	public void handleEditImage() {
		postEditImage();
	}

	/**
	 * The photo chosen for editing: its id and type come from the last image_edit tag, and both
	 * are 0 until one is clicked.
	 */
	int photoEditQid = 0;
	int photoEditType = 0;

	/**
	 * After editing, the files list is shown again.
	 */
	public void postEditImage() {
		processAction(MyTasksConstants.V_FILES);
	}

}
