/*
 * Contract for a player controlled through source, context, looping, rate and volume setters, plus
 * prepare, start, pause, seek, stop, reset and release.
 */
package xyz.lanreria.audioplayers.player;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import source.AudioSource;

import xyz.lanreria.audioplayers.PlayerContext;

public interface AudioPlayer {

  void setSource(@NotNull AudioSource source);

  void setLooping(boolean looping);

  void prepare();

  void setAudioContext(@NotNull PlayerContext ctx);

  boolean isPlaying();

  /**
   * May return null, which callers must handle.
   */
  @Nullable
  Integer getDuration();

  @Nullable
  Integer getCurrentPosition();

  void seek(int position);

  void setRate(float rate);

  void setVolume(float volume);

  void reset();

  void start();

  void stop();

  void pause();

  void release();
}
