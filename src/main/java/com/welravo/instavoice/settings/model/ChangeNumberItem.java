/*
 * A SettingsItem subtype with no members of its own; its implicit constructor runs the empty base
 * constructor, so every field keeps its default.
 */
package com.welravo.instavoice.settings.model;

public class ChangeNumberItem extends SettingsItem{
}
