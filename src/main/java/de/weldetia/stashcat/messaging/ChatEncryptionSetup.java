package de.weldetia.stashcat.messaging;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import com.google.common.primitives.Longs;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.actions.ChannelActions;
import de.weldetia.stashcat.chat.DataHolder;
import de.weldetia.stashcat.chat.UserDataManager;
import de.weldetia.stashcat.files.ApiProvider;
import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.settings2.SettingsManager;
import de.weldetia.stashcat.settings2.UserInformation;
import de.weldetia.stashcat_api.certificates.CryptoUtils;
import de.weldetia.stashcat_api.endpoints.ApiClient;
import de.weldetia.stashcat_api.model.base.BaseChat;
import de.weldetia.stashcat_api.model.channel.ChannelKey;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat_api.model.user.User;
import de.weldetia.stashcat_api.params.channel.CompanyChannelParams;
import de.weldetia.stashcat_api.request.conversation.ConversationDetailsRequest;
import de.weldetia.stashcat_api.keys.ChatUsersParams;
import de.weldetia.stashcat_api.params.company.UserIdsRequest;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.security.PublicKey;
import java.util.ArrayList;

import javax.crypto.SecretKey;

/**
 * Diese Klasse kümmert sich um das Upgrade des Verschlüsselungsprotokolls für Unterhaltungen und Kanäle
 */
public class ChatEncryptionSetup {

    /**
     * Wird als Log-Tag genutzt
     */
    private String tag = getClass().getSimpleName();
    /**
     * Für die Interaktion mit dem StashcatAPI
     */
    private ApiClient api = ApiProvider.getApi();
    /**
     * Zugriff auf die Einstellungen der Benutzersitzung
     */
    SettingsManager session = App.getAppComponent();
    /**
     * Wird genutzt um das Ende des Upgrade Tasks zurückzumelden
     */
    private OnUpgradeListener upgradeListener;

    public interface OnUpgradeListener {
        /**
         * wird aufgerufen wenn ein Upgrade abgeschlossen ist
         */
        void onUpgraded();
    }

    /**
     * The constructor immediately starts a network load that may end in an upgrade or a dialog.
     */
    public ChatEncryptionSetup(final BaseChat modelBase, final OnUpgradeListener listener) {
        this.upgradeListener = listener;
        final long id = modelBase.getId();

        if (modelBase.getModelType() == EntityType.Channel) {
            loadChannel(id);
        } else {
            loadConversation(id);
        }
    }

    /**
     * Lädt die Daten eines Kanals und entscheidet ob ein Upgrade nötig ist.
     *
     * @param chatId Die ID des Gesprächs
     */
    private void loadChannel(final long chatId) {
        ChannelActions.getChannelInfo(new CompanyChannelParams(session.getCompanySettings().getCompanyId(), chatId), new ChannelInfoCallback(this, chatId));
    }

    /**
     * Lädt Informationen über eine Unterhaltung und upgraded diese unter Bedingung
     *
     * @param chatId Die ID des Gesprächs
     */
    private void loadConversation(final long chatId) {
        UserInformation userInfo = App.getAppComponent().getAuthSettings();
        // Without a private key no conversation key can be decrypted, so nothing is done.
        if (userInfo.getPrivateKey() == null) {
            return;
        }
        ConversationDetailsRequest request = new ConversationDetailsRequest(chatId);
        api.getMessageApi().getConversation(request, (updatedConversation, members)-> {
            DataHolder.INSTANCE.updateConversation(updatedConversation);
            if (!updatedConversation.isEncrypted()) {
                ArrayList<Long> allMembers = updatedConversation.getMemberIds();
                // Adds the own user id to the member ids list (returned by getMemberIds) before
                // the upgrade, so that user also receives an encrypted key.
                allMembers.add(userInfo.getUserId());
                checkEncryptionAndUpgrade(chatId, EntityType.Conversation, allMembers);
            } else {
                showResetDialog(EntityType.Conversation, chatId, updatedConversation.getKey(), updatedConversation.getDecryptedKey(userInfo.getPrivateKey()));
            }
        }, ComponentUtils::handleApiError);
    }

