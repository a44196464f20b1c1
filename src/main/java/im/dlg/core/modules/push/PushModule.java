package im.dlg.core.modules.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import im.dlg.core.entity.Peer;
import im.dlg.core.modules.ModuleContext;

import java.util.Map;

/**
 * What a push does on arrival. Push data of a new message: "type"="message", "peer" (the chat's
 * Peer unique id), "title" (the sender) and "text".
 */
public class PushModule {

    static final String CHANNEL_ID = "messages";

    private final Context context;
    private final ModuleContext modules;
    private int lastNotificationId;

    public PushModule(Context context, ModuleContext modules) {
        this.context = context;
        this.modules = modules;
    }

    /**
     * The update streams open again if they had closed, so the news the push tells of arrives, and
     * a new message's push shows its notification unless the chat's notifications are off.
     */
    public void onPush(Map<String, String> data) {
        modules.reopenStreams();
        if ("message".equals(data.get("type"))) {
            String peer = data.get("peer");
            if (peer == null || modules.getMessenger().isNotificationsEnabled(Peer.fromUniqueId(Long.parseLong(peer)))) {
                showMessage(data.get("title"), data.get("text"));
            }
        }
    }

    private void showMessage(String title, String text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Messages",
                    NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true);
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (open != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE));
        }
        int id;
        synchronized (this) {
            id = ++lastNotificationId;
        }
        manager.notify(id, builder.build());
    }
}
