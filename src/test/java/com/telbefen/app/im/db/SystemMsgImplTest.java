/*
 * Runs SystemMsgImpl.updateCircleMsg against a real ORMLite table under Robolectric. Three posts
 * over circles 10 and 20 must leave two rows, and circle 10's row must hold the later post's
 * content. A call with a null Dao must return without throwing.
 */
package com.telbefen.app.im.db;

import android.app.Application;

import com.fm1031.app.model.SystemMsg;
import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** Posting in a circle keeps one message-list entry per circle, the newest post's. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SystemMsgImplTest {

    /**
     * Every post gets the same type and title, so the rows differ only in id, cid and content.
     */
    private static SystemMsg post(int postId, int circle, String content) {
        SystemMsg sm = new SystemMsg();
        sm.setId(postId);
        sm.setCid(circle);
        sm.setType(6);
        sm.setTitle("我的圈子");
        sm.setContent(content);
        return sm;
    }

    @Test
    public void theLatestPostReplacesTheCirclesEntry() throws Exception {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        Dao<SystemMsg, Integer> dao = helper.getMsgDataDao();
        SystemMsgImpl impl = new SystemMsgImpl();
        impl.updateCircleMsg(dao, post(1, 10, "first"));
        impl.updateCircleMsg(dao, post(2, 20, "other circle"));
        // Post 3 has a new id but is in circle 10 again, so the earlier row must be found by cid,
        // not by primary key.
        impl.updateCircleMsg(dao, post(3, 10, "second"));

        List<SystemMsg> circle10 = dao.queryForEq("cid", 10);
        assertEquals(1, circle10.size());
        assertEquals("second", circle10.get(0).getContent());
        // There are two rows in all: updating circle 10 left circle 20's entry from post 2 in
        // place.
        assertEquals(2, dao.countOf());
        // Only a thrown exception would fail here; nothing is checked after this call.
        impl.updateCircleMsg(null, post(4, 10, "no database")); // nothing to write to
        helper.close();
    }
}
