// Stands in for the in-app billing service's result of a call.
package backgroundservices.util;

public class ServerResponse {
    private final boolean success;

    ServerResponse(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean hasError() {
        return !success;
    }
}
