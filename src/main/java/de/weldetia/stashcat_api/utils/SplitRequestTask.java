/*
 * Timer task that reissues a failed page request, reusing the same task manager, endpoint, params
 * and handler.
 */
package de.weldetia.stashcat_api.utils;

import de.weldetia.stashcat_api.endpoints.TaskManager;
import de.weldetia.stashcat_api.params.RequestParams;

import java.util.TimerTask;

class SplitRequestTask extends TimerTask {
	final SplitRequestManager manager;
	final TaskManager request;
	final String endpoint;
	final RequestParams data;
	final SplitRequestManager.SplitRequestHandler handler;

	SplitRequestTask(SplitRequestManager manager, TaskManager request, String endpoint, RequestParams data, SplitRequestManager.SplitRequestHandler handler) {
		this.manager = manager;
		this.request = request;
		this.endpoint = endpoint;
		this.data = data;
		this.handler = handler;
	}

	@Override
	public void run() {
		// The offset is not advanced, so the same page is requested again. The pending count is
		// not incremented either, because the failed page never reached finishChunk.
		manager.fetchPage(request, endpoint, (RequestParams & SplitRequestManager.SplitRequestData) data, handler);
	}
}
