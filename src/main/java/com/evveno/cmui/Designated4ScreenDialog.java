/*
 * Lets the user pick one of four screen slots and reports the pick to a listener as a zero-based
 * index string. The slots are labelled from a list of classroom entities. That list travels in the
 * fragment arguments and is read in onActivityCreated, which runs after onCreateView has bound the
 * slot views, so the views exist when they are labelled. A shared click handler keeps one slot
 * checked and enables confirm. Confirm then calls the listener with getCommand's result, while
 * cancel and close dismiss the dialog. The root view is inflated once and reused.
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
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.List;

/**4屏多边讲话的窗口
 */

public class Designated4ScreenDialog extends ImmersiveDialogFragment {

    private Button mConfirmButton;

    private CheckedTextView mBtn1;
    private CheckedTextView mBtn2;
    private CheckedTextView mBtn3;
    private CheckedTextView mBtn4;

    private Button mCancelButton;

    private Button mClose;

    private OnclickListener mOnclickListener;

    private View mRootView;

    /**
     * Key under which newInstance stores the entity list and onActivityCreated reads it back.
     */
    public static final String ARG_DATA = "data";

    public static Designated4ScreenDialog newInstance(List<ClassroomEntity> data,OnclickListener listener){
        Designated4ScreenDialog dialog = new Designated4ScreenDialog();
        Bundle args = new Bundle();
        // The list must be an ArrayList of Parcelable entities, because the cast fails at runtime
        // for any other List type. A null list passes the cast and is skipped later.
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
        // Later calls return the cached view and only rebind the handlers.
        if (mRootView==null){
            mRootView = inflater.inflate(R.layout.fragment_designated_speech_4,container,false);
            mConfirmButton = mRootView.findViewById(R.id.btn_confirm);
            mCancelButton = mRootView.findViewById(R.id.btn_cancel);
            mClose = mRootView.findViewById(R.id.btn_close);
            mBtn1 = mRootView.findViewById(R.id.btn_1);
            mBtn2 = mRootView.findViewById(R.id.btn_2);
            mBtn3 = mRootView.findViewById(R.id.btn_3);
            mBtn4 = mRootView.findViewById(R.id.btn_4);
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
                // The list index picks the slot: entry 0 labels mBtn1, and so on up to entry 3 for
                // mBtn4. Entries past the fourth fall to default and are ignored, and when the
                // list is shorter the remaining slots keep their layout state.
                for (int i = 0; i< entities.size(); i++){
                    switch (i){
                        case 0:
                            // The main entry's slot is disabled, so it takes no clicks, and gets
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
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Clears all four slots before checking the tapped one, so this handler leaves one slot
     * checked, and it enables confirm once a slot is picked.
     */
    private View.OnClickListener listener = view -> {
        if (view.getId()==R.id.btn_1){
            mBtn1.setChecked(false);
            mBtn2.setChecked(false);
            mBtn3.setChecked(false);
            mBtn4.setChecked(false);
            mBtn1.setChecked(true);
            mConfirmButton.setEnabled(true);
        }

        if (view.getId()==R.id.btn_2){
            mBtn1.setChecked(false);
            mBtn2.setChecked(false);
            mBtn3.setChecked(false);
            mBtn4.setChecked(false);
            mBtn2.setChecked(true);
            mConfirmButton.setEnabled(true);
        }

        if (view.getId()==R.id.btn_3){
            mBtn1.setChecked(false);
            mBtn2.setChecked(false);
            mBtn3.setChecked(false);
            mBtn4.setChecked(false);
            mBtn3.setChecked(true);
            mConfirmButton.setEnabled(true);
        }

        if (view.getId()==R.id.btn_4){
            mBtn1.setChecked(false);
            mBtn2.setChecked(false);
            mBtn3.setChecked(false);
            mBtn4.setChecked(false);
            mBtn4.setChecked(true);
            mConfirmButton.setEnabled(true);
        }
    };

    private void initListener() {

        // All four slots share one handler, which tells them apart by view id.
        mBtn1.setOnClickListener(listener);
        mBtn2.setOnClickListener(listener);
        mBtn3.setOnClickListener(listener);
        mBtn4.setOnClickListener(listener);

        mConfirmButton.setOnClickListener(view -> makeSureClick());
        mCancelButton.setOnClickListener(view -> dismissAllowingStateLoss());
        mClose.setOnClickListener(view -> dismissAllowingStateLoss());
    }


    public void setOnclickListener(OnclickListener onclickListener){
        this.mOnclickListener = onclickListener;
    }

    /**
     * Does nothing while no listener is set. Otherwise it passes this dialog and the selection
     * string, which is "" if confirm is pressed with nothing checked.
     */
    void makeSureClick() {
        if (mOnclickListener!=null){
            mOnclickListener.onConfirmClick(this,getCommand());
        }
    }

    public interface OnclickListener{
        void onConfirmClick(Designated4ScreenDialog dialog, String command);
    }

    /**
     * Maps the checked slot to its zero-based position: mBtn1 gives "0", mBtn2 "1", mBtn3 "2" and
     * mBtn4 "3", and none checked gives "". Example: tapping the third slot checks only mBtn3, so
     * the mBtn2 test fails and "2" is returned.
     */
    private String getCommand(){
        if (mBtn2.isChecked()){
            return "1";
        }else if (mBtn3.isChecked()){
                return "2";
        }else if(mBtn4.isChecked()){
            return "3";
        }else if(mBtn1.isChecked()){
            return "0";
        }

        return "";
    }

}
