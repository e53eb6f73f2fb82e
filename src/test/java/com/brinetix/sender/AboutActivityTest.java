/*
 * Drives the About screen, opened through the launcher's settings popup, to check the hidden
 * settings entry and the in-app update download. about() starts the app afresh and returns the
 * About activity it opened. download() points the update URL property at a local UpdateServer,
 * taps the update link, accepts the found-update dialog and waits until the download dialog
 * finishes. tearDown ends the host, clears that property, stops any server and empties
 * FileProvider's root cache, so each test starts clean.
 */
package com.brinetix.sender;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.brinetix.sender.component.settingActivity;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.host.CastHost;
import app.host.Wait;
import cn.talvezo.updatefun.module.DownloadThread;
import cn.talvezo.updatefun.view.DownLoadDialog;
import cn.talvezo.updatefun.view.UpdateFoundDialog;
import standin.tv.UpdateServer;
import updatefun.lib.core.utils.InstallUtils;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    /**
     * Served as the update package in the first test, where the downloaded copy must match it byte
     * for byte.
     */
    static final File APK = new File("target/resources.ap_");
    /**
     * Set only inside download(), so it stays null in a test that never downloads; tearDown checks
     * for that.
     */
    UpdateServer server;

    @After
    public void tearDown() throws Exception {
        CastHost.end();
        System.clearProperty("about.updateUrl");
        if (server != null) {
            server.stop();
        }
        // FileProvider keeps the roots it found in a static map; each test has new folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so access must be enabled before reading it; get(null) works because
        // the field is static.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** A new start of the app; the user opens About from the launcher's settings popup. */
    static AboutActivity about() throws Exception {
        // Resetting first makes each call a new start; the first test calls about() twice, with
        // end() between, so the second run sees only what was saved.
        CastHost.reset();
        CastHost.launch(new Intent()).settingButton.performClick();
        // The settings button shows a popup window; Robolectric keeps the latest one, whose
        // content holds the About entry.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.about_us_id).performClick();
        // Building from the intent the About entry started runs About exactly as the app launched
        // it.
        return Robolectric.buildActivity(AboutActivity.class, CastHost.started(AboutActivity.class)).setup().get();
    }

    static String version(AboutActivity about) {
        return ((TextView) about.findViewById(R.id.tv_version_text)).getText().toString();
    }

    /** The update server offers the APK as 2.1.8; the user taps About's update link, then yes. */
    DownLoadDialog download(AboutActivity about, File apk) throws Exception {
        // Version name 2.1.8 and code 148 come back in the dialog title checked below.
        server = new UpdateServer(0, 148, "2.1.8", apk);
        server.start();
        // Set before the tap so the update check reaches this server; tearDown clears it again.
        System.setProperty("about.updateUrl", server.url());
        about.findViewById(R.id.update_version).performClick();
        UpdateFoundDialog found = Robolectric.buildActivity(UpdateFoundDialog.class,
                CastHost.started(UpdateFoundDialog.class)).setup().get();
        // The title is the new_version_found text followed by name(code), here "2.1.8(148)".
        assertEquals(about.getString(R.string.new_version_found) + "2.1.8(148)", found.titleView.getText().toString());
        found.yesButton.performClick();
        DownLoadDialog download = Robolectric.buildActivity(DownLoadDialog.class,
                CastHost.started(DownLoadDialog.class)).setup().get();
        // The dialog finishes whether the download succeeds or fails, so the last test also
        // returns from here.
        Wait.until("the download", download::isFinishing);
        return download;
    }

    @Test
    public void fifthVersionTapOpensSettingsWhoseEncodingTheNextStartKeepsAndAnUpdateIsInstalled() throws Exception {
        AboutActivity about = about();
        assertEquals("V2.1.7", version(about));
        // Four taps on the version text leave About open; only the fifth finishes it and opens
        // settings.
        for (int i = 0; i < 4; i++) {
            about.findViewById(R.id.tv_version_text).performClick();
        }
        assertFalse(about.isFinishing());
        about.findViewById(R.id.tv_version_text).performClick();
        assertTrue(about.isFinishing());
        Robolectric.buildActivity(settingActivity.class, CastHost.started(settingActivity.class)).setup().get()
                .findViewById(R.id.setting_software).performClick();
        CastHost.end();

        about = about();
        assertEquals("V2.1.7_sw", version(about));
        DownLoadDialog download = download(about, APK);
        // Progress above zero shows the dialog tracked the transfer, not only its end.
        assertTrue(download.progressBar.getProgress() > 0);
        assertArrayEquals(Files.readAllBytes(APK.toPath()), Files.readAllBytes(DownloadThread.apkFile.toPath()));
        // The install is the next activity the dialog started: an ACTION_VIEW intent typed with
        // the APK MIME type.
        Intent install = shadowOf(download).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(InstallUtils.APK_TYPE, install.getType());
    }

    @Test
    public void apkOfAnotherPackageIsRefused() throws Exception {
        // Builds a minimal APK with aapt from a manifest naming another package; this needs aapt
        // and that framework-res path on the machine, and a non-zero exit fails the test.
        File dir = Files.createTempDirectory("other").toFile();
        File manifest = new File(dir, "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"com.example.other\" />").getBytes());
        File other = new File(dir, "other.apk");
        assertEquals(0, new ProcessBuilder("aapt", "package", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", other.getPath()).inheritIO().start().waitFor());

        DownLoadDialog download = download(about(), other);
        // The refusal shows only as this toast, and no install activity follows.
        assertEquals("checkPackageName false", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(download).getNextStartedActivity());
    }

    @Test
    public void anApkTheServerLacksEndsTheDownloadAsFailed() throws Exception {
        // The server lacks this file; the dialog still finishes, so download() returns, yet
        // nothing is installed.
        DownLoadDialog download = download(about(), new File("target/no.apk"));
        assertNull(shadowOf(download).getNextStartedActivity());
    }
}
