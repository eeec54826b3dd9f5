// Stand-in for xUtils' ViewUtils (library not served by any registry): fills @ViewInject fields and
// binds @OnClick methods by reflection, for an activity or for a handler object and its root view.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ViewUtils {

    private ViewUtils() {
    }

    public static void inject(Activity activity) {
        injectInto(activity, activity);
    }

    public static void inject(Object handler, View root) {
        injectInto(handler, root);
    }

    private static void injectInto(Object handler, Object source) {
        // From the topmost own superclass down, so a subclass's binding of an id wins.
        List<Class<?>> classes = new ArrayList<Class<?>>();
        for (Class<?> c = handler.getClass(); c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
            classes.add(0, c);
        }
        for (Class<?> c : classes) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                View view = findView(source, inject.value());
                if (view == null) {
                    continue;
                }
                field.setAccessible(true);
                // A view that does not fit the field throws here, where xUtils logs the error and
                // goes on to the next field.
                try {
                    field.set(handler, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (IllegalArgumentException e) {
                    throw new IllegalStateException("view " + view.getClass().getName() + " does not fit field "
                            + c.getName() + "." + field.getName(), e);
                }
            }
            for (final Method method : c.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick == null) {
                    continue;
                }
                // This stub binds one id per method, while xUtils' @OnClick takes an array of ids.
                View view = findView(source, onClick.value());
                if (view == null) {
                    continue;
                }
                method.setAccessible(true);
                view.setOnClickListener(new ClickListener(handler, method));
            }
        }
    }

    private static boolean isFrameworkClass(Class<?> c) {
        String name = c.getName();
        return name.startsWith("android.") || name.startsWith("androidx.")
                || name.startsWith("java.") || name.startsWith("javax.");
    }

    private static View findView(Object source, int id) {
        if (source instanceof Activity) {
            return ((Activity) source).findViewById(id);
        }
        return ((View) source).findViewById(id);
    }

    private static class ClickListener implements View.OnClickListener {
        private final Object handler;
        private final Method method;

        ClickListener(Object handler, Method method) {
            this.handler = handler;
            this.method = method;
        }

        @Override
        public void onClick(View v) {
            try {
                method.invoke(handler, v);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            }
        }
    }
}
