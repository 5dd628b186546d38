// Stand-in for MobTech's MobLink SDK (not served): keeps the app's restore listener and opens the screen it names for a link's scene.
package com.mob.moblink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

public final class MobLink {
    private static volatile RestoreSceneListener restoreSceneListener;

    private MobLink() {
    }

    public static void setRestoreSceneListener(RestoreSceneListener listener) {
        restoreSceneListener = listener;
    }

    /** A link opened the app: starts the screen the listener names, with the scene's params as extras. */
    public static void restoreScene(Context context, Scene scene) {
        RestoreSceneListener listener = restoreSceneListener;
        Class<? extends Activity> target = listener == null ? null : listener.willRestoreScene(scene);
        if (target == null) {
            return;
        }
        Intent intent = new Intent(context, target).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        for (Map.Entry<String, Object> param : scene.getParams().entrySet()) {
            intent.putExtra(param.getKey(), String.valueOf(param.getValue()));
        }
        context.startActivity(intent);
    }
}
