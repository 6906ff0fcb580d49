/*
 * Saves TopicMessage lists into TopicMessageManager.Store, keyed by user id and list kind, and
 * reads them back in pages. It also checks that countOf takes an unread count from a DataHull only
 * when the request succeeded and carried data.
 */
package com.fm1031.app.util.MessageManager;

import android.app.Application;

import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.TopicMessage;
import com.fm1031.app.util.request.DataHull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The message lists page through the kept messages newest first; unread counts fall back to 0. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TopicMessageManagerTest {

    /**
     * Builds messages with the given ids in the given order, each with content "m" followed by its
     * id.
     */
    private static List<TopicMessage> messages(long... ids) {
        List<TopicMessage> list = new ArrayList<TopicMessage>();
        for (long id : ids) {
            TopicMessage m = new TopicMessage();
            m.id = id;
            m.content = "m" + id;
            list.add(m);
        }
        return list;
    }

    /**
     * Flattens a page to its ids so that whole pages can be compared with assertArrayEquals.
     */
    private static long[] ids(List<TopicMessage> list) {
        long[] out = new long[list.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = list.get(i).id;
        }
        return out;
    }

    @Test
    public void pagesNewestFirstPerUserAndList() {
        TopicMessageManager.Store store = new TopicMessageManager.Store(RuntimeEnvironment.getApplication());
        // User 7's interaction list gets ids 1 to 5. User 7's all list and user 8's interaction
        // list get one message each, so pages for user 7 and LIST_INTERACT must leave those two
        // out.
        store.save(messages(1, 2, 3, 4, 5), 7, TopicMessageManager.LIST_INTERACT);
        store.save(messages(6), 7, TopicMessageManager.LIST_ALL);
        store.save(messages(9), 8, TopicMessageManager.LIST_INTERACT);

        // A third argument of 0 starts at the newest, so a page of 2 gives ids 5 and 4.
        List<TopicMessage> first = store.page(7, TopicMessageManager.LIST_INTERACT, 0, 2);
        org.junit.Assert.assertArrayEquals(new long[]{5, 4}, ids(first));
        // The third argument acts as the last id seen, not as an offset. Passing 4 returns the
        // next older ids, 3 and 2.
        List<TopicMessage> next = store.page(7, TopicMessageManager.LIST_INTERACT, 4, 2);
        org.junit.Assert.assertArrayEquals(new long[]{3, 2}, ids(next));
        // With cursor 2 only id 1 is older, so the page holds fewer items than the size of 2 that
        // was asked for.
        org.junit.Assert.assertArrayEquals(new long[]{1}, ids(store.page(7, TopicMessageManager.LIST_INTERACT, 2, 2)));

        // a message fetched again replaces the kept one instead of adding a row
        store.save(messages(5), 7, TopicMessageManager.LIST_INTERACT);
        // A page size of 30 is larger than the list, so this counts every row kept for user 7 and
        // LIST_INTERACT, and that is still 5.
        assertEquals(5, store.page(7, TopicMessageManager.LIST_INTERACT, 0, 30).size());
    }

    @Test
    public void unreadCountIsZeroUnlessTheRequestSucceeded() {
        JsonHolder<Integer> holder = new JsonHolder<Integer>();
        holder.data = 3;
        // countOf returns data only for a SUCCESS hull with non-null data. A network error with no
        // holder gives 0, and so does a success whose data is null.
        assertEquals(3, TopicMessageManager.countOf(new DataHull(DataHull.SUCCESS, holder)));
        assertEquals(0, TopicMessageManager.countOf(new DataHull(DataHull.NETWORK_ERROR, null)));
        holder.data = null;
        assertEquals(0, TopicMessageManager.countOf(new DataHull(DataHull.SUCCESS, holder)));
    }
}
