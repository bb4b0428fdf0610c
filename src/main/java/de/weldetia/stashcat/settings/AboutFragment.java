/*
 * Shows the about screen: the app name and version, and contact actions (copy the phone number,
 * compose a mail, open the website). It also shows the privacy and policy texts in a
 * WebViewFragment, an AboutLibraries licence list, and log export. Exporting first writes a fresh
 * log report into the app's files directory. Logged-in users then choose in a dialog between
 * copying the logs to the exports directory and uploading them to a personal cloud folder.
 * Logged-out users always get the local copy, and their originals are deleted. Upload callbacks
 * share the counters and progressBar4, and window touches stay blocked until completed uploads
 * reach the pending count.
 */
package de.weldetia.stashcat.settings;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mikepenz.aboutlibraries.LibsBuilder;
import com.mikepenz.aboutlibraries.ui.LibsSupportFragment;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.chat.FileDataManager;
import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat.files.FileUtils;
import de.weldetia.stashcat.files.RawResourceReader;
import de.weldetia.stashcat.files.SystemPermissionUtils;
import de.weldetia.stashcat.files.SystemUtils;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.fragments.BaseFragment;
import de.weldetia.stashcat.gcm.PushLogger;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.settings2.SettingsManager;
import de.weldetia.stashcat.actions.FileTransferManager;
import de.weldetia.stashcat_api.model.base.ChangeableBaseModel;
import de.weldetia.stashcat_api.model.enums.ScopeType;
import de.weldetia.stashcat_api.files.FileUploadParams;
import de.weldetia.stashcat_api.files.FolderCreateParams;
import de.jalvirio.stashcat.stashlog.StashLogger;


