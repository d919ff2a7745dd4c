// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: fills @ViewInject
// fields with views found by id and binds @OnClick / @OnTouch / @OnKey methods as listeners.
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnKey;
import com.lidroid.xutils.view.annotation.event.OnTouch;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class ViewUtils {
    private static final String TAG = "ViewUtils";

    private ViewUtils() {
    }

    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    public static void inject(View view) {
        inject(view, view);
    }

    public static void inject(Object handler, View root) {
        for (Class<?> c = handler.getClass(); c != null; c = c.getSuperclass()) {
            String name = c.getName();
            if (name.startsWith("android.") || name.startsWith("java.")) {
                break;
            }
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject != null) {
                    injectField(handler, root, field, inject.value());
                }
            }
            for (Method method : c.getDeclaredMethods()) {
                bindMethod(handler, root, method);
            }
        }
    }

    private static void injectField(Object handler, View root, Field field, int id) {
        View view = root.findViewById(id);
        if (view == null) {
            Log.w(TAG, "no view with id " + id + " for field " + field.getName());
        } else if (!field.getType().isInstance(view)) {
            Log.w(TAG, "view " + view.getClass().getName() + " does not fit field " + field.getName());
        } else {
            try {
                field.setAccessible(true);
                field.set(handler, view);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static void bindMethod(final Object handler, View root, final Method method) {
        OnClick onClick = method.getAnnotation(OnClick.class);
        OnTouch onTouch = method.getAnnotation(OnTouch.class);
        OnKey onKey = method.getAnnotation(OnKey.class);
        if (onClick == null && onTouch == null && onKey == null) {
            return;
        }
        method.setAccessible(true);
        if (onClick != null) {
            for (View view : findAll(root, onClick.value())) {
                view.setOnClickListener(v -> invoke(handler, method, v));
            }
        }
        if (onTouch != null) {
            for (View view : findAll(root, onTouch.value())) {
                view.setOnTouchListener((v, event) -> isTrue(invoke(handler, method, v, event)));
            }
        }
        if (onKey != null) {
            for (View view : findAll(root, onKey.value())) {
                view.setOnKeyListener((v, keyCode, event) -> isTrue(invoke(handler, method, v, keyCode, event)));
            }
        }
    }

    private static List<View> findAll(View root, int[] ids) {
        List<View> views = new ArrayList<>();
        for (int id : ids) {
            View view = root.findViewById(id);
            if (view == null) {
                Log.w(TAG, "no view with id " + id);
            } else {
                views.add(view);
            }
        }
        return views;
    }

    private static Object invoke(Object handler, Method method, Object... args) {
        try {
            return method.invoke(handler, args);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static boolean isTrue(Object result) {
        return Boolean.TRUE.equals(result);
    }
}
