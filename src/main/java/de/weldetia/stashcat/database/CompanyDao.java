/*
 * Stores company records and their settings in two tables, tbl_companies and tbl_company_settings,
 * and reads them back as Company objects. insertOrUpdateCompanies runs insertOrUpdateCompany for
 * each company inside one transaction; that method tries an update keyed on company_id in each
 * table and inserts only when updateRow reports -1. getCompanies calls queryCompanies, which first
 * loads every settings row into a map keyed by company id and then attaches the matching entry to
 * each company row. A missing change date is stored as -1 and turned back into null on read. Each
 * public method calls release or releaseAll in its finally block.
 */
package de.weldetia.stashcat.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import de.weldetia.stashcat.globals.App;
import de.jalvirio.stashcat.stashlog.StashLogger;
import de.weldetia.stashcat_api.model.company.Company;
import de.weldetia.stashcat_api.model.company.CompanySettings;
import de.weldetia.stashcat_api.model.enums.SettingState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class CompanyDao extends DatabaseHelper {
    /**
     * Uses the application-wide context, so instances can be created without passing a Context.
     */
    public CompanyDao() {
        super(App.getAppContext());
    }

    /**
     * Returns the number of companies for which insertOrUpdateCompany did not return -1; an empty
     * collection gives 0.
     */
    public long insertOrUpdateCompanies(final Collection<Company> companies) {
        long count = 0L;
        try {
            SQLiteDatabase db = getReadDatabase();
            // All rows for the batch share one transaction, so a failure partway through rolls
            // back every company and settings row written in this call.
            db.beginTransaction();
            try {
                for (Company company : companies) {
                    // A -1 result is skipped rather than counted. It is returned when both updates
                    // succeed or when an insert fails, so the count reflects inserts only: one new
                    // company plus one company already stored with its settings gives 1.
                    if (insertOrUpdateCompany(db, company) == -1L)
                        continue;
                    ++count;
                }
                db.setTransactionSuccessful();
            } finally {
                // Without setTransactionSuccessful having run, endTransaction rolls the batch
                // back, while count may already hold the companies counted before the failure.
                db.endTransaction();
            }
        } catch (Exception e) {
            StashLogger.error(TAG, "insertOrUpdateCompanies", e);
        } finally {
            // Runs on success and on failure, after the transaction has already been ended.
            release();
        }
        return count;
    }

    /**
     * Writes one company row and, if present, its settings row, and returns the last insert result
     * or -1 when no insert ran.
     */
    private long insertOrUpdateCompany(SQLiteDatabase db, Company company) {
        ContentValues cv = new ContentValues();
        cv.put("company_id", company.getId());
        cv.put("members_count", company.getUserCount());
        cv.put("online_payment", company.getOnlinePayment());
        cv.put("is_freemium", company.getFreemium());
        cv.put("is_member", company.getMember());
        cv.put("is_admin", company.getAdmin());
        cv.put("quota", company.getQuota());
        cv.put("logo", company.getLogo());
        cv.put("logo_url", company.getLogoUrl());
        cv.put("name", company.getName());
        cv.put("unread", company.getUnreadMessages());
        cv.put("custom_map_json", company.getMapsJson());
        cv.put("permissions_json", company.getPermission());
        cv.put("company_features_json", company.getFeatures());
        // A null change date becomes -1, which queryCompanies maps back to null.
        cv.put("change_time", company.getChangeDate() != null ? company.getChangeDate().getTime() : -1L);
        // When there is no manager, manager_id is left out of the values, so an update keeps
        // whatever manager_id the row already holds.
        if (company.getManager() != null) {
            cv.put("manager_id", company.getManager().getUserId());
        }

        CompanySettings companySettings = company.getSettings();
        ContentValues cvSettings = new ContentValues();
        // Settings are keyed by their own getCompanyId value, not by company.getId().
        if (companySettings != null) {
            cvSettings.put("company_id", companySettings.getCompanyId());
            cvSettings.put("client_count", companySettings.getClientCount());
            // The first four flags are written explicitly as 1 or 0; queryCompanies reads all flag
            // columns back by comparing with 1.
            cvSettings.put("encryption", companySettings.isEncryption() ? 1 : 0);
            cvSettings.put("file_export", companySettings.isFileExport() ? 1 : 0);
            cvSettings.put("file_import", companySettings.isFileImport() ? 1 : 0);
            cvSettings.put("share_links", companySettings.isShareLinks() ? 1 : 0);
            cvSettings.put("change_password", companySettings.isMayChangePassword());
            cvSettings.put("change_email", companySettings.isMayChangeEmail());
            cvSettings.put("allow_open_channels", companySettings.isOpenChannels());
            // The four device policies are stored as their type ids and restored in queryCompanies
            // through SettingState.findByKey on the stored string.
            cvSettings.put("device_encryption", companySettings.getDeviceEncryption().getTypeId());
            cvSettings.put("device_gps", companySettings.getDeviceGps().getTypeId());
            cvSettings.put("device_pin", companySettings.getDevicePin().getTypeId());
            cvSettings.put("lock_screen_content", companySettings.getLockscreenContent().getTypeId());
            cvSettings.put("min_pin_delay", companySettings.getDevicePinDelay());
            cvSettings.put("self_deletion", companySettings.isSelfDeletion());
            cvSettings.put("ttl_normal", companySettings.getTtlContent());
            cvSettings.put("ttl_marked", companySettings.getTtlMarkedContent());

            // This replaces the account statuses on the caller's settings object with an empty
            // list; it changes the passed-in Company, not the database values.
            companySettings.setAccountStatuses(new ArrayList<>());
        }

        // Stays -1 unless an insert runs; a settings insert overwrites the result of a company
        // insert.
        long companiesStatus = -1L;
        try {
            // The company and settings writes have separate try blocks, so a failure on
            // tbl_companies is logged and the settings write is still attempted.
            if (updateRow(db, "tbl_companies", "company_id", Long.toString(company.getId()), cv) == -1) {
                companiesStatus = db.insert("tbl_companies", null, cv);
            }
        } catch (Exception e) {
            StashLogger.error(TAG, "insertOrUpdateCompany failed companies", e);
        }

        try {
            if (companySettings != null) {
                if (updateRow(db, "tbl_company_settings", "company_id", Long.toString(companySettings.getCompanyId()), cvSettings) == -1) {
                    companiesStatus = db.insert("tbl_company_settings", null, cvSettings);
                }
            }
        } catch (Exception e) {
            StashLogger.error(TAG, "insertOrUpdateCompany failed companies", e);
        }
        // The value is the row id returned by the last insert that ran, or -1 from a failed
        // insert.
        return companiesStatus;
    }

    /**
     * Returns an empty list if queryCompanies throws; the exception is logged rather than
     * rethrown.
     */
    public ArrayList<Company> getCompanies() {
        ArrayList<Company> companies = new ArrayList<>();
        try {
            return queryCompanies(getWriteDatabase());
        } catch (Exception e) {
            StashLogger.error(TAG, "getCompanies", e);
        } finally {
            // Called in every case, including the early return from the try block.
            releaseAll();
        }

        return companies;
    }

    /**
     * Settings are read first so each company row can be matched to its settings by id in one
     * pass.
     */
    @SuppressLint("UseSparseArrays")
    private ArrayList<Company> queryCompanies(SQLiteDatabase db) {

        // The positions in this array are the indexes passed to the cursor getters below; adding
        // or reordering a column means changing both.
        String[] SETTINGS_COLUMNS = {
                "company_id", // 0
                "client_count", // 1
                "encryption", // 2
                "file_export", // 3
                "file_import", // 4
                "share_links", // 5
                "change_password", // 6
                "change_email", // 7
                "allow_open_channels", // 8
                "device_encryption", // 9
                "device_gps", // 10
                "device_pin", // 11
                "lock_screen_content", // 12
                "min_pin_delay", // 13
                "self_deletion", // 14
                "ttl_normal", // 15
                "ttl_marked" // 16
        };

        // Starts empty so that, if the settings query fails, companies are still returned without
        // settings.
        Map<Long, CompanySettings> companySettings = new HashMap<>();

        Cursor query = null;
        try {
            query = db.query("tbl_company_settings", SETTINGS_COLUMNS, null, null, null, null, null);
            if (query.moveToFirst()) {
                // Replaced with a map sized to the row count; if a later row throws, the rows put
                // so far are kept.
                companySettings = new HashMap<>(query.getCount());
                // Iterates exactly getCount rows, calling moveToNext at the end of each pass after
                // moveToFirst positioned the cursor.
                for (int i = 0; i < query.getCount(); ++i) {
                    CompanySettings settings = new CompanySettings();
                    settings.setCompanyId(query.getLong(0));
                    settings.setClientCount(query.getInt(1));
                    settings.setEncryption(query.getLong(2) == 1L);
                    settings.setFileExport(query.getLong(3) == 1L);
                    settings.setFileImport(query.getLong(4) == 1L);
                    settings.setShareLinks(query.getLong(5) == 1L);
                    settings.setMayChangePassword(query.getLong(6) == 1L);
                    settings.setMayChangeEmail(query.getLong(7) == 1L);
                    settings.setOpenChannels(query.getLong(8) == 1L);
                    settings.setDeviceEncryption(SettingState.findByKey(query.getString(9)));
                    settings.setDeviceGps(SettingState.findByKey(query.getString(10)));
                    settings.setDevicePin(SettingState.findByKey(query.getString(11)));
                    settings.setLockscreenContent(SettingState.findByKey(query.getString(12)));
                    settings.setDevicePinDelay(query.getInt(13));
                    settings.setSelfDeletion(query.getInt(14) == 1);
                    settings.setTtlContent(query.getLong(15));
                    settings.setTtlMarkedContent(query.getLong(16));
                    companySettings.put(settings.getCompanyId(), settings);
                    query.moveToNext();
                }
            }
        } catch (Exception e) {
            StashLogger.error(TAG, "getCompanies", e);
        } finally {
            if (query != null) {
                query.close();
            }
        }

        // Index order must match the getters below; manager_id at index 10 is selected here but
        // not read back.
        String[] COMPANIES_COLUMNS = {
                "company_id", // 0
                "members_count", // 1
                "online_payment", // 2
                "is_freemium", // 3
                "is_member", // 4
                "is_admin", // 5
                "quota", // 6
                "logo", // 7
                "logo_url", // 8
                "name", // 9
                "manager_id", // 10
                "unread", // 11
                "change_time", // 12
                "custom_map_json", // 13
                "permissions_json", // 14
                "company_features_json" // 15
        };
        ArrayList<Company> companies = new ArrayList<>();
        try {
            // The same cursor variable is reused; the settings cursor was already closed in the
            // previous finally block.
            query = db.query("tbl_companies", COMPANIES_COLUMNS, null, null, null, null, null);
            if (query.moveToFirst()) {
                companies.ensureCapacity(query.getCount());
                for (int i = 0; i < query.getCount(); ++i) {
                    Company company = new Company();
                    company.setId(query.getLong(0));
                    company.setUserCount(query.getLong(1));
                    // Flag columns are narrowed to byte to match the Company setters, which take
                    // byte values.
                    company.setOnlinePayment((byte) query.getInt(2));
                    company.setFreemium((byte) query.getInt(3));
                    company.setMember((byte) query.getInt(4));
                    company.setAdmin((byte) query.getInt(5));
                    company.setQuota(query.getLong(6));
                    company.setLogo(query.getString(7));
                    company.setLogoUrl(query.getString(8));
                    company.setName(query.getString(9));
                    company.setUnreadMessages(query.getInt(11));

                    long changeTime = query.getLong(12);
                    company.setMapsJson(query.getString(13));
                    company.setPermission(query.getString(14));
                    company.setFeatures(query.getString(15));

                    // -1 is the value written for a missing change date and becomes null here; any
                    // other value is treated as epoch milliseconds.
                    company.setChangeDate(changeTime != -1L ? new Date(changeTime) : null);

                    // Companies without a settings row keep the settings the new Company object
                    // was created with.
                    CompanySettings settings = companySettings.get(company.getId());
                    if (settings != null) {
                        company.setSettings(settings);
                    }
                    companies.add(company);
                    query.moveToNext();
                }
            }
        } catch (Exception e) {
            StashLogger.error(TAG, "getCompanies", e);
        } finally {
            if (query != null) {
                query.close();
            }
        }
        return companies;
    }
}
