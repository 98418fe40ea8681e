/*
 * Downloads the image behind each hero slide of a Config on a background thread and marks each
 * slide active or inactive by whether a usable local copy exists afterwards. doInBackground hands
 * the work to downloadImages, which changes the slides in place and returns the same Config.
 * onPostExecute passes that Config to the empty onConfigDownloaded hook, and onProgressUpdate
 * routes through reportProgress. Only the first Config given to execute is read.
 */
package com.raltebex.rockclock.f;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.raltebex.rockclock.d.Config;
import com.raltebex.rockclock.d.HeroSlide;
import com.raltebex.rockclock.util.FileUtil;
import com.raltebex.rockclock.util.RockClockDataSource;
import com.raltebex.rockclock.util.StringUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Async Task class that pulls down images in the hero carousel of a config object.
 */
public class ConfigUpdateTask extends AsyncTask<Config, Integer, Config> {
    /**
     * Context used to build each slide's local image path and passed to the download helper.
     */
    private Context context;

    public ConfigUpdateTask(Context context) {
        this.context = context;
    }
    /**
     * downloadImages for Config class.
     * @param params config to download.
     * @return config to render on success.
     */
    @Override
    protected Config doInBackground(Config... params) {
        // Runs off the UI thread, so all network and file work happens inside downloadImages.
        return downloadImages(params);
    }

    @Override
    protected void onPostExecute(Config result) {
        // Runs on the UI thread once the background work ends; the result is the Config given to
        // execute, with its slide flags updated.
        onConfigDownloaded(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        reportProgress(values);
    }

    /**
     * A slide's description is treated as its image URL. Blank description or unparseable URL
     * gives an inactive slide. A non-empty cached file gives an active slide with no download.
     * Otherwise the slide is active only if downloadFile returns a file.
     */
    protected Config downloadImages(Config... params) {
        RockClockDataSource dataSource = RockClockDataSource.getInstance(context);
        // A null or empty carousel skips the loop, and the Config comes back unchanged.
        if (params[0].heroCarousel != null && params[0].heroCarousel.length > 0) {
            for (HeroSlide heroSlide : params[0].heroCarousel) {
                if (!StringUtils.isBlank(heroSlide.description)) {
                    URL descriptionURL = null;
                    try {
                        // On MalformedURLException descriptionURL stays null, which sends the
                        // slide to the branch that deactivates it.
                        descriptionURL = new URL(heroSlide.description);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    if (descriptionURL != null) {
                        Log.d("RockClock:ConfigurationUpdateTask", "generated file download path is: " +
                                FileUtil.getHomescreenImagePath(heroSlide.description, context));

                            File src;
                            String path = FileUtil.getHomescreenImagePath(heroSlide.description, context);
                            src = new File(path);
                            // A zero-length file counts as missing. For example, a 0-byte file
                            // left by an earlier download is fetched again rather than shown.
                            if (src.exists() && src.length() > 0) {
                                Log.d("RockClock:ConfigurationUpdateTask", "file exists for this image");
                                // set status to true
                                heroSlide.active = true;
                            } else {
                                // With a blank path the slide's active flag keeps whatever value
                                // it already had.
                                if (StringUtils.isBlank(path)) {
                                    // nothing to download without a path
                                } else {
                                    Log.d("RockClock:ConfigurationUpdateTask", "file doesn't exist. trying to download");
                                    // download
                                    File image = FileUtil.downloadFile(descriptionURL, path, context);

                                    // A null return from downloadFile is read as a failed
                                    // download.
                                    if (image == null) {
                                        heroSlide.active = false;
                                    } else {
                                        heroSlide.active = true;
                                    }
                                }
                            }
                    } else {
                        heroSlide.active = false;
                        Log.d("RockClock:ConfigurationUpdateTask", "something wrong with this url:" + heroSlide.description);
                    }
                } else {
                    heroSlide.active = false;
                }
            }
        }
        // The same object that was passed in, with its slides changed in place.
        return params[0];
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d("RockClock:ConfigurationUpdateTask", "starting config update task");
    }

    /**
     * Empty hook called from onPostExecute on the UI thread; a subclass overrides it to receive
     * the finished Config.
     */
    protected void onConfigDownloaded(Config param) {

    }

    /**
     * Forwards to AsyncTask's own onProgressUpdate; downloadImages here never calls
     * publishProgress.
     */
    protected void reportProgress(Integer... values) {
        super.onProgressUpdate(values);
    }
}
