package de.weldetia.stashcat_api.endpoints;

import de.weldetia.stashcat_api.tasks.ApiRequestTask;
import de.weldetia.stashcat_api.utils.ServerJsonArray;
import de.weldetia.stashcat_api.utils.ServerJsonObject;
import de.weldetia.stashcat_api.files.FileIdParams;
import de.weldetia.stashcat_api.files.FileParentParams;
import de.weldetia.stashcat_api.files.FileRenameParams;
import de.weldetia.stashcat_api.files.FileSingleIdParams;
import de.weldetia.stashcat_api.files.FolderCreateParams;
import de.weldetia.stashcat_api.files.FolderIdParams;
import de.weldetia.stashcat_api.files.FolderMoveParams;
import de.weldetia.stashcat_api.files.FolderRenameParams;
import de.weldetia.stashcat_api.files.FolderTypeParams;
import de.weldetia.stashcat_api.files.ItemIdParams;
import de.weldetia.stashcat_api.files.PasswordParams;
import de.weldetia.stashcat_api.files.TypeIdParams;
import de.weldetia.stashcat_api.model.channel.Channel;
import de.weldetia.stashcat_api.model.cloud.File;
import de.weldetia.stashcat_api.model.cloud.Share;
import de.weldetia.stashcat_api.model.cloud.StorageQuota;
import de.weldetia.stashcat_api.model.messages.Conversation;
import de.weldetia.stashcat_api.model.user.User;

import de.jalvirio.stashcat.stashlog.StashLogger;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper over the file, folder and share endpoints; every request goes through the shared
 * TaskManager.
 */
@SuppressWarnings("unused")
public class FileApi {

	private final TaskManager taskManager;

	private final String baseUrl;

	/**
	 * Same URL check as the other APIs: a null or empty URL throws at construction time.
	 */
	protected FileApi(TaskManager manager, String url) {
		taskManager = manager;
		if (url != null && !url.isEmpty())
			baseUrl = url;
		else
			throw new IllegalStateException("API: " + "URL wurde nicht gesetzt.");
	}

	/**
	 * Ruft Informationen über die Auslastung des Profils ab.
	 *
	 * @param params   Parameter für den Request.
	 * @param listener Listener, welcher die Auslastung übergibt.
	 * @param error    Listener, welcher aufgerufen wird, wenn ein Fehler passiert.
	 */
	public void getQuota(final TypeIdParams params, final QuotaListener listener,
						 ApiRequestTask.OnErrorListener error) {
		taskManager.enqueue(baseUrl + "/file/quota", params, new ApiRequestTask.listenerModel(root -> {
			ServerJsonObject quotaJson = root.optJSONObject("quota");
			listener.onQuota(new StorageQuota(quotaJson));
		}, error));
	}

	/**
	 * Ruft den Inhalt eines Ordners ab.
	 *
	 * @param params   Parameter für den Request.
	 * @param listener Listener, welcher die Liste von Files übergibt.
	 * @param error    Listener, welcher aufgerufen wird, wenn ein Fehler passiert.
	 */
	public void getFolderContent(final FolderTypeParams params, final FilesListener listener,
								 final ApiRequestTask.OnErrorListener error) {
		taskManager.enqueue(baseUrl + "/folder/get", params, new ApiRequestTask.listenerModel(root -> {
			// Folders and files come from two separate arrays; both must be present or the call
			// throws.
			JSONObject content = root.optJSONObject("content");

			JSONArray folders = content.optJSONArray("folder");
			JSONArray files = content.optJSONArray("files");

			// Capacity is the sum of both arrays, e.g. 3 folders plus 5 files gives 8.
			ArrayList<File> fileList = new ArrayList<>(folders.length() + files.length());

			// Folders are listed before files, and that order reaches the listener.
			for (int i = 0; i < folders.length(); i++)
				fileList.add(new File(folders.optJSONObject(i)));

			for (int i = 0; i < files.length(); i++)
				fileList.add(new File(files.optJSONObject(i), params.getType(), params.getTypeId()));

			listener.onFiles(fileList);
		}, error));
	}

	/**
	 * Ruft Informationen über ein File ab.
	 *
	 * @param params   Parameter für den Request.
	 * @param listener Listener, welcher das File übergibt.
	 * @param error    Listener, welcher aufgerufen wird, wenn ein Fehler passiert.
	 */
	public void getFileInfo(final FileSingleIdParams params, final FileListener listener,
							final ApiRequestTask.OnErrorListener error) {
		taskManager.enqueue(baseUrl + "/file/info", params, new ApiRequestTask.listenerModel(
				root -> listener.onFile(new File(root.optJSONObject("file"))), error));
	}

	/**
	 * Verschiebt ein File.
	 *
	 * @param params   Parameter für den Request.
	 * @param listener Listener, welcher den Erfolg übergibt.
	 * @param error    Listener, welcher aufgerufen wird, wenn ein Fehler passiert.
	 */
	public void moveFile(final FileParentParams params, final MoveListener listener,
						 final ApiRequestTask.OnErrorListener error) {
		taskManager.enqueue(baseUrl + "/file/move", params, new ApiRequestTask.listenerModel(
				root -> listener.onMoved(root.optBoolean("success")), error));
	}

