package com.xuexiang.xqrcode.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.host.QrPicture;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    @Test
    public void returnsTheTextOfTheQrPicture() throws Exception {
        File picture = QrPicture.of("ssid=TV_RECV&pkey=12345678");
        System.setProperty(CaptureActivity.PICTURE, picture.getPath());
        Activity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertEquals(1, shadowOf(capture).getResultIntent().getIntExtra("result_type", 0));
        assertEquals("ssid=TV_RECV&pkey=12345678", shadowOf(capture).getResultIntent().getStringExtra("result_data"));

        ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "png", picture);
        capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
    }
}
