/*
 * Immutable holder that pairs a name with a numeric id and an EntityType; all three are fixed by
 * the constructor and only read through getters.
 */
package de.weldetia.stashcat.model;

import de.weldetia.stashcat_api.model.enums.EntityType;

public class ChatRef {

    private final String name;
    private final long id;
    private final EntityType type;

    public ChatRef(String name, long id, EntityType type) {
        this.name = name;
        this.id = id;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public EntityType getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
