/*
 * Drives the settings screen through the MineTestBase helpers. One test writes a file into the
 * cache folder and a search-history row, reads the shown size, clears both through the confirm
 * dialog and then opens About. The other signs a buyer in and logs out through the exit button.
 */
package b2b.wine9.com.wineb2b.view.mine;

import android.content.Intent;
import android.view.View;

import b2b.wine9.com.wineb2b.MineTestBase;
import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.db.SearchHistoryDao;
import b2b.wine9.com.wineb2b.model.dao.SearchHistory;
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.util.AppConfig;
import b2b.wine9.com.wineb2b.util.FileUtils;
import b2b.wine9.com.wineb2b.view.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static b2b.wine9.com.wineb2b.BuyerSession.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends MineTestBase {

    private SettingActivity openSettings() {
        // as SettingActivity.start builds it
        return open(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
    }

    @Test
    public void cacheSizeIsShownAndClearedWithTheSearchHistory() throws Exception {
        // Empties the cache folder first, so the shown size comes only from the one file written
        // next.
        FileUtils.deleteFolderContents(AppConfig.getCacheDir());
        File cached = new File(AppConfig.getCacheDir(), "img_1");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 2048 zero bytes, which is 2048 / 1024 = 2.00KB, the size expected below.
            out.write(new byte[2048]);
        }
        SearchHistoryDao dao = new SearchHistoryDao(RuntimeEnvironment.getApplication());
        SearchHistory history = new SearchHistory();
        history.setKeyword("干红");
        history.setUid(2);
        // A history row for uid 2, so clearing can be checked as removing search history as well
        // as files.
        dao.insert(history);

        SettingActivity settings = openSettings();
        assertEquals("2.00KB", text(settings, R.id.size));
        click(settings, R.id.lay_cache);
        confirm(awaitAlert());
        // Once cleared, the size is shown in MB rather than KB, so zero reads as 0.00MB.
        assertEquals("0.00MB", text(settings, R.id.size));
        assertEquals("清除完毕", toast());
        assertFalse(cached.exists());
        // Uid and limit are passed as strings. An empty result for uid 2 shows that the row
        // inserted above was removed.
        assertTrue(dao.findRecentByUid("2", "5").isEmpty());

        click(settings, R.id.lay_about);
        started(AboutActivity.class);
    }

    @Test
    public void logoutForgetsTheUserAndTheHeaderMode() throws Exception {
        login("13800000001");
        // Set to 1 beforehand, so the 2 checked after logout can only come from the logout itself.
        MainActivity.headerMode = 1;
        SettingActivity settings = openSettings();
        // The server switch is hidden while someone is signed in.
        assertEquals(View.GONE, settings.findViewById(R.id.toggleButton).getVisibility());
        click(settings, R.id.btn_exit);
        confirm(awaitAlert());
        assertNull(UserStorage.loadUser());
        assertEquals(2, MainActivity.headerMode);
        assertTrue(settings.isFinishing());
    }
}
