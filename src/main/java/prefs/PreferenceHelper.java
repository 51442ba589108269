/*
 * PreferenceHelper is declared as an empty public class without members.
 */
package prefs;

public class PreferenceHelper {
}
