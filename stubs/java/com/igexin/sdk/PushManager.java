// Stand-in for the Getui push SDK: no push server is reached. initialize gives this install a client
// id once (kept in the stand-in's own preferences, so it stays the same across starts) and hands it
// to the registered GTIntentService, as the SDK does after registering; pass-through messages reach
// that service only when something starts it with a payload (GTIntentService.EXTRA_PAYLOAD).
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private static final String PREFS = "getui_standin";
    private Class<? extends GTIntentService> intentService;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> userServiceClass) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getString("clientid", null) == null) {
            prefs.edit().putString("clientid", UUID.randomUUID().toString().replace("-", "")).commit();
        }
        deliverClientId(context);
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> intentServiceClass) {
        intentService = intentServiceClass;
        deliverClientId(context);
    }

    private void deliverClientId(Context context) {
        if (intentService != null && getClientid(context) != null) {
            context.startService(new Intent(context, intentService)
                    .putExtra(GTIntentService.EXTRA_CLIENT_ID, getClientid(context)));
        }
    }

    /** null until initialize has registered this install, as for an unregistered client. */
    public String getClientid(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("clientid", null);
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return false;
    }
}
