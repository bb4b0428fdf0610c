/*
 * Declares an empty abstract package-private class with no members.
 */
package de.weldetia.stashcat.database;

abstract class ChatTypeSwitchMap {
}
