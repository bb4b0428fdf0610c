package de.weldetia.stashcat_api.endpoints;

import de.weldetia.stashcat_api.tasks.ApiRequestTask;
import de.weldetia.stashcat_api.utils.ServerJsonArray;
import de.weldetia.stashcat_api.company.CompanyIdParams;
import de.weldetia.stashcat_api.company.EmptyParams;
import de.weldetia.stashcat_api.error.types.ErrorCode;
import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.model.company.Company;
import de.weldetia.stashcat_api.model.company.CompanySettings;

import java.util.ArrayList;

/**
 * Company endpoints; a missing payload is reported through the error listener, not a null result.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class CompanyApi {

	private final TaskManager taskManager;

	private final String baseUrl;

	// Package-private, so only classes in this package such as ApiClient can create it.
	CompanyApi(TaskManager manager, String url) {
		taskManager = manager;
		if (url != null && !url.isEmpty())
			baseUrl = url;
		else
			throw new IllegalStateException("API: " + "URL wurde nicht gesetzt.");
	}

	/**
	 * Füllt einen übergebenen Listener mit einer Liste von Firmen.
	 *
	 * @param params   Parameter für den Request.
	 * @param listener Auf dem Listener wird, nachdem das Listing der Firmen empfangen wurde, die Liste der Firmen übergeben.
	 * @param error    Listener, welcher aufgerufen wird, wenn ein Fehler passiert.
	 */
	public void getCompanyMembers(EmptyParams params, final MemberListener listener,
								  ApiRequestTask.OnErrorListener error) {
		taskManager.enqueue(baseUrl + "/company/member", params, new ApiRequestTask.listenerModel(root -> {
			ServerJsonArray jsonCompanies = root.optJSONArray("companies");
			// Without a "companies" array the error listener gets a JSON_ERROR carrying the
			// endpoint URL, and the member listener is not called.
			if (jsonCompanies != null) {
				ArrayList<Company> companies = new ArrayList<>(jsonCompanies.length());

				for (int i = 0; i < jsonCompanies.length(); i++)
					companies.add(new Company(jsonCompanies.optJSONObject(i)));

				listener.onMembers(companies);
			}
			else {
				error.onError(
						new ApiError(ErrorCode.JSON_ERROR, "JSON-Fehler", "Beim Verarbeiten der Daten ist ein " + "unerwarteter Fehler aufgetreten.", baseUrl + "/company/member"));
			}
		}, error));
	}

	/**
	 * Ruft die Einstellungen der Firma ab.
	 *
	 * @param params   Parameter für den Request.
	 * @param listener Listener, auf welchem nachdem die Einstellungen geholt wurden, die Einstellungen zurückgegeben werden
	 * @param error    Listener, welcher aufgerufen wird, wenn ein Fehler passiert.
	 */
	public void getCompanySettings(final CompanyIdParams params, final SettingsListener listener,
								   ApiRequestTask.OnErrorListener error) {
		taskManager.enqueue(baseUrl + "/company/settings", params, new ApiRequestTask.listenerModel(root -> {
			// The "settings" object is read twice, once for the null check and once to build the
			// result.
			if (root.optJSONObject("settings") != null) {
				listener.onSettings(new CompanySettings(root.optJSONObject("settings")));
			}
			else {
				error.onError(
						new ApiError(ErrorCode.JSON_ERROR, "JSON-Fehler", "Beim Verarbeiten der Daten ist ein " + "unerwarteter Fehler aufgetreten.", baseUrl + "/company/settings"));
			}
		}, error));
	}

	public interface MemberListener {
		void onMembers(ArrayList<Company> members);
	}

	public interface SettingsListener {
		void onSettings(CompanySettings settings);
	}
}
