// Stand-in for AsukaAndroid (com.asuka.android.asukaandroid), not served by any registry: only the members this app calls, written from its callers.
package com.asuka.android.asukaandroid;

import android.view.View;

import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.Event;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Reads @ContentView, fills @ViewInject fields and wires @Event methods, up to the base class. */
final class Injector {
    static int layoutOf(Object target) {
        ContentView cv = target.getClass().getAnnotation(ContentView.class);
        return cv == null ? 0 : cv.value();
    }

    static void inject(Object target, Class<?> base, View root) {
        for (Class<?> c = target.getClass(); c != null && c != base; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                ViewInject vi = f.getAnnotation(ViewInject.class);
                if (vi == null) continue;
                f.setAccessible(true);
                try {
                    f.set(target, root.findViewById(vi.value()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            for (Method m : c.getDeclaredMethods()) {
                Event ev = m.getAnnotation(Event.class);
                if (ev == null) continue;
                m.setAccessible(true);
                // Screens that share a layout name ids the other screen's layout lacks: skipped.
                for (int id : ev.value()) {
                    View v = root.findViewById(id);
                    if (v != null) v.setOnClickListener(clicked -> call(m, target, clicked));
                }
            }
        }
    }

    private static void call(Method m, Object target, View v) {
        try {
            m.invoke(target, v);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
