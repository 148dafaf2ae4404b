/*
 * A 2D float vector for FreePath's line simplification; minus and times return new instances,
 * leaving both operands unchanged.
 */
package pt.qualevel.ipmaps.layers.freedrawlayer;

public class Tuple2f {

        public float x = 0f;
        public float y = 0f;

        public Tuple2f (float x, float y) {
            this.x = x;
            this.y = y;
        }

        /**
         * Value separator must be :
         */
        public Tuple2f (String token) {
            // Expects "x:y", the format toString writes, e.g. "1.5:2" gives x 1.5, y 2.0; a token
            // without a colon throws ArrayIndexOutOfBoundsException.
            String[] coords = token.split(":");
            x = Float.valueOf(coords[0]).floatValue();
            y = Float.valueOf(coords[1]).floatValue();
        }

        @Override
        public String toString () {
            return x + ":" + y;
        }

        /**
         * Skips the square root; (0,0) to (3,4) gives 25.
         */
        public float distanceSquared (Tuple2f other) {
            return (this.x - other.x) * (this.x - other.x) + (this.y - other.y) * (this.y - other.y);
        }

        public Tuple2f minus (Tuple2f a) {
            return new Tuple2f (this.x - a.x, this.y - a.y);
        }

        public float dot (Tuple2f a) {
            return this.x * a.x + this.y * a.y;
        }

        public Tuple2f times (float a) {
            return new Tuple2f (this.x * a, this.y * a);
        }

    }
