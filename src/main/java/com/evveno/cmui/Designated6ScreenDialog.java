/*
 * Lets the user pick one of six screen slots and reports the pick to a listener as a zero-based
 * index string. The slots are labelled from a list of classroom entities. The list is passed
 * through the fragment arguments and read in onActivityCreated, which runs after onCreateView has
 * bound the six radio buttons, so labelling finds the views in place. One shared click handler
 * keeps a single slot checked and enables confirm. Confirm passes getCommand's result to the
 * listener, while cancel and close just dismiss. The root view is inflated once and reused on
 * later onCreateView calls.
 */
package com.evveno.cmui;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**6屏多边讲话的窗口
 */

public class Designated6ScreenDialog extends ImmersiveDialogFragment {

    private Button mConfirmButton;

    /**
     * Slots in screen order, where mBtn1 is position 0 and mBtn6 is position 5 in both labelling
     * and getCommand.
     */
    private RadioButton mBtn1;
    private RadioButton mBtn2;
    private RadioButton mBtn3;
    private RadioButton mBtn4;
    private RadioButton mBtn5;
    private RadioButton mBtn6;

    private Button mCancelButton;

    private Button mClose;

    private OnclickListener mOnclickListener;

    private View mRootView;


    /**
     * Key shared by newInstance, which stores the entity list, and onActivityCreated, which reads
     * it back.
     */
    public static final String ARG_DATA = "data";

