/*
 * Common base for main-list adapters whose models can report changes. Each subclass names its
 * ListType, and INameableAdapter lets a material scrollbar ask for one letter per row.
 */
package de.weldetia.stashcat.adapter.lists;

import com.turingtechnologies.materialscrollbar.INameableAdapter;

import de.weldetia.stashcat.adapters.ModelListAdapter;
import de.weldetia.stashcat.adapters.main.MainListViewHolder;
import de.weldetia.stashcat.model.settings.ListType;
import de.weldetia.stashcat_api.model.base.ChangeableBaseModel;

public abstract class MainListAdapter<Model extends ChangeableBaseModel<Model>, ViewHolder extends MainListViewHolder<Model>> extends ModelListAdapter<Model, ViewHolder> implements INameableAdapter {

    /**
     * Public and mutable, and starts at 0; nothing in this class updates it.
     */
    public long lastModified = 0;

    MainListAdapter(ViewHolderClicks cl, Class<Model> type) {
        super(cl, type);
    }

    public abstract ListType getListType();
}
