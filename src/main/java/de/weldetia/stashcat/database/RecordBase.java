/*
 * Empty public abstract class declaring no fields or methods.
 */
package de.weldetia.stashcat.database;

public abstract class RecordBase {
}
