package app.util.checks;

import java.util.Arrays;
import java.util.List;

/**
 * Check validity through <strong>preconditions</strong>.<br> It provides methods which throw
 * exceptions if conditions aren't met.<br> This way clients can write their code in a
 * <strong>procedural manner</strong>, calling {@code check()} methods which serve as guard clauses.
 */
public class Preconditions {
    private Preconditions() {
    }

    /**
     * Compares two objects checking for {@code null}.
     *
     * @param object1 an <strong>optional</strong> object to compare.
     * @param object2 an <strong>optional</strong> object to compare.
     * @return {@code true} if {@code object1} and {@code object2} both are {@code null} or
     *         {@code object1} is non-null and {@code object1.equals(object2)} returns {@code true};
     *         {@code false} otherwise.
     */
    public static boolean areEqual(final Object object1, final Object object2) {
        return (object1 == null) ? object2 == null : object1.equals(object2);
    }

    /**
     * Checks that an object is not {@code null}.
     *
     * @param object an <em>optional</em> object to check.
     * @param objectName the name used in the exception message.
     * @throws IllegalStateException if {@code object} is {@code null}.
     */
    public static void checkNotNull(final Object object, final String objectName) {

        if (object == null) {

            final IllegalStateException exception = new IllegalStateException(objectName
                    + " must not be null");

            cleanStackTrace(exception);

            throw exception;
        }
    }

    /**
     * Checks that a method parameter is not {@code null}. The exception message names the
     * parameter and the calling method.
     *
     * @param object an <em>optional</em> object to check.
     * @param objectName the parameter name.
     * @throws IllegalArgumentException if {@code object} is {@code null}.
     */
    @SuppressWarnings("null")
    public static void checkParameterNotNull(final Object object, final String objectName) {

        if (object == null) {

            throwParameterNull(objectName);
        }
    }

    private static <T extends Throwable> T cleanStackTrace(final T throwable) {
        return trimStackTrace(throwable, Preconditions.class.getName());
    }

    /**
     * Removes from the throwable's stack trace the frames up to and including the last call to the
     * specified {@code className}.
     *
     * @param throwable an exception.
     * @param className a fully-qualified class name.
     * @return {@code throwable} with its stack trace trimmed.
     * @param <T> the throwable's type.
     */
    static <T extends Throwable> T trimStackTrace(final T throwable, final String className) {

        // Trim the stack trace up to and including the last method
        // call to the given class
        StackTraceElement[] trace = throwable.getStackTrace();
        int count = trace.length;
        int pruneUpTo = -1;

        for (int i = 0; i < count; i++) {
            if (className.equals(trace[i].getClassName())) {
                pruneUpTo = i;
            }
        }

        List<StackTraceElement> list = Arrays.asList(trace);
        List<StackTraceElement> sublist = list.subList(pruneUpTo + 1, count);
        StackTraceElement[] newStackTrace = sublist.toArray(new StackTraceElement[sublist.size()]);
        throwable.setStackTrace(newStackTrace);

        return throwable;
    }

    private static void throwParameterNull(final String parameterName) {

        final StackTraceElement caller = Thread.currentThread().getStackTrace()[3];

        final String clientClassName = caller.getClassName();
        final String clientMethod = caller.getMethodName();

        final IllegalArgumentException exception = new IllegalArgumentException(
                "Parameter specified as non-null is null: method " + clientClassName + "." + clientMethod + ", parameter "
                        + parameterName);

        cleanStackTrace(exception);

        throw exception;
    }
}
