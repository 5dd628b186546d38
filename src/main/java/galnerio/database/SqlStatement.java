/*
 * Pairs SQL text with positional arguments and converts those arguments for SQLite calls and
 * logging. toStringValue turns arguments into strings and renders byte arrays and maps readably,
 * while normalizeArgument keeps them as objects but turns integer lists into byte arrays.
 * inlineArguments writes Integer or Long placeholder values into the SQL as literal text and keeps
 * the other values as parameters. equals compares byte-array arguments by content, and hashCode
 * uses only the SQL.
 */
package galnerio.database;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import logging.SqfliteConfig;

public class SqlStatement {
  public final String sql;
  public final List<Object> arguments;

  public SqlStatement(String sql, List<Object> arguments) {
    this.sql = sql;
    // The caller's list is kept as given, not copied; null becomes an empty list, so arguments is
    // never null afterwards.
    this.arguments = arguments != null ? arguments : new ArrayList<>();
  }

  /**
   * Recurses into nested maps, keeping them as maps, and stringifies every key and other value;
   * e.g. {1: 2} becomes {"1": "2"}.
   */
  public static Map<String, Object> normalizeMap(Map<Object, Object> map) {
    Map<String, Object> result = new HashMap<>();

    for (Map.Entry<Object, Object> mapEntry : map.entrySet()) {
      Object value = mapEntry.getValue();
      Object objectValue;

      if (value instanceof Map) {
        objectValue = normalizeMap((Map<Object, Object>) value);
      } else {
        objectValue = toStringValue(value);
      }

      result.put(toStringValue(mapEntry.getKey()), objectValue);
    }

    return result;
  }

  public static String toStringValue(Object value) {
    if (value == null) {
      return null;
    } else if (value instanceof byte[]) {
      // Bytes are widened as signed ints, so {1, -1} prints as "[1, -1]".
      List<Integer> list = new ArrayList<>();

      for (byte b : (byte[]) value) {
        list.add((int) b);
      }

      return list.toString();
    } else if (value instanceof Map) {
      return normalizeMap((Map<Object, Object>) value).toString();
    } else {
      return value.toString();
    }
  }

  public static Object normalizeArgument(Object argument) {
    Object objectArgument;
    if (argument == null) {
      objectArgument = null;
    } else {
      if (SqfliteConfig.debugMode) {
        Log.d("Galnerio", "arg " + argument.getClass().getCanonicalName() + " " + toStringValue(argument));
      }

      // a list argument carries blob bytes as integers
      if (argument instanceof List) {
        // Each element is narrowed by byteValue, so [255, 1] becomes bytes {-1, 1}; a null element
        // throws NullPointerException.
        List<Integer> list = (List<Integer>) argument;
        byte[] bytes = new byte[list.size()];

        for (int i = 0; i < list.size(); ++i) {
          bytes[i] = list.get(i).byteValue();
        }

        argument = bytes;
      }

      objectArgument = argument;
      if (SqfliteConfig.debugMode) {
        Log.d("Galnerio", "arg " + objectArgument.getClass().getCanonicalName() + " " + toStringValue(objectArgument));
      }
    }

    return objectArgument;
  }

  public String[] getArgumentStrings() {
    return this.toStringArray(this.arguments);
  }

  public final String[] toStringArray(List<Object> arguments) {
    return this.toStringList(arguments).toArray(new String[0]);
  }

  public List<Object> getArguments() {
    return this.arguments;
  }

