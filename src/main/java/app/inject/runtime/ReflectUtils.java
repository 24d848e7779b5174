/*
 * Reflection helpers: a subtype test, and a package check that stops class-hierarchy walks at
 * android.* classes.
 */
package app.inject.runtime;

public class ReflectUtils {
    protected static boolean isAssignable(Class<?> field, Class<?> assignableFrom) {
        return assignableFrom.isAssignableFrom(field);
    }

    protected static boolean isAppClass(Class<?> clazz) {
        final String packageName = clazz.getPackage().getName();
        return packageName != null && !packageName.startsWith("android.");
    }
}