    public static Designated6ScreenDialog newInstance(List<ClassroomEntity> data, OnclickListener listener){
        Designated6ScreenDialog dialog = new Designated6ScreenDialog();
        Bundle args = new Bundle();
        // The list must be an ArrayList of Parcelable entities, because another List type fails
        // this cast at runtime. A null list is stored as null and skipped when the arguments are
        // read.
        args.putParcelableArrayList(ARG_DATA, (ArrayList<? extends Parcelable>) data);
        dialog.setArguments(args);
        dialog.setOnclickListener(listener);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen size goes into the inherited width and height fields only while a
        // context is attached.
        if (getContext()!=null){
            mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            mHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls return the cached view and only rebind the handlers, so the view and its
        // slot references are created once per instance.
        if (mRootView==null){
            mRootView = inflater.inflate(R.layout.fragment_designated_speech_6,container,false);
            mConfirmButton = mRootView.findViewById(R.id.btn_confirm);
            mCancelButton = mRootView.findViewById(R.id.btn_cancel);
            mClose = mRootView.findViewById(R.id.btn_close);
            mBtn1 = mRootView.findViewById(R.id.btn_1);
            mBtn2 = mRootView.findViewById(R.id.btn_2);
            mBtn3 = mRootView.findViewById(R.id.btn_3);
            mBtn4 = mRootView.findViewById(R.id.btn_4);
            mBtn5 = mRootView.findViewById(R.id.btn_5);
            mBtn6 = mRootView.findViewById(R.id.btn_6);
            initListener();
        }else {
            initListener();
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments()!=null
                && getArguments().getParcelableArrayList(ARG_DATA)!=null){
            List<ClassroomEntity> entities = getArguments().getParcelableArrayList(ARG_DATA);
            if (entities!=null){
                // The list index picks the slot: entry 0 labels mBtn1, and so on up to entry 5 for
                // mBtn6. A seventh or later entry reaches default and is ignored, and when fewer
                // than six entries arrive the remaining slots keep their layout state.
                for (int i = 0; i< entities.size(); i++){
                    switch (i){
                        case 0:
                            // The main entry's slot is disabled, so it cannot be picked, and gets
                            // the main-room label. A receiving entry stores its classroom id as
                            // the view tag and shows the receiving label, or no text when the id
                            // is empty.
                            if (entities.get(i).isMain()){
                                mBtn1.setEnabled(false);
                                mBtn1.setText("主讲教室");
                            }else {
                                mBtn1.setTag(entities.get(i).getClsClassroomId());
                                mBtn1.setText(TextUtils.isEmpty(entities.get(i).getClsClassroomId())?null:"接收教室");
                            }
                            break;
                        case 1:
                            if (entities.get(i).isMain()){
                                mBtn2.setEnabled(false);
                                mBtn2.setText("主讲教室");
                            }else {
                                mBtn2.setTag(entities.get(i).getClsClassroomId());
                                mBtn2.setText(TextUtils.isEmpty(entities.get(i).getClsClassroomId())?null:"接收教室");
                            }
                            break;
                        case 2:
                            if (entities.get(i).isMain()){
                                mBtn3.setEnabled(false);
                                mBtn3.setText("主讲教室");
                            }else {
                                mBtn3.setTag(entities.get(i).getClsClassroomId());
                                mBtn3.setText(TextUtils.isEmpty(entities.get(i).getClsClassroomId())?null:"接收教室");
                            }
                            break;
                        case 3:
                            if (entities.get(i).isMain()){
                                mBtn4.setEnabled(false);
                                mBtn4.setText("主讲教室");
                            }else {
                                mBtn4.setTag(entities.get(i).getClsClassroomId());
                                mBtn4.setText(TextUtils.isEmpty(entities.get(i).getClsClassroomId())?null:"接收教室");
                            }
                            break;
                        case 4:
                            if (entities.get(i).isMain()){
                                mBtn5.setEnabled(false);
                                mBtn5.setText("主讲教室");
                            }else {
                                mBtn5.setTag(entities.get(i).getClsClassroomId());
                                mBtn5.setText(TextUtils.isEmpty(entities.get(i).getClsClassroomId())?null:"接收教室");
                            }
                            break;
                        case 5:
                            if (entities.get(i).isMain()){
                                mBtn6.setEnabled(false);
                                mBtn6.setText("主讲教室");
                            }else {
                                mBtn6.setTag(entities.get(i).getClsClassroomId());
                                mBtn6.setText(TextUtils.isEmpty(entities.get(i).getClsClassroomId())?null:"接收教室");
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Unchecks all six slots by hand before checking the tapped one, so the single selection does
     * not depend on how the buttons are grouped in the layout. Any pick also enables confirm. A
     * view other than the six slots changes nothing.
     */
    private View.OnClickListener listener = view -> {
        if (view.getId()==R.id.btn_1){
            mBtn1.setChecked(false);
            mBtn2.setChecked(false);
            mBtn3.setChecked(false);
            mBtn4.setChecked(false);
            mBtn5.setChecked(false);
            mBtn6.setChecked(false);
            mBtn1.setChecked(true);
            mConfirmButton.setEnabled(true);
        }

        if (view.getId()==R.id.btn_2){
            mBtn1.setChecked(false);
            mBtn2.setChecked(false);
            mBtn3.setChecked(false);
            mBtn4.setChecked(false);
            mBtn5.setChecked(false);
            mBtn6.setChecked(false);
            mBtn2.setChecked(true);
            mConfirmButton.setEnabled(true);
        }

        if (view.getId()==R.id.btn_3){
            mBtn1.setChecked(false);
            mBtn2.setChecked(false);
            mBtn3.setChecked(false);
            mBtn4.setChecked(false);
            mBtn5.setChecked(false);
            mBtn6.setChecked(false);
            mBtn3.setChecked(true);
            mConfirmButton.setEnabled(true);
        }

        if (view.getId()==R.id.btn_4){
            mBtn1.setChecked(false);
            mBtn2.setChecked(false);
            mBtn3.setChecked(false);
            mBtn4.setChecked(false);
            mBtn5.setChecked(false);
            mBtn6.setChecked(false);
            mBtn4.setChecked(true);
            mConfirmButton.setEnabled(true);
        }

        if (view.getId()==R.id.btn_5){
            mBtn1.setChecked(false);
            mBtn2.setChecked(false);
            mBtn3.setChecked(false);
            mBtn4.setChecked(false);
            mBtn5.setChecked(false);
            mBtn6.setChecked(false);
            mBtn5.setChecked(true);
            mConfirmButton.setEnabled(true);
        }

        if (view.getId()==R.id.btn_6){
            mBtn1.setChecked(false);
            mBtn2.setChecked(false);
            mBtn3.setChecked(false);
            mBtn4.setChecked(false);
            mBtn5.setChecked(false);
            mBtn6.setChecked(false);
            mBtn6.setChecked(true);
            mConfirmButton.setEnabled(true);
        }
    };

    private void initListener() {
        // All six slots share one handler, which tells them apart by view id.
        mBtn1.setOnClickListener(listener);
        mBtn2.setOnClickListener(listener);
        mBtn3.setOnClickListener(listener);
        mBtn4.setOnClickListener(listener);
        mBtn5.setOnClickListener(listener);
        mBtn6.setOnClickListener(listener);

        mConfirmButton.setOnClickListener(view -> makeSureClick());
        mCancelButton.setOnClickListener(view -> dismissAllowingStateLoss());
        mClose.setOnClickListener(view -> dismissAllowingStateLoss());
    }


    public void setOnclickListener(OnclickListener onclickListener){
        this.mOnclickListener = onclickListener;
    }

    /**
     * Does nothing while no listener is set, for example when setOnclickListener was given null.
     * Otherwise it passes this dialog and the selection string, which is "" if nothing is checked.
     */
    void makeSureClick() {
        if (mOnclickListener!=null){
            mOnclickListener.onConfirmClick(this,getCommand());
        }
    }

    public interface OnclickListener{
        void onConfirmClick(Designated6ScreenDialog dialog, String command);
    }

    /**
     * Maps the checked slot to its zero-based position as a string: mBtn1 gives "0" and mBtn2
     * through mBtn6 give "1" through "5". With none checked it returns "". Example: tapping the
     * fifth slot leaves only mBtn5 checked, so the tests for mBtn2 to mBtn4 fail and "4" is
     * returned.
     */
    private String getCommand(){
        if (mBtn2.isChecked()){
            return "1";
        }else if (mBtn3.isChecked()){
            return "2";
        }else if(mBtn4.isChecked()){
            return "3";
        }else if(mBtn5.isChecked()){
            return "4";
        }else if(mBtn6.isChecked()){
            return "5";
        }else if(mBtn1.isChecked()){
            return "0";
        }

        return "";
    }

}
