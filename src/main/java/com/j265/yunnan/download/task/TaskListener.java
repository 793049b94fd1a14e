package com.j265.yunnan.download.task;

import android.content.Context;

/**
 * Callbacks from MirageTask. getContext() may return null, in which case the task shows no
 * messages.
 */
public interface TaskListener
{

	/**
	 * 获取上下文接口
	 */
	Context getContext();

	/**
	 * 线程开始前事件监听
	 */
	void onPreExecute(MirageTask task);

	/**
	 * 线程执行中异常监听
	 * 
	 * @param e
	 */
	void onErrorExecute(MirageTask task, Exception e);

	/**
	 * 线程取消后事件监听
	 */
	void onCancel(MirageTask task);

	/**
	 * 线程执行完后事件监听
	 * 
	 * @param result
	 */
	void onPostExecute(MirageTask task, Object result);

	/**
	 * 更新事件监听
	 * 
	 * @param values
	 */
	void onProgressUpdate(MirageTask task, Object... values);

}
