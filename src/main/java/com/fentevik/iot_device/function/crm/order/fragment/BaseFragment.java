package com.fentevik.iot_device.function.crm.order.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the pager and detail fragments. The view comes from initViews; initData runs once the
 * view is ready and the fragment is visible to the user (a pager page only when it is selected),
 * again for each new view, and on every later show while force-load is set.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * 页面状态：0=正常，1=无数据，2=网络错误
     */
    protected int state;
    private String title;
    private boolean forceLoad;
    private boolean viewCreated;
    private boolean dataLoaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVariables(getArguments());
        if (TextUtils.isEmpty(title)) {
            setDefaultFragmentTitle(title);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initViews(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewCreated = true;
        prepareData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        prepareData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new view starts empty, so it loads again.
        viewCreated = false;
        dataLoaded = false;
    }

    private void prepareData() {
        if (viewCreated && getUserVisibleHint() && (!dataLoaded || forceLoad)) {
            dataLoaded = true;
            initData();
        }
    }

    /**
     * 设置为true时，每次显示都重新调用initData
     */
    public void setForceLoad(boolean forceLoad) {
        this.forceLoad = forceLoad;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 读取传入的参数（getArguments），在创建视图之前调用
     */
    public void initVariables(Bundle bundle) {
    }

    /**
     * 刷新页面数据，需要的子类重写
     */
    public void refreshFragment() {
    }

    protected abstract View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void initData();

    /**
     * 没有设置标题时调用
     */
    protected abstract void setDefaultFragmentTitle(String title);
}
