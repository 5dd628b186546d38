package com.syvinix.audiocompose;

public final class R {
  private R() { }
}
