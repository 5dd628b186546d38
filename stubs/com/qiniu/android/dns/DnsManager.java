// Stand-in for happy-dns's DnsManager (not served): asks its resolvers in turn for a domain's addresses.
package com.qiniu.android.dns;

import java.io.IOException;

public final class DnsManager {
    private final IResolver[] resolvers;

    public DnsManager(NetworkInfo info, IResolver[] resolvers) {
        this.resolvers = resolvers;
    }

    public String[] query(String domain) throws IOException {
        IOException last = null;
        for (IResolver resolver : resolvers) {
            try {
                String[] addresses = resolver.resolve(domain);
                if (addresses != null && addresses.length > 0) {
                    return addresses;
                }
            } catch (IOException e) {
                last = e;
            }
        }
        if (last != null) throw last;
        return new String[0];
    }
}
