/*
 * Shared frame for all screens. onCreate registers the screen with the application, inflates the
 * layout from bindLayout, binds the views and sets up the toolbar, then calls initView followed by
 * doBusiness. onResume and onDestroy forward to resume and destroy. A left-to-right swipe closes
 * the screen while swipeBackState is set.
 */
package com.velvalin.cilibobo.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toolbar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.velvalin.cilibobo.R;
import com.velvalin.cilibobo.tool.MApplication;

import java.lang.ref.WeakReference;

/**
 * 所有界面的基类：布局、绑定、Toolbar、滑动返回与任务栈
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
    @Bind(R.id.toolbar) public Toolbar toolbar;
    //是否允许滑动返回
    protected boolean swipeBackState = true;
    //是否显示Toolbar（返回箭头）
    protected boolean initToolBar = true;
    protected MApplication mApplication;
    private WeakReference<Activity> task;
    private float downX, downY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = (MApplication) getApplication();
        // A weak reference, so the application's task stack does not keep a closed screen alive;
        // onDestroy removes this same object again.
        task = new WeakReference<Activity>(this);
        mApplication.pushTask(task);

        View view = getLayoutInflater().inflate(bindLayout(), null);
        setContentView(view);
        // Binding must follow setContentView, because the binders look the views up in the
        // content.
        ButterKnife.bind(this);
        if (initToolBar) {
            setActionBar(toolbar);
            getActionBar().setDisplayShowTitleEnabled(false);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        // Every layout must contain toolbar_center and toolbar_right; clicks on both go to the
        // subclass's onClick.
        findViewById(R.id.toolbar_center).setOnClickListener(this);
        findViewById(R.id.toolbar_right).setOnClickListener(this);
        // initView runs before doBusiness, so the views are set up before any data arrives.
        initView(view);
        doBusiness(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeBackState) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
                downY = ev.getY();
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                float dx = ev.getX() - downX;
                //从左向右滑过屏幕宽度的三分之一，且以水平方向为主时关闭界面
                if (dx > getResources().getDisplayMetrics().widthPixels / 3 && dx > Math.abs(ev.getY() - downY)) {
                    finish();
                }
            }
        }
        // The event is still dispatched, so a swipe also reaches the views beneath.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resume();
    }

    @Override
    protected void onDestroy() {
        // destroy runs before unbind so that subclasses can still use their bound views inside it.
        destroy();
        ButterKnife.unbind(this);
        mApplication.removeTask(task);
        super.onDestroy();
    }

    public BaseActivity getContext() {
        return this;
    }

    public abstract int bindLayout();

    public abstract void initView(View view);

    public abstract void doBusiness(Context mContext);

    public abstract void resume();

    public abstract void destroy();
}
