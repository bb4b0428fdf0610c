/*
 * Caches the logged-in user's profile (id, names, email, image, company status), key metadata and
 * key-migration flags from the "settings_user" preferences, together with a PEM-stored private and
 * public key. Plain fields are read synchronously in the constructor. The keys are decoded on
 * AsyncTask.THREAD_POOL_EXECUTOR inside synchronized(this), and the key setters are synchronized
 * too, so a write waits until that load has finished and is not overwritten by it. The private key
 * PEM is protected with a passphrase built from the names and id, so those must be loaded before
 * the key. Every setter writes the preference and then updates the cached field.
 */
package de.weldetia.stashcat.settings2;

import android.content.Context;
import android.os.AsyncTask;

import de.weldetia.stashcat.files.FileCrypto;
import de.weldetia.stashcat_api.certificates.CryptoUtils;
import de.weldetia.stashcat_api.model.account.CompanyInfo;

import de.jalvirio.stashcat.stashlog.StashLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Set;

public class UserInformation extends BasePreferences {
    private String email;
    private long userId;
    private String firstName;
    private String lastName;
    private String image;
    private CompanyInfo status;

    private long keyCreationTime;
    private long keyVersion;
    private long serverCryptoVersion;

    /**
     * These are volatile because the background loader assigns them while other threads read them
     * through unsynchronized getters. They stay null until the load completes, or when no key is
     * stored.
     */
    private volatile PrivateKey privateKey;
    private volatile PublicKey publicKey;

    private volatile String passwordHash = "";
    private String cryptoKey;

    private boolean needsToGenerateKeyPair;
    private boolean needsToDecryptPrivateKey;
    private boolean needsToConvertKeyPair;
    /**
     * Set to true only at the end of the background load, after both keys and the password hash
     * have been assigned.
     */
    private volatile boolean keysLoaded;

