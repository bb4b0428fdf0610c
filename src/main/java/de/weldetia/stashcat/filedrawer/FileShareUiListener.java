package de.weldetia.stashcat.filedrawer;

import android.view.View;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.adapter.view_holder.drawer.TextRowModel;
import de.weldetia.stashcat.globals.App;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies share updates from FileShareViewController to the file drawer's views. It wires the
 * share and menu buttons and fills the details list with a public and a secured row. It sets the
 * shared-info text and colour and shows or hides the share-created line. The create-share and menu
 * controls are switched separately through setButtonVisibility.
 */
class FileShareUiListener implements FileShareViewController.FileShareViewControllerUIListener {

	final FileDrawerViewController fileDrawerViewController;

	FileShareUiListener(FileDrawerViewController fileDrawerViewController) {
		this.fileDrawerViewController = fileDrawerViewController;
	}

	@Override
	public void setClickListeners(View.OnClickListener shareClicked, View.OnClickListener shareMenuClicked) {
		fileDrawerViewController.sharingBackground.setOnClickListener(shareClicked);
		fileDrawerViewController.shareMenuButton.setOnClickListener(shareMenuClicked);
	}

	@Override
	public void onShareStateChanged(boolean shared) {

	}

	@Override
	public void showShareInfo(String textViewString, String textViewShareString, String textViewSharedInfo, @ColorRes int textViewSharedInfoColorId, String shareCreatedText) {
		// Two rows with ids 2 for the public text and 1 for the secured text, in that order.
		List models = new ArrayList<>(2);
		models.add(new TextRowModel(App.getAppContext().getString(R.string.frm_public), textViewString, 2L));
		models.add(new TextRowModel(App.getAppContext().getString(R.string.frm_secured), textViewShareString, 1L));

		fileDrawerViewController.detailsAdapter.updateData(models);

		fileDrawerViewController.sharedText.setText(textViewSharedInfo);
		// -1 leaves the text's current colour unchanged.
		if (textViewSharedInfoColorId != -1) {
			fileDrawerViewController.sharedText.setTextColor(ContextCompat.getColor(fileDrawerViewController.sharedText.getContext(), textViewSharedInfoColorId));
		}

		// An empty string hides the view; the text must not be null.
		if (shareCreatedText.isEmpty()) {
			fileDrawerViewController.shareCreatedText.setVisibility(View.GONE);
		} else {
			fileDrawerViewController.shareCreatedText.setText(shareCreatedText);
			fileDrawerViewController.shareCreatedText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setSubmitEnabled(boolean submitEnabled) {
		fileDrawerViewController.sharingBackground.setEnabled(submitEnabled);
	}

	@Override
	public void setButtonVisibility(boolean showCreateShare, boolean showMenu) {
		// Hiding the create button also hides the created text. Showing it does not make the text
		// visible again; only showShareInfo does that.
		if (!showCreateShare) {
			fileDrawerViewController.shareCreatedText.setVisibility(View.GONE);
		}
		boolean shareVisible = showCreateShare;
		fileDrawerViewController.shareLinkGroup.setVisibility(shareVisible ? View.VISIBLE : View.GONE);
		fileDrawerViewController.shareMenuButton.setVisibility(showMenu ? View.VISIBLE : View.GONE);
	}
}
