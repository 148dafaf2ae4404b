/*
 * Checks that ISO 8601 date-times with a Z, a positive offset or a negative offset all give the
 * same instant. It also checks that a time span yields its start, and that a date with no time or
 * zone is refused.
 */
package pt.solnonix.android.visitportugal.utilities.validators;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.ParseException;

/**
 * ISO 8601 date-times as JSONParsingValidator reads them.
 */
public class ISO8601DateParserTest {

    /**
     * The instant in epoch milliseconds, at 10:15 UTC on the day the strings below use.
     */
    private static final long MARCH_5_2014_1015_UTC = 1394014500000L;

    @Test
    public void readsUtcAndOffsetsAndTheStartOfASpan() throws ParseException {
        assertEquals(MARCH_5_2014_1015_UTC, ISO8601DateParser.parse("2014-03-05T10:15:00Z").getTime());
        // 11:15 at +01:00 is one hour ahead of UTC, so it is 10:15Z. Likewise 07:15 at -03:00 plus
        // three hours is 10:15Z.
        assertEquals(MARCH_5_2014_1015_UTC, ISO8601DateParser.parse("2014-03-05T11:15:00+01:00").getTime());
        assertEquals(MARCH_5_2014_1015_UTC, ISO8601DateParser.parse("2014-03-05T07:15:00-03:00").getTime());
        // Only the part before the slash is used. The span's end, one day later, does not change
        // the result.
        assertEquals(MARCH_5_2014_1015_UTC,
                ISO8601DateParser.parseWithTimeSpan("2014-03-05T10:15:00Z/2014-03-06T10:15:00Z").getTime());
    }

    @Test(expected = ParseException.class)
    public void aDateWithoutTimeOrZoneIsRefused() throws ParseException {
        ISO8601DateParser.parse("2014-03-05");
    }
}
