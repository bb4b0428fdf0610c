/*
 * Shows a chat's messages in a RecyclerView, backed by the sorted `items` list that
 * SelectableListAdapter keeps ordered through MessageItemCallback. getItemViewType turns each
 * message into a layout resource id. onCreateViewHolder inflates that same id with data binding
 * and picks the matching holder class, so the two switches must stay in step. onBindViewHolder
 * compares each message with the one after it to decide day breaks and whether the date and time
 * are shown. computeStableId gives one id that serves both getItemId and the model cache key from
 * getModelId.
 */
package de.weldetia.stashcat.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.SortedList;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.adapter.SelectableListAdapter;
import de.weldetia.stashcat.viewholders.BaseViewHolder;
import de.weldetia.stashcat.viewholders.message.ChannelEventViewHolder;
import de.weldetia.stashcat.viewholders.message.DateChipViewHolder;
import de.weldetia.stashcat.viewholders.message.FallbackMessageViewHolder;
import de.weldetia.stashcat.viewholders.message.FileMessageViewHolder;
import de.weldetia.stashcat.viewholders.message.ImageMessageViewHolder;
import de.weldetia.stashcat.viewholders.message.KeyResetViewHolder;
import de.weldetia.stashcat.viewholders.message.MessageBindingViewHolder;
import de.weldetia.stashcat.viewholders.message.TextMessageViewHolder;
import de.weldetia.stashcat.files.DateUtils;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.model.MessageItemModel;
import de.jalvirio.stashcat.stashlog.StashLogger;
import de.weldetia.stashcat_api.model.cloud.File;
import de.weldetia.stashcat_api.model.enums.MessageKind;
import de.weldetia.stashcat_api.model.messages.Message;

import java.util.Date;
import java.util.List;

/**
 * ChatAdapter to show the messages in a chat in RecyclerView
 */
public class ChatAdapter extends SelectableListAdapter<Message, BaseViewHolder<Message>>
{
    /**
     * Passed to each message holder when it is created, so holders created before setClickListener
     * keep the value they got then.
     */
    private OnItemClickListener clickListener;
    private String logTag = getClass().getSimpleName();
    /**
     * Copied into every MessageItemModel at bind time; setting it does not rebind rows by itself.
     */
    private String searchText = "";
    /**
     * When true, showDateAndTime in onBindViewHolder is always false.
     */
    private boolean compactMode;
    /**
     * Starts at -1; onBindViewHolder marks the message whose getId equals this value as found.
     */
    private long selectedId = -1;

    /**
     * Initiates the adapter
     *
     * @param data    all messages that should be shown in the adapter
     */
    @SuppressWarnings( "RedundantCast" )
    public ChatAdapter( List<Message> data , boolean compactMode )
    {
        // This adapter is passed to MessageItemCallback twice: once for access to `items`, once as
        // the RecyclerView adapter that receives the batched notifications.
        initAdapter(
                Message.class ,
                new SortedList.BatchedCallback( new MessageItemCallback( this , this ) ) );
        this.updateData( data );
        this.compactMode = compactMode;
        StashLogger.info( logTag , "Adapter neu initialisiert" );
    }

    public void setSearchText( String text )
    {
        searchText = text;
    }

    public void setSelectedId( long selectedId )
    {
        this.selectedId = selectedId;
    }

    /**
     * Encrypted messages give an empty string, so their text is never matched by a search.
     */
    @Override
    protected String getSearchText( Message item )
    {
        return item.isEncrypted() ? "" : item.getText();
    }

    public void setClickListener( OnItemClickListener clickListener )
    {
        this.clickListener = clickListener;
    }

