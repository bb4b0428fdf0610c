/*
 * Lists registration tokens in a selectable, searchable list, sorted by the token's natural order
 * through a batched sort callback. Each row turns the key, role, creation time, expiry, usage
 * count, last use and company into text, using fallback strings when data is missing or zero.
 * Tapping a row shows or hides the extra-info group. The options button opens a popup whose copy
 * and delete choices go to the fragment's listener. All strings are resolved through the
 * application context taken in the constructor.
 */
package de.weldetia.stashcat.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.SortedList;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.adapter.SelectableListAdapter;
import de.weldetia.stashcat.viewholders.BaseViewHolder;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.chat.CompanyDataManager;
import de.weldetia.stashcat.registration.ActiveRegistrationTokensFragment;
import de.weldetia.stashcat.files.UserRoleLabels;
import de.weldetia.stashcat.files.DateUtils;
import de.weldetia.stashcat_api.model.company.Company;
import de.weldetia.stashcat_api.model.user.RegistrationToken;
import de.weldetia.stashcat_api.model.user.Role;

import java.util.Date;

/** Eine Adapterklasse für Registrierungstoken */
public class RegistrationTokenAdapter extends SelectableListAdapter<RegistrationToken, RegistrationTokenAdapter.TokenViewHolder> {

    /** Bei der Auswahl eines Popup-Menüelements
     * @see ActiveRegistrationTokensFragment.OnPopupMenuItemSelectedListener */
    private ActiveRegistrationTokensFragment.OnPopupMenuItemSelectedListener listener;

    /** Instanz von Context */
    private Context context;

    /** Konstruktor
     * @param listener Bei der Auswahl eines Popup-Menüelements. */
    public RegistrationTokenAdapter(ActiveRegistrationTokensFragment.OnPopupMenuItemSelectedListener listener) {
        this.listener = listener;
        // The application context is used for every string lookup and date formatting in bind, and
        // for the popup menu.
        this.context = App.getAppContext();
        // SortedList.BatchedCallback merges consecutive changes of the same kind into one
        // notification, sent when batching ends or a different kind of change arrives.
        initAdapter(RegistrationToken.class, new SortedList.BatchedCallback(new RegistrationTokenDiffCallback(this, this)));
    }

    /** Suchtext
     * @param item Api Klasse RegistrationToken
     * @return Suchtext */
    @Override
    protected String getSearchText(RegistrationToken item) {
        // Only the role name is searchable, so a token without a role has empty search text.
        Role activeRole = item.getRole();
        if (activeRole == null) {
            return "";
        }
        return activeRole.getName();
    }

    /** RecyclerView.ViewHolder für aktive Registrierungstoken
     * @return RecyclerView.ViewHolder */
    @NonNull
    @Override
    public TokenViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type is used directly as the layout to inflate, which works because
        // getItemViewType returns a layout id.
        return new TokenViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    /** Id des Tokens an der Position
     * @param position Position
     * @return Id des Tokens */
    @Override
    public long getItemId(int position) {
        // The item id is the token's own id, taken from the inherited items at this position.
        return items.get(position).getId();
    }

    /** View-Typ ist das Layout der Zeile
     * @param index Position
     * @return Layout-Id */
    @Override
    public int getItemViewType(int index) {
        // Every row uses the same layout, so there is a single view type.
        return R.layout.row_active_registration_token;
    }

    /** ViewHolder
     * @see BaseViewHolder */
    class TokenViewHolder extends BaseViewHolder<RegistrationToken> {

        /** Textviews für die Angaben zum Token. */
        TextView keyView, roleView, createdOnView, expiresView, usagesView, lastUsedView, companyView;
        /** Button für die Optionen zum Token. */
        ImageView optionsButton;
        /** Container der Zeile. */
        ConstraintLayout rowContainer;
        /** Gruppe mit weiteren Angaben zum Token. */
        Group moreInfoGroup;

        /** Konstruktor
         * @param itemView */
        TokenViewHolder(View itemView) {
            super(itemView);
            keyView = itemView.findViewById(R.id.tv_key);
            roleView = itemView.findViewById(R.id.tv_role);
            createdOnView = itemView.findViewById(R.id.tv_created_on);
            expiresView = itemView.findViewById(R.id.tv_expires);
            usagesView = itemView.findViewById(R.id.tv_usages);
            lastUsedView = itemView.findViewById(R.id.tv_last_used);
            companyView = itemView.findViewById(R.id.tv_company);
            optionsButton = itemView.findViewById(R.id.iv_options);
            rowContainer = itemView.findViewById(R.id.row_container);
            moreInfoGroup = itemView.findViewById(R.id.group_more_info);
        }

        /**
         * Clears all seven text views and both click listeners, so a recycled row shows nothing
         * and does nothing from its previous token until bind runs.
         */
        @Override
        public void reset() {
            keyView.setText(null);
            roleView.setText(null);
            createdOnView.setText(null);
            expiresView.setText(null);
            usagesView.setText(null);
            lastUsedView.setText(null);
            companyView.setText(null);
            optionsButton.setOnClickListener(null);
            rowContainer.setOnClickListener(null);
        }

