package de.weldetia.stashcat_api.endpoints;

import android.annotation.SuppressLint;

import de.weldetia.stashcat_api.tasks.ApiRequestTask;
import de.weldetia.stashcat_api.utils.ServerJsonArray;
import de.weldetia.stashcat_api.utils.ServerJsonObject;
import de.weldetia.stashcat_api.params.channel.ChannelCreateParams;
import de.weldetia.stashcat_api.params.channel.ChannelIdParams;
import de.weldetia.stashcat_api.params.channel.ChannelKeyParams;
import de.weldetia.stashcat_api.params.channel.ChannelLookupParams;
import de.weldetia.stashcat_api.params.channel.ChannelMemberParams;
import de.weldetia.stashcat_api.params.channel.ChannelOptionalPasswordParams;
import de.weldetia.stashcat_api.params.channel.ChannelPageParams;
import de.weldetia.stashcat_api.params.channel.ChannelPasswordParams;
import de.weldetia.stashcat_api.params.channel.ChannelPermissionParams;
import de.weldetia.stashcat_api.params.channel.ChannelRenameParams;
import de.weldetia.stashcat_api.params.channel.ChannelSearchParams;
import de.weldetia.stashcat_api.params.channel.ChannelSelectParams;
import de.weldetia.stashcat_api.params.channel.ChannelUserParams;
import de.weldetia.stashcat_api.params.channel.ChannelUsersParams;
import de.weldetia.stashcat_api.params.channel.CompanyChannelParams;
import de.weldetia.stashcat_api.params.channel.CompanyParams;
import de.weldetia.stashcat_api.params.channel.CompanyTimestampParams;
import de.weldetia.stashcat_api.model.channel.Channel;
import de.weldetia.stashcat_api.model.cloud.File;
import de.weldetia.stashcat_api.model.user.User;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Thin wrapper over the channel endpoints: each method enqueues one request on the shared
 * TaskManager and turns the JSON reply into model objects for its listener.
 */
@SuppressWarnings({"unused", "WeakerAccess", "SameParameterValue"})
public class ChannelApi {

	private final TaskManager taskManager;

	private final String baseUrl;

	// Fails fast on a null or empty URL, because every endpoint path is appended to baseUrl.
	protected ChannelApi(TaskManager manager, String url) {
		taskManager = manager;
		if (url != null && !url.isEmpty())
			baseUrl = url;
		else
			throw new IllegalStateException("API: " + "URL wurde nicht gesetzt.");
	}

	/**
	 * Ruft die Kanäle ab, in denen der User Mitglied ist
	 *
	 * @param params   Parameter für den Request.
	 * @param listener Listener, der eine Liste von subscripted Channels übergibt.
	 * @param error    Listener, welcher aufgerufen wird, wenn ein Fehler passiert.
	 */
	@SuppressLint("UseSparseArrays")
	public void getSubscriptedChannels(CompanyTimestampParams params, final SubscriptedListener listener,
									   ApiRequestTask.OnErrorListener error) {
		// Users are collected across all channels, so the listener gets each member only once even
		// when they share several channels.
		taskManager.enqueue(baseUrl + "/channels/subscripted", params, new ApiRequestTask.listenerModel(root -> {
			ServerJsonArray channelsJson = root.optJSONArray("channels");

			ArrayList<Channel> channels = new ArrayList<>(channelsJson.length());
			HashMap<Long, User> users = new HashMap<>();

			// Null entries in the channel array are skipped rather than turned into empty Channel
			// objects.
			for (int i = 0; i < channelsJson.length(); i++) {
				ServerJsonObject obj = channelsJson.optJSONObject(i);
				if (obj == null) continue;

				ServerJsonArray membersObj = obj.optJSONArray("members");
				if (membersObj != null) {
					for (int j = 0; j < membersObj.length(); j++) {
						ServerJsonObject userObj = membersObj.optJSONObject(j);
						// Members with one field or fewer are left out, so entries that carry only
						// an id never become User objects.
						if (userObj != null && userObj.length() > 1) {
							User user = new User(userObj);
							// Keyed by user id, so a later entry for the same id replaces an
							// earlier one.
							users.put(user.getId(), user);
						}
					}
				}
				// The channel is added even when it has no "members" array.
				channels.add(new Channel(obj));
			}

			// The user list is taken from a HashMap, so its order does not follow the order of
			// channels or members.
			listener.onSubscriptedLoaded(channels, new ArrayList<>(users.values()));
		}, error));
	}

