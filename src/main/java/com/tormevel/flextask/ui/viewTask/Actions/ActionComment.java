/*
 * Fragment screen for writing a comment on a work order, with the text kept as a draft comment
 * record while it is typed. On open, any unfinished draft for the work order fills the text box.
 * Each edit loads that draft, or builds a new one stamped with work order, company, employee and
 * time, and stores the trimmed text with submitted set to 0. Save sets submitted to 1, hides the
 * keyboard and asks the host activity to show the comments list; the callbacks come from the
 * activity in onAttach.
 */
package com.tormevel.flextask.ui.viewTask.Actions;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tormevel.flexlibrary.content.helper.upload.wo.Helper_UP_WO_Comment;
import com.tormevel.flexlibrary.content.model.upload.wo.UP_WO_comment;
import com.tormevel.flexlibrary.content.model.utilities.ConnectionState;
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.flextask.R;
import com.tormevel.flextask.ui.newTask.MyTasksConstants;
import com.tormevel.utilities.L;
import com.tormevel.utilities.util_Persist;

/**
 * Lets the user write and submit a comment on a work order.
 */
public class ActionComment  extends Fragment {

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

    /**
     * Both callbacks are set in onAttach and used in onCreateView and the save handler.
     */
    SetTitle mCallback;
    ProcessAction nCallback;

    // Store the context being used by the container activity
    private Activity context;
    Session sess;
    ConnectionState cState;
    int woid;
    View view;

    String comment;
    long date;
    int employeeid;
    int companyid;

    /**
     * Shared by the restore step, the text watcher and the save handler. Each handler reloads it
     * from storage instead of trusting the cached copy.
     */
    UP_WO_comment draft;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Set the View to reference this fragment
        view = null;
        context = getActivity();
        cState = util_Persist.retrieveConnectionState(context);

        Bundle bundle = this.getArguments();
        // A missing "woid" gives 0; then nothing is inflated and null is returned.
        woid =  bundle.getInt("woid", 0);

        if (woid != 0) {


            // Extract the current session
            sess =  util_Persist.retrieveSession(context);

            // Inflate the layout for this fragment
            view = inflater.inflate(R.layout.taskhome_add_comment, container, false);

            // Initialise Required Components
            ImageView saveButton = (ImageView) view.findViewById(R.id.saveButton);
            LinearLayout vHeader = (LinearLayout) view.findViewById(R.id.title_header);
            final EditText input = (EditText)view.findViewById(R.id.task_new_comment);


            // Check if a comment is already in progress
            draft = Helper_UP_WO_Comment.getUnfinished(context, woid);
            // Restore the comment that is still in progress
            if (draft != null){
                // A blank stored comment is not restored, so the box stays empty.
                if (draft != null && draft.getComment() != null && !draft.getComment().equalsIgnoreCase("")) {
                    L.i("TAG", "comment not null");
                    input.setText(draft.getComment());
                }
            }

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String comments = input.getText().toString();


                    // Empty text does nothing at all, not even a message. The check is not
                    // trimmed, unlike the watcher's.
                    if (!comments.equalsIgnoreCase("")) {
                        // Save the comment
                        draft = Helper_UP_WO_Comment.getUnfinished(context, woid);
                        if (draft != null){
                            draft.setComment(comments);
                            // 1 marks the comment as done, where the typing handler always writes
                            // 0.
                            draft.setSubmitted(1);
                            Helper_UP_WO_Comment.Update(context, draft);
                            // Hides the keyboard using the fragment root's window token before
                            // leaving the screen.
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            nCallback.processAction(MyTasksConstants.V_COMMENTS);
                        } else {
                            Toast.makeText(context, "You Must Enter Comments", Toast.LENGTH_SHORT).show();
                        }

                    }

                }
            });

            // Handle touch events on the text box
            input.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (v.getId() == R.id.task_new_comment) {
                        // Stops the parent from taking over drag gestures while a finger is on the
                        // text box, so the box can scroll its own text. ACTION_UP releases it.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        // Masking drops the pointer-index bits, so multi-touch variants match
                        // these cases.
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_CANCEL:
                                break;
                            case MotionEvent.ACTION_MOVE:
                                break;
                            case MotionEvent.ACTION_UP:
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                                break;
                            case MotionEvent.ACTION_DOWN:
                                v.getParent().requestDisallowInterceptTouchEvent(true);
                                break;
                        }
                    }
                    // Returning false lets the EditText still handle the touch itself, such as
                    // placing the cursor.
                    return false;
                }
            });

            // Save the comment as it is typed
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs on every edit, so each keystroke reads and writes storage.
                    draft = Helper_UP_WO_Comment.getUnfinished(context, woid);

                    if (draft == null){
                        L.i("TAG", "comment null");
                        draft = new UP_WO_comment();
                        draft.setWoid(woid);
                        draft.setCompanyid(sess.getCompany());
                        draft.setEmployeeid(sess.getSession_eid());
                        // A new draft is dated from the first keystroke, in seconds.
                        draft.setDate(System.currentTimeMillis() / 1000);
                    }

                    // Blank text is skipped, so clearing the box leaves the previous draft text
                    // stored.
                    if (!input.getText().toString().trim().equalsIgnoreCase("")) {
                        L.i("TAG", "comment new comment");
                        // Resets the flag to 0 on every stored edit.
                        draft.setSubmitted(0);
                        draft.setComment(input.getText().toString().trim());
                        Helper_UP_WO_Comment.Update(context, draft);
                    }

                }
            });

            // Display the Title for this fragment
            mCallback.updateTitle("Comments");

            // Change the color of the heading
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(12);
            // Color.parseColor throws if the stored colour string is not in a format it accepts.
            shape.setColor(Color.parseColor(cState.getColour_light()));
            vHeader.setBackgroundDrawable(shape);
        }



        // Null when the arguments held no work order id.
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast if the activity lacks either interface, naming the activity in the exception.
        try {
            mCallback = (SetTitle) activity;
            nCallback = (ProcessAction) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SetTitle");
        }
    }

}
