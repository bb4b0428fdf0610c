/*
 * An empty abstract class with no members, state or behaviour.
 */
package de.weldetia.stashcat.adapters;

abstract class BaseItemAdapter {
}
