/*
 * Feeds small JSON literals to the six catalogue parsers and checks what they hand their listener:
 * a list on success, a message on failure. Each parse gets a new Recorder, but every Recorder
 * writes the same two fields. The test reads those fields as soon as the constructor returns, so
 * it relies on the parsers reporting before they return. After each parse, result() or
 * assertFailed() checks the outcome and clears what it read, so the next parse starts from empty
 * fields.
 */
package com.telrania.traditionalsuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.telrania.traditionalsuit.activities.FramesActivity;
import com.telrania.traditionalsuit.json.parsing.ParseFramesCategory;
import com.telrania.traditionalsuit.json.parsing.ParseFramesSubCategory;
import com.telrania.traditionalsuit.json.parsing.ParseNewBgCategory;
import com.telrania.traditionalsuit.json.parsing.ParseNewBgSubCategory;
import com.telrania.traditionalsuit.json.parsing.ParseStickersCategory;
import com.telrania.traditionalsuit.json.parsing.ParseStickersSubCategory;
import com.telrania.traditionalsuit.json.pojo.BgCategoryPojo;
import com.telrania.traditionalsuit.json.pojo.BgSubCategoryPojo;
import com.telrania.traditionalsuit.json.pojo.FrameCategoryPojo;
import com.telrania.traditionalsuit.json.pojo.FramesSubCategoryPojo;
import com.telrania.traditionalsuit.json.pojo.StickersCategoryPojo;
import com.telrania.traditionalsuit.json.pojo.SubBannerOverlayPojo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The catalogue parsers of the background, sticker, overlay and frame screens, on good and broken JSON. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueParsersTest {

    /**
     * Set by onFinished; a wildcard list because the six parsers deliver different element types,
     * which result() casts back for the caller.
     */
    private List<?> mList;
    private String mError;

    @Test
    public void backgroundCategoriesAndWallpapers() throws Exception {
        // The second category has no id yet is still delivered, with a null ref code, so a missing
        // id does not fail the parse.
        new ParseNewBgCategory(json("{categories:[{name:'Palace',id:'1196'},{name:'NoId'}]}"), new Recorder());
        List<BgCategoryPojo> categories = result();
        assertEquals(2, categories.size());
        assertEquals("Palace", categories.get(0).getName());
        assertEquals("1196", categories.get(0).getRefCode());
        assertNull(categories.get(1).getRefCode());
        // No categories array, so the parse fails; mList stays null here only because result()
        // cleared the previous list.
        new ParseNewBgCategory(json("{wallpapers:[]}"), new Recorder());
        assertFailed();

        // Wallpapers name their base under the lower-case key "imageurl", with the old host replaced.
        new ParseNewBgSubCategory(json("{imageurl:'http://legacy-media.example/bg/',wallpapers:[{image:'a.png'},{}]}"), new Recorder());
        List<BgSubCategoryPojo> wallpapers = result();
        assertEquals("http://media-cdn.example/bg/a.png", wallpapers.get(0).getImage());
        assertNull(wallpapers.get(1).getImage());
        // Only the camel-case key differs from the good case, and that alone fails the parse.
        new ParseNewBgSubCategory(json("{imageUrl:'http://x/',wallpapers:[{image:'a.png'}]}"), new Recorder());
        assertFailed();
    }

    @Test
    public void frameCategoriesAndTemplates() throws Exception {
        // Frame bases are not host-swapped, and the base goes to the static FramesActivity.baseurl
        // rather than into each category.
        new ParseFramesCategory(json("{imageUrl:'http://host/frames/',categories:[{name:'Classic',id:'1183'}]}"), new Recorder());
        List<FrameCategoryPojo> categories = result();
        assertEquals("Classic", categories.get(0).getName());
        assertEquals("1183", categories.get(0).getId());
        assertEquals("http://host/frames/", FramesActivity.baseurl);
        // The base URL is kept even when the categories are missing.
        new ParseFramesCategory(json("{imageUrl:'http://other/'}"), new Recorder());
        assertFailed();
        assertEquals("http://other/", FramesActivity.baseurl);

        new ParseFramesSubCategory(json("{imageUrl:'http://host/previews/',templates:[{previewurl:'t1.png',frameJson:'templates/t1.json'}]}"), new Recorder());
        List<FramesSubCategoryPojo> templates = result();
        assertEquals("http://host/previews/t1.png", templates.get(0).getPreviewImage());
        assertEquals("templates/t1.json", templates.get(0).getFrameJson());
        new ParseFramesSubCategory(json("{imageUrl:'http://host/',templates:['t1.png']}"), new Recorder());
        assertFailed();
    }

    @Test
    public void stickerAndOverlayCategoriesAndItems() throws Exception {
        new ParseStickersCategory(json("{imageUrl:'http://old-images.example/s/',categories:[{name:'Turbans',image:'202.png',id:'202'}]}"), new Recorder());
        List<StickersCategoryPojo> categories = result();
        assertEquals("Turbans", categories.get(0).getName());
        assertEquals("http://images.example/s/202.png", categories.get(0).getImage());
        assertEquals("202", categories.get(0).getId());
        // One entry that is not an object fails the whole list.
        new ParseStickersCategory(json("{imageUrl:'http://h/',categories:[{name:'A'},7]}"), new Recorder());
        // The valid first entry is not delivered either; the list is all or nothing.
        assertFailed();

        // The screen's type ("stickers" or "overlays") names the array that is read.
        JSONObject overlays = json("{imageUrl:'http://old-images.example/o/',overlays:[{name:'Petals 1',image:'1.png'}]}");
        // With type overlays the items come back as SubBannerOverlayPojo, with the same host swap
        // as sticker categories.
        new ParseStickersSubCategory(overlays, new Recorder(), "overlays");
        List<SubBannerOverlayPojo> items = result();
        assertEquals("http://images.example/o/1.png", items.get(0).getImage());
        // The same object read with type stickers looks for a stickers array, finds none and
        // fails.
        new ParseStickersSubCategory(overlays, new Recorder(), "stickers");
        assertFailed();
    }

    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    /** The list the last parse delivered, after checking it did not fail. */
    @SuppressWarnings("unchecked")
    private <T> List<T> result() {
        // Checking the error first makes a failed parse show up as an error rather than as a
        // missing list.
        assertNull(mError);
        assertNotNull(mList);
        List<T> list = (List<T>) mList;
        // Clearing the list lets a later assertFailed prove that the failing parse delivered
        // nothing.
        mList = null;
        return list;
    }

    private void assertFailed() {
        assertNotNull(mError);
        assertNull(mList);
        // Clearing the message lets the next result() insist on no error.
        mError = null;
    }

    /** Listens to any of the six parsers, which all hand over a list or an error message. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private class Recorder implements ParseNewBgCategory.OnJsonParsingListener, ParseNewBgSubCategory.OnJsonParsingListener,
            ParseFramesCategory.OnJsonParsingListener, ParseFramesSubCategory.OnJsonParsingListener,
            ParseStickersCategory.OnJsonParsingListener, ParseStickersSubCategory.OnJsonParsingListener {
        // One raw-typed method overrides onFinished of all six listener interfaces, whatever
        // element type each declares.
        @Override
        public void onFinished(List list) {
            mList = list;
        }

        @Override
        public void onFailed(String error) {
            mError = error;
        }
    }
}
