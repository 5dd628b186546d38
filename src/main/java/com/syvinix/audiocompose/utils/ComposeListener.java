/*
 * ComposeUtil calls composeFinish with the output path on success and composeFailure otherwise.
 */
package com.syvinix.audiocompose.utils;

/**
 * Hears how a ComposeUtil job ended; called on the compose thread.
 */
public interface ComposeListener {

    void composeFinish(String outPath);

    void composeFailure();
}
