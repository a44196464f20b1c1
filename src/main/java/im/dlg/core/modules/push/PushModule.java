package im.dlg.core.modules.push;

import android.content.Context;

import im.dlg.core.modules.ModuleContext;

import java.util.Map;

/**
 * What a push does on arrival. Push data of a new message: "type"="message", "peer" (the chat's
 * Peer unique id), "title" (the sender) and "text".
 */
public class PushModule {

    private final Context context;
    private final ModuleContext modules;

    public PushModule(Context context, ModuleContext modules) {
        this.context = context;
        this.modules = modules;
    }

    /**
     * The update streams open again if they had closed, so the news the push tells of arrives; a
     * new message is then notified as every arriving message is (its chat's notification, with the
     * reply and mark-read actions), not a second time here.
     */
    public void onPush(Map<String, String> data) {
        modules.reopenStreams();
    }
}
