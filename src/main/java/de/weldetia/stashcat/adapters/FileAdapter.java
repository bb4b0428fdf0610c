/*
 * Shows cloud files in a RecyclerView, choosing a holder for each row from the file's extension
 * and whether the list is outgoing, and draws transfer progress on each row. Progress events from
 * the TransferManager event bus reach updateProgress. It caches a progress per file id in a map
 * and asks, on the UI thread, for that row to be rebound. Each holder's bind then reads the map to
 * show, update or hide the row's progress bar. The adapter registers on the bus when it is built
 * and unregisters only when it is detached from its RecyclerView.
 */
package de.weldetia.stashcat.adapters;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.eventbus.Subscribe;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.viewholders.BaseViewHolder;
import de.weldetia.stashcat.customs.image.AvatarLoader;
import de.weldetia.stashcat.files.FileTypeUtils;
import de.weldetia.stashcat.files.FileUtils;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.media.TargetImageProperties.TargetImagePropertiesBuilder;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.globals.TransferManager;
import de.weldetia.stashcat.model.FileItemModel;
import de.weldetia.stashcat.other.GlideRequestManager;
import de.weldetia.stashcat.other.GlideUtils;
import de.weldetia.stashcat_api.model.cloud.File;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.BaseFileHolder> {

	private String tag = getClass().getSimpleName();


	/**
	 * Cached progress per file id. An entry is added only for an unfinished transfer and removed
	 * on a finished event; BaseFileHolder.bind reads it to draw the bar.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Long, TransferManager.Progress> progresses = new HashMap<>();
	/**
	 * A copy of the list passed in, so later changes to the caller's list do not reach the
	 * adapter.
	 */
	private List<File> files;
	private boolean selectable;

	/**
	 * Picks the *_OUTPUT view types over *_INPUT, and is passed into every FileItemModel.
	 */
	private boolean outgoing;

	private OnItemClickListener listener;

	enum ViewType {
		VIDEO_INPUT(0),
		VIDEO_OUTPUT(1),
		IMAGE_INPUT(2),
		IMAGE_OUTPUT(3),
		FILE_INPUT(4),
		FILE_OUTPUT(5);


		private int value;

		ViewType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Maps a view-type int back to its constant; any int with no match falls back to
		 * FILE_OUTPUT.
		 */
		public static ViewType findByValue(int value) {
			for (ViewType type : values()) {
				if (type.value == value) {
					return type;
				}
			}
			return FILE_OUTPUT;
		}


		/**
		 * Image and video rows share one layout; only file rows use the general file layout.
		 */
		public int getViewIdByViews() {
			switch (this) {
				case IMAGE_INPUT:
				case IMAGE_OUTPUT:
				case VIDEO_INPUT:
				case VIDEO_OUTPUT:
					return R.layout.view_holder_chat_video_general;
				case FILE_INPUT:
				case FILE_OUTPUT:
				default:
					return R.layout.view_holder_chat_file_general;
			}
		}


	}


	/**
	 * Set by the owner; a tap on a row goes to onItemClickWithPreview and a long press goes to
	 * onItemClick.
	 */
	public interface OnItemClickListener {
		void onItemClick(View v, File file);


		void onItemClickWithPreview(File file, ImageView previewTarget, ViewGroup container);
	}


	/**
	 * Registers on the transfer event bus right away, so progress events reach this adapter from
	 * construction on.
	 */
	public FileAdapter(List<File> files, boolean outgoing, boolean selectable) {
		this.files = new ArrayList<>(files);
		this.selectable = selectable;
		this.outgoing = outgoing;
		TransferManager.getEventBus().register(this);
		StashLogger.info(tag, "Adapter neu initialisiert");
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		TransferManager.getEventBus().unregister(this);
	}


	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * GIFs count as video. Example: an outgoing GIF gives VIDEO_OUTPUT, value 1, and an incoming
	 * file that is not video, GIF or image gives FILE_INPUT, value 4.
	 */
	@Override
	public int getItemViewType(int position) {
		File file = files.get(position);
		int type;
		switch (FileTypeUtils.getFileType(file.getExt())) {
			case VIDEO:
			case GIF:
				type = outgoing ? ViewType.VIDEO_OUTPUT.getValue() : ViewType.VIDEO_INPUT.getValue();
				break;
			case IMAGE:
				type = outgoing ? ViewType.IMAGE_OUTPUT.getValue() : ViewType.IMAGE_INPUT.getValue();
				break;
			default:
				type = outgoing ? ViewType.FILE_OUTPUT.getValue() : ViewType.FILE_INPUT.getValue();

		}
		return type;
	}

	@Override
	public FileAdapter.BaseFileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewType type = ViewType.findByValue(viewType);
		ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), type.getViewIdByViews(), parent, false);
		BaseFileHolder result;
		switch (type) {
			case VIDEO_INPUT:
			case VIDEO_OUTPUT:
				result = new VideoHolder(binding);
				break;
			case IMAGE_INPUT:
			case IMAGE_OUTPUT:
				result = new ImageHolder(binding);
				break;
			case FILE_INPUT:
			case FILE_OUTPUT:
			default:
				result = new GeneralFilesViewHolder(binding);
				break;
		}

		return result;
	}

	@Override
	public void onBindViewHolder(FileAdapter.BaseFileHolder holder, int position) {
		final File file = files.get(position);
		holder.bind(new FileItemModel(file, outgoing), selectable);

	}

	@Override
	public int getItemCount() {
		return files.size();
	}

	@Override
	public void onViewRecycled(FileAdapter.BaseFileHolder holder) {
		super.onViewRecycled(holder);
		holder.reset();
	}


	/**
	 * Guava event bus handlers; progress, finish and cancel events all go through updateProgress.
	 */
	@Subscribe
	public void onProgressChanged(TransferManager.ProgressChangedEvent event) {
		updateProgress(event.getItem(), event.getProgress());
	}

	@Subscribe
	public void onProgressChanged(TransferManager.TransferFinishedEvent event) {
		updateProgress(event.getItem(), event.getProgress());
	}

	@Subscribe
	public void onProgressChanged(TransferManager.TransferCanceledEvent event) {
		updateProgress(event.getItem(), event.getProgress());
	}


	/**
	 * Items that are not Files, or are not in this list, are ignored. A first unfinished event
	 * caches the progress, a finished event drops the entry, and any other event goes on only when
	 * the percent reaches a new two-percent step. Example: cached 40 and new 41 give 20 against 20
	 * and return early, while new 42 gives 21 and updates the entry. Every path that goes on posts
	 * a row change.
	 */
	private void updateProgress(Object item, TransferManager.Progress progress) {
		if (item instanceof File) {
			File file = (File) item;
			if (files.contains(file)) {
				if (!progresses.containsKey(file.getId()) && !progress.isFinished()) {
					progresses.put(file.getId(), progress.clone());
				} else {
					TransferManager.Progress cachedProgress = progresses.get(file.getId());
					if (progress.isFinished()) {
						progresses.remove(file.getId());
					} else if (cachedProgress.getPercent() / 2 < progress.getPercent() / 2) {
						// only refresh the row once the progress reached the next two-percent step
						progresses.put(file.getId(), progress.clone());
					} else {
						return;
					}
				}

				// The row index is looked up inside the UI-thread task, and a result of -1 skips
				// the notify.
				ViewUtils.runOnUiThreadSafely(null, () -> {
					int position = files.indexOf(file);
					if (position != -1) {
						StashLogger.error(tag, "found position: %d, %d percent", position, progress.getPercent());
						notifyItemChanged(position);
					}
				});
			}
		}
	}


	/**
	 * Shared holder logic: it records which file id is bound, binds the model and keeps the
	 * progress bar in step with the adapter's progress map.
	 */
	protected abstract class BaseFileHolder extends BaseViewHolder<FileItemModel> {
		protected final ViewDataBinding binding;
		GlideRequestManager loader;
		/**
		 * -1 means no file is bound; subclasses compare it with item ids to drop stale image
		 * loads.
		 */
		protected org.apache.commons.lang3.mutable.MutableLong boundId;
		protected ProgressBar progressBar;
		protected ViewGroup container;


		BaseFileHolder(ViewDataBinding binding) {
			super(binding.getRoot());
			this.binding = binding;
			this.loader = GlideUtils.withView(binding.getRoot());
			boundId = new org.apache.commons.lang3.mutable.MutableLong(-1L);
			progressBar = itemView.findViewById(R.id.progressBar);
			container = itemView.findViewById(R.id.container);
		}

		@Override
		public void reset() {
			boundId.setValue(-1L);
			progressBar.setVisibility(View.GONE);
		}

		public void bind(FileItemModel item, boolean selectable) {
			boundId.setValue(item.getId());
			this.binding.setVariable(10, item);
			this.binding.executePendingBindings();

			container.setSelected(selectable);

			TransferManager.Progress progress = progresses.get(item.getId());
			// Named upload, but true for any cached transfer that has not finished.
			final boolean upload = progress != null && !progress.isFinished();

			// The first time the bar appears, its max is set to 100, so the percent maps straight
			// onto the bar's progress. A bar that is already visible only gets the new percent,
			// and a bar with no running transfer is hidden.
			if (upload && progressBar.getVisibility() == View.GONE) {
				progressBar.setMax(100);
				progressBar.setProgress(progress.getPercent());
				progressBar.setVisibility(View.VISIBLE);
			} else if (upload) {
				progressBar.setProgress(progress.getPercent());
			} else if (progressBar.getVisibility() == View.VISIBLE) {
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	class GeneralFilesViewHolder extends BaseFileHolder {

		GeneralFilesViewHolder(ViewDataBinding binding) {
			super(binding);
		}


		@Override
		public void bind(FileItemModel item, boolean selectable) {
			super.bind(item, selectable);
			FileTypeUtils.FileTypes itemType = item.getFileType();


			if (FileTypeUtils.isEnabledInContext(itemType, App.getAppContext())) {
				FileUtils.loadFile(App.getAppContext(), item.getFile(), new FileHolderListener(this), false);
			}

			// A tap passes a null preview target, because this row has no preview view.
			container.setOnClickListener(view -> {
				if (getAdapter().listener != null) {
					getAdapter().listener.onItemClickWithPreview(item.getFile(), null, container);
				}
			});

			// Consumes the long press by returning true only when a listener is set.
			container.setOnLongClickListener(view -> {
				if (getAdapter().listener != null) {
					getAdapter().listener.onItemClick(view, item.getFile());
					return true;
				}
				return false;
			});
			container.setEnabled(true);
		}

		private FileAdapter getAdapter() {
			return FileAdapter.this;
		}
	}

	/**
	 * Adds the preview image and action button and wires clicks as the general holder does, but
	 * passes the preview view with a tap.
	 */
	private abstract class ImageVideoBaseHolder extends BaseFileHolder {

		protected ImageView preview;
		protected ImageView actionButton;

		ImageVideoBaseHolder(ViewDataBinding binding) {
			super(binding);
			preview = itemView.findViewById(R.id.preview);
			actionButton = itemView.findViewById(R.id.iv_action_button);
		}

		@Override
		public void bind(FileItemModel item, boolean selectable) {
			super.bind(item, selectable);

			container.setOnClickListener(view -> {
				if (getAdapter().listener != null) {
					getAdapter().listener.onItemClickWithPreview(item.getFile(), preview, container);
				}
			});

			container.setOnLongClickListener(view -> {
				if (getAdapter().listener != null) {
					getAdapter().listener.onItemClick(view, item.getFile());
					return true;
				}
				return false;
			});

		}

		private FileAdapter getAdapter() {
			return FileAdapter.this;
		}

	}

	private class ImageHolder extends ImageVideoBaseHolder {


		ImageHolder(ViewDataBinding binding) {
			super(binding);


		}

		@Override
		public void bind(FileItemModel item, boolean selectable) {
			// The id bound before super.bind is kept, so the image is reloaded only when the
			// holder now shows a different file. Rebinding the same file for a progress update
			// keeps the image already shown.
			long id = boundId.longValue();
			super.bind(item, selectable);
			if (id != boundId.longValue()) {
				// Shows the bar as a loading indicator until the completion listener hides it.
				progressBar.setVisibility(View.VISIBLE);

				TargetImagePropertiesBuilder tipb = new TargetImagePropertiesBuilder(preview, loader);
				tipb.placeholder(FileTypeUtils.getIconRes(FileTypeUtils.FileTypes.IMAGE));
				tipb.tint(item.getLinkColor(preview.getContext()));
				tipb.skipTransition();
				tipb.thumbnailMultiplier(0.3f);
				// Skips the load if the holder has been rebound to another file before the load
				// starts.
				tipb.beforeLoadCheck(() -> boundId.longValue() == item.getId());
				tipb.completionListener(success -> progressBar.setVisibility(View.GONE));
				AvatarLoader.load(tipb.build(), item.getFile(), false, !FileTypeUtils.isEnabled(FileTypeUtils.FileTypes.IMAGE));

			}
		}
	}

	private class VideoHolder extends ImageVideoBaseHolder {


		VideoHolder(ViewDataBinding binding) {
			super(binding);

		}

		@Override
		public void bind(FileItemModel item, boolean selectable) {
			// Unlike ImageHolder, the preview is requested on every bind, and the container
			// becomes clickable once loading completes.
			super.bind(item, selectable);

			TargetImagePropertiesBuilder tipb = new TargetImagePropertiesBuilder(preview, loader);
			tipb.placeholder(item.getFileIconRes());
			tipb.skipTransition();
			tipb.beforeLoadCheck(() -> boundId.longValue() == item.getId());
			tipb.completionListener(success -> container.setClickable(true));
			AvatarLoader.load(tipb.build(), item.getFile(), false);

		}
	}
}
