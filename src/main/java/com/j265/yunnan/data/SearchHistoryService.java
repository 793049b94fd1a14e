/*
 * Keeps search keywords in the SearchHistory table. Each method opens its own DatabaseHelper and
 * closes it in finally. insertSearchingTable adds a keyword only if it is not already stored and
 * trims the table back to ten rows. getSearchingList returns keywords with the highest id first,
 * and clearSearching deletes every row. SQLExceptions are logged and not rethrown, so
 * getSearchingList can return an empty or partial list.
 */
package com.j265.yunnan.data;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SearchHistoryService {

    private static final String TAG = SearchHistoryService.class.getSimpleName();
    private Context mContext;

    public SearchHistoryService(Context context) {
        this.mContext = context;
    }

    /**
     * 获取搜索记录列表
     * 
     * @return
     */
    public List<String> getSearchingList() {
        List<String> keys = new ArrayList<String>();
        DatabaseHelper helper = new DatabaseHelper(mContext);
        try {
            QueryBuilder<SearchHistory, Integer> searchHistoryQb = helper.getSearchHistoryDao()
                    .queryBuilder();
            // 按id降序
            searchHistoryQb.orderBy("id", false);
            List<SearchHistory> searchList = searchHistoryQb.query();
            for (SearchHistory searchHistory : searchList) {
                keys.add(searchHistory.getKeyword());
            }
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage());
        } finally {
            helper.close();
        }

        return keys;
    }

    /**
     * 清空搜索记录
     */
    public void clearSearching() {
        DatabaseHelper helper = new DatabaseHelper(mContext);
        try {
            List<SearchHistory> list = helper.getSearchHistoryDao().queryForAll();
            helper.getSearchHistoryDao().delete(list);
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage());
        } finally {
            helper.close();
        }
    }

    /**
     * 插入新的搜索记录
     * 关键字不存在时插入，插入后若总数达到11个则删除id最小的一条
     * 
     * @param keyword 要插入的关键词
     */
    public void insertSearchingTable(String keyword) {
        DatabaseHelper helper = new DatabaseHelper(mContext);
        try {
            List<SearchHistory> list = helper.getSearchHistoryDao().queryForEq("keyword",
                    keyword);// 根据关键字去找
            // A keyword already stored is not inserted again, so it keeps its existing id and
            // position in the list.
            if (list.size() <= 0) {
                SearchHistory searchHistory = new SearchHistory();
                searchHistory.setKeyword(keyword);
                helper.getSearchHistoryDao().createOrUpdate(searchHistory);
            }
            list = helper.getSearchHistoryDao().queryForAll();// 看看总表的关键字是否到达到最大值
            // The count is taken after the insert: with 10 stored, a new keyword makes 11, the
            // lowest-id row is deleted, and 10 remain. Each call deletes at most one row.
            if (list.size() >= 11) {
                QueryBuilder<SearchHistory, Integer> searchHistoryQb = helper.getSearchHistoryDao()
                        .queryBuilder();
                searchHistoryQb.orderBy("id", true);
                helper.getSearchHistoryDao().delete(searchHistoryQb.queryForFirst());
            }
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage());
        } finally {
            helper.close();
        }
    }

}
