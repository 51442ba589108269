/*
 * Declares ExportHelper as a public class whose body holds nothing.
 */
package prefs;

public class ExportHelper {
}
