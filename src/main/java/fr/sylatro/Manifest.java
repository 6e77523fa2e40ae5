/*
 * Holds one constant: the application's custom permission name, as a string.
 */
package fr.sylatro;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "fr.parisunited.permission.C2D_MESSAGE";
  }
}
