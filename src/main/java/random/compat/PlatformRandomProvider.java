/*
 * Supplies the Kotlin standard library's default Random, choosing PlatformThreadLocalRandom or the
 * JDK 7 base implementation according to the Android SDK level. The level is read once, through
 * reflection, when SdkVersion is first loaded. It is cached as a nullable Integer that
 * isSdkAtLeast checks on each call.
 */
package random.compat;

import java.lang.reflect.Field;

import kotlin.jvm.JvmField;
import kotlin.random.Random;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.internal.jdk7.JDK7PlatformImplementations;
import kotlin.random.jdk8.PlatformThreadLocalRandom;

public class PlatformRandomProvider extends JDK7PlatformImplementations {
    public static final class SdkVersion {
        // Android SDK level read by reflection; null when unavailable or not positive
        @JvmField
        @Nullable
        public static final Integer sdkVersion;
        @NotNull
        public static final SdkVersion INSTANCE = new SdkVersion();

        static {
            Integer sdkInt;
            Integer fieldValue;
            try {
                // Any Throwable from this lookup, such as a missing class when not running on
                // Android, leaves the level null.
                Class<?> cls = Class.forName("android.os.Build$VERSION");
                Field f = cls.getField("SDK_INT");
                Object v = f.get(null);
                if (v instanceof Integer) {
                    fieldValue = (Integer) v;
                } else {
                    fieldValue = null;
                }
                sdkInt = fieldValue;
            } catch (Throwable e) {
                sdkInt = null;
            }
            Integer version = sdkInt;
            // A level of 0 or below is stored as null, the same as an unreadable one.
            sdkVersion = version != null && version.intValue() > 0 ? version : null;
        }
    }

    /**
     * With level 33 and api 34 this returns false; a null level counts as meeting every api.
     */
    private final boolean isSdkAtLeast(int api) {
        Integer num = SdkVersion.sdkVersion;
        return num == null || num.intValue() >= api;
    }

    @Override
    @NotNull
    public Random defaultPlatformRandom() {
        // API 34 and above, or an unknown level, uses PlatformThreadLocalRandom. Older levels fall back to
        // the base default.
        return isSdkAtLeast(34) ? new PlatformThreadLocalRandom() : super.defaultPlatformRandom();
    }
}
