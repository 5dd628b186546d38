/*
 * Stores one object per class as JSON in the app's files directory, under the class's simple name
 * plus ".bin", with every byte XORed with KEY. Reading applies the same XOR, which undoes it, and
 * then parses the JSON back into the given class. I/O failures are logged and give null or no
 * file.
 */
package com.syvinix.audiocompose;

import android.content.Context;

import com.syvinix.dataparser.json.CommonJsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BinaryFile {

  private static final byte KEY = 118;
  private static final String SUFFIX = ".bin";

  /**
   * Returns null when no file exists for the class or when reading fails.
   */
  public static <T> T readObject(Context ctx, Class<T> clazz) {
    File filesDir = ctx.getFilesDir();
    File file = new File(filesDir, clazz.getSimpleName() + SUFFIX);
    if (!file.exists()) {
      return null;
    }
    try {
      FileInputStream fis = new FileInputStream(file);
      int size = fis.available();
      byte[] bytes = new byte[size];
      fis.read(bytes);
      for (int i = 0; i < size; i++) {
        bytes[i] ^= KEY;
      }
      String json = new String(bytes);
      return CommonJsonBuilder.toObject(json, clazz);
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }

  public static <T> void removeFile(Context ctx, Class<T> clazz) {
    File filesDir = ctx.getFilesDir();
    File file = new File(filesDir, clazz.getSimpleName() + SUFFIX);
    if (file.isFile() && file.exists()) {
      file.delete();
    }
  }

  /**
   * A null object is ignored. The file is overwritten, so saving the same class again replaces the
   * earlier copy.
   */
  public static void saveObject(Context ctx, Object object) {
    if (object == null) {
      return;
    }
    try {
      File filesDir = ctx.getFilesDir();
      File file = new File(filesDir, object.getClass().getSimpleName() + SUFFIX);
      FileOutputStream fos = new FileOutputStream(file);
      String json = CommonJsonBuilder.toJson(object);
      byte[] bytes = json.getBytes();
      for (int i = 0, size = bytes.length; i < size; i++) {
        bytes[i] ^= KEY;
      }
      fos.write(bytes);
      fos.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
