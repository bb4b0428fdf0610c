/*
 * Abstract type in the chat package with no members or behaviour.
 */
package de.weldetia.stashcat.chat;

abstract class ChatHelper {
}
