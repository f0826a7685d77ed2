package com.telrania.traditionalsuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.telrania.traditionalsuit.activities.FramesActivity;
import com.telrania.traditionalsuit.json.parsing.ParseAdApps;
import com.telrania.traditionalsuit.json.parsing.ParseAppBanners;
import com.telrania.traditionalsuit.json.parsing.ParseBackgrounds;
import com.telrania.traditionalsuit.json.parsing.ParseFramesCategory;
import com.telrania.traditionalsuit.json.parsing.ParseFramesSubCategory;
import com.telrania.traditionalsuit.json.parsing.ParseMoreApps;
import com.telrania.traditionalsuit.json.parsing.ParseNewBgCategory;
import com.telrania.traditionalsuit.json.parsing.ParseNewBgSubCategory;
import com.telrania.traditionalsuit.json.parsing.ParseStickersCategory;
import com.telrania.traditionalsuit.json.parsing.ParseStickersSubCategory;
import com.telrania.traditionalsuit.json.parsing.ParseSuitCategory;
import com.telrania.traditionalsuit.json.parsing.ParseSuits;
import com.telrania.traditionalsuit.json.pojo.BannerPOJO;
import com.telrania.traditionalsuit.json.pojo.BgCategoryPojo;
import com.telrania.traditionalsuit.json.pojo.BgSubCategoryPojo;
import com.telrania.traditionalsuit.json.pojo.FrameCategoryPojo;
import com.telrania.traditionalsuit.json.pojo.FramesSubCategoryPojo;
import com.telrania.traditionalsuit.json.pojo.MoreAppsPojo;
import com.telrania.traditionalsuit.json.pojo.PlayStorePOJO;
import com.telrania.traditionalsuit.json.pojo.StickersCategoryPojo;
import com.telrania.traditionalsuit.json.pojo.SubBannerOverlayPojo;
import com.telrania.traditionalsuit.json.pojo.SuitsCategoryPojo;
import com.telrania.traditionalsuit.json.pojo.SuitsPojo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The JSON parsers behind the server catalogues: good JSON and broken JSON. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
    private static final String APPS = "{'iconUrl':'http://legacy-media.example/i/','appUrl':'https://store/?id=',"
            + "'%s':[{'name':'Me','icon':'me.png','appId':'com.telrania.traditionalsuit'},"
            + "{'name':'Other','icon':'o.png','appId':'com.example.other'}]}";

    /** One listener for every parser: it keeps the list, or the error. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static class Result implements ParseMoreApps.OnJsonParsingListener, ParseAdApps.OnJsonParsingListener,
            ParseAppBanners.OnJsonParsingListener, ParseBackgrounds.OnJsonParsingListener,
            ParseFramesCategory.OnJsonParsingListener, ParseFramesSubCategory.OnJsonParsingListener,
            ParseNewBgCategory.OnJsonParsingListener, ParseNewBgSubCategory.OnJsonParsingListener,
            ParseStickersCategory.OnJsonParsingListener, ParseStickersSubCategory.OnJsonParsingListener,
            ParseSuitCategory.OnJsonParsingListener, ParseSuits.OnJsonParsingListener {
        List list;
        String error;

        @Override
        public void onFinished(List list) {
            this.list = list;
        }

        @Override
        public void onFinished(ArrayList list) {
            this.list = list;
        }

        @Override
        public void onFailed(String error) {
            this.error = error;
        }

        <T> T first() {
            assertNull(error);
            return (T) list.get(0);
        }

        void assertFailed() {
            assertNull(list);
            assertNotNull(error);
        }
    }

    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text.replace('\'', '"'));
    }

    @Test
    public void moreAppsLeaveOutThisAppAndBuildTheirUrls() throws Exception {
        Result result = new Result();
        new ParseMoreApps(json(String.format(APPS, "promoAds")), result);
        assertEquals(1, result.list.size());
        MoreAppsPojo app = result.first();
        assertEquals("Other", app.getAppName());
        assertEquals("http://media-cdn.example/i/o.png", app.getAppIconImage());
        assertEquals("https://store/?id=com.example.other", app.getAppId());
        assertEquals("com.example.other", app.getPackageName());

        Result broken = new Result();
        new ParseMoreApps(json("{'iconUrl':'u','appUrl':'a','promoAds':[{'name':'No icon','appId':'x'}]}"), broken);
        broken.assertFailed();
    }

    @Test
    public void adAppsLeaveOutThisAppAndKeepThePlainId() throws Exception {
        Result result = new Result();
        new ParseAdApps(json(String.format(APPS, "promoAds2")), result);
        assertEquals(1, result.list.size());
        PlayStorePOJO app = result.first();
        assertEquals("http://legacy-media.example/i/o.png", app.getIcon());
        assertEquals("com.example.other", app.getAppId());

        Result broken = new Result();
        new ParseAdApps(json(String.format(APPS, "promoAds")), broken);
        broken.assertFailed();
    }

    @Test
    public void catalogueParsersReadTheirArraysAndFailOnBrokenJson() throws Exception {
        Result r = new Result();
        new ParseAppBanners(json("{'imageUrl':'b/','promoPackages':{'packages':[{'packageId':'me'},"
                + "{'packageId':'p','icon':'i.png'},{'icon':'no-id.png'}]}}"), r, "me");
        assertEquals(1, r.list.size());
        assertEquals("b/i.png", ((BannerPOJO) r.first()).getIcon());

        r = new Result();
        new ParseBackgrounds(json("{'imageurl':'b/','backgrounds':[{'image':'bg.png'}]}"), r);
        assertEquals(1, r.list.size());
        assertNull(r.error);

        r = new Result();
        new ParseFramesCategory(json("{'imageUrl':'f/','categories':[{'name':'Love','id':'7'}]}"), r);
        assertEquals("7", ((FrameCategoryPojo) r.first()).getId());
        assertEquals("f/", FramesActivity.baseurl);

        r = new Result();
        new ParseFramesSubCategory(json("{'imageUrl':'f/','templates':[{'previewurl':'p.png','frameJson':'t.json'}]}"), r);
        FramesSubCategoryPojo template = r.first();
        assertEquals("f/p.png", template.getPreviewImage());
        assertEquals("t.json", template.getFrameJson());

        r = new Result();
        new ParseNewBgCategory(json("{'categories':[{'name':'Sea','id':'1196'}]}"), r);
        assertEquals("1196", ((BgCategoryPojo) r.first()).getRefCode());

        r = new Result();
        new ParseNewBgSubCategory(json("{'imageurl':'w/','wallpapers':[{'image':'w.png'}]}"), r);
        assertEquals("w/w.png", ((BgSubCategoryPojo) r.first()).getImage());

        r = new Result();
        new ParseStickersCategory(json("{'imageUrl':'http://old-images.example/','categories':[{'image':'c.png','id':'202'}]}"), r);
        assertEquals("http://images.example/c.png", ((StickersCategoryPojo) r.first()).getImage());

        r = new Result();
        new ParseStickersSubCategory(json("{'imageUrl':'s/','overlays':[{'image':'o.png'}]}"), r, "overlays");
        assertEquals("s/o.png", ((SubBannerOverlayPojo) r.first()).getImage());

        r = new Result();
        new ParseSuitCategory(json("{'categories':[{'name':'Men','id':1522}]}"), r);
        assertEquals(1522, ((SuitsCategoryPojo) r.first()).getmId());

        r = new Result();
        new ParseSuits(json("{'imageUrl':'u/','nextPage':'page2.json','frames':[{'image':'s.png'}]}"), r);
        SuitsPojo suit = r.first();
        assertEquals("u/s.png", suit.getImage());
        assertEquals("u/page2.json", suit.getNextPageUrl());

        // Broken: the top-level array is missing.
        JSONObject broken = json("{'imageUrl':'u/','imageurl':'u/','iconUrl':'u/','appUrl':'a'}");
        List<Result> failures = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            failures.add(new Result());
        }
        new ParseAppBanners(broken, failures.get(0), "me");
        new ParseBackgrounds(broken, failures.get(1));
        new ParseFramesCategory(broken, failures.get(2));
        new ParseFramesSubCategory(broken, failures.get(3));
        new ParseNewBgCategory(broken, failures.get(4));
        new ParseNewBgSubCategory(broken, failures.get(5));
        new ParseStickersCategory(broken, failures.get(6));
        new ParseStickersSubCategory(broken, failures.get(7), "overlays");
        new ParseSuitCategory(broken, failures.get(8));
        new ParseSuits(broken, failures.get(9));
        for (Result failure : failures) {
            failure.assertFailed();
        }
    }
}
