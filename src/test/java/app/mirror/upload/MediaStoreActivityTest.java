package app.mirror.upload;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.brinetix.tvmirrorclient.httpfiles.MediaStoreActivity;
import com.brinetix.tvmirrorclient.httpfiles.fragment.FolderDataFragment;

import app.host.MediaProvider;
import app.host.Wait;
import app.mirror.ui.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaStoreActivityTest {

    @Test
    public void listsImagesAndDocumentsOverFiveKb() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        MediaProvider.add("photo.png", "image/png", new byte[300]);
        MediaProvider.add("big.pdf", "application/pdf", new byte[6000]);
        MediaProvider.add("small.pdf", "application/pdf", new byte[4000]);

        MediaStoreActivity activity = Robolectric.buildActivity(MediaStoreActivity.class).setup().get();
        Wait.until("the lists", () -> activity.vpFile.getAdapter() != null);
        assertEquals(Arrays.asList("photo.png"), rowNames(activity, 0));
        activity.tlFile.getTabAt(4).select();
        assertEquals(Arrays.asList("big.pdf"), rowNames(activity, 4));
    }

    private static List<String> rowNames(MediaStoreActivity activity, int tab) {
        // Idling 100 ms of main-looper time lets posted loads and the RecyclerView layout finish
        // before the rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = ((FolderDataFragment) activity.fragments.get(tab)).recyclerView;
        List<String> names = new ArrayList<>();
        // getChildCount counts only the child views laid out, so the names are those of the rows
        // on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_content)).getText().toString());
        }
        return names;
    }
}
