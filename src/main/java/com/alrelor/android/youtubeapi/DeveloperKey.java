/*
 * Holds one shared key string as a public static constant.
 */
package com.alrelor.android.youtubeapi;

public class DeveloperKey {
  /**
   * Compile-time constant, so classes using it inline the value and must be recompiled after a
   * change.
   */
  public static final String DEVELOPER_KEY = "YOUR_DEVELOPER_KEY";

}
