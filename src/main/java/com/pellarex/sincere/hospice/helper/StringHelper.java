/*
 * Static string cleanup: keep only digits, strip non-word characters and underscores, or turn null
 * into an empty string.
 */
package com.pellarex.sincere.hospice.helper;

public class StringHelper {
  public static String retainNum(String val) {
    return val.replaceAll("[^\\d]", "");
  }

  public static String removeQuotes(String val) {
    return val.replaceAll("[\\W]|_", "");
  }

  public static String removeNull(String value) {
    if (value == null) {
      value = "";
    }

    return value;
  }
}
