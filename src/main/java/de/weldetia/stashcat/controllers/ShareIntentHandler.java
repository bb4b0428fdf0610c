/*
 * Routes an incoming share intent to the file uploader as soon as it is constructed. The action
 * and MIME type are read once in the constructor. A single SEND that carries a type uploads its
 * EXTRA_STREAM URI as a personal file when file import is allowed; otherwise a denial message is
 * shown.
 */
package de.weldetia.stashcat.controllers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

import de.weldetia.stashcat.files.FileUploader;
import de.weldetia.stashcat.globals.App;

public class ShareIntentHandler
{
    private Activity context;
    private Intent intent;
    private String action;
    private String mimeType;

    public ShareIntentHandler(Activity context, Intent intent) {
        this.context = context;
        this.intent = intent;
        this.action = intent.getAction();
        this.mimeType = intent.getType();

        dispatchIntent();
    }

    private void dispatchIntent() {
        // Intents without a MIME type, or with any other action, are ignored.
        if (Intent.ACTION_SEND.equals(action) && mimeType != null) {
            handleSingleShare(intent);

        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && mimeType != null) {
            handleMultipleShare();
        }
    }

    private void handleSingleShare(Intent intent) {
        // The import permission is checked before the stream extra is read, so a denied user sees
        // the message even if the intent carries no file.
        if(!App.getAppComponent().isFileImportAllowed()) {
            FileUploader.showFileImportDenied(context, true);
            return;
        }

        Uri uriToUpload = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // A SEND without a stream extra uploads nothing.
        if (uriToUpload != null) {
            new FileUploader(context).uploadPersonalFile(uriToUpload);
        }
    }

    private void handleMultipleShare()
    {
        ArrayList<Uri> uriSet = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    }
}