import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class AboutFragment extends BaseFragment {

  /**
   * Set by exportLogs to the report it just wrote. It is read later by exportLogsLocally,
   * uploadLogs and the permission callback, so exportLogs must run first.
   */
  private File logFile = null;

  /**
   * Comes from the dialog checkbox, or is forced to true when logged out. When true, each source
   * file is removed after it is copied, or after its own upload succeeds.
   */
  private boolean deleteAfterExport = false;
  /**
   * pendingUploads counts the queued files and drops by one for each failure. completedUploads
   * counts successes, and progress ends when it reaches pendingUploads. Example: one report, two
   * stack traces and one push log give 4. One failure lowers that to 3, so three successes finish.
   */
  private int pendingUploads = 0;
  private int completedUploads = 0;
  /**
   * Kept apart from the inherited progressBar, so setProgressVisible never touches this bar.
   */
  private ProgressBar progressBar4 = null;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = DataBindingUtil.inflate(
        inflater, R.layout.fragment_about, container, false).getRoot();

    // Needed so BaseFragment.onOptionsItemSelected receives the home button that shows the close
    // icon below.
    setHasOptionsMenu(true);
    return view;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The cast means this fragment must be hosted by a TopBarActivity; any other activity throws
    // ClassCastException here.
    final AppCompatActivity activity = (TopBarActivity) getActivity();
    ActionBar supportActionBar = null;
    if (activity != null) {
      supportActionBar = activity.getSupportActionBar();
    }
    // set up the action bar with the close icon and the title
    if (supportActionBar != null) {
      supportActionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24px);
      supportActionBar.setDisplayHomeAsUpEnabled(true);
      // The about title string is a format pattern that takes the app name.
      supportActionBar.setTitle(String.format(getString(R.string.nav_item_about), getString(R.string.app_name)));
      supportActionBar.setDisplayShowCustomEnabled(false);
    }

    // This bar is only made visible by showProgress during cloud uploads.
    progressBar4 = view.findViewById(R.id.progress_bar);
    showVersion(view);
    bindClickListeners(view);
  }

  private void showVersion(View v) {
    final String versionName = getString(R.string.app_name) + " " + SystemUtils.getAppVersion();
    final TextView text = v.findViewById(R.id.titleView);
    text.setText(versionName);
  }

  private void bindClickListeners(View view) {
    view.findViewById(R.id.ll_phone).setOnClickListener((v) -> AboutFragment.this.copyPhoneNumber());
    view.findViewById(R.id.ll_mail).setOnClickListener((v) -> AboutFragment.this.sendMail());
    view.findViewById(R.id.ll_web).setOnClickListener((v) -> AboutFragment.this.openWebsite());
    view.findViewById(R.id.ll_privacy).setOnClickListener((v) -> AboutFragment.this.showPrivacy());
    view.findViewById(R.id.ll_policy).setOnClickListener((v) -> AboutFragment.this.showPolicy());
    view.findViewById(R.id.ll_licenses).setOnClickListener((v) -> AboutFragment.this.showLicenses());
    view.findViewById(R.id.ll_log_export).setOnClickListener((v) -> AboutFragment.this.exportLogs());
    final ViewGroup configServerUrl = view.findViewById(R.id.configServerURL);
    configServerUrl.setOnClickListener((v) -> AboutFragment.this.showServerSettings());
    configServerUrl.setVisibility(View.GONE);
  }

  private void copyPhoneNumber() {
    if (getActivity() != null) {
      ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
      ClipData clip = ClipData.newPlainText("Tel", getString(R.string.phone));
      if (clipboard != null) {
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getActivity(), getText(R.string.tel_to_clipbard), Toast.LENGTH_SHORT).show();
      } else {
        StashLogger.debug(TAG, "clipboard was null");
      }
    } else {
      StashLogger.debug(TAG, "activity was null");
    }
  }

  private void openWebsite() {
    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.hkm_stashcat_website)));
    if (getActivity() != null) {
      getActivity().startActivity(i);
    } else {
      StashLogger.debug(TAG, "activity was null");
    }
  }

  private void sendMail() {
    final Intent emailIntent = new Intent(Intent.ACTION_SEND);
    emailIntent.setType("plain/text");
    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.mail)});
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
    emailIntent.putExtra(Intent.EXTRA_TEXT, "");

    if (getActivity() != null) {
      // The chooser lets the user pick a mail app. The recipient comes from the mail resource, and
      // the subject and body start empty.
      this.getActivity().startActivity(Intent.createChooser(emailIntent, "Send request"));
    } else {
      StashLogger.debug(TAG, "activity was null");
    }
  }

  private void showPrivacy() {
    // The raw resource text goes to WebViewFragment, and the back-stack entry lets back return to
    // this screen.
    final String privacyText = RawResourceReader.readRawResource(App.getAppContext(), R.raw.privacy);
    replaceFragment(WebViewFragment.newInstance(getString(R.string.privacy), privacyText), true, R.id.container);
  }

  private void showPolicy() {
    final String privacyText = RawResourceReader.readRawResource(App.getAppContext(), R.raw.policy);
    replaceFragment(WebViewFragment.newInstance(getString(R.string.user_guidelines), privacyText), true, R.id.container);
  }

  private void showLicenses() {
    final String title = App.getAppContext().getResources().getString(R.string.licences);
    final FragmentManager fm = getFragmentManager();

    // withFields passes the public fields of the app's R.string class, which is where
    // AboutLibraries looks up library metadata. The UI listener fixes the toolbar while the list
    // is shown.
    final LibsBuilder builder = new LibsBuilder()
        .withAutoDetect(true)
        .withLicenseShown(true)
        .withVersionShown(true)
        .withFields(de.weldetia.stashcat.R.string.class.getFields())
        .withUiListener(new LicensesUiListener(this, title));

    LibsSupportFragment libsSupportFragment = builder.supportFragment();

    // Unlike replaceFragment, this uses the localized title as both the back-stack name and the
    // fragment tag.
    if (fm != null) {
      FragmentTransaction ft = fm.beginTransaction();
      ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out,
          R.anim.fade_in, R.anim.fade_out);
      ft.addToBackStack(title);
      ft.replace(R.id.container, libsSupportFragment, title);
      ft.commit();
    } else {
      StashLogger.debug(TAG, "FragmentManager was null");
    }
  }

  /**
   * Each call writes a new timestamped file, so repeated exports leave separate reports unless
   * deletion is chosen.
   */
  private void exportLogs() {
    // Date.toString contains spaces and colons; the colons are replaced, so the file name reads,
    // for example, "log-Mon Jan 01 12-00-00 UTC 2024.txt".
    File logFile = new File(App.getAppContext().getFilesDir(), "log-" + new Date().toString().replace(':', '-') + ".txt");
    // Stored in the field so the dialog buttons and the permission callback reach the same file.
    AboutFragment.this.logFile = logFile;

    // The report is written before the dialog opens, so both export choices find it.
    SystemUtils.writeLogReport(logFile);

    // Cloud upload is offered only to logged-in users, because it needs the user id and a personal
    // folder.
    if (App.getAppComponent().getLoginSettings().isLoggedIn()) {
      final View dialogView = DataBindingUtil.inflate(getLayoutInflater(), R.layout.dialog_export, null, false).getRoot();
      final CheckBox cbDelete = dialogView.findViewById(R.id.cb_delete);

      if (getActivity() != null) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(AboutFragment.this.getActivity());
        builder.setView(dialogView);

        builder.setTitle("Log Export");

        // Set up the buttons
        builder.setPositiveButton(R.string.log_export_local,
            (dialog, which) -> {
              // The checkbox is read when a button is pressed, so toggling it after the dialog
              // opens still counts.
              deleteAfterExport = cbDelete.isChecked();
              exportLogsLocally();
            });

        builder.setNeutralButton(R.string.log_export_cloud,
            (dialog, which) -> {
              deleteAfterExport = cbDelete.isChecked();
              uploadLogsToCloud();
            });

        AlertDialog exportDialog = builder.create();
        exportDialog.show();
      } else {
        StashLogger.debug(TAG, "activity was null");
      }
    } else {
      deleteAfterExport = true;
      exportLogsLocally();
    }
  }

  private void uploadLogsToCloud() {
    // Looks up the exports folder by name under parent 0L in the cached file data. If it is
    // missing, it is created in the personal scope first.
    final SettingsManager session = BaseFragment.getSession();
    final String folderName = "edyou_exports";
    ChangeableBaseModel exportsFolder = FileDataManager.INSTANCE.getFileByName(0L, folderName, true);
    if (exportsFolder == null) {
      FolderCreateParams folderCreateParams = new FolderCreateParams(0L, folderName, ScopeType.Personal, session.getAuthSettings().getUserId());
      // Once the folder exists, the listing under 0L is refreshed and the upload goes into the new
      // folder's id. No error callback is passed, so a failed creation starts no upload.
      getApi().getFileApi().createFolder(folderCreateParams, cloudFolder -> {
        FileDataManager.INSTANCE.updateFolder(0L, false, false);
        uploadLogs(cloudFolder.getId());
      }, null);
    } else {
      uploadLogs(exportsFolder.getId());
    }
  }

  private void updateProgress() {
    if (progressBar4 != null) {
      progressBar4.setMax(pendingUploads);
      progressBar4.setProgress(completedUploads);
    }
    // When every queued upload has succeeded or been dropped, touches are enabled again and the
    // bar is hidden.
    if (completedUploads >= pendingUploads) {
      getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
      progressBar4.setVisibility(View.GONE);
    }
  }

  /**
   * FLAG_NOT_TOUCHABLE blocks all touches on the window until updateProgress clears it.
   */
  private void showProgress() {
    final Activity activity = getActivity();
    progressBar4.setIndeterminate(false);
    progressBar4.setVisibility(View.VISIBLE);
    progressBar4.setMax(pendingUploads);
    if (activity != null) {
      activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    } else {
      StashLogger.debug(TAG, "activity was null");
    }
  }

  /**
   * Counts the report, the stack-trace files and the push log before any upload starts, so the
   * bar's maximum is known up front. Each upload then reports back through its own callbacks.
   */
  private void uploadLogs(long exportsId) {
    File stacktraceFolder = de.weldetia.stashcat.globals.AppDirs.getErrorDir();
    File pushLogFile = PushLogger.getLogFile(getContext());

    FileUploadParams fileUploadParams = null;
    FileUploadParams pushUploadParams = null;
    InputStream fis = null;
    InputStream pushFis = null;
    File[] stacktraceFiles = null;

    // Resets the counters so a second export does not add to the totals of an earlier run.
    pendingUploads = 0;
    completedUploads = 0;
    App.getAppComponent().getAuthSettings().getUserId();

    if (logFile != null && logFile.exists()) {
      fis = FileUtils.openInputStream(logFile);
      fileUploadParams = new FileUploadParams(ScopeType.Personal, BaseFragment.getSession().getAuthSettings().getUserId(), fis, logFile.getName(),
          exportsId, logFile.length());
      pendingUploads++;
    }

    if (stacktraceFolder != null && stacktraceFolder.exists()) {
      // Hidden files, whose names start with a dot, are left out of the upload.
      stacktraceFiles = stacktraceFolder.listFiles((f) -> {
        final String name = f.getName();
        if (name.startsWith(".")) return false;
        else return true;
      });

      pendingUploads += stacktraceFiles.length;
    }

    if (pushLogFile != null && pushLogFile.exists()) {
      pushFis = FileUtils.openInputStream(pushLogFile);
      pushUploadParams = new FileUploadParams(ScopeType.Personal, BaseFragment.getSession().getAuthSettings().getUserId(), pushFis, pushLogFile.getName(),
          exportsId, pushLogFile.length());
      pendingUploads++;
    }

    // With nothing to upload, no progress is shown and the window stays touchable.
    if (pendingUploads < 1) return;
    // Final copies are needed because the lambdas below capture them.
    final FileUploadParams finalFileUploadParams = fileUploadParams;
    final InputStream finalFis = fis;
    final FileUploadParams finalPushUploadParams = pushUploadParams;
    final InputStream finalPushFis = pushFis;

    ViewUtils.runOnUiThreadSafely(getActivity(), this::showProgress);

    //LogFile
    if (finalFileUploadParams != null) {
      // Uploads are started on the UI thread. Their callbacks post UI work back through
      // runOnUiThreadSafely, because a callback may run on another thread.
      ViewUtils.runOnUiThreadSafely(getActivity(), () -> FileTransferManager.getInstance().uploadFile(finalFileUploadParams, success -> {
            // On success, the completed count goes up, a toast names the file and the stream is
            // closed. The local report may be deleted, and the exports folder listing is
            // refreshed.
            completedUploads++;
            ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
              updateProgress();
              if (getActivity() != null) {
                Toast.makeText(getActivity(), String.format(getActivity().getString(R.string.upload_success), success.getName()), Toast.LENGTH_SHORT).show();
              } else {
                StashLogger.debug(TAG, "activity was null");
              }
            });

            try {
              if (finalFis != null) finalFis.close();
            } catch (IOException e) {
              StashLogger.error(TAG, "failed to close logInputStream after upload", e);
            }

            if (deleteAfterExport) {
              logFile.delete();
            }
            StashLogger.info(TAG, "Upload complete: \n"
                + "Name: %s", success.getName());
            FileDataManager.INSTANCE.updateFolder(exportsId, false, false);
          },
          error -> {
            // A failure lowers the expected total instead, so the bar can still finish when the
            // completed count meets the smaller pending count.
            pendingUploads--;
            ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
              updateProgress();
              if (getActivity() != null) {
                Toast.makeText(getActivity(), String.format(getActivity().getString(R.string.upload_fail), logFile.getName()), Toast.LENGTH_SHORT).show();
              } else {
                StashLogger.debug(TAG, "activity was null");
              }

              try {
                if (finalFis != null) finalFis.close();
              } catch (IOException e) {
                StashLogger.error(TAG, "failed to close logInputStream after upload", e);
              }
            });

            ComponentUtils.handleApiError(error);
          },
          null, false));
    }

    //PushLogFile
    if (finalPushUploadParams != null) {
      ViewUtils.runOnUiThreadSafely(getActivity(), () -> FileTransferManager.getInstance().uploadFile(finalPushUploadParams, success -> {
            // Same success handling as the report upload, applied to the push log stream and file.
            completedUploads++;

            ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
              updateProgress();
              if (getActivity() != null) {
                Toast.makeText(getActivity(), String.format(getActivity().getString(R.string.upload_success), success.getName()), Toast.LENGTH_SHORT).show();
              } else {
                StashLogger.debug(TAG, "activity was null");
              }
            });

            try {
              if (finalPushFis != null) finalPushFis.close();
            } catch (IOException e) {
              StashLogger.error(TAG, "failed to close logInputStream after upload", e);
            }

            // As with the main log, the push log is deleted only after a successful upload when
            // deletion is enabled.
            if (deleteAfterExport) PushLogger.deleteLogFile(pushLogFile);

            StashLogger.info(TAG, "Upload complete: \n"
                + "Name: %s", success.getName());
            FileDataManager.INSTANCE.updateFolder(exportsId, false, false);
          },
          error -> {
            // Same failure handling as the report upload: the pending count drops, a toast shows
            // the failure and the stream is closed.
            pendingUploads--;
            ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
              updateProgress();
              if (getActivity() != null) {
                Toast.makeText(getActivity(), String.format(getActivity().getString(R.string.upload_fail), pushLogFile.getName()), Toast.LENGTH_SHORT).show();
              } else {
                StashLogger.debug(TAG, "activity was null");
              }
            });

            try {
              if (finalPushFis != null) finalPushFis.close();
            } catch (IOException e) {
              StashLogger.error(TAG, "failed to close logInputStream after upload", e);
            }

            ComponentUtils.handleApiError(error);
          },
          null, false));
    }

    //ErrorLogFiles
    if (stacktraceFiles == null) return;


    // Each stack-trace file gets its own stream here, and that stream is closed in whichever
    // callback fires.
    final File[] finalStacktraceFiles = stacktraceFiles;
    ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
      for (File file : finalStacktraceFiles) {
        final InputStream errorIns = FileUtils.openInputStream(file);
        FileUploadParams errorParams = new FileUploadParams(ScopeType.Personal, BaseFragment.getSession().getAuthSettings().getUserId(), errorIns, file.getName(),
            exportsId, file.length());
        FileTransferManager.getInstance().uploadFile(errorParams, success -> {
              final Activity activity = getActivity();
              // The activity is captured once, so the progress update and the toast both use the
              // same instance.
              completedUploads++;
              ViewUtils.runOnUiThreadSafely(activity, () -> updateProgress());
              if (activity != null) {
                ViewUtils.runOnUiThreadSafely(activity, () ->
                    Toast.makeText(activity, String.format(activity.getString(R.string.upload_success), success.getName()), Toast.LENGTH_SHORT).show()
                );
              }

              try {
                errorIns.close();
              } catch (IOException e) {
                StashLogger.error(TAG, "failed to close logInputStream after upload", e);
              }

              if (deleteAfterExport) {
                file.delete();
              }

              StashLogger.info(TAG, "Upload complete: \n"
                  + "Name: %s", success.getName());
              FileDataManager.INSTANCE.updateFolder(exportsId, false, false);
            },
            error -> {
              final Activity activity = getActivity();
              if (activity != null) {
                // The pending count is lowered only when an activity is present.
                pendingUploads--;
                ViewUtils.runOnUiThreadSafely(activity, () -> {
                  updateProgress();
                  Toast.makeText(activity, String.format(activity.getString(R.string.upload_fail), file.getName()), Toast.LENGTH_SHORT).show();
                });
              }
              try {
                errorIns.close();
              } catch (IOException e) {
                StashLogger.error(TAG, "failed to close logInputStream after upload", e);
              }
              ComponentUtils.handleApiError(error);
            },
            null, false);
      }
    });
  }

  /**
   * Copies the report, the contents of the error directory and the push log into
   * AppDirs.exportsDir. The permission request is asynchronous, so the copy goes ahead at once,
   * and onRequestPermissionsResult calls this method again.
   */
  private void exportLogsLocally() {
    if (!SystemPermissionUtils.hasStoragePermissions((Context) getActivity())) {
      SystemPermissionUtils.requestStoragePermissions(getActivity());
    }

    if (logFile != null && logFile.exists()) {
      // A non-directory at the exports location is deleted and replaced with a directory.
      if (!de.weldetia.stashcat.globals.AppDirs.exportsDir.exists()) {
        de.weldetia.stashcat.globals.AppDirs.exportsDir.mkdir();
      } else if (!de.weldetia.stashcat.globals.AppDirs.exportsDir.isDirectory()) {
        de.weldetia.stashcat.globals.AppDirs.exportsDir.delete();
        de.weldetia.stashcat.globals.AppDirs.exportsDir.mkdir();
      }
      File file = new File(de.weldetia.stashcat.globals.AppDirs.exportsDir.getAbsolutePath() + "/" + logFile.getName());

      try {
        org.apache.commons.io.FileUtils.copyFile(logFile, file);
        if (deleteAfterExport) logFile.delete();
        // This toast runs on the calling thread, while the later ones are posted through
        // runOnUiThreadSafely.
        Toast.makeText(getActivity(), "Export des Logs in den Downloads Ordner wurde ausgeführt.", Toast.LENGTH_SHORT).show();
      } catch (Exception e1) {
        StashLogger.error(TAG, android.util.Log.getStackTraceString(e1));
      }
    }

    final File errorDir = de.weldetia.stashcat.globals.AppDirs.getErrorDir();
    // copyDirectory copies every entry, hidden files included. cleanDirectory empties errorDir but
    // keeps the directory itself.
    if (errorDir.list().length > 0) {
      try {
        org.apache.commons.io.FileUtils.copyDirectory(errorDir, de.weldetia.stashcat.globals.AppDirs.exportsDir);
        if (deleteAfterExport) org.apache.commons.io.FileUtils.cleanDirectory(errorDir);
        ViewUtils.runOnUiThreadSafely(getActivity(),
            () -> Toast.makeText(AboutFragment.this.getActivity(), "Export der Error Logs in den Downloads Ordner wurde ausgeführt.", Toast.LENGTH_SHORT).show()
        );
      } catch (Exception e1) {
        StashLogger.error(TAG, android.util.Log.getStackTraceString(e1));
      }
    }

    // This local shadows the field and holds the push log, not the report.
    final File logFile = PushLogger.getLogFile(getContext());
    if (logFile != null && logFile.exists()) {
      try {
        org.apache.commons.io.FileUtils.copyFileToDirectory(logFile, de.weldetia.stashcat.globals.AppDirs.exportsDir);
        if (deleteAfterExport) PushLogger.deleteLogFile(logFile);
        ViewUtils.runOnUiThreadSafely(getActivity(),
            () -> Toast.makeText(AboutFragment.this.getActivity(), "Export der Push Logs in den Downloads Ordner wurde ausgeführt.", Toast.LENGTH_SHORT).show()
        );
      } catch (Exception e1) {
        StashLogger.error(TAG, android.util.Log.getStackTraceString(e1));
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Runs the local export again after the permission dialog for this request code, whatever
    // grantResults contains.
    if (requestCode == 496) {
      exportLogsLocally();
    }
  }

  private void showServerSettings() {
    replaceFragment(ServerUrlSettingsFragment.newInstance(), true, R.id.container);
  }

  @Override
  public boolean hasCustomTopBar() {
    return true;
  }
}
