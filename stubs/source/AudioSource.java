// Stand-in for the audioplayers Flutter plugin's audio source type (the plugin is not served).
package source;

public interface AudioSource {
}
