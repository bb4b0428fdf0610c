/*
 * Callback for the general file holder's file load. It keeps the holder it was built for, and both
 * of its callbacks return without doing anything.
 */
package de.weldetia.stashcat.adapters;

import de.weldetia.stashcat.files.FileUtils;

import java.io.File;

class FileHolderListener implements FileUtils.GetFileListener {
	final FileAdapter.GeneralFilesViewHolder holder;

	FileHolderListener(FileAdapter.GeneralFilesViewHolder holder) {
		this.holder = holder;
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onFileReady(File processedFile) {
	}
}
