/*
 * Lists companies alphabetically without regard to case and searches them by name. The company
 * stored in the company settings starts out marked as selected.
 */
package de.weldetia.stashcat.adapter.lists;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.adapters.ModelListAdapter;
import de.weldetia.stashcat.adapters.company.CompanyViewHolder;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat_api.model.company.Company;

public class CompanyAdapter extends ModelListAdapter<Company, CompanyViewHolder> {
    public CompanyAdapter(ViewHolderClicks cl) {
        super(cl, Company.class);
        // The active company is marked as selected.
        select(App.getAppComponent().getCompanySettings().getCompanyId());
    }

    @Override
    protected int compareItems(Company lhs, Company rhs) {
        // Lower-casing both names makes the order case-insensitive: "beta" and "Alpha" compare as
        // "beta" and "alpha", so Alpha comes first.
        String lhsName = lhs.getName().toLowerCase();
        String rhsName = rhs.getName().toLowerCase();
        return lhsName.compareTo(rhsName);
    }

    @Override
    protected String getSearchText(Company item) {
        return item.getName();
    }

    @Override
    public CompanyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType carries the row_general layout id from getItemViewType, so every row inflates
        // that layout.
        View itemV = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new CompanyViewHolder(itemV, clicks);
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.row_general;
    }

}
