/*
 * Lists the available statuses, marks the current one with a check icon and reports taps by status
 * name. selectCurrent finds the current status by name in this adapter's own copy of the list and
 * refreshes the rows.
 */
package de.weldetia.stashcat.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.c.d.selection.CheckableViewHolder;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat_api.model.account.CompanyInfo;

import java.util.ArrayList;

public class StatusListAdapter extends RecyclerView.Adapter<CheckableViewHolder> {

    private ArrayList<CompanyInfo> statuses;

    /**
     * Id of the status that shows the check icon. -1 means no status is marked.
     */
    private long selectedId = -1;

    private final ClickListener clickListener;

    public StatusListAdapter(ArrayList<CompanyInfo> statuses, ClickListener clickListener) {
        // Copies the list, so later changes to the caller's list do not change these rows.
        this.statuses = new ArrayList<>(statuses);
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public CheckableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.status_row, parent, false);
        return new CheckableViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CheckableViewHolder holder, int position) {
        CompanyInfo status = statuses.get(position);
        holder.title.setText(status.getName());
        holder.checkedIcon.setVisibility((selectedId == status.getId() ? View.VISIBLE : View.INVISIBLE));
        // The notification icon is shown when the status has notifications turned off and hidden
        // when they are on.
        holder.notificationIcon.setVisibility((status.isNotifications() ? View.INVISIBLE : View.VISIBLE));
        if (clickListener != null) {
            holder.llItem.setOnClickListener((view) -> clickListener.onStatusClick(view, status.getName()));
        }
    }

    @Override
    public int getItemCount() {
        return statuses.size();
    }

    /**
     * Compares names without regard to letter case, so "Busy" matches "busy". If no current status
     * is set or no name matches, nothing stays checked.
     */
    public void selectCurrent() {
        selectedId = -1;
        CompanyInfo currentStatus = App.getAppComponent().getAuthSettings().getStatus();
        if (currentStatus != null) {
            for (CompanyInfo status : statuses) {
                if (status.getName().equalsIgnoreCase(currentStatus.getName())) {
                    selectedId = status.getId();
                    notifyDataSetChanged();
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    public interface ClickListener {
        void onStatusClick(View view, String statusName);
    }
}
