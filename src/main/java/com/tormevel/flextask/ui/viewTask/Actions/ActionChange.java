/*
 * Fragment screen that changes the category of one work order. It reads "woid" from its arguments,
 * loads that work order and fills a spinner with the categories for the session's user group,
 * preselecting the work order's current category. Pressing save stores the chosen category, queues
 * a "WO_ChangeCategory" event, broadcasts a push request for queued events and asks the host
 * activity to return to task home. The host activity is cast to both callback interfaces in
 * onAttach, which the lifecycle runs before onCreateView uses them.
 */
package com.tormevel.flextask.ui.viewTask.Actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.tormevel.flexlibrary.content.helper.data.Helper_WorkOrder;
import com.tormevel.flexlibrary.content.helper.data.Helper_WorkorderCategory;
import com.tormevel.flexlibrary.content.helper.upload.Helper_Events;
import com.tormevel.flexlibrary.content.model.data.WorkOrder;
import com.tormevel.flexlibrary.content.model.data.WorkOrderCatgeory;
import com.tormevel.flexlibrary.content.model.upload.UP_Event;
import com.tormevel.flexlibrary.content.model.utilities.ConnectionState;
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.flextask.R;
import com.tormevel.flextask.ui.newTask.MyTasksConstants;
import com.tormevel.flextask.ui.newTask.Views.TasksNew;
import com.tormevel.flextask.ui.task.Views.Layout.WOCategorySpinner;
import com.tormevel.utilities.util_Persist;

public class ActionChange extends Fragment {

    public interface EQSetTitle
    {
        public void updateTitle(String aTitle);
    }

    // Container Activity must implement this interface
    public interface SetTitle
    {
        public void updateTitle(String aTitle);
    }

    // Container Activity must implement this interface
    public interface ProcessAction
    {
        public void processAction(long action);
    }

    TasksNew.getPWorkorder gCallback;
    private Activity context;
    SetTitle mCallback;
    ProcessAction nCallback;
    LinearLayout layoutEmployee;
    Boolean employee  = true;
    LinearLayout layoutAssets;
    Spinner employeeOptions;
    Spinner assetOptions;
    Spinner companyOptions;

    Context mContext;


    int woid;
    Session sess;
    WorkOrder aWorkOrder = null;
    int WOID = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {



        // Set the View to reference this fragment
        View view = null;
        // Extract the context
        context = getActivity();
        // Extract the Connection State
        ConnectionState cState = util_Persist.retrieveConnectionState(context);
        // Extract the current session
        sess =  util_Persist.retrieveSession(context);

        Bundle bundle = this.getArguments();
        // Arguments must be set before the fragment is shown. A missing "woid" gives 0, so no
        // layout is inflated and null is returned as the view.
        woid =  bundle.getInt("woid", 0);
        if (woid != 0) {
            aWorkOrder = Helper_WorkOrder.getGroupForId(context, woid);
            if (aWorkOrder != null) {

                // Inflate the layout for this fragment
                view = inflater.inflate(R.layout.taskhome_change, container, false);

                categoryOptions = (Spinner)view.findViewById(R.id.category_spinner);
                // Only categories for the session's user group are offered.
                WorkOrderCatgeory[] cats = Helper_WorkorderCategory.getAllforEmployee(context, sess.getSession_usergroup());
                categoryOptions.setAdapter(new WOCategorySpinner(context, R.layout.tm_module_spinner, cats));

                if (aWorkOrder != null) {
                    // Linear search for the entry whose id equals the work order's category. If
                    // none matches, the spinner keeps its default first position.
                    for (int i = 0; i < categoryOptions.getCount(); i++){
                        if (((WorkOrderCatgeory)categoryOptions.getItemAtPosition(i)).getWocategoryId() == aWorkOrder.getCategory()){
                            categoryOptions.setSelection(i);
                            break;
                        }
                    }
                }

                categoryOptions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        WorkOrderCatgeory sel =  (WorkOrderCatgeory)categoryOptions.getItemAtPosition(position);
                        // Changes only the in-memory work order; nothing is written until save is
                        // pressed.
                        aWorkOrder.setCategory(sel.getWocategoryId());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // Initialise Required Components
                LinearLayout tTitle = (LinearLayout) view.findViewById(R.id.title_header);
                TextView tCompany = (TextView) view.findViewById(R.id.title_company);
                TextView tCategory = (TextView) view.findViewById(R.id.title_category);
                ImageView saveButton = (ImageView) view.findViewById(R.id.saveButton);

                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the selection again at save time, so the stored category is the
                        // one on screen even if no selection event has arrived.
                        WorkOrderCatgeory sel =  (WorkOrderCatgeory)categoryOptions.getItemAtPosition(categoryOptions.getSelectedItemPosition());
                        aWorkOrder.setCategory(sel.getWocategoryId());
                        // The work order is stored before the event is created, so the event's
                        // extra reflects the saved category.
                        Helper_WorkOrder.Update(context, aWorkOrder);

                        // Create the event to be submitted
                        UP_Event event = new UP_Event();
                        event.setSource("WO_ChangeCategory");
                        event.setSourceid(aWorkOrder.getWorkorderId());
                        // The event time is in whole seconds, e.g. 5,999 ms becomes 5.
                        event.setDate(System.currentTimeMillis() / 1000);
                        event.setBy(sess.getSession_eid());
                        // The new category id goes as a decimal string, e.g. id 7 becomes "7".
                        event.setExtra(aWorkOrder.getCategory() + "");
                        Helper_Events.Save(context, event);
                        // The event is saved first, so it is already queued when the push for
                        // "up_events" is requested by this broadcast.
                        Intent triggerPush = new Intent();
                        triggerPush.setAction("com.tormevel.flexconnector.pushItem");
                        triggerPush.putExtra("syncTYPE", "up_events");
                        context.sendBroadcast(triggerPush);
                        // Hands control back to the activity, which switches to the task home
                        // screen.
                        nCallback.processAction(MyTasksConstants.T_HOME);
                    }
                });

                // Display the Title for this fragment
                mCallback.updateTitle("Change Category");

                // Change the color of the heading
                GradientDrawable shape = new GradientDrawable();
                // Each view gets its own drawable, since a drawable tracks the bounds of one view.
                shape.setCornerRadius(12);
                // Color.parseColor throws IllegalArgumentException if the stored colour string is
                // not in a format it accepts.
                shape.setColor(Color.parseColor(cState.getColour_light()));
                GradientDrawable shape2 = new GradientDrawable();
                shape2.setCornerRadius(12);
                shape2.setColor(Color.parseColor(cState.getColour_light()));
                tTitle.setBackgroundDrawable(shape);
                tCategory.setBackgroundDrawable(shape2);
            }
        }



        return view;
    }

    /**
     * Assigned in onCreateView and read later by both listeners, so it must be a field rather than
     * a local.
     */
    Spinner categoryOptions;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast if the activity lacks either interface; the rethrown exception names the
        // activity.
        try {
            mCallback = (SetTitle) activity;
            nCallback = (ProcessAction) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SetTitle");
        }
    }

}
