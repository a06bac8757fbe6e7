/*
 * Static numeric helpers: wrappers over java.lang.Math under several names, int clamping and
 * merging steps written as plain ternaries, one shared Random, and Bessel functions of the first
 * and second kind. The Bessel code is layered. besselJn and besselYn reduce every order of 2 or
 * more to the order-0 and order-1 functions and then run a three-term recurrence, so any change to
 * besselJ0, besselJ1, besselY0 or besselY1 moves all higher orders too. Apart from the Random, the
 * class keeps no state.
 */
package com.valroro.text;

/** Static math helpers of the engine, with int, long, float and double overloads. */
public final class MathUtil
{
    /**
     * Private, so no code outside the class can create an instance; every member is static.
     */
    private MathUtil()
    {
    }

    public static int min(int a, int b) { return a < b ? a : b; }
    public static long min(long a, long b) { return a < b ? a : b; }
    /**
     * Unlike the int ternaries, Math.min returns NaN if either argument is NaN and ranks -0.0
     * below 0.0.
     */
    public static float min(float a, float b) { return Math.min(a, b); }
    public static double min(double a, double b) { return Math.min(a, b); }
    /**
     * Compares UTF-16 code units, so min('a', 'B') is 'B', because 'B' is 66 and 'a' is 97.
     */
    public static char min(char a, char b) { return a < b ? a : b; }

    public static int max(int a, int b) { return a > b ? a : b; }
    public static long max(long a, long b) { return a > b ? a : b; }
    /**
     * As with min, Math.max returns NaN when either argument is NaN.
     */
    public static float max(float a, float b) { return Math.max(a, b); }
    public static double max(double a, double b) { return Math.max(a, b); }
    public static char max(char a, char b) { return a > b ? a : b; }

    /**
     * Math.abs(Integer.MIN_VALUE) is still Integer.MIN_VALUE, so the result can be negative; the
     * long overload does the same with Long.MIN_VALUE.
     */
    public static int abs(int a) { return Math.abs(a); }
    public static long abs(long a) { return Math.abs(a); }
    public static float abs(float a) { return Math.abs(a); }
    public static double abs(double a) { return Math.abs(a); }

    /**
     * pow and power make the same call; a negative base with a non-integer exponent gives NaN,
     * e.g. pow(-8, 1.0 / 3).
     */
    public static double pow(double a, double b) { return Math.pow(a, b); }
    public static double power(double a, double b) { return Math.pow(a, b); }
    public static double sqrt(double a) { return Math.sqrt(a); }
    public static double exp(double a) { return Math.exp(a); }
    /**
     * Natural log: log(0) is -Infinity and a negative argument gives NaN; ln and naturalLog below
     * make the same call.
     */
    public static double log(double a) { return Math.log(a); }
    public static double log10(double a) { return Math.log10(a); }
    public static double floor(double a) { return Math.floor(a); }
    public static double ceil(double a) { return Math.ceil(a); }
    /**
     * Math.round rounds halves upward, so round(2.5) = 3 but round(-2.5) = -2; the double form
     * returns a long and the float form an int.
     */
    public static long round(double a) { return Math.round(a); }
    public static int round(float a) { return Math.round(a); }
    public static double sin(double a) { return Math.sin(a); }
    public static double cos(double a) { return Math.cos(a); }
    public static double tan(double a) { return Math.tan(a); }
    /**
     * NaN outside [-1, 1]; arcsin below makes the same call.
     */
    public static double asin(double a) { return Math.asin(a); }
    public static double atan(double a) { return Math.atan(a); }
    /**
     * Takes y first and uses both signs to pick the quadrant: atan2(1, -1) is about 2.356, while
     * atan(1 / -1) is about -0.785.
     */
    public static double atan2(double y, double x) { return Math.atan2(y, x); }
    /**
     * Math.hypot avoids the overflow of squaring first, so hypot(1e200, 1e200) is finite, while
     * sqrt(1e200 * 1e200) would be Infinity.
     */
    public static double hypot(double a, double b) { return Math.hypot(a, b); }
    public static double arcsin(double a) { return Math.asin(a); }
    public static double toRadians(float a) { return Math.toRadians(a); }
    public static double squareRoot(double a) { return Math.sqrt(a); }
    public static double exponential(double a) { return Math.exp(a); }
    public static double ln(double a) { return Math.log(a); }
    public static double naturalLog(double a) { return Math.log(a); }

