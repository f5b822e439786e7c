package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs onPreExecute and showLoading on the caller's thread, doInBackground on a worker, then
 * onPostExecute on the main thread. One worker serves all tasks, so they run one at a time in
 * the order they were started.
 */
public abstract class BackgroundTask {
	public enum Status { PENDING, RUNNING, FINISHED }

	private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
	public volatile Status status = Status.PENDING;

	public final void execute(Void... params) {
		status = Status.RUNNING;
		onPreExecute();
		showLoading();
		WORKER.execute(() -> {
			final Object result = doInBackground();
			new Handler(Looper.getMainLooper()).post(() -> {
				onPostExecute(result);
				status = Status.FINISHED;
			});
		});
	}

	protected abstract Object doInBackground();

	protected void onPreExecute() {
	}

	protected void showLoading() {
	}

	protected void onPostExecute(Object result) {
	}

	protected void onCancelled() {
	}
}
