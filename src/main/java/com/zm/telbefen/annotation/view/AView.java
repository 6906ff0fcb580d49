/*
 * Binds each field marked with ViewInject to the view with its id and, if the annotation names a
 * method, attaches a click handler that calls that method by reflection.
 */
package com.zm.telbefen.annotation.view;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Fills the @ViewInject fields of an activity after its content view is set.
 */
public class AView {

    public static void initView(Activity activity) {
        // It walks from the concrete class upward and stops at the first class whose name starts
        // with "android.". This way fields declared in the app's own base classes are bound too.
        for (Class<?> c = activity.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                // An id that is not in the layout gives null; the field is still set to null and
                // no click handler is attached.
                View view = activity.findViewById(inject.id());
                try {
                    // setAccessible lets private fields be bound.
                    field.setAccessible(true);
                    field.set(activity, view);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
                // An empty click name means no handler is attached.
                if (view != null && inject.click().length() > 0) {
                    view.setOnClickListener(new ClickHandler(activity, inject.click()));
                }
            }
        }
    }

    /** Calls the named public method (View) of the target. */
    private static class ClickHandler implements View.OnClickListener {
        private final Object target;
        private final String methodName;

        ClickHandler(Object target, String methodName) {
            this.target = target;
            this.methodName = methodName;
        }

        @Override
        public void onClick(View v) {
            try {
                // The method is looked up on every click, so it must be public, may be inherited,
                // and must take exactly one View. Any failure, including an exception thrown
                // inside the handler, is rethrown as a RuntimeException.
                Method method = target.getClass().getMethod(methodName, View.class);
                method.invoke(target, v);
            } catch (Exception e) {
                throw new RuntimeException("click handler " + methodName, e);
            }
        }
    }
}
