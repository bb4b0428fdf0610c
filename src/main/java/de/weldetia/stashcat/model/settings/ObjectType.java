/*
 * Plain set of object kinds, with no ids, fields or lookup table.
 */
package de.weldetia.stashcat.model.settings;

public enum ObjectType {
    NONE, CHANNEL, CONVERSATION, USER, GROUP, NOTIFICATION, COMPANY, FILE, SEEN
}
