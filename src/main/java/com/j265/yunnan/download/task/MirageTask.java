/*
 * Base asynchronous task that forwards each lifecycle callback to an optional TaskListener and
 * shows messages through that listener's Context. Subclasses override doInBackground; the base one
 * returns null. Every callback and message method first checks that the listener (and, for
 * messages, its Context) is present, so a task built with the no-argument constructor shows
 * nothing and notifies no one.
 */
package com.j265.yunnan.download.task;

import android.util.Log;

import com.j265.yunnan.model.ErrorMsg;
import com.j265.yunnan.util.SystemUtil;

public class MirageTask extends AsyncFutureTask<Object, Object, Object>
{
	
	private static final String TAG = "MirageTask";
	
	/**https的error*/
	protected boolean https_error = false;
	
	/** 事件监听 */
	protected TaskListener task_listener;
	
	public MirageTask()
	{
	}

	public MirageTask(TaskListener taskListener)
	{
		this.task_listener = taskListener;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return null;
	}
	
	@Override
	protected void onPreExecute() {
		if (task_listener != null){
			task_listener.onPreExecute(this);
		}
	}
	
	@Override
	protected void onPostExecute(Object result) {
		// An ErrorMsg result whose code is not "0" shows its message, or a default retry text when
		// the message is empty; the listener still receives the result afterwards.
		if (result != null && result instanceof ErrorMsg){
			if (!((ErrorMsg)result).getErrcode().equals("0")){
				show_msg(((ErrorMsg)result).getErrorMessage().length() > 0 ? 
						((ErrorMsg)result).getErrorMessage() :
							"无法加载数据，请稍后再次尝试！");
				Log.e(TAG, "Error Message 信息 ：  " + ((ErrorMsg)result).getErrorMessage());
			}
		}
		
		if (task_listener != null){
			task_listener.onPostExecute(this, result);
		}
	}
	
	@Override
	protected void onProgressUpdate(Object... values) {
		if (task_listener != null){
			task_listener.onProgressUpdate(this, values);
		}
	}
	
	@Override
	protected void onCancelled(){
		if (task_listener != null){
			task_listener.onCancel(this);
		}
	}
	
	/**
	 * 显示消息
	 * @param msg_id
	 */
	public void show_msg(int msg_id){
		if (task_listener != null && task_listener.getContext() != null){
			SystemUtil.show_msg(task_listener.getContext(), msg_id);
		}
	}
	
	/**
	 * 显示信息
	 * @param msg
	 */
	public void show_msg(String msg){
		if (task_listener != null && task_listener.getContext() != null){
			SystemUtil.show_msg(task_listener.getContext(), msg);
		}
	}
	
	/**
	 * 异常监听处理
	 * @param e
	 */
	protected void onError(Exception e) {
		if (task_listener != null && task_listener.getContext() != null){
			SystemUtil.show_msg_looper(task_listener.getContext(), e.getMessage());
		}
	}
	
}
