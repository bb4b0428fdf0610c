/*
 * Base for message rows that can show a day label above the message. Subclasses implement the
 * three-argument bind and call bindDateChip from it to show the formatted day of the message or
 * hide the chip.
 */
package de.weldetia.stashcat.viewholders.message;

import android.view.View;
import android.widget.TextView;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.viewholders.BaseViewHolder;
import de.weldetia.stashcat.files.DateUtils;
import de.weldetia.stashcat_api.model.messages.Message;

public abstract class DateChipViewHolder<Model> extends BaseViewHolder<Model> {
    private TextView dateChipView;
    private TextView newMessageView;

    protected DateChipViewHolder(View v) {
        super(v);
        dateChipView = v.findViewById(R.id.date_chip);
        newMessageView = v.findViewById(R.id.tv_new_message);
    }

    @Override
    public void bind(Model model, boolean showAvatar) {
        // These rows need the date chip flag, so the two-argument bind from the base class is
        // refused and callers must use the three-argument form.
        throw new UnsupportedOperationException();
    }

    public void bindDateChip(Message message, boolean showAvatar, boolean showDateChip) {
        // Layouts without a date chip view skip this step entirely.
        if (dateChipView == null) {
            return;
        }

        if (showDateChip) {
            dateChipView.setText(DateUtils.formatDayLabel(dateChipView.getContext(), message.getMicroDate()));
            dateChipView.setVisibility(View.VISIBLE);
        } else {
            dateChipView.setVisibility(View.GONE);
        }
    }

    public abstract void bind(Model model, boolean showAvatar, boolean showDateChip);
}
