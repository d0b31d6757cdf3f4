/*
 * Holds the app's own permission name as a string constant in a nested class.
 */
package io.radiobox;

public final class Manifest
{
  public static final class permission
  {
    public static final String C2D_MESSAGE = "io.radiobox.permission.C2D_MESSAGE";
  }
}
