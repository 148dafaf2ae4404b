package pt.qualevel.ipmaps.utilities;

import java.text.DecimalFormat;
import java.util.Random;

/**
 * Collection of useful methods and classes related to mathematics.
 *
 */
public class MathHelper {

    private MathHelper(){
        //Hide the public constructor
    }

    /**
     * Contains some useful helper methods to handle and work with time, mainly concerning
     * conversions between milliseconds, seconds, minutes and hours.
     */
    public static class HourGlass{

        private HourGlass(){
            //Hide public constructor
        }

        public static long millisecondsToSeconds(float milliseconds){
            // The value is cast to long before dividing, so the fraction is dropped first.
            // Example: 2999.9 becomes 2999, which gives 2.
            return (long)milliseconds / 1000;
        }

        public static long millisecondsToMinutes(float milliseconds){
            return (long)milliseconds / 1000 / 60;
        }

        public static long millisecondsToHours(float milliseconds){
            return (long)milliseconds / 1000 / 60 / 60;
        }

        public static long secondsToMilliseconds(float seconds){
            // The cast happens before multiplying, so only whole seconds count. Example: 1.5 gives
            // 1000.
            return (long)seconds * 1000;
        }

        public static long minutesToMilliseconds(float minutes){
            return (long)minutes * 1000 * 60;
        }

        public static long hoursToMilliseconds(float hours){
            return (long)hours * 1000 * 60 * 60;
        }
    }

    /**
     * Class that wraps all basic maths formulas.
     */
    public static class Basic{

        /**
         * Hide the public constructor
         */
        private Basic(){
        }

        public static double normalize(double x){
            if(x != 0f){
                return x / Math.abs(x);
            } else {
                return x + 0.1f;
            }
        }

        /**
         * Rounds up a given value, to the nearest multiple of a given value
         * @param valueToRound a given value to round up
         * @param aMultipleOf a give value, for which we wish to get the nearest multiple
         * @return a greater or equal value corresponding to the nearest multiple of the given value
         * called aMultipleOf
         */
        public static int roundUptoNearestMultipleOfValue(double valueToRound, int aMultipleOf){
            // Example: 13 rounded to a multiple of 5 is 15. An exact multiple stays the same, and
            // aMultipleOf must not be zero.
            return (int)(Math.ceil(valueToRound / aMultipleOf) * aMultipleOf);
        }

        /**
         *  Uses Euclid's Algorithm, recursively replacing the pair (a, b)
         *  by (b, a % b) until b is zero. The Greatest Common Divisor (GCD)
         *  is used to get the Lowest Common Multiple (LCM)
         *  @param a number to work with
         *  @param b number to work with
         *  @return the Greatest Common Divisor of the two given numbers
         */
        public static int greatestCommonDivisor(int a, int b){
            // Example: (12, 18) goes to (18, 12), then (12, 6), then (6, 0), which gives 6.
            return (b != 0 ? greatestCommonDivisor(b,a%b): a);
        }

        /**
         * The Least Common Multiple of both a and b is basically
         * |a x b| / GCD. Where the Greatest Common Divisor
         * is GCD.
         *
         * @param a number to work with
         * @param b number to work with
         * @return the Least Common Multiple of both numbers.
         */
        public static int leastCommonMultiple(int a, int b){
            // Example: 12 * 18 / 6 = 36. The product is computed in int before dividing.
            return   Math.abs(a * b) / greatestCommonDivisor(a,b);
        }

    }

    /**
     * Class with mostly static methods with the concern
     * to compute geographical distances, and convert them
     * correctly to screen coordinants (pixels/meters).
     *
     */
    public static class Compass{

		/* WGS84 Constants */
        private static final float temp = 1.0f;
        private static final float r_major =  6378137; // equatorial Radius, WGS84
        private static final float LON_M_PER_DEGREE = r_major;
        private static final double ECCENT = Math.sqrt(0.0);
        private static final float MERCATOR_TEMP = 0.0f;

        private Compass(){
            // Hide public constructor
        }

        /**
         * Gets a String representing a distance, in meters or kilometers.
         * @param distanceInMeters the distance in meters
         * @param isNavigation whether to format with two decimal places
         * @return if less than 1000 the value is given in meters otherwise its given in kms
         */
        public static String getBestStringForDistance(double distanceInMeters, boolean isNavigation){

            DecimalFormat df;

            // With "##.00" there are always two decimals, so 1500 gives "1.50 km". With "##" the
            // value is rounded half-even, so 1500 gives "2 km" and 850 gives "850 m".
            if(isNavigation){
                df = new DecimalFormat("##.00");
            }else {
                df = new DecimalFormat("##");
            }
            // From exactly 1000 meters up, the result is shown in kilometers.
            if(distanceInMeters >= 1000){
                return df.format(distanceInMeters/1000) + " km";
            } else {
                return df.format(distanceInMeters) + " m";
            }
        }

