package de.weldetia.stashcat.share;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import androidx.fragment.app.FragmentActivity;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.BaseActivity;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.actions.FileActions;
import de.weldetia.stashcat.bundle.extras.ShareFragment;
import de.weldetia.stashcat.other.NetworkUtils;
import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.model.cloud.File;
import de.weldetia.stashcat_api.model.cloud.Share;

import java.util.ArrayList;

/**
 * Entry point for share actions on a file. Every network action returns silently when offline,
 * with no message and no callback.
 */
public class ShareActions {

    /** Eine Schnittstelle für Rückmeldungen zu Freigaben
     * @see Share */
    public interface ShareListener {
        /** Rückmeldung mit einem Api Fehler
         * @param id Id der Datei
         * @param isPublic Öffentlich oder Privat
         * @param error Ein Api Fehler */
        void onShareUpdated(long id, boolean isPublic, ApiError error);

        /** Rückmeldung mit der geänderten Freigabe
         * @param id Id der Datei
         * @param isPublic Öffentlich oder Privat
         * @param newShare Die Freigabe aus der Api */
        void onShareChanged(long id, boolean isPublic, Share newShare);
    }

    /** String Tag */
    final String tag = this.getClass().getSimpleName();

    /** Instanz der aktiven Activity */
    FragmentActivity activity;

    /** Instanz einieger Callbacks */
    ShareListener listener;

    /** Konstruktor
     * @param activity Instanz der aktiven Activity
     * @param listener Instanz einieger Callbacks */
    public ShareActions(FragmentActivity activity, ShareListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** Status teilbarer Dateien lesen
     * @param id Id der Datei
     * @param isPublic Öffentlich oder Privat
     * @param listener Instanz einieger Callbacks */
    public void setShareStatus(long id, boolean isPublic, ShareListener listener) {

        // Offline means no request and no listener call, so the caller must not wait for an
        // answer.
        if (!NetworkUtils.isConnected(activity)) {
            return;
        }

        // This method takes its own listener, which goes to the callback instead of the one passed
        // to the constructor.
        FileActions.getShare(id, isPublic, new ShareGetCallback(this,listener,id, isPublic));
    }

    /** Freigabe mit Passwort anlegen
     * @param id Id der Datei
     * @param isPublic Öffentlich oder Privat
     * @param password Passwort der Freigabe */
    public void shareWithPassword(long id,boolean isPublic, String password){

        if (!NetworkUtils.isConnected(activity)) {
            return;
        }

        // The password is handed to createShare as given; this method does not check it for null
        // or empty.
        FileActions.createShare(id, isPublic, password,new ShareCreateCallback(this,id, isPublic));
    }

    /** Freigabe einer Datei löschen
     * @param id Id der Datei
     * @param isPublic Öffentlich oder Privat */
    private void deleteShare(long id, boolean isPublic) {

        if (!NetworkUtils.isConnected(activity)) {
            return;
        }

        FileActions.deleteShare(id, isPublic,new ShareDeleteCallback(this,id, isPublic));
    }

    /** Freigabe einer Datei widerrufen
     * @param id Id der Datei
     * @param isPublic Öffentlich oder Privat */
    private void revokeShare(long id, boolean isPublic) {

        if (!NetworkUtils.isConnected(activity)) {
            return;
        }

        FileActions.revokeShare(id, isPublic,new RevokeShareCallback(this,id, isPublic));
    }

    /** Freigabe einer Datei reaktivieren
     * @param id Id der Datei
     * @param isPublic Öffentlich oder Privat */
    private void reactivateShare(long id, boolean isPublic) {

        if (!NetworkUtils.isConnected(activity)) {
            return;
        }

        FileActions.reactivateShare(id, isPublic,new ReactivateShareCallback(this,id, isPublic));
    }

    /** Popup anzeigen bei teilbaren Dateien
     * @param view Instanz von View
     * @param id Id der Datei
     * @param isRevoked Freigabe Status
     * @param isPublic Öffentlich oder Privat */
    public void showShareMenu(View view, long id, boolean isRevoked, boolean isPublic) {
        // Item ids decide the action: FIRST revokes, FIRST + 1 deletes, FIRST + 2 reactivates.
        // Changing an id in add() also needs the switch below changed.
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        // Revoke and reactivate exclude each other, so the menu always has exactly two items.
        if (!isRevoked) {
            popup.getMenu().add(Menu.NONE, Menu.FIRST, 0, activity.getResources().getString(R.string.men_item_revoke_share));
        } else {
            popup.getMenu().add(Menu.NONE, Menu.FIRST + 2, 0, activity.getResources().getString(R.string.men_item_reactivate_share));
        }
        popup.getMenu().add(Menu.NONE, Menu.FIRST + 1, 0, activity.getResources().getString(R.string.men_item_delete_share));


        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case Menu.FIRST:
                    revokeShare(id, isPublic);
                    break;
                case Menu.FIRST + 1:
                    deleteShare(id, isPublic);
                    break;
                case Menu.FIRST + 2:
                    reactivateShare(id, isPublic);
                    break;
                default:
                    break;
            }
            // Returns true even for unknown ids, so the click is always consumed.
            return true;
        });

        popup.show(); //showing popup menu
    }

    /** ShareFragment mit Dateien öffnen
     * @param file Api Klasse File */
    public void showFileInfo(File file) {
        // ShareFragment takes a list of files, so a single file is wrapped in a list of one.
        ArrayList<File> _files = new ArrayList<File>(1);
        _files.add(file);
        ((BaseActivity) activity).startActivityWithExtras(TopBarActivity.class, ShareFragment.createFilesArguments(_files));
    }
}
