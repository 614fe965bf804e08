/*
 * Puts values into the SP, CACHE and DB managers from LocalDataFactory, reads them back by key and
 * checks that deleting a key makes find return null.
 */
package com.obrinor.app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obrinor.app.model.LoginUser;
import com.obrinor.app.model.Topic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {

    @Test
    public void eachStoreKeepsAndReturnsByKey() {
        IDataManager sp = LocalDataFactory.getManager(LocalDataFactory.LocalDataType.SP);
        sp.put("sp_has_ads", true);
        sp.put("last_show_ad_time", 42L);
        assertEquals(true, sp.find("sp_has_ads"));
        // assertEquals compares boxed objects here, so the stored 42L must come back as a Long; an
        // Integer of the same value would fail.
        assertEquals(42L, sp.find("last_show_ad_time"));

        IDataManager cache = LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE);
        ArrayList<Topic> topics = new ArrayList<>();
        Topic topic = new Topic();
        topic.setName("跑步");
        topics.add(topic);
        cache.put("obj_history_topic", topics);
        assertEquals("跑步", ((ArrayList<Topic>) cache.find("obj_history_topic")).get(0).getName());
        cache.delete("obj_history_topic");
        assertNull(cache.find("obj_history_topic"));
    }

    @Test
    public void theLoggedInUserSurvivesANewInstance() {
        LoginUser user = new LoginUser();
        user.setId(7);
        user.nickname = "kept";
        // The user is put with nickname kept, then updated as changed through a manager fetched
        // anew from the factory; the read-back must show the update, not the first copy.
        LocalDataFactory.getManager(LocalDataFactory.LocalDataType.DB).put("db_login_user", user);
        user.nickname = "changed";
        LocalDataFactory.getManager(LocalDataFactory.LocalDataType.DB).update("db_login_user", user);

        LoginUser back = (LoginUser) LocalDataFactory.getManager(LocalDataFactory.LocalDataType.DB).find("db_login_user", LoginUser.class);
        assertEquals(7, back.getId());
        assertEquals("changed", back.nickname);
        LocalDataFactory.getManager(LocalDataFactory.LocalDataType.DB).delete("db_login_user");
        // After delete, find without a class argument also gives null.
        assertNull(LocalDataFactory.getManager(LocalDataFactory.LocalDataType.DB).find("db_login_user"));
    }
}
