/*
 * Loads images downscaled by width toward 200 pixels, from either a content URI or a file path,
 * and saves bitmaps as JPEG files. Both loaders decode the bounds first to read the width, then
 * pick an inSampleSize and decode again, because the first pass uses up its stream. compressBitmap
 * chains the path loader with saveFile to write a smaller copy of an image.
 */
package com.lanrovio.highway.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.libs.util.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

	/** 
	* 设置拍照图片的标准宽度，缩放到该标准 
	*/ 
	public  static final int BITMAP_STANDRD_WIDTH = 200; 

	/**
	 * Example: an image 1000 pixels wide gives sampleSize 5, which the decoder rounds down to a
	 * power of two, 4, so the bitmap comes out 250 pixels wide. An image 399 pixels wide gives 1,
	 * meaning full size.
	 */
	public static Bitmap getScaleBitmapByUri(Uri imageUri, Context context) throws FileNotFoundException{
		InputStream is = context.getContentResolver().openInputStream(imageUri);
        Bitmap  bitmap = null; 
        BitmapFactory.Options option = new BitmapFactory.Options();    
        // In this mode decodeStream returns no bitmap; it only fills outWidth and outHeight, and
        // it reads from the stream.
        option.inJustDecodeBounds = true;    
        BitmapFactory.decodeStream(is, null, option);    
        int srcWidth = option.outWidth;    
        // An image 200 pixels wide or less, or one whose bounds failed to decode (outWidth -1),
        // takes the full-size branch.
        if(srcWidth > BITMAP_STANDRD_WIDTH){
        	 int sampleSize = srcWidth / BITMAP_STANDRD_WIDTH;    
        	 option.inSampleSize = sampleSize;    
        	 option.inJustDecodeBounds = false;    
        	 // Large images are decoded from the MediaStore file path rather than the URI; a URI
        	 // without a DATA row (a document or file provider's) is decoded from its stream again.
        	 String picPath = getPicPathByUri(imageUri, context);
        	 bitmap = BitmapFactory.decodeFile(picPath, option);  
        	 if (bitmap == null) {
        		 bitmap = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(imageUri), null, option);
        	 }
        }else{
        	 // 测量尺寸时已读完原流，需重新打开
        	 is = context.getContentResolver().openInputStream(imageUri);
        	 bitmap = BitmapFactory.decodeStream(is); 
        }
		return bitmap;
	}
	
	/**
	 * Looks up the URI through the content resolver and reads the DATA column of the first row
	 * only.
	 */
	public  static String getPicPathByUri(Uri imageUri, Context context){

		String imgPath="";
		ContentResolver cr = context.getContentResolver(); 

		@SuppressWarnings("deprecation")
		Cursor cursor = cr.query(imageUri, null, null, null, null); //根据Uri从数据库中找 
		// No matching row, or no DATA column, leaves the path as "".
		if(cursor.moveToNext() && cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA) >= 0){

		imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)); //获取图片路径  
		}
		
		return imgPath;
	}
	
	/** 
	* 根据图片路径获取Bitmap 
	*/ 
	public  static Bitmap getScaleBitmapByPath(String photoPath){ 
		 // Returns null when the file cannot be opened or read; the finally block closes the
		 // bounds stream on every path.
		 InputStream is =null; 
         Bitmap bitmap = null; 
         try{ 
               BitmapFactory.Options option = new BitmapFactory.Options();    
                is = new FileInputStream(photoPath); 
                
                option.inJustDecodeBounds = true;    
                BitmapFactory.decodeStream(is, null, option);    
                int srcWidth = option.outWidth;    
                if(srcWidth > BITMAP_STANDRD_WIDTH){
                    int sampleSize = srcWidth / BITMAP_STANDRD_WIDTH;    
                   option.inSampleSize = sampleSize;    
                   option.inJustDecodeBounds = false;    
                    // The second decode reopens the file by path because the bounds pass has
                    // already read the first stream.
                    bitmap = BitmapFactory.decodeFile(photoPath, option); 
                }else{
                	 bitmap = BitmapFactory.decodeFile(photoPath); 
			} 
                return bitmap; 
         } catch (IOException e){ 
               e. printStackTrace(); 
         } finally{ 
               Utils.closeSilent(is);
         } 
         return null; 
   } 
	
	public static boolean saveFile(Bitmap bm, String filePath){ 
		 BufferedOutputStream bos =null; 
         try{ 
        	 boolean ret = false;
                // Only the immediate parent is created, since mkdir does not create missing
                // ancestors. A deeper missing directory makes the FileOutputStream throw
                // FileNotFoundException, which returns false.
                File dirFile = new File(filePath).getParentFile(); 

                if(dirFile != null && !dirFile.exists()) {   
                       dirFile.mkdir(); 
                } 
                
                File myCaptureFile = new File(filePath); 

                 bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile)); 

                 // Encodes as JPEG at quality 80. The result is what compress reports, and it is
                 // returned only after the buffered bytes are flushed.
                 ret = bm.compress(Bitmap.CompressFormat. JPEG, 80, bos); 
                bos.flush(); 
                return ret; 
         } catch (IOException e) { 
               e.printStackTrace(); 
         } finally{ 
        	 Utils.closeSilent(bos);
         } 
         return false; 
   } 
	
	/**
	 * Returns false both when the source cannot be decoded and when the copy cannot be written.
	 */
	public static boolean compressBitmap(String srcPath, String filePath){ 
		Bitmap bitmap = getScaleBitmapByPath(srcPath);
		boolean ret = false;
		if(bitmap != null){
			  ret = saveFile(bitmap, filePath);
		}
		return ret;
	}
	
}
