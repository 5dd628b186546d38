/*
 * Wraps Android SharedPreferences with typed get and put calls keyed by table name and key,
 * picking the accessor from the runtime class of the default or stored value. getPreferences looks
 * up tables and caches one SharedPreferences per name, and put goes through getEditor, which
 * caches and reuses one Editor per table. getInstance returns a single process-wide instance that
 * keeps the context it was first given.
 */
package store.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * 存储sharedpreference 的工具类
 */
public class SharedPrefsStore {
    @SuppressLint("StaticFieldLeak")
    public static SharedPrefsStore instance;

    public Context context;
    public HashMap<String, SharedPreferences> preferencesCache;
    public HashMap<String, SharedPreferences.Editor> editorCache;
    public String password;


    public SharedPrefsStore(Context context, String password) {
        this.context = context;
        this.password = password;
        this.preferencesCache = new HashMap<>();
        this.editorCache = new HashMap<>();
    }

    /**
     * Later calls return the first instance, whatever context or name they pass.
     */
    public static SharedPrefsStore getInstance(Context context, String password) {
        if (instance == null) {
            instance = new SharedPrefsStore(context, password);
        }
        return instance;
    }


    /**
     * 获取
     *
     * @param tableName    表名
     * @param key          key
     * @param defaultValue 默认值
     */
    public Object get(String tableName, String key, Object defaultValue) {
        // A null default returns null without reading storage, because the default's type picks
        // the reader.
        if (defaultValue == null) return null;
        // Only the exact simple names String, Integer, Boolean, Float and Long match; a Double
        // default, for example, falls through and returns null.
        String type = defaultValue.getClass().getSimpleName();
        SharedPreferences preferences = this.getPreferences(tableName);
        if ("String".equals(type)) {
            // If the key holds a value of another type, SharedPreferences throws
            // ClassCastException instead of returning the default.
            return preferences.getString(key, (String) defaultValue);
        } else if ("Integer".equals(type)) {
            return preferences.getInt(key, (Integer) defaultValue);
        } else if ("Boolean".equals(type)) {
            return preferences.getBoolean(key, (Boolean) defaultValue);
        } else if ("Float".equals(type)) {
            return preferences.getFloat(key, (Float) defaultValue);
        } else if ("Long".equals(type)) {
            return preferences.getLong(key, (Long) defaultValue);
        }
        return null;
    }


    /**
     * 获取相应表中的sharedPreference
     *
     * @param tableName 表名
     */
    public final SharedPreferences getPreferences(String tableName) {
        SharedPreferences preferences = this.preferencesCache.get(tableName);
        if (preferences == null) {
            //第二个参数主要用于设置sharedPreference中文件的读写权限。
            //MODE_PRIVATE 该文件只能被本应用程序读写
            preferences = context.getSharedPreferences(tableName, Context.MODE_PRIVATE);
            this.preferencesCache.put(tableName, preferences);
        }
        return preferences;
    }


    /**
     * 获取相应表的编辑器
     *
     * @param tableName 表名
     */
    public final SharedPreferences.Editor getEditor(String tableName) {
        // A table's editor is created once and reused by every later put on that table.
        SharedPreferences.Editor editor = this.editorCache.get(tableName);
        if (editor == null) {
            editor = this.getPreferences(tableName).edit();
            this.editorCache.put(tableName, editor);
        }
        return editor;
    }


    /**
     * 存储数据
     *
     * @param tableName 表名
     * @param key       key
     * @param object    数据
     */
    public void put(String tableName, String key, Object object) {
        // A null value is ignored and nothing is committed.
        if (object == null) return;

        String type = object.getClass().getSimpleName();
        SharedPreferences.Editor editor = this.getEditor(tableName);

        if ("String".equals(type)) {
            editor.putString(key, (String) object);
        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) object);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) object);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) object);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) object);
        }

        // commit writes synchronously, before put returns.
        editor.commit();
    }
}
