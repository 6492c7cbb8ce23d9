/*
 * Loads bitmaps and ETC1 textures from the app's assets and hands out their sizes and raw data
 * through plain getters on one shared instance. Decoded images are flipped upside down before they
 * are returned, and openImageWithMask first cuts the image's alpha from a second mask asset. A
 * caller opens an image or texture, reads its size, fills a buffer sized from that, and calls
 * closeImage on a bitmap when done. The asset manager is taken from AWTools' activity when this
 * class loads, so AWTools.setActivity must have run first.
 */
package com.drarolix.ctl.util;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.opengl.ETC1;
import android.opengl.ETC1Util;

import java.io.InputStream;
import java.nio.ByteBuffer;

public class AWAssetManager 
{
	static AWAssetManager singleton = new AWAssetManager();
	private static AssetManager amgr = AWTools.getActivity().getAssets();
	
	// Moves the red channel of the mask into the alpha channel
	private static final ColorMatrix sRedToAlphaMatrix = new ColorMatrix(new float[] {
	        0, 0, 0, 0, 0,
	        0, 0, 0, 0, 0,
	        0, 0, 0, 0, 0,
	        1, 0, 0, 0, 0,
	    });
	private static final ColorMatrixColorFilter sRedToAlphaFilter
	        = new ColorMatrixColorFilter(sRedToAlphaMatrix);

	static AWAssetManager getAssetManager()
	{
		return singleton;
	}

	/**
	 * Returns the decoded asset flipped upside down, or null when opening or decoding fails; a
	 * null decode result throws at getWidth and takes the same path. The caller owns the result
	 * and frees it with closeImage.
	 */
	public Bitmap openImage(String path)
	{
		AWTools.trace(AWTools.AWTRACE_DEBUG, "open image "+path);
		Bitmap bitmap = null; 
		if (amgr == null)
		{
			amgr = AWTools.getActivity().getAssets();
		}
		try
		{
			InputStream stream = amgr.open(path);
			Bitmap bmp = BitmapFactory.decodeStream(stream);  
			stream.close();
			// The -1 y scale reverses the rows, so row 0 of the result is the last row of the
			// asset.
			Matrix hMirrorMatrix = new Matrix();
            hMirrorMatrix.setValues(new float[] {
                     1, 0, 0,
                     0, -1, 0,
                     0, 0, 1 });
			int w = bmp.getWidth();
			int h = bmp.getHeight();
			Bitmap mirrorBitmap = Bitmap.createBitmap(bmp, 0, 0, w, h, hMirrorMatrix, false);
            // The unflipped copy is freed at once, since only the mirrored bitmap is returned.
            bmp.recycle();
            bitmap = mirrorBitmap;
		}
		catch (Exception ex)
		{
			AWTools.trace(AWTools.AWTRACE_ERROR, "open image "+path+" failed!");
			bitmap = null;
		}
		return bitmap;
	}
	
