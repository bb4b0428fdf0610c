/*
 * Shows the server configurations offered for sign-in in a SortedList ordered by name through
 * SignInAppCallback. replaceApps swaps the whole contents in one batch, and tapping a row hands
 * its configuration to the sign-in listener.
 */
package de.weldetia.stashcat.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.dialog.AppSignInDialog;
import de.weldetia.stashcat.model.ServerConfig;
import de.weldetia.stashcat.other.GlideUtils;

import java.util.List;

public class SignInAppAdapter extends RecyclerView.Adapter<SignInAppAdapter.AppViewHolder>
{
    /**
     * Called with no null check whenever a row is tapped, so it must be non-null by then.
     */
    private AppSignInDialog.OnSignInWithAppListener signInListener;
    private SortedList<ServerConfig> sortedList;

    public SignInAppAdapter( AppSignInDialog.OnSignInWithAppListener signInListener )
    {
        this.signInListener = signInListener;
        // This adapter is passed twice: as the owner and as the RecyclerView adapter that
        // SortedList notifies.
        sortedList = new SortedList<>( ServerConfig.class , new SignInAppCallback( this , this ) );
    }

    public void replaceApps( List<ServerConfig> apps )
    {
        // Wrapping clear and addAll in one batch lets SortedList send its notifications together
        // instead of item by item.
        sortedList.beginBatchedUpdates();
        sortedList.clear();
        sortedList.addAll( apps );
        sortedList.endBatchedUpdates();
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder( @NonNull ViewGroup parent , int viewType )
    {
        View view = LayoutInflater.from( parent.getContext() ).inflate( R.layout.row_sign_in_app , parent , false );
        return new AppViewHolder( view );
    }

    @Override
    public void onBindViewHolder( @NonNull AppViewHolder holder , int position )
    {
        final ServerConfig app = sortedList.get( position );

        // The rows show the name, the username and the API URL, in the fields the code assigns
        // them to.
        holder.schoolText.setText( app.getName() );
        holder.displayNameText.setText( app.getUsername() );
        holder.usernameText.setText( app.getApiUrl() );

        // A logo is loaded only for a non-empty image URL; otherwise the view is left as it was.
        if ( app.getImageUrl() != null && !app.getImageUrl().isEmpty() )
            GlideUtils.withView( holder.logoView ).load( app.getImageUrl() ).into( holder.logoView );

        holder.rowLayout.setOnClickListener( view -> {
            signInListener.onAccountSelected( app );
        } );

    }

    @Override
    public int getItemCount()
    {
        // Returns 0 while sortedList is still null.
        return sortedList != null ? sortedList.size() : 0;
    }

    class AppViewHolder extends RecyclerView.ViewHolder
    {
        private LinearLayout rowLayout;
        private ImageView logoView;
        private TextView schoolText;
        private TextView usernameText;
        private TextView displayNameText;

        AppViewHolder( View view )
        {
            super( view );
            rowLayout = view.findViewById( R.id.ll_row );
            logoView = view.findViewById( R.id.iv_logo );
            schoolText = view.findViewById( R.id.tv_school );
            usernameText = view.findViewById( R.id.tv_username );
            displayNameText = view.findViewById( R.id.tv_user_display );
        }
    }

}
