package app.mirror.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.brinetix.tvmirrorclient.httpfiles.MediaStoreActivity;
import com.brinetix.tvmirrorclient.httpfiles.fragment.FolderDataFragment;

import app.host.MediaProvider;
import app.host.Wait;
import app.mirror.ui.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaStoreActivityTest {

    @Test
    public void listsImagesAndDocumentsOverFiveKbAndReturnsTheTappedFile() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        add("photo.png", "image/png", 300);
        String pdf = add("big.pdf", "application/pdf", 6000);
        add("small.pdf", "application/pdf", 4000);

        MediaStoreActivity activity = Robolectric.buildActivity(MediaStoreActivity.class).setup().get();
        Wait.until("the lists", () -> activity.vpFile.getAdapter() != null);
        assertEquals(Arrays.asList("photo.png"), rowNames(activity, 0));
        activity.tlFile.getTabAt(4).select();
        assertEquals(Arrays.asList("big.pdf"), rowNames(activity, 4));

        pdfList(activity).getChildAt(0).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("webuploadfile", result.getStringExtra("Type"));
        assertEquals("big.pdf", result.getStringExtra("FileName"));
        assertEquals(pdf, result.getStringExtra("FilePath"));
        assertEquals(6000L, result.getLongExtra("FileSize", 0));
        assertTrue(activity.isFinishing());
    }

    private static RecyclerView pdfList(MediaStoreActivity activity) {
        return ((FolderDataFragment) activity.fragments.get(4)).recyclerView;
    }

    private static List<String> rowNames(MediaStoreActivity activity, int tab) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = ((FolderDataFragment) activity.fragments.get(tab)).recyclerView;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_content)).getText().toString());
        }
        return names;
    }

    /** Writes a file of that size and adds its MediaStore row; returns its path. */
    private static String add(String name, String mime, int size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), new byte[size]);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Files.getContentUri("external"), values);
        return file.getPath();
    }
}
