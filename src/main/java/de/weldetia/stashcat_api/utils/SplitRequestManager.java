package de.weldetia.stashcat_api.utils;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import de.weldetia.stashcat_api.endpoints.TaskManager;
import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.model.base.ChangeableBaseModel;
import de.weldetia.stashcat_api.params.RequestParams;
import de.weldetia.stashcat_api.tasks.ApiRequestTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class SplitRequestManager {
	public static final String TAG = "SplitServerRequest";
	private ExecutorService executor;
	/**
	 * Counts pages requested but not yet parsed; completion fires when it drops below 1.
	 */
	private AtomicInteger pendingRequests = new AtomicInteger(0);
	/**
	 * Only modified on the single-thread executor, so appends from pages never run concurrently.
	 */
	private ArrayList<ChangeableBaseModel> results = new ArrayList<>();

	public SplitRequestManager() {
		ThreadFactoryBuilder tfb = new ThreadFactoryBuilder();
		tfb.setNameFormat(TAG + "listing-manager-thread-%d");
		this.executor = Executors.newSingleThreadExecutor(tfb.build());
	}

	/**
	 * This method can be utilized to set the initial capacity of the results collection, if that size can be anticipated before running {@link #start(TaskManager, String, RequestParams, SplitRequestHandler)}.
	 * @param size this will be the initial size of the result {@link ArrayList}
	 */
	public SplitRequestManager(int size) {
		this();
		this.results.ensureCapacity(size);
	}

	public interface SplitRequestData {
		<T extends RequestParams & SplitRequestData> T getPagination();
		void setOffset(long offset);
		long getOffset();
		int getLimit();
	}

	public interface SplitRequestHandler {
		void onError(ApiError reason, List<ChangeableBaseModel> results);
		void onComplete(List<ChangeableBaseModel> results);
		boolean shouldContinue(ServerJsonObject responseData);
		boolean shouldRetry(ApiError reason);
		List<ChangeableBaseModel> parseResponse(ServerJsonObject response);
	}

	/**
	 * Starts the paged request; the results of all pages are collected and passed to the handler.
	 * @param <T> request params that also provide the pagination
	 * @param request task manager that sends the requests
	 * @param url API url to be request
	 * @param data data which is to be sent to the endpoint
	 * @param handler handler which decides about further pages and receives the results or the error
	 */
	public <T extends RequestParams & SplitRequestData> void start(TaskManager request, String url, T data, SplitRequestHandler handler) {
		// Counted before the first fetch so the first page cannot complete the listing early.
		this.pendingRequests.incrementAndGet();
		fetchPage(request, url, data, handler);
	}

	final <T extends RequestParams & SplitRequestData> void fetchPage(TaskManager request, String url, T data, SplitRequestHandler handler) {
		request.enqueue(url, data, new ApiRequestTask.listenerModel(
				response -> {
					//decide whether to cancel or continue processing
					if (handler.shouldContinue(response)) {
						T dataPagination = data.getPagination();
						((SplitRequestData) dataPagination).setOffset(((SplitRequestData) dataPagination).getOffset() + ((SplitRequestData) dataPagination).getLimit());
						// The next page is counted before the current one is finished, so the
						// counter never reaches zero between pages.
						this.pendingRequests.incrementAndGet();
						fetchPage(request, url, dataPagination, handler);
					}
					finishChunk(handler, handler.parseResponse(response));
				},
				error -> {
					if (handler.shouldRetry(error)) {
						// A retry keeps the page pending, since the counter is neither incremented
						// nor decremented.
						new Timer().schedule(new SplitRequestTask(this, request, url, data, handler), 2000);
					} else {
						// Errors hand over the results collected so far; shutting down the
						// executor means pages still arriving are rejected.
						handler.onError(error, results);
						executor.shutdown();
					}
				}));
	}

	// Collects a page's results on the executor and reports them once no request is pending.
	private void finishChunk(SplitRequestHandler handler, List<ChangeableBaseModel> chunk) {
		this.executor.execute(() -> {
			if (chunk != null) {
				this.results.addAll(chunk);
			}
			// Null chunks still count as finished pages.
			if (this.pendingRequests.decrementAndGet() < 1) {
				handler.onComplete(this.results);
				this.executor.shutdown();
			}
		});
	}
}
