/*
 * Tests SearchHistoryDao under Robolectric. Each user's rows come back newest first by add time
 * and capped by the limit. An update with a later time moves a row to the front, and deleting one
 * user's rows leaves other users' rows alone.
 */
package b2b.wine9.com.wineb2b.db;

import b2b.wine9.com.wineb2b.model.dao.SearchHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryDaoTest {

    private static SearchHistory history(String keyword, long time, int uid) {
        SearchHistory h = new SearchHistory();
        h.setKeyword(keyword);
        h.setAddtime(time);
        h.setUid(uid);
        h.setCount(1);
        return h;
    }

    @Test
    public void recentRowsArePerUserNewestFirstAndLimited() {
        SearchHistoryDao dao = new SearchHistoryDao(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= 6; i++) {
            // Times run from 1001 to 1006, so with a limit of 5 the newest is 红酒6 and the oldest
            // kept is 红酒2; 红酒1 falls outside.
            dao.insert(history("红酒" + i, 1000 + i, 2));
        }
        dao.insert(history("白酒", 5000, 3));

        List<SearchHistory> recent = dao.findRecentByUid("2", "5");
        assertEquals(5, recent.size());
        assertEquals("红酒6", recent.get(0).getKeyword());
        assertEquals("红酒2", recent.get(4).getKeyword());

        // Raising 红酒1's time to 9000, above every other row, must make it the first recent row.
        SearchHistory again = dao.findByKeywordAndUid("红酒1", "2");
        again.setAddtime(9000);
        dao.updateHistory(again);
        assertEquals("红酒1", dao.findRecentByUid("2", "5").get(0).getKeyword());

        dao.deleteByUid("2");
        assertEquals(0, dao.findRecentByUid("2", "5").size());
        assertNull(dao.findByKeywordAndUid("红酒1", "2"));
        // User 3's single row survives deleting all of user 2's rows.
        assertEquals(1, dao.findRecentByUid("3", "5").size());
    }
}
