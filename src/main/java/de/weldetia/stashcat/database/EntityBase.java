/*
 * Empty abstract class, package-private, declaring no fields or methods.
 */
package de.weldetia.stashcat.database;

abstract class EntityBase {
}
