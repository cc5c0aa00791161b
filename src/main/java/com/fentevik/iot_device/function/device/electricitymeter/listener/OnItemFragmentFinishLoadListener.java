package com.fentevik.iot_device.function.device.electricitymeter.listener;

/**
 * Single callback taking the total item count of the item fragment it reports on.
 */
public interface OnItemFragmentFinishLoadListener {
    void onItemFragmentFinishLoadListener(int total);
}
