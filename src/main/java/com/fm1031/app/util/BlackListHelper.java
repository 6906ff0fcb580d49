/*
 * Filters question and answer lists by their status codes and returns new lists, leaving the input
 * unchanged. Status "2" entries are always dropped. Restricted statuses are kept only when the
 * entry's userId equals the current user's id. The remaining filters return their argument as is.
 */
package com.fm1031.app.util;

import com.fm1031.app.activity.discover.lost.SpeakThemeModel;
import com.fm1031.app.model.Answer;
import com.fm1031.app.model.CarFriendModel;
import com.fm1031.app.model.NewMsgModel;
import com.fm1031.app.model.Question;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BlackListHelper {
	public static final String TAG="BlackListHelper";
	/**
	 * 过滤问答列表被拉入黑名单之后的用户
	 * @param aarry
	 * @return
	 */
	public static ArrayList<Question> questionFilter(ArrayList<Question> aarry){
		int uid = UserUtil.getUserId();
		ArrayList<Question> afterData=new ArrayList<Question>();
		int size= aarry.size();
		for(int i=0;i<size;i++){
			//被屏蔽
			if("2".equals(aarry.get(i).status)){
					continue;
			//被锁定
			}else if("3".equals(aarry.get(i).status)||"0".equals(aarry.get(i).status)){
				if(uid!=aarry.get(i).userId){
					continue;
				}else{
					afterData.add(aarry.get(i));
				}
			}else{
				afterData.add(aarry.get(i));
			}
		}
		return afterData;
	}
	/**
	 * 过滤回复列表被拉入黑名单之后的用户
	 * @param aarry
	 * @return
	 */
	public static LinkedList<Answer> answerFilter(LinkedList<Answer> aarry){
		int uid = UserUtil.getUserId();
		LinkedList<Answer> afterData=new LinkedList<Answer>();
		int size= aarry.size();
		for(int i=0;i<size;i++){
			// Only status "2" is dropped here. Unlike questions, status "0" falls through to the
			// final branch, so such answers are kept for every viewer.
			if("2".equals(aarry.get(i).status)&&!"0".equals(aarry.get(i).status)){
				//被屏蔽，跳过
			}else if("3".equals(aarry.get(i).status)){
				if(uid!=aarry.get(i).userId){
					continue;
				}else{
					afterData.add(aarry.get(i));
				}
			}else{
				afterData.add(aarry.get(i));		
			}
		}
		return afterData;
	}
	/**
	 * The remaining filters pass their list through unchanged and return the same instance.
	 */
	public static List<CarFriendModel> carFriendFilter(List<CarFriendModel> newFriendModelList) {
		return newFriendModelList;
	}
	public static List<NewMsgModel> newMsgFilter(List<NewMsgModel> newMsgModels){
		return newMsgModels;
	}
	public static List<SpeakThemeModel> infoFilter(List<SpeakThemeModel> List){
		return List;
	}
	
	private static boolean isBlacakListEmpty() {
		return false;
	}
}
