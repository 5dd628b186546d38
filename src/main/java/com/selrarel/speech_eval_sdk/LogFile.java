/*
 * Immutable record of one log file: the File plus the date, app id, language type, online flag and
 * level it belongs to, set once in the constructor and exposed through getters.
 */
package com.selrarel.speech_eval_sdk;

import java.io.File;

public class LogFile {
  private final File file;
  private final String date;
  private final String appId;
  private final String langType;
  private final boolean online;
  private final String level;

  public LogFile(File file, String date, String appId, String langType, boolean online, String level) {
    this.file = file;
    this.date = date;
    this.appId = appId;
    this.langType = langType;
    this.online = online;
    this.level = level;
  }

  public String getAppId() {
    return appId;
  }

  public String getDate() {
    return date;
  }

  public File getFile() {
    return file;
  }

  public String getLangType() {
    return langType;
  }

  public String getLevel() {
    return level;
  }

  public boolean isOnline() {
    return online;
  }
}
