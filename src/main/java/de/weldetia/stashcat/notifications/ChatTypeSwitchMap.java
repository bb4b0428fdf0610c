/*
 * Fills a lookup array indexed by EntityType ordinal at class load: Channel gets 1, Conversation
 * gets 2, every other type keeps 0. A NoSuchFieldError for a constant absent at runtime is
 * ignored.
 */
package de.weldetia.stashcat.notifications;

import de.weldetia.stashcat_api.model.enums.EntityType;

/**
 * Ordnet den Chat-Typen ihre Switch-Indizes zu
 */
abstract class ChatTypeSwitchMap
{
    static final int[] OFFSET = new int[EntityType.values().length];

    static
    {
        try
        {
            OFFSET[EntityType.Channel.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignored)
        {
        }
        try
        {
            OFFSET[EntityType.Conversation.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignored)
        {
        }
    }
}
