// Stand-in for AsukaAndroid (com.asuka.android.asukaandroid), not served by any registry: only the members this app calls, written from its callers.
package com.asuka.android.asukaandroid.view.annotation;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A method (View) called when one of the views with these ids is clicked. */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Event {
    int[] value();

    Class<?> type() default View.OnClickListener.class;
}