	/**
	 * Ruft die empfohlenen Channels ab.
	 *
	 * @param params   Parameter für den Request.
	 * @param listener Listener, der eine Liste von Channels übergibt.
	 * @param error    Listener, welcher aufgerufen wird, wenn ein Fehler passiert.
	 */
	public void getRecommendedChannels(final CompanyParams params, final VisibleListener listener,
									   ApiRequestTask.OnErrorListener error) {
		taskManager.enqueue(baseUrl + "/channels/recommendations", params, new ApiRequestTask.listenerModel(root -> {
			ServerJsonArray channelsJson = root.optJSONArray("channels");

			// Unlike the subscripted call, null entries are not filtered here, and a missing
			// "channels" array is not guarded against.
			ArrayList<Channel> channels = new ArrayList<>(channelsJson.length());

			for (int i = 0; i < channelsJson.length(); i++)
				channels.add(new Channel(channelsJson.optJSONObject(i)));

			listener.onChannelsLoaded(channels);
		}, error));
	}

	/**
	 * Ruft öffentlich sichtbare Channels ab.
	 *
	 * @param params   Parameter für den Request.
	 * @param listener Listener, der eine Liste von Channels übergibt.
	 * @param error    Listener, welcher aufgerufen wird, wenn ein Fehler passiert.
	 */
	public void getVisibleChannels(final CompanyParams params, final VisibleListener listener,
								   ApiRequestTask.OnErrorListener error) {
		taskManager.enqueue(baseUrl + "/channels/visible", params, new ApiRequestTask.listenerModel(root -> {
			ServerJsonArray channelsJson = root.optJSONArray("channels");

			ArrayList<Channel> channels = new ArrayList<>(channelsJson.length());

			for (int i = 0; i < channelsJson.length(); i++)
				channels.add(new Channel(channelsJson.optJSONObject(i)));

			listener.onChannelsLoaded(channels);
		}, error));
	}

	/**
	 * Ruft Informationen über ein bestimmtes Channel ab.
	 *
	 * @param params   Parameter für den Request.
	 * @param listener Listener, welcher den Channel und die User zurückgibt.
	 * @param error    Listener, welcher aufgerufen wird, wenn ein Fehler passiert.
	 */
	public void getChannelInfo(final CompanyChannelParams params, final InfoListener listener,
							   ApiRequestTask.OnErrorListener error) {
		taskManager.enqueue(baseUrl + "/channels/info", params, new ApiRequestTask.listenerModel(root -> {
			// The info object is read under the plural key "channels".
			ServerJsonObject channelJson = root.optJSONObject("channels");

			ArrayList<User> returnedMembers = new ArrayList<>();

			if (channelJson != null) {
				ServerJsonArray members = channelJson.optJSONArray("members");
				if (members != null) {
					returnedMembers.ensureCapacity(members.length());

					for (int i = 0; i < members.length(); i++) {
						ServerJsonObject member = members.optJSONObject(i);
						if (member != null) {
							// The same more-than-one-field rule as in getSubscriptedChannels drops
							// members that carry only an id.
							if (member.length() > 1) {
								returnedMembers.add(new User(member));
							}
						}
					}
				}
			}
			// A Channel is built even when channelJson is null; only the member list is guarded.
			listener.onChannelInfo(new Channel(channelJson), returnedMembers);
		}, error));
	}

	/**
	 * Will man einem Channel beitreten so nutzt man diese Methoden.
	 * Für einige Channels wir ein Passwort benötigt.
	 *
	 * @param params   Parameter für den Request.
	 * @param listener Listener, welcher den Channel und bei erfolgreichem Beitritt true übergibt.
	 * @param error    Listener, welcher aufgerufen wird, wenn ein Fehler passiert.
	 */
	public void joinChannel(final ChannelOptionalPasswordParams params, final ChannelJoinSuccessListener listener,
							ApiRequestTask.OnErrorListener error) {
		taskManager.enqueue(baseUrl + "/channels/join", params, new ApiRequestTask.listenerModel(root -> {
			// success starts as true, so if reading the "success" flag throws, the join counts as
			// successful.
			boolean success = true;
			try {/*Ggf ist die Antwort Fehlerhaft*/
				success = root.getBoolean("success");
			} catch (Exception e) {}
			ServerJsonObject channelJson = root.optJSONObject("channel");
			// The listener may receive a null channel together with success true when the reply
			// carries no "channel" object.
			listener.onJoinResult(channelJson != null ? new Channel(channelJson) : null, success);
		}, error));
	}

