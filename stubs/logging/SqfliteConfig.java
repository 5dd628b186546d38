// Stand-in for the sqflite Flutter plugin's debug switch (the plugin is not served).
package logging;

public final class SqfliteConfig {
    public static boolean debugMode;

    private SqfliteConfig() {
    }
}
