/*
 * Shows the user's own name and profile picture, lets the user replace or remove the picture, and
 * sets the account status. initViews fills the views from the stored user information and from the
 * statuses read on the device. A status tap sends changeStatus; on success it stores the matching
 * status and reselects it in the list. The image options lead either to the system picker, whose
 * result onActivityResult scales and uploads as Base64, or to a reset request. Both paths end in
 * onImageChanged, which fetches the own user again and reloads the avatar. Every request error
 * goes through onApiError.
 */
package de.weldetia.stashcat.fragments.preference.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.adapters.StatusListAdapter;
import de.weldetia.stashcat.callbacks.ActivityState;
import de.weldetia.stashcat.chat.UserDataManager;
import de.weldetia.stashcat.customs.image.AvatarLoader;
import de.weldetia.stashcat.database.StatusDao;
import de.weldetia.stashcat.dialog.ListDialog;
import de.weldetia.stashcat.files.BitmapUtils;
import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.fragments.BaseFragment;
import de.weldetia.stashcat.fragments.ViewInitFragment;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.media.TargetImageProperties;
import de.weldetia.stashcat.model.settings.ImageSize;
import de.weldetia.stashcat.other.ListDividerDecoration;
import de.weldetia.stashcat.settings2.UserInformation;
import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.model.account.CompanyInfo;
import de.weldetia.stashcat_api.model.user.User;
import de.weldetia.stashcat_api.params.account.ProfileImageRequest;
import de.weldetia.stashcat_api.params.account.StatusParams;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * The profile page of the preferences: the profile picture, which can be replaced by an image
 * from the device or removed, and the company's statuses, of which a tap sets the account status.
 */
public class ProfilePreferenceFragment extends ViewInitFragment {

    private static final String TAG = "ProfilePreferenceFragment";
    /**
     * Request code that onActivityResult checks to recognise the picker's answer; results with any
     * other code are ignored.
     */
    private static final int REQUEST_PICK_IMAGE = 3;