	public Bitmap openImageWithMask(String path, String mask)
	{
		AWTools.trace(AWTools.AWTRACE_DEBUG, "open image with mask "+path+" and mask "+mask);
		Bitmap bitmap = null; 
		if (amgr == null)
		{
			amgr = AWTools.getActivity().getAssets();
		}
		try
		{
			InputStream stream = amgr.open(path);
			Bitmap bmp = BitmapFactory.decodeStream(stream);  
			stream.close();
			int w = bmp.getWidth();
			int h = bmp.getHeight();
			// ARGB_8888 gives the copy an alpha channel and a mutable surface the canvas can draw
			// into, whatever format the asset decoded to.
			Bitmap mergedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(mergedBitmap); 
			// DENSITY_NONE keeps drawBitmap from rescaling the source, so canvas and image pixels
			// match one to one.
			canvas.setDensity(Bitmap.DENSITY_NONE);
			canvas.drawBitmap(bmp, 0.0f, 0.0f, null);
			bmp.recycle();
			
			InputStream maskStream = amgr.open(mask);
			Bitmap bmpMask = BitmapFactory.decodeStream(maskStream);  
			maskStream.close();
			Paint paintGrayToAlpha = new Paint();

			paintGrayToAlpha.setColorFilter(sRedToAlphaFilter);
	        // DST_IN keeps the image pixels and multiplies their alpha by the mask's, which the
	        // filter took from the mask's red: red 255 leaves a pixel opaque, 128 makes it about
	        // half transparent, 0 clears it. The mask is drawn from the top-left corner, so it
	        // should match the image's size.
	        paintGrayToAlpha.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN)); 
	        canvas.drawBitmap(bmpMask, 0.0f, 0.0f, paintGrayToAlpha);
	        bmpMask.recycle();
			// Needed to flip source coordinates to destination
			Matrix hMirrorMatrix = new Matrix();
            hMirrorMatrix.setValues(new float[] {
                     1, 0, 0,
                     0, -1, 0,
                     0, 0, 1 });
			Bitmap mirrorBitmap = Bitmap.createBitmap(mergedBitmap, 0, 0, w, h, hMirrorMatrix, false);
            mergedBitmap.recycle();
            bitmap = mirrorBitmap;
		}
		catch (Exception ex)
		{
			AWTools.trace(AWTools.AWTRACE_ERROR, "open image with mask "+path+" failed!");
			bitmap = null;
		}
		return bitmap;
	}

	public int getWidth(Bitmap bmp)
	{
		return bmp.getWidth();
	}

	public int getHeight(Bitmap bmp)
	{
		return bmp.getHeight();
	}
	
	/**
	 * pixels must hold at least width*height ints; they are written row by row with a stride of
	 * the width, so a 4x3 bitmap fills indices 0 to 11.
	 */
	public void getPixels(Bitmap bmp, int pixels[])
	{
		AWTools.trace(AWTools.AWTRACE_DEBUG, "getPixels bmp mutable="+bmp.isMutable());
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		bmp.getPixels(pixels, 0, w, 0, 0, w, h);
	}
			
	public void closeImage(Bitmap bmp)
	{
		AWTools.trace(AWTools.AWTRACE_DEBUG, "recycle image");
		bmp.recycle();
	}

	/**
	 * Reads through AWTools.getInputStream, so a leading slash in path is dropped; the stream is
	 * closed even when parsing fails, and any failure, including a missing asset, yields null.
	 */
	public ETC1Util.ETC1Texture openETC1Texture(String path)
	{
		AWTools.trace(AWTools.AWTRACE_DEBUG, "open etc1 image "+path);
		ETC1Util.ETC1Texture etc1Texture = null; 
		try
		{
			InputStream is = AWTools.getInputStream(path);  
			try
			{
				etc1Texture = ETC1Util.createTexture(is);
			}
			finally
			{
				is.close();
			}
		}
		catch (Exception ex)
		{
			AWTools.trace(AWTools.AWTRACE_ERROR, "open etc1 image "+path+" failed!");
			etc1Texture = null;
		}
		return etc1Texture;
	}

	public int getWidth(ETC1Util.ETC1Texture texture)
	{
		return texture.getWidth();
	}

	public int getHeight(ETC1Util.ETC1Texture texture)
	{
		return texture.getHeight();
	}

	/**
	 * ETC1 stores 8 bytes per 4x4 block, with sides rounded up to multiples of 4, so a 64x64
	 * texture gives 16*16*8 = 2048 bytes.
	 */
	public int getETC1TextureSize(ETC1Util.ETC1Texture texture)
	{
		return ETC1.getEncodedDataSize(texture.getWidth(), texture.getHeight());
	}

	/**
	 * Copies data.length bytes from the buffer's current position and advances it, so data should
	 * be sized with getETC1TextureSize, and a second call on the same texture reads on from where
	 * the first stopped.
	 */
	public void getETC1Data(ETC1Util.ETC1Texture texture, byte data[])
	{
		AWTools.trace(AWTools.AWTRACE_DEBUG, "getETC1Data");
		ByteBuffer buffer = texture.getData();
		buffer.get(data);
	}

}
