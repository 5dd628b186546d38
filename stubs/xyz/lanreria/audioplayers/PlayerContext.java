// Stand-in for the audioplayers Flutter plugin's Android audio context (the plugin is not served).
package xyz.lanreria.audioplayers;

public final class PlayerContext {
}