    private ImageView profileImage;
    /**
     * Read once in initViews and searched by changeStatus to find the status object for a chosen
     * name.
     */
    private ArrayList<CompanyInfo> statuses;
    private StatusListAdapter statusAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preference_profile, container, false);
    }

    @Override
    protected void readArguments(Bundle args) {
    }

    @Override
    protected void initToolbar(AppCompatActivity activity) {
        setHasOptionsMenu(true);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24px);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getText(R.string.label_profile));
        actionBar.setDisplayShowCustomEnabled(false);
    }

    @Override
    protected void initViews(View view, Context context) {
        UserInformation user = App.getAppComponent().getUserInformation();

        TextView nameText = view.findViewById(R.id.tv_profil_name);
        nameText.setText(String.format("%s %s", user.getFirstName(), user.getLastName()));

        profileImage = view.findViewById(R.id.iv_profile);
        progressBar = view.findViewById(R.id.progressBar);
        view.findViewById(R.id.fb_profile).setOnClickListener(v -> showImageOptions());
        // This first load may use the avatar cache; only a confirmed change reloads with skipCache
        // set to true.
        loadProfileImage(UserDataManager.INSTANCE.getUser(user.getId()), false);

        statuses = new StatusDao(context).getStatuses();
        statusAdapter = new StatusListAdapter(statuses, (v, statusName) -> changeStatus(statusName));
        RecyclerView statusList = view.findViewById(R.id.recycler);
        statusList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        statusList.addItemDecoration(new ListDividerDecoration(context, true));
        statusList.setAdapter(statusAdapter);
        statusAdapter.selectCurrent();
    }

    private void loadProfileImage(User user, boolean skipCache) {
        // Callbacks can arrive after the fragment is detached; with no activity, or when not
        // added, the load is dropped.
        if (getActivity() == null || !isAdded()) return;
        TargetImageProperties properties = new TargetImageProperties.TargetImagePropertiesBuilder(profileImage)
                .placeholder(R.drawable.ic_person_144dp)
                .build();
        AvatarLoader.load(properties, user, skipCache);
    }

    private void changeStatus(String statusName) {
        setProgressVisible(true);
        // The progress indicator stays shown until the server answers, whether with success,
        // failure or an error.
        BaseFragment.getApi().getAccountApi().changeStatus(new StatusParams(statusName), success -> {
            setProgressVisible(false);
            // On failure the stored status and the list stay as they were.
            if (!success) return;
            for (CompanyInfo status : statuses) {
                // Names are compared ignoring case, so "Away" matches a stored "away". The first
                // match wins, and when nothing matches the stored status is left unchanged.
                if (status.getName().equalsIgnoreCase(statusName)) {
                    App.getAppComponent().getUserInformation().setStatus(status);
                    break;
                }
            }
            // The callback may come off the main thread, so the list update is posted to it.
            ViewUtils.runOnUiThreadSafely(getActivity(), () -> statusAdapter.selectCurrent());
        }, this::onApiError);
    }

    private void showImageOptions() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) return;
        // The keys are the positions handled below.
        TreeMap<Integer, String> options = new TreeMap<>();
        options.put(0, getString(R.string.profile_image_choose));
        options.put(1, getString(R.string.profile_image_remove));
        ListDialog dialog = ListDialog.newInstance(null, options);
        dialog.setItemClickListener((v, position) -> {
            // Position 0 picks a new image; every other position removes the current one.
            if (position == 0) {
                pickImage();
            } else {
                removeImage();
            }
        });
        dialog.show(fragmentManager, "ProfileImageOptions");
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The picker must not bring up the lock screen when the app comes back.
        ActivityState.ignoreNextStart = true;
        startActivityForResult(Intent.createChooser(intent, getText(R.string.select_file_for_upload)), REQUEST_PICK_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores results of other requests, a cancelled picker, and a result that carries no
        // content URI.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Context context = getContext();
        // The context is taken once here, so the background task does not depend on the fragment
        // still being attached later.
        if (context == null) return;
        setProgressVisible(true);
        // Reading and scaling the image run on a background pool, off the main thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            byte[] image = null;
            // try-with-resources closes the stream whether decoding returns or throws.
            try (InputStream stream = context.getContentResolver().openInputStream(data.getData())) {
                // Scaled like an upload over a slow connection, as JPEG.
                image = BitmapUtils.decodeScaled(stream, ImageSize.SMALL.getTypeId(), 0, false);
            } catch (Exception e) {
                StashLogger.error(TAG, "failed to read the picked image", e);
            }
            // A read error and a null result from the decoder both end here, with only the
            // progress hidden and nothing sent.
            if (image == null) {
                setProgressVisible(false);
                return;
            }
            // NO_WRAP keeps the Base64 text on a single line with no newline characters.
            ProfileImageRequest request = new ProfileImageRequest(Base64.encodeToString(image, Base64.NO_WRAP));
            BaseFragment.getApi().getAccountApi().storeProfileImage(request, this::onImageChanged, this::onApiError, null);
        });
    }

    private void removeImage() {
        setProgressVisible(true);
        // Reset and upload share onImageChanged, so both refresh the picture the same way.
        BaseFragment.getApi().getAccountApi().resetProfileImage(this::onImageChanged, this::onApiError);
    }

    /**
     * After a change the own user is loaded again, so the stored image and the cached avatar
     * follow the server.
     */
    private void onImageChanged(boolean success) {
        // A failed change leaves the shown image as it was.
        if (!success) {
            setProgressVisible(false);
            return;
        }
        BaseFragment.getApi().getUserApi().getOwnUserInfo((info, publicKey) -> {
            setProgressVisible(false);
            // The new image is written into the stored user information and the user cache before
            // the view reloads.
            App.getAppComponent().getUserInformation().setImage(info.getImage());
            UserDataManager.INSTANCE.updateUser(info);
            // skipCache is true here, unlike the first load, so the cached old picture is not
            // reused.
            ViewUtils.runOnUiThreadSafely(getActivity(), () -> loadProfileImage(info, true));
        }, this::onApiError);
    }

    private void onApiError(ApiError error) {
        setProgressVisible(false);
        ComponentUtils.handleApiError(error);
        // Besides the shared handling, the error is also shown to the user in a dialog.
        ViewUtils.showErrorDialog(getActivity(), error);
    }
}
