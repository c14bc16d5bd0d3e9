package com.zhy.http.okhttp.callback;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in for the com.zhy okhttputils library (see OkHttpUtils): saves a response body as
 * destFileDir/destFileName. Every callback runs on the main thread; on an error no file is left.
 */
public abstract class FileCallBack {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    public abstract void onResponse(File response, int id);

    public abstract void onError(Call call, Exception e, int id);

    /** progress runs from 0 to 1; total is the Content-Length. */
    public void inProgress(float progress, long total, int id) {
    }

    /** Streams the body to the file, reporting progress when the length is known. */
    public File saveFile(Response response, final int id) throws IOException {
        File dir = new File(destFileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, destFileName);
        ResponseBody body = response.body();
        final long total = body.contentLength();
        InputStream in = body.byteStream();
        FileOutputStream out = null;
        boolean saved = false;
        try {
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long sum = 0;
            int lastPercent = -1;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                sum += len;
                // Progress is posted only when the Content-Length is known and the whole percent
                // changes, so there are at most 101 posts; the library posts after every read.
                if (total > 0) {
                    final float progress = sum * 1.0f / total;
                    int percent = (int) (progress * 100);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                inProgress(progress, total, id);
                            }
                        });
                    }
                }
            }
            out.flush();
            saved = true;
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
            if (!saved) {
                // The library leaves a partly written file on failure; this one deletes it.
                file.delete();
            }
        }
        return file;
    }

    public void postResponse(final File file, final int id) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onResponse(file, id);
            }
        });
    }

    public void postError(final Call call, final Exception e, final int id) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onError(call, e, id);
            }
        });
    }
}
