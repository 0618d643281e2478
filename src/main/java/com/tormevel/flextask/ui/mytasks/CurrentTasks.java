/*
 * Builds the list of work orders for the session employee in the session company that have status
 * 1 and a start date already passed. onCreateView reads optional filter arguments from the
 * fragment bundle, turns them into a selection string and a sort order, loads rows through
 * Helper_WorkOrder and shows them with MyTasksLayout. When nothing comes back it shows an error
 * view naming the employee instead. The host activity must implement both clickBack and
 * scrollUpdate, since onAttach, which runs before onCreateView, stores it as each. A row tap
 * passes that row's work order id out through clickBack, and scrolling reports the first visible
 * row through scrollUpdate so the host can hand it back as LAST_SCROLL. A company logo, when the
 * inflated layout has one, is scaled to fit the screen.
 */
package com.tormevel.flextask.ui.mytasks;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormevel.flexlibrary.content.helper.data.Helper_Employee;
import com.tormevel.flexlibrary.content.helper.data.Helper_WorkOrder;
import com.tormevel.flexlibrary.content.model.data.Employee;
import com.tormevel.flexlibrary.content.model.data.WorkOrder;
import com.tormevel.flexlibrary.content.model.utilities.ConnectionState;
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.flextask.R;
import com.tormevel.flextask.utils.TaskFilters;
import com.tormevel.utilities.L;
import com.tormevel.utilities.util_Persist;
import com.tormevel.utilities.util_PhotoManipulation;

import java.util.ArrayList;
import java.util.HashMap;

public class CurrentTasks extends Fragment {
    
    /**
     * Set in onAttach from the host activity and called by the row click listener.
     */
    clickBack mCallbacks;
    /**
     * The same activity as mCallbacks, used as scrollUpdate; it receives the first visible row
     * index while the list scrolls.
     */
    scrollUpdate mScroll;

    private android.app.Activity context;
    ListView adapterHolder;
    MyTasksLayout mAdapterDetails;
    ArrayList<HashMap<String, String>> Items;
    View view;
    Session sess;
    Cursor mCursor = null;
    ContentProviderClient mCpc;
    /**
     * One of the TaskFilters constants, or 0 for no filter, which keeps the default query and
     * due-date order.
     */
    int FILTER_TYPE = 0;
    /**
     * For project and category filters this is the id placed in the query; for the order filter it
     * is a label such as "Due Date - DESC" from FilterMenu.getArraySort.
     */
    String FILTER_TEXT = "";
    /**
     * Row index to restore, taken from LAST_SCROLL; 0 means stay at the top.
     */
    int _scroll = 0;
    
    /**
     * Implemented by the host activity to open a work order from its id.
     */
    public interface clickBack {
        public void onItemClick(int workOrderId);
    }
    
    /**
     * Implemented by the host activity to receive the index of the first visible row.
     */
    public interface scrollUpdate {
        public void updateScroll(int scroll);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        L.i("CURRENT","ONCREATEVIEW");
        context = getActivity();
        sess = util_Persist.retrieveSession(context);
        
        // Arguments are optional; without them the default selection and due-date order are used.
        Bundle bundle = this.getArguments();
        if(bundle != null){
            FILTER_TYPE = bundle.getInt("FILTER_TYPE", 0);
            FILTER_TEXT = bundle.getString("FILTER_TEXT", "");  
            _scroll = bundle.getInt("LAST_SCROLL", 0);
        }
        L.i("CURRENT","Filter Type: " + FILTER_TYPE);
        L.i("CURRENT","Filter TEXT: " + FILTER_TEXT);
        
        ArrayList<WorkOrder> wolist = new ArrayList<WorkOrder>();
        // Default selection: this company, owned by the session employee, status 1, and start date
        // before now, compared in seconds since the epoch (currentTimeMillis / 1000).
        String query = "companyid='" + sess.getCompany() + "' AND owner='" + sess.getSession_eid() + "' AND status='1'AND startdate<'" + (System.currentTimeMillis()
                / 1000) + "'";
        String order = "duedate ASC";
        
