/*
 * Maps each source URL to the local path of its downloaded whole audio file. Adding the same URL
 * again replaces its path.
 */
package com.syvinix.audiocompose;

import java.util.HashMap;
import java.util.Map;

public class FlvCacheData {
  private Map<String, String> mMap = new HashMap<>();

  public void addFiles(String url, String path) {
    mMap.put(url, path);
  }

  public String findUrl(String url) {
    return mMap.get(url);
  }

  public void removeUrl(String url) {
    mMap.remove(url);
  }
}
