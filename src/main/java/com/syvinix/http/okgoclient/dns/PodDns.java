/*
 * Supplies OkHttp with addresses for a host by asking a resolver at HostConstants.DNS_POD first
 * and appending the system resolver's answers. One shared instance is built once. When its
 * resolver can't be built, or the query fails or returns nothing, lookup uses the system resolver
 * alone. For hosts containing HostConstants.HOST_EFLY, IPv4 addresses are moved ahead of the
 * others within each queried entry.
 */
package com.syvinix.http.okgoclient.dns;

import com.syvinix.http.okgoclient.constant.HostConstants;
import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.local.Resolver;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

/**
 * Resolves hosts through the public DNS server first, then appends the system results.
 */
public class PodDns implements Dns {

    public static final PodDns INSTANCE = new PodDns();

    private DnsManager dnsManager;

    private PodDns() {
        try {
            // If building the resolver address throws, dnsManager stays null and every lookup goes
            // to the system resolver.
            dnsManager = new DnsManager(NetworkInfo.normal, new IResolver[]{new Resolver(InetAddress.getByName(HostConstants.DNS_POD))});
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (dnsManager == null) {
            return SYSTEM.lookup(hostname);
        }
        try {
            String address[] = dnsManager.query(hostname);
            if (address == null || address.length == 0) {
                return SYSTEM.lookup(hostname);
            } else {
                List<InetAddress> inetAddressList = new ArrayList<>();
                for (String ip : address) {
                    InetAddress[] inetAddresses = InetAddress.getAllByName(ip);
                    if (hostname.contains(HostConstants.HOST_EFLY)) {
                        // IPv4 addresses go to the front
                        List<InetAddress> eflyHosts = new ArrayList<>();
                        for (InetAddress inetAddress : inetAddresses) {
                            if (inetAddress instanceof Inet4Address) {
                                // Inserting at index 0 reverses the IPv4 order, so [a4, b6, c4]
                                // becomes [c4, a4, b6].
                                eflyHosts.add(0, inetAddress);
                            } else {
                                eflyHosts.add(inetAddress);
                            }
                        }
                        inetAddressList.addAll(eflyHosts);
                    } else {
                        inetAddressList.addAll(Arrays.asList(inetAddresses));
                    }
                }
                // System results are appended after the queried ones and may repeat them; a
                // failure here is swallowed so the queried addresses are still returned.
                try {
                    inetAddressList.addAll(SYSTEM.lookup(hostname));
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
                return inetAddressList;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An UnknownHostException from the fallback above is also an IOException, so it lands
            // here and the system lookup runs again; a failure at this point reaches the caller.
            return SYSTEM.lookup(hostname);
        }
    }
}
