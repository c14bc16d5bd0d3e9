package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the com.zhy okhttputils library (see OkHttpUtils): runs one request in the
 * background and reports to the callback on the main thread.
 */
public class RequestCall {
    private final Request request;
    /**
     * Always 0 here; in the library the id comes from the builder's id() and is passed to every
     * callback.
     */
    private final int id = 0;
    private Call call;

    public RequestCall(Request request) {
        this.request = request;
    }

    public void execute(final FileCallBack callback) {
        call = OkHttpUtils.getClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.postError(call, e, id);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        callback.postError(call, new IOException("HTTP " + response.code()), id);
                        return;
                    }
                    callback.postResponse(callback.saveFile(response, id), id);
                } catch (IOException e) {
                    callback.postError(call, e, id);
                } finally {
                    response.close();
                }
            }
        });
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
