/*
 * Manages the app's on-disk caches for images and alarm media. A cached file is named by the
 * source URL's hashCode plus the extension taken from the URL, so one URL always maps to one path.
 * Images go under internal storage, and alarm media goes in the external directory picked by
 * getMediaDirectory. createCacheDirectories sets up the folders, the path getters name the files,
 * downloadFile fills them, and the clean methods delete every file whose name no longer matches a
 * URL in use.
 */
package com.raltebex.rockclock.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {
   /**
    * These paths are relative to getFilesDir(), for example "homescreen/images".
    */
   public static String homescreenImagesDir = "homescreen" + File.separator + "images";
   public static String homescreenMediaDir = "homescreen" + File.separator + "media";
   public static String alarmImagesDir = "alarm" + File.separator + "images";
   public static String alarmMediaDir = "alarm" + File.separator + "media";

   // initial set up
   public static void createCacheDirectories(Context appContext) {

      // 1. make homescreen dir
      String homescreenDirName = appContext.getFilesDir().getAbsolutePath() + File.separator +"homescreen";
      // Each level is checked and created on its own, and mkdirs also creates any missing parents.
      File homescreenDir= new File(homescreenDirName);
      if (!homescreenDir.exists()) {
         Log.d("RockClock:FileUtil", "createing homescreen  cache directory: " + homescreenDirName);
         homescreenDir.mkdirs();
      }
      
      // 2: make image and media dirs         
      String homescreenImageStorageDirName = appContext
         .getApplicationContext().getFilesDir()
         .getAbsolutePath()
         + File.separator +
         homescreenImagesDir;
      File homescreenImageStorageDir = new File(homescreenImageStorageDirName);
      if (!homescreenImageStorageDir.exists()) {
         Log.d("RockClock:FileUtil", "creating homescreen images cache directory:" + homescreenImageStorageDirName);
         homescreenImageStorageDir.mkdirs();
      }

      String homescreenMediaStorageDirName = appContext
         .getApplicationContext().getFilesDir()
         .getAbsolutePath()
         + File.separator +
         homescreenMediaDir;

      File homescreenMediaStorageDir = new File(homescreenMediaStorageDirName);
      if (!homescreenMediaStorageDir.exists()) {
         Log.d("RockClock:FileUtil", "creating homescreen media cache directory: " + homescreenMediaStorageDirName);
         homescreenMediaStorageDir.mkdirs();
      }

      // create alarm directory
      String alarmDirName = appContext
         .getApplicationContext().getFilesDir()
         .getAbsolutePath()
         + File.separator +"alarm";
      File alarmDir = new File(alarmDirName);
      if (!alarmDir.exists()) {
         Log.d("RockClock:FileUtil", "creating alarm cache directory: " + alarmDirName);
         alarmDir.mkdirs();
      }

      // image dir for alarm view pager
      String alarmImageStorageDirName = appContext
         .getApplicationContext().getFilesDir()
         .getAbsolutePath()
         + File.separator +
         alarmImagesDir;
      File alarmImageStorageDir = new File(alarmImageStorageDirName);
      if (!alarmImageStorageDir.exists()) {
         Log.d("RockClock:FileUtil", "creating alarm images cache directory: " + alarmImageStorageDirName);
         alarmImageStorageDir.mkdirs();
      }


      // media dir (audio) for alarm
      File alarmMediaStorageDir = getMediaDirectory(appContext);
      // getMediaDirectory can return null, and in that case nothing is created and the else branch
      // is taken.
      if (alarmMediaStorageDir != null && !alarmMediaStorageDir.exists()) {
         Log.d("RockClock:FileUtil", "creating alarm media cache directory: " + alarmMediaStorageDir);         
         alarmMediaStorageDir.mkdirs();
      } else {
         Log.d("RockClock:FileUtil", "existing alarm media cache directory: " + alarmMediaStorageDir);
      }
   }

   // HOMESCREEN
   // =============

   // homescreen facts have existing images
   // but we like them stored locally so we can quickly show them again
   // this is where we store them.
   public static String getHomescreenImagePath(String imageUrl, Context appContext) {	  
      // A URL with no usable extension gets no cache path, and callers receive null.
      String imageExtension = getFileExtension(imageUrl);
      if (StringUtils.isBlank(imageExtension)) {
         return null;
      }
	      
     
      // Example: a URL ending in "/a.jpg?w=2" gives the extension "jpg" and the file
      // homescreen/images/<hashCode>.jpg. hashCode can be negative, which gives names such as
      // "-123.jpg".
      String filePath = appContext
         .getApplicationContext().getFilesDir()
         .getAbsolutePath()
         + File.separator + 
         homescreenImagesDir
         +  File.separator + 
         imageUrl.hashCode() +
         "." + imageExtension;    

      return filePath;
   }

   /**
    * Deletes every file in the homescreen image directory whose name is not derived from
    * imageUrls, and returns 0.
    */
   public static int cleanHomescreenImageCache(List<String> imageUrls, Context appContext) {
	   
      final List<String> keptFileNames = new ArrayList<String> ();
      // clean old files
      String homescreenImageStorageDirName = appContext
         .getApplicationContext().getFilesDir()
         .getAbsolutePath()
         + File.separator +
         FileUtil.homescreenImagesDir;

      for (String imageUrl: imageUrls) {
         String extension = getFileExtension(imageUrl);
         if (!StringUtils.isBlank(extension)) {
            // This name must be built exactly as in getHomescreenImagePath, or an image still in
            // use would be deleted.
            String fileName = imageUrl.hashCode() + "." + extension;
            keptFileNames.add(fileName);
         }
      }      
      cleanDirectory(homescreenImageStorageDirName, keptFileNames, appContext);

      return 0;
   }

   // ALARM
   // ============

   // fact per alarm have existing images
   public static String getAlarmImagePath(String imageUrl, Context appContext) {
      String imageExtension = getFileExtension(imageUrl);
      if (StringUtils.isBlank(imageExtension)) {
         return null;
      }

      // Uses the same naming scheme as the homescreen path, but under alarm/images.
      String filePath = appContext
         .getApplicationContext().getFilesDir()
         .getAbsolutePath()
         + File.separator + 
         alarmImagesDir + 
         File.separator + 
         imageUrl.hashCode() +
         "." + imageExtension;

      return filePath;
   }



   // alarm media is held in external storage
   // 1: these methods return the absolute path
   // with reference to  external file storage
   public static String getAlarmMediaPath(String mediaUrl, Context appContext) {
      String mediaExtension = getFileExtension(mediaUrl);
      if (StringUtils.isBlank(mediaExtension)) {
         return null;
      }
      // Gives "" when no media directory exists, while a URL with no usable extension gives null.
      String filePath = "";
      
      File mediaDir = getMediaDirectory(appContext);
      if (mediaDir != null) {
         File mediaFile = new File(mediaDir, mediaUrl.hashCode() + "." + mediaExtension);
         filePath = mediaFile.getAbsolutePath();
      } 



      return filePath;
   }

   /**
    * Picks the directory as getMediaDirectory's first step does, without the external-cache
    * fallback, so a null directory means nothing is cleaned.
    */
   public static int cleanAlarmMediaCache(List<String> mediaUrls, Context appContext) {
	   
      File mediaDirectory = null;
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
         mediaDirectory = new File(Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), appContext.getPackageName());
      } else {
         mediaDirectory = appContext
            .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
      }

      String alarmMediaDirName = null;
      try {
	      if (mediaDirectory != null) {
	         // If getCanonicalPath throws, the exception is printed and the name stays null, which
	         // skips the cleaning below.
	         alarmMediaDirName = mediaDirectory.getCanonicalPath();
	      }
      } catch (Exception e) {
     	  e.printStackTrace();
      }

      final List<String> keptFileNames = new ArrayList<String> ();
      // clean old files      
      for (String mediaUrl: mediaUrls) {
         String extension = getFileExtension(mediaUrl);
         if (extension != null) {
            String fileName = mediaUrl.hashCode() + "." + extension;
            keptFileNames.add(fileName);
         } else {
            Log.d("RockClock:FileUtil", "this file has no extension");
         }
      }      
      
      if (alarmMediaDirName != null) {
    	  cleanDirectory(alarmMediaDirName, keptFileNames, appContext);
      }

      return 0;
   }


   // this gets called by the homescreen cleaner with the homescreen fact list
   // and by the alarm media cleaner with the alarm media list
   // basically they provide us with the urls to keep in tact
   // and we clean out whatever else is in the base dir
   private static int cleanDirectory(String baseDirName, List<String> keptFileNames, Context appContext) {
      // Deletes each entry in baseDir whose name is not in keptFileNames, matching exact file
      // names. Example: kept ["123.mp3"] with files 123.mp3 and 456.mp3 deletes only 456.mp3.
      File baseDir = new File(baseDirName);
      if (!baseDir.isDirectory()) {
         Log.d("RockClock:FileUtil", "This was not a directory, can't clean");
      } else {
         Log.d("RockClock:FileUtil", "directory files size is: " + baseDir.listFiles().length);
      }
      // listFiles gives null for a missing or unreadable directory, so the check makes that case
      // delete nothing.
      File[] oldFiles = baseDir.listFiles();
      if (oldFiles != null && oldFiles.length > 0) {
         for (int idxFile = 0; idxFile < oldFiles.length; idxFile++) {
            File possibleOldFile = oldFiles[idxFile];
            if (!keptFileNames.contains(possibleOldFile.getName())) {
               possibleOldFile.delete();
            }
         }
      }
      Log.d("RockClock:FileUtil", "called clean for thsi base dir:" + baseDirName + "mediaurls count: " + keptFileNames);

      return 0;
   }

   /**
    * Strips any query string, then takes the text after the last dot, and rejects results longer
    * than four characters. Example: "song.mp3?x=1" gives "mp3". A dot-free "path/file" comes back
    * whole, which is nine characters, so it becomes null.
    */
   private static String getFileExtension(String filename) {
      String extension = null;

      if (!StringUtils.isBlank(filename)) {	         
    	 // strip query params
         int indexParams = filename.indexOf("?");
         // Removing the query first keeps a dot inside a parameter value from being read as the
         // extension.
         if (indexParams > -1) {
            filename = filename.substring(0, indexParams);
         }

         extension = filename.substring(
            filename.lastIndexOf(".") + 1,
            filename.length());

         if (extension.length() > 4) {
            Log.d("RockClock:FileUtil", "invalid extension.  too long: " + extension);
            extension = null;
         }
      }

      return extension;
   }


   /**
    * This returns the file only after an HTTP 200 and a full copy. In every other case it deletes
    * the destination and returns null. Only the connect timeout of 5 s is set.
    */
   public static File downloadFile(URL url, String destinationPath, Context context) {
      // success starts true and is cleared by a non-200 code or by any exception, and it alone
      // decides between returning the file and deleting it.
      boolean success = true;

      HttpURLConnection urlConnection = null;
      InputStream inputStream = null;
      OutputStream output = null;

      try {
         urlConnection = (HttpURLConnection) url.openConnection();
         urlConnection.setConnectTimeout(5000);
         urlConnection.connect();

         int responseCode = urlConnection.getResponseCode();
         if (responseCode != HttpURLConnection.HTTP_OK) {
        	// only treat ok as right - non-ok codes can be errors or redirects
        	Log.d("RockClock:FileUtil", "didn't get 200 response code for url: " + url); 
            success = false;
         } else {
        	Log.d("RockClock:FileUtil", "got ok response from server for url: " + url); 
         }
         if (!success) {
        	Log.d("RockClock:FileUtil", "didn't get right code.  not successful");  
         } else {
            Log.d("RockClock:FileUtil", "file length is: " + urlConnection.getContentLength());
            inputStream = urlConnection.getInputStream();
            // read write pieces
            output = new FileOutputStream(destinationPath);

            // Copies in 4 KB chunks, writing only count bytes each time, because the last read is
            // usually shorter than the buffer.
            byte data[] = new byte[4096];
            int count;
            while ((count = inputStream.read(data)) != -1) {
               output.write(data, 0, count);
            }            
         }
      } catch (Exception e) {
         e.printStackTrace();
         success = false;
      } finally {
         try {
            if (output != null)
               output.close();
            if (inputStream != null)
               inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The disconnect runs outside the inner try, so it still happens when closing a stream
        // throws.
        if( urlConnection != null )
           urlConnection.disconnect();
         
       }

      if (!success) {
         // A part written before a failure would later count as cached.
         new File(destinationPath).delete();
         return null;
      }


      return new File(destinationPath);
   }

   public static Uri getResourceUri(int resourceId) { 
      // Addresses a resource in this package by its numeric id.
      return Uri.parse("android.resource://com.raltebex.rockclock/" + resourceId);
   }
   
   /**
    * Both directory creation and alarm media naming use this method, so the two agree on the
    * location.
    */
   public static File getMediaDirectory(Context context) {
      File mediaDirectory = null;
      // API 18 and below uses the app's own folder inside the public Downloads folder. Later
      // versions use the app's own external Downloads folder, which may be null, so the external
      // cache is tried next, and the result can still be null.
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
         mediaDirectory = new File(Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), context.getPackageName());
      } else {
         mediaDirectory = context
            .getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
      }

      if (mediaDirectory == null) {
         mediaDirectory = context.getExternalCacheDir();
      }

      return mediaDirectory;
   }

}
