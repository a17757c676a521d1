package backgroundservices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// The repeating alarm: shares the location once more
public class KonumAlarm extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, KonumService.class));
    }
}