	/**
	 * Man löscht einen Channel.
	 *
	 * @param channelParams Parameter für den Request.
	 * @param listener      Listener, welcher den Erfolg des Löschens übergibt.
	 * @param error         Listener, welcher aufgerufen wird, wenn ein Fehler passiert.
	 */
	public void deleteChannel(final ChannelIdParams channelParams, final ChannelRequestSuccessListener listener,
							  ApiRequestTask.OnErrorListener error) {
		taskManager.enqueue(baseUrl + "/channels/delete", channelParams, new ApiRequestTask.listenerModel(root -> {
			// Delete, leave, invite and password changes all report only the server's "success"
			// flag.
			boolean success = root.optBoolean("success");
			listener.onSuccess(success);
		}, error));
	}

	/**
	 * Man verlässt bzw. deabonniert einen Channel.
	 *
	 * @param channelParams Parameter für den Request.
	 * @param listener      Listener, welcher den Erfolg des Verlassen übergibt.
	 * @param error         Listener, welcher aufgerufen wird, wenn ein Fehler passiert.
	 */
	public void leaveChannel(final ChannelSelectParams channelParams, final ChannelRequestSuccessListener listener,
							 ApiRequestTask.OnErrorListener error) {
		taskManager.enqueue(baseUrl + "/channels/leave", channelParams, new ApiRequestTask.listenerModel(root -> {
			boolean success = root.optBoolean("success");
			listener.onSuccess(success);
		}, error));
	}

	/**
	 * Man erstellt einen neuen Channel.
	 *
	 * @param createParams Parameter für den Request.
	 * @param listener     Listener, welcher den neuen Channel übergibt.
	 * @param error        Listener, welcher aufgerufen wird, wenn ein Fehler passiert.
	 */
	public void createChannel(final ChannelCreateParams createParams, final ChannelRequestResultListener listener,
							  ApiRequestTask.OnErrorListener error) {
		taskManager.enqueue(baseUrl + "/channels/create", createParams, new ApiRequestTask.listenerModel(root -> {
			Channel channel = new Channel(root.optJSONObject("channel"));
			listener.onChannelResult(channel);
		}, error));
	}

	/**
	 * Ruft eine Liste von allen Dateien ab, die in dem Channel gesendet wurden.
	 *
	 * @param params   Parameter für den Request.
	 * @param listener Listener, welcher die Liste von Files übergibt.
	 * @param error    Listener, welcher aufgerufen wird, wenn ein Fehler passiert.
	 */
	public void getChannelFiles(final ChannelPageParams params, final ChannelFilesListener listener,
								ApiRequestTask.OnErrorListener error) {
		taskManager.enqueue(baseUrl + "/channels/files", params, new ApiRequestTask.listenerModel(root -> {
			ServerJsonArray files = root.optJSONArray("files");

			ArrayList<File> returnFiles = new ArrayList<>(files.length());

			for (int i = 0; i < files.length(); i++)
				returnFiles.add(new File(files.optJSONObject(i)));

			listener.onFilesLoaded(returnFiles);
		}, error));
	}

	/**
	 * Ruft eine Liste aller zur Verfügung stehenden Invites ab.
	 *
	 * @param params   Parameter für den Request.
	 * @param listener Listener, welcher die Liste der User übergibt.
	 * @param error    Listener, welcher aufgerufen wird, wenn ein Fehler passiert.
	 */
	public void getAvailableInvites(final ChannelSearchParams params, final UserApi.ListingListener listener,
									ApiRequestTask.OnErrorListener error) {
		taskManager.enqueue(baseUrl + "/channels/availableInvites", params, new ApiRequestTask.listenerModel(root -> {
			// The invitable users are read from the "success" key, not from a key named after
			// users.
			ServerJsonArray invites = root.optJSONArray("success");

			ArrayList<User> returnUsers = new ArrayList<>(invites.length());

			for (int i = 0; i < invites.length(); i++)
				returnUsers.add(new User(invites.optJSONObject(i)));

			listener.onListing(returnUsers);
		}, error));
	}

