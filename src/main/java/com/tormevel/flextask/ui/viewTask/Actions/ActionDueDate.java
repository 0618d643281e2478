package com.tormevel.flextask.ui.viewTask.Actions;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.tormevel.flexlibrary.content.helper.data.Helper_WorkOrder;
import com.tormevel.flexlibrary.content.helper.upload.Helper_Events;
import com.tormevel.flexlibrary.content.model.data.WorkOrder;
import com.tormevel.flexlibrary.content.model.upload.UP_Event;
import com.tormevel.flexlibrary.content.model.utilities.ConnectionState;
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.flextask.R;
import com.tormevel.flextask.ui.newTask.MyTasksConstants;
import com.tormevel.utilities.L;
import com.tormevel.utilities.util_Date;
import com.tormevel.utilities.util_Persist;

import java.util.Calendar;

/**
 * Lets the user adjust the due date and time of a work order.
 */
public class ActionDueDate extends Fragment {

    /**
     * These are static so the static DatePickerFragment can update the labels. They point at the
     * views of the most recently created instance.
     */
    static TextView mDateDisplay;
    static TextView mTimeDisplay;
    /**
     * Holds the pending due date of the most recently created instance, static like the labels so
     * a picker re-created after rotation edits the one on screen. Both pickers edit it in place,
     * and it is stored only when save is pressed.
     */
    static Calendar cal;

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

    SetTitle mCallback;
    ProcessAction nCallback;

    // Store the context being used by the container activity
    private static Activity context;
    Session sess;
    ConnectionState cState;
    int woid;
    View view;

    String comment;
    long date;
    int employeeid;
    int companyid;

    WorkOrder aWorkOrder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Set the View to reference this fragment
        view = null;
        context = getActivity();
        cState = util_Persist.retrieveConnectionState(context);

        Bundle bundle = this.getArguments();
        woid =  bundle.getInt("woid", 0);

