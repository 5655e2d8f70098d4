/*
 * Full-screen dialog with ten checkable screen buttons, of which the user must check exactly two
 * before confirming. newInstance packs the classroom list into the arguments and stores the
 * confirm callback. onCreateView inflates the layout once and wires the listeners, and
 * onActivityCreated tags the first ten buttons with classroom ids. The shared click listener keeps
 * the selection at two and enables confirm only at exactly two. On confirm, the callback receives
 * this dialog and the zero-based positions of the checked buttons as strings, while cancel and
 * close only dismiss.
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

public class Switch10ScreenDialog extends ImmersiveDialogFragment {

    public static final String ARG_DATA = "data";
    private OnclickListener mOnclickListener;
    private Button mConfirmButton, mCancelButton, mClose;
    private CheckedTextView mBtn1, mBtn2, mBtn3, mBtn4, mBtn5, mBtn6, mBtn7, mBtn8, mBtn9, mBtn10;
    private View mRootView;

    /**
     * data must really be an ArrayList, since it is cast to one, and its elements are stored as
     * Parcelables under ARG_DATA. The callback is kept only in a field, not in the arguments.
     */
    public static Switch10ScreenDialog newInstance(List<ClassroomEntity> data, OnclickListener listener) {
        Switch10ScreenDialog dialog = new Switch10ScreenDialog();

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
            // Both inherited size fields, height as well as width, are set only when a context is
            // attached.
            mWidth = WindowManager.LayoutParams.MATCH_PARENT;
            mHeight = WindowManager.LayoutParams.MATCH_PARENT;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept in a field, so a later onCreateView call returns the same view and
        // only reattaches the listeners.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_switch_large_10, container, false);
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
            initListener();
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Button i+1 gets the id of list entry i as its tag. Entries past the tenth match no case
        // and are ignored, and with fewer entries the remaining buttons are left untouched.
        // getCommand does not read these tags.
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
                        case 4:
                            mBtn5.setTag(data.get(i).getClsClassroomId());
                            break;
                        case 5:
                            mBtn6.setTag(data.get(i).getClsClassroomId());
                            break;
                        case 6:
                            mBtn7.setTag(data.get(i).getClsClassroomId());
                            break;
                        case 7:
                            mBtn8.setTag(data.get(i).getClsClassroomId());
                            break;
                        case 8:
                            mBtn9.setTag(data.get(i).getClsClassroomId());
                            break;
                        case 9:
                            mBtn10.setTag(data.get(i).getClsClassroomId());
                            break;
                    }
                }
        }
    }


    /**
     * Created together with the fragment, before any view exists; it reads the button fields only
     * when a click happens, so it works once onCreateView has run.
     */
    private View.OnClickListener listener = (v) -> {
        // With two already checked, only unchecking is allowed. For example, with btn_1 and btn_3
        // checked, a tap on btn_5 shows a toast asking to deselect one screen first and changes
        // nothing. A tap on btn_3 unchecks it, leaving one checked and confirm disabled.
        if (getCheckedCount() == 2) {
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
            } else if (v.getId() == R.id.btn_9 && mBtn9.isChecked()) {
                mBtn9.toggle();
            } else if (v.getId() == R.id.btn_10 && mBtn10.isChecked()) {
                mBtn10.toggle();
            } else {
                ToastUtil.show(getActivity(), "请先取消选择1个画面");
            }
            mConfirmButton.setEnabled(getCheckedCount() == 2);
        } else {
            // Below two, the tapped button simply flips, so the count moves by one per tap. One
            // checked plus a tap on another button reaches two and enables confirm.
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
            if (v.getId() == R.id.btn_9) {
                mBtn9.toggle();
            }
            if (v.getId() == R.id.btn_10) {
                mBtn10.toggle();
            }


            mConfirmButton.setEnabled(getCheckedCount() == 2);
        }
    };

    private void initListener() {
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
        // Confirm does not dismiss the dialog itself; the callback receives the dialog and
        // decides.
        mConfirmButton.setOnClickListener(view -> {
            makeSureClick();
        });
        mCancelButton.setOnClickListener(view -> {
            // dismissAllowingStateLoss closes the dialog even after the host's state has been
            // saved.
            dismissAllowingStateLoss();
        });
        mClose.setOnClickListener(view -> {
            dismissAllowingStateLoss();
        });
    }

    /**
     * Counts the checked buttons across all ten; both the click rule and the confirm button's
     * enabled state depend on this number.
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

        if (mBtn5.isChecked()) {
            count += 1;
        }

        if (mBtn6.isChecked()) {
            count += 1;
        }

        if (mBtn7.isChecked()) {
            count += 1;
        }

        if (mBtn8.isChecked()) {
            count += 1;
        }

        if (mBtn9.isChecked()) {
            count += 1;
        }

        if (mBtn10.isChecked()) {
            count += 1;
        }

        return count;
    }

    public void setOnclickListener(OnclickListener clickListener) {
        mOnclickListener = clickListener;
    }

    void makeSureClick() {
        if (mOnclickListener != null) {//不为空则执行外部自定义接口的确定点击事件方法
            // The command is built at click time from the buttons' current checked states.
            mOnclickListener.onConfirmClick(this, getCommand());
        }
    }

    /**
     * Lists the checked buttons from btn_1 to btn_10 as "0" to "9", skipping any that are not
     * clickable. For example, btn_2 and btn_7 checked gives ["1", "6"].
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
        if (mBtn5.isClickable() && mBtn5.isChecked())
            screens.add("4");
        if (mBtn6.isClickable() && mBtn6.isChecked())
            screens.add("5");
        if (mBtn7.isClickable() && mBtn7.isChecked())
            screens.add("6");
        if (mBtn8.isClickable() && mBtn8.isChecked())
            screens.add("7");
        if (mBtn9.isClickable() && mBtn9.isChecked())
            screens.add("8");
        if (mBtn10.isClickable() && mBtn10.isChecked())
            screens.add("9");
        return screens;
    }

    /**
     * Receives the confirm click; command holds the chosen zero-based positions in button order.
     */
    public interface OnclickListener {
        void onConfirmClick(Switch10ScreenDialog dialog, ArrayList<String> command);
    }
}
