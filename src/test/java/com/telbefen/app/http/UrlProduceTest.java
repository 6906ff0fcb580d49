/*
 * Checks that UrlProduce keeps a parameter value intact when it adds parameters to an address that
 * already has a query. It checks both the page address and the action address by parsing the
 * result with Uri and reading the parameters back.
 */
package com.telbefen.app.http;

import android.app.Application;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;

/** The page and share addresses that UrlProduce builds from a parameter map. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UrlProduceTest {

    @Test
    public void aValueWithSpacesAmpersandsAndEqualsSignsStaysOneParameter() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", "7");
        // The space, ampersand and equals sign would split or cut this value unless each is
        // encoded.
        params.put("title", "洗车 A&B=C");
        // The base address already has id=3, so the added parameters must be appended without
        // losing it.
        Uri page = Uri.parse(UrlProduce.getUrl("http://share.example/s?id=3", params));
        assertEquals("洗车 A&B=C", page.getQueryParameter("title"));
        assertEquals("3", page.getQueryParameter("id"));
        // The action address gets the same check, plus a second added parameter read back intact.
        Uri action = Uri.parse(UrlProduce.getActionUrl("http://share.example/a?id=3", params));
        assertEquals("洗车 A&B=C", action.getQueryParameter("title"));
        assertEquals("7", action.getQueryParameter("uid"));
    }
}
