/*
 * Reads optional typed fields from an org.json JSONObject, returning null instead of throwing when
 * a field is absent or cannot be converted. Each getter wraps the matching JSONObject accessor and
 * swallows JSONException. The date getter passes the raw string to ISO8601DateParser.
 */
package pt.solnonix.android.visitportugal.utilities.validators;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONParsingValidator {

    private JSONParsingValidator() {

    }

    public static String getStringIfNotNull(JSONObject properties, String fieldName) {

        String value = null;

        try {

            value = properties.getString(fieldName);

            // A JSON null can come back from getString as the text "null", so that text and blank
            // or whitespace-only strings are all treated as missing.
            if (value.contentEquals("null")) {
                value = null;
            } else if (value.trim().contentEquals("")) {
                value = null;
            }

        } catch (JSONException ignored) {

        }

        return value;
    }

    public static Integer getIntIfNotNull(JSONObject properties, String fieldName) {

        Integer value = null;

        try {

            // getInt coerces numeric strings and truncates doubles, so "7" and 7.9 both give 7.
            value = properties.getInt(fieldName);

        } catch (JSONException ignored) {

        }

        return value;
    }

    public static Double getDoubleIfNotNull(JSONObject properties, String fieldName) {

        Double value = null;

        try {

            value = properties.getDouble(fieldName);

        } catch (JSONException ignored) {

        }

        return value;
    }

    public static Boolean getBooleanIfNotNull(JSONObject properties, String fieldName) {

        Boolean value = null;

        try {

            value = properties.getBoolean(fieldName);

        } catch (JSONException ignored) {

        }

        return value;
    }

    public static Date getDateIfNotNull(JSONObject properties, String fieldName, Boolean isDateSliderData) {

        String dataString = null;
        Date date = null;

        try {
            dataString = properties.getString(fieldName);
        } catch (JSONException e) {
            e.printStackTrace();
            return date;
        }

        try {

            // A null isDateSliderData throws NullPointerException on unboxing; true selects the
            // time-span parser.
            if (isDateSliderData) {
                date = ISO8601DateParser.parseWithTimeSpan(dataString);
            } else {
                date = ISO8601DateParser.parse(dataString);
            }

        } catch (ParseException e) {

            // A malformed string leaves date null, the same result as a missing field.
            e.printStackTrace();

        }

        return date;
    }
}
