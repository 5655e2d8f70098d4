/*
 * Shows a full-window dialog with eight checkable tiles, from which the user must pick exactly two
 * before confirming. newInstance puts the classroom list in the arguments and keeps the confirm
 * callback in a field. onCreateView inflates and binds the views once, and onActivityCreated tags
 * the tiles with classroom ids by position. A single shared click listener caps the selection at
 * two and enables confirm only at two. Confirming hands the dialog and the zero-based indices of
 * the checked, clickable tiles to OnclickListener; cancel and close just dismiss.
 */
package com.evveno.cmui;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;

import com.evveno.lib.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 8 分屏
 */
public class Switch8ScreenDialog extends ImmersiveDialogFragment {

    /**
     * Bundle key shared by newInstance, which writes the classroom list, and onActivityCreated,
     * which reads it.
     */
    public static final String ARG_DATA = "data";
    private View mRootView;
    private Button mConfirmButton;
    private Button mCancelButton;
    private Button mClose;
    /**
     * Tiles in display order: btn_1 corresponds to entity 0 and index "0", and btn_8 to entity 7
     * and index "7".
     */
    private CheckedTextView mBtn1, mBtn2, mBtn3, mBtn4, mBtn5, mBtn6, mBtn7, mBtn8;
    /**
     * Held only in this field rather than in the arguments Bundle.
     */
    private OnclickListener mOnclickListener;

    public Switch8ScreenDialog() {

    }

    public static Switch8ScreenDialog newInstance(List<ClassroomEntity> entities, OnclickListener listener) {

        Switch8ScreenDialog fragment = new Switch8ScreenDialog();
        Bundle args = new Bundle();
        // Precondition: entities must be an ArrayList of Parcelable entities, otherwise this cast
        // throws ClassCastException.
        args.putParcelableArrayList(ARG_DATA, (ArrayList<? extends Parcelable>) entities);
        fragment.setArguments(args);
        fragment.setOnclickListener(listener);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the inherited width and height fields to MATCH_PARENT so the dialog covers the
        // window; they are left as inherited when there is no context.
        if (getContext() != null) {
            mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            mHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates and binds only on the first call. Later calls return the cached tree with its
        // checked states, and listeners are set again on both paths.
        if (this.mRootView == null) {
            this.mRootView = inflater.inflate(R.layout.fragment_switch_large_8, container, false);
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
        } else {
            initListener();
        }
        return this.mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            List<ClassroomEntity> entities = getArguments().getParcelableArrayList(ARG_DATA);
            if (entities != null) {
                // Entity i tags the tile at position i; for example, entity 6 tags btn_7. Entries
                // beyond the eighth hit no case and are skipped, and with a shorter list the
                // trailing tiles stay untagged.
                for (int i = 0; i < entities.size(); i++) {
                    switch (i) {
                        case 0:
                            mBtn1.setTag(entities.get(i).getClsClassroomId());
                            break;
                        case 1:
                            mBtn2.setTag(entities.get(i).getClsClassroomId());
                            break;
                        case 2:
                            mBtn3.setTag(entities.get(i).getClsClassroomId());
                            break;
                        case 3:
                            mBtn4.setTag(entities.get(i).getClsClassroomId());
                            break;
                        case 4:
                            mBtn5.setTag(entities.get(i).getClsClassroomId());
                            break;
                        case 5:
                            mBtn6.setTag(entities.get(i).getClsClassroomId());
                            break;
                        case 6:
                            mBtn7.setTag(entities.get(i).getClsClassroomId());
                            break;
                        case 7:
                            mBtn8.setTag(entities.get(i).getClsClassroomId());
                            break;
                    }
                }

            }
        }
    }

    private void initListener() {
        mBtn1.setOnClickListener(listener);
        mBtn2.setOnClickListener(listener);
        mBtn3.setOnClickListener(listener);
        mBtn4.setOnClickListener(listener);
        mBtn5.setOnClickListener(listener);
        mBtn6.setOnClickListener(listener);
        mBtn7.setOnClickListener(listener);
        mBtn8.setOnClickListener(listener);

        // Confirm reports the selection but leaves the dialog open. Cancel and close dismiss
        // without calling the callback, even after the host has saved its state.
        mConfirmButton.setOnClickListener((v)-> makeSureClick());
        mCancelButton.setOnClickListener((v)-> dismissAllowingStateLoss());
        mClose.setOnClickListener((v)-> dismissAllowingStateLoss());
    }