    public UserInformation(Context context) {
        super(context, "settings_user");

        email = prefs.getString("setting_user_email", "");
        // -1 marks that no user id is stored, and resetDefaults writes the same value.
        userId = prefs.getLong("setting_user_id", -1);
        firstName = prefs.getString("setting_user_first_name", "");
        lastName = prefs.getString("setting_user_last_name", "");
        image = prefs.getString("setting_user_image", "");
        cryptoKey = prefs.getString("setting_user_crypto_key", "");

        keyCreationTime = prefs.getLong("setting_user_key_creation_time", 0);
        // The key version and the server crypto version both default to 1, matching resetDefaults.
        keyVersion = prefs.getLong("setting_user_key_version", 1);
        serverCryptoVersion = prefs.getLong("setting_user_server_crypto_version", 1);

        // Submitted after the name and id fields above are set, because getKeyPassphrase reads
        // them. Handing the task to the executor makes those earlier writes visible to the worker
        // thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                           // Holding the instance lock makes setPrivateKey, setPublicKey and
                           // setPasswordHash block until loading is done, so a key set early is
                           // not replaced by the stored one.
                           synchronized (this) {
                             String passphrase = getKeyPassphrase();
                             privateKey = (PrivateKey) CryptoUtils.importKeyFromPem(
                                     prefs.getString("setting_user_private_key", null),
                                     CryptoUtils.keyTypes.privateKey,
                                     passphrase
                             );
                             publicKey = (PublicKey) CryptoUtils.importKeyFromPem(
                                     prefs.getString("setting_user_public_key", null),
                                     CryptoUtils.keyTypes.publicKey
                             );
                             passwordHash = prefs.getString("setting_user_password_hash", "");
                             keysLoaded = true;
                           }
                         }
        );

        String tmpJsonStatus = prefs.getString("setting_user_status", "");
        // An empty string means no status. A JSON parse failure is only logged at debug level and
        // leaves status null.
        if (!tmpJsonStatus.isEmpty()) {
            try {
                JSONObject jsonStatus = new JSONObject(tmpJsonStatus);
                status = new CompanyInfo(jsonStatus);
            } catch (JSONException e) {
                StashLogger.d("UserInformation", "unable to get status");
            }
        }


        needsToGenerateKeyPair = prefs.getBoolean("setting_user_needs_to_generat_key_pait", false);
        needsToDecryptPrivateKey = prefs.getBoolean("setting_user_needs_to_decrypt_private_key", false);
        needsToConvertKeyPair = prefs.getBoolean("setting_user_needs_to_convert_key_pair", false);
    }

    public void resetDefaults(boolean fullDatabaseReset) {
        // The email is cleared only on a full database reset. Every other field below is reset in
        // both cases.
        if (fullDatabaseReset)
            setEmail("");
        setUserId(-1);
        setFirstName("");
        setLastName("");
        setImage("");
        // Passing null clears the stored private key, and setPrivateKey posts no
        // PrivateKeyUpdatedEvent for a null key.
        setPrivateKey((PrivateKey)null);
        setPublicKey((PublicKey)null);
        setPasswordHash(null);
        setKeyCreationTime(0);
        setKeyVersion(1);
        setServerCryptoVersion(1);
        setNeedsToGenerateKeyPair(false);
        setNeedsToDecryptPrivateKey(false);
        setNeedsToConvertKeyPair(false);
        setCryptoKey("");
    }

    String getKeyPassphrase() {
        // Built from the current firstName, lastName and userId, so changing any of these changes
        // the passphrase used for later exports of the private key.
        return FileCrypto.buildEntityId(firstName, lastName, userId);
    }

    public void setUserId(long userId) {
        putLong("setting_user_id", userId);
        this.userId = userId;
    }

    void setFirstName(String firstName) {
        putString("setting_user_first_name", firstName);
        this.firstName = firstName;
    }

    void setLastName(String lastName) {
        putString("setting_user_last_name", lastName);
        this.lastName = lastName;
    }

    public void setKeyCreationTime(long keyCreationTime) {
        putLong("setting_user_key_creation_time", keyCreationTime);
        this.keyCreationTime = keyCreationTime;
    }

    public void setKeyVersion(long keyVersion) {
        putLong("setting_user_key_version", keyVersion);
        this.keyVersion = keyVersion;
    }

    public void setServerCryptoVersion(long serverCryptoVersion) {
        putLong("setting_user_server_crypto_version", serverCryptoVersion);
        this.serverCryptoVersion = serverCryptoVersion;
    }

    public synchronized void setPrivateKey(PrivateKey key) {
        // The passphrase is FileCrypto's last entity id when that id is non-null and non-empty.
        // Otherwise it is the value from getKeyPassphrase(); for example, an empty last id falls
        // back to the names and id.
        String lastEntityId = FileCrypto.getLastEntityId();
        String passphrase = null;
        if (lastEntityId == null || lastEntityId.isEmpty())
            passphrase = getKeyPassphrase();
        else
            passphrase = lastEntityId;

        // The preference is written before the field, and the event is posted last, so a
        // subscriber that calls getPrivateKey() sees the new key.
        putString("setting_user_private_key", CryptoUtils.exportKeyToPem(key, CryptoUtils.keyTypes.privateKey, passphrase));
        privateKey = key;
        if (privateKey != null) {
            SettingsManager.getEventBus().post(new SettingsManager.PrivateKeyUpdatedEvent());
        }
    }

    public synchronized void setPublicKey(PublicKey key) {
        putString("setting_user_public_key", CryptoUtils.exportKeyToPem(key, CryptoUtils.keyTypes.publicKey));
        publicKey = key;
    }

    @Deprecated
    synchronized void setPasswordHash(String passwordHash) {
        putString("setting_user_password_hash", passwordHash);
        this.passwordHash = passwordHash;
    }

    public void setCryptoKey(String cryptoKey) {
        putString("setting_user_crypto_key", cryptoKey);
        this.cryptoKey = cryptoKey;
    }

    /**
     * The user's permission strings as the server sent them with the user info.
     */
    public void setPermissions(Set<String> permissions) {
        prefs.edit().putStringSet("setting_user_permissions", permissions).apply();
    }

    public void setStatus(CompanyInfo status) {
        // A null status is stored as an empty string, which the constructor reads back as no
        // status.
        if (status == null) {
            putString("setting_user_status", "");
        } else {
            putString("setting_user_status", status.toJson());
        }
        this.status = status;
    }

    public void setImage(String image) {
        putString("setting_user_image", image);
        this.image = image;
    }

    public void setEmail(String email) {
        putString("setting_user_email", email);
        this.email = email;
    }

    public void setNeedsToGenerateKeyPair(boolean needsToGenerateKeyPair) {
        putBoolean("setting_user_needs_to_generat_key_pait", needsToGenerateKeyPair);
        this.needsToGenerateKeyPair = needsToGenerateKeyPair;
    }

    public void setNeedsToDecryptPrivateKey(boolean needsToDecryptPrivateKey) {
        putBoolean("setting_user_needs_to_decrypt_private_key", needsToDecryptPrivateKey);
        this.needsToDecryptPrivateKey = needsToDecryptPrivateKey;
    }

    public void setNeedsToConvertKeyPair(boolean needsToConvertKeyPair) {
        putBoolean("setting_user_needs_to_convert_key_pair", needsToConvertKeyPair);
        this.needsToConvertKeyPair = needsToConvertKeyPair;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * The id of the logged-in user, like getUserId.
     */
    public long getId() {
        return getUserId();
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public CompanyInfo getStatus() {
        return status;
    }

    public long getKeyCreationTime() {
        return keyCreationTime;
    }

    public long getKeyVersion() {
        return keyVersion;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public String getCryptoKey() {
        return cryptoKey;
    }

    public boolean isNeedsToGenerateKeyPair() {
        return needsToGenerateKeyPair;
    }

    public boolean isNeedsToDecryptPrivateKey() {
        return needsToDecryptPrivateKey;
    }

    public boolean isNeedsToConvertKeyPair() {
        return needsToConvertKeyPair;
    }
}
