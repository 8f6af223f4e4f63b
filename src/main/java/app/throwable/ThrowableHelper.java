/*
 * Calls Throwable.addSuppressed through reflection, using a Method found once by the static
 * initializer of a nested holder class, which runs on first access. If no matching method is found
 * the reference is null and addSuppressed does nothing. Anything thrown along the way is rethrown
 * as-is without being declared. createStrategy simply returns a new FallbackThreadLocalRandom.
 */
package app.throwable;

import java.lang.reflect.Method;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.random.FallbackThreadLocalRandom;
import kotlin.random.Random;

public class ThrowableHelper {
    public void addSuppressed(Throwable cause, Throwable exception) {
        try {
            // These checks throw on a null cause or exception before any reflection runs.
            Intrinsics.checkNotNullParameter(cause, "cause");
            Intrinsics.checkNotNullParameter(exception, "exception");
            Method addSuppressedMethod = SuppressMethods.addSuppressedMethod;
            if (addSuppressedMethod != null) {
                // Method.invoke wraps an exception thrown by addSuppressed in
                // InvocationTargetException, so that wrapper is what the catch rethrows.
                addSuppressedMethod.invoke(cause, exception);
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns; writing throw here only lets the compiler see that this
            // path ends.
            throw sneakyThrow(thrown);
        }
    }

    public Random createStrategy() {
        return new FallbackThreadLocalRandom();
    }

    // Rethrows any throwable, checked or not, without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased at runtime, so this cast checks nothing and the original throwable
        // propagates unchanged.
        throw (T) thrown;
    }

    private static final class SuppressMethods {
        public static final Method addSuppressedMethod;
        public static final Method getSuppressedMethod;
        public static final SuppressMethods instance = new SuppressMethods();

        static {
            Method[] throwableMethods = Throwable.class.getMethods();
            Intrinsics.checkNotNullExpressionValue(throwableMethods, "throwableMethods");
            int methodCount = throwableMethods.length;
            boolean matched = false;
            int addIndex = 0;
            while (true) {
                // The loop stops at the first method that is both named "addSuppressed" and passes
                // the parameter check. Once matched is set it stays set, so that method is kept.
                if (addIndex < methodCount) {
                    Method it = throwableMethods[addIndex];
                    if (Intrinsics.areEqual(it.getName(), "addSuppressed")) {
                        Class[] parameterTypes = it.getParameterTypes();
                        Intrinsics.checkNotNullExpressionValue(parameterTypes, "it.parameterTypes");
                        // singleOrNull yields null unless there is exactly one parameter, so only
                        // a one-argument overload taking exactly Throwable matches.
                        if (Intrinsics.areEqual(ArraysKt.singleOrNull(parameterTypes), Throwable.class)) {
                            matched = true;
                        }
                    }
                    if (matched) {
                        addSuppressedMethod = it;
                        break;
                    }
                    addIndex++;
                } else {
                    // Reached after every method fails the test; addSuppressed then skips the
                    // invoke.
                    addSuppressedMethod = null;
                    break;
                }
            }
            Method method = null;
            int length = throwableMethods.length;
            int getIndex = 0;
            while (true) {
                if (getIndex >= length) {
                    break;
                }
                Method candidate = throwableMethods[getIndex];
                // Matches by name alone, with no parameter check, taking the first method found;
                // method stays null if none matches.
                if (Intrinsics.areEqual(candidate.getName(), "getSuppressed")) {
                    method = candidate;
                    break;
                }
                getIndex++;
            }
            getSuppressedMethod = method;
        }
    }
}
