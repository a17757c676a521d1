/*
 * Shows on one label whether the user holds any of five listed products, as FriendsClient reports
 * them. The label starts with the destek_yok text. It switches to destek_var only after a
 * successful connect and a loadFriends answer without error; otherwise it keeps its first text.
 */
package com.syvonia.tool.arkadastakip;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import backgroundservices.util.FriendsClient;
import backgroundservices.util.PermissionResponse;
import backgroundservices.util.ServerResponse;

// Support: supporters see no ads; shows whether this user is one (same billing query as DashboardActivity)
public class DestekActivity extends Activity {
    FriendsClient friendsClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destek);
        final TextView destekDurum = (TextView) findViewById(R.id.destekdurum);
        destekDurum.setText(R.string.destek_yok);
        friendsClient = new FriendsClient(this, getString(R.string.bune));
        friendsClient.connect(new FriendsClient.ConnectCallback() {
            @Override
            public void onConnect(ServerResponse connectResponse) {
                if (connectResponse.isSuccess()) {
                    friendsClient.loadFriends(new FriendsClient.FriendsDataCallback() {
                        @Override
                        public void onFriendsData(ServerResponse serverResponse, PermissionResponse permissionResponse) {
                            // On an error answer the label keeps destek_yok.
                            if (serverResponse.hasError()) {
                                return;
                            }
                            // One granted id among the five is enough. The loop keeps going but
                            // can only set the same text, so the order of the ids doesn't matter.
                            for (String product : new String[]{"10001", "10002", "10003", "10004", "10005"}) {
                                if (permissionResponse.hasPermission(product)) {
                                    destekDurum.setText(R.string.destek_var);
                                }
                            }
                        }
                    });
                }
            }
        });
    }
}
