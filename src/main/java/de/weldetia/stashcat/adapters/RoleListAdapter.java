/*
 * Shows a sorted list of roles in which one role at a time is picked by tapping its row. A batched
 * RoleDiffCallback keeps the rows ordered and passes the change events to this adapter. Each row's
 * view holder shows a label for the role's name and a check mark when the row is selected. Tapping
 * an unselected row moves the selection to it through select and deselect, redraws both rows and
 * reports the new role to the RoleSelectionListener. The adapter position of the selected row is
 * shared state, written both while binding and on click.
 */
package de.weldetia.stashcat.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList.BatchedCallback;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.adapter.SelectableListAdapter;
import de.weldetia.stashcat.viewholders.BaseViewHolder;
import de.weldetia.stashcat.files.UserRoleLabels;
import de.weldetia.stashcat_api.model.user.Role;

public class RoleListAdapter extends SelectableListAdapter<Role, RoleListAdapter.RoleViewHolder> {

    private RoleSelectionListener listener;
    /**
     * Adapter position of the row currently shown as selected, or NO_POSITION when none is. It is
     * set while a selected row is bound and again after each click.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    public RoleListAdapter(RoleSelectionListener listener) {
        this.listener = listener;
        // Wraps the diff callback in a BatchedCallback so that a run of list changes reaches the
        // adapter as combined notifications rather than one per item.
        initAdapter(Role.class, new BatchedCallback(new RoleDiffCallback(this, this)));
    }

    @NonNull
    @Override
    public RoleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int layoutId) {
        // The view type received here is a layout resource id, because getItemViewType returns
        // R.layout.row_user_role, so it can be inflated directly.
        return new RoleViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    protected String getSearchText(Role item) {
        return item.getName();
    }

    class RoleViewHolder extends BaseViewHolder<Role> {

        private ConstraintLayout container;
        private ImageView avatarView;
        private TextView roleView;
        private ImageView checkedView;

        RoleViewHolder(@NonNull View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.container);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            roleView = itemView.findViewById(R.id.tv_role);
            checkedView = itemView.findViewById(R.id.iv_checked);
        }

        @Override
        public void reset() {
            container.setOnClickListener(null);
            roleView.setText(null);
        }

        @Override
        public void bind(Role role, boolean isSelected) {
            // The row shows the label that UserRoleLabels maps from the role name, not the raw
            // name.
            roleView.setText(UserRoleLabels.getRoleLabel(role.getName()));

            container.setSelected(isSelected);

            if (isSelected) {
                checkedView.setVisibility(View.VISIBLE);
                // Records this row's position so that a later tap on another row can find and
                // deselect it.
                selectedPosition = getAdapterPosition();
            } else {
                checkedView.setVisibility(View.INVISIBLE);
            }

            container.setOnClickListener((View.OnClickListener) v -> {
                // Tapping the row that is already selected does nothing, and the listener is not
                // called again.
                if (selectedPosition != getAdapterPosition()) {
                    select(role);
                    if (selectedPosition != RecyclerView.NO_POSITION) {
                        // Deselects the previous item by its stored position before the position
                        // is overwritten below.
                        deselect(items.get(selectedPosition));
                    }
                    RoleListAdapter.this.notifyItemChanged(getAdapterPosition());
                    // Both the new row and the previous row are redrawn, so each one's check mark
                    // and selected state match the selection.
                    RoleListAdapter.this.notifyItemChanged(selectedPosition);
                    selectedPosition = getAdapterPosition();

                    if (listener != null) listener.onRoleSelected(role);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int index) {
        // Every row uses the same layout, and that layout id also serves as the view type.
        return R.layout.row_user_role;
    }

    public interface RoleSelectionListener {
        void onRoleSelected(Role role);
    }
}
