/*
 * Shows cloud-file thumbnails in a RecyclerView. Each one is loaded through AvatarLoader with a
 * placeholder icon and a progress bar that is hidden once loading ends. Each holder remembers the
 * id of the file it is bound to, and the load checks that id before it starts, so a recycled
 * holder does not take a load meant for an earlier file. RecyclerTouchListener and
 * TouchGestureListener turn touches on the list into tap and long-press callbacks by child
 * position.
 */
package de.weldetia.stashcat.adapters;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.customs.image.AvatarLoader;
import de.weldetia.stashcat.files.FileTypeUtils;
import de.weldetia.stashcat.media.DownloadProperties.DownloadPropertiesBuilder;
import de.weldetia.stashcat.media.TargetImageProperties.TargetImagePropertiesBuilder;
import de.weldetia.stashcat.other.GlideRequestManager;
import de.weldetia.stashcat.other.GlideUtils;
import de.weldetia.stashcat_api.model.cloud.File;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.MyViewHolder> {

	private final String tag = getClass().getSimpleName();
	/**
	 * Held as passed, not copied; setItems swaps in a new list.
	 */
	private List<File> items;
	private GlideRequestManager loader;
	private Context context;

	/**
	 * Attached to the RecyclerView itself rather than to rows. Taps arrive through
	 * onInterceptTouchEvent and long presses through TouchGestureListener.
	 */
	public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

		private ClickListener clickListener;
		private GestureDetector gestureDetector;

		public RecyclerTouchListener(Context context, final RecyclerView recyclerView, ClickListener clickListener) {
			this.clickListener = clickListener;
			gestureDetector = new GestureDetector(context, new TouchGestureListener(this, recyclerView, clickListener));
		}

		@Override
		public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
			View child = rv.findChildViewUnder(e.getX(), e.getY());
			if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
				clickListener.onClick(child, rv.getChildAdapterPosition(child));
			}
			return false;
		}

		@Override
		public void onTouchEvent(RecyclerView rv, MotionEvent e) {

		}

		@Override
		public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

		}
	}

	public interface ClickListener {
		void onClick(View view, int position);

		void onLongClick(View view, int position);
	}

	class MyViewHolder extends RecyclerView.ViewHolder {
		public ImageView thumbnail;
		public ProgressBar progressBar;
		/**
		 * -1 marks an unbound holder.
		 */
		long boundId = -1;

		MyViewHolder(View view) {
			super(view);
			thumbnail = view.findViewById(R.id.thumbnail);
			progressBar = view.findViewById(R.id.progressBar);
		}

		public void reset() {
			boundId = -1;
			AvatarLoader.clear(thumbnail);
			progressBar.setVisibility(View.GONE);
		}

	}


	public ThumbnailAdapter(Context context, List<File> items) {
		this.context = context;
		this.items = items;
		loader = GlideUtils.withContext(context);
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.viewitem_gallery_thumbnail, parent, false);

		return new MyViewHolder(itemView);
	}

	@Override
	public void onViewRecycled(MyViewHolder holder) {
		holder.reset();
		super.onViewRecycled(holder);
	}


	@Override
	public void onViewDetachedFromWindow(MyViewHolder holder) {
	}


	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		File file = items.get(position);
		// Set before the load is built, so the beforeLoadCheck below compares against this file.
		holder.boundId = file.getId();

		FileTypeUtils.FileTypes fileType = FileTypeUtils.getFileType(file.getExt());
		holder.progressBar.setVisibility(View.VISIBLE);
		int placeholder = FileTypeUtils.getIconRes(fileType);
		TargetImagePropertiesBuilder tipb = new TargetImagePropertiesBuilder(holder.thumbnail, loader);
		tipb.placeholder(placeholder);
		tipb.beforeLoadCheck(() -> file.getId() == holder.boundId);
		// The bar is hidden whatever the outcome.
		tipb.completionListener(imageLoaded -> {
			holder.progressBar.setVisibility(View.GONE);
			if (imageLoaded) {
				holder.thumbnail.setImageResource(0);
			}
		});
		tipb.centerInside();
		tipb.thumbnailMultiplier(0.3f);

		// GIFs use the source-only cache setting, and every other type uses the resource-only one.
		if (fileType == FileTypeUtils.FileTypes.GIF) {
			tipb.cacheSourceOnly();
		} else {
			tipb.cacheResourceOnly();
		}

		DownloadPropertiesBuilder downloadPropertiesBuilder = new DownloadPropertiesBuilder();
		// Both flags depend on whether the type is enabled: decrypt is set when it is not, and
		// overwrite is set when it is.
		downloadPropertiesBuilder.decrypt(!FileTypeUtils.isEnabled(fileType));
		downloadPropertiesBuilder.overwrite(FileTypeUtils.isEnabled(fileType));

		// Only images and GIFs pass the file; other types pass null in its place.
		if (fileType == FileTypeUtils.FileTypes.IMAGE || fileType == FileTypeUtils.FileTypes.GIF) {
			AvatarLoader.load(tipb.build(), file, downloadPropertiesBuilder);
		} else {
			AvatarLoader.load(tipb.build(), null, downloadPropertiesBuilder);
		}
	}

	/**
	 * Replaces the list reference and rebinds every row.
	 */
	public void setItems(ArrayList<File> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
}
