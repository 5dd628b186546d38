// Stand-in for happy-dns's NetworkInfo (not served): only the "normal" network the project names.
package com.qiniu.android.dns;

public final class NetworkInfo {
    public static final NetworkInfo normal = new NetworkInfo();
}
