/*
 * Link-restore callback that opens MainActivity for whatever Scene arrives, so every restored link
 * lands on the Flutter host.
 */
package scene;

import android.app.Activity;

import com.mob.moblink.RestoreSceneListener;
import com.mob.moblink.Scene;
import com.web.old.fly.MainActivity;

/** A restored link opens the Flutter host. */
public class AppSceneRestoreListener implements RestoreSceneListener {

    @Override
    public Class<? extends Activity> willRestoreScene(Scene scene) {
        return MainActivity.class;
    }
}
