/*
 * Base activity for full-screen screens. onCreate creates the disposable container, sets the
 * subclass layout, applies the full-screen flags and then calls the extend hook. After each
 * resume, any change in system UI visibility reapplies the flags after a 300 ms delay. The back
 * key and the toolbar home item both go through onBack, and onDestroy disposes the subscriptions
 * that subclasses registered through addDisposable.
 */
package com.evveno.cmui;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.evveno.lib.utils.KeyboardUtils;
import com.evveno.lib.utils.UIUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.ListCompositeDisposable;

/**
 * 标题栏Activity基类
 */
public abstract class ToolbarActivity extends AppCompatActivity {

    /**
     * Created in onCreate, so addDisposable and addAllDisposable must not be called before that.
     */
    private ListCompositeDisposable mCompositeDisposable;

    /**
     * Held in a field so that removeCallbacks can match the same instance that postDelayed queued.
     */
    private Runnable mFullScreenRunnable = this::fullScreen;

    @LayoutRes
    protected abstract int getLayoutView();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCompositeDisposable = new ListCompositeDisposable();
        setContentView(getLayoutView());
        fullScreen();
        extend();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on every resume, replacing the decor view's previous listener.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener((visibility) -> {
            // Each visibility change cancels the pending run and queues a new one. A burst of
            // changes 100 ms apart therefore reapplies full screen once, 300 ms after the last
            // change.
            getWindow().getDecorView().removeCallbacks(mFullScreenRunnable);
            getWindow().getDecorView().postDelayed(mFullScreenRunnable, 300);
        });
    }

    /**
     * 全屏显示
     */
    protected void fullScreen() {
        // API 21 and up hides the navigation bar in sticky immersive mode and draws a transparent
        // status bar over the layout. API 19 and 20 only make the status bar translucent, and
        // older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                Window window = getWindow();
                WindowManager.LayoutParams winParams = window.getAttributes();
                winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                window.setAttributes(winParams);
            }
        }
    }

    // 以下为功能型处理
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The keyboard is closed for every menu item, before the item is examined.
        KeyboardUtils.closeKeyboard(getWindow().getDecorView(), this);
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here, so the default handling never runs; subclasses change back
        // behaviour by overriding onBack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 返回动作。
     */
    public void onBack() {
        finish();
        // Runs after finish() to apply the exit transition from UIUtils.
        UIUtils.addExitTranAnim(this);
    }

    /**
     * 单页退出。
     */
    public void exit() {
        finish();
        UIUtils.addExitTranAnim(this);
    }

    // 以下为扩展
    protected void extend() {
    }

    /**
     * findViewById
     *
     * @param viewId view id
     * @param <T>    view类型
     * @return 某一类型的view
     */
    protected <T extends View> T $(@IdRes int viewId) {
        // A wrong view type fails with ClassCastException where the result is assigned.
        return findViewById(viewId);
    }

    protected void addDisposable(Disposable disposable) {
        mCompositeDisposable.add(disposable);
    }

    protected void addAllDisposable(Disposable... disposables) {
        mCompositeDisposable.addAll(disposables);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear disposes every held subscription and empties the container.
        mCompositeDisposable.clear();
    }

}
