/*
 * Renders text as a 200x200 QR code, with set modules black and the rest white, and writes it as a
 * PNG to a new temporary file whose File is returned.
 */
package app.host;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** A PNG picture of a QR code, as a phone's camera would see one. */
public class QrPicture {

    public static File of(String text) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                image.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        // createTempFile gives a new unique name on each call, and the file is not deleted here.
        File picture = File.createTempFile("code", ".png");
        ImageIO.write(image, "png", picture);
        return picture;
    }
}
