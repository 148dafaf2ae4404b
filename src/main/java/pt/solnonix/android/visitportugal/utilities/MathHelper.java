package pt.solnonix.android.visitportugal.utilities;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;

import java.text.DecimalFormat;
import java.util.Random;

import pt.solnonix.android.visitportugal.utilities.app.AndroidApplication;

/**
 * General Math Helper class for multiple uses.
 */
public class MathHelper {

    private MathHelper() {
    }

    /**
     * Easy to use general trigonometric values.
     */
    public static class Trigonometry {
        public static final double PI = Math.PI;
        public static final double HALF_PI = Math.PI / 2;
        public static final double PI_180 = Math.PI / 180;

        private Trigonometry() {
        }
    }

    /**
     * Easy Screen sizing and resolution conversions.
     */
    public static class Screen {

        private Screen() {
        }

        public static int pixelsToDps(int pixels) {
            int dps;
            final float scale = AndroidApplication.getGenericUsageApplicationContext().getResources().getDisplayMetrics().density;
            // Divides by the screen density and rounds to the nearest int through +0.5 and
            // truncation. For example, 200 px at density 2.0 gives 100.
            dps = (int) (pixels / scale + 0.5f);

            return dps;
        }

        /**
         * Performs tablet detection based on the physical diagonal size of the display.
         *
         * @param activity is the activity from witch this method is being called.
         * @return a boolean flag if the class of screens is 7" or over (tablet) or less (smartphone).
         */
        public static boolean isTablet(Activity activity) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            // Uses the physical xdpi and ydpi, so the results are physical inches. For example,
            // 1080x1920 at 480 dpi gives 2.25 x 4 in and a diagonal of about 4.59 in.
            float widthInInches = width / metrics.xdpi;
            float heightInInches = height / metrics.ydpi;

            double sizeDiagonalInInches = Math.sqrt(widthInInches * widthInInches + heightInInches * heightInInches);
            // A diagonal of exactly 7.0 in counts as a tablet.
            return sizeDiagonalInInches >= 7d;
        }

        /**
         * This is the same computation as isTablet, returning the diagonal itself.
         */
        public static double getSizeOnInches(Activity activity) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            float widthInInches = width / metrics.xdpi;
            float heightInInches = height / metrics.ydpi;

            double sizeDiagonalInInches = Math.sqrt(widthInInches * widthInInches + heightInInches * heightInInches);

