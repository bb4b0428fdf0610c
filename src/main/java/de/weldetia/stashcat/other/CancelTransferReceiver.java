/*
 * Broadcast receiver that cancels a running upload or download. The extras carry a TRANSFER_TYPE
 * enum and a transfer_tag JSON string. The type decides which class the JSON is parsed into, and
 * the parsed object is passed to FileTransferManager.cancelTransfersFor.
 */
package de.weldetia.stashcat.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;

import de.weldetia.stashcat.actions.FileTransferManager;
import de.weldetia.stashcat.globals.TransferManager;
import de.weldetia.stashcat.tasks.ChunkedUploadTask;
import de.weldetia.stashcat_api.model.cloud.File;
import de.jalvirio.stashcat.stashlog.StashLogger;

public class CancelTransferReceiver extends BroadcastReceiver
{
    private static final String logTag = "CancelTransferReceiver";

    @Override
    public void onReceive( Context context, Intent intent )
    {
        Bundle bundle = intent.getExtras();
        // An intent without extras is ignored silently; one with extras but no type is only
        // logged.
        if ( bundle != null )
        {
            TransferManager.TransferType transferType = (TransferManager.TransferType) bundle.getSerializable( "TRANSFER_TYPE" );
            if ( transferType != null )
            {
                switch ( transferType )
                {

                    case UPLOAD:
                        // Uploads are identified by an UploadTag and downloads by the File itself.
                        // Both read the same transfer_tag extra, so the sender must serialize the
                        // type that matches TRANSFER_TYPE.
                        ChunkedUploadTask.UploadTag fileToUpload = new Gson().fromJson( bundle.getString( "transfer_tag" ), ChunkedUploadTask.UploadTag.class );
                        FileTransferManager.getInstance().cancelTransfersFor( fileToUpload );
                        break;
                    case DOWNLOAD:
                        File fileToDownload = new Gson().fromJson( bundle.getString( "transfer_tag" ), File.class );
                        FileTransferManager.getInstance().cancelTransfersFor( fileToDownload );
                        break;
                    default:
                        // Any other type is parsed into a generic Object, which Gson builds from
                        // maps, lists or plain values.
                        Object transfer = new Gson().fromJson( bundle.getString( "transfer_tag" ), Object.class );
                        FileTransferManager.getInstance().cancelTransfersFor( transfer );
                }
            }
            else
            {
                StashLogger.debug( logTag, "transfer type was null" );
            }
        }
    }
}
