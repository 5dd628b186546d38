/*
 * Single-permission contract: it reuses the RequestMultiplePermissions intent with a one-element
 * array and reduces the result to one Boolean.
 */
package permission.result;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

public final class RequestPermission extends ActivityResultContract<String, Boolean> {


    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, @NonNull String input) {
        return RequestMultiplePermissions.createRequestIntent(new String[]{input});
    }

    @Nullable
    @Override
    public SynchronousResult<Boolean> getSynchronousResult(
            @NonNull Context context, @Nullable String input) {
        // Null input resolves to false without launching anything.
        if (input == null) {
            return new SynchronousResult<>(false);
        }

        if (ContextCompat.checkSelfPermission(context, input)
                == PackageManager.PERMISSION_GRANTED) {
            return new SynchronousResult<>(true);
        }

        // null means the permission is not held yet, so the framework launches the request.
        return null;
    }

    @NonNull
    @Override
    public Boolean parseResult(int resultCode, @Nullable Intent intent) {
        if (intent == null || resultCode != Activity.RESULT_OK) return false;
        int[] grantResult = intent.getIntArrayExtra(
                "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        if (grantResult == null || grantResult.length == 0) return false;
        // Only the first result is read because the request held exactly one permission.
        return grantResult[0] == PackageManager.PERMISSION_GRANTED;
    }
}
