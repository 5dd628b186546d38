/*
 * Receives playback events: a start once per source, and a completion at its end.
 */
package com.syvinix.audiocompose;

public interface AudioPlayerCallback {
  void onPlayCompleted();

  void onPlayStarted();
}