        // With a "woid" of 0 nothing is inflated and null is returned.
        if (woid != 0) {
            aWorkOrder = Helper_WorkOrder.getGroupForId(context, woid);

            // Extract the current session
            sess =  util_Persist.retrieveSession(context);

            cal = Calendar.getInstance();
            // The due date is stored in seconds. The long literal keeps the multiply in long
            // arithmetic: 1,700,000,000 s becomes 1,700,000,000,000 ms, which is beyond int range.
            cal.setTimeInMillis(aWorkOrder.getDuedate() * 1000L);

            // Inflate the layout for this fragment
            view = inflater.inflate(R.layout.taskhome_add_date, container, false);

            mDateDisplay = (TextView) view.findViewById(R.id.duedate);
            mTimeDisplay = (TextView) view.findViewById(R.id.duetime);

            // Initialise Required Components
            ImageView saveButton = (ImageView) view.findViewById(R.id.saveButton);

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    L.i("CAL", cal.get(Calendar.DATE) + "");
                    // Dividing by 1000 drops the milliseconds. Seconds carried over from the
                    // original due date stay, because the pickers set only date, hour and minute.
                    aWorkOrder.setDuedate(cal.getTimeInMillis() / 1000);
                    Helper_WorkOrder.Update(context, aWorkOrder);

                    // Create the event to be submitted
                    UP_Event event = new UP_Event();
                    // The extra is the new due date in seconds, as text.
                    event.setSource("WO_AdjustDate");
                    event.setSourceid(aWorkOrder.getWorkorderId());
                    event.setDate(System.currentTimeMillis() / 1000);
                    event.setBy(sess.getSession_eid());
                    event.setExtra("" + aWorkOrder.getDuedate());
                    Helper_Events.Save(context, event);
                    // The push request follows the save so the new event is included.
                    Intent triggerPush = new Intent();
                    triggerPush.setAction("com.tormevel.flexconnector.pushItem");
                    triggerPush.putExtra("syncTYPE", "up_events");
                    context.sendBroadcast(triggerPush);
                    nCallback.processAction(MyTasksConstants.T_HOME);
                }
            });

            ImageView adjustDateButton = (ImageView) view.findViewById(R.id.adjustButton);

            adjustDateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentManager fm = context.getFragmentManager();
                    // The dialog is handed cal itself, so the chosen date changes the pending
                    // value directly. Month is zero-based, as in Calendar.
                    DatePickerFragment frag = new DatePickerFragment(cal,cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                    frag.show(fm, "datePicker");
                }
            });

            ImageView adjustTimeButton = (ImageView) view.findViewById(R.id.adjustTimeButton);

            adjustTimeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentManager fm = context.getFragmentManager();

                    // This opens a 24-hour picker seeded from the pending hour and minute.
                    TimePickerDialogFragment frag = new TimePickerDialogFragment(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
                    frag.show(fm, "timePicker");
                }
            });

            // Display the Title for this fragment
            mCallback.updateTitle("Due Date");

            LinearLayout vHeader = (LinearLayout) view.findViewById(R.id.title_header);
            TextView vTitleDate = (TextView) view.findViewById(R.id.duedateTitle);
            TextView vTitleTime = (TextView) view.findViewById(R.id.duetimeTitle);

            // Change the color of the heading
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(12);
            shape.setColor(Color.parseColor(cState.getColour_light()));
            vHeader.setBackgroundDrawable(shape);

            // Change the color of the heading
            GradientDrawable shape2 = new GradientDrawable();
            shape2.setCornerRadius(12);
            shape2.setColor(Color.parseColor(cState.getColour_light()));
            vTitleDate.setBackgroundDrawable(shape2);
            // The second title gets a copy, since a drawable keeps the bounds of one view.
            vTitleTime.setBackgroundDrawable(shape2.getConstantState().newDrawable());

            // The labels show the pending value. Pickers update them as values change.
            mDateDisplay.setText(util_Date.getDate(cal.getTimeInMillis(), "dd MMM yyyy", false));
            mTimeDisplay.setText(util_Date.getDate(cal.getTimeInMillis(), "HH:mm", false));
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement both SetTitle and ProcessAction. Failing either cast throws
        // ClassCastException.
        try {
            mCallback = (SetTitle) activity;
            nCallback = (ProcessAction) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SetTitle");
        }
    }

    /**
     * Year, month and day only seed the dialog. The picked values go into lCal, set to the current
     * cal when a date is set, since the screen may have been rebuilt (resumed or rotated) since
     * the picker opened.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        int year;
        int month;
        int day;
        Calendar lCal;

        DatePicker dpResult;

        public DatePickerFragment(){
        }

        DatePickerFragment(Calendar c, int year, int month, int day){
            this.year = year;
            this.month = month;
            this.day = day;
            this.lCal = c;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {


            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * Only the date fields change, so the pending hour and minute are kept.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            lCal = cal;
            lCal.set(Calendar.YEAR, year);
            lCal.set(Calendar.MONTH, month);
            lCal.set(Calendar.DAY_OF_MONTH, day);

            mDateDisplay.setText(util_Date.getDate(lCal.getTimeInMillis(), "dd MMM yyyy", false));
        }
    }

    /**
     * Static, with an empty constructor, so it can be re-created after rotation. The listener
     * writes to the static cal.
     */
    public static class TimePickerDialogFragment extends DialogFragment {
        int mHour;
        int mMinute;

        public TimePickerDialogFragment() {
        }

        public TimePickerDialogFragment(int hour, int minute) {
            mHour = hour;
            mMinute = minute;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            TimePickerDialog.OnTimeSetListener callback = new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    // Only hour and minute change, so the pending date is kept.
                    cal.set(Calendar.HOUR_OF_DAY,hourOfDay);
                    cal.set(Calendar.MINUTE, minute);

                    mTimeDisplay.setText(util_Date.getDate(cal.getTimeInMillis(), "HH:mm", false));
                }
            };
            return new TimePickerDialog(getActivity(), callback, mHour, mMinute, true);
        }
    }

}
