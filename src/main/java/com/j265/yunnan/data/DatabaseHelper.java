/*
 * ORMLite helper for the SQLite file movies.db. onCreate creates five tables, and onUpgrade drops
 * all five and calls onCreate again, so a version change discards all stored rows. Each Dao getter
 * fetches its Dao on first call and caches it in this helper instance. SearchHistoryService
 * creates a helper for each operation and closes it in a finally block.
 */
package com.j265.yunnan.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.j265.yunnan.model.Download;
import com.j265.yunnan.model.Rating;
import com.j265.yunnan.model.Recommend;
import com.j265.yunnan.model.UserProfile;

import java.sql.SQLException;

/**
 * 数据库辅助类
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Raising this number makes existing installs run onUpgrade, which deletes every table's data.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "movies.db";

    private Dao<Recommend, Integer> movieDataDao;
    private Dao<Download, Integer> downloadDataDao;
    private Dao<Rating, Integer> ratingDataDao;
    private Dao<UserProfile, Integer> userProfileDataDao;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        // A SQLException is logged and not rethrown, so any table after the one that failed is not
        // created.
        try {
            TableUtils.createTable(connectionSource, Recommend.class);
            TableUtils.createTable(connectionSource, SearchHistory.class);
            TableUtils.createTable(connectionSource, Download.class);
            TableUtils.createTable(connectionSource, Rating.class);
            TableUtils.createTable(connectionSource, UserProfile.class);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Unable to create datbases", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqlitedata, ConnectionSource connectionSource,
            int oldVer, int newVer) {
        try {
            // The true flag ignores errors for tables that do not exist, so a partial schema can
            // still be dropped.
            TableUtils.dropTable(connectionSource, Recommend.class, true);
            TableUtils.dropTable(connectionSource, SearchHistory.class, true);
            TableUtils.dropTable(connectionSource, Download.class, true);
            TableUtils.dropTable(connectionSource, Rating.class, true);
            TableUtils.dropTable(connectionSource, UserProfile.class, true);
            // The tables are recreated empty through the same path a fresh install uses.
            onCreate(sqlitedata, connectionSource);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Unable to upgrade database from version "
                    + oldVer + " to new " + newVer, e);
        }
    }

    /**
     * 获取电影列表
     *
     * @return
     * @throws SQLException
     */
    public Dao<Recommend, Integer> getMovieData() throws SQLException {
        // The Dao is fetched once per helper instance; a new helper fetches it again.
        if (null == movieDataDao) {
            movieDataDao = getDao(Recommend.class);
        }
        return movieDataDao;
    }

    /**
     * Holds the search history Dao, set on the first getSearchHistoryDao call.
     */
    private Dao<SearchHistory, Integer> searchHistoryDao = null;

    /**
     * 获取搜索历史记录
     *
     * @return
     * @throws SQLException
     */
    public Dao<SearchHistory, Integer> getSearchHistoryDao() throws SQLException {
        if (null == searchHistoryDao) {
            searchHistoryDao = getDao(SearchHistory.class);
        }
        return searchHistoryDao;
    }

    /**
     * 获取电影评论列表
     *
     * @return
     * @throws SQLException
     */
    public Dao<Rating, Integer> getRatingData() throws SQLException {
        if (null == ratingDataDao) {
            ratingDataDao = getDao(Rating.class);
        }
        return ratingDataDao;
    }

    /**
     * 获取下载详细信息列表
     *
     * @return
     * @throws SQLException
     */
    public Dao<Download, Integer> getDownloadData() throws SQLException {
        if (null == downloadDataDao) {
            downloadDataDao = getDao(Download.class);
        }
        return downloadDataDao;
    }

    /**
     * 获取用户信息
     * 
     * @return
     * @throws SQLException
     */
    public Dao<UserProfile, Integer> getUserProfileData() throws SQLException {
        if (null == userProfileDataDao) {
            userProfileDataDao = getDao(UserProfile.class);
        }
        return userProfileDataDao;
    }
}
