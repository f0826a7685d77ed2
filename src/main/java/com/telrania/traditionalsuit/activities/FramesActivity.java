/*
 * Shows frame categories as scrollable tabs over a ViewPager and, when a background is picked,
 * loads that template's JSON and opens the editor. Categories arrive asynchronously from
 * LoadFramesCategory; the callback stores them and only then attaches FragmentAdapter, which makes
 * one FramesFragment per category. A click reaches onBgClick through IBgClickListener, which joins
 * the path to baseurl and passes it to ParseJson. ParseJson fetches the JSON with Volley, rebuilds
 * the static thirdtypeLayout list from three nested levels of layers, and starts FrameEditActivity
 * for a result. A RESULT_OK return from the editor closes this screen too.
 */
package com.telrania.traditionalsuit.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telrania.traditionalsuit.MyApplication;
import com.telrania.traditionalsuit.R;
import com.telrania.traditionalsuit.fragments.FramesFragment;
import com.telrania.traditionalsuit.fromserver.LoadFramesCategory;
import com.telrania.traditionalsuit.json.pojo.FrameCategoryPojo;
import com.telrania.traditionalsuit.json.pojo.ThirdtypeTemplatePojo;
import com.telrania.traditionalsuit.presenter.IBgClickListener;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FramesActivity extends AppCompatActivity implements IBgClickListener {

    /**
     * Tags the category request handed to LoadFramesCategory.
     */
    private static final int REFERENCE_CODE_FRAMES_CATEGORY = 1182;
    public static final String FRAMES_IMAGE_WIDTH = "com.android.bundle.FRAMES_IMAGE_WIDTH";
    public static final String FRAMES_REF_CODE = "com.android.bundle.FRAMES_REF_CODE";

    /**
     * Screen width in pixels, read once in onCreate; each category page is given half of it.
     */
    private int mDisplayWidth;
    /**
     * Set by the category callback and read by FragmentAdapter for page count, titles and ids, so
     * it must be assigned before the adapter is attached.
     */
    private List<FrameCategoryPojo> mListFramesCategory;
    private ViewPager mViewPager;

    /**
     * Matched in onActivityResult so that only the editor's successful return closes this
     * activity.
     */
    private static final int REQUEST_CODE_FRAMES_EDIT_ACTIVITY = 1;
    /**
     * Static list of parsed templates, created fresh in onCreate and refilled by ParseJson before
     * FrameEditActivity is started.
     */
    public static ArrayList<ThirdtypeTemplatePojo> thirdtypeLayout;
    /**
     * Prefix joined to every clicked path in onBgClick; it is read here but not assigned in this
     * class.
     */
    public static String baseurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frames);
        // ParseJson calls clear() and add() on this list, so it has to exist before any background
        // click can happen.
        thirdtypeLayout = new ArrayList<>();
        int colorSelected = ContextCompat.getColor(this, R.color.colorPrimary);
        int colorUnselected = ContextCompat.getColor(this, R.color.black);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mDisplayWidth = displayMetrics.widthPixels;
        mViewPager = findViewById(R.id.viewpager);
        TabLayout tabBgCategory = findViewById(R.id.tab_bg_category);
        // The tabs are linked before the pager has an adapter; they fill in once
        // loadFramesCategory sets one.
        tabBgCategory.setupWithViewPager(mViewPager);
        tabBgCategory.setSelectedTabIndicatorColor(colorSelected);
        tabBgCategory.setTabIndicatorFullWidth(true);
        tabBgCategory.setTabGravity(TabLayout.GRAVITY_CENTER);
        tabBgCategory.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The selected tab's text takes the indicator's colour.
        tabBgCategory.setTabTextColors(colorUnselected, colorSelected);
        // The request is asynchronous, so the pager stays empty until its callback runs.
        loadFramesCategory();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation first; setCancelable(false) means only the Exit or Cancel
        // button can close the dialog.
        AlertDialog.Builder alert_simpleMsg = new AlertDialog.Builder(FramesActivity.this);
        alert_simpleMsg.setTitle("Exit!");
        alert_simpleMsg.setIcon(R.mipmap.ic_launcher);
        alert_simpleMsg.setMessage("Do you really want to exit?").setCancelable(false)
                .setPositiveButton("Exit", (dialog, which) -> {
                    finish();
                }).setNegativeButton("Cancel", (dialog, which) -> {
            dialog.cancel();
        });
        AlertDialog alertSimpleMsg = alert_simpleMsg.create();
        alertSimpleMsg.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the editor, or any other request code, leaves the user on the category tabs.
        if (REQUEST_CODE_FRAMES_EDIT_ACTIVITY == requestCode && RESULT_OK == resultCode) {
            finish();
        }
    }

    @Override
    public void onBgClick(String path) {
        // For example, baseurl "B/" and path "t1.json" produce a request for "B/t1.json".
        ParseJson(baseurl+path);
    }

    private void loadFramesCategory() {
        new LoadFramesCategory(REFERENCE_CODE_FRAMES_CATEGORY, listFrameCategory -> {
            Log.e("size", listFrameCategory.size() + "");
            mListFramesCategory = listFrameCategory;
            // The list is assigned before the adapter is created, because getCount and
            // getPageTitle read it as soon as the pager binds.
            mViewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));
        });
    }

