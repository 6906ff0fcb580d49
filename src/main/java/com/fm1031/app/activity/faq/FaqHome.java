/*
 * A single static list that FaqListFragment uses as its adapter data. Replacing the reference,
 * rather than clearing it, is what makes the list reload.
 */
package com.fm1031.app.activity.faq;

import com.fm1031.app.model.Question;

import java.util.ArrayList;

/**
 * 互动(问答)的列表缓存: 发布或删除问题后置为空列表, FaqListFragment 见其为空时重新加载
 */
public class FaqHome {

	public static ArrayList<Question> questions = new ArrayList<Question>();
}
