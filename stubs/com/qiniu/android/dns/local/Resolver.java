// Stand-in for happy-dns's local Resolver (not served): resolves through the system resolver; never contacts the server address it is given.
package com.qiniu.android.dns.local;

import com.qiniu.android.dns.IResolver;

import java.io.IOException;
import java.net.InetAddress;

public final class Resolver implements IResolver {
    public Resolver(InetAddress server) {
    }

    @Override
    public String[] resolve(String domain) throws IOException {
        InetAddress[] all = InetAddress.getAllByName(domain);
        String[] addresses = new String[all.length];
        for (int i = 0; i < all.length; i++) {
            addresses[i] = all[i].getHostAddress();
        }
        return addresses;
    }
}
