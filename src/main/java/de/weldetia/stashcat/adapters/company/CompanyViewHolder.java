/*
 * Binds one company to a list row: its name, a pluralised user count, a check mark when selected,
 * an unread-message badge and the company logo loaded through AvatarLoader. The constructor looks
 * up the row's views once and caches the check colour and icon in static fields shared by every
 * instance. bind stores the company id in selectedId, and the image load's beforeLoadCheck
 * compares that field with the bound company, so the check fails for a row recycled to another
 * company before the load runs; reset puts selectedId back to -1.
 */
package de.weldetia.stashcat.adapters.company;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.adapters.ModelListAdapter;
import de.weldetia.stashcat.viewholders.BaseViewHolder;
import de.weldetia.stashcat.customs.RoundedImageView;
import de.weldetia.stashcat.customs.image.AvatarLoader;
import de.weldetia.stashcat.media.TargetImageProperties;
import de.weldetia.stashcat_api.model.company.Company;

/**
 * ViewHolder für Betriebe
 */
public class CompanyViewHolder extends BaseViewHolder<Company> implements View.OnClickListener {

    /**
     * Shared by all instances and filled on the first construction; 0 means not yet loaded.
     */
    private static int okColor = 0;
    private static Drawable doneIcon = null;
    /**
     * Id of the company bound last, or -1 after reset; read later by the image-load check.
     */
    private long selectedId = -1L;
    private ModelListAdapter.ViewHolderClicks clicks;
    private ViewGroup container;
    private RoundedImageView logoView;
    private TextView titleView, detailView, badgeView;
    private ImageView iconView;
    private RelativeLayout badgeContainer;

    public CompanyViewHolder(final View view, final ModelListAdapter.ViewHolderClicks clicks) {
        super(view);

        Context context = view.getContext();

        if (okColor == 0) {
            okColor = ContextCompat.getColor(context, R.color.state_ok);
        }

        if (doneIcon == null) {
            doneIcon = ContextCompat.getDrawable(context, R.drawable.ic_done_white_24dp);
        }

        this.clicks = clicks;

        container = view.findViewById(R.id.ll_company);

        badgeContainer = view.findViewById(R.id.badgeContainer);

        logoView = (RoundedImageView) view.findViewById(R.id.logo);

        titleView = view.findViewById(R.id.title);
        detailView = view.findViewById(R.id.detail);

        badgeView = view.findViewById(R.id.tv_badge);

        iconView = view.findViewById(R.id.icon);

        // Taps on the whole row go to onClick; no long-click listener is set.
        view.setOnClickListener(this);
    }


    /**
     * The adapter position is always passed as -1, so the receiver has to identify the item
     * through getAdapterPosition().
     */
    @Override
    public void onClick(View view) {
        // A holder built with null clicks still receives taps but ignores them.
        if (clicks != null) {
            clicks.onItemClick(view, -1, getAdapterPosition());
        }

    }

    /**
     * setzt das ViewHolder Objekt zurück
     */
    @Override
    public void reset() {
        selectedId = -1L;
    }

    /**
     * Füllt das ViewHolder Objekt
     *
     * @param company  das angezeigte Model
     * @param selected gibt an, ob das Model ausgewählt ist
     */
    @Override
    public void bind(Company company, boolean selected) {
        this.selectedId = company.getId();

        titleView.setText(company.getName());
        // The user count is cast to int to choose the plural form (e.g. 1 picks the singular
        // entry) and is also passed as the format argument.
        detailView.setText(itemView.getContext().getResources().getQuantityString(R.plurals.users,
                (int) company.getUserCount(), company.getUserCount()));

        if (selected) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setColorFilter(okColor, PorterDuff.Mode.SRC_IN);
            iconView.setImageDrawable(doneIcon);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift
            // between selected and unselected.
            iconView.setVisibility(View.INVISIBLE);
        }

        int unreadMessages = company.getUnreadMessages();

        if (unreadMessages > 0) {
            String messages = "" + unreadMessages;
            badgeContainer.setVisibility(View.VISIBLE);
            badgeView.setText(messages);
        } else {
            // Counts of 0 or below hide the whole badge container; e.g. 3 unread messages show
            // "3".
            badgeContainer.setVisibility(View.GONE);
        }

        final TargetImageProperties.TargetImagePropertiesBuilder builder =
                new TargetImageProperties.TargetImagePropertiesBuilder(logoView);

        builder.placeholder(R.drawable.ic_company_48dp);
        // The lambda captures company but reads the field selectedId when run, so the check turns
        // false once bind is called with a different company.
        builder.beforeLoadCheck(() -> {
            return (this.selectedId == company.getId());
        });

        AvatarLoader.loadImage(builder.build(), company, false);
    }

}
