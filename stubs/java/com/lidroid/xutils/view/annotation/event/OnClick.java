// Small working replacement for xUtils 2 @OnClick: written from this app's calls, not the
// library's source. Marks a method taking a View that ViewUtils.inject makes the click listener
// of the views with these ids.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnClick {
    int[] value();
}
