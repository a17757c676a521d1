package updatechecker;

// A newer release as the backend's kontrol.json describes it
public class UpdateInfo {
    public final int versionCode;
    public final String versionName, url, message;

    public UpdateInfo(int versionCode, String versionName, String url, String message) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.url = url;
        this.message = message;
    }
}
