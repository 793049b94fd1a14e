/*
 * Data access for Download rows through an ORMLite Dao: queries by state or id, inserts, updates
 * and deletes, with delete also removing the downloaded file. Rows move through FileState values;
 * WAITING rows are the queue that getNextItem reads from, STARTED rows are active, and the rest
 * are listed for editing. Each public method closes the helper in a finally block, and also on
 * null input, so every call is one self-contained database operation.
 */
package com.j265.yunnan.download.util;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.Dao.CreateOrUpdateStatus;
import com.j265.yunnan.data.DatabaseHelper;
import com.j265.yunnan.model.Download;
import com.j265.yunnan.model.Download.FileState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据操作类
 */
public class DBToolsDownload extends DatabaseHelper
{

	/**
	 * Set once in the constructor; if getDao throws, it stays null and each later query ends in
	 * its method's catch branch, returning false, -1 or null.
	 */
	private Dao<Download, Integer> dao;

	public DBToolsDownload(Context context)
	{
		super(context);
		try
		{
			this.dao = getDao(Download.class);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 根据参数查询一组数据
	 * 
	 * @param column
	 *            过滤的数据表中的字段名
	 * @param values
	 *            允许的数据参数
	 * @throws Exception
	 */
	private List<Download> query_list(String column, Object... values)
			throws Exception
	{

		// Matches rows whose column equals any of the given values, as an SQL IN clause.
		return dao.query(dao.queryBuilder().where().in(column, values)
				.prepare());
	}

	/**
	 * 根据参数查询一条数据
	 * 
	 * @param column
	 *            过滤的数据表中的字段名
	 * @param values
	 *            允许的数据参数
	 * @throws Exception
	 */
	private Download query_item(String column, Object... values)
			throws Exception
	{
		return dao.queryForFirst(dao.queryBuilder().where().in(column, values)
				.prepare());
	}
	
	/**
	 * 根据文件路径删除文件
	 * @param fileName
	 */
	private boolean deleteFile(String fileName){
	    File file = new File(fileName);   
	    return file.delete();
	}

	/**
	 * 数据插入或更新
	 * 
	 * @param item
	 */
	public boolean insertOrUpdateItem(Download item)
	{
		if (item == null)
		{
			close();
			return false;
		}
		else
		{
			try
			{
				// Creates the row when its id is new and updates it otherwise; returns true only
				// when one of the two happened.
				CreateOrUpdateStatus cou = dao.createOrUpdate(item);
				if (cou.isCreated() || cou.isUpdated()){
					return true;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				close();
			}
		}
		return false;
	}

	/**
	 * 查找是否有下载文件
	 */
	public boolean haseDownload()
	{
		try
		{
			// True when at least one row is STARTED or WAITING.
			return query_list("state", FileState.STARTED, FileState.WAITING)
					.size() > 0;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			close();
		}
		return false;
	}

	/**
	 * 暂停所有等待中的文件
	 */
	public void stopAll()
	{
		try
		{
			// Only WAITING rows become STOPED; STARTED rows are left as they are.
			List<Download> items = query_list("state", FileState.WAITING);
			for (Download item : items)
			{
				item.setState(FileState.STOPED);
				dao.createOrUpdate(item);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			close();
		}
	}

	/**
	 * 获取正在下载中的所有下载项
	 */
	public List<Download> getDownloadItems()
	{
		try
		{
			return query_list("state", FileState.STARTED);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			close();
		}
		return null;
	}

	/**
	 * 获取未知、已暂停、已完成下载的和下载失败的下载项
	 */
	public List<Download> getEditItems()
	{
		try
		{
			List<Download> items = query_list("state", 
												FileState.UNKNOWN,FileState.STOPED,
												FileState.DONE,FileState.FAILED);
			// A null query result becomes an empty list; null is returned only after an exception.
			if (items != null)
				return items;
			return new ArrayList<Download>();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			close();
		}
		return null;
	}

	/**
	 * 根据id获取数据
	 * 
	 * @param id
	 */
	public Download getDownloadItem(int id)
	{
		try
		{
			return query_item("id", id);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			close();
		}
		return null;
	}

	/**
	 * 获取下载的下一条数据
	 */
	public Download getNextItem()
	{
		try
		{
			return query_item("state", FileState.WAITING);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			close();
		}
		return null;
	}

	/**
	 * 更新当前下载文件的信息
	 * 
	 * @param item
	 */
	public int updateItem(Download item)
	{
		if (item == null)
		{
			close();
			return -1;
		}
		else
		{
			try
			{
				// The row must already exist; an unknown id gives -1 instead of the update count.
				Download queryItem = query_item("id", item.getId());
				if (queryItem == null)
					return -1;
				return dao.update(item);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				close();
			}
		}
		return -1;
	}
	
	public List<Download> getAll() {
		try{
			return dao.queryForAll();
		}
		catch (Exception e) {
			e.printStackTrace();
		}finally{
			close();
		}
		return null;
		
	}
	
	public List<Download> delete(List<Integer> list) {
		try {
			for(Integer downloadId : list) {
				// If an id has no row, the null record throws here; rows deleted before it stay
				// deleted and the method returns null.
				final Download down = dao.queryForId(downloadId);
				deleteFile(down.getFilePath());
				dao.deleteById(downloadId);
				
			}
			// Returns the rows left after deletion so callers can refresh their list.
			return dao.queryForAll();
		}
		catch (Exception e) {
			e.printStackTrace();
		}finally{
			close();
		}
		return null;
	}
	
	
}
