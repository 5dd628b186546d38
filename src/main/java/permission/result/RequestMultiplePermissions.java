/*
 * Activity-result contract that asks for several runtime permissions in one request and returns a
 * map from permission name to granted. createIntent builds the request intent,
 * getSynchronousResult skips the launch when every permission is already held, and parseResult
 * pairs each returned name with its grant result by index.
 */
package permission.result;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RequestMultiplePermissions extends ActivityResultContract<String[], Map<String, Boolean>> {

    @NonNull
    public static Intent createRequestIntent(@NonNull String[] input) {
        // This action and extra are the ones the AndroidX activity framework recognizes as a
        // permission request, so it shows the system permission dialog instead of starting an
        // activity.
        return new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
                .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
    }

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, @NonNull String[] input) {
        return createRequestIntent(input);
    }

    @Override
    @Nullable
    public SynchronousResult<Map<String, Boolean>> getSynchronousResult(
            @NonNull Context context, @Nullable String[] input) {
        // Null or empty input resolves at once to an empty map, with no dialog.
        if (input == null || input.length == 0) {
            return new SynchronousResult<>(Collections.emptyMap());
        }
        boolean allGranted = true;
        Map<String, Boolean> statusMap = new ArrayMap<>();
        for (String str : input) {
            boolean granted = ContextCompat.checkSelfPermission(context, str) == PackageManager.PERMISSION_GRANTED;
            statusMap.put(str, granted);
            if (!granted) {
                allGranted = false;
            }
        }
        // Returning null makes the framework launch the intent. A partly granted set asks for
        // everything again: for example, CAMERA granted with RECORD_AUDIO denied yields null, and
        // the dialog covers both.
        if (allGranted) {
            return new SynchronousResult<>(statusMap);
        } else {
            return null;
        }
    }

    @NonNull
    @Override
    public Map<String, Boolean> parseResult(int resultCode, @Nullable Intent intent) {
        // A cancelled result or missing data gives an empty map, not a map of false values.
        if (resultCode != Activity.RESULT_OK) return Collections.emptyMap();
        if (intent == null) return Collections.emptyMap();
        String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        if (grantResults == null || permissions == null) return Collections.emptyMap();
        Map<String, Boolean> result = new HashMap<>();
        // Names and grant results are matched by position, over the length of the permissions
        // array.
        for (int i = 0, size = permissions.length; i < size; i++) {
            result.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        return result;
    }
}
