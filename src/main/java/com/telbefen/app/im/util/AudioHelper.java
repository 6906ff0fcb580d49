/*
 * Estimates an AMR file's playing time in whole seconds by hopping from frame to frame, reading
 * each frame's header byte to find where the next frame starts.
 */
package com.telbefen.app.im.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AudioHelper {
	
	public static int getAmrDuration(File file) throws IOException {
	    long duration = -1;
	    int[] packedSize = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};
	    RandomAccessFile randomAccessFile = null;
	    int frameCount;//帧数
	    try {
		    randomAccessFile = new RandomAccessFile(file, "rw");    
		    long length = file.length();//文件的长度
		    int pos = 6;//设置初始位置
		    frameCount = 0;//初始帧数
		    int packedPos = -1;
		    byte[] datas = new byte[1];//初始数据值
		    while (pos <= length) {
		        randomAccessFile.seek(pos);
		        if (randomAccessFile.read(datas, 0, 1) != 1) {
		            duration = length > 0 ? ((length - 6) / 650) : 0;    
		            break;
		        }
		        // Bits 3 to 6 of the header byte pick a frame size from packedSize, and the step
		        // adds one for the header byte itself.
		        packedPos = (datas[0] >> 3) & 0x0F;
		        pos += packedSize[packedPos] + 1;
		        frameCount++;
		    }
	    } finally {
		    if (randomAccessFile != null) {
		    	randomAccessFile.close();
		    }
		}
	
	    // Each frame adds 20 ms to duration, which starts at -1; for example, 100 frames give 1999
	    // ms, which is returned as 1999/1000+1 = 2.
	    duration += frameCount * 20;//帧数*20
	    return (int)(duration / 1000 + 1);
	}
}
