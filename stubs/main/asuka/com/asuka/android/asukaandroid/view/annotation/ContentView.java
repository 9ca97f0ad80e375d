// Stand-in for AsukaAndroid (com.asuka.android.asukaandroid), not served by any registry: only the members this app calls, written from its callers.
package com.asuka.android.asukaandroid.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The layout that AsukaActivity / AsukaFragment inflate for the annotated class. */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ContentView {
    int value();
}
