/*
 * Builds file paths for photos and launches the system camera or the in-app image editor for a
 * result. The path helpers stamp names with the current time to the second. The camera launchers
 * direct the capture into the given path through EXTRA_OUTPUT, so a caller first gets a path,
 * passes it to a launcher, then reads that same file when the result arrives.
 */
package com.fm1031.app.util.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.telbefen.app.image.ImageEdit;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.widget.ToastFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraUtil {
    public static final String TAG = "CameraUtil";
    public static final String IMAGE_SUFFIX = ".jpg";

    /** 相机拍照的文件名前缀*/
    public static final String CAMERA_PRE = "camera_";
    /** 相机拍照后 剪切(放大,旋转,缩小)的文件名前缀*/
    public static final String CROP_PRE = "crop_";
    /** 用于 将剪切后的图片压缩到不超过150*150的文件前缀*/
    public static final String COMPRESS_PRE = "cops_";

    /**
     * 获取相机拍照的存储路径
     */
    public static String getCamerPath(){
        // The trailing separator is needed because getFileName appends the file name directly to
        // this directory.
        return FileUtil.FILE_ROOT + File.separator + "mypic" + File.separator;
    }
    /**
     * Uses app-private "mediaFiles" storage when external storage is not mounted, otherwise a
     * fixed folder under the external root, created on demand. The name is a 14-digit timestamp
     * plus ".jpg", so two calls within the same second return the same path.
     */
    public static String getTentFileName(Context mContext ){
        // The Android SD card file system path
        String filepath;

        // 1. 检查是否存在SD卡  创建filepath
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (!sdCardExist) {   // 如果无SD卡 则保存到 data里面
            File mediaFilesDir = mContext.getDir("mediaFiles", Context.MODE_PRIVATE);
            filepath = mediaFilesDir.getPath();
        } else {
            File sdCardDir = Environment.getExternalStorageDirectory();  //获取根目录
            filepath = sdCardDir + "/Tencent/mm";
            File outputpath = new File(filepath);
            if (!outputpath.exists()) {
                outputpath.mkdirs();
            }
        }
        // 2.创建imgPath
        String imgName; //当前时间作为文件名
        String imgType;	//图片格式
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        imgName = dateFormat.format(date);
        imgType = ".jpg";
        return filepath + "/" + imgName + imgType;
    }
    /**
     * 启动系统相机拍照
     */
    public static void startTentCamera(Activity mContext, String imgFileName){
        File imgFile =  new File(imgFileName);

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //指定所存放照相的文件位置
        Uri imageUri = Uri.fromFile(imgFile);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // The file path also travels as a plain "imgFilename" string extra beside the output URI.
        cameraIntent.putExtra("imgFilename", imgFileName);
        // Request code 1 is shared with startCamera, so a result handler cannot tell these two
        // launches apart by code.
        mContext.startActivityForResult(cameraIntent, 1);
    }
    /** 获取当前相机拍照时 文件的绝对路径 */
    public static String getFileName() {
        return getFileName(null);
    }
    /**
     * A null directory falls back to getCamerPath. The directory is created only when external
     * storage is mounted; otherwise the path is still returned without it being created. An empty
     * directory string shows a toast and yields null. Otherwise the result is the directory
     * followed by "camera_", the 14-digit timestamp and ".jpg".
     */
    public static String getFileName(String tmpImgDir){
        if(tmpImgDir == null){
            tmpImgDir = getCamerPath();
        }
        // 如果sdcard 存在就保存到sdcard
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File savedir = new File(tmpImgDir);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
        }
        if(StringUtil.empty(tmpImgDir)){ //SD卡挂接失败
            ToastFactory.toast(BaseApp.mApp, "无法保存照片，请检查SD卡是否挂载", "info");
            return null;
        }else{
            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            String imageFileName = CAMERA_PRE + timeStamp + ".jpg";
            Log.e(TAG, "当前文件名为："+tmpImgDir+imageFileName );
            return tmpImgDir + imageFileName;
        }
    }
    /** 启动相机 拍照   拍照后的图片会保存在 saveImgPath 路径*/
    public static void startCamera(Activity activity, String saveImgPath){
        Log.e(TAG, "启动相机  文件保存名为" + saveImgPath );
        // 启动相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(saveImgPath)));
        activity.startActivityForResult(intent, 1);
    }
    /**
     * 启动图片编辑界面
     */
    public static void startEditImg(Activity activity, String originalPath){
        Log.e(TAG, "启动图片编辑旋转 : 原图路径为："+originalPath);
        Intent intent = new Intent(activity,ImageEdit.class);
        intent.putExtra("PATH", originalPath);
        // The editor receives the source path under the "PATH" extra, and its result comes back
        // with request code 2501.
        activity.startActivityForResult(intent, 2501);
    }
}
