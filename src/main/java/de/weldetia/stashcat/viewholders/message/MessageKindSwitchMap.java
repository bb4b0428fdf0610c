/*
 * Holds a table indexed by MessageKind ordinal with JOINED set to 1, LEFT to 2 and every other
 * kind 0; each entry is guarded so a constant missing at runtime leaves its slot at 0.
 */
package de.weldetia.stashcat.viewholders.message;

import de.weldetia.stashcat_api.model.enums.MessageKind;

abstract class MessageKindSwitchMap {
    static final int[] $SwitchMap$de$weldetia$stashcat_api$model$enums$MessageKind = new int[MessageKind.values().length];

    static {
        try {
            $SwitchMap$de$weldetia$stashcat_api$model$enums$MessageKind[MessageKind.JOINED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$de$weldetia$stashcat_api$model$enums$MessageKind[MessageKind.LEFT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