        @Override
        public void bind(RegistrationToken token, boolean selectAll) {

            @NonNull
            String key;
            // A null key and an empty key both show the unknown string.
            if (token.getKey() == null || token.getKey().isEmpty()) {
                key = context.getString(R.string.unknown);
            } else {
                key = token.getKey();
            }
            @NonNull
            String role;
            if (token.getRole() != null) {
                // The displayed role is the label UserRoleLabels gives for the role name, not the
                // raw name.
                role = UserRoleLabels.getRoleLabel(token.getRole().getName());
            } else {
                role = context.getString(R.string.unknown);
            }
            @NonNull
            String createdOn;
            // Token times are in seconds, while Date takes milliseconds: 1_700_000_000 becomes
            // 1_700_000_000_000. The 1000L literal keeps the product in long arithmetic. Zero or
            // negative times show the unknown string.
            if (token.getTime() > 0L) {
                Date date = new Date(token.getTime() * 1000L);
                String dateOnly = DateUtils.formatDateOnly(context, date);
                String timeOnly = DateUtils.formatTimeOnly(context, date);
                createdOn = context.getString(R.string.date_and_time, dateOnly, timeOnly);
            } else {
                createdOn = context.getString(R.string.unknown);
            }
            @NonNull
            String expires;
            // Zero or negative expiry means the token never expires, so the no-expiration text is
            // shown.
            if (token.getExpiry() > 0L) {
                Date date = new Date(token.getExpiry() * 1000L);
                String dateOnly = DateUtils.formatDateOnly(context, date);
                String timeOnly = DateUtils.formatTimeOnly(context, date);
                expires = context.getString(R.string.date_and_time, dateOnly, timeOnly);
            } else {
                expires = context.getString(R.string.no_expiration_date);
            }
            @NonNull
            String usages;
            int tokenUsages = token.getUsage();
            int count = token.getCount();
            // With a positive limit, usage 2 and count 5 fill usages_out_of with 2 and 5. With
            // count 0 or less, a non-negative usage is shown against unlimited, and a negative
            // usage shows the unknown string.
            if (count > 0) {
                usages = context.getString(R.string.usages_out_of, tokenUsages, count);
            } else {
                if (tokenUsages >= 0L) {
                    usages = context.getString(R.string.number_out_of_unlimited, tokenUsages);
                } else {
                    usages = context.getString(R.string.unknown);
                }
            }
            @NonNull
            String lastUsed;
            // Zero or negative last usage means the token was never used.
            if (token.getLastUsage() > 0L) {
                Date date = new Date(token.getLastUsage() * 1000L);
                String dateOnly = DateUtils.formatDateOnly(context, date);
                String timeOnly = DateUtils.formatTimeOnly(context, date);
                lastUsed = context.getString(R.string.date_and_time, dateOnly, timeOnly);
            } else {
                lastUsed = context.getString(R.string.no_usages_yet);
            }
            @NonNull
            String company;
            // The company is looked up by id in the CompanyDataManager singleton; an id it does
            // not know shows the unknown string.
            Company tokenCompany = CompanyDataManager.INSTANCE.getCompany(token.getCompanyId());
            if (tokenCompany != null) {
                company = tokenCompany.getName();
            } else {
                company = context.getString(R.string.unknown);
            }

            // Every value is computed first and then written in one block, so each view gets
            // exactly one setText per bind.
            keyView.setText(key);
            roleView.setText(role);
            createdOnView.setText(createdOn);
            expiresView.setText(expires);
            usagesView.setText(usages);
            lastUsedView.setText(lastUsed);
            companyView.setText(company);
            // Both listeners are set on every bind because reset removes them.
            rowContainer.setOnClickListener(v -> toggleMoreInfo());
            optionsButton.setOnClickListener(v -> showPopupMenu(optionsButton, token));
        }

        /** Ein Popup-Menü ab über der aktivierten Ansicht.
         * @param anchor Ankeransicht vom Popup.
         * @param token Die Tokens zu denen Optionen angezeigt werden */
        private void showPopupMenu(View anchor, RegistrationToken token) {
            // The popup is anchored to the options button. Copy passes the token's raw key, not
            // the unknown fallback shown in the row.
            PopupMenu popupMenu = new PopupMenu(context, anchor);
            popupMenu.setOnMenuItemClickListener(menuItem -> {
                switch (menuItem.getItemId()) {
                    case R.id.item_copy_key:
                        listener.onCopyRequested(token.getKey());
                        return true;
                    case R.id.item_delete:
                        listener.onDeleteRequested(token);
                        return true;
                    default:
                        // Returning false tells PopupMenu the item was not handled here.
                        return false;
                }
            });
            popupMenu.inflate(R.menu.menu_popup_active_registration_token);
            popupMenu.show();
        }

        /** Kippt das "Mehr Info" für das Token um. */
        private void toggleMoreInfo() {
            // Only VISIBLE is switched to GONE; any other state, GONE or INVISIBLE, becomes
            // VISIBLE.
            if (moreInfoGroup.getVisibility() == View.VISIBLE) {
                moreInfoGroup.setVisibility(View.GONE);
            } else {
                moreInfoGroup.setVisibility(View.VISIBLE);
            }
        }
    }
}
