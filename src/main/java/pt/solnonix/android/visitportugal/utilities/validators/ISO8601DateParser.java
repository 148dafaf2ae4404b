package pt.solnonix.android.visitportugal.utilities.validators;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parses ISO 8601 date-times with a zone, such as "2014-03-05T10:15:30Z" or
 * "2014-03-05T10:15:30+01:00".
 */
public class ISO8601DateParser {

    private ISO8601DateParser() {

    }

    public static Date parse(String input) throws ParseException {
        // "Z" and "+hh:mm" become the "+hhmm" form that the pattern letter Z reads.
        String rfc822 = input.endsWith("Z")
                ? input.substring(0, input.length() - 1) + "+0000"
                : input.replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(rfc822);
    }

    /**
     * Parses a time span given as "start/end" and returns its start; a single date-time is parsed
     * as it is.
     */
    public static Date parseWithTimeSpan(String input) throws ParseException {
        return parse(input.split("/")[0]);
    }
}
