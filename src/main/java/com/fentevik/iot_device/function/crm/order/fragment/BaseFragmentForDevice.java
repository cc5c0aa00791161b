package com.fentevik.iot_device.function.crm.order.fragment;

/**
 * Base of the device list pages (compressors, flow meters, electricity meters) that host their own
 * pager of item fragments. They follow the same initViews/initData template as BaseFragment.
 */
public abstract class BaseFragmentForDevice extends BaseFragment {
}
