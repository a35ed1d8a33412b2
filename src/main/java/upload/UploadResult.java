package upload;

/**
 * What the file service answers for one uploaded file: its name and the address to fetch it.
 */
public class UploadResult {
    private final String fileName;
    private final String url;

    public UploadResult(String fileName, String url) {
        this.fileName = fileName;
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }
}