/**
 * Issues a GET for a JSON object and parses it on Volley's response callback. The parse goes
 * template, then Layers, then SubLayers. Every key is optional and is checked with has(), so a
 * missing key leaves that setter uncalled and the pojo keeps its default.
 */
public void ParseJson(String URL){
    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,URL,null,
            response -> {
                try {
                    // If the response has no "layers" key, this throws JSONException before the
                    // list is cleared. The previous templates then stay in place and the editor
                    // does not start.
                    response.getString("layers");
                    JSONArray layersJSONArray = response.getJSONArray("layers");
                    // Clearing happens only after the "layers" key is known to exist, so older
                    // results are replaced only by a response that has layers.
                    thirdtypeLayout.clear();
                    // Each element of the top-level array becomes one ThirdtypeTemplatePojo. An
                    // array of three objects yields three entries in thirdtypeLayout.
                    for (int i=0;i<layersJSONArray.length();i++) {
                        ThirdtypeTemplatePojo thirdtypeTemplatePojo=new ThirdtypeTemplatePojo();

                        JSONObject jsonObj = layersJSONArray.getJSONObject(i);
                        if (jsonObj.has("x")) {
                            // getInt throws when the value is not numeric. The catch then abandons
                            // the whole parse, leaving the list partly filled and the editor not
                            // started.
                            thirdtypeTemplatePojo.setX(jsonObj.getInt("x"));
                        }
                        if (jsonObj.has("y")) {
                            thirdtypeTemplatePojo.setY(jsonObj.getInt("y"));

                        }
                        if (jsonObj.has("width")) {
                            thirdtypeTemplatePojo.setWidth(jsonObj.getInt("width"));
                        }
                        if (jsonObj.has("height")) {
                            thirdtypeTemplatePojo.setHeight(jsonObj.getInt("height"));

                        }
                        if (jsonObj.has("type")) {
                            thirdtypeTemplatePojo.setType(jsonObj.getString("type"));

                        }
                        if (jsonObj.has("name")) {
                            thirdtypeTemplatePojo.setName(jsonObj.getString("name"));

                        }
                        // Second level: each object in this nested array becomes a Layers entry in
                        // the template.
                        if (jsonObj.has("layers")) {
                            JSONArray layers1JSONArray = jsonObj.getJSONArray("layers");
                            ArrayList<ThirdtypeTemplatePojo.Layers> layersArrayList=new ArrayList<>();
                            for (int j=0;j<layers1JSONArray.length();j++) {
                                ThirdtypeTemplatePojo.Layers layers=new ThirdtypeTemplatePojo.Layers();
                                JSONObject jsonLayersObj = layers1JSONArray.getJSONObject(j);
                                if (jsonLayersObj.has("x")) {
                                    layers.setX(jsonLayersObj.getInt("x"));
                                }
                                if (jsonLayersObj.has("y")) {
                                    layers.setY(jsonLayersObj.getInt("y"));

                                }
                                if (jsonLayersObj.has("width")) {
                                    layers.setWidth(jsonLayersObj.getInt("width"));
                                }
                                if (jsonLayersObj.has("height")) {
                                    layers.setHeight(jsonLayersObj.getInt("height"));

                                }
                                if (jsonLayersObj.has("rotation")) {
                                    layers.setRotation(jsonLayersObj.getInt("rotation"));

                                }
                                if (jsonLayersObj.has("color")) {
                                    layers.setColor(jsonLayersObj.getString("color"));

                                }
                                if (jsonLayersObj.has("shapeType")) {
                                    layers.setShapeType(jsonLayersObj.getString("shapeType"));

                                }
                                if (jsonLayersObj.has("type")) {
                                    layers.setType(jsonLayersObj.getString("type"));

                                }
                                if (jsonLayersObj.has("name")) {
                                    layers.setName(jsonLayersObj.getString("name"));

                                }
                                if (jsonLayersObj.has("justification")) {
                                    layers.setJustification(jsonLayersObj.getString("justification"));

                                }
                                if (jsonLayersObj.has("uppercase")) {
                                    // Read with getBoolean, so a value that is neither a boolean
                                    // nor the text "true" or "false" throws and aborts the parse.
                                    layers.setUppercase(jsonLayersObj.getBoolean("uppercase"));

                                }
                                if (jsonLayersObj.has("style")) {
                                    layers.setStyle(jsonLayersObj.getString("style"));

                                }
                                if (jsonLayersObj.has("weight")) {
                                    layers.setWeight(jsonLayersObj.getString("weight"));

                                }
                                if (jsonLayersObj.has("font")) {
                                    layers.setFont(jsonLayersObj.getString("font"));

                                }
                                if (jsonLayersObj.has("lineHeight")) {
                                    layers.setLineHeight(jsonLayersObj.getInt("lineHeight"));

                                }
                                if (jsonLayersObj.has("src")) {
                                    layers.setSrc(jsonLayersObj.getString("src"));

                                }
                                if (jsonLayersObj.has("size")) {
                                    layers.setSize(jsonLayersObj.getInt("size"));

                                }

                                if (jsonLayersObj.has("text")) {
                                    layers.setText(jsonLayersObj.getString("text"));

                                }
                                // Third level: a layer's own "layers" array becomes its SubLayers
                                // list.
                                if (jsonLayersObj.has("layers")) {
                                    JSONArray subLayersJsonArray = jsonLayersObj.getJSONArray("layers");
                                    ArrayList<ThirdtypeTemplatePojo.Layers.SubLayers> subLayersArrayList=new ArrayList<>();
                                    for (int k=0; k<subLayersJsonArray.length();k++) {
                                        ThirdtypeTemplatePojo.Layers.SubLayers subLayers=new ThirdtypeTemplatePojo.Layers.SubLayers();
                                        JSONObject jsonSubLayersObj = subLayersJsonArray.getJSONObject(k);
                                        if (jsonSubLayersObj.has("x")) {
                                            subLayers.setX(jsonSubLayersObj.getInt("x"));
                                        }
                                        if (jsonSubLayersObj.has("y")) {
                                            subLayers.setY(jsonSubLayersObj.getInt("y"));

                                        }
                                        if (jsonSubLayersObj.has("width")) {
                                            subLayers.setWidth(jsonSubLayersObj.getInt("width"));
                                        }
                                        if (jsonSubLayersObj.has("height")) {
                                            subLayers.setHeight(jsonSubLayersObj.getInt("height"));

                                        }
                                        if (jsonSubLayersObj.has("src")) {
                                            // At this level "src" is stored through setImageSrc,
                                            // while Layers stores the same key through setSrc.
                                            subLayers.setImageSrc(jsonSubLayersObj.getString("src"));
                                            System.out.println("SRcccccccc"+jsonSubLayersObj.getString("src"));
                                        }
                                        if (jsonSubLayersObj.has("type")) {
                                            subLayers.setType(jsonSubLayersObj.getString("type"));

                                        }
                                        if (jsonSubLayersObj.has("name")) {
                                            subLayers.setName(jsonSubLayersObj.getString("name"));

                                        }
                                        subLayersArrayList.add(subLayers);
                                    }

                                    // The list is attached only when the key is present; otherwise
                                    // the layer keeps whatever sublayer list the pojo starts with.
                                    layers.setSubLayersArrayList(subLayersArrayList);
                                }

                                layersArrayList.add(layers);
                            }
                            // Set only when the template has a nested "layers" array.
                            thirdtypeTemplatePojo.setLayersArrayList(layersArrayList);

                        }
                        System.out.println("kjsakjgkjs"+thirdtypeTemplatePojo);
                        // The list was cleared above, so it holds this template's layers alone.
                        thirdtypeLayout.add(thirdtypeTemplatePojo);

                    }
                    // The editor starts only after every element has parsed. It is started for a
                    // result so that onActivityResult can close this screen when editing succeeds.
                    startActivityForResult(new Intent(FramesActivity.this, FrameEditActivity.class), REQUEST_CODE_FRAMES_EDIT_ACTIVITY);
                } catch (JSONException e) {
                    // A parse failure is only printed; the user sees no message, and no editor
                    // opens.
                    e.printStackTrace();
                }

            },
            error -> Toast.makeText(getApplicationContext(),""+error.getMessage(),Toast.LENGTH_SHORT).show());
    // The request goes on the application-wide queue kept by MyApplication.
    MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
}

    /**
     * Builds one page per loaded category, with titles taken from the category names.
     */
    private class FragmentAdapter extends FragmentPagerAdapter {

        FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Category ids are held as strings and parsed here, so a non-numeric id throws
            // NumberFormatException. A 1080-pixel-wide screen passes 540 as the width.
            return FramesFragment.newInstance(Integer.parseInt(mListFramesCategory.get(i).getId()), mDisplayWidth / 2);
        }

        @Override
        public int getCount() {
            return mListFramesCategory.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mListFramesCategory.get(position).getName();
        }
    }
}
