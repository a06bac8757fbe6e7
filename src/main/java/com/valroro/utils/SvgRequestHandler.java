/*
 * A Picasso request handler for SVG files. It claims requests whose last path segment O2FileType
 * identifies as SVG. It reads the content through the content resolver, renders it with AndroidSVG
 * into an ARGB bitmap of the picture's intrinsic size, and returns it marked as loaded from disk.
 */
package com.valroro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.PictureDrawable;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;
import com.valroro.o2.api.O2FileType;

import java.io.IOException;
import java.io.InputStream;

public class SvgRequestHandler extends RequestHandler {
	private static String TAG = "SVGRequestHandler";
	
	private Context context;
	public SvgRequestHandler(Context context) {
		this.context = context;
	}

	@Override
	public boolean canHandleRequest(Request request) {
		String filename = request.uri.getLastPathSegment();
		O2FileType fileType = O2FileType.fromFileName(filename);
		//The last path segment of the Uri should be the file name.
		return fileType == O2FileType.SVG;
	}

	@Override
	public Result load(Request request, int networkPolicy) throws IOException {
		
		 Bitmap image = null;
		 InputStream inputStream = null;
		
		 // Any failure is logged and swallowed, so the result is then built with a null bitmap
		 // instead of throwing.
		 try {
			 inputStream = context.getContentResolver().openInputStream(request.uri);
		     com.caverock.androidsvg.SVG svg = com.caverock.androidsvg.SVG.getFromInputStream(inputStream);
		     PictureDrawable imgDraw = new PictureDrawable(svg.renderToPicture());
		     // If the picture has no positive width or height, createBitmap throws, and the catch
		     // below leaves image null.
		     image = Bitmap.createBitmap(imgDraw.getIntrinsicWidth(), imgDraw.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		     Canvas canvas = new Canvas(image);
		     canvas.drawPicture(imgDraw.getPicture());
          }catch (Exception e) {
                Log.e(TAG, e.getMessage());
          } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
          }
		Result result =  new Result(image, Picasso.LoadedFrom.DISK);
		return result;
	}
}
