/*
 * Runs doInBackground on a shared cached thread pool and delivers the result to onPostExecute on
 * the main looper through a Handler.
 */
package com.j265.yunnan.download.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Works like AsyncTask: doInBackground runs on a worker thread, the other steps on the main
 * looper. execute is called on the main thread, which runs onPreExecute at once.
 */
public abstract class AsyncFutureTask<Params, Progress, Result> {

	/**
	 * One pool serves every task. Cached threads are created as needed and reused when idle.
	 */
	private static final Executor EXECUTOR = Executors.newCachedThreadPool();

	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onProgressUpdate(Progress... values) {
	}

	protected void onCancelled() {
	}

	public void execute(final Params... params) {
		// The handler is bound to the main looper whatever the calling thread is, so onPostExecute
		// runs on the main thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		// Runs synchronously on the caller's thread before the work is queued.
		onPreExecute();
		EXECUTOR.execute(new FutureTask<Result>(new Callable<Result>() {
			@Override
			public Result call() throws Exception {
				return doInBackground(params);
			}
		}) {
			@Override
			protected void done() {
				try {
					// done() runs after completion, so get() returns at once. A failure in
					// doInBackground surfaces as ExecutionException.
					final Result result = get();
					handler.post(new Runnable() {
						@Override
						public void run() {
							onPostExecute(result);
						}
					});
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				} catch (ExecutionException e) {
					// The cause is rethrown on the worker thread, so onPostExecute is not called
					// for a failed task.
					throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
				}
			}
		});
	}
}
