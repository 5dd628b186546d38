/*
 * Small file helpers for reading the model config: readFile opens a reader the caller must later
 * pass to closeFile, while readLine opens, reads the first line and closes in one call.
 */
package com.selrarel.speech_eval_sdk;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

class IOUtils {

  public static void closeFile(BufferedReader br) {
    if (br == null) return;
    try {
      br.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns null if the file cannot be opened; closeFile accepts that null.
   */
  public static BufferedReader readFile(String path) {
    try {
      return new BufferedReader(new InputStreamReader(new FileInputStream(path)));
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Returns null both for an empty file and for a read error.
   */
  public static String readLine(String path) {
    try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(path)))) {
      return br.readLine();
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }
}
