/*
 * Parses server replies with a plain Gson into JsonHolder envelopes whose generic data type comes
 * from a TypeToken, then checks both the envelope fields and the nested models. It covers a list
 * reply, a failure reply with null data, loose matching between strings and numbers, a list of
 * maps, and RoadModel equality.
 */
package com.fm1031.app.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The server envelope and the models as Gson fills them from the replies the screens parse. */
public class JsonHolderTest {

    /**
     * A single Gson with no custom adapters serves every test, so what passes here rests on Gson's
     * default field binding alone.
     */
    private final Gson gson = new Gson();

    @Test
    public void listReplyFillsEnvelopeAndModels() {
        String reply = "{\"state\":200,\"msg\":\"ok\",\"count\":2,\"data\":["
                + "{\"id\":7,\"title\":\"周末自驾\",\"status\":1,\"date\":\"2016-05-01\",\"number\":\"30\","
                + "\"pic_cover\":[{\"pic_url\":\"abc\",\"pic_width\":400,\"pic_height\":300}]},"
                + "{\"id\":8,\"title\":\"已结束\",\"status\":0}]}";
        // The anonymous TypeToken subclass keeps the full generic type, so Gson builds
        // ActivityModel elements inside data rather than raw maps.
        JsonHolder<ArrayList<ActivityModel>> holder = gson.fromJson(reply,
                new TypeToken<JsonHolder<ArrayList<ActivityModel>>>() {}.getType());

        assertEquals(200, holder.state);
        assertEquals("ok", holder.msg);
        assertEquals(2, holder.count);
        assertEquals(2, holder.data.size());
        ActivityModel first = holder.data.get(0);
        assertEquals(7, first.id);
        assertEquals(1, first.status);
        assertEquals("abc", first.pic_cover.get(0).pic_url);
        // The expected 0.75 is 300 over 400 and must match exactly. It holds only if the size
        // fields are floating types, because with int fields the division would give 0.
        assertEquals(0.75f, first.pic_cover.get(0).pic_height / first.pic_cover.get(0).pic_width, 0f);
        // The second item has no pic_cover key, so Gson leaves the field null instead of making an
        // empty list. Readers must check it for null.
        assertNull(holder.data.get(1).pic_cover);
    }

    @Test
    public void failureReplyKeepsMessageAndCode() {
        // State 300 marks the failure and code 310 arrives in its own field. Data sent as JSON
        // null stays null.
        JsonHolder<ShopDetailModel> holder = gson.fromJson(
                "{\"state\":300,\"code\":310,\"msg\":\"会话超时\",\"data\":null}",
                new TypeToken<JsonHolder<ShopDetailModel>>() {}.getType());
        assertEquals(300, holder.state);
        assertEquals(310, holder.code);
        assertEquals("会话超时", holder.msg);
        assertNull(holder.data);
    }

    @Test
    public void numbersAndStringsCrossAsTheScreensReadThem() {
        // ids sent as strings still fill int fields; a shop's position and distance come as numbers
        JsonHolder<ArrayList<Shop>> shops = gson.fromJson(
                "{\"state\":200,\"data\":[{\"id\":\"12\",\"name\":\"洗车店\",\"dis\":1.5,\"drill\":\"8\","
                        + "\"Business_action\":1,\"gps\":{\"x\":38.04,\"y\":114.5}}]}",
                new TypeToken<JsonHolder<ArrayList<Shop>>>() {}.getType());
        Shop shop = shops.data.get(0);
        // The id arrives as the string "12", and Gson's default int handling parses it into the
        // int field.
        assertEquals(12, shop.id);
        assertEquals(1.5, shop.dis, 0);
        // The number 38.04 is read back as the text "38.04", so gps.x is a String and Gson turns
        // the number token into its text.
        assertEquals("38.04", shop.gps.x);
        assertTrue(shop.Business_action > 0);

        JsonHolder<CityData> city = gson.fromJson(
                "{\"state\":200,\"data\":{\"provice\":[\"河北\"],\"city\":[{\"130100\":\"石家庄\",\"130200\":\"唐山\"}]}}",
                new TypeToken<JsonHolder<CityData>>() {}.getType());
        assertEquals("河北", city.data.provice.get(0));
        assertEquals("唐山", city.data.city.get(0).get("130200"));
        // Gson's default map keeps insertion order, so the first key is the first one in the
        // reply.
        assertEquals("130100", city.data.city.get(0).keySet().toArray()[0]);
    }

    @Test
    public void roadReportsAreTheSameReportByIdOnly() {
        RoadModel a = new RoadModel();
        a.id = 5;
        a.content = "拥堵";
        RoadModel b = gson.fromJson("{\"id\":5,\"content\":\"非常拥堵\",\"type\":1}", RoadModel.class);
        RoadModel c = gson.fromJson("{\"id\":6}", RoadModel.class);
        // a and b differ in content and type, yet they are equal and share a hash. So equals and
        // hashCode look at id alone, and c, with id 6, is a different report.
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertTrue(!a.equals(c));
    }
}