            return sizeDiagonalInInches;
        }
    }

    /**
     * Easy to use Android Compass Polar or Mercator Projection conversions and related calculations.
     */
    public static class Compass {
        private static final float r_major = 6378137.000f;
        private static final float LON_M_PER_DEGREE = 6378137.000f;
        private static final float MERCATOR_TEMP = 0.0f;
        private static final float temp = 1.0f;
        /**
         * ECCENT is 0 here, so the ellipsoid terms below reduce to the sphere: pow(..., 0) is 1.
         */
        private static final double ECCENT = Math.sqrt(MERCATOR_TEMP / temp);

        private Compass() {
        }

        /**
         * Converts distances below 1000 meters to a meters representation and anything else into kilometers.
         *
         * @param distance         is the distance in meters to be converted to the best String representation.
         * @param useFloatingPoint whether the result is shown with two decimal places.
         * @return a {@link java.lang.String} converted and formatted object to be shown to the user.
         */
        public static String getBestStringForDistance(double distance, boolean useFloatingPoint) {
            DecimalFormat df;
            if (useFloatingPoint)
                df = new DecimalFormat("##.00");
            else
                df = new DecimalFormat("##");
            // 1000 m and above are shown in km. For example, 1500 with two decimals gives "1.50
            // km".
            return (distance >= 1000) ?
                    df.format(distance / 1000) + " km" :
                    df.format(distance) + " m";
        }

        /**
         * Converts decimal coordinates in WGS coordinate vector (latitude and longitude) to Mercator points.
         *
         * @param lat latitude in WGS coordinate system.
         * @param lon longitude in WGS coordinate system.
         * @return a Mercator converted vector of positions.
         */
        public static double[] convertWGS84ToMercator(double lat, double lon) {
            double[] mercatorCoordinates = new double[2];
            double x = r_major * Math.toRadians(lon);

            // Latitude is clamped to ±89.5 because log(tan) diverges at the poles.
            lat = lat > 89.5 ? 89.5 : lat;
            lat = lat < -89.5 ? -89.5 : lat;
            double temp = ECCENT * Math.sin(Math.toRadians(lat));
            double phi = Math.toRadians(lat);

            double ts = Math.tan(.5 * (Math.PI / 2 - phi))
                    / Math.pow((1.0 - temp) / (1.0 + temp), .5 * ECCENT);
            // y passes through a float, which keeps only about 7 significant digits.
            float y = (float) (MERCATOR_TEMP - r_major * Math.log(ts));
            mercatorCoordinates[0] = x;
            mercatorCoordinates[1] = y;
            return mercatorCoordinates;
        }

        /**
         * Converts a mercator Polar coordinates to real GPS Coordinates.
         *
         * @param xpos a polar x position in mercator.
         * @param ypos a polar y position in mercator.
         * @return a double vector containing latitude and longitude. [0] is longitude [1] is latitude.
         */
        public static double[] convertMercatorToWGS84(double xpos, double ypos) {
            double[] latlon = new double[2];

            // originShift is pi * 6378137, about 20037508.34 m, half the equator. Dividing by it
            // and multiplying by 180 maps ±originShift to ±180 degrees.
            double originShift = 2 * Math.PI * 6378137 / 2.0;
            latlon[1] = (ypos / originShift) * 180.0;
            latlon[0] = (xpos / originShift) * 180.0;

            latlon[1] = 180 / Math.PI
                    * (2 * Math.atan(Math.exp(latlon[1] * (Math.PI / 180)))
                    - Math.PI / 2);

            return latlon;
        }
    }

    /**
     * Simple mathematical operations performed in windy situations.
     */
    public static class Basic {
        private Basic() {
        }

        /**
         * Algorithm responsible for rounding a value up to the nearest multiple of the target given.
         *
         * @param valueToRound  is a value to be rounded to the nearest desired target.
         * @param targetNearest is the multiple value the given value will round to.
         * @return a rounded up number.
         */
        public static int roundUptoNearestMultipleOfValue(double valueToRound, int targetNearest) {
            // For example, (37, 5) gives 40, and an exact multiple such as (40, 5) stays 40.
            return (int) (Math.ceil(valueToRound / targetNearest) * targetNearest);
        }

        /**
         * Gets the unit value (or vector) of the given input.
         *
         * @param uValue any value.
         * @return 1 if the input is positive or -1 if negative.
         */
        public static double normalize(double uValue) {
            return uValue != 0 ? uValue / Math.abs(uValue) : uValue / Math.abs(uValue) + 0.1f;
        }

        /**
         * Retrieves the Greatest Common Divisor (GCD) of two integers.
         *
         * @param a any integer.
         * @param b any integer.
         * @return the Greatest Common Divisor of the two integer given (a, b).
         */
        public static int greatestCommonDivisor(int a, int b) {
            // This is Euclid's algorithm. For example, (12, 18) gives 6, and (a, 0) returns a.
            return b != 0 ? greatestCommonDivisor(b, a % b) : a;
        }

        /**
         * Retrieves the Least Common Multiple (LCM) of two integers.
         *
         * @param a any integer.
         * @param b any integer.
         * @return the Least Common Multiple of the two integer given (a, b).
         */
        public static int leastCommonMultiple(int a, int b) {
            // For example, (4, 6) gives 24 / 2 = 12.
            return Math.abs(a * b) / greatestCommonDivisor(a, b);
        }
    }

    /**
     * Various types of Easing methods.
     */
    public static class Animator {

        private Animator() {
        }

        public static int stepsForAnimation(final int durationMilliSeconds) {
            // Uses 16 ms per frame. The integer division truncates, so 100 ms gives 6 steps; any
            // duration of 0 or less gives 1.
            return durationMilliSeconds <= 0 ? 1 : Math.round(durationMilliSeconds / 16);
        }

        public static class CircularEasing {
            private CircularEasing() {
            }

            /**
             * Method allowing the ease in of an object from 0 to change and a given duration.
             *
             * @param t the curret time (or frame count or whatever ticker the object entering the screen has).
             * @param b the starting value.
             * @param c the amount of change of the value (usually the destination would do).
             * @param d the duration value. Along with the t value this will be used to calculate the scale factor.
             * @return the current, eased, value of b (start).
             */
            @SuppressWarnings("SuspiciousNameCombination")
            public static double easeInCirc(double t, double b, double c, double d) {
                // t becomes progress in 0..1, and the result runs from b up to b + c.
                t /= d;
                return -c * (Math.sqrt(1 - t * t) - 1) + b;
            }

            /**
             * Method allowing the ease out of an object from 0 to change and a given duration.
             *
             * @param t the curret time (or frame count or whatever ticker the object entering the screen has).
             * @param b the starting value.
             * @param c the amount of change of the value (usually the destination would do).
             * @param d the duration value. Along with the t value this will be used to calculate the scale factor.
             * @return the current, eased, value of b (start).
             */
            @SuppressWarnings("SuspiciousNameCombination")
            public static double easeOutCirc(double t, double b, double c, double d) {
                // t is shifted to -1..0 so the curve starts fast and ends at b + c.
                t = t / d - 1;
                return c * Math.sqrt(1 - t * t) + b;
            }
        }

        public static class SimpleLinear {
            private SimpleLinear() {
            }

            /**
             * Method allowing for the linear animation of an object from 0 to change and a given duration.
             *
             * @param t the curret time (or frame count or whatever ticker the object has).
             * @param b the starting value.
             * @param c the amount of change of the value (usually the destination would do).
             * @param d the duration value. Along with the t value this will be used to calculate the scale factor.
             * @return the current, interpolated, value of b (start).
             */
            @SuppressWarnings("SuspiciousNameCombination")
            public static double linearTween(double t, double b, double c, double d) {
                // At t = 0 this returns b, and at t = d it returns b + c.
                return c * t / d + b;
            }
        }

        public static class BackEasing {
            // These are the default values.
            private static final double DEFAULT_OVERSHOOT = 1.70158;

            private BackEasing() {
            }

            /**
             * Method allowing for the ease in of an object from 0 to change and a given duration
             * and an overshoot parameter.
             *
             * @param t the curret time (or frame count or whatever ticker the object has).
             * @param b the starting value.
             * @param c the amount of change of the value (usually the destination would do).
             * @param d the duration value. Along with the t value this will be used to calculate the scale factor.
             * @param s the overshootFactor parameter.
             */
            @SuppressWarnings("SuspiciousNameCombination")
            public static double easeInBack(double t, double b, double c, double d, double s) {
                if (!(s >= 0)) { // negative or NaN overshoot falls back to the default
                    s = DEFAULT_OVERSHOOT;
                }
                // d is reused to hold the progress t / d.
                d = t / d;
                return c * d * d * ((s + 1) * d - s) + b;

            }

            /**
             * Method allowing for the ease in of an object from 0 to change and a given duration
             * using the default overshoot.
             *
             * @param t the curret time (or frame count or whatever ticker the object has).
             * @param b the starting value.
             * @param c the amount of change of the value (usually the destination would do).
             * @param d the duration value. Along with the t value this will be used to calculate the scale factor.
             */
            public static double easeInBack(double t, double b, double c, double d) {
                // This uses the default overshoot of 1.70158.
                return easeInBack(t, b, c, d, DEFAULT_OVERSHOOT);
            }

            /**
             * Method allowing for the ease out of an object from 0 to change and a given duration
             * and an overshoot parameter.
             *
             * @param t the curret time (or frame count or whatever ticker the object has).
             * @param b the starting value.
             * @param c the amount of change of the value (usually the destination would do).
             * @param d the duration value. Along with the t value this will be used to calculate the scale factor.
             * @param s the overshootFactor parameter.
             */
            @SuppressWarnings("SuspiciousNameCombination")
            public static double easeOutBack(double t, double b, double c, double d, double s) {
                if (!(s >= 0)) { // negative or NaN overshoot falls back to the default
                    s = DEFAULT_OVERSHOOT;
                }
                // t is shifted to -1..0. At t = d the result is exactly b + c, after overshooting
                // past it.
                t = t / d - 1;
                return c * (t * t * ((s + 1) * t + s) + 1) + b;
            }

            /**
             * Method allowing for the ease out of an object from 0 to change and a given duration
             * using the default overshoot.
             *
             * @param t the curret time (or frame count or whatever ticker the object has).
             * @param b the starting value.
             * @param c the amount of change of the value (usually the destination would do).
             * @param d the duration value. Along with the t value this will be used to calculate the scale factor.
             */
            public static double easeOutBack(double t, double b, double c, double d) {
                // This uses the default overshoot of 1.70158.
                return easeOutBack(t, b, c, d, DEFAULT_OVERSHOOT);
            }
        }
    }

    /**
     * Available methods for time transformations.
     */
    public static class HourGlass {

        private HourGlass() {
        }

        public static long millisecondsToSeconds(float milliSeconds) {
            // The cast happens before the division, so the result truncates: 1999 gives 1.
            return (long) milliSeconds / 1000L; // (1000L = 1 second in milliseconds)
        }

        public static long millisecondsToMinutes(float milliSeconds) {
            // This truncates to whole minutes; 119999 ms gives 1.
            return (long) milliSeconds / 1000L / 60L; // (60L = 1 minute in seconds)
        }

        public static long millisecondsToHours(float milliSeconds) {
            return (long) milliSeconds / 1000L / 60L / 60L; // (60L = one hour in minutes)
        }

        public static long secondsToMilliseconds(float seconds) {
            // The cast happens after the multiplication, so fractions are kept: 60.0f gives
            // 60000, and 1.5f gives 1500.
            return (long) (seconds * 1000L); // (1000L = 1 second in milliseconds)
        }

        public static long minutesToMilliseconds(float minutes) {
            // The fraction is kept: 5.0f gives 300000, and 0.5f gives 30000.
            return (long) (minutes * 1000L * 60L); // (60L = 1 minute in seconds)
        }

        public static long hoursToMilliseconds(float hours) {
            return (long) (hours * 1000L * 60L * 60L); // (60L = one hour in minutes)
        }
    }

    /**
     * A class responsible for providing general utilities for generation of random numbers.
     */
    public static class Randomizer {

        // Generic Random algorithms handler.
        private static Random mRandomNumberGenerator;

        private Randomizer() {
        }

        public static double getRandomValueInInterval(double aStart, double aEnd) {
            if (aStart > aEnd) {
                throw new IllegalArgumentException("Start cannot exceed End.");
            }
            // get the range
            double range = aEnd - aStart;

            // compute a fraction of the range, 0 <= frac < range
            mRandomNumberGenerator = new Random();
            // nextFloat is in [0, 1), so the result lies in [aStart, aEnd). Equal bounds return
            // aStart.
            double fraction = range * mRandomNumberGenerator.nextFloat();

            return fraction + aStart;
        }

        public static float getGaussianValue(float aMean, float aVariance) {
            mRandomNumberGenerator = new Random();
            // The standard normal sample is multiplied by the standard deviation, the square root
            // of aVariance.
            return (float) (aMean + mRandomNumberGenerator.nextGaussian() * Math.sqrt(aVariance));
        }

    }

}
