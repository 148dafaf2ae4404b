package pt.qualevel.ipmaps.tilecache;

import java.util.ArrayList;
import java.util.List;

/**
 * Enum with the available servers to use
 */
public enum TileCacheServer{
    /**
     * Each entry has two mirror URLs and the image extension that is used in cache filenames.
     */
    BASE("http://map7.tileserver.example/cache/visit", "http://map8.tileserver.example/cache/visit", ".png"),
    AERIAL("http://aerial1.tileserver.example/cache/aerial", "http://aerial2.tileserver.example/cache/aerial", ".jpeg"),
    TRAFFIC("http://trafficmap1.tileserver.example/cache/traffic", "http://trafficmap2.tileserver.example/cache/traffic", ".png"),
    DOURO_ALLIANCE("http://mapdouro1.tileserver.example/cache/base", "http://mapdouro2.tileserver.example/cache/base", ".png");

    /** This server primary URL */
    private String mUrl1;

    /** This server secondary URL */
    private String mUrl2;

    /** File extension of the image returned by this server */
    private String mFileExtension;

    /**
     * Constructor of this Server ENUM.
     */
    TileCacheServer(String url1, String url2, String extension){
        this.mUrl1 = url1;
        this.mUrl2 = url2;
        this.mFileExtension = extension;

    }

    /**
     * @return this server primary url
     */
    public String getPrimaryUrl(){
        return this.mUrl1;
    }

    /**
     * @return this sever secondary url
     */
    public String getSecondaryUrl(){
        return this.mUrl2;
    }

    /**
     * @return this server file extension;
     */
    public String getFileExtension(){
        return mFileExtension;
    }

    /**
     * Gets a List with both servers(primary, and secondary) for convenience
     * @return a list with both server's urls
     */
    public List<String> getServerUrls(){
        // A new list is built on every call, with the primary URL first and the secondary second.
        List<String> urls = new ArrayList<String>();
        urls.add(mUrl1);
        urls.add(mUrl2);
        return urls;
    }
}
