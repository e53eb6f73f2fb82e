/*
 * Lists the device's images and its Word, Excel, PowerPoint and PDF files, and returns the file
 * the user picks to the calling activity. onCreate shows a waiting dialog and starts a
 * MediaStoreLoadThread. loadFileInfo fills the five lists and then sends message 1 to tvcHandler.
 * initTabs builds one tab per list and dismisses the dialog. A pick travels from the adapter
 * through FolderDataFragment to onFileSelected, which sets the result and finishes the activity.
 */
package com.brinetix.tvmirrorclient.httpfiles;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.brinetix.tvmirrorclient.httpfiles.adapter.PublicTabViewPagerAdapter;
import com.brinetix.tvmirrorclient.httpfiles.fragment.FolderDataFragment;
import com.brinetix.tvmirrorclient.httpfiles.model.FileInfo;

import app.mirror.ui.R;
import app.mirror.upload.MediaStoreHandler;
import app.mirror.upload.MediaStoreLoadThread;
import app.mirror.ui.upload.TabSelectListener;
import app.mirror.ui.upload.filter.FileInfoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreActivity extends AppCompatActivity
    implements FolderDataFragment.FileSelectListener {
    public TabLayout tlFile;
    public ViewPager vpFile;

    public List<String> tabTitles = new ArrayList<>();
    public List<Fragment> fragments = new ArrayList<>();

    public ProgressDialog pdWaiting;

    /**
     * Each list only grows, filled by queryImages or loadFileInfoByType. setupTabs puts each one
     * into a fragment's arguments, so the lists should be complete before the tabs are built.
     */
    public ArrayList<FileInfo> imageFiles = new ArrayList<>();
    public ArrayList<FileInfo> wordFiles = new ArrayList<>();
    public ArrayList<FileInfo> xlsFiles = new ArrayList<>();
    public ArrayList<FileInfo> pptFiles = new ArrayList<>();
    public ArrayList<FileInfo> pdfFiles = new ArrayList<>();

    /**
     * The handler gets this activity. Message 1 is the one loadFileInfo sends when loading ends
     * and the one onDestroy removes.
     */
    public Handler tvcHandler = new MediaStoreHandler(this);

    /**
     * setupTabs uses vpFile, tlFile and pdWaiting, which are only assigned in onCreate, so this
     * must not run before onCreate.
     */
    public static void initTabs(MediaStoreActivity activity) {
        activity.setupTabs();
    }

    public static ViewPager getViewPager(MediaStoreActivity activity)
    {
        return activity.vpFile;
    }
    /**
     * Titles and fragments are added in the same order, so pager position i shows title i over the
     * list for that type, for example position 2 is "xls" over xlsFiles.
     */
    private void setupTabs() {
        // New lists are made here so that a repeated call does not add a second set of five tabs.
        tabTitles = new ArrayList<>();
        fragments = new ArrayList<>();
        tabTitles.add("image");
        tabTitles.add("word");
        tabTitles.add("xls");
        tabTitles.add("ppt");
        tabTitles.add("pdf");

        // Fragment
        FolderDataFragment imageFragment = new FolderDataFragment();
        Bundle imageBundle = new Bundle();
        imageBundle.putParcelableArrayList("file_data", imageFiles);
        // Only the image tab sets this to true, which makes the adapter load each picture as its
        // thumbnail instead of a type icon.
        imageBundle.putBoolean("is_image", true);
        imageFragment.setArguments(imageBundle);
        imageFragment.setListener(this);
        fragments.add(imageFragment);

        FolderDataFragment docFragment = new FolderDataFragment();
        Bundle docBundle = new Bundle();
        docBundle.putParcelableArrayList("file_data", wordFiles);
        docBundle.putBoolean("is_image", false);
        docFragment.setArguments(docBundle);
        docFragment.setListener(this);
        fragments.add(docFragment);

        FolderDataFragment xlsFragment = new FolderDataFragment();
        Bundle xlsBundle = new Bundle();
        xlsBundle.putParcelableArrayList("file_data", xlsFiles);
        xlsBundle.putBoolean("is_image", false);
        xlsFragment.setArguments(xlsBundle);
        xlsFragment.setListener(this);
        fragments.add(xlsFragment);

        FolderDataFragment pptFragment = new FolderDataFragment();
        Bundle pptBundle = new Bundle();
        pptBundle.putParcelableArrayList("file_data", pptFiles);
        pptBundle.putBoolean("is_image", false);
        pptFragment.setArguments(pptBundle);
        pptFragment.setListener(this);
        fragments.add(pptFragment);

        FolderDataFragment pdfFragment = new FolderDataFragment();
        Bundle pdfBundle = new Bundle();
        pdfBundle.putParcelableArrayList("file_data", pdfFiles);
        pdfBundle.putBoolean("is_image", false);
        pdfFragment.setArguments(pdfBundle);
        pdfFragment.setListener(this);
        fragments.add(pdfFragment);

        FragmentManager fm = this.getSupportFragmentManager();
        PublicTabViewPagerAdapter fileFragAdapter = new PublicTabViewPagerAdapter(fm, fragments, tabTitles);
        vpFile.setAdapter(fileFragAdapter);
        tlFile.setupWithViewPager(vpFile);
        tlFile.addOnTabSelectedListener(new TabSelectListener(MediaStoreActivity.this));
        // Building the tabs is the point where loading counts as finished, so the dialog opened in
        // onCreate is closed here.
        pdWaiting.dismiss();
    }

    /**
     * The steps run in order: images, then types 1 to 4, and only then the "done" message. Each
     * call appends to the lists, so calling it twice lists every file twice.
     */
    public void loadFileInfo() {
        queryImages();
        loadFileInfoByType(1);
        loadFileInfoByType(2);
        loadFileInfoByType(3);
        loadFileInfoByType(4);
        tvcHandler.sendEmptyMessage(1);
    }

    /**
     * Results come newest-modified first. Only the DATA path is read, and images are not
     * size-filtered the way documents are.
     */
    public void queryImages() {
        String[] projections = new String[3];
        projections[0] = MediaStore.Images.Media._ID;
        projections[1] = MediaStore.Images.Media.DATA;
        projections[2] = MediaStore.Images.Media.DISPLAY_NAME;
        Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projections, null, null, MediaStore.Images.Media.DATE_MODIFIED + "  desc");
        while (cur.moveToNext()) {
            String path = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DATA));
            File file = new File(path);
            FileInfo fileInfo = FileInfoUtils.fromFile(file);
            imageFiles.add(fileInfo);
        }
        cur.close();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, otherwise the request throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tvc_activity_folder);
        tlFile = (TabLayout) findViewById(R.id.tl_file);
        vpFile = (ViewPager) findViewById(R.id.vp_file);

        pdWaiting = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        pdWaiting.setMessage(getResources().getString(R.string.tvc_file_info_loading));
        // The user cannot dismiss the dialog by tapping outside it, so the screen stays blocked
        // until setupTabs runs.
        pdWaiting.setCanceledOnTouchOutside(false);
        pdWaiting.show();

        new MediaStoreLoadThread(MediaStoreActivity.this).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending tab-building message so it is not handled after the activity is gone,
        // and the waiting dialog with it.
        tvcHandler.removeMessages(1);
        pdWaiting.dismiss();
    }

    @Override
    public void onFileSelected(String fileName, String filePath, long fileSize) {
        sendResult(fileName, filePath, fileSize);
    }

    /**
     * Type 1 is word, 2 is xls, 3 is ppt and 4 is pdf. Any other value adds nothing, because the
     * second switch has no list for it and drops every row.
     */
    public void loadFileInfoByType(int type) {
        String selectionStr;
        String[] colums;

        colums = new String[]{
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.DATA
        };

        //过滤条件的具体内容
        switch (type) {
            // 文字
            case 1: {
                // The match is on the path suffix. SQLite LIKE ignores ASCII case, so
                // "/sdcard/Report.DOCX" matches too.
                selectionStr = "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%.doc'" + " or " + MediaStore.Files.FileColumns.DATA + " LIKE '%.docx')";
            }
            break;
            // xls
            case 2: {
                selectionStr = "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%.xls'" + " or " + MediaStore.Files.FileColumns.DATA + " LIKE '%.xlsx')";
            }
            break;
            // ppt
            case 3: {
                selectionStr = "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%.ppt'" + " or " + MediaStore.Files.FileColumns.DATA + " LIKE '%.pptx')";
            }
            break;
            // pdf
            case 4: {
                selectionStr = "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%.pdf')";
            }
            break;
            default:
            case 5: {
                selectionStr = "";
            }
            break;
        }

        //查询的URL
        Uri tableUri = MediaStore.Files.getContentUri("external");
        Cursor cursor;
        // No sort order is given, so files appear in the order the provider returns them.
        cursor = getContentResolver().query(tableUri,
                colums,  //要返回的列
                selectionStr,
                null,
                null);  //排序

        // The column index is looked up once, before the loop, rather than once per row.
        int dataIdx = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
        while (cursor.moveToNext()) {
            String path = cursor.getString(dataIdx);
            File file = new File(path);
            FileInfo fileInfo = FileInfoUtils.fromFile(file);
            // Only files larger than 5 KB and at most 40 MB are listed
            if (fileInfo.getSize() <= 5120L || fileInfo.getSize() > 41943040L) {
                continue;
            }
            switch (type) {
                // word
                case 1: {
                    wordFiles.add(fileInfo);
                }
                break;
                // xls
                case 2: {
                    xlsFiles.add(fileInfo);
                }
                break;
                // ppt
                case 3: {
                    pptFiles.add(fileInfo);
                }
                break;
                // pdf
                case 4: {
                    pdfFiles.add(fileInfo);
                }
                break;
                default: break;
            }
        }
        cursor.close();
    }

    /**
     * These extra keys are what the caller reads. finish() right after setResult ends the picker,
     * so at most one file is returned.
     */
    private void sendResult(String fileName, String filePath, long fileSize) {
        Intent intent = new Intent();
        intent.putExtra("Type", "webuploadfile");
        intent.putExtra("FileName", fileName);
        intent.putExtra("FilePath", filePath);
        intent.putExtra("FileSize", fileSize);
        setResult(RESULT_OK, intent);
        finish();
    }

}
