/*
 * Full-screen dialog with four checkable screen buttons, of which the user must check exactly two
 * before confirming. newInstance stores the classroom list in the arguments and keeps the confirm
 * callback. onCreateView inflates the layout once and wires the listeners, and onActivityCreated
 * tags up to four buttons with classroom ids. On confirm, the callback receives this dialog and
 * the zero-based positions of the checked buttons; cancel and close only dismiss.
 */
package com.evveno.cmui;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;

import com.evveno.lib.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class Switch4ScreenDialog extends ImmersiveDialogFragment {

    public static final String ARG_DATA = "data";
    private OnclickListener mOnclickListener;
    private Button mConfirmButton, mCancelButton, mClose;
    private CheckedTextView mBtn1, mBtn2, mBtn3, mBtn4;
    private View mRootView;

    /**
     * data must really be an ArrayList, because of the cast, and its elements are stored as
     * Parcelables under ARG_DATA.
     */
    public static Switch4ScreenDialog newInstance(List<ClassroomEntity> data, OnclickListener listener) {
        Switch4ScreenDialog dialog = new Switch4ScreenDialog();

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(ARG_DATA, (ArrayList<? extends Parcelable>) data);
        dialog.setArguments(bundle);
        dialog.setOnclickListener(listener);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置窗口宽度
        if (getContext() != null) {
            // Both inherited size fields are set only when a context is attached.
            mWidth = WindowManager.LayoutParams.MATCH_PARENT;
            mHeight = WindowManager.LayoutParams.MATCH_PARENT;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A retained root view is returned again, and only the listeners are reattached.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_switch_large_4, container, false);
            mConfirmButton = mRootView.findViewById(R.id.btn_confirm);
            mCancelButton = mRootView.findViewById(R.id.btn_cancel);
            mClose = mRootView.findViewById(R.id.btn_close);

            mBtn1 = mRootView.findViewById(R.id.btn_1);
            mBtn2 = mRootView.findViewById(R.id.btn_2);
            mBtn3 = mRootView.findViewById(R.id.btn_3);
            mBtn4 = mRootView.findViewById(R.id.btn_4);

            initListener();
        } else {
            initListener();
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Button i+1 gets the id of entry i as its tag. Entries past the fourth are ignored, and
        // buttons beyond a shorter list are left untouched.
        if (getArguments() != null && getArguments().getParcelableArrayList(ARG_DATA) != null) {
            List<ClassroomEntity> data = getArguments().getParcelableArrayList(ARG_DATA);
            if (data != null)
                for (int i = 0; i < data.size(); i++) {
                    switch (i) {
                        case 0:
                            mBtn1.setTag(data.get(i).getClsClassroomId());
                            break;
                        case 1:
                            mBtn2.setTag(data.get(i).getClsClassroomId());
                            break;
                        case 2:
                            mBtn3.setTag(data.get(i).getClsClassroomId());
                            break;
                        case 3:
                            mBtn4.setTag(data.get(i).getClsClassroomId());
                            break;

                    }
                }
        }
    }


    /**
     * Built before the views exist; it reads the button fields only when a click happens.
     */
    private View.OnClickListener listener = (v) -> {
        // At two checked, a tap only unchecks. For example, with btn_1 and btn_4 checked, tapping
        // btn_2 shows the deselect-first toast and changes nothing, while tapping btn_4 leaves one
        // checked and disables confirm.
        if (getCheckedCount() == 2) {
            if (v.getId() == R.id.btn_1 && mBtn1.isChecked()) {
                mBtn1.toggle();
            } else if (v.getId() == R.id.btn_2 && mBtn2.isChecked()) {
                mBtn2.toggle();
            } else if (v.getId() == R.id.btn_3 && mBtn3.isChecked()) {
                mBtn3.toggle();
            } else if (v.getId() == R.id.btn_4 && mBtn4.isChecked()) {
                mBtn4.toggle();
            } else {
                ToastUtil.show(getActivity(), "请先取消选择1个画面");
            }
            mConfirmButton.setEnabled(getCheckedCount() == 2);
        } else {
            // Below two, the tapped button flips, so reaching exactly two enables confirm.
            if (v.getId() == R.id.btn_1) {
                mBtn1.toggle();
            }
            if (v.getId() == R.id.btn_2) {
                mBtn2.toggle();
            }
            if (v.getId() == R.id.btn_3) {
                mBtn3.toggle();
            }
            if (v.getId() == R.id.btn_4) {
                mBtn4.toggle();
            }


            mConfirmButton.setEnabled(getCheckedCount() == 2);
        }
    };

    private void initListener() {
        mBtn1.setOnClickListener(listener);
        mBtn2.setOnClickListener(listener);
        mBtn3.setOnClickListener(listener);
        mBtn4.setOnClickListener(listener);
        // Confirm leaves dismissal to the callback, which receives this dialog.
        mConfirmButton.setOnClickListener(view -> {
            makeSureClick();
        });
        mCancelButton.setOnClickListener(view -> {
            dismissAllowingStateLoss();
        });
        mClose.setOnClickListener(view -> {
            dismissAllowingStateLoss();
        });
    }

    /**
     * The number of checked buttons drives both the click rule and the confirm button's enabled
     * state.
     */
    private int getCheckedCount() {
        int count = 0;
        if (mBtn1.isChecked()) {
            count += 1;
        }

        if (mBtn2.isChecked()) {
            count += 1;
        }

        if (mBtn3.isChecked()) {
            count += 1;
        }

        if (mBtn4.isChecked()) {
            count += 1;
        }


        return count;
    }

    public void setOnclickListener(OnclickListener clickListener) {
        mOnclickListener = clickListener;
    }

    void makeSureClick() {
        if (mOnclickListener != null) {//不为空则执行外部自定义接口的确定点击事件方法
            mOnclickListener.onConfirmClick(this, getCommand());
        }
    }

    /**
     * Maps checked, clickable buttons btn_1 to btn_4 to "0" to "3" in order. For example, btn_2
     * and btn_3 checked gives ["1", "2"].
     */
    private ArrayList<String> getCommand() {
        ArrayList<String> screens = new ArrayList<>();
        if (mBtn1.isClickable() && mBtn1.isChecked())
            screens.add("0");
        if (mBtn2.isClickable() && mBtn2.isChecked())
            screens.add("1");
        if (mBtn3.isClickable() && mBtn3.isChecked())
            screens.add("2");
        if (mBtn4.isClickable() && mBtn4.isChecked())
            screens.add("3");
        return screens;
    }

    /**
     * Receives the confirm click along with the chosen zero-based positions.
     */
    public interface OnclickListener {
        void onConfirmClick(Switch4ScreenDialog dialog, ArrayList<String> command);
    }
}
