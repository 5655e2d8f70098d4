/*
 * Shows a full-screen picker of eight radio buttons, one per classroom slot, and reports the
 * chosen slot as a command string. newInstance puts the classroom list in the arguments and keeps
 * the confirm callback on the instance. onCreateView inflates or reuses the layout and wires the
 * clicks, and onActivityCreated then labels the first eight slots from the list. The shared click
 * listener leaves only the clicked slot checked and enables confirm. Confirm passes the digit from
 * getCommand to the callback, while cancel and close dismiss without calling it.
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
 * 8面指定
 */
public class Designated8ScreenDialog extends ImmersiveDialogFragment {

    /**
     * Bundle key under which newInstance stores the classroom list and onActivityCreated reads it
     * back.
     */
    public static final String ARG_DATA = "data";
    private Button mConfirmButton;
    private Button mCancelButton;
    private Button mClose;
    private View mRootView;
    /**
     * Confirm callback, set only through setOnclickListener; it is held on the instance rather
     * than in the arguments bundle.
     */
    private OnclickListener mOnclickListener;
    /**
     * The eight slot buttons: mBtn1 to mBtn8 match list indexes 0 to 7 and command strings "0" to
     * "7".
     */
    private RadioButton mBtn1;
    private RadioButton mBtn2;
    private RadioButton mBtn3;
    private RadioButton mBtn4;
    private RadioButton mBtn5;
    private RadioButton mBtn6;
    private RadioButton mBtn7;
    private RadioButton mBtn8;

    public interface OnclickListener{
        /**
         * Receives this dialog and the string from getCommand when confirm is pressed; the string
         * is empty if no slot is checked.
         */
        void onConfirmClick(Designated8ScreenDialog dialog,String command);
    }

    /**
     * The list goes into the arguments so the framework can restore it with the fragment; the
     * listener is set directly on the new instance.
     */
    public static Designated8ScreenDialog newInstance(List<ClassroomEntity> list, OnclickListener onclickListener){
        Designated8ScreenDialog dialog = new Designated8ScreenDialog();
        Bundle bundle = new Bundle();
        // The cast requires the caller's list to be an ArrayList; any other List implementation
        // throws ClassCastException here.
        bundle.putParcelableArrayList(ARG_DATA, (ArrayList<ClassroomEntity>) list);
        dialog.setArguments(bundle);
        dialog.setOnclickListener(onclickListener);
        return dialog;
    }