	/**
	 * Benennt ein File um.
	 *
	 * @param params   Parameter für den Request.
	 * @param listener Listener, welcher den Erfolg übergibt.
	 * @param error    Listener, welcher aufgerufen wird, wenn ein Fehler passiert.
	 */
	public void renameFile(final FileRenameParams params, final RenameListener listener,
						   final ApiRequestTask.OnErrorListener error) {
		taskManager.enqueue(baseUrl + "/file/rename", params, new ApiRequestTask.listenerModel(
				root -> listener.onRenamed(root.optBoolean("success")), error));
	}

	/**
	 * Löscht ein File.
	 *
	 * @param params   Parameter für den Request.
	 * @param listener Listener, welcher den Erfolg übergibt.
	 * @param error    Listener, welcher aufgerufen wird, wenn ein Fehler passiert.
	 */
	public void deleteFile(final FileIdParams params, final DeleteListener listener,
						   final ApiRequestTask.OnErrorListener error) {
		taskManager.enqueue(baseUrl + "/file/delete", params, new ApiRequestTask.listenerModel(root -> {
			listener.onDeleted(root.optBoolean("success"));
		}, error));
	}

	/**
	 * Ruft Informationen über Freigaben des Files ab.
	 *
	 * @param params   Parameter für den Request.
	 * @param listener Listener, welcher eine Liste von Channels und eine Liste von Conversations übergibt.
	 * @param error    Listener, welcher aufgerufen wird, wenn ein Fehler passiert.
	 */
	public void getFileShares(final FileSingleIdParams params, final GetSharesListener listener,
							  final ApiRequestTask.OnErrorListener error) {
		taskManager.enqueue(baseUrl + "/file/shares", params, new ApiRequestTask.listenerModel(root -> {
			ServerJsonObject shares = root.optJSONObject("shares");
			ArrayList<Channel> channels = new ArrayList<>();
			ArrayList<Conversation> conversations = new ArrayList<>();

			// Each list is parsed in its own try block, so a bad channel list does not discard the
			// conversations, and the reverse.
			if (shares != null) {
				try {
					ServerJsonArray channelsJson = shares.getJSONArray("channels");
					channels.ensureCapacity(channelsJson.length());

					for (int i = 0; i < channelsJson.length(); i++) {
						ServerJsonObject obj = channelsJson.optJSONObject(i);
						if (obj != null) {
							channels.add(new Channel(obj));
						}
					}
				} catch (Exception e) {
					StashLogger.error(FileApi.class.getSimpleName(),
							"Exception while " + " handling channels", e);

				}

				try {
					ServerJsonArray conversationsJson = shares.getJSONArray("conversations");
					conversations.ensureCapacity(conversationsJson.length());

					for (int i = 0; i < conversationsJson.length(); i++) {
						ServerJsonObject obj = conversationsJson.optJSONObject(i);
						if (obj != null) {

							// Members are read before the Conversation is built, so they can
							// supply a name when the server sends none.
							ArrayList<User> users = MessageApi.getMembers(obj);
							Conversation newConv = new Conversation(obj);

							// An empty conversation name is replaced by one derived from its
							// users.
							if (newConv.getName().isEmpty()) {
								newConv.updateNameFromUsers(users);
							}

							conversations.add(newConv);
						}
					}
				} catch (Exception e) {
					StashLogger.error(FileApi.class.getSimpleName(),
							"Exception while " + " handling channels", e);
				}
			}

			// The listener is always called, possibly with empty lists when "shares" is missing or
			// parsing failed.
			listener.onShares(channels, conversations);
		}, error));
	}

	/**
	 * Übergibt die URL für das Hochladen von Dateien.
	 *
	 * @param callback Callback, welcher die Upload-URL erhält.
	 */
	public void launchUpload(final OnUploadLaunchCallback callback) {
		// No request is sent; this only builds the upload URL for the caller.
		callback.onUploadUrl(baseUrl + "/file/upload");
	}

	/**
	 * Erstellt einen neuen Ordner.
	 *
	 * @param params   Parameter für den Request.
	 * @param listener Listener, welcher das neue File bzw. den neuen Ordner übergibt.
	 * @param error    Listener, welcher aufgerufen wird, wenn ein Fehler passiert.
	 */
	public void createFolder(final FolderCreateParams params, final FileListener listener,
							 final ApiRequestTask.OnErrorListener error) {
		taskManager.enqueue(baseUrl + "/folder/create", params, new ApiRequestTask.listenerModel(root -> {
			ServerJsonObject folder = root.optJSONObject("folder");
			listener.onFile(new File(folder));
		}, error));
	}

	/**
	 * Verschiebt einen Ordner.
	 *
	 * @param params   Parameter für den Request.
	 * @param listener Listener, welcher den Erfolg übergibt.
	 * @param error    Listener, welcher aufgerufen wird, wenn ein Fehler passiert.
	 */
	public void moveFolder(final FolderMoveParams params, final MoveListener listener,
						   final ApiRequestTask.OnErrorListener error) {
		taskManager.enqueue(baseUrl + "/folder/move", params, new ApiRequestTask.listenerModel(
				root -> listener.onMoved(root.optBoolean("success")), error));
	}

