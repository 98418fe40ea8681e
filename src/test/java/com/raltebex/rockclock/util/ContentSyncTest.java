/*
 * Runs the app's two server fetches, fetchConfiguration and fetchMessages, against a local HTTP
 * content server that serves files from a temp folder, and checks what they store and download.
 * serve starts that server and points RockClockApplication's two URLs at it, and put writes the
 * files it serves. day and message build the messages JSON, and outcome runs a fetch and waits for
 * its callback. These statics share the server, folder and base fields, so serve must run before
 * put, and stop must run after each test that served.
 */
package com.raltebex.rockclock.util;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;

import com.raltebex.rockclock.R;
import com.raltebex.rockclock.RockClockApplication;
import com.raltebex.rockclock.RockClockTestCase;
import com.raltebex.rockclock.activities.StartActivity;
import com.raltebex.rockclock.activities.WakeUpActivity;
import com.raltebex.rockclock.activities.WakeUpMessageTest;
import com.raltebex.rockclock.activities.WelcomeActivity;
import com.raltebex.rockclock.c.AlarmDatabaseHelper;
import com.raltebex.rockclock.d.WakeUpMessage;
import com.raltebex.contentserver.ContentServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.function.Consumer;

/** Messages from the content-server stand-in, and the error paths of both fetches. */
public class ContentSyncTest extends RockClockTestCase {
    /** A 3x2 PNG, so a shown image can be told from the layout's own. */
    public static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAMAAAACCAIAAAASFvFNAAAAEElEQVR4nGP4z8AAQQxwFgBB0gX7h/C5SAAAAABJRU5ErkJggg==");
    /**
     * The value outcome returns when onError runs, so a test can tell failure from a result with
     * assertEquals.
     */
    public static final String ERROR = "onError";
    /**
     * Null whenever no server runs; stop checks it, so a second stop does nothing.
     */
    static HttpServer server;
    static File folder;
    /**
     * Root URL ending in a slash; each URL put returns is base plus the file name, and tests also
     * build base + name for files not yet written.
     */
    public static String base;

    /**
     * Starts the stand-in on a free loopback port over a new temp folder, points the app at it and
     * makes the cache folders as the launch does.
     */
    public static void serve() throws Exception {
        FileUtil.createCacheDirectories(RuntimeEnvironment.getApplication());
        folder = Files.createTempDirectory("content").toFile();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // Port 0 lets the system choose a free port, which is read back from the server on the
        // next line.
        server = ContentServer.start(new InetSocketAddress(loopback, 0), folder);
        base = "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort() + "/";
        // Both URLs are static fields, so every later fetch goes to this server until another
        // serve changes them.
        RockClockApplication.configurationUrl = base + "api/v1/configuration/android";
        RockClockApplication.messagesUrl = base + "api/v1/messages/";
    }

    /** Writes a file for the stand-in to serve (in text, ' stands for ") and returns its URL. */
    public static String put(String name, Object content) throws Exception {
        // Byte arrays are written as they are; text is turned into UTF-8, so put with the text
        // clip writes 4 bytes.
        byte[] bytes = content instanceof byte[] ? (byte[]) content : ((String) content).replace('\'', '"').getBytes(UTF_8);
        // Writing the same name again overwrites the file, which is how a test changes what the
        // server answers.
        Files.write(new File(folder, name).toPath(), bytes);
        return base + name;
    }

    @After
    public void stopServer() {
        stop();
    }

    public static void stop() {
        // Does nothing when serve never ran or stop already ran, so both this class's @After and
        // other classes can call it.
        if (server != null) {
            server.stop(0);
            server = null;
            // Only the folder's direct files are removed; put writes no subfolders, so the folder
            // is then empty and can itself be deleted.
            for (File file : folder.listFiles()) {
                file.delete();
            }
            folder.delete();
        }
    }

    public static String day(int fromToday) {
        Calendar day = Calendar.getInstance();
        // Adding to DAY_OF_YEAR rolls over month and year ends; the yyyy-MM-dd text is the day key
        // that getMessageByDay is queried with.
        day.add(Calendar.DAY_OF_YEAR, fromToday);
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }

    public static String message(int id, String day, String imageUrl, String mediaUrl) {
        // Each ' becomes " when put writes it, so message(1, ...) yields a JSON object with id 1
        // and title Rise 1.
        return String.format("{'id':%d,'title':'Rise %d','date':'%s','image_url':'%s','media_url':'%s'}", id, id, day, imageUrl, mediaUrl);
    }

    /** Runs a fetch and returns what its callback got: the result, or ERROR. */
    public static <T> Object outcome(Consumer<ResultCallback<T>> fetch) throws Exception {
        // A one-slot array lets the anonymous callback store a value this method can read; it
        // stays null until either callback runs.
        final Object[] got = new Object[1];
        fetch.accept(new ResultCallback<T>() {
            @Override
            public void onSuccess(T result) {
                got[0] = result;
            }

            @Override
            public void onError(String errorMessage, Exception e) {
                // The error text and exception are dropped; only the fact of failure reaches the
                // test.
                got[0] = ERROR;
            }
        });
        // Polls until either callback has fired, which covers fetches that answer from another
        // thread; a fetch that never calls back leaves this waiting.
        idleUntil(() -> got[0] != null);
        return got[0];
    }

