/*
 * Declares an empty abstract base type with package-only access and no members.
 */
package de.weldetia.stashcat.chat;

abstract class BaseMessageManager {
}
