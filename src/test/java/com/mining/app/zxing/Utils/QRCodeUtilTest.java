/*
 * Writes a QR code with a logo to a PNG through QRCodeUtil and reads the file back with
 * BitmapFactory. It then decodes the pixels with ZXing's QRCodeReader, so the test passes only if
 * the code stays readable with the logo in the middle. Robolectric's native graphics mode is used
 * so the bitmaps hold real pixels.
 */
package com.mining.app.zxing.Utils;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The pay code on the service screen: a QR picture with the logo in the middle that still reads back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeUtilTest {

    /**
     * Gives each run its own folder for the PNG, which is removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writtenCodeReadsBackUnderTheLogo() throws Exception {
        File f = new File(tmp.getRoot(), "pay.png");
        // A solid 40-pixel square, so the middle of the code is covered by a single colour.
        Bitmap logo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        assertTrue(QRCodeUtil.createQRImage("PAY-20160501-0042", 300, 300, logo, f.getPath()));

        Bitmap png = BitmapFactory.decodeFile(f.getPath());
        assertEquals(300, png.getWidth());
        // ARGB pixels row by row with a stride of 300, the layout RGBLuminanceSource expects for a
        // 300 × 300 image.
        int[] px = new int[300 * 300];
        png.getPixels(px, 0, 300, 0, 0, 300, 300);
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(300, 300, px)))).getText();
        assertEquals("PAY-20160501-0042", text);
        // Empty content, even with no logo, makes createQRImage return false.
        assertFalse(QRCodeUtil.createQRImage("", 300, 300, null, f.getPath()));
    }
}
