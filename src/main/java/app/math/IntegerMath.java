/*
 * Integer division and base-2 logarithm, each rounded by a caller-chosen RoundingMode. Both
 * methods first compute the value rounded towards zero or down: plain Java division in divide, a
 * leading-zero count in log2. A switch on the mode then decides whether to move one step from that
 * value. No state is shared and the calls can be made in any order.
 */
package app.math;

import java.math.RoundingMode;
import java.util.Objects;

/**
 * Integer division and base-2 logarithm on 32-bit ints, each rounded by an explicit RoundingMode.
 */
public final class IntegerMath {
    /**
     * Returns the result of dividing {@code p} by {@code q}, rounding using the
     * specified {@code RoundingMode}.
     *
     * @throws ArithmeticException  if {@code mode} is {@link RoundingMode#UNNECESSARY} and {@code
     *                              p} is not an integer multiple of {@code q}
     * @throws ArithmeticException  if {@code q == 0}
     * @throws NullPointerException if {@code mode} is null
     */
    public static int divide(int p, int q, RoundingMode mode) {
        // The null check comes first, so a null mode is reported even when q is 0 or the division
        // is exact.
        Objects.requireNonNull(mode);
        if (q == 0) {
            throw new ArithmeticException("/ by zero");
        }
        // Java division truncates towards zero, so rem takes the sign of p: -7 / 2 gives div -3
        // and rem -1.
        int div = p / q;
        int rem = p - q * div; // equal to p % q

        // Exact quotients return before the mode is examined, so UNNECESSARY never throws for
        // them.
        if (rem == 0) {
            return div;
        }

    /*
     * Normal Java division rounds towards 0, consistent with RoundingMode.DOWN. We just have to
     * deal with the cases where rounding towards 0 is wrong, which typically depends on the sign of
     * p / q.
     *
     * signum is 1 if p and q are both nonnegative or both negative, and -1 otherwise.
     */
        final int signum = 1 | ((p ^ q) >> (Integer.SIZE - 1));
        // Every case of the switch either assigns increment exactly once or throws, which the
        // final local relies on.
        final boolean increment;
        switch (mode) {
            case UNNECESSARY:
                // rem is already known to be nonzero here, so this branch always throws.
                if (rem != 0) {
                    throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
                }
                // fall through
            case DOWN:
                increment = false;
                break;
            case UP:
                increment = true;
                break;
            // CEILING steps only when the true quotient is positive: 7 / 2 gives 3, then 4, while
            // -7 / 2 stays at -3.
            case CEILING:
                increment = signum > 0;
                break;
            // FLOOR steps only for negative quotients: -7 / 2 gives div -3, signum -1, so the
            // result is -4.
            case FLOOR:
                increment = signum < 0;
                break;
            case HALF_EVEN:
            case HALF_DOWN:
            case HALF_UP:
                int absRem = Math.abs(rem);
                // Example: 7 / 2 gives absRem 1, 1 - (2 - 1) = 0, the half mark; 7 / 3 gives 1 - 2
                // = -1, rounds down.
                int cmpRemToHalfDivisor = absRem - (Math.abs(q) - absRem);
                // subtracting two nonnegative ints can't overflow
                // cmpRemToHalfDivisor has the same sign as compare(abs(rem), abs(q / 2)).
                if (cmpRemToHalfDivisor == 0) { // exactly on the half mark
                    // HALF_EVEN steps only from an odd div: 7 / 2 gives 3, then 4; 5 / 2 stays 2.
                    increment = (mode == RoundingMode.HALF_UP || (mode == RoundingMode.HALF_EVEN & (div & 1) != 0));
                } else {
                    // Exactly on the half mark, HALF_DOWN never steps: -7 / 2 keeps div -3.
                    // HALF_EVEN with an even div such as 5 / 2 keeps 2.
                    increment = cmpRemToHalfDivisor > 0; // closer to the UP value
                }
                break;
            default:
                // Reached only by a RoundingMode constant outside the cases above; every current
                // constant is handled.
                throw new AssertionError();
        }
        // Stepping by signum moves away from zero: -7 / 2 with UP gives div -3, then -4.
        return increment ? div + signum : div;
    }

    /**
     * Returns the base-2 logarithm of {@code x}, rounded according to the specified rounding
     * mode.
     *
     * @throws IllegalArgumentException if {@code x <= 0}
     * @throws ArithmeticException      if {@code mode} is {@link RoundingMode#UNNECESSARY} and {@code x}
     *                                  is not a power of two
     */
    @SuppressWarnings("fallthrough")
    public static int log2(int x, RoundingMode mode) {
        if (x <= 0) {
            // Zero and negative x are rejected before the mode is read, so for them no
            // ArithmeticException or null-mode error can arise.
            throw new IllegalArgumentException("x (" + x + ") must be > 0");
        }
        // A null mode makes this switch throw NullPointerException, since switching on a null enum
        // does.
        switch (mode) {
            case UNNECESSARY:
                // x > 0 is already guaranteed; x & (x - 1) clears the lowest set bit, leaving 0
                // only for powers of two.
                if (!(x > 0 & (x & (x - 1)) == 0)) {
                    throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
                }
                // fall through
            case DOWN:
            case FLOOR:
                // Example: x = 10 has 28 leading zeros, so 31 - 28 = 3.
                return (Integer.SIZE - 1) - Integer.numberOfLeadingZeros(x);

            case UP:
            case CEILING:
                // Using x - 1 keeps powers of two exact: x = 8 gives 32 - 29 = 3, x = 10 gives 32
                // - 28 = 4, x = 1 gives 32 - 32 = 0.
                return Integer.SIZE - Integer.numberOfLeadingZeros(x - 1);

            case HALF_DOWN:
            case HALF_UP:
            case HALF_EVEN:
                // Since sqrt(2) is irrational, log2(x) - logFloor cannot be exactly 0.5
                int leadingZeros = Integer.numberOfLeadingZeros(x);
                // Example: x = 10 has 28 leading zeros, and the constant shifted right by 28
                // leaves 11, the floor of 2^3.5. Then 11 - 10 is positive and 10 stays at 3, while
                // x = 12 gives 11 - 12 < 0 and rounds up to 4.
                int cmp = MAX_POWER_OF_SQRT2_UNSIGNED >>> leadingZeros;
                // floor(2^(logFloor + 0.5))
                int logFloor = (Integer.SIZE - 1) - leadingZeros;
                // cmp - x is negative only when x is above the half power, adding 1. Example: x =
                // 6 gives cmp 5, so 2 + 1 = 3; x = 5 stays 2.
                return logFloor + ((cmp - x) >>> (Integer.SIZE - 1));
            default:
                throw new AssertionError();
        }
    }


    /**
     * floor(2^31.5), the largest half power of two that fits in an unsigned int
     */
    private static final int MAX_POWER_OF_SQRT2_UNSIGNED = 0xB504F333;
}
