/*
 * Checks ParseMoreApps and ParseAdApps by feeding each a JSONObject and reading back what it hands
 * to a shared Result listener. The assertions read the result on the very next line, so both
 * parsers must deliver from within their constructors. APPS is a template whose %s names the array
 * key, so the same two entries can be placed under the key one parser reads and the other does
 * not.
 */
package com.telrania.traditionalsuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.telrania.traditionalsuit.json.parsing.ParseAdApps;
import com.telrania.traditionalsuit.json.parsing.ParseMoreApps;
import com.telrania.traditionalsuit.json.pojo.MoreAppsPojo;
import com.telrania.traditionalsuit.json.pojo.PlayStorePOJO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The JSON parsers behind the more-apps grid and the promo icon: good JSON and broken JSON. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
    /**
     * Single quotes keep the template readable, and json() turns them into double quotes. The
     * first entry carries this app's own package, which both parsers are expected to drop.
     */
    private static final String APPS = "{'iconUrl':'http://legacy-media.example/i/','appUrl':'https://store/?id=',"
            + "'%s':[{'name':'Me','icon':'me.png','appId':'com.telrania.traditionalsuit'},"
            + "{'name':'Other','icon':'o.png','appId':'com.example.other'}]}";

    /** One listener for every parser: it keeps the list, or the error. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static class Result implements ParseMoreApps.OnJsonParsingListener, ParseAdApps.OnJsonParsingListener {
        List list;
        String error;

        @Override
        public void onFinished(List list) {
            this.list = list;
        }

        @Override
        public void onFailed(String error) {
            this.error = error;
        }

        <T> T first() {
            assertNull(error);
            // Unchecked cast: the caller chooses the pojo type through the variable it assigns to.
            return (T) list.get(0);
        }

        void assertFailed() {
            assertNull(list);
            assertNotNull(error);
        }
    }

    private static JSONObject json(String text) throws Exception {
        // Every single quote becomes a double quote, so the text itself cannot contain
        // apostrophes.
        return new JSONObject(text.replace('\'', '"'));
    }

    @Test
    public void moreAppsLeaveOutThisAppAndBuildTheirUrls() throws Exception {
        Result result = new Result();
        new ParseMoreApps(json(String.format(APPS, "promoAds")), result);
        // Two entries go in and one comes out, because the entry with this app's package is left
        // out.
        assertEquals(1, result.list.size());
        MoreAppsPojo app = result.first();
        assertEquals("Other", app.getAppName());
        assertEquals("http://media-cdn.example/i/o.png", app.getAppIconImage());
        // getAppId returns the store URL built from appUrl plus the appId, while getPackageName
        // keeps the bare id.
        assertEquals("https://store/?id=com.example.other", app.getAppId());
        assertEquals("com.example.other", app.getPackageName());

        Result broken = new Result();
        // The entry has no icon field, so the parse fails and only onFailed is called.
        new ParseMoreApps(json("{'iconUrl':'u','appUrl':'a','promoAds':[{'name':'No icon','appId':'x'}]}"), broken);
        broken.assertFailed();
    }

    @Test
    public void adAppsLeaveOutThisAppAndKeepThePlainId() throws Exception {
        Result result = new Result();
        new ParseAdApps(json(String.format(APPS, "promoAds2")), result);
        assertEquals(1, result.list.size());
        PlayStorePOJO app = result.first();
        // Unlike the more-apps case, the icon here is the JSON's iconUrl joined to the icon name.
        assertEquals("http://legacy-media.example/i/o.png", app.getIcon());
        assertEquals("com.example.other", app.getAppId());

        Result broken = new Result();
        // The array sits under promoAds rather than promoAds2, so this parser finds no list and
        // reports a failure.
        new ParseAdApps(json(String.format(APPS, "promoAds")), broken);
        broken.assertFailed();
    }
}
