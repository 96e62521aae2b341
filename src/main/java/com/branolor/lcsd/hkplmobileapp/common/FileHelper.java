/*
 * Stores and reads small strings and binary streams as private files in the app's internal
 * storage. Text passed to writeCache and text returned by readCache get the same cleanup of tabs,
 * newlines and outer whitespace, so a stored value reads back unchanged. readCache has one
 * overload for an Activity and one for any Context, and only the Activity one skips two file
 * names. The streams live in fields rather than locals, so one instance should not run two
 * operations at the same time. Errors are printed or logged rather than thrown, and an IOException
 * other than file-not-found during a write deletes the file.
 */
package com.branolor.lcsd.hkplmobileapp.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileHelper {

    // Class for File IO Operation (Write, Read, Delete)

    private FileOutputStream fos;
    private FileInputStream fis;
    private SharedPreferencesHelper mPrefsHelper;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    /**
     * Tabs and newlines are stripped and the text trimmed before writing, the same cleanup
     * readCache applies, so a value read back matches the stored one. Failures are only printed;
     * a file left part-written is removed.
     */
    public void writeCache(Activity activity, String sFilename, String sBody)
    {
        sBody = sBody.replace("\t","");
        sBody = sBody.replace("\n","");
        sBody = sBody.trim();
        try {
            // MODE_PRIVATE without MODE_APPEND replaces any earlier content. getBytes uses the
            // platform default charset, the same one readCache uses to decode.
            fos = activity.openFileOutput(sFilename, Activity.MODE_PRIVATE);
            fos.write(sBody.getBytes());

            // The finally block closes the stream again; a second close on a FileOutputStream does
            // nothing.
            fos.close();
        }
        catch (FileNotFoundException ex)
        {
            ex.printStackTrace();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            activity.deleteFile(sFilename);
        }
        finally
        {
            try
            {
                if (fos != null)
                    fos.close();
            }
            catch (IOException e) { e.printStackTrace(); };
        }
    }

    public String readCache(Activity activity, String strFilename) {

        // These two names never reach the file system through this overload, which always returns
        // an empty string for them; the Context overload below reads them normally.
        if(strFilename.equals("httpID")) return "";
        if(strFilename.equals("httpPwd")) return "";

        String line = "";
        try
        {
            fis = activity.openFileInput(strFilename);
            // The buffer is sized from available(). A result of zero leaves the text empty without
            // any read.
            int length = fis.available();
            byte [] buffer = new byte[length];
            if (length > 0) {
                while (fis.read(buffer) != -1) {
                }
                String tmp = "";
                tmp = tmp + new String(buffer);
                line = tmp;
            }
            else  line = "";


        } catch (FileNotFoundException ex) {
            // A missing file is not an error for callers: line keeps its initial empty value and
            // the method returns "".
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally
        {
            try
            {
                if (fis != null)
                    fis.close();
            } catch (IOException ex)
            {
                ex.printStackTrace();
            }
        }
        // Same cleanup as writeCache, so a file written by it compares equal to the value that was
        // stored.
        line = line.replace("\t", "");
        line = line.replace("\n", "");
        return line.trim();
    }
    
    /**
     * Same steps as the Activity overload, but takes any Context and has no special file names.
     */
    public String readCache(Context context, String strFilename) {

        String line = "";
        try
        {
            fis = context.openFileInput(strFilename);
            int length = fis.available();
            byte [] buffer = new byte[length];
            if (length > 0) {
                while (fis.read(buffer) != -1) {
                }
                String tmp = "";
                tmp = tmp + new String(buffer);
                line = tmp;
            }
            else  line = "";


        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally
        {
            try
            {
                if (fis != null)
                    fis.close();
            } catch (IOException ex)
            {
                ex.printStackTrace();
            }
        }
        line = line.replace("\t", "");
        line = line.replace("\n", "");
        return line.trim();
    }

    public boolean removeCache(Activity activity, String filename)
    {
        // Returns true only if a file with that name existed and was removed.
        return activity.deleteFile(filename);
    }


    public void writeBinaryToFile(Activity activity, String sFilename, InputStream inputStream) {

        try {
            // Copies in 1024-byte chunks until read returns -1, writing only readCount bytes each
            // time so a short last chunk adds no stale bytes. The caller's inputStream is not
            // closed here.
            byte[] buffer = new byte[1024];
            fos = activity.openFileOutput(sFilename, Activity.MODE_PRIVATE);
            while (true) {
                int readCount = inputStream.read(buffer);
                if (readCount == -1) {
                    break;
                }
                fos.write(buffer, 0, readCount);
            }

        }
        catch (FileNotFoundException ex)
        {
            Log.e(activity.getClass().getSimpleName(), "File not Found", ex);
        }
        catch (IOException ex)
        {
            Log.e(activity.getClass().getSimpleName(), "IOException", ex);
            activity.deleteFile(sFilename);
        }

        finally
        {
            try
            {
                if (fos != null)
                    fos.close();
            }
            catch (IOException e) { e.printStackTrace(); };
        }

    }
}
