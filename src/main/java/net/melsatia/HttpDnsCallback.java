/*
 * Callback with one method for a result string and one for failure.
 */
package net.melsatia;

public interface HttpDnsCallback {
    void httpDNSDataSuccess(String dataStr);

    void httpDNSDataFail();
}
