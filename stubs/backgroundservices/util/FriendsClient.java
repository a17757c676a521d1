// Stands in for the in-app billing service client: it always answers unpaid (no product owned);
// only a test's own grantForTest call makes products owned. The app never calls grantForTest.
package backgroundservices.util;

import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class FriendsClient {
    public interface ConnectCallback {
        void onConnect(ServerResponse response);
    }

    public interface FriendsDataCallback {
        void onFriendsData(ServerResponse response, PermissionResponse permissions);
    }

    private static final Set<String> granted = new HashSet<String>();

    public FriendsClient(Context context, String key) {
    }

    // For tests only: the products owned from now on (none when called without any).
    public static void grantForTest(String... skus) {
        granted.clear();
        granted.addAll(Arrays.asList(skus));
    }

    public void connect(ConnectCallback callback) {
        callback.onConnect(new ServerResponse(true));
    }

    public void loadFriends(FriendsDataCallback callback) {
        callback.onFriendsData(new ServerResponse(true), new PermissionResponse(new HashSet<String>(granted)));
    }
}