    /**
     * A public no-argument constructor is required because the fragment framework re-creates
     * fragments reflectively when restoring state.
     */
    public Designated8ScreenDialog(){
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inherited mWidth and mHeight get MATCH_PARENT in both directions, unlike the fixed
        // dp sizes used by the other dialogs.
        if (getContext() != null) {
            mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            mHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated and its views looked up only once, and the root is reused on
        // later calls; listeners are attached on both branches.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_designated_speech_8, container, false);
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
            initListener();
        }else {
            // Attaching again to a reused root is harmless, because setOnClickListener replaces
            // any listener already set.
            initListener();
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Labelling happens here, after onCreateView, because the buttons must already exist.
        if (getArguments() != null) {

            // Without a list, all eight buttons keep their layout defaults.
            if (getArguments().getParcelableArrayList(ARG_DATA) == null){
                return;
            }

            List<ClassroomEntity> list = getArguments().getParcelableArrayList(ARG_DATA);
            if (list!=null){
                // Only indexes 0 to 7 have a case, so entries after the eighth are ignored, and a
                // shorter list leaves the remaining buttons as laid out. Example: a list of three
                // whose index 1 is main disables mBtn2, while mBtn1 and mBtn3 get the receiving
                // label if their ids are non-empty.
                for (int i = 0;i<list.size();i++){
                    switch (i){
                        case 0:
                            // The main entry's button is disabled so it cannot be picked, gets the
                            // main-classroom label, and receives no tag.
                            if (list.get(i).isMain()){
                                mBtn1.setEnabled(false);
                                mBtn1.setText("主讲教室");
                            }else {
                                // Other entries store their classroom id as the button tag; the
                                // receiving label is shown only for a non-empty id, otherwise the
                                // text is blanked (TextUtils.isEmpty also treats null as empty).
                                mBtn1.setTag(list.get(i).getClsClassroomId());
                                mBtn1.setText(TextUtils.isEmpty(list.get(i).getClsClassroomId())?"":"接收教室");
                            }
                            break;
                        // Cases 1 to 7 repeat the handling of case 0 for buttons two to eight.
                        case 1:
                            if (list.get(i).isMain()){
                                mBtn2.setEnabled(false);
                                mBtn2.setText("主讲教室");
                            }else {
                                mBtn2.setTag(list.get(i).getClsClassroomId());
                                mBtn2.setText(TextUtils.isEmpty(list.get(i).getClsClassroomId())?"":"接收教室");
                            }
                            break;
                        case 2:
                            if (list.get(i).isMain()){
                                mBtn3.setEnabled(false);
                                mBtn3.setText("主讲教室");
                            }else {
                                mBtn3.setTag(list.get(i).getClsClassroomId());
                                mBtn3.setText(TextUtils.isEmpty(list.get(i).getClsClassroomId())?"":"接收教室");
                            }
                            break;
                        case 3:
                            if (list.get(i).isMain()){
                                mBtn4.setEnabled(false);
                                mBtn4.setText("主讲教室");
                            }else {
                                mBtn4.setTag(list.get(i).getClsClassroomId());
                                mBtn4.setText(TextUtils.isEmpty(list.get(i).getClsClassroomId())?"":"接收教室");
                            }
                            break;
                        case 4:
                            if (list.get(i).isMain()){
                                mBtn5.setEnabled(false);
                                mBtn5.setText("主讲教室");
                            }else {
                                mBtn5.setTag(list.get(i).getClsClassroomId());
                                mBtn5.setText(TextUtils.isEmpty(list.get(i).getClsClassroomId())?"":"接收教室");
                            }
                            break;
                        case 5:
                            if (list.get(i).isMain()){
                                mBtn6.setEnabled(false);
                                mBtn6.setText("主讲教室");
                            }else {
                                mBtn6.setTag(list.get(i).getClsClassroomId());
                                mBtn6.setText(TextUtils.isEmpty(list.get(i).getClsClassroomId())?"":"接收教室");
                            }
                            break;
                        case 6:
                            if (list.get(i).isMain()){
                                mBtn7.setEnabled(false);
                                mBtn7.setText("主讲教室");
                            }else {
                                mBtn7.setTag(list.get(i).getClsClassroomId());
                                mBtn7.setText(TextUtils.isEmpty(list.get(i).getClsClassroomId())?"":"接收教室");
                            }
                            break;
                        case 7:
                            if (list.get(i).isMain()){
                                mBtn8.setEnabled(false);
                                mBtn8.setText("主讲教室");
                            }else {
                                mBtn8.setTag(list.get(i).getClsClassroomId());
                                mBtn8.setText(TextUtils.isEmpty(list.get(i).getClsClassroomId())?"":"接收教室");
                            }
                            break;
                    }

                }
            }
        }
    }

    /**
     * 监听
     */
    private void initListener() {
        // All eight slot buttons share one listener, which tells them apart by view id.
        mBtn1.setOnClickListener(listener);
        mBtn2.setOnClickListener(listener);
        mBtn3.setOnClickListener(listener);
        mBtn4.setOnClickListener(listener);
        mBtn5.setOnClickListener(listener);
        mBtn6.setOnClickListener(listener);
        mBtn7.setOnClickListener(listener);
        mBtn8.setOnClickListener(listener);

        // Only confirm reports a choice; cancel and close dismiss without it, and
        // dismissAllowingStateLoss avoids the IllegalStateException thrown when state has already
        // been saved.
        mConfirmButton.setOnClickListener(v->makeSureClick());
        mCancelButton.setOnClickListener(v->dismissAllowingStateLoss());
        mClose.setOnClickListener(v->dismissAllowingStateLoss());
    }

    /**
     * Single choice kept by hand: each click unchecks all eight, then checks the clicked one and
     * enables confirm. Example: with mBtn3 checked, tapping mBtn6 leaves only mBtn6 checked, so
     * getCommand returns "5". A disabled main button sends no clicks, so it cannot become checked
     * this way.
     */
    private View.OnClickListener listener = v -> {
        if (v.getId() == R.id.btn_1){
            mBtn1.setChecked(false);
            mBtn2.setChecked(false);
            mBtn3.setChecked(false);
            mBtn4.setChecked(false);
            mBtn5.setChecked(false);
            mBtn6.setChecked(false);
            mBtn7.setChecked(false);
            mBtn8.setChecked(false);
            mBtn1.setChecked(true);
            mConfirmButton.setEnabled(true);
        }
        // The remaining blocks repeat the pattern for their own id; the ids are distinct, so only
        // one block runs per click.
        if (v.getId() == R.id.btn_2){
            mBtn1.setChecked(false);
            mBtn2.setChecked(false);
            mBtn3.setChecked(false);
            mBtn4.setChecked(false);
            mBtn5.setChecked(false);
            mBtn6.setChecked(false);
            mBtn7.setChecked(false);
            mBtn8.setChecked(false);
            mBtn2.setChecked(true);
            mConfirmButton.setEnabled(true);
        }
        if (v.getId() == R.id.btn_3){
            mBtn1.setChecked(false);
            mBtn2.setChecked(false);
            mBtn3.setChecked(false);
            mBtn4.setChecked(false);
            mBtn5.setChecked(false);
            mBtn6.setChecked(false);
            mBtn7.setChecked(false);
            mBtn8.setChecked(false);
            mBtn3.setChecked(true);
            mConfirmButton.setEnabled(true);
        }
        if (v.getId() == R.id.btn_4){
            mBtn1.setChecked(false);
            mBtn2.setChecked(false);
            mBtn3.setChecked(false);
            mBtn4.setChecked(false);
            mBtn5.setChecked(false);
            mBtn6.setChecked(false);
            mBtn7.setChecked(false);
            mBtn8.setChecked(false);
            mBtn4.setChecked(true);
            mConfirmButton.setEnabled(true);
        }
        if (v.getId() == R.id.btn_5){
            mBtn1.setChecked(false);
            mBtn2.setChecked(false);
            mBtn3.setChecked(false);
            mBtn4.setChecked(false);
            mBtn5.setChecked(false);
            mBtn6.setChecked(false);
            mBtn7.setChecked(false);
            mBtn8.setChecked(false);
            mBtn5.setChecked(true);
            mConfirmButton.setEnabled(true);
        }
        if (v.getId() == R.id.btn_6){
            mBtn1.setChecked(false);
            mBtn2.setChecked(false);
            mBtn3.setChecked(false);
            mBtn4.setChecked(false);
            mBtn5.setChecked(false);
            mBtn6.setChecked(false);
            mBtn7.setChecked(false);
            mBtn8.setChecked(false);
            mBtn6.setChecked(true);
            mConfirmButton.setEnabled(true);
        }
        if (v.getId() == R.id.btn_7){
            mBtn1.setChecked(false);
            mBtn2.setChecked(false);
            mBtn3.setChecked(false);
            mBtn4.setChecked(false);
            mBtn5.setChecked(false);
            mBtn6.setChecked(false);
            mBtn7.setChecked(false);
            mBtn8.setChecked(false);
            mBtn7.setChecked(true);
            mConfirmButton.setEnabled(true);
        }
        if (v.getId() == R.id.btn_8){
            mBtn1.setChecked(false);
            mBtn2.setChecked(false);
            mBtn3.setChecked(false);
            mBtn4.setChecked(false);
            mBtn5.setChecked(false);
            mBtn6.setChecked(false);
            mBtn7.setChecked(false);
            mBtn8.setChecked(false);
            mBtn8.setChecked(true);
            mConfirmButton.setEnabled(true);
        }
    };

    /**
     * Replaces the confirm callback; with null, confirm does nothing.
     */
    public void setOnclickListener(OnclickListener onclickListener) {
        mOnclickListener = onclickListener;
    }

    /**
     * 点击确定
     */
    /*package*/ void makeSureClick(){
        // Without a listener the press is ignored; either way this dialog does not dismiss itself
        // on confirm, so closing it is up to the callback.
        if (mOnclickListener != null) {
            mOnclickListener.onConfirmClick(this,getCommand());
        }
    }

    /**
     * Maps the checked slot to its zero-based index as a string, mBtn1 to "0" through mBtn8 to
     * "7". The checks are out of button order, but after any slot click only one button is
     * checked, so the order does not change the result.
     */
    private String getCommand(){
        //根据显示枚举值

        if(mBtn2.isChecked()){
            return "1";
        }

        if(mBtn3.isChecked()){
            return "2";
        }

        if(mBtn4.isChecked()){
            return "3";
        }

        if(mBtn5.isChecked()){
            return "4";
        }

        if(mBtn6.isChecked()){
            return "5";
        }

        if(mBtn1.isChecked()){
            return "0";
        }

        if(mBtn7.isChecked()){
            return "6";
        }

        if(mBtn8.isChecked()){
            return "7";
        }

        // Returned when no slot is checked, for example if confirm is pressed before any pick.
        return "";

    }


}
