/*
 * Contract that launches the caller's Intent as is and wraps the returned result code and data
 * Intent in an ActivityResult.
 */
package permission.result;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class StartActivityForResult extends ActivityResultContract<Intent, ActivityResult> {

    @Override
    @NonNull
    public ActivityResult parseResult(int resultCode, @Nullable Intent intent) {
        return new ActivityResult(resultCode, intent);
    }

    @Override
    @NonNull
    public Intent createIntent(@NonNull Context context, @NonNull Intent input) {
        // The input Intent is returned itself, not a copy, so the caller controls every extra and
        // flag.
        return input;
    }

}
