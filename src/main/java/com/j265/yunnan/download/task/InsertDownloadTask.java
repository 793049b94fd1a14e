/*
 * Background task that turns a video's details into a Download record ready to be saved: it checks
 * external storage space, reads the remote file's size over HTTP, builds the record and sets its
 * target .mp4 path under the app's video folder. doInBackground runs these checks in order and
 * returns null at the first one that fails, so the listener's onPostExecute receives either a
 * complete Download or null. Storage failures are also reported through onError before returning.
 */
package com.j265.yunnan.download.task;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.j265.yunnan.model.Detailed;
import com.j265.yunnan.model.Download;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

public class InsertDownloadTask extends MirageTask{

	/**
	 * Folder appended to the external storage root; file names inside it are the download title
	 * plus ".mp4".
	 */
	private static String VIDEOPATH = "/com.cnlive.movie/video/";
	/**
	 * In kilobytes, compared with free space in getAvailableSDcard: 10240 KB, about 10 MB.
	 */
	private static int	MIN_SIZE_SDCARD = 1024 * 10;//最小容量
	
	public InsertDownloadTask(TaskListener taskListener) {
		super(taskListener);
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		try{
			if(!getAvailableSDcard()){
				return null;
			}
			
			if(params[0]==null||!(params[0] instanceof Detailed)){
				return null;
			}
			Detailed detailed = (Detailed) params[0];
			if(detailed.getMp4()==null||detailed.getMp4().length() == 0){
				return null;
			}
			// A length of 0 comes from any failed request or error response in getNetFileLength,
			// so it ends the task here.
			int length = getNetFileLength(detailed.getMp4());
			if(length == 0){
				return null;
			}
			Download download = getDownload(detailed);
			// Replaces the length that getDownload parsed from the details with the size the
			// server reports.
			download.setLength(length);
			final File targetDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+VIDEOPATH);
			if (!targetDir.exists()) {
				targetDir.mkdirs();
			} else if (!targetDir.isDirectory()) {
				targetDir.delete();
				targetDir.mkdirs();
			}
			final File targetFile = new File(targetDir.getAbsolutePath()+"/"+download.getTitle()+".mp4");
			// A title with path separators or ".." would place the file elsewhere; such paths are
			// refused and the task yields null.
			if (!isInsideDir(targetDir, targetFile)) {
				return null;
			}
			download.setFilePath(targetFile.getAbsolutePath());
			return download;
		}catch(Exception e){
			Log.e("download error", e.getMessage(), e);
			try{
				return null;
			}catch (Exception e1) {
			}
		}
		return null;
	}
	/**
	 * 判断文件是否直接位于指定目录下
	 */
	private static boolean isInsideDir(File dir, File file) throws java.io.IOException {
		// Canonical forms resolve ".." and links on both sides before comparing, so only a file
		// whose direct parent is the folder itself passes.
		File parent = file.getCanonicalFile().getParentFile();
		return parent != null && parent.equals(dir.getCanonicalFile());
	}

	/**
	 * 根据详细信息初始化要被下载到数据库保存的数据 
	 * @param mDetailInfo 视频的详细信息实体
	 */
	public Download getDownload(Detailed mDetailInfo){
		// Id and length go through Integer.valueOf; when called from doInBackground, any exception
		// thrown here lands in that catch and the task returns null. The empty string, two zeros
		// and null fill the download-state fields of the new record.
		Download downloadItem = new Download(
				mDetailInfo.getCategorys(), 
				Integer.valueOf(mDetailInfo.getId()),
				mDetailInfo.getTitle(), 
				mDetailInfo.getImage(), 
				mDetailInfo.getMp4(), 
				mDetailInfo.getPubDate(),
				mDetailInfo.getRate(),
				"", 0, 0, null, 
				Integer.valueOf(mDetailInfo.getLength()));
		return downloadItem;
	}
	
	/**
	 * 获取文件的长度
	 */
	private int getNetFileLength(String urlPath) {
		int length = 0;
		HttpURLConnection urlConnection = null;
		try {
			// 打开httpURLConnection连接
			URL url = new URL(urlPath);
			urlConnection = (HttpURLConnection) url.openConnection();
			// A status of 400 or above counts as no file.
			if(urlConnection.getResponseCode()>=HttpURLConnection.HTTP_BAD_REQUEST){
				return 0;
			}
			try{
				length = urlConnection.getContentLength();
			}catch(Exception e){
				Log.e("my_log", "try1:" + e.getMessage(), e);
				return 0;
			}
		} catch (Exception e) {
			Log.e("my_log", "try2:" + e.getMessage(), e);
	         return 0;
		} finally {
			if (urlConnection != null) {
				// Disconnects on every path, including the early returns above.
				urlConnection.disconnect();
			}
		}
		return length;
	}
	
	/**
	 * 获取SD卡信息
	 * */
	public boolean getAvailableSDcard(){
		if (android.os.Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {  
			 File sdcardDir = Environment.getExternalStorageDirectory();  
			 StatFs sf = new StatFs(sdcardDir.getPath());  
			 long blockSize = sf.getBlockSize();  
			 long availCount = sf.getAvailableBlocks();
			 // Free bytes divided by 1024 give kilobytes; e.g. 3000 free blocks of 4096 bytes give
			 // 12000 KB, which passes the 10240 KB minimum.
			 long availableSpare_size = availCount*blockSize/1024;
			 if(availableSpare_size>MIN_SIZE_SDCARD){
			 	 return true;
			 }
			 onError(new Exception("存储空间不足"));
			 return false;
		} else{
			onError(new Exception("没有SD卡"));
			return false;
		}
	}
	
}