    /**
     * Int min and max under other names, using the same ternaries as min(int, int) and max(int,
     * int).
     */
    public static int minValue(int a, int b) { return a < b ? a : b; }
    public static int maxValue(int a, int b) { return a > b ? a : b; }
    public static int maxInt(int a, int b) { return a > b ? a : b; }
    public static float minOf(float a, float b) { return Math.min(a, b); }
    /** At least {@code floor}: the larger of the two. */
    public static int atLeast(int a, int floor) { return a > floor ? a : floor; }
    /** A count that may not go below {@code floor} (LEFT's negative counts read as 0). */
    public static int compareInts(int a, int floor) { return a > floor ? a : floor; }
    /** The index, but not past {@code last}. */
    public static int indexFor(int index, int last) { return index < last ? index : last; }
    /** Between 0 and {@code max}. */
    public static int bound(int a, int max) { return a < 0 ? 0 : a > max ? max : a; }
    /**
     * Delegates to bound, e.g. clampValue(12, 10) = 10 and clampValue(-3, 10) = 0; a negative a
     * gives 0 even when max is below 0.
     */
    public static int clampValue(int a, int max) { return bound(a, max); }
    /** Not above {@code max}. */
    public static double clamp(double a, double max) { return a > max ? max : a; }
    /**
     * Caps from above only, with no lower bound; a NaN a fails the comparison and comes back
     * unchanged.
     */
    public static double clampMax(double a, double max) { return a > max ? max : a; }
    /** The size two arrays of different sizes are brought to: the larger one. */
    public static int commonSize(int a, int b) { return a > b ? a : b; }
    /** Merges a left/top edge: the smaller one. */
    public static double combineFirst(double a, double b) { return Math.min(a, b); }
    /** Merges a right/bottom edge: the larger one. */
    public static double combineSecond(double a, double b) { return Math.max(a, b); }
    public static int absInt(int a) { return Math.abs(a); }
    public static double absDouble(double a) { return Math.abs(a); }
    /** A distance or a fraction without its sign. */
    public static double normalize(double a) { return Math.abs(a); }
    public static int fromInt(int a) { return a; }
    /** Toward zero. */
    public static double truncate(double a) { return a < 0 ? Math.ceil(a) : Math.floor(a); }
    /**
     * Delegates to truncate: trunc(-2.7) = -2.0, where floor(-2.7) would give -3.0.
     */
    public static double trunc(double a) { return truncate(a); }
    /** The whole day of a serial date-time. */
    public static double dayNumber(double serial) { return Math.floor(serial); }
    /** A percentage rounded to a whole number. */
    public static double percentOf(float a) { return Math.round(a); }
    /** The fractional remainder, C's fmod. */
    public static double modulo(double a, double b) { return a % b; }
    /** MOD: the remainder takes the divisor's sign, n - d * INT(n / d). */
    public static double remainder(double n, double d) { return n - d * Math.floor(n / d); }
    /**
     * True for NaN and for either infinity; a finite value such as Double.MAX_VALUE gives false.
     * isNonFinite below runs the same test.
     */
    public static boolean isInvalidNumber(double a) { return Double.isNaN(a) || Double.isInfinite(a); }
    public static boolean isNonFinite(double a) { return Double.isNaN(a) || Double.isInfinite(a); }

    /**
     * One generator shared by every nextInt call. The 0x7fffffff mask clears the sign bit, so a
     * raw -1 becomes 2147483647 and 0 stays 0.
     */
    private static final java.util.Random RANDOM = new java.util.Random();
    /** A random value from 0 to 2^31 - 1. */
    public static int nextInt() { return RANDOM.nextInt() & 0x7fffffff; }

