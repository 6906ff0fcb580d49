/*
 * Builds a shop page URL for a user by signing the query "user_id=<id>" with an RSA private key.
 * The URL then carries shopId, that query and the URL-encoded signature.
 */
package com.fm1031.app.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 微猫微信小店辅助类
 */
public class WeiMaoHelper {
	
	/**
	 * Base64 text of a PKCS#8-encoded RSA private key, read by getShopPath when it signs.
	 */
	public static String PRIVATE_KEY = "";

	public static String APP_ID = "";

	public static String SHOP_ID = "";
	
	//RSA签名，失败返回null
	public static String sign(String content, String privateKey) {        
		String charset = "UTF-8";
        try{ 
            // The key text is Base64-decoded into PKCS#8 bytes; any decoding, key or signing
            // failure lands in the catch and yields null.
            PKCS8EncodedKeySpec priPKCS8 	= new PKCS8EncodedKeySpec( Base64.decode(privateKey.getBytes() , Base64.DEFAULT) ); 
            KeyFactory keyf 				= KeyFactory.getInstance("RSA");                
	        PrivateKey priKey 				= keyf.generatePrivate(priPKCS8);
            Signature signature = Signature
                .getInstance("SHA1WithRSA");            
            signature.initSign(priKey);            
            signature.update( content.getBytes(charset) );           
            byte[] signed = signature.sign();
            return new String(Base64.encode(signed, Base64.DEFAULT));                
        }catch (Exception e){
            e.printStackTrace();    
        }
        return null;
    }    
	
	
	public static final String getShopPath(String userId){
		
		String content = "user_id=" + userId;
		
		String sign = sign(content, PRIVATE_KEY);
		if (sign != null) {
			try {
				// URL-encoding protects the +, / and = characters and the line breaks that
				// Base64.DEFAULT puts in the signature. If signing failed, sign stays null, and
				// concatenation writes the text "null".
				sign = URLEncoder.encode(sign, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		// The signed content is the same user_id pair placed in the query, so the receiver can
		// check sign against that exact text.
		return "http://www.wemart.cn/v2/weimao/index.html" 
    			+"?shopId="+SHOP_ID
    			+"&"+content
    			+"&sign=" + sign;
	}
	
	
}
