// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: marks a method,
// boolean m(View, MotionEvent), that ViewUtils.inject sets as the OnTouchListener of the views with these ids.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnTouch {
    int[] value();
}
