package app.photo;

/**
 * An org photo on the file service: the file name, its kind (THUMB, PROFILE or BACKGROUND) and
 * the file service URL it is fetched from. PhotoModelLoader loads it.
 */
public class PhotoModel {
    private final String fileName;
    private final String type;
    private final String url;

    public PhotoModel(String fileName, String type, String url) {
        this.fileName = fileName;
        this.type = type;
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
