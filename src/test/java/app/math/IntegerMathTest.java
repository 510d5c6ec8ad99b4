/*
 * Checks IntegerMath against tables of expected results. For division, every rounding mode is run
 * over quotients of both signs, exact halves and a non-half remainder. For the logarithm, powers
 * of two must be exact under every mode, and 10 and 12 must fall on either side of 2^3.5. Zero
 * divisors, non-positive logarithm inputs and inexact UNNECESSARY requests must throw.
 */
package app.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.math.RoundingMode;

import org.junit.Test;

public class IntegerMathTest {

    @Test
    public void divisionRoundsByMode() {
        // mode, 7 / 2, -7 / 2, 7 / 3, -8 / 3, 5 / 2
        Object[][] cases = {
                {RoundingMode.DOWN, 3, -3, 2, -2, 2},
                {RoundingMode.UP, 4, -4, 3, -3, 3},
                {RoundingMode.FLOOR, 3, -4, 2, -3, 2},
                {RoundingMode.CEILING, 4, -3, 3, -2, 3},
                {RoundingMode.HALF_UP, 4, -4, 2, -3, 3},
                {RoundingMode.HALF_DOWN, 3, -3, 2, -3, 2},
                {RoundingMode.HALF_EVEN, 4, -4, 2, -3, 2},
        };
        // The order of these pairs matches the result columns of cases, which begin at index 1
        // after the mode.
        int[][] divisions = {{7, 2}, {-7, 2}, {7, 3}, {-8, 3}, {5, 2}};
        for (Object[] row : cases) {
            for (int i = 0; i < divisions.length; i++) {
                // The message names the mode and the division, so a failure points to the exact
                // cell of the table.
                assertEquals(row[0] + " " + divisions[i][0] + "/" + divisions[i][1],
                        row[i + 1], IntegerMath.divide(divisions[i][0], divisions[i][1], (RoundingMode) row[0]));
            }
        }
    }

    @Test
    public void exactDivisionAndErrors() {
        // An exact quotient with a negative result still passes UNNECESSARY, because divide
        // returns before looking at the mode.
        assertEquals(-3, IntegerMath.divide(6, -2, RoundingMode.UNNECESSARY));
        assertThrows(ArithmeticException.class, () -> IntegerMath.divide(7, 2, RoundingMode.UNNECESSARY));
        assertThrows(ArithmeticException.class, () -> IntegerMath.divide(7, 0, RoundingMode.DOWN));
    }

    @Test
    public void logarithmRoundsByMode() {
        for (RoundingMode mode : RoundingMode.values()) {
            // 8 is a power of two, so even UNNECESSARY returns 3 here.
            assertEquals(3, IntegerMath.log2(8, mode));
        }
        // 10 and 12 lie either side of 2^3.5 (about 11.3)
        Object[][] cases = {
                {RoundingMode.DOWN, 3, 3}, {RoundingMode.FLOOR, 3, 3},
                {RoundingMode.UP, 4, 4}, {RoundingMode.CEILING, 4, 4},
                {RoundingMode.HALF_UP, 3, 4}, {RoundingMode.HALF_DOWN, 3, 4}, {RoundingMode.HALF_EVEN, 3, 4},
        };
        for (Object[] row : cases) {
            // All three HALF modes agree, because the logarithm of an integer never lies exactly
            // on a half.
            assertEquals(row[0] + " 10", row[1], IntegerMath.log2(10, (RoundingMode) row[0]));
            assertEquals(row[0] + " 12", row[2], IntegerMath.log2(12, (RoundingMode) row[0]));
        }
        assertThrows(ArithmeticException.class, () -> IntegerMath.log2(10, RoundingMode.UNNECESSARY));
        assertThrows(IllegalArgumentException.class, () -> IntegerMath.log2(0, RoundingMode.DOWN));
    }
}
