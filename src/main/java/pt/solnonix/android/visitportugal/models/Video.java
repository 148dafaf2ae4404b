package pt.solnonix.android.visitportugal.models;

/**
 * A video of a point of interest: its file id, thumbnail URL and video URL, as received.
 */
public class Video {

    private String fid;
    private String thumbnail;
    private String url;

    public Video(String fid, String thumbnail, String url) {
        this.fid = fid;
        this.thumbnail = thumbnail;
        this.url = url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getUrl() {
        return url;
    }
}
