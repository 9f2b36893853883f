/*
 * Fetches a list of icon ads from the server in the background, drops the ones that do not fit
 * this device, picks one at random by weight and shows it in views the caller has bound. loadAds
 * resets the list and the chosen ad, then starts LoadAdsTask. Its worker thread posts the request
 * and parseAds fills the shared ads list. onPostExecute then hands the result to onAdsLoaded on
 * the main thread, which picks the ad, tells the listener and fills the views. Call setListener
 * and bindViews before the result arrives, or that load skips the callback and the display.
 * reportHit opens the chosen ad's link and reports the click in the background.
 */
package com.zentevio.ccmradio.ads;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zentevio.ccmradio.config.AppUtils;
import com.zentevio.ccmradio.xwlib.HttpUtil;
import com.zentevio.ccmradio.xwlib.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdIconLoader
{
    private static final String TAG = AdIconLoader.class.getSimpleName();

    /**
     * Called once per loadAds with whether a usable ad was found. success is false whenever no ad
     * could be picked, even if the server answered normally.
     */
    public interface LoadListener {
        public void onResult(boolean success, AdIconLoader adIconLoader);
    }

    /**
     * One ad entry as parsed from the server list. A zero in minOs, minVersion or maxVersion means
     * that limit is not applied, and weight sets the entry's share of random picks.
     */
    public static class AdItem {
        public int seq = 0;
        public String title = "";
        public String subtitle = "";
        public String imageUrl = "";
        public String clickUrl = "";
        public String packageName = "";
        public int minOs = 0;
        public int minVersion = 0;
        public int maxVersion = 0;
        public int weight = 0;
    }
    Context context = null;
    ArrayList<AdItem> ads = new ArrayList<AdItem>();
    View view;
    String appKey;
    String group;
    ImageView iconView;
    TextView titleView;
    TextView subtitleView;
    LoadListener listener = null;
    /**
     * The ad chosen for this load. It stays fixed until loadAds clears it, so repeated
     * getCurrentAd calls return the same ad.
     */
    AdItem currentAd;

    int displayMode = 1;
    int refreshSeconds = 60;
    long lastPickTime = 0;

    /**
     * The icon directory sits under the app's private files directory; the constructor creates it.
     */
    public static String getIconDirectory(Context context) {
        return context.getFilesDir().getPath() + "/AdIcon";
    }

    public AdIconLoader(Context context, String appKey, String group) {
        this.context = context;
        this.appKey = appKey;
        this.group = group;

        // mkdir creates only the last level, which is enough because getFilesDir already returns
        // an existing directory. Any failure is ignored and the loader is built anyway.
        String dirName = getIconDirectory(context);
        try {
            File directory = new File(dirName);
            if (!directory.isDirectory()) {
                directory.mkdir();
            }
        } catch (Exception e) {

        }

    }

    /**
     * Clearing both the list and currentAd before starting makes the next getCurrentAd pick afresh
     * from the new results instead of keeping the old ad.
     */
    public void loadAds() {
        this.ads.clear();
        this.currentAd = null;

        this.loadTask = new LoadAdsTask(context);
        this.loadTask.execute();
    }

    /**
     * Views are looked up once inside the given parent. An idSubtitle of zero or less leaves
     * subtitleView as it was, so reloadControls skips the subtitle unless an earlier call set it.
     */
    public void bindViews(View view, int idIcon, int idTitle, int idSubtitle) {
        this.view = view;

        this.iconView = (ImageView)this.view.findViewById(idIcon);
        this.titleView = (TextView)this.view.findViewById(idTitle);
        if (idSubtitle > 0) {
            this.subtitleView = (TextView)this.view.findViewById(idSubtitle);
        }
    }

    /**
     * Runs on the main thread after the task. Calling getCurrentAd here is what picks the ad, and
     * an empty list or weights summing to zero turn a parsed success into a failure. If the
     * listener throws, the exception is swallowed and reloadControls is skipped for this load.
     */
    void onAdsLoaded(boolean success) {
        this.loadTask = null;

        try {
            if (getCurrentAd() == null) {
                success = false;
            }
            if (this.listener != null) {
                this.listener.onResult(success, this);
            }

            reloadControls();
        } catch (Exception ex) {
        }
    }

    LoadAdsTask loadTask;
    class LoadAdsTask extends AsyncTask<Void, Void, Boolean> {

        public LoadAdsTask(Context context) {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            ContentValues cvParam = new ContentValues();
            cvParam.put("app_key", AppUtils.encode(appKey));
            cvParam.put("grp", group);

            String response;
            try {
                // The form is posted with a 10 second timeout. Any exception counts as a failed
                // load with nothing added.
                response = HttpUtil.postForm("http://api.example/sc/ad/get_ad.php", cvParam, 10 * 1000);
            } catch (Exception ex) {
                return false;
            }

            // A cancelled task stops before parsing, so its results never reach the ads list.
            if (isCancelled()) {
                return false;
            }

            return parseAds(response);
        }

        /**
         * Accepts only a response whose res_code is 0. Every entry must carry every key: a missing
         * one throws, ends the loop and returns false, though entries added before it stay in the
         * list. Entries that fail a limit are skipped with continue and are not treated as errors.
         */
        boolean parseAds(String response) {
            boolean result = false;

            try {
                JSONObject jobj = new JSONObject(response);

                int resCode = jobj.getInt("res_code");
                String resMsg = jobj.getString("res_msg");
                if (resCode == 0) {
                    JSONArray arr = jobj.getJSONArray("list");
                    for (int i = 0; i < arr.length(); ++i) {
                        JSONObject adobj = arr.getJSONObject(i);

                        AdItem ad = new AdItem();
                        ad.seq = adobj.getInt("seq");
                        ad.title = adobj.getString("title");
                        ad.subtitle = adobj.getString("stitle");
                        ad.imageUrl = adobj.getString("img");
                        ad.minOs = adobj.getInt("minos");
                        ad.minVersion = adobj.getInt("minver");
                        ad.maxVersion= adobj.getInt("maxver");
                        ad.weight = adobj.getInt("weight");
                        ad.clickUrl = adobj.getString("curl");
                        ad.packageName = adobj.getString("pkg");

                        // Limits apply only when positive; an ad whose minOs is above the device
                        // OS level is skipped.
                        if (ad.minOs > 0) {
                            if (ad.minOs > AppUtils.getOsVersion()) continue;
                        }

                        // version limits are checked against the installed app version
                        if (ad.minVersion > 0) {
                            if (ad.minVersion > AppUtils.getVersionCode(context)) continue;
                        }

                        // maxVersion is inclusive: with maxver 11, an installed version 11 keeps
                        // the ad and version 12 drops it.
                        if (ad.maxVersion > 0) {
                            if (ad.maxVersion < AppUtils.getVersionCode(context)) continue;
                        }

                        // Ads that point at an app the user already has are not shown.
                        if (ad.packageName.length() > 0) {
                            if (AppUtils.isPackageInstalled(context, ad.packageName)) {
                                Logger.debug(TAG, "installed package : " + ad.packageName);
                                continue;
                            }
                        }

                        Logger.debug(TAG, "ad=" + ad.title);
                        ads.add(ad);
                    }

                    // This is true even when every entry was filtered out. onAdsLoaded then turns
                    // it into a failure because no ad can be picked.
                    result = true;
                }
            } catch (Exception ex) {
                Logger.info(TAG, "parse exception : " + ex.getMessage());
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            deliverResult(result);
        }

        protected void deliverResult(Boolean result) {
            if (isCancelled()) {
                // results of a cancelled task are dropped
                return;
            }

            onAdsLoaded(result.booleanValue());
        }
    }

    /**
     * Does nothing until bindViews has set a view. Title and subtitle are set only on views that
     * were found, and Glide loads the image from imageUrl asynchronously.
     */
    void reloadControls() {
        AdItem ad = getCurrentAd();
        if (ad == null) return;

        try {
            if (view != null) {
                Glide.with(view.getContext())
                        .load(ad.imageUrl)
                        .into(this.iconView);

                if (this.titleView != null) {
                    this.titleView.setText(ad.title);
                }

                if (this.subtitleView != null) {
                    this.subtitleView.setText(ad.subtitle);
                }
            }
        } catch (Exception ex) {
            Logger.debug(TAG, "reloadControls() exception : " + ex.getMessage());
        }
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    /**
     * Picks an index with probability proportional to weight, or returns -1 if the list is empty
     * or the weights sum to zero or less. Example: weights 3, 1, 0 give a sum of 4 and val in
     * 0..3. Values 0 to 2 fall below the running sum 3 and return 0, val 3 returns 1, and the
     * zero-weight entry is never chosen.
     */
    public int pickWeightedIndex() {
        int result = -1;

        if (ads.size() == 0) return result;

        int i;
        int sum = 0;
        for (i = 0; i < ads.size(); ++i) {
            sum += ads.get(i).weight;
        }
        if (sum <= 0) return result;

        // Seeded from the clock, so two calls in the same millisecond draw the same value.
        int val = new Random(System.currentTimeMillis()).nextInt(sum);
        sum = 0;
        for (i = 0; i < ads.size(); ++i) {
            sum += ads.get(i).weight;
            if (val < sum) {
                Logger.debug(TAG, "best index : " + i);
                return i;
            }
        }

        return result;
    }

    /**
     * Picks lazily on the first call after a load and caches the result until the next loadAds.
     */
    public AdItem getCurrentAd() {
        AdItem ad;

        if (this.currentAd != null) {
            ad = this.currentAd;
        } else {
            int index = pickWeightedIndex();
            if (index < 0) {
                ad = null;
            } else {
                this.currentAd = this.ads.get(index);
                this.lastPickTime = now();
                ad = this.currentAd;
            }
        }

        return ad;
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * Does nothing if no ad is chosen or the ad has no link. The link is opened before the report
     * is sent. seq is copied first, so the background post reports this ad even if a later loadAds
     * clears currentAd. Errors from the post are ignored and the report is not retried.
     */
    public void reportHit(final Context context, final String appKey) {
        if (this.currentAd == null) return;
        if (this.currentAd.clickUrl.isEmpty()) return;

        AppUtils.openUrl(context, this.currentAd.clickUrl);

        final int seq = this.currentAd.seq;
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                ContentValues cvParam = new ContentValues();
                cvParam.put("app_key", AppUtils.encode(appKey));
                // The version comes from the loader's own context, not from the context passed in.
                cvParam.put("version", AppUtils.getVersionCode(AdIconLoader.this.context));
                cvParam.put("ad_seq", seq);
                cvParam.put("action", 2);
                try {
                    HttpUtil.postForm("http://api.example/sc/ad/ad_hit.php", cvParam, 10 * 1000);
                } catch (Exception e) {

                }
                return null;
            }
        };

        task.execute();
    }
}
