/*
 * Downloads a data file over HTTP in the background and hands it to SocDatabase.importData for the
 * given release. A partial wake lock is held from onPreExecute until the task finishes or is
 * cancelled. The body is streamed into a private temporary file, and percentage progress is
 * reported through the optional ProgressListener. The integer result then goes to the
 * ResultListener. The temporary file is removed whatever the outcome.
 */
package com.dalvarel.socl.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.crashlytics.android.Crashlytics;
import com.dalvarel.socl.ads.SocDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadTask extends AsyncTask<Void, Integer, Integer> {
    private final String tag = DownloadTask.class.getSimpleName();

    private URL url;
    private int release;
    private Context context;
    /**
     * Acquired in onPreExecute. It is released in onPostExecute on completion, or in onCancelled
     * on cancellation, so exactly one of the two paths releases it.
     */
    private PowerManager.WakeLock wakeLock;

    public interface ResultListener {
        void onResult(Integer result);
    }

    private ResultListener resultListener = null;

    @Override
    protected Integer doInBackground(Void... params) {
        return downloadDatabase();
    }

    @Override
    protected void onPostExecute(Integer result) {
        wakeLock.release();
        resultListener.onResult(result);
    }

    public interface ProgressListener {
        void onProgress(Integer... progress);
    }

    private ProgressListener progressListener = null;

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        if (progressListener != null)
            progressListener.onProgress(progress);
    }

    public DownloadTask(URL url, int release, Context context, ResultListener resultListener, ProgressListener progressListener) {
        super();
        this.url = url;
        this.release = release;
        this.context = context;
        this.resultListener = resultListener;
        this.progressListener = progressListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        wakeLock.acquire();
    }

    /**
     * Result codes: -4 for an unsuccessful response, a missing body or a socket timeout; -5 for
     * any other exception, which is also logged; 1 when cancelled. Otherwise the value returned by
     * importData is used. Early returns inside try still run the finally block.
     */
    private Integer downloadDatabase() {
        long lenghtOfFile;
        FileOutputStream output = null;

        Integer result = 0;

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(this.url)
                .build();
        ResponseBody responseBody = null;
        InputStream is = null;
        try {
            Response response = client.newCall(request).execute();
            responseBody = response.body();

            if (!response.isSuccessful() || responseBody == null) {
                return -4;
            }

            lenghtOfFile = responseBody.contentLength();

            is = responseBody.source().inputStream();

            // The import runs inside the try, so it runs while the file still exists. The finally
            // block deletes it afterwards.
            output = context.openFileOutput("tmp_dl", Context.MODE_PRIVATE);

            byte[] data = new byte[16384];
            long total = 0;
            int count;
            while ((count = is.read(data)) != -1) {
                if (isCancelled()) {
                    is.close();
                    return 1;
                }
                total += count;
                // contentLength() is -1 when the server sends no length, so no intermediate
                // progress is published then. Example: 8192 of 32768 bytes gives 8192*100/32768 =
                // 25.
                if (lenghtOfFile > 0) // only if total length is known
                    publishProgress((int) (total * 100 / lenghtOfFile));
                output.write(data, 0, count);
            }
            publishProgress(100); // set progress bar to 100%
            // Checks again after the loop, so a cancel that arrives during the last read skips the
            // import.
            if (isCancelled()) {
                return 1;
            }

            result = SocDatabase.importData(false, this.release, context);

        } catch (SocketTimeoutException e) {
            result = -4;
        } catch (Exception e) {
            Crashlytics.logException(e);
            result = -5;
        } finally {
            try {
                if (output != null) output.close();
                if (is != null) is.close();
            } catch (IOException ignored) {
            }
            if (responseBody != null) {
                responseBody.close();
            }
            // Builds the same path that openFileOutput used for "tmp_dl" in the app's files
            // directory.
            File file = new File(context.getFilesDir() + "/tmp_dl");
            if (file.exists()) file.delete();
        }

        return result;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        wakeLock.release();
    }
}
