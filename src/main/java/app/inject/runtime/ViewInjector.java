/*
 * Assigns views to @BindView fields by reflection. Each public entry point names a target object,
 * whose fields are set, and a root, whose findViewById is called. injectClassFields walks the
 * target's class chain superclass first, up to the first android.* class. A field whose annotation
 * keeps the default -1 gets its id from the field name through the context's Resources; otherwise
 * the annotation value is the id. Reflection failures go to the Logger when it is non-null, while
 * a view whose type does not fit the field raises a RuntimeException.
 */
package app.inject.runtime;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import app.inject.BindView;
import app.log2.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewInjector {
    /**
     * findViewById is looked up as a public method on the root's runtime class, so a root without
     * one fails with NoSuchMethodException even when the root matches by id. If the lookup finds
     * nothing, its null result is stored in the field.
     */
    private static void bindFieldView(Object object, Object view, Field field, String name, int id) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        Object result;
        Method findViewById = view.getClass().getMethod("findViewById", int.class);
        // A root View whose own id equals id is used directly, without a lookup.
        if (view instanceof View && ((View) view).getId() == id) {
            // The view itself is the target when its own id matches.
            result = view;
        } else {
            result = findViewById.invoke(view, id);
        }
        try {
            // A result whose type does not fit the field makes set throw IllegalArgumentException,
            // which is turned into a RuntimeException here; for id-based binding, name is null and
            // prints as "null".
            field.set(object, result);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException("Invalid value for field:" + name
                    + " (Res Id:" + id
                    + ") You have annotated a field with different type of declared in XML.");
        }
    }

    /**
     * The activity is both target and root.
     */
    public static void injectActivity(Activity activity, Logger logger) {
        injectFields(activity, activity, logger);
    }

    public static void injectView(View view, Logger logger) {
        injectFields(view, view, logger);
    }

    /**
     * Fields are set on object while views are searched under view.
     */
    public static void injectWithView(Object object, View view, Logger logger) {
        injectFields(object, view, logger);
    }

    /**
     * Binds with the annotation's explicit id; accessibility is reset only when binding succeeds.
     */
    private static void bindFieldById(int id, Object object, Object view, Field field, Logger logger) {
        try {
            boolean accessible = field.isAccessible();
            if (!accessible) field.setAccessible(true);
            bindFieldView(object, view, field, null, id);
            field.setAccessible(accessible);
        } catch (IllegalAccessException e) {
            if (logger != null)
                logger.logError("IdInjector", e);
        } catch (NoSuchMethodException e) {
            if (logger != null)
                logger.logError("IdInjector", e);
        } catch (InvocationTargetException e) {
            if (logger != null)
                logger.logError("IdInjector", e);
        }
    }

    private static void bindFieldByName(String name, Object object, Object view, Field field, Logger logger) {
        try {
            boolean accessible = field.isAccessible();
            if (!accessible) field.setAccessible(true);
            // Context is taken from the target object, falling back to the root view (or the root
            // itself when it is a Context). Resources come from that context.
            Class<?> clazzView = object.getClass();
            Object context;
            try {
                // Prefers a public getContext on the target. When the target has none, the root is
                // used as the context if it is one; otherwise the root's own getContext is called.
                context = clazzView.getMethod("getContext").invoke(object);
            } catch (NoSuchMethodException e) {
                context = view instanceof Context ? view : view.getClass().getMethod("getContext").invoke(view);
            }
            if (context != null) {
                Object packageName = context.getClass()
                        .getMethod("getPackageName")
                        .invoke(context);

                Object resources = ((Context) context).getResources();

                // Resolves the field name as an "id" resource in the context's package, so a field
                // "titleText" maps to the id named titleText. getIdentifier returns 0 when no such
                // name exists, and that 0 is still passed on.
                Object resID = resources.getClass()
                        .getMethod("getIdentifier",
                                new Class[]{
                                        String.class,
                                        String.class,
                                        String.class})
                        .invoke(resources, name, "id", packageName);


                if (resID instanceof Integer) {
                    bindFieldView(object, view, field, name, (Integer) resID);
                }
            }
            field.setAccessible(accessible);
        } catch (IllegalAccessException e) {
            if (logger != null)
                logger.logError("IdInjector", e);
        } catch (NoSuchMethodException e) {
            if (logger != null)
                logger.logError("IdInjector", e);
        } catch (InvocationTargetException e) {
            if (logger != null)
                logger.logError("IdInjector", e);
        }
    }

    /**
     * Shared entry for the public methods; starts the walk at the target's runtime class.
     */
    private static void injectFields(Object object, Object view, Logger logger) {
        injectClassFields(object.getClass(), object, view, logger);
    }

    private static void injectClassFields(Class clazz, Object object, Object view, Logger logger) {
        Class superClass = clazz.getSuperclass();

        if (superClass != null && ReflectUtils.isAppClass(superClass))
            injectClassFields(superClass, object, view, logger);

        Class<?> finalClazzView = clazz;
        Field[] fields = finalClazzView.getDeclaredFields();
        for (Field field : fields) {
            if (field.isAnnotationPresent(BindView.class)) {
                BindView annotation = field.getAnnotation(BindView.class);
                // -1 equals the annotation default, meaning no id was given.
                if (annotation.value() == -1) {
                    bindFieldByName(field.getName(), object, view, field, logger);
                } else {
                    bindFieldById(annotation.value(), object, view, field, logger);
                }
            }
        }
    }
}
