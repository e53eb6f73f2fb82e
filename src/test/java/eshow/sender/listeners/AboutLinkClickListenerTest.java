package eshow.sender.listeners;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.brinetix.sender.AboutActivity;
import com.example.MR.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.host.Wait;
import cn.talvezo.updatefun.module.DownloadThread;
import cn.talvezo.updatefun.view.DownLoadDialog;
import cn.talvezo.updatefun.view.UpdateFoundDialog;
import standin.tv.UpdateServer;
import updatefun.lib.core.config.UpdateStyle;
import updatefun.lib.core.utils.InstallUtils;

@RunWith(RobolectricTestRunner.class)
public class AboutLinkClickListenerTest {
    static final File APK = new File("target/resources.ap_");
    UpdateServer server;

    /** Has the stand-in server offer versionCode and taps the about screen's update link. */
    AboutActivity tapUpdate(int versionCode, File apk) throws Exception {
        server = new UpdateServer(0, versionCode, "2.1.8", apk);
        server.start();
        System.setProperty("about.updateUrl", server.url());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.update_version).performClick();
        Wait.until("the check", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().equals("about-update")));
        shadowOf(Looper.getMainLooper()).idle();
        return about;
    }

    @After
    public void stop() throws Exception {
        System.clearProperty("about.updateUrl");
        server.stop();
        // FileProvider keeps the roots it found in a static map; each test has new folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void newerVersionIsOfferedThenDownloadedWithProgressAndInstalled() throws Exception {
        AboutActivity about = tapUpdate(148, APK);
        UpdateFoundDialog found = Robolectric.buildActivity(UpdateFoundDialog.class,
                shadowOf(about).getNextStartedActivity()).setup().get();
        assertEquals(about.getString(R.string.new_version_found) + "2.1.8(148)", found.titleView.getText().toString());
        found.yesButton.performClick();
        assertTrue(found.isFinishing());

        DownLoadDialog download = Robolectric.buildActivity(DownLoadDialog.class,
                shadowOf(found).getNextStartedActivity()).setup().get();
        Wait.until("the download", download::isFinishing);
        assertTrue(download.progressBar.getProgress() > 0);
        assertArrayEquals(Files.readAllBytes(APK.toPath()), Files.readAllBytes(DownloadThread.apkFile.toPath()));
        Intent install = shadowOf(download).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(InstallUtils.APK_TYPE, install.getType());
    }

    @Test
    public void notificationStyleDownloadsAndInstalls() throws Exception {
        UpdateStyle.mode = 2;
        try {
            AboutActivity about = tapUpdate(148, APK);
            UpdateFoundDialog found = Robolectric.buildActivity(UpdateFoundDialog.class,
                    shadowOf(about).getNextStartedActivity()).setup().get();
            found.yesButton.performClick();
            Wait.until("the installer", () -> shadowOf(about).peekNextStartedActivity() != null);
            assertEquals(InstallUtils.APK_TYPE, shadowOf(about).getNextStartedActivity().getType());
        } finally {
            UpdateStyle.mode = 1;
        }
    }

    @Test
    public void versionNotAboveTheAppsOpensNothing() throws Exception {
        AboutActivity about = tapUpdate(147, APK);
        assertNull(shadowOf(about).getNextStartedActivity());
    }

    @Test
    public void apkOfAnotherPackageIsRefused() throws Exception {
        File dir = Files.createTempDirectory("other").toFile();
        File manifest = new File(dir, "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"com.example.other\" />").getBytes());
        File other = new File(dir, "other.apk");
        assertEquals(0, new ProcessBuilder("aapt", "package", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", other.getPath()).inheritIO().start().waitFor());

        AboutActivity about = tapUpdate(148, other);
        UpdateFoundDialog found = Robolectric.buildActivity(UpdateFoundDialog.class,
                shadowOf(about).getNextStartedActivity()).setup().get();
        found.yesButton.performClick();
        DownLoadDialog download = Robolectric.buildActivity(DownLoadDialog.class,
                shadowOf(found).getNextStartedActivity()).setup().get();
        Wait.until("the download", download::isFinishing);
        assertEquals("checkPackageName false", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(download).getNextStartedActivity());
    }
}
