/*
 * Holds display preferences for name sorting, the chat badge source, two muted-badge switches and
 * search highlighting, read once from the "settings_ui" preferences into fields. Enum-typed
 * settings are stored by their integer type id and turned back into enums through findByKey, with
 * Defaults supplying the ids when a key is absent. Each setter persists its value first and then
 * updates the field. The two sort setters also post a UISettingsEvent subtype on the
 * SettingsManager event bus so that listeners can react to the change.
 */
package de.weldetia.stashcat.settings2;

import android.content.Context;

import de.weldetia.stashcat.model.settings.ChatBadgeMode;
import de.weldetia.stashcat.model.settings.Defaults;
import de.weldetia.stashcat.model.settings.NameSortType;
import de.weldetia.stashcat.model.settings.SortOrder;

public class UiSettings2 extends BasePreferences {

    /**
     * The constructor overwrites these initializers, and the preference defaults it passes repeat
     * the same values.
     */
    private boolean searchHighlightFoundMessage = true;
    private boolean badgeChatHideMuted = false;
    private boolean badgeOverviewHideMuted = false;

    private NameSortType sortNameType;
    private SortOrder sortNameOrder;
    private ChatBadgeMode badgeChatSource;

    UiSettings2(Context context) {
        super(context, "settings_ui");
        // Missing keys fall back to the Defaults ids, so a fresh install resolves to whatever enum
        // findByKey returns for those ids.
        sortNameType = NameSortType.findByKey(prefs.getInt("setting_ui_sort_name_type", Defaults.UI_SORT_NAME_TYPE));
        sortNameOrder = SortOrder.findByKey(prefs.getInt("setting_ui_sort_name_order", Defaults.UI_SORT_NAME_ORDER));
        badgeChatSource = ChatBadgeMode.findByKey(prefs.getInt("setting_ui_badge_chat_source", Defaults.UI_BADGE_CHAT_SOURCE));
        searchHighlightFoundMessage = prefs.getBoolean("setting_ui_search_highlight_found_message", true);
        badgeChatHideMuted = prefs.getBoolean("setting_ui_badge_chat_hide_muted", false);
        badgeOverviewHideMuted = prefs.getBoolean("setting_ui_badge_overview_hide_muted", false);
    }


    /**
     * Goes through the setters rather than clearing preferences. The defaults are therefore
     * written explicitly, and both sort events are posted, so listeners react after a reset as
     * after any other change.
     */
    public void resetDefaults(boolean preferencesOnly) {
        setSortNameType(NameSortType.findByKey(Defaults.UI_SORT_NAME_TYPE));
        setSortNameOrder(SortOrder.findByKey(Defaults.UI_SORT_NAME_ORDER));
        setBadgeChatSource(ChatBadgeMode.findByKey(Defaults.UI_BADGE_CHAT_SOURCE));
        setSearchHighlightFoundMessage(true);
        setBadgeChatHideMuted(false);
        setBadgeOverviewHideMuted(false);
    }

    /**
     * Overload for callers that hold a raw type id. The id is mapped through
     * ChatBadgeMode.findByKey before it is stored.
     */
    public void setBadgeChatSource(int typeId) {
        setBadgeChatSource(ChatBadgeMode.findByKey(typeId));
    }

    public void setBadgeChatSource(ChatBadgeMode badgeChatSource) {
        // badgeChatSource must not be null, because getTypeId() is called on it before the field
        // is assigned.
        putInt("setting_ui_badge_chat_source", badgeChatSource.getTypeId());
        this.badgeChatSource = badgeChatSource;
    }

    public void setSearchHighlightFoundMessage(boolean searchHighlightFoundMessage) {
        putBoolean("setting_ui_search_highlight_found_message", searchHighlightFoundMessage);
        this.searchHighlightFoundMessage = searchHighlightFoundMessage;
    }

    public void setSortNameOrder(int typeId) {
        setSortNameOrder(SortOrder.findByKey(typeId));
    }

    /**
     * The event is posted after the field changes, so a subscriber that reads getSortNameOrder()
     * right away sees the new order.
     */
    public void setSortNameOrder(SortOrder sortNameOrder) {
        putInt("setting_ui_sort_name_order", sortNameOrder.getTypeId());
        this.sortNameOrder = sortNameOrder;
        postEvent(new SortOrderChangedEvent());
    }

    /**
     * The same order applies here: listeners of SortTypeChangedEvent read the new type.
     */
    public void setSortNameType(NameSortType sortNameType) {
        putInt("setting_ui_sort_name_type", sortNameType.getTypeId());
        this.sortNameType = sortNameType;
        postEvent(new SortTypeChangedEvent());
    }

    public void setBadgeChatHideMuted(boolean badgeChatHideMuted) {
        putBoolean("setting_ui_badge_chat_hide_muted", badgeChatHideMuted);
        this.badgeChatHideMuted = badgeChatHideMuted;
    }

    public void setBadgeOverviewHideMuted(boolean badgeOverviewHideMuted) {
        putBoolean("setting_ui_badge_overview_hide_muted", badgeOverviewHideMuted);
        this.badgeOverviewHideMuted = badgeOverviewHideMuted;
    }

    public NameSortType getSortNameType() {
        return sortNameType;
    }

    public SortOrder getSortNameOrder() {
        return sortNameOrder;
    }

    public boolean getSearchHighlightFoundMessage() {
        return searchHighlightFoundMessage;
    }

    public ChatBadgeMode getBadgeChatSource() {
        return badgeChatSource;
    }

    public boolean getBadgeChatHideMuted() {
        return badgeChatHideMuted;
    }

    /**
     * Events go through the shared bus from SettingsManager, so a subscriber registered there
     * receives them without holding this object.
     */
    private void postEvent(UISettingsEvent event) {
        SettingsManager.getEventBus().post(event);
    }

    /**
     * These are inner, non-static classes, so every event instance carries a reference to the
     * UiSettings2 that created it. Subscribers tell the cases apart by subtype.
     */
    public abstract class UISettingsEvent {}

    public class SortOrderChangedEvent extends UISettingsEvent {}

    public class SortTypeChangedEvent extends UISettingsEvent {}
}
