/*
 * Declares an empty abstract supertype, which ChangeableBaseModel extends.
 */
package de.weldetia.stashcat_api.model.base;

public abstract class ModelRoot {
}
