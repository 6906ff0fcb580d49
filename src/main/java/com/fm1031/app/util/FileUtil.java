/*
 * Keeps the app's folder layout under the external-storage root and the disk chores that go with
 * it: measuring, clearing and naming files. The path constants all hang off FILE_ROOT, and a few
 * of those folders are created the first time the class loads. getCacheNum and GetFileLength add
 * up the sizes of the cache folders for display. The delete helpers walk the same folders
 * recursively, either inline or on a pool thread. The remaining helpers split a path string into
 * its name or suffix, or copy an image stream into a file.
 */
package com.fm1031.app.util;

import android.content.Context;
import android.os.Environment;

import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.util.thread.MyThreadPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.concurrent.ThreadPoolExecutor;

public class FileUtil {

	/**
	 * Ends with a separator, so FILE_ROOT is a direct child of external storage; every folder
	 * constant below is built from FILE_ROOT.
	 */
	public static final String SDPATH = Environment.getExternalStorageDirectory() + File.separator;
	public static final String FILE_ROOT = SDPATH + "sjz103";

	/** 品牌图片文件夹 */
	public static final String FILE_BRAND_DIR = FILE_ROOT + "/car/brand";
	/** 违章快拍文件夹 */
	public static final String FILE_ILLEGAL_SHOT = FILE_ROOT + "/illegal/often/";
	/** 附近快拍文件夹 */
	public static final String FILE_FMHOME_SHOT = FILE_ROOT + "/home/map/";
	/** 图片下载文件夹 */
	public static final String FILE_MY_DOWN_IMG = FILE_ROOT + "/946_download/";
	/** apk下载文件夹 */
	public static final String FILE_MY_DOWN_APK = FILE_ROOT + "/download/";
	/** 本地车吧快照文件夹 */
	public static final String FILE_MY_SNAPSHOT = FILE_ROOT + "/snapshot/";
	/** 临时图片路径 */
	public static final String FILE_TMP_IMG = FILE_ROOT + "/mypic/";
	public static final String FILE_AUDIO = FILE_ROOT + "/audio/";
	/** 二维码的路径 */
	public static final String QR_CODE_LOCATION = FILE_ROOT + "/qr_code/";

	static {
		// Runs once, when the class is first touched, and creates only the brand, illegal-shot,
		// image-download and temp-image folders; the other folders here are not created at this
		// point.
		File carBrandFile = new File(FILE_BRAND_DIR);
		if (!carBrandFile.exists()) {
			carBrandFile.mkdirs();
		}
		File oftenIllgalFile = new File(FILE_ILLEGAL_SHOT);
		if (!oftenIllgalFile.exists()) {
			oftenIllgalFile.mkdirs();
		}
		File downloadPicFile = new File(FILE_MY_DOWN_IMG);
		if (!downloadPicFile.exists()) {
			downloadPicFile.mkdirs();
		}
		File tmpImgFile = new File(FILE_TMP_IMG);
		if (!tmpImgFile.exists()) {
			tmpImgFile.mkdirs();
		}
	}

	/**
	 * 返回缓存字符串
	 */
	public static String getCacheNum() {
		// Each size is in bytes, and a missing folder counts as 0 because GetFileLength returns 0
		// for it.
		Double length = (double) GetFileLength(BaseApp.mApp.getCacheDir());
		Double car_length = (double) GetFileLength(new File(FILE_ROOT + "/car"));
		Double business_length = (double) GetFileLength(new File(FILE_ROOT + "/business"));

		length = length + car_length + business_length;

		// Bytes to megabytes, for example 1572864 bytes / 1024 / 1024 = 1.5.
		length = length / 1024 / 1024;

		DecimalFormat df = new DecimalFormat("###.00");

		DecimalFormat df1 = new DecimalFormat("0.00");

		String cache_total = "";
		// Values up to 1 use "0.00" so 0.5 shows as "0.50"; the "###.00" pattern would print
		// ".50". Larger values such as 3.5 print as "3.50".
		if (length <= 1) {
			cache_total = df1.format(length);
		} else {
			cache_total = df.format(length);
		}

		return cache_total + "M";
	}

	/**
	 * 获取目录文件大小
	 * 
	 * @param file
	 *            目录或文件
	 */
	public static long GetFileLength(File file) {

		// Recursive sum: a file gives its length, a directory gives the sum over its children, and
		// null or missing gives 0.
		long dirSize = 0L;
		if (file != null && file.exists()) {
			if (file.isFile()) {
				dirSize = file.length();
			} else if (file.isDirectory()) {
				File[] fs = file.listFiles();
				// listFiles can return null, for example on an I/O error; the loop condition turns
				// that into an empty walk.
				for (int i = 0; fs != null && i < fs.length; i++) {
					dirSize += GetFileLength(fs[i]);
				}
			}
		} else {
			return 0L;
		}
		return dirSize;
	}