	/**
	 * Versendet Einladungen für einen Channel.
	 *
	 * @param params   Parameter für den Request.
	 * @param listener Listener, welcher den Erfolg übergibt.
	 * @param error    Listener, welcher aufgerufen wird, wenn ein Fehler passiert.
	 */
	public void createInvite(final ChannelUsersParams params, final ChannelRequestSuccessListener listener,
							 ApiRequestTask.OnErrorListener error) {
		taskManager.enqueue(baseUrl + "/channels/createInvite", params, new ApiRequestTask.listenerModel(root -> {
			boolean b_success = root.optBoolean("success");
			listener.onSuccess(b_success);
		}, error));
	}

	/**
	 * Ändert das Password eines Channels.
	 *
	 * @param params   Parameter für den Request.
	 * @param listener Listener, welcher den Erfolg übergibt.
	 * @param error    Listener, welcher aufgerufen wird, wenn ein Fehler passiert.
	 */
	public void editChannelPassword(final ChannelPasswordParams params, final ChannelRequestSuccessListener listener,
									ApiRequestTask.OnErrorListener error) {
		taskManager.enqueue(baseUrl + "/channels/editPassword", params, new ApiRequestTask.listenerModel(root -> {
			boolean b_success = root.optBoolean("success");
			listener.onSuccess(b_success);
		}, error));
	}

	/**
	 * Entfernt einen User aus einem Channel.
	 *
	 * @param params   Parameter für den Request.
	 * @param listener Listener, welcher den Channel übergibt.
	 * @param error    Listener, welcher aufgerufen wird, wenn ein Fehler passiert.
	 */
	public void removeUser(final ChannelMemberParams params, final ChannelRequestResultListener listener,
						   ApiRequestTask.OnErrorListener error) {
		taskManager.enqueue(baseUrl + "/channels/removeUser", params, new ApiRequestTask.listenerModel(root -> {
			Channel channel = new Channel(root.optJSONObject("channel"));
			listener.onChannelResult(channel);
		}, error));
	}

	/**
	 * Entfernt den Modratorstatus von einem User
	 *
	 * @param params   Parameter für den Request.
	 * @param listener Listener, welcher den Channel übergibt.
	 * @param error    Listener, welcher aufgerufen wird, wenn ein Fehler passiert.
	 */
	public void removeModeratorStatus(final ChannelMemberParams params, final ChannelRequestResultListener listener,
									  ApiRequestTask.OnErrorListener error) {
		taskManager.enqueue(baseUrl + "/channels/removeModeratorStatus", params, new ApiRequestTask.listenerModel(
				root -> {
					Channel channel = new Channel(root.optJSONObject("channel"));
					listener.onChannelResult(channel);
				}, error));
	}

	/**
	 * Vergibt den Moderatorstatus an einen User.
	 *
	 * @param params   Parameter für den Request.
	 * @param listener Listener, welcher den Channel übergibt.
	 * @param error    Listener, welcher aufgerufen wird, wenn ein Fehler passiert.
	 */
	public void addModeratorStatus(final ChannelMemberParams params, final ChannelRequestResultListener listener,
								   ApiRequestTask.OnErrorListener error) {
		taskManager.enqueue(baseUrl + "/channels/addModeratorStatus", params, new ApiRequestTask.listenerModel(
				root -> {
					Channel channel = new Channel(root.optJSONObject("channel"));
					listener.onChannelResult(channel);
				}, error));
	}

	/**
	 * Ruft eine Liste von allen Membern des Channels ab.
	 *
	 * @param params   Parameter für den Request.
	 * @param listener Listener, welcher die Liste von Usern übergibt.
	 * @param error    Listener, welcher aufgerufen wird, wenn ein Fehler passiert.
	 */
	public void getChannelMembers(final ChannelLookupParams params, final MembersListener listener,
								  ApiRequestTask.OnErrorListener error) {
		taskManager.enqueue(baseUrl + "/channels/members", params, new ApiRequestTask.listenerModel(root -> {
			ArrayList<User> returnUsers = new ArrayList<>();
			ServerJsonArray members = root.optJSONArray("members");

			if (members != null) {
				returnUsers.ensureCapacity(members.length());

				for (int i = 0; i < members.length(); i++) {
					ServerJsonObject member = members.optJSONObject(i);
					// Null member entries are skipped, but here there is no field-count filter,
					// unlike getChannelInfo.
					if (member == null) continue;
					returnUsers.add(new User(member));
				}
			}
			listener.onMembersLoaded(returnUsers);
		}, error));
	}

