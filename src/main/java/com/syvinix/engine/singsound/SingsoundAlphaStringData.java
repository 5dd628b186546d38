/*
 * Holds a scoring request: the constructor stores the core type and reference text, fixes rank at
 * 100, and replaces the http default of audioUrlScheme with https.
 */
package com.syvinix.engine.singsound;

public class SingsoundAlphaStringData {
  private int rank;
  private String coreType;
  private String refText;
  private String audioUrlScheme = "http";

  public SingsoundAlphaStringData(String coreType, String refText, int rate, int adjust, int round,
      int beep) {
    this.coreType = coreType;
    this.refText = refText;
    rank = 100;
    audioUrlScheme = "https";
  }
}
