// Stand-in for the xUtils event annotation @OnClick (library not served by any registry):
// marks a method taking one View that ViewUtils.inject binds as the click listener of the given id.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
    int value();
}
