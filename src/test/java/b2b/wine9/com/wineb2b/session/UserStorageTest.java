/*
 * Saves a user through UserStorage, reads it back, then clears it. Clearing has two effects:
 * loadUser then gives null and getUserId gives 0, and MainActivity's static headerMode is set to
 * 2.
 */
package b2b.wine9.com.wineb2b.session;

import b2b.wine9.com.wineb2b.model.dao.User;
import b2b.wine9.com.wineb2b.view.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class UserStorageTest {

    @Test
    public void storedUserSurvivesAndLogoutClearsIt() {
        User user = new User();
        user.setUser_id(7);
        user.setUser_name("华东酒业");
        user.setWine_user_level(1);
        UserStorage.saveUser(user);

        User loaded = UserStorage.loadUser();
        assertEquals("华东酒业", loaded.getUser_name());
        assertEquals(1, loaded.getWine_user_level());
        assertEquals(7, UserStorage.getUserId());

        // headerMode is set to 1 first, so the 2 checked after clearUser proves the clear reset it
        // and it did not simply keep an earlier value.
        MainActivity.headerMode = 1;
        UserStorage.clearUser();
        assertNull(UserStorage.loadUser());
        assertEquals(0, UserStorage.getUserId());
        assertEquals(2, MainActivity.headerMode);
    }
}
