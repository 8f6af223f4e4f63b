/*
 * Checks ThrowableHelper: addSuppressed attaches the exception to the cause and refuses either
 * argument when null, and createStrategy returns a Kotlin Random whose bounded draws stay within
 * range and cover it.
 */
package app.throwable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import kotlin.random.Random;

import org.junit.Test;

public class ThrowableHelperTest {

    private final ThrowableHelper helper = new ThrowableHelper();

    // The exception is added to the cause's suppressed list.
    @Test
    public void addSuppressedAddsToCause() {
        Throwable cause = new IllegalStateException("cause");
        Throwable exception = new RuntimeException("exception");

        helper.addSuppressed(cause, exception);

        // The array must hold exactly one element, and Throwable's equals is identity, so it must
        // be the same exception object.
        assertArrayEquals(new Throwable[] {exception}, cause.getSuppressed());
    }

    // A null cause or exception is refused.
    @Test
    public void addSuppressedRefusesNull() {
        // Each argument is made null on its own, so both null checks are exercised.
        assertThrows(NullPointerException.class, () -> helper.addSuppressed(null, new RuntimeException()));
        assertThrows(NullPointerException.class, () -> helper.addSuppressed(new RuntimeException(), null));
    }

    // The random source draws every value below the bound, and only those.
    @Test
    public void createStrategyDrawsWithinBound() {
        Random random = helper.createStrategy();
        Set<Integer> seen = new HashSet<Integer>();
        // With 1000 draws over five values, missing any one of them by chance is negligible. A set
        // size of 5 therefore shows every value appeared.
        for (int i = 0; i < 1000; i++) {
            int n = random.nextInt(5);
            assertTrue(n + " out of range", n >= 0 && n < 5);
            seen.add(n);
        }
        assertEquals(5, seen.size());
    }
}
