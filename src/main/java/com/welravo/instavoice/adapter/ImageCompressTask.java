/*
 * Prepares a local image file for display in a TouchImageView, off the main thread. doInBackground
 * reads only the image bounds and asks Common for a sample size targeting 800. When the file is at
 * least 2097152 bytes, it rewrites the file in place as an 80-quality JPEG. It then stores the
 * original dimensions divided by the sample size. onPostExecute, back on the main thread, uses
 * those dimensions as the view's limits and loads the file by URI, or shows the out-of-memory
 * dialog when decoding ran out of memory.
 */
package com.welravo.instavoice.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import com.welravo.instavoice.TouchImageView;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.respbeans.ImageCmprsnRes;
import com.welravo.instavoice.utility.Common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class ImageCompressTask extends AsyncTask<Void,Void,Void>{
	TouchImageView imageView =null;
	String path = null;
	Activity activity =null;
	/**
	 * Set only when an OutOfMemoryError is caught in the background, so onPostExecute can tell
	 * that failure apart from others that also leave the size at 0.
	 */
	boolean loaded =false;
	int height=0;
	int width =0;
	 ImageCmprsnRes compressionResult =null;
	 File sourceFile = null;
	 File tempFile = null;
	public ImageCompressTask(TouchImageView imageView,String path,Activity activity){
		this.imageView = imageView;
		this.activity =activity;
		this.path = path;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(path);
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels
			// are decoded.
			BitmapFactory.decodeStream(in, null, o);
			int heightR = o.outHeight; 
			int widthR = o.outWidth ;
			o.inSampleSize = Common.calculateInSampleSize(o, 800);
			int scale = o.inSampleSize;
			sourceFile = new File(path);
			if(sourceFile != null){
				// 2097152 bytes is 2 MiB, and smaller files are left untouched.
				if(sourceFile.exists() && sourceFile.length() >= 2097152){
					if (Engine.loggingEnabled) {
						Engine.getInstance().getAppLogger().log("Image is more than 2mb");
					}
					// compress simple
					compressionResult = new ImageCmprsnRes("");
                                        Common.compressImage(path, false, false, compressionResult);
					try{
						if(compressionResult != null && compressionResult.bitmap != null){
							int index = path.lastIndexOf(File.separator);
							String fileName = path.substring(index+1);
							fileName = "temp_"+fileName;
							// The compressed bitmap is written to a temp_-prefixed file in
							// external storage, the source is deleted, and the temp file is
							// renamed over the source path. Later steps therefore read the
							// compressed image at the same path.
							tempFile = new File(Common.getExternalStorageDir(), fileName);
							FileOutputStream fos = new FileOutputStream(tempFile);
							sourceFile.delete();
							compressionResult.bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
							fos.close(); 
							tempFile.renameTo(sourceFile);
							compressionResult.bitmap.recycle();
							compressionResult.bitmap = null;
							compressionResult = null;
						}
						
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				tempFile = null;
				sourceFile = null;
			}
			o.inJustDecodeBounds = false;
			// recalculate image dimension on scaling.
			height= heightR / scale;
			width= widthR / scale ;
		} catch (FileNotFoundException e) { 
		}catch (OutOfMemoryError e) {
			loaded = true;
		}finally {
			if(in != null){
				try {
					in.close();
				} catch (IOException e) { 
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	 
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result); 
		if(!activity.isFinishing()){
			try{
				// A missing file leaves both sizes at 0 and loaded false, so nothing is shown and
				// no dialog appears.
				if (height != 0 && width != 0) { 
					 
					imageView.setMaxHeight(height);
					imageView.setMaxWidth(width);
					imageView.setImageURI(Uri.parse(path));
			 } else { 
				if(loaded){
					Common.showOutOfMemoryDialog(activity,true);
				}
			 }
			}catch(OutOfMemoryError e){
				Common.showOutOfMemoryDialog(activity,true);
				 e.printStackTrace();
			}
		}
	}
}
