/*
 * Base fragment that fixes the setup order for subclasses. onAttach stores the host as both
 * Context and Activity, and onCreateView uses a supplied view or inflates the layout id.
 * onViewCreated then locks portrait, binds ButterKnife, and calls getBundle, initData and initUI
 * in that order. The ButterKnife binding is released in onDestroyView.
 */
package com.example.a7invensun.aseeglasses.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.example.a7invensun.aseeglasses.MyApplication;

public abstract class BaseCompatFragment extends Fragment {

    /** 上下文 */
    protected Context mContext;
    /** 当前所属的Activity */
    protected Activity mActivity;
    protected String TAG;
    private Unbinder binder;
    protected MyApplication mApplication;
    @Override
    public void onAttach(Context context) {
        // The cast requires the host context to be an Activity; any other Context throws
        // ClassCastException here.
        mActivity = (Activity) context;
        mContext = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A non-null getLayoutView wins over getLayoutId. Inflation passes false, so the container
        // only supplies layout params and the view is not attached to it here.
        if(getLayoutView() != null){
            return getLayoutView();
        }else{
            return inflater.inflate(getLayoutId(),container,false);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        TAG = getClass().getSimpleName();
        binder = ButterKnife.bind(this,view);
        // getArguments may be null when the fragment was created without a Bundle. Subclasses that
        // override initData must call super, or mApplication stays null.
        getBundle(getArguments());
        initData();
        initUI(view, savedInstanceState);
    }

    public View getLayoutView(){
        return null;
    }

    @LayoutRes
    public abstract int getLayoutId();
    public abstract void initUI(View view, @Nullable Bundle savedInstanceState);

    public void initData(){
        mApplication = (MyApplication) mActivity.getApplication();
    }

    public void getBundle(Bundle bundle){}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // binder is still null if onViewCreated never ran, so the check avoids unbinding nothing.
        if(binder != null){
            binder.unbind();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
