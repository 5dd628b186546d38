// Stand-in for happy-dns's IResolver (not served): one way to look a domain up.
package com.qiniu.android.dns;

import java.io.IOException;

public interface IResolver {
    String[] resolve(String domain) throws IOException;
}
