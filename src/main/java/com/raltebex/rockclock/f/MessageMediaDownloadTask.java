/*
 * Downloads the media file and the image file named by a WakeUpMessage into local storage on a
 * background thread, reusing any file already present. Media and image go through two matching
 * steps. Each step builds a local path from its URL string, keeps an existing file or downloads to
 * that path, and records the outcome in its own flag. The message is returned when at least one
 * step succeeded and null when both failed.
 */
package com.raltebex.rockclock.f;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.raltebex.rockclock.d.WakeUpMessage;
import com.raltebex.rockclock.util.FileUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Async Task class that pulls down media and image files associated with the WakeUpMessage object.
 */
public class MessageMediaDownloadTask extends AsyncTask<WakeUpMessage, Void, WakeUpMessage> {
    /**
     * Context passed to the path builders and to the download helper.
     */
    private Context context;

    public MessageMediaDownloadTask(Context context) {
        this.context = context;
    }

    @Override
    protected WakeUpMessage doInBackground(WakeUpMessage... params) {
        return downloadMedia(params);
    }

    /**
     * Only params[0] is read. Every branch below overwrites both success flags, so their starting
     * values of true never reach the return. For example, an empty mediaUrl plus a successful
     * image download returns the message, while an empty mediaUrl plus an empty imageUrl returns
     * null.
     */
    protected WakeUpMessage downloadMedia(WakeUpMessage... params) {

        boolean mediaDownloadSuccess = true;
        boolean imageDownloadSuccess = true;

        WakeUpMessage message = params[0];

        Log.d("RCLK:MessageMediaDLTask", "Retrieving rock message");

        // download media
        if (!TextUtils.isEmpty(message.mediaUrl)) {
            Log.d("RCLK:MessageMediaDLTask", "got non empty media url: " + message.mediaUrl);
            URL mediaURL = null;
            try {
                // On MalformedURLException mediaURL stays null, but the local path below is still
                // built from the URL string.
                mediaURL = new URL(message.mediaUrl);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            Log.d("RCLK:MessageMediaDLTask", "generated file download path is: " +
                    FileUtil.getAlarmMediaPath(message.mediaUrl, context));

            File src;
            String path = FileUtil.getAlarmMediaPath(message.mediaUrl, context);

            // An empty path means no local file name could be built from the URL. src then stays
            // null, so the existence check fails and the media is marked as failed further down.
            if (!TextUtils.isEmpty(path)) { // has url return path
                src = new File(path);
            } else {
                Log.d("RCLK:MessageMediaDLTask", "media path return null from url: " + message.mediaUrl );
                src = null;
            }

            // Here existence alone is enough; unlike the hero slide images, a zero-length file is
            // accepted without downloading again.
            if (src != null && src.exists()) {
                Log.d("RCLK:MessageMediaDLTask", "file exists for this media. no need to download. task completed.");
                mediaDownloadSuccess = true;
            } else {
                if (!TextUtils.isEmpty(path)) {
                    // download
                    File mediaFile = FileUtil.downloadFile(mediaURL, path, context);

                    // A null return from downloadFile is the failure signal.
                    if (mediaFile == null) {
                        Log.d("RCLK:MessageMediaDLTask", "failed making media file from url: " + mediaURL + " path: " + path);
                        mediaDownloadSuccess = false;
                    } else {
                        Log.d("RCLK:MessageMediaDLTask", "created new media file from url: " + mediaURL + mediaFile.exists());
                        mediaDownloadSuccess = true;
                    }
                } else {
                    Log.d("RCLK:MessageMediaDLTask", "media path is empty");
                    mediaDownloadSuccess = false;
                }
            }
        } else {
            // Reached when mediaUrl is null or empty. Having no media counts as a media failure,
            // so the result then depends only on the image step.
            Log.d("RCLK:MessageMediaDLTask", "cannot create media url object, is null:" + message.mediaUrl);
            mediaDownloadSuccess = false;
        }

        // download image
        if (!TextUtils.isEmpty(message.imageUrl)) {
            Log.d("RCLK:MessageMediaDLTask", "got non empty media url: " + message.imageUrl);
            URL imageURL = null;
            try {
                imageURL = new URL(message.imageUrl);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            Log.d("RCLK:MessageMediaDLTask", "generated file download path is: " +
                    FileUtil.getAlarmImagePath(message.imageUrl, context));

            File src;
            String path = FileUtil.getAlarmImagePath(message.imageUrl, context);

            // The image step repeats the media logic, using the image path builder and its own
            // success flag.
            if (!TextUtils.isEmpty(path)) { // has url return path
                src = new File(path);
            } else {
                Log.d("RCLK:MessageMediaDLTask", "image path return null from url: " + message.imageUrl );
                src = null;
            }

            // As with media, an existing file of any size counts as success.
            if (src != null && src.exists()) {
                Log.d("RCLK:MessageMediaDLTask", "file exists for this media. no need to download. task completed.");
                imageDownloadSuccess = true;
            } else {
                if (!TextUtils.isEmpty(path)) {
                    // download
                    File image = FileUtil.downloadFile(imageURL, path, context);

                    if (image == null) {
                        Log.d("RCLK:MessageMediaDLTask", "failed making image file from url: " + imageURL + " path: " + path);
                        imageDownloadSuccess = false;
                    } else {
                        Log.d("RCLK:MessageMediaDLTask", "created new image file from url: " + imageURL + image.exists());
                        imageDownloadSuccess = true;
                    }
                } else {
                    Log.d("RCLK:MessageMediaDLTask", "media path is empty");
                    imageDownloadSuccess = false;
                }
            }
        } else {
            // A message with no image URL fails this step, so its result rests on the media step.
            Log.d("RCLK:MessageMediaDLTask", "cannot create image url object, is null:" + message.imageUrl);
            imageDownloadSuccess = false;
        }

        // fail only when all images and media fail
        return (imageDownloadSuccess || mediaDownloadSuccess) ? message : null;
    }
}