  public String getSql() {
    return this.sql;
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof SqlStatement)) {
      return false;
    }

    SqlStatement otherSql = (SqlStatement) other;
    if (this.sql != null) {
      if (!this.sql.equals(otherSql.sql)) {
        return false;
      }
    } else if (otherSql.sql != null) {
      return false;
    }

    if (this.arguments.size() != otherSql.arguments.size()) {
      return false;
    }

    for (int i = 0; i < this.arguments.size(); ++i) {
      // Byte arrays are matched by content, because equals on arrays compares identity.
      if (this.arguments.get(i) instanceof byte[] && otherSql.arguments.get(i) instanceof byte[]) {
        byte[] byteArgument = (byte[]) this.arguments.get(i);
        byte[] otherByteArgument = (byte[]) otherSql.arguments.get(i);
        if (!Arrays.equals(byteArgument, otherByteArgument)) {
          return false;
        }
      } else if (this.arguments.get(i) == null
          ? otherSql.arguments.get(i) != null
          : !this.arguments.get(i).equals(otherSql.arguments.get(i))) {
        return false;
      }
    }

    return true;
  }

  public Object[] getArgumentObjects() {
    return this.toObjectArray(this.arguments);
  }

  /**
   * Each argument passes through normalizeArgument, so integer lists come back as byte arrays; a
   * null list gives an empty array.
   */
  public final Object[] toObjectArray(List<Object> arguments) {
    List<Object> list = new ArrayList<>();
    if (arguments != null) {
      Iterator<Object> iterator = arguments.iterator();

      while (iterator.hasNext()) {
        Object arg = iterator.next();
        list.add(normalizeArgument(arg));
      }
    }

    return list.toArray(new Object[0]);
  }

  public final List<String> toStringList(List<Object> arguments) {
    List<String> list = new ArrayList<>();
    if (arguments != null) {
      Iterator<Object> iterator = arguments.iterator();

      while (iterator.hasNext()) {
        Object arg = iterator.next();
        list.add(toStringValue(arg));
      }
    }

    return list;
  }

  @Override
  public int hashCode() {
    // Only the SQL is hashed, which stays consistent with equals because equal statements have
    // equal SQL.
    return this.sql != null ? this.sql.hashCode() : 0;
  }

  /**
   * For "SELECT * FROM t WHERE id = ? AND name = ?" with [5, "a"], the result is "SELECT * FROM t
   * WHERE id = 5 AND name = ?" with parameters ["a"].
   */
  public SqlStatement inlineArguments() {
    SqlStatement result;
    if (this.arguments.size() == 0) {
      result = this;
    } else {
      StringBuilder query = new StringBuilder();
      List<Object> params = new ArrayList<>();
      int count = this.sql.length();
      int markCount = 0;

      int argCount;
      int argIndex;
      for (argCount = 0; argCount < count; argCount++) {
        char c = this.sql.charAt(argCount);
        if (c == '?') {
          // numbered placeholders such as ?1 are left untouched
          if (argCount + 1 < count && Character.isDigit(this.sql.charAt(argCount + 1))) {
            result = this;
            return result;
          }

          markCount++;
          argIndex = markCount - 1;
          // More placeholders than arguments leaves the statement unchanged.
          if (argIndex >= this.arguments.size()) {
            result = this;
            return result;
          }

          Object argument = this.arguments.get(argIndex);
          // An Integer or Long is written as literal digits and continue drops its ?; any other
          // value keeps its ? and is added to params in order.
          if (!(argument instanceof Integer) && !(argument instanceof Long)) {
            params.add(argument);
          } else {
            query.append(argument.toString());
            continue;
          }
        }

        query.append(c);
      }

      // Fewer placeholders than arguments also returns the original, so a partial rewrite is never
      // returned.
      if (markCount != this.arguments.size()) {
        result = this;
      } else {
        result = new SqlStatement(query.toString(), params);
      }
    }

    return result;
  }

  @Override
  public String toString() {
    StringBuilder buffer = new StringBuilder();
    buffer.append(this.sql);
    // For sql "SELECT ?" with [1] the text is "SELECT ? [1]"; with no arguments only the SQL is
    // shown.
    String args = this.arguments == null || this.arguments.isEmpty() ? "" : " " + this.toStringList(this.arguments);
    buffer.append(args);
    return buffer.toString();
  }
}