        /**
         * Converts a WGS84 point to Mercator coordinates.
         * Latitude is clamped to [-89.5, 89.5].
         * @param lat Latitude of the point
         * @param lon Longitude of the point
         * @return the Mercator coordinates as {x, y}
         */
        public static double[] convertWGS84ToMercator(double lat, double lon) {
            double[] result = new double[2];
            result[0] = Math.toRadians(lon) * r_major;
            // Clamping keeps the tan/log finite, because at ±90° y would go to infinity.
            lat = (lat > 89.5) ? 89.5 : lat;
            lat = (lat < -89.5) ? -89.5 : lat;
            double phi = Math.toRadians(lat);
            double sinphi = Math.sin(phi);
            double con = Compass.ECCENT * sinphi;
            double com = .5 * Compass.ECCENT;
            con = Math.pow(((1.0 - con) / (1.0 + con)), com);
            // With ECCENT at zero, con is 1 and this reduces to the spherical formula, y =
            // R·ln(tan(π/4 + φ/2)).
            result[1] = (float) (0.0f - r_major * Math
                    .log(Math.tan(.5 * (Trigonometry.HALF_PI - phi)) / con));
            return result;
        }

        /**
         * Converts Mercator coordinates to WGS84.
         * @param latitude the Mercator y coordinate
         * @param longitude the Mercator x coordinate
         * @return the WGS84 coordinates as {longitude, latitude}
         */
        public static double[] convertMercatorToWGS84(double latitude, double longitude){
            double[] latlon = new double[2];
            // This is half the equator length for radius 6378137, which maps to ±180°.
            double originShift = 20037508.342789244;

            latlon[1] = ( latitude / originShift ) * 180.0f;
            latlon[0] = ( longitude / originShift ) * 180.0f;

            // Inverse spherical Mercator. Example: y equal to originShift gives about 85.05°.
            latlon[1] = 180.0f / Trigonometry.PI * (2 * Math.atan( Math.exp( latlon[1] * Trigonometry.PI_180 )) - Trigonometry.HALF_PI);

            // The order is {longitude, latitude}, which is the reverse of the parameter order.
            return new double[]{latlon[0], latlon[1]};
        }
    }

    /**
     * Math class to handle trigonometric functions
     *
     */
    public static class Trigonometry{

        private Trigonometry(){
            // Hide the public constructor
        }

        public static final double PI =  3.14159265358979323846264338327950288419716939937510;

        public static final double PI_180 = 0.01745329251994329576923690768488612713442871888541725456097;

        public static final double HALF_PI = 1.5707963267948966;

    }

    /**
     * Static random class.
     *
     */
    public static class Randomizer{

        private static Random mRandomNumberGenerator;

        private Randomizer(){
            // Hide the public constructor
        }

        /**
         * Gets a random double in a given interval [a1,a2[
         * @param aStart start of interval
         * @param aEnd end of interval
         * @return a random double in a given interval [a1,a2[
         */
         public static double getRandomValueInInterval(double aStart, double aEnd){
            if (aStart > aEnd) {
              throw new IllegalArgumentException("Start cannot exceed End.");
            }

            // A new generator is made on every call. The result lies in [aStart, aEnd), and equal
            // bounds return aStart.
            mRandomNumberGenerator = new Random();
            // compute a fraction of the range, 0 <= frac < range
            double fraction = mRandomNumberGenerator.nextFloat() * (aEnd - aStart);

            // add to lower range end to get random number
            return fraction + aStart;
         }

        /**
         * Gets a random float with a Gaussian (normal) distribution on the scale of aVariance
         * and with the particular value of aMean.
         *
         * It uses the method nextGaussian() of the Java Random class to get the randomness.
         * @param aMean mean
         * @param aVariance Variance
         * @return a random float with a Gaussian (normal) distribution on the scale of aVariance
         * and with the particular value of aMean.
         */
        public static float getGaussianValue(float aMean, float aVariance){
            mRandomNumberGenerator = new Random();
            // aVariance scales the standard normal value directly, so it acts as a standard
            // deviation.
            return (float)(aMean + mRandomNumberGenerator.nextGaussian() * aVariance);
        }
    }

    /**
     * Contains several interpolation equations.
     * <p/>
     * <b>Inputs:</b>
     * <ul>
     * <li> elapsed time </li>
     * <li> starting value </li>
     * <li> change in value </li>
     * <li> duration </li>
     * </ul>
     *
     */
    public static class Animator {

