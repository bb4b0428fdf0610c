package de.weldetia.stashcat.bundle;

import android.view.View;

import de.weldetia.stashcat.adapters.ModelListAdapter;

/**
 * Chooses the tapped company. The company row passes its adapter position as the last argument,
 * and -1 as the position.
 */
class CompanyClickListener implements ModelListAdapter.ViewHolderClicks {

    final CompanyFragment fragment;

    CompanyClickListener(CompanyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View v, int position, int id) {
        // Only id, the adapter position, is used; an id outside 0 to itemCount-1 is ignored.
        if (id >= 0 && id < fragment.getCompanyAdapter().getItemCount()) {
            fragment.selectCompany(fragment.getCompanyAdapter().getItem(id));
        }
    }

    @Override
    public void onItemLongClick(View v, int position, int id) {
        // A long press and a button tap choose the company just as a tap does.
        onItemClick(v, position, id);
    }

    @Override
    public void onItemButtonClick(View v, int position, int id) {
        onItemClick(v, position, id);
    }
}