    /**
     * Replaces a Message with the same revision number with a newer Message
     *
     * @param message the newer message
     */
    public void updateMessage( Message message )
    {
        // A linear scan that replaces only the first message with an equal revision; if no
        // revision matches, nothing changes.
        for ( int i = 0; i < items.size(); i++ )
        {
            Message originalMessage = items.get( i );
            if ( originalMessage.getRevision() != message.getRevision() )
            {
                continue;
            }
            // The remove and add are batched between beginBatchedUpdates() and endBatchedUpdates(),
            // so the list sends one combined update instead of two.
            items.beginBatchedUpdates();
            // The old message is removed and the new one is added rather than set in place, so the
            // SortedList places the new one by compare. Each list change is paired with a cache
            // change so the model cache mirrors the list.
            items.remove( originalMessage );
            uncacheModel( originalMessage );
            items.add( message );
            cacheModel( message );
            items.endBatchedUpdates();
            break;
        }
    }

    /**
     * Determines which ViewType will be used for ViewHolders depending of the message kind and its own user
     *
     * @param position The current position in the adapter
     */
    @Override
    public int getItemViewType( int position )
    {
        // The checks run in order: deleted wins over location, and a plain MESSAGE becomes
        // text-only only when it has no files.
        Message message = items.get( position );
        MessageKind kind = message.getMessageKind();
        // A sender id of -1 counts as the user's own message.
        final boolean isOwn = message.getSenderId() == -1 || App.getAppComponent().getSession().getUserId() == message.getSenderId();

        if ( message.isDeleted() )
        {
            kind = MessageKind.DELETED;
            // setKind writes the custom kind back into the message, so later reads of the kind
            // also see DELETED or LOCATION_CUSTOM.
            message.setKind( kind.getKindString() );
        }
        else if ( message.isLocation() )
        {
            kind = MessageKind.LOCATION_CUSTOM;
            message.setKind( kind.getKindString() );
        }
        else if ( kind == MessageKind.MESSAGE && !message.hasFiles() )
            kind = MessageKind.MESSAGE_TEXT_CUSTOM;

        // Returns layout resource ids rather than small integers, because onCreateViewHolder
        // inflates the view type directly.
        switch ( kind )
        {
            case JOINED:
                return R.layout.view_holder_chat_user_joined_chat;
            case LEFT:
                return R.layout.view_holder_chat_user_left_chat;
            case MESSAGE_TEXT_CUSTOM:
                return isOwn ? R.layout.view_holder_chat_text_output : R.layout.view_holder_chat_text_input;
            case MESSAGE:
                return isOwn ? R.layout.view_holder_chat_output_newer : R.layout.view_holder_chat_input;
            case KEY_RESET:
                return R.layout.view_holder_chat_key_reset;
            case ENCRYPTED:
                return R.layout.view_holder_chat_info_encrypted;
            case NEW_SECRET_GENERATED:
                return R.layout.view_holder_chat_info_new_secret_generated;
            case LOCATION_CUSTOM:
                return isOwn ? R.layout.view_holder_location_output : R.layout.view_holder_location_input;
            case DELETED:
                return isOwn ? R.layout.view_holder_chat_deleted_file_output : R.layout.view_holder_chat_deleted_file_input;
            default:
                // Any other kind, such as one without a case here, falls back to the plain text
                // layouts.
                return isOwn ? R.layout.view_holder_chat_text_output : R.layout.view_holder_chat_text_input;
        }
    }

    /**
     * Creates the messsage specific ViewHolder depending on the ViewType
     *
     * @param viewType The view type of the new View.
     */
    @Override
    public BaseViewHolder<Message> onCreateViewHolder( final @NonNull ViewGroup parent , int viewType )
    {
        final LayoutInflater layoutInflater = LayoutInflater.from( parent.getContext() );
        // Inflates viewType as a layout id, so every value returned by getItemViewType must name a
        // data-binding layout.
        final ViewDataBinding binding = DataBindingUtil.inflate( layoutInflater , viewType , parent , false );

        // Layouts without a case here, such as view_holder_chat_text_output or
        // view_holder_chat_output_newer, reach the default and get a FileMessageViewHolder.
        switch ( viewType )
        {
            case R.layout.view_holder_chat_user_joined_chat:
            case R.layout.view_holder_chat_user_left_chat:
                return new ChannelEventViewHolder( binding.getRoot() );
            case R.layout.view_holder_chat_deleted_file_input:
            case R.layout.view_holder_chat_deleted_file_output:
                // Deleted-file layouts are bound as text messages, not file messages.
                return new TextMessageViewHolder( binding , clickListener );
            case R.layout.view_holder_chat_key_reset:
                return new KeyResetViewHolder( binding.getRoot() );
            case R.layout.view_holder_chat_info_encrypted:
            case R.layout.view_holder_chat_info_new_secret_generated:
                return new FallbackMessageViewHolder( binding.getRoot() );
            case R.layout.view_holder_location_input:
            case R.layout.view_holder_location_output:
                return new ImageMessageViewHolder( binding , clickListener );
            default:
                return new FileMessageViewHolder( binding , clickListener );
        }
    }

