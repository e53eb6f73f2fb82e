package okhttputil;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttputil.callback.OkhttpCallback;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Stand-in (stubs/) for the OkHttp upload helper OkhttpUtil, which no registry serves: posts a file
 * and form fields as multipart/form-data with the served OkHttp, and reports progress, the
 * response or the failure to the callback on the main thread.
 */
public class OkhttpUtil {
    static final OkHttpClient client = new OkHttpClient();

    public static void post(String url, File file, String fieldName, String mimeType,
            Map<String, String> params, final OkhttpCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> p : params.entrySet()) {
            body.addFormDataPart(p.getKey(), p.getValue());
        }
        body.addFormDataPart(fieldName, file.getName(),
                new ProgressBody(MediaType.parse(mimeType), file, callback, main));
        Request request = new Request.Builder().url(url).post(body.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                main.post(() -> callback.onFailure(call, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    final String text = response.body().string();
                    if (response.isSuccessful()) {
                        main.post(() -> callback.onResponse(text));
                    } else {
                        onFailure(call, new IOException("HTTP " + response.code() + " " + text));
                    }
                } catch (IOException e) {
                    onFailure(call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    /** The file's bytes, reporting the fraction written after each chunk. */
    static class ProgressBody extends RequestBody {
        final MediaType type;
        final File file;
        final OkhttpCallback callback;
        final Handler main;

        ProgressBody(MediaType type, File file, OkhttpCallback callback, Handler main) {
            this.type = type;
            this.file = file;
            this.callback = callback;
            this.main = main;
        }

        @Override
        public MediaType contentType() {
            return type;
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = file.length();
            long sent = 0;
            Buffer chunk = new Buffer();
            try (Source source = Okio.source(file)) {
                for (long n; (n = source.read(chunk, 8192)) != -1; ) {
                    sink.write(chunk, n);
                    sent += n;
                    final float fraction = (float) sent / total;
                    main.post(() -> callback.onProgress(fraction, total));
                }
            }
        }
    }
}