    /**
     * One listener for all eight tiles; it reads the tile fields when clicked, so it depends on
     * onCreateView having bound them. Trace: with btn_1 and btn_7 checked, tapping btn_7 gives a
     * count of 1 and disables confirm, while tapping btn_3 instead shows the toast and the count
     * stays 2.
     */
    private View.OnClickListener listener = (v) -> {
        //已经选择了 2 个画面
        if (getCheckedCount() == 2) {
            // With two tiles checked, only tapping one of those two has an effect, so a third can
            // never be added.
            if (v.getId() == R.id.btn_1 && mBtn1.isChecked()) {
                mBtn1.toggle();
            } else if (v.getId() == R.id.btn_2 && mBtn2.isChecked()) {
                mBtn2.toggle();
            } else if (v.getId() == R.id.btn_3 && mBtn3.isChecked()) {
                mBtn3.toggle();
            } else if (v.getId() == R.id.btn_4 && mBtn4.isChecked()) {
                mBtn4.toggle();
            } else if (v.getId() == R.id.btn_5 && mBtn5.isChecked()) {
                mBtn5.toggle();
            } else if (v.getId() == R.id.btn_6 && mBtn6.isChecked()) {
                mBtn6.toggle();
            } else if (v.getId() == R.id.btn_7 && mBtn7.isChecked()) {
                mBtn7.toggle();
            } else if (v.getId() == R.id.btn_8 && mBtn8.isChecked()) {
                mBtn8.toggle();
            } else {
                // The tapped tile is unchecked, so nothing toggles and the user is told to
                // deselect a tile first.
                ToastUtil.show(getActivity(), "请先取消选择1个画面");
            }
            mConfirmButton.setEnabled(getCheckedCount() == 2);
        } else {
            //其他情况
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
            if (v.getId() == R.id.btn_5) {
                mBtn5.toggle();
            }
            if (v.getId() == R.id.btn_6) {
                mBtn6.toggle();
            }

            if (v.getId() == R.id.btn_7) {
                mBtn7.toggle();
            }
            if (v.getId() == R.id.btn_8) {
                mBtn8.toggle();
            }
            // Enabled only at exactly two; dropping to one or zero disables confirm again.
            mConfirmButton.setEnabled(getCheckedCount() == 2);
        }
    };

    /**
     * 获取按钮已选择的数量
     *
     * @return 已选择的数量
     */
    private int getCheckedCount() {
        // Result ranges from 0 to 8, one for each checked tile.
        int count = 0;
        if (mBtn1.isChecked()) ++count;
        if (mBtn2.isChecked()) ++count;
        if (mBtn3.isChecked()) ++count;
        if (mBtn4.isChecked()) ++count;
        if (mBtn5.isChecked()) ++count;
        if (mBtn6.isChecked()) ++count;
        if (mBtn7.isChecked()) ++count;
        if (mBtn8.isChecked()) ++count;

        return count;
    }

    public void setOnclickListener(OnclickListener onclickListener) {
        mOnclickListener = onclickListener;
    }

    /**
     * Silent when no callback is set; otherwise the callback receives this dialog with the index
     * list, and the dialog is not dismissed here.
     */
    void makeSureClick() {
        if (mOnclickListener != null) {
            mOnclickListener.onConfirmClick(this, getCommand());
        }
    }

    /**
     * Index strings of buttons that are both clickable and checked, in ascending order. Example:
     * btn_3 and btn_8 checked gives ["2", "7"].
     */
    private ArrayList<String> getCommand() {
        ArrayList<String> command = new ArrayList<>();
        // Checked tiles that are not clickable are skipped, so the list may be shorter than
        // getCheckedCount.
        if (mBtn1.isClickable() && mBtn1.isChecked()) {
            command.add("0");
        }
        if (mBtn2.isClickable() && mBtn2.isChecked()) {
            command.add("1");
        }
        if (mBtn3.isClickable() && mBtn3.isChecked()) {
            command.add("2");
        }
        if (mBtn4.isClickable() && mBtn4.isChecked()) {
            command.add("3");
        }
        if (mBtn5.isClickable() && mBtn5.isChecked()) {
            command.add("4");
        }
        if (mBtn6.isClickable() && mBtn6.isChecked()) {
            command.add("5");
        }
        if (mBtn7.isClickable() && mBtn7.isChecked()) {
            command.add("6");
        }
        if (mBtn8.isClickable() && mBtn8.isChecked()) {
            command.add("7");
        }

        return command;
    }

    /**
     * 点击确定按钮
     */
    public interface OnclickListener {

        /**
         * position carries getCommand's strings, for example ["0", "6"] when btn_1 and btn_7 are
         * picked.
         */
        void onConfirmClick(Switch8ScreenDialog dialogFragment, ArrayList<String> position);
    }
}
