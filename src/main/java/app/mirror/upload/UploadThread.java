/*
 * Uploads a file to an HTTP URL while showing a horizontal ProgressDialog. The constructor creates
 * and shows the dialog, so the thread object must be built on the UI thread. run calls
 * startUpload, which hands the file to OkhttpUtil together with an UploadCallback; that callback
 * moves the dialog's bar and dismisses it. uploadFile is a separate blocking multipart upload that
 * uses a Base64-encoded file name, and run does not call it.
 */
package app.mirror.upload;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Base64;

import app.mirror.ui.R;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttputil.OkhttpUtil;

public class UploadThread extends Thread {
    public static String tag = "HttpThread_UpLoad";

    public static String defaultTag;
    public String uploadUrl;
    public String filePath;
    public Context context;

    /**
     * Assigned in the constructor, so it is set before any callback can read it.
     */
    public ProgressDialog progressDialog;

    public static ProgressDialog getProgressDialog(UploadThread thd) {
        return thd.progressDialog;
    }

    public UploadThread(Context context, String uploadUrl, String filePath) {
        this.uploadUrl = uploadUrl;
        this.filePath = filePath;
        this.context = context;
        showProgressDialog();
    }

    private void showProgressDialog() {
        progressDialog =new ProgressDialog(this.context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(context.getResources().getString(R.string.tvc_file_uploading));
        // A max of 100 lets UploadCallback turn its progress fraction into a percentage.
        progressDialog.setMax(100);
        // Outside taps can't close the dialog, so it stays until the callback dismisses it; the
        // back key can still cancel it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public void uploadFile() {
        String p = this.filePath;
        // Keeps only the last path segment, so "/sdcard/a/b.apk" becomes "b.apk"; with no slash,
        // lastIndexOf returns -1 and the whole string is kept.
        p = p.substring(p.lastIndexOf("/")+1, p.length());
        // The name is Base64-encoded, URL-safe, with no padding or line breaks, and prefixed with
        // _BG; the result becomes the multipart filename.
        String b64 = Base64.encodeToString(p.getBytes(), Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
        p = "_BG" + b64;

        File file = new File(this.filePath);

        final OkHttpClient client = new OkHttpClient();

        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("autoInstall","true")
                .addFormDataPart("useSystem","false")
                .addFormDataPart("file", p,
                        RequestBody.create(MediaType.parse("file/*"), file))
                .build();
        Request request = new Request.Builder()
                .url(uploadUrl)
                .post(requestBody)
                .build();
        Response response = null;
        try {
            // Blocking call; must not run on the main thread. Reading the body closes the response.
            response = client.newCall(request).execute();
            if (response.code() == 200) {
                System.out.println("" + response.body().string());
            } else {
                System.out.println("code=" + response.code());
                response.close();
            }
        } catch (IOException e) {
            // Failures are only printed; the caller gets no signal, and the progress dialog is not
            // dismissed on this path.
            e.printStackTrace();
        }
    }

    @Override
    public void run () {
        // run uses the OkhttpUtil path, not the blocking uploadFile.
        startUpload();
        super.run();
    }

    public static String normalizeUtf8(String name){
        String utf8 = null;
        try {
            // Encoding to UTF-8 and decoding back returns an equal string for well-formed input,
            // while unpaired surrogates turn into '?'. The result is null only if UTF-8 is
            // unsupported.
            utf8 = new String(name.getBytes("UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return utf8;
    }
    public void startUpload(){

        File file = new File(filePath);
        HashMap<String,String> params = new HashMap<>();
        params.put("autoInstall","true");
        OkhttpUtil.post(uploadUrl, file,"file", "image/*", params,new UploadCallback(this));
    }
}