        private Animator() {
           // Hide public constructor
        }

        /**
         * @param aAnimationDuration the duration of the Animation in milliseconds
         * @return the number of 16 millisecond steps in the animation, at least 1
         */
        public static int stepsForAnimation(int aAnimationDuration){
            // Integer division truncates before the rounding. Example: 100 ms gives 6 steps.
            // Durations under 16 ms are forced to 1.
            return (aAnimationDuration < 16 ? 1 : Math.round(aAnimationDuration / 16));
        }

        /**
         * Contains several interpolation equations with easing back property.
         *
         *
         */
        public static class BackEasing {

            /**
             * Default overshoot parameter
             */
            private static final double DEFAULT_OVERSHOOT = 1.70158;

            private BackEasing(){
                // Hide the public constructor
            }

            /**
             * Ease In.
             *
             * @param t          time passed
             * @param b          starting value
             * @param c          change to apply
             * @param d          total duration
             * @param s          how much to overshoot (1.70158 is default)
             * @return the new interpolated value
             */
            public static double easeInBack(double t, double b, double c, double d, double s) {
                // A negative or NaN overshoot falls back to the default.
                if(!(s >= 0)){
                    s = DEFAULT_OVERSHOOT;
                }
                // At t=0 the result is b and at t=d it is b+c. In between, the value first dips
                // below b.
                return c * (t /= d) * t * ((s + 1) * t - s) + b;
            }

            public static double easeInBack(double t, double b, double c, double d) {
                return easeInBack(t, b, c, d, DEFAULT_OVERSHOOT);
            }

            /**
             * Ease Out.
             *
             * @param t          time passed
             * @param b          starting value
             * @param c          change to apply
             * @param d          total duration
             * @param s          how much to overshoot (1.70158 is default)
             * @return the new interpolated value
             */
            public static double easeOutBack(double t, double b, double c, double d, double s) {
                if(!(s >= 0)){
                    s = DEFAULT_OVERSHOOT;
                }
                // At t=0 the result is b and at t=d it is b+c. Near the end, the value overshoots
                // past b+c and then settles.
                return c * ((t = t / d - 1) * t * ((s + 1) * t + s) + 1) + b;
            }

            public static double easeOutBack(double t, double b, double c, double d) {
                return easeOutBack(t, b, c, d, DEFAULT_OVERSHOOT);
            }
        }

        /**
         * Defines a simple linear animation ease in or ease out
         *
         */
        public static class SimpleLinear{

            private SimpleLinear(){
                // Hide the public constructor
            }

            /**
             * Ease In Linear.
             *
             * @param aElapsedTime    from start of the Animation
             * @param aStartingValue the value to start from
             * @param aEndingValue   the change in value
             * @param aDuration      how long the animation should take
             * @return a point in between
             */
            public static double linearTween(double aElapsedTime, double aStartingValue,
            		double aEndingValue, double aDuration){
                // At the end, aEndingValue is treated as the change that is added to the start
                // value, not as the target.
                return aEndingValue * aElapsedTime / aDuration + aStartingValue;
            }
        }

        /**
         * Defines circular animations ease in and ease out features.
         *
         */
        public static  class CircularEasing{

            private CircularEasing(){
                // Hide public constructor
            }

            /**
             * Ease In Circular mode
             *
             * @param aElapsedTime    from start of the Animation
             * @param aStartingValue the value to start from
             * @param aEndingValue   the change in value
             * @param aDuration      how long the animation should take
             * @return a point in between
             */
            public static double easeInCirc(double aElapsedTime, double aStartingValue,
            		double aEndingValue, double aDuration){
                // At t=0 the result is b and at t=d it is b+c. Elapsed time past the duration
                // makes the square root NaN.
                return -aEndingValue * (Math.sqrt(1 - (aElapsedTime /= aDuration) * aElapsedTime) - 1) + aStartingValue;
            }

            /**
             * Ease Out Circular mode
             *
             * @param aElapsedTime    from start of the Animation
             * @param aStartingValue the value to start from
             * @param aEndingValue   the change in value
             * @param aDuration      how long the animation should take
             * @return a point in between
             */
            public static double easeOutCirc(double aElapsedTime, double aStartingValue,
            		double aEndingValue, double aDuration){
                // t is shifted to run from -1 to 0, so the curve rises fast at first and flattens
                // toward b+c.
                return aEndingValue * Math.sqrt(1 - (aElapsedTime = aElapsedTime / aDuration - 1) * aElapsedTime) + aStartingValue;
            }

        }
    }
}
