// Stand-in for MobTech's MobLink SDK (not served): the app's answer to which screen a link's scene opens.
package com.mob.moblink;

import android.app.Activity;

public interface RestoreSceneListener {

    Class<? extends Activity> willRestoreScene(Scene scene);
}
