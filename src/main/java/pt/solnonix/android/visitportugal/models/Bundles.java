/*
 * Holds, as plain strings, a URL and size information for a bundle and, in a parallel set of four
 * fields, the same for its media. Values are stored and returned exactly as given; nothing parses
 * a size, checks a URL or keeps the kilobyte figures consistent with the size and unit fields.
 * Objects are filled either through the eight-argument constructor or through the no-argument
 * constructor followed by setters.
 */
package pt.solnonix.android.visitportugal.models;

public class Bundles {

    private String bundle_url;
    private String bundle_size;
    private String bundle_size_unit;
    /**
     * A separate string from bundle_size and bundle_size_unit; setting one never updates the
     * others, so a caller writing a new size must set all three itself.
     */
    private String bundle_size_kb;

    private String bundle_media_url;
    private String bundle_media_size;
    private String bundle_media_size_unit;
    private String bundle_media_size_kb;

    /**
     * Leaves all eight fields null, so every getter returns null until its setter has run.
     */
    public Bundles() {
    }

    /**
     * All eight parameters are Strings, so passing them out of order still compiles; the order is
     * the bundle's url, size, unit and kb, then the same four for the media.
     */
    public Bundles(String bundle_url, String bundle_size, String bundle_size_unit, String bundle_size_kb, String bundle_media_url, String bundle_media_size, String bundle_media_size_unit, String bundle_media_size_kb) {
        this.bundle_url = bundle_url;
        this.bundle_size = bundle_size;
        this.bundle_size_unit = bundle_size_unit;
        this.bundle_size_kb = bundle_size_kb;
        this.bundle_media_url = bundle_media_url;
        this.bundle_media_size = bundle_media_size;
        this.bundle_media_size_unit = bundle_media_size_unit;
        this.bundle_media_size_kb = bundle_media_size_kb;
    }

    public String getBundle_url() {
        return bundle_url;
    }

    public String getBundle_size() {
        return bundle_size;
    }

    public String getBundle_size_unit() {
        return bundle_size_unit;
    }

    public String getBundle_size_kb() {
        return bundle_size_kb;
    }

    public String getBundle_media_url() {
        return bundle_media_url;
    }

    public String getBundle_media_size() {
        return bundle_media_size;
    }

    public String getBundle_media_size_unit() {
        return bundle_media_size_unit;
    }

    public String getBundle_media_size_kb() {
        return bundle_media_size_kb;
    }

    public void setBundle_url(String bundle_url) {
        this.bundle_url = bundle_url;
    }

    public void setBundle_size(String bundle_size) {
        this.bundle_size = bundle_size;
    }

    public void setBundle_size_unit(String bundle_size_unit) {
        this.bundle_size_unit = bundle_size_unit;
    }

    public void setBundle_size_kb(String bundle_size_kb) {
        this.bundle_size_kb = bundle_size_kb;
    }

    public void setBundle_media_url(String bundle_media_url) {
        this.bundle_media_url = bundle_media_url;
    }

    public void setBundle_media_size(String bundle_media_size) {
        this.bundle_media_size = bundle_media_size;
    }

    public void setBundle_media_size_unit(String bundle_media_size_unit) {
        this.bundle_media_size_unit = bundle_media_size_unit;
    }

    public void setBundle_media_size_kb(String bundle_media_size_kb) {
        this.bundle_media_size_kb = bundle_media_size_kb;
    }
}
