package com.raltebex.rockclock.d;

import android.provider.BaseColumns;

import com.raltebex.rockclock.util.StringUtils;

import java.util.Date;

/**
 * Holds one wake-up message, filled by Gson from JSON, where id goes into serverId, image_url and
 * media_url into the URL fields and date into dateText; date itself is transient, so Gson skips
 * it. A new message is an unread text message titled "Today's Message", with type and state drawn
 * from the TYPE and STATE constants. messageId 1000000 marks today's message and 1000001
 * tomorrow's. getMediaFileName returns the part of mediaUrl after its last slash, the whole URL
 * when it has no slash, and an empty string when it is blank.
 */
public class WakeUpMessage  implements BaseColumns {

    @com.google.gson.annotations.SerializedName("id")
    public long serverId;

    public String title;
    public String description;

    public int type;
    public static int TYPE_TEXT = 1;
    public static int TYPE_IMAGE = 2;
    public static int TYPE_MEDIA = 3;

    public long messageId;
    public int state;
    public static int STATE_UNREAD = 0;
    public static int STATE_READ = 1;
    public static int STATE_DELETED = 2;
    public static int STATE_SNOOZED = 3;

    @com.google.gson.annotations.SerializedName("image_url")
    public String imageUrl;

    @com.google.gson.annotations.SerializedName("media_url")
    public String mediaUrl;

    public String messageDay = null;
    public transient Date date;

    @com.google.gson.annotations.SerializedName("date")
    public String dateText = null;

    public WakeUpMessage() {
        this.title = "Today's Message";
        this.state = STATE_UNREAD;
        this.type = TYPE_TEXT;
    }

    public boolean isTodayMessage() {
        return this.messageId == 1000000L;
    }

    public boolean isTomorrowMessage() {
        return this.messageId == 1000001L;
    }

    public String getMediaFileName() {
        if(!StringUtils.isBlank(this.mediaUrl)) {
            return this.mediaUrl.substring(this.mediaUrl.lastIndexOf('/')+1, this.mediaUrl.length());
        }
        return "";
    }
}
