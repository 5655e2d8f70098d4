/*
 * Dialog with ten radio buttons, one per slot, from which the user picks one slot and confirms it.
 * newInstance stores the classroom list in the arguments and the confirm callback in a field.
 * onActivityCreated labels the first ten buttons from that list: it disables the button of the
 * main classroom and tags each other button with its classroom id. Clicking a slot checks only
 * that button and enables confirm, and confirm passes the chosen slot's zero-based index as a
 * string to OnclickListener.onConfirmClick. Cancel and close dismiss the dialog with state loss
 * allowed.
 */
package com.evveno.cmui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 10分屏选择dialog
 */

public class Designated10ScreenDialog extends ImmersiveDialogFragment {

    /**
     * Bundle key for the classroom list; newInstance writes it and onActivityCreated reads it.
     */
    public static final String ARG_DATA = "data";
    private RadioButton mBtn1;
    private RadioButton mBtn2;
    private RadioButton mBtn3;
    private RadioButton mBtn4;
    private RadioButton mBtn5;
    private RadioButton mBtn6;
    private RadioButton mBtn7;
    private RadioButton mBtn8;
    private RadioButton mBtn9;
    private RadioButton mBtn10;
    /**
     * Enabled by the first slot click; its starting state comes from the layout.
     */
    private Button mConfirmButton;
    private Button mCancelButton;
    private Button mClose;
    /**
     * Root view kept across view recreation, so onCreateView can return the same inflated
     * hierarchy and keep its widget references; a view that still has a parent cannot be added
     * again, so it must be detached before it is returned.
     */
    private View mRootView;
    /**
     * Held only in this field and not in the arguments, so an instance the framework recreates has
     * no listener until setOnclickListener is called again, and confirm then does nothing.
     */
    private OnclickListener mOnclickListener;

