/*
 * Builds BannerPOJO entries from promoPackages.packages, doing all the work in the constructor and
 * reporting through the listener before it returns. Entries without a packageId, or whose
 * packageId equals the caller's excludeAppId, are skipped. Every other field is copied only when
 * present, and image and icon are prefixed with the top-level imageUrl. A missing imageUrl,
 * promoPackages or packages, or an array element that is not an object, fails the whole parse via
 * onFailed.
 */
package com.telrania.traditionalsuit.json.parsing;

import com.telrania.traditionalsuit.json.pojo.BannerPOJO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseAppBanners {

    private OnJsonParsingListener mOnJsonParsingListener;
    private JSONObject mJSONObject;

    /**
     * excludeAppId may be null; equals then never matches, so no entry is excluded.
     */
    public ParseAppBanners(JSONObject jsonObject, OnJsonParsingListener onJsonParsingListener, String excludeAppId) {

        this.mJSONObject = jsonObject;
        this.mOnJsonParsingListener = onJsonParsingListener;
        parseJson(excludeAppId);
    }

    private void parseJson(String excludeAppId) {

        try {

            List<BannerPOJO> bannerPojoList = new ArrayList<>();
            String imageBaseUrl = mJSONObject.getString("imageUrl");
            // Every occurrence of the first host string in the base becomes the second, before any
            // image or icon URL is built from it.
            imageBaseUrl = imageBaseUrl.replace("legacy-media.example","media-cdn.example");

            JSONObject promoPackages = mJSONObject.getJSONObject("promoPackages");
            JSONArray packagesArray = promoPackages.getJSONArray("packages");
            for (int i = 0; i < packagesArray.length(); i++) {

                BannerPOJO bannerPojo = new BannerPOJO();
                JSONObject promoApp = packagesArray.getJSONObject(i);

                // Example: with excludeAppId "com.x", the elements {packageId:"com.x"} and {} are
                // both skipped, while {packageId:"com.y", icon:"b.png"} yields an entry whose icon
                // is the base followed by "b.png".
                if (promoApp.has("packageId")) {

                    String packageId = promoApp.getString("packageId");
                    if (packageId.equals(excludeAppId)) {

                        continue;
                    }
                } else {

                    continue;
                }

                if (promoApp.has("imageNew")) {

                    bannerPojo.setImageNew(imageBaseUrl + promoApp.getString("imageNew"));
                }

                if (promoApp.has("promoApp")) {

                    bannerPojo.setPromoApp(promoApp.getString("promoApp"));
                }

                if (promoApp.has("refCode")) {

                    bannerPojo.setRefCode(promoApp.getString("refCode"));
                }

                if (promoApp.has("icon")) {

                    bannerPojo.setIcon(imageBaseUrl + promoApp.getString("icon"));
                }

                if (promoApp.has("cta")) {

                    bannerPojo.setCta(promoApp.getString("cta"));
                }

                if (promoApp.has("version")) {

                    bannerPojo.setVersion(promoApp.getString("version"));
                }

                if (promoApp.has("packageDesc")) {

                    bannerPojo.setPackageDesc(promoApp.getString("packageDesc"));
                }

                // Always true at this point, because elements without a packageId were skipped
                // above.
                if (promoApp.has("packageId")) {

                    bannerPojo.setPackageId(promoApp.getString("packageId"));
                }

                if (promoApp.has("packageName")) {

                    bannerPojo.setPackageName(promoApp.getString("packageName"));
                }

                if (promoApp.has("framesType")) {

                    // The JSON key is framesType, but the value is stored in the frameType
                    // property.
                    bannerPojo.setFrameType(promoApp.getString("framesType"));
                }

                bannerPojoList.add(bannerPojo);
            }

            if (mOnJsonParsingListener != null) {

                mOnJsonParsingListener.onFinished(bannerPojoList);
            }

        } catch (JSONException e) {

            e.printStackTrace();

            if (mOnJsonParsingListener != null) {

                mOnJsonParsingListener.onFailed(e.getMessage());
            }
        }
    }

    public interface OnJsonParsingListener {

        void onFinished(List<BannerPOJO> promoAdsModelArrayList);

        void onFailed(String errorMsg);
    }
}
