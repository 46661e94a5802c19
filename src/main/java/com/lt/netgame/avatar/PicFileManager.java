/*
 * Lets the player pick an avatar picture from the camera or from an image picker, shrinks it, and
 * hands the resulting file path to native code. showPicturePicker opens a two-item dialog and
 * starts the matching activity for a result with one of two request codes. The host activity must
 * then forward its onActivityResult arguments to handActivityResult, which routes by that code.
 * Both paths go through DownsizeImage, which decodes the picture at a reduced sample size and has
 * compressImage write it out as a JPEG of about 100 KB or less. The camera photo and the album
 * copy each use a fixed file name "image.jpg", so each pick overwrites the previous file.
 */
package com.lt.netgame.avatar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.ipaulpro.afilechooser.utils.FileChooseUtils;
import com.lt.netgame.activity.Game;
import com.lt.netgame.jni.Avatar;
import com.lt.netgame.util.ActivityUtil;
import com.lt.netgame.util.ApkInfo;
import com.lt.netgame.util.LTLog;
import com.solrolin.xiyou.install.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PicFileManager {
	/** 使用照相机拍照获取图片 */
	private static final int TAKE_PICTURE = 0;
	/** 使用相册中的图片 */
	private static final int CHOOSE_PICTURE = 1;
	/**
	 * Single instance created on the first getInstance call, with no synchronization around the
	 * null check.
	 */
	private static PicFileManager pfmgr = null;
	/**
	 * Request codes passed to startActivityForResult and matched in handActivityResult. They are
	 * separate from the dialog item indexes 0 and 1.
	 */
	private static final int RESPONSE_TAKE_PICTURE = 1001;
	private static final int RESPONSE_CHOOSE_PICTURE = 1002;
	
	private final static String TAG = "LT Avatar Img Choose";
	
	public static PicFileManager getInstance() {
		if( pfmgr == null ) {
			pfmgr = new PicFileManager();
		}
		return pfmgr;
	}

	
	/**
	 * The item order must match TAKE_PICTURE (index 0) and CHOOSE_PICTURE (index 1), because
	 * onClick switches on the clicked index. The context must be an Activity, since it is cast to
	 * start the picker for a result.
	 */
	public void  showPicturePicker(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(ActivityUtil.getString(R.string.lt_netgame_string_avatar_choose));
		builder.setNegativeButton(ActivityUtil.getString(R.string.lt_netgame_string_menu_cancle), null);
		builder.setItems(new String[] {ActivityUtil.getString(R.string.lt_netgame_string_avatar_photo), ActivityUtil.getString(R.string.lt_netgame_string_avatar_album)},
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						switch (which) {
						case TAKE_PICTURE: {
							// The camera writes its photo to external storage, so when storage is
							// not mounted only a toast is shown and no activity starts.
							String state = Environment.getExternalStorageState(); 
						    if (state.equals(Environment.MEDIA_MOUNTED)){  
									// This path must stay equal to the one rebuilt in
									// handActivityResult, which reads the photo back from the same
									// location.
									Intent intent = FileChooseUtils.createGetPhotoFromCamera(Environment.getExternalStorageDirectory().getPath() + File.separator + "image.jpg");
									((Activity)context).startActivityForResult(intent, RESPONSE_TAKE_PICTURE);
						    } else{
						    	Game.getInstance().showToast(ActivityUtil.getString(R.string.lt_netgame_string_avatar_photo_tip));
						    }
							break;

						}
						case CHOOSE_PICTURE: {
							// Accepts any image MIME type; the chosen URI is resolved to a file
							// path later by FileChooseUtils.getPath.
							Intent intent = FileChooseUtils.createGetContentIntent("image/*");
							((Activity)context).startActivityForResult(intent, RESPONSE_CHOOSE_PICTURE);
							break;
						}
						default:
							break;
						}
					}
				});
		builder.create().show();
	}
	
	/**
	 * Results other than RESULT_OK are ignored. Any exception thrown inside ends the handling
	 * without a callback, so native code hears only about a path that was actually obtained.
	 */
	public void handActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        try {
		    if (resultCode == Activity.RESULT_OK) {
		    	String imgPath = null;
				switch (requestCode) {
				case RESPONSE_TAKE_PICTURE:
					
					String origImgPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "image.jpg";
				    
					// Source and destination are the same, so the camera file is overwritten with
					// the smaller copy; a small photo is passed on as it is, as an album image is.
					DownsizeImage(origImgPath , origImgPath);
					imgPath = origImgPath;

					break;
				case RESPONSE_CHOOSE_PICTURE: {

					// The album copy is written under the app's download path instead of back over
					// the chosen file.
					String newFilePath  = ApkInfo.getInstance().getExtendDownPath() + "image.jpg";
			    	
				    {
						String path = null;
						if(data != null) {
	    			        final Uri uri = data.getData();
	    			        LTLog.i(TAG, "Uri = " + uri.toString());
	    			        try {
	    			            // Get the file path from the URI
	    			        	path = FileChooseUtils.getPath(context, uri);
	    			        } catch (Exception e) {
	    			            Log.e("FileSelectorTestActivity", "File select error", e);
	    			        }
				        }
	    			    
	    			    // A null path (no intent data, or a URI that could not be resolved) ends
	    			    // the flow with no native callback.
	    			    if (path != null){
			            	// If a downsized copy was written, the copy is used; for a small image
			            	// or a failed write, the picked file itself is passed on.
			            	if (DownsizeImage(path, newFilePath)) {
			            		imgPath = newFilePath;
			            	}
			            	else {
				    			imgPath = path;
			            	}
	    			    }
				    }
					
					break;
				}
				default:
					break;
				}
				
				if (imgPath != null) {
	                Avatar.nativeFileCallBack(imgPath);
				}
            }
		}
        catch (Exception e) {
        	
		}
        
    }
	
	/**
	 * Encodes the bitmap as JPEG in memory, then writes the bytes to dstPath, replacing any
	 * existing file. The size test uses integer division, so up to 103423 bytes (103423 / 1024 =
	 * 100) already counts as small enough.
	 */
	private void compressImage(Bitmap image, String dstPath) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		int options = 100;
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);

		// Steps quality down by 10 until the JPEG is at most 100 KB in whole kilobytes, or quality
		// 0 has been tried.
		while ( baos.toByteArray().length / 1024 > 100 && options >= 0) {	
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;
		}
		
		// Copies the encoded bytes in chunks of up to 1 MB; the finally block closes the file even
		// when a write throws.
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		File newFile = new File(dstPath);
		FileOutputStream fos = new FileOutputStream(newFile);
		try {
			byte[] buffer = new byte[1024*1024];
			int len=0;
			while((len = isBm.read(buffer)) > 0)
			{
				fos.write(buffer, 0, len);

			}
			fos.flush();  
		} finally {
			fos.close();  
		}
	}

	/**
	 * Returns true when a downsized copy was written to dstPath, and false when the image is small
	 * enough to use as is or the write failed. The first decode, with inJustDecodeBounds set, only
	 * reads the dimensions without allocating pixels; the second decodes with inSampleSize.
	 * Example: a 4000x3000 photo gives 4000/960 = 4, so it decodes at about 1000x750 before
	 * compression.
	 */
	public boolean DownsizeImage(String srcPath, String dstPath){   
		boolean ret = true;
		BitmapFactory.Options newOpts = new BitmapFactory.Options();   
		
		newOpts.inJustDecodeBounds = true;   
		
		BitmapFactory.decodeFile( srcPath, newOpts);   

		newOpts.inJustDecodeBounds = false;   
		int w = newOpts.outWidth;   
		int h = newOpts.outHeight;   

		float ww = 960f;
		float hh = 640f;
		int be = 1;
		// The sample size comes from the longer side against 960 (width, also for a square) or 640
		// (height). For example, a width of 3000 gives a factor of 3000/960 = 3, and the factor is
		// truncated.
		if (w >= h && w > ww) { 
		    be = (int) (newOpts.outWidth / ww);   
		} else if (w < h && h > hh) {
		    be = (int) (newOpts.outHeight / hh);   
		}
		else {
			// Images under the limits are kept at full scale unless both sides
			// are at or below 480x320. If both are, the image counts as small enough and nothing
			// is written.
			if (w > (ww / 2)  || h >  (hh / 2)) {
				be = 1;
			}
			else {
				return false;
			}
		}
		if (be <= 0)
			be = 1;   
 
		newOpts.inSampleSize = be;   

		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);   

		try {
			compressImage(bitmap, dstPath);
		} catch (IOException e) {
			ret = false;
			e.printStackTrace();
		}

		return ret;
	}
}