    // Bessel functions of the first and second kind (polynomial and rational approximations of
    // Abramowitz and Stegun; order n by the recurrence).
    public static double besselJ0(double x)
    {
        // J0 is even, so the large branch works on |x|; the small branch needs no abs because it
        // uses only x * x.
        double ax = Math.abs(x);
        if (ax < 8.0) {
            double y = x * x;
            double a1 = 57568490574.0 + y * (-13362590354.0 + y * (651619640.7 + y * (-11214424.18 + y * (77392.33017 + y * (-184.9052456)))));
            double a2 = 57568490411.0 + y * (1029532985.0 + y * (9494680.718 + y * (59272.64853 + y * (267.8532712 + y))));
            return a1 / a2;
        }
        // z = 8 / |x| lies in (0, 1], so the correction series in z² shrink quickly; xx shifts the
        // phase before taking the cosine and sine.
        double z = 8.0 / ax, y = z * z, xx = ax - 0.785398164;
        double a1 = 1.0 + y * (-0.1098628627e-2 + y * (0.2734510407e-4 + y * (-0.2073370639e-5 + y * 0.2093887211e-6)));
        double a2 = -0.1562499995e-1 + y * (0.1430488765e-3 + y * (-0.6911147651e-5 + y * (0.7621095161e-6 - y * 0.934935152e-7)));
        // The amplitude falls off as 1 / sqrt(|x|); a2 is multiplied by z, so it matters less as
        // |x| grows.
        return Math.sqrt(0.636619772 / ax) * (Math.cos(xx) * a1 - z * Math.sin(xx) * a2);
    }

    public static double besselJ1(double x)
    {
        double ax = Math.abs(x);
        if (ax < 8.0) {
            double y = x * x;
            // x is a factor of a1, so the small branch keeps J1's odd sign by itself.
            double a1 = x * (72362614232.0 + y * (-7895059235.0 + y * (242396853.1 + y * (-2972611.439 + y * (15704.48260 + y * (-30.16036606))))));
            double a2 = 144725228442.0 + y * (2300535178.0 + y * (18583304.74 + y * (99447.43394 + y * (376.9991397 + y))));
            return a1 / a2;
        }
        double z = 8.0 / ax, y = z * z, xx = ax - 2.356194491;
        double a1 = 1.0 + y * (0.183105e-2 + y * (-0.3516396496e-4 + y * (0.2457520174e-5 + y * (-0.240337019e-6))));
        double a2 = 0.04687499995 + y * (-0.2002690873e-3 + y * (0.8449199096e-5 + y * (-0.88228987e-6 + y * 0.105787412e-6)));
        double r = Math.sqrt(0.636619772 / ax) * (Math.cos(xx) * a1 - z * Math.sin(xx) * a2);
        // Only the large branch, built from |x|, needs the sign restored, since J1(-x) = -J1(x).
        return x < 0.0 ? -r : r;
    }

    public static double besselJn(int n, double x)
    {
        // Orders 0 and 1 seed both recurrences below, so they return the direct approximations.
        if (n == 0) return besselJ0(x);
        if (n == 1) return besselJ1(x);
        double ax = Math.abs(x);
        // For n of 2 or more, J_n(0) is 0; the early return also keeps tox = 2 / ax from dividing
        // by zero.
        if (ax == 0.0) return 0.0;
        double result;
        if (ax > n) {
            // upward recurrence is stable here
            double tox = 2.0 / ax, bjm = besselJ0(ax), bj = besselJ1(ax);
            for (int j = 1; j < n; j++) {
                // J_{j+1} = (2j / x) J_j - J_{j-1}; for n = 2 and x = 3 the loop runs once and
                // gives (2/3) J1(3) - J0(3).
                double bjp = j * tox * bj - bjm;
                bjm = bj;
                bj = bjp;
            }
            result = bj;
        } else {
            // Miller's downward recurrence, normalised by J0 + 2 * (J2 + J4 + ...)
            double tox = 2.0 / ax;
            // The starting order m is even and above n, e.g. for n = 2: sqrt(80) truncates to 8,
            // (2 + 8) / 2 = 5, so m = 10.
            int m = 2 * ((n + (int) Math.sqrt(40.0 * n)) / 2);
            boolean even = false;
            // The recurrence starts from the arbitrary pair 0 and 1; the true scale is recovered
            // only at the end, by dividing by sum.
            double bjp = 0.0, sum = 0.0, bj = 1.0, ans = 0.0;
            for (int j = m; j > 0; j--) {
                // The same recurrence run downward: after step j, bj holds an unscaled J_{j-1} and
                // bjp holds J_j.
                double bjm = j * tox * bj - bjp;
                bjp = bj;
                bj = bjm;
                // Values grow fast as the order falls. Scaling all four running values by 1e-10
                // together avoids overflow and leaves the ratio ans / sum unchanged.
                if (Math.abs(bj) > 1.0e10) {
                    bj *= 1.0e-10;
                    bjp *= 1.0e-10;
                    ans *= 1.0e-10;
                    sum *= 1.0e-10;
                }
                // even is true exactly when j is odd (m is even), so sum collects J_{m-2}, ...,
                // J_2 and finally J_0 at j = 1.
                if (even) sum += bj;
                even = !even;
                // At j = n, bjp is the unscaled J_n; any later rescale shrinks ans along with sum.
                if (j == n) ans = bjp;
            }
            // bj is J_0 here and sum holds it once, so doubling sum and subtracting bj counts J_0
            // once; that total is 1 for true values, and dividing by it normalises ans.
            sum = 2.0 * sum - bj;
            result = ans / sum;
        }
        // J_n(-x) = (-1)^n J_n(x): the result, computed at |x|, is negated only for odd n with
        // negative x.
        return x < 0.0 && (n & 1) == 1 ? -result : result;
    }

