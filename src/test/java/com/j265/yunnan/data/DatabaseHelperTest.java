/*
 * Exercises the app's SQLite layer under Robolectric: the tables and DAOs DatabaseHelper creates,
 * the bounded keyword list of SearchHistoryService, and the state-based queries of
 * DBToolsDownload. Every DBToolsDownload call goes through a fresh instance on the shared
 * application context, so each step sees only what earlier steps stored in the database.
 * openDatabases counts open connections by reflection so the search test can check that the
 * service releases what it opens.
 */
package com.j265.yunnan.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j265.yunnan.download.util.DBToolsDownload;
import com.j265.yunnan.model.Download;
import com.j265.yunnan.model.Download.FileState;
import com.j265.yunnan.model.Recommend;
import com.j265.yunnan.model.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void createsFiveTablesInMoviesDbKeyedAsTheCallersNeed() throws Exception {
        DatabaseHelper helper = new DatabaseHelper(ctx);
        Cursor c = helper.getReadableDatabase()
                .rawQuery("select name from sqlite_master where type='table'", null);
        HashSet<String> tables = new HashSet<String>();
        while (c.moveToNext()) {
            tables.add(c.getString(0));
        }
        c.close();
        assertTrue(ctx.getDatabasePath("movies.db").exists());
        // containsAll rather than equality, since Android adds its own table such as
        // android_metadata beside the app's five.
        assertTrue(tables.toString(), tables.containsAll(Arrays.asList(
                "recommend", "searchhistory", "download", "rating", "userprofile")));

        // History and favourites share one table, told apart by the type column (LocalListActivity).
        Dao<Recommend, Integer> movies = helper.getMovieData();
        // Three rows, two of them HISTORY; after one history row is deleted, one HISTORY and one
        // FAVORITES row remain, which is why countOf is 2.
        for (String type : new String[] {"HISTORY", "FAVORITES", "HISTORY"}) {
            Recommend r = new Recommend();
            r.setType(type);
            r.setContentId("1");
            movies.create(r);
        }
        Map<String, Object> history = Collections.<String, Object>singletonMap("type", "HISTORY");
        List<Recommend> rows = movies.queryForFieldValues(history);
        assertEquals(2, rows.size());
        // get_id is the row's generated key, so this removes exactly one of the two HISTORY rows.
        movies.deleteById(rows.get(0).get_id());
        assertEquals(1, movies.queryForFieldValues(history).size());
        assertEquals(2, movies.countOf());

        // A profile from the server saved again (UserService.saveUser2DB) replaces the row with
        // its uid.
        Dao<UserProfile, Integer> users = helper.getUserProfileData();
        users.createOrUpdate(new Gson().fromJson(
                "{\"uid\":7,\"uname\":\"u7\",\"emailVerify\":true}", UserProfile.class));
        users.createOrUpdate(new Gson().fromJson(
                "{\"uid\":7,\"uname\":\"u7\",\"mobile\":\"13800000000\"}", UserProfile.class));
        assertEquals(1, users.countOf());
        UserProfile stored = users.queryForEq("uname", "u7").get(0);
        assertEquals(7, stored.getUid());
        assertEquals("13800000000", stored.getMobile());
        // The second JSON has no emailVerify, so Gson leaves it false, and reading false shows the
        // row was overwritten as a whole rather than merged.
        assertFalse(stored.isEmailVerify());
        helper.close();
    }

    @Test
    public void searchHistoryKeepsTenNewestFirstWithoutRepeats() throws Exception {
        // Taken before the service runs, so the final check is relative to whatever connections
        // other code left open.
        int open = openDatabases();
        SearchHistoryService service = new SearchHistoryService(ctx);
        List<String> expected = new ArrayList<String>();
        for (int i = 0; i < 12; i++) {
            service.insertSearchingTable("k" + i);
            // Inserting at the front keeps expected newest first; after twelve inserts, the first
            // ten are k11 down to k2, and k1 and k0 fall off.
            expected.add(0, "k" + i);
        }
        expected = expected.subList(0, 10);
        assertEquals(expected, service.getSearchingList());

        // A repeated keyword is not stored again and keeps its place.
        service.insertSearchingTable("k5");
        // k5 is within those ten, so inserting it again must leave both content and order
        // unchanged.
        assertEquals(expected, service.getSearchingList());

        service.clearSearching();
        assertTrue(service.getSearchingList().isEmpty());
        // Each call closes the database it opened.
        assertEquals(open, openDatabases());
    }

    private static int openDatabases() throws Exception {
        // getActiveDatabases is not public, so it is looked up as a declared method and made
        // accessible before the static call.
        Method active = SQLiteDatabase.class.getDeclaredMethod("getActiveDatabases");
        active.setAccessible(true);
        return ((List<?>) active.invoke(null)).size();
    }

    @Test
    public void downloadQueriesFollowTheStates() throws Exception {
        // A real temporary file lets the delete step check that the stored path is removed from
        // disk.
        File file = File.createTempFile("movie", ".mp4");
        assertTrue(new DBToolsDownload(ctx).insertOrUpdateItem(item(1, FileState.WAITING, "")));
        assertTrue(new DBToolsDownload(ctx).insertOrUpdateItem(item(2, FileState.STOPED, "")));
        assertTrue(new DBToolsDownload(ctx).insertOrUpdateItem(
                item(3, FileState.DONE, file.getAbsolutePath())));

        assertTrue(new DBToolsDownload(ctx).haseDownload());
        // Item 1 is the only WAITING row, so it is the one getNextItem returns.
        assertEquals(1, new DBToolsDownload(ctx).getNextItem().getId());
        // Nothing is STARTED yet; once item 1 is updated to STARTED below, this query returns one
        // row.
        assertTrue(new DBToolsDownload(ctx).getDownloadItems().isEmpty());
        assertEquals(2, new DBToolsDownload(ctx).getEditItems().size());

        // updateItem changes an existing row and never inserts a missing one.
        Download started = item(1, FileState.STARTED, "");
        started.setSize(500);
        assertEquals(1, new DBToolsDownload(ctx).updateItem(started));
        // Id 9 was never inserted, so updateItem returns -1 and the null lookup that follows
        // confirms no row was created.
        assertEquals(-1, new DBToolsDownload(ctx).updateItem(item(9, FileState.WAITING, "")));
        assertNull(new DBToolsDownload(ctx).getDownloadItem(9));
        assertEquals(500, new DBToolsDownload(ctx).getDownloadItem(1).getSize());
        assertEquals(1, new DBToolsDownload(ctx).getDownloadItems().size());
        // With item 1 now STARTED, no WAITING row remains, so getNextItem gives null.
        assertNull(new DBToolsDownload(ctx).getNextItem());

        // stopAll stops only the waiting items.
        new DBToolsDownload(ctx).insertOrUpdateItem(item(4, FileState.WAITING, ""));
        new DBToolsDownload(ctx).stopAll();
        assertEquals(FileState.STOPED, new DBToolsDownload(ctx).getDownloadItem(4).getState());
        assertEquals(FileState.STARTED, new DBToolsDownload(ctx).getDownloadItem(1).getState());
        assertTrue(new DBToolsDownload(ctx).haseDownload());

        // Deleting removes the file and the row.
        assertEquals(3, new DBToolsDownload(ctx).delete(Arrays.asList(3)).size());
        assertFalse(file.exists());
    }

    private static Download item(int id, FileState state, String path) {
        // Rows differ only in id, state and path; the title and URL carry the id so each row stays
        // distinct.
        return new Download("剧情", id, "片" + id, "", "http://v.example/" + id + ".mp4",
                "2014", "8.0", path, 0, 1000, state, 90);
    }
}
