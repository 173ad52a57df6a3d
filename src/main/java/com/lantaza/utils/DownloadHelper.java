/*
 * Runs a download on the shared executor in SingleTon, off the UI thread, and copies the response
 * into a file. Progress and the result reach the Listener through AsyncTask's UI-thread callbacks.
 * A successful file is opened in a viewer before onFinish is called. Any exception ends the task
 * with a null result.
 */
package com.lantaza.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lantaza.R;
import com.lantaza.SingleTon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads a URL into a folder (file named after the URL's last segment) and opens the file in a
 * PDF viewer.
 */
public class DownloadHelper {

    public interface Listener {
        void onProgress(int percent);

        /** The saved file, or null when the download failed. */
        void onFinish(File file);
    }

    /**
     * Used to start the viewer activity and to show the toast when no viewer is found.
     */
    private Activity activity;

    public DownloadHelper(Activity activity) {
        this.activity = activity;
    }

    public void download(final String url, final String carpet, final Listener listener) {
        new AsyncTask<Void, Integer, File>() {
            @Override
            protected File doInBackground(Void... params) {
                try {
                    File dir = new File(carpet);
                    // The result of mkdirs is ignored. If the folder cannot be made, opening the
                    // output file throws and the download reports null.
                    dir.mkdirs();
                    // The name comes from the last path segment without the query. For example,
                    // ".../docs/guia.pdf?x=1" gives "guia.pdf", and an existing file with that
                    // name is overwritten.
                    File file = new File(dir, Uri.parse(url).getLastPathSegment());
                    URLConnection conn = new URL(url).openConnection();
                    // This is -1 when the server sends no length, and then no progress is
                    // reported.
                    int length = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] data = new byte[8192];
                    long total = 0;
                    int count;
                    while ((count = in.read(data)) != -1) {
                        out.write(data, 0, count);
                        total += count;
                        // total is a long so that total * 100 cannot overflow on large files. For
                        // example, 4096 bytes out of 16384 gives 25.
                        if (length > 0) publishProgress((int) (total * 100 / length));
                    }
                    out.close();
                    in.close();
                    return file;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                listener.onProgress(values[0]);
            }

            @Override
            protected void onPostExecute(File file) {
                // The viewer is started before the listener hears of the result.
                if (file != null) openFile(file);
                listener.onFinish(file);
            }
        }.executeOnExecutor(SingleTon.getsExecutor());
    }

    private void openFile(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // The file is shared as a file URI and always marked as PDF, whatever the file actually
        // holds.
        intent.setDataAndType(Uri.fromFile(file), "application/pdf");
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            // No viewer, or file:// URIs refused by the system.
            Toast.makeText(activity, activity.getString(R.string.msg_suggest_install_pdf), Toast.LENGTH_LONG).show();
        }
    }
}