    /**
     * Sets different styling depending of the last displayed message for grouping messages of one user in order
     *
     * @param holder   The ViewHolder which should be updated to represent the contents of the item at the given position
     *                 in the adapter.
     * @param position The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder( @NonNull BaseViewHolder<Message> holder , int position )
    {
        Message message = items.get( position );
        // The item at position + 1 is the neighbour used for grouping; it is null for the last
        // item.
        Message nextMessage = items.size() > ( position + 1 ) ? items.get( position + 1 ) : null;

        // True only when the next message is at least one day apart according to daysBetween;
        // always false for the last item.
        boolean first = nextMessage != null && DateUtils.daysBetween( message.getMicroDate() , nextMessage.getMicroDate() ) > 0;

        if ( holder instanceof MessageBindingViewHolder )
        {
            long senderId = message.getSenderId();
            // Messages group only when both sender ids are known (not -1), the ids are equal, and
            // the next item is a message rather than an event.
            boolean sameAuthor = senderId != -1 && nextMessage != null && nextMessage.getSenderId() != -1 && senderId == nextMessage.getSenderId() && nextMessage.isMessage();
            boolean own = senderId == -1 || senderId == App.getAppComponent().getSession().getUserId();

            // For example, with compactMode off, the same author and the same day, the result is
            // false; a change of author or a day break makes it true.
            final boolean showDateAndTime = !compactMode && ( !sameAuthor || first );
            boolean found = selectedId == message.getId();
            ( (MessageBindingViewHolder) holder ).bind( new MessageItemModel( message , isSelected( message ) , first , showDateAndTime , own , searchText , found ) );

        }
        else if ( holder instanceof DateChipViewHolder )
        {
            ( (DateChipViewHolder) holder ).bind( message , isSelected( message ) , first );
        }
    }

    /**
     * A positive server id is used as is. Otherwise the id is negative: the date in milliseconds
     * times 1000, plus the sender id. For example, 1,000 ms from sender 5 gives -1,000,000 + 5 =
     * -999,995. Without a date, the current time is used, so the result then depends on when it is
     * called.
     */
    private long computeStableId( final Message chatDisplayElement )
    {
        final long stableId;

        if ( chatDisplayElement.getId() > 0 )
        {
            stableId = chatDisplayElement.getId();
        }
        else
        {
            final Date microDate = chatDisplayElement.getMicroDate();
            if ( microDate != null )
            {
                stableId = -microDate.getTime() * 1000 + chatDisplayElement.getSenderId();
            }
            else
            {
                stableId = -new Date().getTime() * 1000 + chatDisplayElement.getSenderId();
            }
        }

        return stableId;
    }

    /**
     * Shares computeStableId with getItemId, so cache keys and RecyclerView item ids agree.
     */
    @Override
    protected long getModelId( Message model )
    {
        return computeStableId( model );
    }

    @Override
    public long getItemId( int position )
    {
        return computeStableId( items.get( position ) );
    }

    /**
     * Handed to message holders at creation; they call it for clicks on rows, images and files.
     */
    public interface OnItemClickListener
    {
        void onItemClick( View itemView , final Message message );

        void onItemLongClick( View itemView , final Message message );

        void onMessageClick( Message message );

        void onImageClick( Message message , File photoFile , ImageView imageView , ViewGroup image_container );

        void onFileClick( File file , Message message );
    }

}