    /**
     * The list is cast to ArrayList to go into the Bundle, so callers must pass an ArrayList
     * instance; a null list is stored as null, and onActivityCreated then leaves every button
     * untouched.
     */
    public static Designated10ScreenDialog newInstance(List<ClassroomEntity> data, OnclickListener onclickListener) {
        final Designated10ScreenDialog fragment = new Designated10ScreenDialog();
        final Bundle arg = new Bundle();
        arg.putParcelableArrayList(ARG_DATA, (ArrayList) data);
        fragment.setArguments(arg);
        fragment.setOnclickListener(onclickListener);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the inherited size fields to MATCH_PARENT in both directions; doing it after
        // super.onCreate overwrites any defaults assigned there.
        if (getContext() != null) {
            mHeight = ViewGroup.LayoutParams.MATCH_PARENT;
            mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates and looks up the widgets only on first use; later calls reuse the cached
        // hierarchy and its fields.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_designated_speech_10, container, false);
            mConfirmButton = mRootView.findViewById(R.id.btn_confirm);
            mCancelButton = mRootView.findViewById(R.id.btn_cancel);
            mClose = mRootView.findViewById(R.id.btn_close);
            mBtn1 = mRootView.findViewById(R.id.btn_1);
            mBtn2 = mRootView.findViewById(R.id.btn_2);
            mBtn3 = mRootView.findViewById(R.id.btn_3);
            mBtn4 = mRootView.findViewById(R.id.btn_4);
            mBtn5 = mRootView.findViewById(R.id.btn_5);
            mBtn6 = mRootView.findViewById(R.id.btn_6);
            mBtn7 = mRootView.findViewById(R.id.btn_7);
            mBtn8 = mRootView.findViewById(R.id.btn_8);
            mBtn9 = mRootView.findViewById(R.id.btn_9);
            mBtn10 = mRootView.findViewById(R.id.btn_10);
            initListener();
        } else {
            // Listeners are attached on both paths; on the reuse path the widget fields already
            // point into the cached view.
            initListener();
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Labels are applied here because the button fields are bound by then; missing arguments
        // or a missing list leave the layout's own labels in place.
        if (getArguments() == null || getArguments().getParcelableArrayList(ARG_DATA) == null) {
            return;
        }
        final List<ClassroomEntity> classroomEntities = getArguments().getParcelableArrayList(ARG_DATA);
        if (classroomEntities == null) {
            return;
        }
        // Entity i drives button i+1. With a list of three whose entry 1 is main, button 2 is
        // disabled with the main-classroom label, and buttons 1 and 3 are tagged with their ids;
        // buttons past the list's end keep their layout state.
        for (int i = 0; i < classroomEntities.size(); i++) {
            switch (i) {
                case 0:
                    // A main classroom cannot be chosen, so its button is disabled and gets no
                    // tag.
                    if(classroomEntities.get(i).isMain()){
                        mBtn1.setEnabled(false);
                        mBtn1.setText("主讲教室");
                    }else {
                        // The id goes into the tag; the receiving-classroom label is shown only
                        // when the id is non-empty, and otherwise the text is cleared to null.
                        mBtn1.setTag(classroomEntities.get(i).getClsClassroomId());
                        mBtn1.setText(TextUtils.isEmpty(classroomEntities.get(i).getClsClassroomId()) ? null : "接收教室");
                    }
                    break;
                case 1:
                    if (classroomEntities.get(i).isMain()){
                        mBtn2.setEnabled(false);
                        mBtn2.setText("主讲教室");
                    }else {
                        mBtn2.setTag(classroomEntities.get(i).getClsClassroomId());
                        mBtn2.setText(TextUtils.isEmpty(classroomEntities.get(i).getClsClassroomId()) ? null : "接收教室");
                    }
                    break;
                case 2:
                    if (classroomEntities.get(i).isMain()){
                        mBtn3.setEnabled(false);
                        mBtn3.setText("主讲教室");
                    }else {
                        mBtn3.setTag(classroomEntities.get(i).getClsClassroomId());
                        mBtn3.setText(TextUtils.isEmpty(classroomEntities.get(i).getClsClassroomId()) ? null : "接收教室");
                    }
                    break;
                case 3:
                    if (classroomEntities.get(i).isMain()){
                        mBtn4.setEnabled(false);
                        mBtn4.setText("主讲教室");
                    }else {
                        mBtn4.setTag(classroomEntities.get(i).getClsClassroomId());
                        mBtn4.setText(TextUtils.isEmpty(classroomEntities.get(i).getClsClassroomId()) ? null : "接收教室");
                    }
                    break;
                case 4:
                    if (classroomEntities.get(i).isMain()){
                        mBtn5.setEnabled(false);
                        mBtn5.setText("主讲教室");
                    }else {
                        mBtn5.setTag(classroomEntities.get(i).getClsClassroomId());
                        mBtn5.setText(TextUtils.isEmpty(classroomEntities.get(i).getClsClassroomId()) ? null : "接收教室");
                    }
                    break;
                case 5:
                    if (classroomEntities.get(i).isMain()){
                        mBtn6.setEnabled(false);
                        mBtn6.setText("主讲教室");
                    }else {
                        mBtn6.setTag(classroomEntities.get(i).getClsClassroomId());
                        mBtn6.setText(TextUtils.isEmpty(classroomEntities.get(i).getClsClassroomId()) ? null : "接收教室");
                    }
                    break;
                case 6:
                    if (classroomEntities.get(i).isMain()){
                        mBtn7.setEnabled(false);
                        mBtn7.setText("主讲教室");
                    }else {
                        mBtn7.setTag(classroomEntities.get(i).getClsClassroomId());
                        mBtn7.setText(TextUtils.isEmpty(classroomEntities.get(i).getClsClassroomId()) ? null : "接收教室");
                    }
                    break;
                case 7:
                    if (classroomEntities.get(i).isMain()){
                        mBtn8.setEnabled(false);
                        mBtn8.setText("主讲教室");
                    }else {
                        mBtn8.setTag(classroomEntities.get(i).getClsClassroomId());
                        mBtn8.setText(TextUtils.isEmpty(classroomEntities.get(i).getClsClassroomId()) ? null : "接收教室");
                    }
                    break;
                case 8:
                    if (classroomEntities.get(i).isMain()){
                        mBtn9.setEnabled(false);
                        mBtn9.setText("主讲教室");
                    }else {
                        mBtn9.setTag(classroomEntities.get(i).getClsClassroomId());
                        mBtn9.setText(TextUtils.isEmpty(classroomEntities.get(i).getClsClassroomId()) ? null : "接收教室");
                    }
                    break;
                case 9:
                    if (classroomEntities.get(i).isMain()){
                        mBtn10.setEnabled(false);
                        mBtn10.setText("主讲教室");
                    }else {
                        mBtn10.setTag(classroomEntities.get(i).getClsClassroomId());
                        mBtn10.setText(TextUtils.isEmpty(classroomEntities.get(i).getClsClassroomId()) ? null : "接收教室");
                    }
                    break;
                // Entries from index 10 onwards have no button and are ignored.
                default:;
            }
        }

    }

    /**
     * 监听
     */
    private void initListener() {
        // Every slot button shares one listener; calling this again on the reuse path just
        // replaces the listeners already set.
        mBtn1.setOnClickListener(listener);
        mBtn2.setOnClickListener(listener);
        mBtn3.setOnClickListener(listener);
        mBtn4.setOnClickListener(listener);
        mBtn5.setOnClickListener(listener);
        mBtn6.setOnClickListener(listener);
        mBtn7.setOnClickListener(listener);
        mBtn8.setOnClickListener(listener);
        mBtn9.setOnClickListener(listener);
        mBtn10.setOnClickListener(listener);

        // Confirm only reports the choice and does not dismiss; the callback gets the dialog
        // instance and can dismiss it.
        mConfirmButton.setOnClickListener(v -> makeSureClick());

        // Cancel and close both dismiss with state loss allowed, so a click that arrives after the
        // host saved its state does not throw; neither calls the listener.
        mCancelButton.setOnClickListener(v -> dismissAllowingStateLoss());

        mClose.setOnClickListener(v -> dismissAllowingStateLoss());
    }

    /**
     * Can be called after newInstance, for example to give a recreated instance its listener back.
     */
    public void setOnclickListener(OnclickListener onclickListener) {
        mOnclickListener = onclickListener;
    }

    /**
     * 确定按钮的点击事件
     */
    void makeSureClick() {
        // With no listener the confirm click is dropped; the command can be empty if no slot is
        // checked.
        if (mOnclickListener != null) {
            mOnclickListener.onConfirmClick(this, getCommand());
        }
    }

    /**
     * Each branch unchecks all ten buttons, checks the clicked one and enables confirm, so at most
     * one button is checked whatever grouping the layout has. A disabled main-classroom button
     * receives no clicks, so it never becomes checked this way.
     */
    private View.OnClickListener listener = v -> {
        if (v.getId() == R.id.btn_1) {
            mBtn1.setChecked(false);
            mBtn2.setChecked(false);
            mBtn3.setChecked(false);
            mBtn4.setChecked(false);
            mBtn5.setChecked(false);
            mBtn6.setChecked(false);
            mBtn7.setChecked(false);
            mBtn8.setChecked(false);
            mBtn9.setChecked(false);
            mBtn10.setChecked(false);
            mBtn1.setChecked(true);
            mConfirmButton.setEnabled(true);
        }
        // The remaining branches repeat the same pattern for buttons 2 to 10; they are separate
        // ifs, but a view has one id, so only one can match.
        if (v.getId() == R.id.btn_2) {
            mBtn1.setChecked(false);
            mBtn2.setChecked(false);
            mBtn3.setChecked(false);
            mBtn4.setChecked(false);
            mBtn5.setChecked(false);
            mBtn6.setChecked(false);
            mBtn7.setChecked(false);
            mBtn8.setChecked(false);
            mBtn9.setChecked(false);
            mBtn10.setChecked(false);
            mBtn2.setChecked(true);
            mConfirmButton.setEnabled(true);
        }
        if (v.getId() == R.id.btn_3) {
            mBtn1.setChecked(false);
            mBtn2.setChecked(false);
            mBtn3.setChecked(false);
            mBtn4.setChecked(false);
            mBtn5.setChecked(false);
            mBtn6.setChecked(false);
            mBtn7.setChecked(false);
            mBtn8.setChecked(false);
            mBtn9.setChecked(false);
            mBtn10.setChecked(false);
            mBtn3.setChecked(true);
            mConfirmButton.setEnabled(true);
        }
        if (v.getId() == R.id.btn_4) {
            mBtn1.setChecked(false);
            mBtn2.setChecked(false);
            mBtn3.setChecked(false);
            mBtn4.setChecked(false);
            mBtn5.setChecked(false);
            mBtn6.setChecked(false);
            mBtn7.setChecked(false);
            mBtn8.setChecked(false);
            mBtn9.setChecked(false);
            mBtn10.setChecked(false);
            mBtn4.setChecked(true);
            mConfirmButton.setEnabled(true);
        }
        if (v.getId() == R.id.btn_5) {
            mBtn1.setChecked(false);
            mBtn2.setChecked(false);
            mBtn3.setChecked(false);
            mBtn4.setChecked(false);
            mBtn5.setChecked(false);
            mBtn6.setChecked(false);
            mBtn7.setChecked(false);
            mBtn8.setChecked(false);
            mBtn9.setChecked(false);
            mBtn10.setChecked(false);
            mBtn5.setChecked(true);
            mConfirmButton.setEnabled(true);
        }
        if (v.getId() == R.id.btn_6) {
            mBtn1.setChecked(false);
            mBtn2.setChecked(false);
            mBtn3.setChecked(false);
            mBtn4.setChecked(false);
            mBtn5.setChecked(false);
            mBtn6.setChecked(false);
            mBtn7.setChecked(false);
            mBtn8.setChecked(false);
            mBtn9.setChecked(false);
            mBtn10.setChecked(false);
            mBtn6.setChecked(true);
            mConfirmButton.setEnabled(true);
        }
        if (v.getId() == R.id.btn_7) {
            mBtn1.setChecked(false);
            mBtn2.setChecked(false);
            mBtn3.setChecked(false);
            mBtn4.setChecked(false);
            mBtn5.setChecked(false);
            mBtn6.setChecked(false);
            mBtn7.setChecked(false);
            mBtn8.setChecked(false);
            mBtn9.setChecked(false);
            mBtn10.setChecked(false);
            mBtn7.setChecked(true);
            mConfirmButton.setEnabled(true);
        }
        if (v.getId() == R.id.btn_8) {
            mBtn1.setChecked(false);
            mBtn2.setChecked(false);
            mBtn3.setChecked(false);
            mBtn4.setChecked(false);
            mBtn5.setChecked(false);
            mBtn6.setChecked(false);
            mBtn7.setChecked(false);
            mBtn8.setChecked(false);
            mBtn9.setChecked(false);
            mBtn10.setChecked(false);
            mBtn8.setChecked(true);
            mConfirmButton.setEnabled(true);
        }
        if (v.getId() == R.id.btn_9) {
            mBtn1.setChecked(false);
            mBtn2.setChecked(false);
            mBtn3.setChecked(false);
            mBtn4.setChecked(false);
            mBtn5.setChecked(false);
            mBtn6.setChecked(false);
            mBtn7.setChecked(false);
            mBtn8.setChecked(false);
            mBtn9.setChecked(false);
            mBtn10.setChecked(false);
            mBtn9.setChecked(true);
            mConfirmButton.setEnabled(true);
        }
        if (v.getId() == R.id.btn_10) {
            mBtn1.setChecked(false);
            mBtn2.setChecked(false);
            mBtn3.setChecked(false);
            mBtn4.setChecked(false);
            mBtn5.setChecked(false);
            mBtn6.setChecked(false);
            mBtn7.setChecked(false);
            mBtn8.setChecked(false);
            mBtn9.setChecked(false);
            mBtn10.setChecked(false);
            mBtn10.setChecked(true);
            mConfirmButton.setEnabled(true);
        }
    };

    /**
     * Maps the checked button to its zero-based slot index as a string: btn_1 gives "0", btn_4
     * gives "3", btn_10 gives "9", and nothing checked gives "". The result is the slot position,
     * not the classroom id in the button's tag. Testing buttons 2–6 before 1 changes nothing while
     * only one button is checked.
     */
    private String getCommand() {
        if (mBtn2.isChecked()) {
            return "1";
        } else if (mBtn3.isChecked()) {
            return "2";
        } else if (mBtn4.isChecked()) {
            return "3";
        } else if (mBtn5.isChecked()) {
            return "4";
        } else if (mBtn6.isChecked()) {
            return "5";
        } else if (mBtn1.isChecked()) {
            return "0";
        } else if (mBtn7.isChecked()) {
            return "6";
        } else if (mBtn8.isChecked()) {
            return "7";
        } else if (mBtn9.isChecked()) {
            return "8";
        } else if (mBtn10.isChecked()) {
            return "9";
        } else return "";
    }

    /**
     * Receives the dialog itself and the slot index from getCommand, which may be empty.
     */
    public interface OnclickListener {
        void onConfirmClick(Designated10ScreenDialog dialog, String command);
    }
}
