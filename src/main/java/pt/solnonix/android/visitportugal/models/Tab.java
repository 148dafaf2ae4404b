package pt.solnonix.android.visitportugal.models;

/**
 * One extra detail tab of a point of interest: its name (key) and HTML content (value).
 */
public class Tab {

    private String key;
    private String value;

    public Tab() {
    }

    public Tab(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