	/**
	 * Ändert den Name des Channels.
	 *
	 * @param params   Parameter für den Request.
	 * @param listener Listener, welcher den Channel übergibt.
	 * @param error    Listener, welcher aufgerufen wird, wenn ein Fehler passiert.
	 */
	public void renameChannel(final ChannelRenameParams params, final ChannelRequestResultListener listener,
							  ApiRequestTask.OnErrorListener error) {
		taskManager.enqueue(baseUrl + "/channels/rename", params, new ApiRequestTask.listenerModel(root -> {
			ServerJsonObject channelJson = root.optJSONObject("channel");
			// When the reply has no "channel" object the listener is never called, so the caller
			// gets no callback at all.
			if (channelJson != null) {
				Channel channel = new Channel(channelJson);
				listener.onChannelResult(channel);
			}
		}, error));
	}

	/**
	 * Ändert Berechtigungen eines Channels.
	 *
	 * @param params   Parameter für den Request.
	 * @param listener Listener, welcher den Channel übergibt.
	 * @param error    Listener, welcher aufgerufen wird, wenn ein Fehler passiert.
	 */
	public void changeChannelPermissions(final ChannelPermissionParams params, final ChannelRequestResultListener listener,
										 ApiRequestTask.OnErrorListener error) {
		taskManager.enqueue(baseUrl + "/channels/changePermissions", params, new ApiRequestTask.listenerModel(root -> {
			ServerJsonObject channelJson = root.optJSONObject("channel");
			if (channelJson != null) {
				Channel channel = new Channel(channelJson);
				listener.onChannelResult(channel);
			}
		}, error));
	}

	/**
	 * Bestätigt einen Aufnahmenantrag für einen Channel.
	 *
	 * @param params   Parameter für den Request.
	 * @param listener Listener, welcher den Erfolg übergibt.
	 * @param error    Listener, welcher aufgerufen wird, wenn ein Fehler passiert.
	 */
	public void confirmMembershipRequest(final ChannelKeyParams params, final ChannelRequestSuccessListener listener,
										 ApiRequestTask.OnErrorListener error) {
		taskManager.enqueue(baseUrl + "/channels/confirmMembershipRequest", params, new ApiRequestTask.listenerModel(
				root -> {
					// A missing "success" flag is treated as failure because the default is false.
					boolean b_success = root.optBoolean("success", false);
					listener.onSuccess(b_success);
				}, error));
	}

	/**
	 * Lehnt einen Aufnahmenantrag ab.
	 *
	 * @param params   Parameter für den Request.
	 * @param listener Listener, welcher den Erfolg übergibt.
	 * @param error    Listener, welcher aufgerufen wird, wenn ein Fehler passiert.
	 */
	public void declineMembershipRequest(final ChannelUserParams params, final ChannelRequestSuccessListener listener,
										 ApiRequestTask.OnErrorListener error) {
		taskManager.enqueue(baseUrl + "/channels/declineMembershipRequest", params, new ApiRequestTask.listenerModel(
				root -> {
					boolean b_success = root.optBoolean("success", false);
					listener.onSuccess(b_success);
				}, error));
	}

	// Receives only the server's success flag for operations that return no object.
	public interface ChannelRequestSuccessListener {
		void onSuccess(boolean success);
	}

	public interface ChannelRequestResultListener {
		void onChannelResult(Channel resultChannel);
	}

	// The channel may be null; success can be true even then.
	public interface ChannelJoinSuccessListener {
		void onJoinResult(Channel information, boolean success);
	}

	public interface VisibleListener {
		void onChannelsLoaded(ArrayList<Channel> channelInformation);
	}

	// userInfos holds the members of all channels, with duplicates removed by user id.
	public interface SubscriptedListener {
		void onSubscriptedLoaded(ArrayList<Channel> information, ArrayList<User> userInfos);
	}

	public interface InfoListener {
		void onChannelInfo(Channel information, ArrayList<User> moreInformation);
	}

	public interface ChannelFilesListener {
		void onFilesLoaded(ArrayList<File> files);
	}

	public interface MembersListener {
		void onMembersLoaded(ArrayList<User> returnUsers);
	}
}
