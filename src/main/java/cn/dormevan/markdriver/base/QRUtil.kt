package cn.dormevan.markdriver.base

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

object QRUtil {

    /**
     * Draws content as a black-on-white QR code of width × height pixels (larger if the code needs more) (UTF-8, 1-module margin).
     */
    fun createQRCodeBitmap(content: String, width: Int, height: Int): Bitmap {
        val hints = mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to 1)
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints)
        val w = matrix.width
        val pixels = IntArray(w * matrix.height) { if (matrix.get(it % w, it / w)) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, w, matrix.height, Bitmap.Config.ARGB_8888)
    }
}
