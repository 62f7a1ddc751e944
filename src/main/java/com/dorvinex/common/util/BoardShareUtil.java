/*
 * Renders a position given as FEN into a PNG, using an existing board view's drawing code, and
 * passes it to Android's share chooser. shareBoardImage builds the send intent with text and
 * subject and calls saveBoardImage for the file. It attaches the image and opens the chooser only
 * when a file was produced.
 */
package com.dorvinex.common.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import androidx.core.content.FileProvider;

import com.dorvinex.common.StringIds;
import com.dorvinex.common.views.NewBaseBoardView;

import java.io.File;
import java.io.IOException;

public class BoardShareUtil {

    /**
     * Draws off screen into a bitmap the size of the view as it is now, so the view must already
     * be laid out. If parseBoard rejects the FEN or the PNG write fails, the result is null.
     */
    private static File saveBoardImage(Context context, String fen, NewBaseBoardView boardView,
            String title) {
        Bitmap bufferImg = Bitmap.createBitmap(boardView.getWidth(), boardView.getHeight(),
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bufferImg);
        byte[] board = BoardUtil.parseBoard(fen);
        if (board != null) {
            boardView.drawBoard(canvas, board, boardView.getColor());
            boardView.drawOverlay(canvas);
            Bitmap bitmap = com.sonyericsson.util.ScalingUtilities.scaleToWidth(bufferImg, 640,
                    true);
            try {
                return FileUtils.saveBitmapAsPng(bitmap, context, title);
            } catch (IOException e) {
                return null;
            }
        }

        return null;
    }

    public static boolean shareBoardImage(Context context, String shareText, String fen,
            NewBaseBoardView boardView, String title) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setType("image/png");

        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(StringIds.share_subject));

        File file = saveBoardImage(context, fen, boardView, title);
        boolean success = false;
        if (file != null) {
            // The authority is the package name plus ".provider". FileProvider rejects the file
            // unless a provider with that authority covers the file's location.
            shareIntent.putExtra(Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(context, context.getPackageName() + ".provider",
                            file));

            context.startActivity(Intent.createChooser(shareIntent, context.getString(StringIds.share_title)));
            success = true;
        }
        return success;
    }
}