	/**
	 * Benennt einen Ordner um.
	 *
	 * @param params   Parameter für den Request.
	 * @param listener Listener, welcher den Erfolg übergibt.
	 * @param error    Listener, welcher aufgerufen wird, wenn ein Fehler passiert.
	 */
	public void renameFolder(final FolderRenameParams params, final RenameListener listener,
							 final ApiRequestTask.OnErrorListener error) {
		taskManager.enqueue(baseUrl + "/folder/rename", params, new ApiRequestTask.listenerModel(
				root -> listener.onRenamed(root.optBoolean("success")), error));
	}

	/**
	 * Löscht einen Ordner.
	 *
	 * @param params   Parameter für den Request.
	 * @param listener Listener, welcher den Erfolg übergibt.
	 * @param error    Listener, welcher aufgerufen wird, wenn ein Fehler passiert.
	 */
	public void deleteFolder(final FolderIdParams params, final DeleteListener listener,
							 final ApiRequestTask.OnErrorListener error) {
		taskManager.enqueue(baseUrl + "/folder/delete", params, new ApiRequestTask.listenerModel(
				root -> listener.onDeleted(root.optBoolean("success")), error));
	}

	/**
	 * Ruft eine Freigabe ab.
	 *
	 * @param params   Parameter für den Request.
	 * @param listener Listener, welcher die Freigabe-Details übergibt.
	 * @param error    Listener, welcher aufgerufen wird, wenn ein Fehler passiert.
	 */
	public void getShare(final ItemIdParams params, final ShareListener listener,
						 final ApiRequestTask.OnErrorListener error) {
		// Share is built from the whole reply root, not from a nested object.
		taskManager.enqueue(baseUrl + "/share/get", params, new ApiRequestTask.listenerModel(
				root -> listener.onShare(new Share(root)), error));
	}

	/**
	 * Erstellt eine neue Freigabe.
	 *
	 * @param params   Parameter für den Request.
	 * @param listener Listener, welcher die Freigabe-Details übergibt.
	 * @param error    Listener, welcher aufgerufen wird, wenn ein Fehler passiert.
	 */
	public void createShare(final PasswordParams params, final ShareListener listener,
							final ApiRequestTask.OnErrorListener error) {
		taskManager.enqueue(baseUrl + "/share/create", params, new ApiRequestTask.listenerModel(
				root -> listener.onShare(new Share(root)), error));
	}

	/**
	 * Deaktiviert eine Freigabe.
	 *
	 * @param params   Parameter für den Request.
	 * @param listener Listener, welcher die Freigabe-Details übergibt.
	 * @param error    Listener, welcher aufgerufen wird, wenn ein Fehler passiert.
	 */
	public void revokeShare(final ItemIdParams params, final ShareListener listener,
							final ApiRequestTask.OnErrorListener error) {
		taskManager.enqueue(baseUrl + "/share/revoke", params, new ApiRequestTask.listenerModel(
				root -> listener.onShare(new Share(root)), error));
	}

	/**
	 * Aktiviert eine Freigabe.
	 *
	 * @param params   Parameter für den Request.
	 * @param listener Listener, welcher die Freigabe-Details übergibt.
	 * @param error    Listener, welcher aufgerufen wird, wenn ein Fehler passiert.
	 */
	public void reactivateShare(final ItemIdParams params, final ShareListener listener,
								final ApiRequestTask.OnErrorListener error) {
		taskManager.enqueue(baseUrl + "/share/reactivate", params, new ApiRequestTask.listenerModel(
				root -> listener.onShare(new Share(root)), error));
	}

	/**
	 * Löscht eine Freigabe.
	 *
	 * @param params   Parameter für den Request.
	 * @param listener Listener, welcher den Erfolg übergibt.
	 * @param error    Listener, welcher aufgerufen wird, wenn ein Fehler passiert.
	 */
	public void deleteShare(final ItemIdParams params, final DeleteListener listener,
							final ApiRequestTask.OnErrorListener error) {
		taskManager.enqueue(baseUrl + "/share/delete", params, new ApiRequestTask.listenerModel(
				root -> listener.onDeleted(!root.optBoolean("share")), error));
	}

	public interface GetSharesListener {
		void onShares(List<Channel> channels, List<Conversation> conversations);
	}

	public interface FileListener {
		void onFile(File file);
	}

	public interface FilesListener {
		void onFiles(ArrayList<File> files);
	}

	public interface RenameListener {
		void onRenamed(boolean success);
	}

	public interface MoveListener {
		void onMoved(boolean success);
	}

	public interface QuotaListener {
		void onQuota(StorageQuota quota);
	}

	public interface ShareListener {
		void onShare(Share share);
	}

	public interface DeleteListener {
		void onDeleted(boolean success);
	}

	/**
	 * Gets the full upload URL made from baseUrl plus "/file/upload".
	 */
	public interface OnUploadLaunchCallback {
		void onUploadUrl(String uploadUrl);
	}
}
