/*
 * Turns stored message JSON into preview text: an ic of 2 or 3 gets the image or voice label, any
 * other positive ic gets a generic label, blank input becomes empty, and anything else is returned
 * unchanged.
 */
package com.telbefen.app.im.util;

import com.telbefen.app.im.model.BaseMsgEntit;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.net.GsonUtil;

public class IMStringUtil {
	
	public static String getDbContentStr(String contentStr){		
		BaseMsgEntit bme = GsonUtil.json2Object(contentStr, BaseMsgEntit.class);
		if(bme != null && bme.ic > 0){
			if(bme.ic == 2){
				return "[图片]";
			}else if(bme.ic == 3){
				return "[语音]";
			}else{
				return "[消息]";
			}
		}else if(StringUtil.emptyAll(contentStr)){
			return "";
		}else{
			return contentStr;
		}
		
	}
}
