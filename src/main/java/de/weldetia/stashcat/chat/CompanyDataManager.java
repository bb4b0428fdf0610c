/*
 * Keeps an in-memory map of companies keyed by id. The map is filled from the local database on
 * first use and refreshed from the server through updateCompanies. Both sources feed
 * processCompanies, which runs on a single-thread data executor and merges new or changed entries
 * under the instance lock. It then posts events on a shared async event bus, writes the changed
 * companies back to the database and applies policy settings for the current company. clear swaps
 * both the executor and the map, so work queued before the reset cannot touch the new state.
 */
package de.weldetia.stashcat.chat;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.google.common.eventbus.AsyncEventBus;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import de.weldetia.stashcat.database.CompanyDao;
import de.weldetia.stashcat.files.ApiProvider;
import de.weldetia.stashcat.files.ProfileFileConverter;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat_api.company.EmptyParams;
import de.weldetia.stashcat_api.model.company.Company;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

@SuppressLint("UseSparseArrays")
public enum CompanyDataManager {
    /**
     * The single enum constant means the constructor, and with it the first database load, runs
     * once, on first access.
     */
    INSTANCE;

    private final static String TAG = CompanyDataManager.class.getSimpleName();
    /**
     * Created lazily in getEventBus and held statically; every event this class posts goes through
     * it.
     */
    private static AsyncEventBus eventBus;

    /**
     * Single-threaded, so processCompanies tasks run one after another in the order they were
     * submitted.
     */
    private ExecutorService dataExecutor;
    /**
     * clear replaces this map as a whole, so a caller that already holds the old reference keeps
     * seeing the old contents.
     */
    Map<Long, Company> companiesMap = new ConcurrentHashMap<>();
    /**
     * Stops overlapping server fetches. It is set in updateCompanies and reset on fetch error,
     * after a merge, or in clear.
     */
    private boolean isUpdating = false;

    CompanyDataManager() {
        initDataExecutor();
        // The database read runs on the data executor thread. processCompanies then queues the
        // merge as a second task on the same executor, which runs after this one returns.
        dataExecutor.execute(() -> processCompanies(new CompanyDao().getCompanies()));
    }

    private void initDataExecutor() {
        ThreadFactory factory = new ThreadFactoryBuilder().setNameFormat(TAG + "-data-thread-%d").build();
        dataExecutor = Executors.newSingleThreadExecutor(factory);
    }


    /**
     * Synchronized so that callers racing on first use create only one bus. Subscribers run on a
     * cached thread pool, not on the posting thread.
     */
    public static synchronized AsyncEventBus getEventBus() {
        if (eventBus == null) {
            ThreadFactory factory = new ThreadFactoryBuilder().setNameFormat(TAG + "-event-thread-%d").build();
            ExecutorService bgExecutor = Executors.newCachedThreadPool(factory);
            eventBus = new AsyncEventBus(bgExecutor);
        }
        return eventBus;
    }

    /**
     * A new executor is installed before the old one is shut down, so later processCompanies calls
     * never hit a terminated executor; tasks already queued on the old one still run but leave the
     * map alone.
     */
    public synchronized void clear() {
        ExecutorService oldExecutor = dataExecutor;
        initDataExecutor();
        isUpdating = false;
        oldExecutor.shutdown();
        companiesMap = new ConcurrentHashMap<>();
    }

    public void updateCompanies() {
        // The isUpdating check and set happen on a pool thread. A call made while a fetch is still
        // pending returns without sending a request.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            if (isUpdating) {
                return;
            }
            isUpdating = true;
            final EmptyParams params = new EmptyParams();
            // On success the response goes through processCompanies, which clears isUpdating once
            // it has merged. On error only the flag is reset and no events are posted.
            ApiProvider.getApi().getCompanyApi().getCompanyMembers(params, CompanyDataManager.this::processCompanies, (error) -> isUpdating = false);
        });
    }

    private void processCompanies(final Collection<Company> companies) {

        // Captures the executor at submission time, so the task can detect a clear that happened
        // before it ran.
        final ExecutorService executor = dataExecutor;
        executor.execute(() -> {
            final ArrayList<Company> updatedCompanies = new ArrayList<>();

            synchronized (CompanyDataManager.this) {
                // After a clear the captured executor no longer matches. The task then drops its
                // companies and posts nothing instead of writing into the fresh map.
                if (executor != dataExecutor) {
                    return;
                }
                for (Company company : companies) {
                    // Null entries and negative ids are skipped.
                    if (company != null && company.getId() >= 0) {
                        Company oldCompany = companiesMap.get(company.getId());
                        // A company is stored and reported only if it is new or isChanged says it
                        // differs. An identical copy changes neither the map nor the event list.
                        if (oldCompany == null || oldCompany.isChanged(company)) {
                            companiesMap.put(company.getId(), company);
                            updatedCompanies.add(company);
                            // When the logo strings differ, ignoring case, cacheCompanyLogo
                            // receives the previous company object, not the new one.
                            if (oldCompany != null && !oldCompany.getLogo().equalsIgnoreCase(company.getLogo())) {
                                ProfileFileConverter.cacheCompanyLogo(oldCompany);
                            }
                        }
                    }
                }
            }
            // This runs for every batch that was not dropped, so CompanyUpdateEnded is posted even
            // when nothing changed.
            isUpdating = false;
            signaliseCompanyUpdateEnded();
            StashLogger.info(TAG, "processed companies");

            // Subscribers, the database and the policy settings are touched only when at least one
            // company was added or changed.
            if (updatedCompanies.size() > 0) {
                StashLogger.debug(TAG, "updatedCompanies: " + updatedCompanies.size());
                signaliseCompaniesUpdated(updatedCompanies);
                new CompanyDao().insertOrUpdateCompanies(updatedCompanies);
                // Example: if the stored company id is 7 and the batch holds an updated company 7
                // with non-null settings, those settings are applied; other updated companies are
                // only posted and persisted.
                long companyID = App.getAppComponent().getCompanySettings().getCompanyId();
                for (Company company : updatedCompanies) {
                    if (company.getId() == companyID && company.getSettings() != null) {
                        App.getAppComponent().getCompanyPolicySettings().applySettings(company.getSettings());
                    }
                }
            }
        });
    }

    /**
     * Returns null for an unknown id and before the initial load has merged.
     */
    public Company getCompany(long companyID) {
        return companiesMap.get(companyID);
    }

    public Company getCurrentCompany() {
        return companiesMap.get(App.getAppComponent().getCompanySettings().getCompanyId());
    }

    private void signaliseCompaniesUpdated(final Collection<Company> companies) {
        getEventBus().post(new CompaniesUpdatedEvent(companies));
    }

    private void signaliseCompanyUpdateEnded() {
        getEventBus().post(new CompanyUpdateEnded());
    }

    /**
     * Returns a copy of the map, so callers can change it freely; the Company objects inside are
     * shared with the manager.
     */
    public Map<Long, Company> getCompaniesMap() {
        return new HashMap<>(companiesMap);
    }

    public ArrayList<Company> getCompaniesArray() {
        return new ArrayList<>(companiesMap.values());
    }

    /**
     * Holds only the companies that were new or changed in one processCompanies run.
     */
    public class CompaniesUpdatedEvent {
        Collection<Company> companies;

        private CompaniesUpdatedEvent(Collection<Company> companies) {
            this.companies = companies;
        }

        public Collection<Company> getCompanies() {
            return companies;
        }
    }

    /**
     * A marker event with no data, posted after each merge that was not dropped.
     */
    public class CompanyUpdateEnded {

        private CompanyUpdateEnded() {}
    }
}