    @Test
    public void messagesAreStoredPerDayDownloadedReadAndFetchedAgainWhenTheirMediaChanges() throws Exception {
        serve();
        put("messages.json", "[" + message(1, day(0), put("a.png", PNG), put("a.mp4", "clip a")) + ","
                + message(2, day(1), put("b.png", PNG), put("b.mp4", "clip b")) + "]");
        // Both messages come back, and each stored one ends up read once its image and clip are
        // downloaded.
        assertEquals(2, ((WakeUpMessage[]) outcome(data()::fetchMessages)).length);

        WakeUpMessage today = data().getMessageByDay(day(0));
        assertEquals(WakeUpMessage.STATE_READ, today.state);
        assertEquals(WakeUpMessage.STATE_READ, data().getMessageByDay(day(1)).state);
        assertTrue(new File(FileUtil.getAlarmImagePath(base + "a.png", RuntimeEnvironment.getApplication())).isFile());
        assertEquals("clip a", read(FileUtil.getAlarmMediaPath(base + "a.mp4", RuntimeEnvironment.getApplication())));

        // Message 1 keeps its id and image but gets a new clip URL; message 2 is unchanged.
        put("messages.json", "[" + message(1, day(0), base + "a.png", put("c.mp4", "clip c")) + ","
                + message(2, day(1), base + "b.png", base + "b.mp4") + "]");
        outcome(data()::fetchMessages);
        WakeUpMessage changed = data().getMessageByDay(day(0));
        // The changed message replaces the stored one for that day rather than adding a row, as
        // the row count of 2 below confirms.
        assertEquals(today.messageId, changed.messageId);
        assertEquals(base + "c.mp4", changed.mediaUrl);
        assertEquals(WakeUpMessage.STATE_READ, changed.state);
        assertEquals("clip c", read(FileUtil.getAlarmMediaPath(changed.mediaUrl, RuntimeEnvironment.getApplication())));
        assertEquals(2, DatabaseUtils.queryNumEntries(
                AlarmDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase(), "message"));
    }

    // The error paths both fetches rest on.

    @Test
    public void serverDownEndsBothFetchesInOnErrorAndWakeUpPlaysTheBundledClip() throws Exception {
        // No server is started in this test, so both fetches fail and report onError.
        assertEquals(ERROR, outcome(data()::fetchConfiguration));
        assertEquals(ERROR, outcome(data()::fetchMessages));
        WakeUpActivity wakeUp = Robolectric.buildActivity(WakeUpActivity.class).setup().get();
        // With no message stored, the play button falls back to the clip bundled in res/raw.
        assertEquals("android.resource://com.raltebex.rockclock/" + R.raw.rock_intro, WakeUpMessageTest.play(wakeUp));
    }

    @Test
    public void malformedAnswersEndInOnErrorAndTheLaunchStillOpensItsNextScreen() throws Exception {
        serve();
        // Both answers are cut off mid-JSON, so parsing fails and each fetch reports onError.
        put("configuration.json", "{'current_version':'8','rock_time':{");
        put("messages.json", "[{'id':1,'date':");
        assertEquals(ERROR, outcome(data()::fetchConfiguration));
        assertEquals(ERROR, outcome(data()::fetchMessages));

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        idleUntil(start::isFinishing);
        // Even after both fetches failed, a fresh launch still reaches WelcomeActivity.
        assertEquals(WelcomeActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * fetchMessages marks a message read only when a download succeeds. When both fail it stays
     * unread (its snoozed-on-failure branch can't be reached), so WakeUp falls back to the bundled
     * clip and the next sync tries again.
     */
    @Test
    public void failedDownloadsLeaveTheMessageUnreadUntilTheNextSync() throws Exception {
        serve();
        // Both files are named but not yet written, so neither download can succeed.
        put("messages.json", "[" + message(4, day(0), base + "late.png", base + "late.mp4") + "]");
        assertEquals(1, ((WakeUpMessage[]) outcome(data()::fetchMessages)).length);
        assertEquals(WakeUpMessage.STATE_UNREAD, data().getTodaysMessage().state);
        WakeUpActivity wakeUp = Robolectric.buildActivity(WakeUpActivity.class).setup().get();
        assertEquals("android.resource://com.raltebex.rockclock/" + R.raw.rock_intro, WakeUpMessageTest.play(wakeUp));

        // Writing the files now lets the next fetch's downloads succeed and mark the message read.
        put("late.png", PNG);
        put("late.mp4", "clip");
        outcome(data()::fetchMessages);
        assertEquals(WakeUpMessage.STATE_READ, data().getTodaysMessage().state);
    }

    /** A download cut off midway leaves no part behind that the next sync would take as cached. */
    @Test
    public void aClipCutOffMidwayIsDownloadedWholeAtTheNextSync() throws Exception {
        serve();
        server.createContext("/cut.mp4", exchange -> {
            // A length of 0 makes the JDK server send a chunked body of open length; the handler
            // then writes 4 bytes and throws, so the client sees a body cut off partway.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("clip".getBytes(UTF_8));
            exchange.getResponseBody().flush();
            throw new IOException("cut off");
        });
        put("messages.json", "[" + message(5, day(0), "", base + "cut.mp4") + "]");
        outcome(data()::fetchMessages);
        assertEquals(WakeUpMessage.STATE_UNREAD, data().getTodaysMessage().state);

        // Once this handler is removed, the same path is answered from the folder, where the whole
        // clip is written next.
        server.removeContext("/cut.mp4");
        put("cut.mp4", "clip whole");
        outcome(data()::fetchMessages);
        assertEquals(WakeUpMessage.STATE_READ, data().getTodaysMessage().state);
        // The stored clip holds the full text, so nothing from the cut-off attempt was reused as a
        // cached copy.
        assertEquals("clip whole", read(FileUtil.getAlarmMediaPath(base + "cut.mp4", RuntimeEnvironment.getApplication())));
    }

    /**
     * Reads a downloaded file as UTF-8 text, so tests can compare it with what put wrote.
     */
    static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), UTF_8);
    }
}
