/*
 * Two-method callback: success delivers a response string, and failure carries no data.
 */
package net.melsatia;

public interface ResponseCallback {
    void responseSuccess(String responseString);

    void responseFail();
}