    /**
     * Zeigt ein Fenster an welches daran erinnert den Inhaltsschlüssel zurückzusetzen.
     *
     * @param type Gruppe oder Kanal
     * @param chatId Die ID des Gesprächs
     * @param key Der Inhaltsschlüssel
     * @param decryptedKey Der entschlüsselte Inhaltsschlüssel
     */
    final void showResetDialog(final EntityType type, final long chatId, final String key, final String decryptedKey) {
        // The dialog is only shown when the content key could not be decrypted; an empty result
        // marks that case.
        if(decryptedKey.isEmpty()){
            // show Reset Dialog
            ViewUtils.runOnUiThreadSafely(null, () -> {
                // Uses whichever activity is current when the UI task runs; if none, only an error
                // is logged.
                Context context = App.getCurrentActivity();
                if (context != null) {
                    AlertDialog dock = new AlertDialog.Builder(context).create();
                    dock.setTitle(context.getResources().getString(R.string.title_chat_reset_contentkey));
                    dock.setMessage(context.getResources().getString(R.string.intro_chat_reset_contentkey));
                    dock.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.bn_ok_chat_reset_contentkey),
                            (dialogInterface, i) -> resetContentKey(type, chatId));
                    dock.setButton(AlertDialog.BUTTON_NEUTRAL, context.getResources().getString(R.string.abort),
                            (dialogInterface, i) -> {});
                    dock.show();
                } else {
                    StashLogger.error(tag, "Context was null");
                }
            });
        }
    }

    /**
     * Prüft die Verfügbarkeit eines Upgrades und führt es gegebenenfalls durch
     *
     * @param chatId Die ID des Gesprächs
     * @param type Gruppe oder Kanal
     * @param allMembers Alle Mitglieder des Gesprächs
     */
    final void checkEncryptionAndUpgrade(final long chatId, final EntityType type, final ArrayList<Long> allMembers) {
        ChatUsersParams usersParams = new ChatUsersParams(type, chatId);
        api.getMessageApi().checkEncryptionUpgradeAvailable(usersParams, availableListener -> {
            // The upgrade only starts when the server reports that one is available.
            if (availableListener) {
                upgradeEncryption(chatId, type, allMembers);
            }
        }, ComponentUtils::handleApiError);
    }

    /**
     * Führt das eigentliche Upgrade durch.
     *
     * @param chatId Die ID des Gesprächs
     * @param allMembers Alle Mitglieder des Gesprächs
     */
    private void upgradeEncryption(final long chatId, final EntityType type, final ArrayList<Long> allMembers) {
        final ArrayList<User> chatUsers = UserDataManager.INSTANCE.getUsersFromArray(allMembers);
        final ArrayList<ChannelKey> keys = new ArrayList<>();

        // A fresh 256-bit AES key becomes the new content key.
        SecretKey aesKey = CryptoUtils.generateAesKey(256);
        if (aesKey != null) {
            // Each member's public key is requested, so the AES key can be encrypted once per
            // user.
            UserIdsRequest uiReq = new UserIdsRequest(Longs.toArray(allMembers));
            ApiProvider.getApi().getUserApi().getUserInfos(uiReq, (users, userPubKeys)-> {
                final byte[] encryptedKey = aesKey.getEncoded();
                keys.ensureCapacity(chatUsers.size());

                for (User user : chatUsers) {
                    PublicKey publicKey = null;
                    String encrypted;
                    try {
                        // Any parse or encryption error leaves encrypted empty, which the check
                        // below catches.
                        publicKey = (PublicKey) CryptoUtils.importKeyFromPem(userPubKeys.get(user.getId()), CryptoUtils.keyTypes.publicKey);
                        encrypted = BaseChat.encryptKey(publicKey, encryptedKey);
                    } catch (Exception e) {
                        encrypted = "";
                        StashLogger.error(tag, Log.getStackTraceString(e));
                    }

                    // One member without a usable key ends the whole loop, and no upgrade is sent.
                    if (publicKey == null || encrypted == null || encrypted.isEmpty()) {
                        return;
                    }

                    ChannelKey channelKey = new ChannelKey(user.getId(), encrypted);
                    keys.add(channelKey);
                }

                // Sent once every member's key is in the list.
                ChatUsersParams chatUsersParams = new ChatUsersParams(type, chatId, keys);
                api.getMessageApi().upgradeEncryption(chatUsersParams, success -> {
                    if (success) {
                        StashLogger.info(tag, "EncryptionUpgrade successfully");
                        if (upgradeListener != null) {
                            upgradeListener.onUpgraded();
                        }
                    } else {
                        StashLogger.info(tag, "EncryptionUpgrade fail");
                    }
                }, ComponentUtils::handleApiError);
            }, ComponentUtils::handleApiError);
        } else {
            StashLogger.error(tag, "AES-Key was null");
        }
    }

    /**
     * Setzt den Inhaltsschlüssels zurück
     *
     * @param type Gruppe oder Kanal
     * @param chatId Die ID des Gesprächs
     */
    private void resetContentKey(final EntityType type, final long chatId) {
        ChatUsersParams chatUsersParams = new ChatUsersParams(type, chatId);
        // Only the outcome is logged; the caller gets no callback.
        api.getEncryptionApi().resetContentKey(chatUsersParams, success -> {
            if (success) {
                StashLogger.info(tag, "Content Key resetted");
            } else {
                StashLogger.info(tag, "Content Key fail");
            }
        }, ComponentUtils::handleApiError);
    }

}