        switch(FILTER_TYPE){
        case TaskFilters.FILTER_PROJECT:     
            // The project filter adds a projectid match in front of the default conditions.
            query = "projectid='" + FILTER_TEXT + "' AND companyid='" + sess.getCompany() + "' AND owner='" + sess.getSession_eid() + "' AND status='1'AND startdate<'" + (System.currentTimeMillis()
                    / 1000) + "'";
           
            break;
        case TaskFilters.FILTER_CATEGORY:
            query = "category='" + FILTER_TEXT + "' AND companyid='" + sess.getCompany() + "' AND owner='" + sess.getSession_eid() + "' AND status='1' AND startdate<'" + System.currentTimeMillis()/1000 + "'";                    
            break;
        case TaskFilters.FILTER_ORDER:
            //STARTDATE/DUEDATE
            String[] parts = FILTER_TEXT.split(" - ");
            // The label is split on " - ", so "Start Date - ASC" gives "startdate ASC". Any first
            // part other than Start Date falls to duedate, and a label without the separator gives
            // an order with no direction.
            String dir = parts.length > 1 ? parts[1] : "";
            if(parts[0].equalsIgnoreCase("Start Date")){
                order = "startdate " + dir;
            }else{
                order = "duedate " + dir;
            }

            break;
        }
        
        // A null or empty result selects the error layout below instead of the list.
        wolist = Helper_WorkOrder._execute(context, query, order);
        if(wolist != null && wolist.size()>0){
            //ADD WORK ORDER LIST
            L.i("WO","Size: " + wolist.size());
                view = inflater.inflate(R.layout.list_background, null); 
                mAdapterDetails = new MyTasksLayout(context, R.layout.list_workorder_item, wolist);
                adapterHolder = (ListView) view.findViewById(R.id.list_clear);
                adapterHolder.setAdapter(mAdapterDetails);
                adapterHolder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        LinearLayout v = (LinearLayout) view.findViewById(R.id.wo_item_wrapper);
                        mCallbacks.onItemClick(Integer.parseInt(v.getTag().toString()));

                    }});
                adapterHolder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The row wrapper carries the work order id as a string tag, set in
                        // MyTasksLayout.getCustomView, and it is parsed back to an int for the
                        // callback.
                        LinearLayout v = (LinearLayout) view.findViewById(R.id.wo_item_wrapper);
                        L.i("TAG", "position" + position);
                    mCallbacks.onItemClick(Integer.parseInt(v.getTag().toString()));
                    L.i("TAG", "position" + position);
                    }
                    
                });
                adapterHolder.setOnScrollListener(new AbsListView.OnScrollListener(){
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        //Do Nothing
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Reported once rows are shown, row 0 too, so scrolling back to the top
                        // resets the host's last value.
                        if(visibleItemCount > 0){
                            mScroll.updateScroll(firstVisibleItem);
                        }
                    }
                
                });
                
                // Jumps straight to the saved first visible row, so LAST_SCROLL 12 puts row 12 at
                // the top; 0 needs no call.
                if(_scroll>0){
                    adapterHolder.setSelection(_scroll);
                }
           
        }else{
            view = inflater.inflate(R.layout.list_error_background, container, false);
            
            TextView error = (TextView) view.findViewById(R.id.error_box);
            Session sess = util_Persist.retrieveSession(context);
            Employee emp = Helper_Employee.getEmployeeForUserId(context, sess.getSession_eid());
            // Generic text first, replaced by one with the employee's first name when their record
            // is found.
            error.setText("No Tasks");
            if(emp!=null){
                error.setText("No Pending Tasks for " + emp.getFirstname());
            }         

        }

        ConnectionState cState = util_Persist.retrieveConnectionState(context);
        // The logo view may not be in the inflated layout, so it is checked for null before use.
        ImageView logo = ((ImageView) view.findViewById(R.id.home_companylogo));
        if (logo != null) {
            Drawable bm = util_PhotoManipulation.getImageDrawable(context, cState.getClogo(), "");
            if (bm != null) {
                logo.setImageDrawable(bm);
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // The smaller of the two ratios makes the image fit the screen both ways, and 0.9
                // leaves a margin. On a 1080x1920 screen a 540x200 logo gives scaleW 2.0 and
                // scaleH 9.6, so 2.0 is kept and the logo becomes 972x360, centred.
                float scaleW = ((float)size.x)/bm.getIntrinsicWidth();
                float scaleH = ((float)size.y)/bm.getIntrinsicHeight();
                scaleW  = scaleW > scaleH ? scaleH : scaleW;
                int _width = (int) (scaleW * bm.getIntrinsicWidth() * 0.9);
                int _height = (int) (scaleW * bm.getIntrinsicHeight() * 0.9);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(_width,_height);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                logo.setLayoutParams(params);
            }
        }

        L.i("CURRENT","RETURNING");
        return view;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        L.i("CURRENT","ATTACH");
        // Both fields hold the same activity, which must implement clickBack and scrollUpdate.
        mCallbacks = (clickBack) activity;
        mScroll = (scrollUpdate) activity;
        if (!(activity instanceof clickBack)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
    }

}