	/**
	 * 在后台线程中清除缓存目录
	 */
	public static void deleteCacheFile() {
		// Runs on a pool thread, so the call returns at once and the cache may not be cleared yet
		// when getCacheNum is next called. It also clears the illegal-shot, map, APK, snapshot and
		// im folders, which getCacheNum does not measure.
		ThreadPoolExecutor threadPool = MyThreadPool.createThreadPool();
		threadPool.execute(new Thread() {
			public void run() {
				deleteFile(BaseApp.mApp.getCacheDir());
				deleteFile(new File(FILE_ROOT + "/car"));
				deleteFile(new File(FILE_ROOT + "/business"));
				deleteFile(new File(FILE_ILLEGAL_SHOT));
				deleteFile(new File(FILE_FMHOME_SHOT));
				deleteFile(new File(FILE_MY_DOWN_APK));
				deleteFile(new File(FILE_MY_SNAPSHOT));
				deleteFile(new File(FILE_ROOT + "/im"));// 聊天缓存
			}
		});
	}

	/**
	 * Deletes a single file asynchronously; the result of delete is not reported back.
	 */
	public static void deleteAFile(final File file) {
		ThreadPoolExecutor threadPool = MyThreadPool.createThreadPool();
		threadPool.execute(new Thread() {
			public void run() {
				file.delete();
			};
		});
	}

	/**
	 * 删除目录或文件
	 * 
	 * @param file
	 *            被删除的目录或文件
	 */
	public static void deleteFile(File file) {
		// Only plain files are deleted; the recursion empties each directory, but the directories
		// themselves are left in place.
		if (file != null && file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File[] fs = file.listFiles();
				for (int i = 0; fs != null && i < fs.length; i++) {
					deleteFile(fs[i]);
				}
			}
		}
	}

	/**
	 * 删除除了保留文件之外的所有文件
	 * 
	 * @param pFile
	 *            上级目录
	 * @param file
	 *            保留文件
	 */
	public static void deleteOtherFile(File pFile, File file) {
		// Nothing is deleted unless pFile is an existing directory.
		if (pFile == null || !pFile.exists() || !pFile.isDirectory()) {
			return;
		}
		// The kept file must also exist and be a plain file; otherwise the whole call does
		// nothing.
		if (file == null || !file.exists() || !file.isFile()) {
			return;
		}
		File[] fs = pFile.listFiles();
		for (int i = 0; fs != null && i < fs.length; i++) {
			// Comparison is on getPath strings, so the kept file must be given in the same form
			// (relative or absolute) that listFiles produces for pFile.
			if (!file.getPath().equals(fs[i].getPath())) {
				deleteFile(fs[i]);
			}
		}
	}

	/**
	 * 删除文件夹下的所有文件
	 * 
	 * @param file
	 *            文件的上级目录
	 */
	public static void deleteSubFiles(File file) {
		if (file != null && file.exists() && file.isDirectory()) {
			File[] fs = file.listFiles();
			for (int i = 0; fs != null && i < fs.length; i++) {
				// Goes one level deep with File.delete, which fails on a non-empty subdirectory,
				// so such folders and their contents remain.
				fs[i].delete();
			}
		}
	}

	/**
	 * 返回文件的后缀名
	 * 
	 * @param path
	 *            文件路径
	 */
	public static String getFileFormat(String path) {
		String format = "";
		if (StringUtil.empty(path))
			return format;
		// With no dot, lastIndexOf gives -1 and substring(0) returns the whole path; "a/b.jpg"
		// gives "jpg".
		int point = path.lastIndexOf('.');
		format = path.substring(point + 1);
		return format;
	}

	/**
	 * 返回文档或文件名称
	 * 
	 * @param path
	 *            文件路径
	 */
	public static String getFileName(String path) {
		if (StringUtil.empty(path))
			return "";
		// "a/b/c.jpg" gives "c.jpg"; with no separator the index is -1 and the whole string comes
		// back.
		return path.substring(path.lastIndexOf(File.separator) + 1);
	}

	/**
	 * 项目录音目录，SD卡未挂载时返回null
	 */
	public static String getRecorderPath() {
		String storageState = Environment.getExternalStorageState();
		String paths = null;
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			// Built only when storage is mounted; otherwise the method returns null and creates
			// nothing.
			paths = FILE_ROOT + File.separator + "voiceTweet" + File.separator;
			File file = new File(paths);
			if (!file.exists()) {
				file.mkdirs();
			}
			// getAbsolutePath drops the trailing separator added above, so callers must add their
			// own before a file name.
			paths = file.getAbsolutePath();
		}
		return paths;
	}

	/**
	 * 将图片输入流写入sd卡文件
	 * 
	 * @param context
	 * @param strOutFileName
	 *            输出文件路径
	 * @param strInputFile
	 *            图片输入流
	 * @throws IOException
	 */
	public static void copyImageToSD(Context context, String strOutFileName, InputStream strInputFile) throws IOException {
		// Overwrites any existing file at strOutFileName.
		OutputStream myOutput = new FileOutputStream(strOutFileName);
		byte[] buffer = new byte[1024];
		int length = strInputFile.read(buffer);
		// read returns -1 at end of stream, which ends the loop.
		while (length > 0) {
			myOutput.write(buffer, 0, length);
			length = strInputFile.read(buffer);
		}

		myOutput.flush();
		// Closes the caller's input stream as well, so the caller must not use it after this call.
		strInputFile.close();
		myOutput.close();
		System.gc();

	}

}
