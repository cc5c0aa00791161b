/*
 * A FileProvider subclass that adds no behaviour of its own, so it serves files exactly as the
 * support-library FileProvider does.
 */
package com.fentevik.iot_device.provider;

import android.support.v4.content.FileProvider;

public class BuglyProvider extends FileProvider {
}
