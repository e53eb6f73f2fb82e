package com.xuexiang.xqrcode.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    @Test
    public void returnsTheTextOfTheQrPicture() throws Exception {
        BitMatrix code = new QRCodeWriter().encode("ssid=TV_RECV&pkey=12345678", BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                image.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File picture = File.createTempFile("code", ".png");
        ImageIO.write(image, "png", picture);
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
