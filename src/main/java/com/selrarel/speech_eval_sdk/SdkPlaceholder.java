/*
 * Empty final class with no members and no behavior of its own.
 */
package com.selrarel.speech_eval_sdk;

public final class SdkPlaceholder {
}
