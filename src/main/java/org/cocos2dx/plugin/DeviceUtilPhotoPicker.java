/*
 * Lets the game pick an image or video from the device gallery and reports the result back through
 * the owning PluginDeviceHelper. openPhoto stores the requested thumbnail size and file-size
 * limit, then starts the picker. The host later calls onActivityResult, which resolves the
 * returned Uri to a file path and classifies it by extension against the configured image and
 * video lists. Images are downsampled and written as a PNG thumbnail, while videos are checked
 * against the byte limit instead. Results go out through onActionResult as a success JSON or a
 * failure code; a missing Intent or Uri is only logged.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.cocos2dx.plugin.util.UtilCallbackCodeDefined;
import org.cocos2dx.plugin.util.UtilPhotoPathFromUri;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtilPhotoPicker
{
	private Activity mActivity = null;
	private Context mContext = null;
	private PluginDeviceHelper mHelper = null;
	
	private String TAG = "DeviceUtilPhotoPicker";
	
	private String INTENT_TYPE = "image/*;video/*";
	private int NONE = 0;
	/**
	 * Request code passed to startActivityForResult; onActivityResult acts only on results
	 * carrying this same code.
	 */
	private int PHOTO_REQCODE = 70002;
	/**
	 * Target thumbnail bounds in pixels; each openPhoto call replaces them, and they are truncated
	 * to int when decoding.
	 */
	private float mWidth = 100;
	private float mHeight = 100;
	/**
	 * Compared against File.length() in isLimit, so a video is accepted only when its size is at
	 * most this many bytes; openPhoto also replaces it.
	 */
	private float mMemLimit = 10000;	//max file size in bytes
	
	private ArrayList<String> mSupportFileTypes = new ArrayList<String>();
	/**
	 * Extension lists used for classification; entries are stored as given and compared with a
	 * lowercased extension, so only lowercase entries can match.
	 */
	private ArrayList<String> mSupportImgFileTypes = new ArrayList<String>();
	private ArrayList<String> mSupportVideoFileTypes = new ArrayList<String>();
	
	private String mThumbnailPath = null;
	
	public DeviceUtilPhotoPicker(PluginDeviceHelper helper, Context context, Activity activity)
	{
		this.mContext = context;
		this.mActivity = activity;
		this.mHelper = helper;
		// Default thumbnail folder under the app's external files directory; setThumbnailPath can
		// replace it.
		this.mThumbnailPath = this.mContext.getExternalFilesDir("").getAbsolutePath()+"/Thumbnails";
	}
	
	/**
	 * Each setter clears its list first, so a later call replaces the set rather than extending
	 * it.
	 */
	public void setSupportFileTypes(String[] fileTypes) {
		this.mSupportFileTypes.clear();
		for (int i=0; i<fileTypes.length; ++i) {
			this.mSupportFileTypes.add(fileTypes[i]);
		}
	}
	
	public void setSupportImgFileTypes(String[] imgs) {
		this.mSupportImgFileTypes.clear();
		for (int i=0; i<imgs.length; ++i) {
			this.mSupportImgFileTypes.add(imgs[i]);
		}
	}
	
	public void setSupportVideFileTypes(String[] videos) {
		this.mSupportVideoFileTypes.clear();
		for (int i=0; i<videos.length; ++i) {
			this.mSupportVideoFileTypes.add(videos[i]);
		}
	}
	
	public void setThumbnailPath(String thumbnailPath) {
		this.mThumbnailPath = thumbnailPath;
	}
		
	/**
	 * Returns the text after the last dot, e.g. "/sdcard/DCIM/a.b.JPG" gives "JPG"; a path with no
	 * dot returns the whole path, which is then looked up as is.
	 */
	private String parseFileTypes(String path) {
		if (path == null || path.length() == 0) {
			return null;
		} else {
			String[] fileTypes = path.split("\\.");
			int len = fileTypes.length;
			return fileTypes[len-1];
		}
	}
	
	/**
	 * The extension is lowercased before lookup, so "PHOTO.JPG" matches an entry "jpg".
	 */
	private boolean isSupportImgFileTypes(String path) {
		if (path == null || path.length() == 0) {
			return false;
		} else {
			String fileTypes = parseFileTypes(path);
			if (fileTypes==null || fileTypes.length()==0) {
				return false;
			} else {
				return this.mSupportImgFileTypes.contains(fileTypes.toLowerCase());
			}
		}
	}
	
	private boolean isSupportVideoFileTypes(String path) {
		if (path == null || path.length() == 0) {
			return false;
		} else {
			String fileTypes = parseFileTypes(path);
			if (fileTypes==null || fileTypes.length()==0) {
				return false;
			} else {
				return this.mSupportVideoFileTypes.contains(fileTypes.toLowerCase());
			}
		}
	}

	/**
	 * Saves the size and limit for the later onActivityResult call, then opens the gallery picker;
	 * the result arrives asynchronously through the host activity.
	 */
	public void openPhoto(float width, float height, float limit) 
	{		
		this.mWidth = width;
		this.mHeight = height;
		this.mMemLimit = limit;
		
		Intent intent = new Intent(Intent.ACTION_PICK,null); 
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, INTENT_TYPE);
		mActivity.startActivityForResult(intent, PHOTO_REQCODE); 
	}
	
	public static boolean isImageFile(String path) {
		return path.contains("/images/");
	}
	
	public static boolean isVideoFile(String path) {
		return path.contains("/video/");
	}
	
	private void onActionResult(final int code, final String msg) {
		if(mHelper!=null)
		{
			mHelper.onActionResult(code, msg);
		}
	}
	
	/**
	 * Work is posted to the GL thread so the callback into the game runs there; resultCode is not
	 * consulted.
	 */
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) 
	{
		PluginWrapper.runOnGLThread(new Runnable() 
	    {
    		@Override
    		public void run() {
    			
    			if(requestCode == NONE)
    			{					
    			}  						
    			else if (requestCode == PHOTO_REQCODE) 
    			{						
    				if (data == null) {
    					Log.e(TAG, "data is null");
    					return;
    				}
    				
    				Uri uri = data.getData();
    				if (uri == null) {
    					Log.e(TAG, "data.getData() is null");
    					return;
    				}
    				
    				String fileType = null;
    				
    				// First resolve the Uri with the flag true and test it as an image; if that
    				// yields no supported image path, resolve again with false and test the result
    				// against the video list.
    				String path = UtilPhotoPathFromUri.getRealPathFromUri(mContext, uri, true);
    				Bitmap thumbnail = null;
    				String thumbnailPath = null;
    				if (path!=null && path.length()>0 && isSupportImgFileTypes(path)) {	//image
    					fileType = "image";
    					// Only images get a thumbnail here, decoded at the size stored by
    					// openPhoto.
    					thumbnail = getImageThumbnail(path, (int)mWidth, (int)mHeight);
    				} else {

    					path = UtilPhotoPathFromUri.getRealPathFromUri( mContext, uri, false );    							
    					fileType = (path!=null && path.length()>0 && isSupportVideoFileTypes(path))?"video":null;  
    						
    					// A supported video larger than mMemLimit, or one whose path is not an
    					// existing regular file, is rejected here with the memory-limit code.
    					if (fileType != null && isLimit(path)) {
    						onActionResult(UtilCallbackCodeDefined.CODE_PHOTO_PICK_FAIL_VIDEO_MEM_LIMIT, "limit memory");
    						return;
    					}
    				}
    				
    				// Reached when neither classification matched, including when path resolution
    				// returned null or an empty string.
    				if (fileType==null || fileType.length()==0) {
    					
    					Log.e(TAG, "not support file type");
    					onActionResult(UtilCallbackCodeDefined.CODE_PHOTO_PICK_FAIL_FILE_TYPE, "unsupport file types");
    					return;
    				}
    				
    				// For images, a failed decode and a failed save both report
    				// CODE_PHOTO_PICK_FAIL; videos skip this step and carry no thumbnailPath.
    				if (fileType.equals("video")==false) {
    					
    		            //save image thumbnail
    					if (thumbnail == null) {
    						onActionResult(UtilCallbackCodeDefined.CODE_PHOTO_PICK_FAIL, "Thumbnails ERROR");
    						return;
    					}
    					
    					thumbnailPath = onThumbnailImageSaved( thumbnail );
    					if (thumbnailPath == null) {
    						onActionResult(UtilCallbackCodeDefined.CODE_PHOTO_PICK_FAIL, "Thumbnails ERROR");
    						return;
    					}
    				}
    				
    				//respond to cocos2dx with file path and thumbnail path
    				JSONObject jsonObj = new JSONObject();
    				// Success payload: fileType is "image" or "video", filePath is the resolved
    				// path, and thumbnailPath is present only for images.
    				try {
    					
    					jsonObj.put("fileType", fileType);
    					jsonObj.put("filePath", path);
    					if (thumbnailPath != null)
    						jsonObj.put("thumbnailPath", thumbnailPath);
    						
    				} catch (JSONException e) {
    					e.printStackTrace();
    					onActionResult(UtilCallbackCodeDefined.CODE_PHOTO_PICK_FAIL, "Thumbnails ERROR");
    					return;
    				}
    				
    				onActionResult(UtilCallbackCodeDefined.CODE_PHOTO_PICK_SUCC, jsonObj.toString());
    			}
    		}
		});
	}
	
	//decode a downsampled image
	private Bitmap getImageThumbnail(String imagePath, int width, int height) {
		
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();  
		// The first pass only reads the image dimensions into options and decodes no pixels.
		options.inJustDecodeBounds = true;
		bitmap = BitmapFactory.decodeFile(imagePath, options);

		options.inJustDecodeBounds = false;
        int w = options.outWidth;  
        int h = options.outHeight;  
        int sampleSize = 1;  
        // The longer side decides the factor, e.g. 4000x3000 with width 100 gives 4000/100 = 40,
        // and a portrait 1000x2000 with height 100 gives 20. Images already within bounds, or
        // unreadable ones reporting 0x0, keep 1.
        if (w >= h && w > width) {  
            sampleSize = w / width;  
        } else if (w < h && h > height) {  
            sampleSize = h / height;  
        } else {  
            sampleSize = 1;  
        }  
        if (sampleSize <= 0) {  
            sampleSize = 1;  
        }  
        // BitmapFactory rounds this down to a power of two, so a factor of 40 decodes at 1/32 size
        // and the result can exceed the requested bounds.
        options.inSampleSize = sampleSize;
        
        //re-reading
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        return bitmap;
	}
	
	private Bitmap getVideoThumbnail(String videoPath, int width, int height,
			int kind) {
		Bitmap bitmap = null;
		// 获取视频的缩略图
		bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		System.out.println("w" + bitmap.getWidth());
		System.out.println("h" + bitmap.getHeight());
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}
	
    public String onThumbnailImageSaved(Bitmap bitmap) {
    	
    	String path = mThumbnailPath;
    	File folder = new File(path);
    	// mkdir creates only the last folder level; if the parent is absent, the folder is not
    	// made and the write below ends in the catch.
    	if (folder.exists() == false)
    		folder.mkdir();
    	
    	// The file is named by the current time in milliseconds plus ".png".
    	String fileName = System.currentTimeMillis() + ".png";
    	File file = new File(folder, fileName);

    	try{
    	    FileOutputStream out = new FileOutputStream(file);
    	    
    	    // PNG is lossless, so the quality value 70 has no effect on the output.
    	    bitmap.compress(Bitmap.CompressFormat.PNG, 70, out);
    	    
    	    out.flush();
    	    out.close();
    	}
    	catch (IOException e) {
    		e.printStackTrace();
    		return null;
    	}
    	
    	// Returns the folder string joined with the name, which is the file just written.
    	return path+"/"+fileName;
    }

    /**
     * Returns true (over the limit) when the path is not an existing regular file or its length
     * exceeds mMemLimit; e.g. with a limit of 10000, a 12000-byte file gives true and a 10000-byte
     * file gives false.
     */
    public boolean isLimit(String path)
    {
        File file = new File(path);
        if (file.exists() && file.isFile())
        {
            if( file.length() <= this.mMemLimit )
            {
                return false;
            }
            else
            {
                return true;
            }
        }
        
        return true;
    }

}
