/*
 * Checks that AsyncFutureTask runs onPreExecute on the main thread, doInBackground on another
 * thread with the arguments given to execute, and onPostExecute on the main thread with the
 * background result, in that order.
 */
package com.j265.yunnan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.os.Looper;

import com.j265.yunnan.TestSupport;
import com.j265.yunnan.download.task.AsyncFutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AsyncFutureTaskTest {

	@Test
	public void backgroundOffMainThenResultOnMain() throws Exception {
		final Thread main = Looper.getMainLooper().getThread();
		// Synchronized because the worker and the main thread both append to it.
		final List<String> steps = Collections.synchronizedList(new ArrayList<String>());
		// A one-element array lets the anonymous task record its worker thread for the final
		// check.
		final Thread[] worker = new Thread[1];
		new AsyncFutureTask<String, Object, String>() {
			@Override
			protected void onPreExecute() {
				steps.add("pre " + (Thread.currentThread() == main));
			}

			@Override
			protected String doInBackground(String... params) {
				worker[0] = Thread.currentThread();
				steps.add("background " + params[0]);
				return params[0] + "!";
			}

			@Override
			protected void onPostExecute(String result) {
				steps.add("post " + result + " " + (Thread.currentThread() == main));
			}
		}.execute("a");
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return steps.size() == 3;
			}
		});
		assertEquals("[pre true, background a, post a! true]", steps.toString());
		// The background step must not have run on the main thread.
		assertNotSame(main, worker[0]);
	}
}
