/*
 * Downloads items one at a time on a single worker thread. Commands arrive through CommandReceiver
 * as start Intents. command, under the service lock, either marks the stored item WAITING or
 * STOPED or tells the running download to stop, and starts the worker if none is running. The
 * worker alternates next, which takes the next waiting item from the database, and fetch, which
 * streams it to disk with Range resume. Every state change goes through save, which writes the
 * database and broadcasts the item; the service stops itself when nothing is left.
 */
package com.j265.yunnan.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.j265.yunnan.download.util.DBToolsDownload;
import com.j265.yunnan.model.Download;
import com.j265.yunnan.model.Download.FileState;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载服务：接收下载、暂停命令，按顺序一次下载一项，把进度和状态存入数据库并广播给下载列表。
 */
public class DownloadService extends Service {

	/** 命令广播，extra：status（DOWNLOAD、DOWNLOAD_PAUSE）、item（Download） */
	public static final String receiver_download = "com.j265.yunnan.services.receiver_download";
	/** 更新广播，extra：status（DOWNLOAD_UPDATA）、item（Download） */
	public static final String receiver_update = "com.j265.yunnan.services.receiver_update";

	public enum ReceiverStatus {
		DOWNLOAD, DOWNLOAD_PAUSE, DOWNLOAD_UPDATA
	}

	/**
	 * Declared in the manifest, so it exists before the first command: a broadcast sent right
	 * after startService, while the service is still being created, reaches the service through
	 * its start Intent.
	 */
	public static class CommandReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Copies all extras of the command broadcast into the start Intent, so onStartCommand
			// reads the same status and item.
			context.startService(new Intent(context, DownloadService.class).putExtras(intent));
		}
	}

	/** 正在下载的一项 */
	private Download current;
	/**
	 * Set by command on the main thread and read by the worker loop without a lock, hence
	 * volatile; next clears it before each item.
	 */
	private volatile boolean stop = false;
	/**
	 * True while a worker thread exists; it is only read and written inside the synchronized
	 * command and next.
	 */
	private boolean running = false;
	/**
	 * Holds the latest start id. stopSelf(startId) stops the service only if no newer start has
	 * arrived, so a command that lands while the worker finishes keeps the service alive.
	 */
	private int startId;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		this.startId = startId;
		if (intent.hasExtra("status")) {
			command((ReceiverStatus) intent.getSerializableExtra("status"),
					(Download) intent.getSerializableExtra("item"));
		}
		return START_NOT_STICKY;
	}

	private synchronized void command(ReceiverStatus status, Download item) {
		// 正在下载的一项只能暂停，由下载线程停下并保存状态
		if (current != null && current.getId() == item.getId()) {
			if (status == ReceiverStatus.DOWNLOAD_PAUSE) {
				stop = true;
			}
			return;
		}
		// 以数据库中的一项为准，列表里的副本可能已过时；已完成的一项不改，只广播让列表显示完成
		item = new DBToolsDownload(this).getDownloadItem(item.getId());
		// Example: item 7 waits while item 3 downloads. A pause for 7 reaches this point and
		// stores 7 as STOPED, so next skips it; a later DOWNLOAD for 7 makes it WAITING again.
		if (item.getState() != FileState.DONE) {
			item.setState(status == ReceiverStatus.DOWNLOAD ? FileState.WAITING : FileState.STOPED);
		}
		save(item);
		// A DOWNLOAD that arrives while the worker runs only marks the item WAITING; the loop
		// picks it up later through next.
		if (status == ReceiverStatus.DOWNLOAD && !running) {
			running = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					Download item;
					while ((item = next()) != null) {
						fetch(item);
					}
				}
			}).start();
		}
	}

	/** 取下一个等待中的项，没有时结束服务 */
	private synchronized Download next() {
		stop = false;
		current = new DBToolsDownload(this).getNextItem();
		if (current == null) {
			running = false;
			// running is cleared under the same lock as command, so the next DOWNLOAD starts a new
			// worker; the null return ends the current loop.
			stopSelf(startId);
		}
		return current;
	}

	private void fetch(Download item) {
		item.setState(FileState.STARTED);
		save(item);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(item.getUrl()).openConnection();
			// 从已下载的位置续传，服务器不支持时从头下载
			conn.setRequestProperty("Range", "bytes=" + item.getSize() + "-");
			if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				item.setSize(0);
			}
			InputStream in = conn.getInputStream();
			RandomAccessFile out = new RandomAccessFile(item.getFilePath(), "rw");
			out.seek(item.getSize());
			byte[] buffer = new byte[8192];
			long saved = System.currentTimeMillis();
			int n = 0;
			// stop is checked before each read, so a pause ends the loop without reading more;
			// progress is saved at most about once a second, and the save after the loop records
			// the rest.
			while (!stop && (n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				item.setSize(item.getSize() + n);
				if (System.currentTimeMillis() - saved > 1000) {
					save(item);
					saved = System.currentTimeMillis();
				}
			}
			out.close();
			in.close();
			// n is -1 only when the stream ended. A stop leaves the last count, or 0 if stopped
			// before the first read, which gives STOPED.
			item.setState(n == -1 ? FileState.DONE : FileState.STOPED);
		} catch (IOException e) {
			item.setState(FileState.FAILED);
		}
		save(item);
	}

	private void save(Download item) {
		new DBToolsDownload(this).updateItem(item);
		Intent intent = new Intent(receiver_update);
		intent.putExtra("status", ReceiverStatus.DOWNLOAD_UPDATA);
		intent.putExtra("item", item);
		sendBroadcast(intent);
	}
}