    public static double besselY0(double x)
    {
        // Meant for x > 0: at 0 the log term gives -Infinity, and a negative x gives NaN through
        // Math.log.
        if (x < 8.0) {
            double y = x * x;
            double a1 = -2957821389.0 + y * (7062834065.0 + y * (-512359803.6 + y * (10879881.29 + y * (-86327.92757 + y * 228.4622733))));
            double a2 = 40076544269.0 + y * (745249964.8 + y * (7189466.438 + y * (47447.26470 + y * (226.1030244 + y))));
            return a1 / a2 + 0.636619772 * besselJ0(x) * Math.log(x);
        }
        double z = 8.0 / x, y = z * z, xx = x - 0.785398164;
        double a1 = 1.0 + y * (-0.1098628627e-2 + y * (0.2734510407e-4 + y * (-0.2073370639e-5 + y * 0.2093887211e-6)));
        double a2 = -0.1562499995e-1 + y * (0.1430488765e-3 + y * (-0.6911147651e-5 + y * (0.7621095161e-6 + y * (-0.934945152e-7))));
        // Uses the same asymptotic pieces as besselJ0, with sine and cosine swapped and the a2
        // term added rather than subtracted.
        return Math.sqrt(0.636619772 / x) * (Math.sin(xx) * a1 + z * Math.cos(xx) * a2);
    }

    public static double besselY1(double x)
    {
        if (x < 8.0) {
            double y = x * x;
            double a1 = x * (-0.4900604943e13 + y * (0.1275274390e13 + y * (-0.5153438139e11 + y * (0.7349264551e9 + y * (-0.4237922726e7 + y * 0.8511937935e4)))));
            double a2 = 0.2499580570e14 + y * (0.4244419664e12 + y * (0.3733650367e10 + y * (0.2245904002e8 + y * (0.1020426050e6 + y * (0.3549632885e3 + y)))));
            // The -1 / x term drives Y1 toward -Infinity as x nears 0 from above.
            return a1 / a2 + 0.636619772 * (besselJ1(x) * Math.log(x) - 1.0 / x);
        }
        double z = 8.0 / x, y = z * z, xx = x - 2.356194491;
        double a1 = 1.0 + y * (0.183105e-2 + y * (-0.3516396496e-4 + y * (0.2457520174e-5 + y * (-0.240337019e-6))));
        double a2 = 0.04687499995 + y * (-0.2002690873e-3 + y * (0.8449199096e-5 + y * (-0.88228987e-6 + y * 0.105787412e-6)));
        return Math.sqrt(0.636619772 / x) * (Math.sin(xx) * a1 + z * Math.cos(xx) * a2);
    }

    public static double besselYn(int n, double x)
    {
        if (n == 0) return besselY0(x);
        if (n == 1) return besselY1(x);
        // The upward recurrence is stable for Y, so every order of 2 or more is built from Y0 and
        // Y1; n = 2 gives (2 / x) Y1(x) - Y0(x).
        double tox = 2.0 / x, by = besselY1(x), bym = besselY0(x);
        for (int j = 1; j < n; j++) {
            double byp = j * tox * by - bym;
            bym = by;
            by = byp;
        }
        return by;
    }
}
