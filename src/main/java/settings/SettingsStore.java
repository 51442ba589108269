/*
 * SettingsStore is a public class declaring no fields or methods.
 */
package settings;

public class SettingsStore {
}
