/*
 * Configuration screen for the category home-screen widget. The user picks work order categories
 * from a spinner and builds up a list of their ids. On confirm, the list is stored as JSON under a
 * key for this widget and the widget is set up. The chosen ids live in cat, a list of strings. It
 * is saved across recreation, and setCategories turns it into the visible list whenever it changes
 * and on each resume. onClick removes the id tagged on a row's delete image. The activity reports
 * RESULT_OK only after showAppWidget has stored the ids and updated the widget.
 */
package com.tormevel.flextask.widget;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.Spinner;

import com.tormevel.flexlibrary.content.helper.data.Helper_WorkorderCategory;
import com.tormevel.flexlibrary.content.model.data.WorkOrder;
import com.tormevel.flexlibrary.content.model.data.WorkOrderCatgeory;
import com.tormevel.flexlibrary.content.model.utilities.ConnectionState;
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.flextask.R;
import com.tormevel.flextask.ui.task.Views.Layout.WOCategorySpinner;
import com.tormevel.utilities.L;
import com.tormevel.utilities.util_Persist;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class Configure extends Activity {
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	WorkOrder aWorkOrder = null;
	RemoteViews mView;
	AppWidgetManager widgetManager;
	Spinner categoryOptions;
	Configure mContext;
	ArrayList<String> cat = new ArrayList<String>();
	ArrayList<WorkOrderCatgeory> newCategories = new ArrayList<WorkOrderCatgeory>();
	private List<Long> mRowIDs;
	Session sess;
	ConnectionState cState;
	CategoryAdapter customAdapter;
	ListView adapterHolder;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saving cat lets a rotation keep the ids picked so far; onCreate restores them and
		// onResume redraws the list.
		outState.putStringArrayList("categoryList", cat);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		cState = util_Persist.retrieveConnectionState(mContext);
		sess = util_Persist.retrieveSession(mContext);

		setContentView(R.layout.task_widget_add_category);
		// Starting from RESULT_CANCELED means that leaving the screen without confirming reports a
		// cancelled configuration to the widget host.
		setResult(RESULT_CANCELED);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}
		
		if(savedInstanceState != null){
			cat =  savedInstanceState.getStringArrayList("categoryList");
		}

		widgetManager = AppWidgetManager.getInstance(mContext);
		mView = new RemoteViews(mContext.getPackageName(),
				R.layout.widget_provider_layout);

		categoryOptions = (Spinner) findViewById(R.id.category_spinner);

		// Get the categories for this employee
		WorkOrderCatgeory[] cats = Helper_WorkorderCategory.getAllforEmployee(
				mContext, sess.getSession_usergroup());
		// Show them in the spinner
		categoryOptions.setAdapter(new WOCategorySpinner(mContext,
                R.layout.tm_module_spinner, cats));

		ImageView addButton = (ImageView) findViewById(R.id.addCategory);
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WorkOrderCatgeory sel = (WorkOrderCatgeory) categoryOptions
						.getItemAtPosition(categoryOptions
								.getSelectedItemPosition());
				// With no categories the spinner has no selection, and nothing is added.
				if (sel == null) {
					return;
				}
				// Ids are stored as strings and duplicates are not checked, so adding the same
				// category twice puts its id in cat twice.
				cat.add(sel.getWocategoryId() + "");
				setCategories();

			}
		});
		ImageView createButton = (ImageView) findViewById(R.id.createWidget);
		createButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAppWidget();

			}
		});

	}

	private void showAppWidget() {
		// With no extras the final check finishes the activity.
		mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);

			L.i("TAG_CAT", "from activity " + mAppWidgetId);
			// This intent is addressed to WidgetProviderTaskCategory with ACTION_UPDATE and the
			// widget id. It is reused for the click, the list adapter and the final broadcast.
			Intent clickUpdate = new Intent(mContext,
					WidgetProviderTaskCategory.class);
			clickUpdate.setAction(WidgetProviderTaskCategory.ACTION_UPDATE);
			clickUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					mAppWidgetId);

			SharedPreferences pref = getApplicationContext()
					.getSharedPreferences("CATEGORY", MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = pref.edit();

			Gson gson = new Gson();
			if (cat != null) {
				String jsonText = gson.toJson(cat);
				// One list per widget, so configuring another widget leaves this one's categories.
				editor.putString("categoryList" + mAppWidgetId, jsonText);
				// This key holds only the most recently configured widget id and is overwritten
				// each time.
				editor.putInt("mAppWidgetId", mAppWidgetId);
			}
			// commit writes synchronously, so the lists are stored before the update broadcast
			// below is sent.
			editor.commit();
			

			// FLAG_UPDATE_CURRENT puts the latest extras into an existing matching PendingIntent.
			// The widget id as request code keeps each widget's own id in its intent.
			PendingIntent onClickUpdatePendingIntent = PendingIntent
					.getBroadcast(mContext, mAppWidgetId, clickUpdate,
							PendingIntent.FLAG_UPDATE_CURRENT);

			mView.setOnClickPendingIntent(R.id.widgetImgLauncher,
					onClickUpdatePendingIntent);
			mView.setPendingIntentTemplate(R.id.widgetImgLauncher,
					onClickUpdatePendingIntent);

			mView.setRemoteAdapter(mAppWidgetId,
					R.id.widgetCollectionList, clickUpdate);

		
			widgetManager.updateAppWidget(mAppWidgetId, mView);
			widgetManager.notifyAppWidgetViewDataChanged(mAppWidgetId,
					R.id.widgetCollectionList);
			// The provider binds the list to its service and sets the title, as the refresh tap does.
			sendBroadcast(clickUpdate);

			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					mAppWidgetId);
			// RESULT_OK with the widget id tells the host that configuration succeeded and the
			// widget may be kept.
			setResult(RESULT_OK, resultValue);
			finish();
		}

		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			L.i("I am invalid", "I am invalid");
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		setCategories();

	}

	public void onClick(View v) {
		// Handle item selection
		switch (v.getId()) {
		case R.id.image_delete_category: 

			L.i("TAG_CAT", "Click");
			ImageView image = (ImageView) v.findViewById(v.getId());

			String id = image.getTag().toString();
			// remove drops only the first matching string, so an id added twice stays listed once
			// more.
			cat.remove(id);

			L.i("REMOVE", id);
			setCategories();

			break;
		}
	}

	public void setCategories() {
		// The filtered lookup turns the stored id strings into category objects; a null result
		// leaves the previous adapter on screen.
		WorkOrderCatgeory[] sel = Helper_WorkorderCategory
				.getAll_Filtered(mContext, cat);

		// An empty result replaces the previous adapter too, so no removed category stays listed.
		if (sel != null) {
			adapterHolder = (ListView) findViewById(R.id.listView1);
			customAdapter = new CategoryAdapter(mContext,
					R.layout.widget_category_item, sel);
			adapterHolder.setAdapter(customAdapter);

		}

	}

}
