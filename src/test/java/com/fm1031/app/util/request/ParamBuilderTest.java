/*
 * Builds a request parameter map with ParamBuilder, starting from a caller's map, and checks that
 * every value ends up as a String and that the caller's map is left alone.
 */
package com.fm1031.app.util.request;

import com.fm1031.app.model.AudioInfo;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The parameter maps that RequestFactory's requests send. */
public class ParamBuilderTest {

    @Test
    public void buildsStringValuesAndJson() {
        Map<String, String> given = new HashMap<String, String>();
        given.put("content", "hi");
        // The int 15 is stored as "15", and the null value means toId is left out. putJson writes
        // the AudioInfo as compact JSON, with voiceKey and voiceLen taken from the constructor
        // arguments in order.
        Map<String, String> params = ParamBuilder.newInstance(given)
                .put("pagesize", 15)
                .put("postId", "88")
                .put("toId", null)
                .putJson("audio", new AudioInfo("k1", "5"))
                .build();
        assertEquals("hi", params.get("content"));
        assertEquals("15", params.get("pagesize"));
        assertEquals("88", params.get("postId"));
        assertFalse(params.containsKey("toId"));
        assertEquals("{\"voiceKey\":\"k1\",\"voiceLen\":\"5\"}", params.get("audio"));
        // the caller's map is copied, not changed
        assertEquals(1, given.size());
    }
}
