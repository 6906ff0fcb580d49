/*
 * Builds the voice folder path from the app's shared file root when the class loads.
 */
package com.telbefen.app.im.view;

/**
 * Where chat voice files are kept (no trailing separator).
 */
public class FileUtil {

	public static final String IM_VOICE_DIR = com.fm1031.app.util.FileUtil.FILE_ROOT + "/im/voice";
}
