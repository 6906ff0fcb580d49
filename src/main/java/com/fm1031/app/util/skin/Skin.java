/*
 * String keys for skin-adaptable items, with no behaviour of their own. Each value is the
 * constant's name with its one-letter prefix removed, in lower case; for example, C_V3_MAIN_BG
 * maps to "v3_main_bg".
 */
package com.fm1031.app.util.skin;

/**
 * 皮肤适配规范
 * 
 */
public final class Skin {
    /**
     * Every key in this first group ends in "_selector"; the trailing comments name the screen or
     * part that uses each one.
     */
    public static final String D_DEFAULT_LIST_ITEM_SELECTOR = "default_list_item_selector";// 默认的listview
                                                                                           // item选择器

    public static final String D_ACTIVITY_ITEM_SELECTOR = "activity_item_selector";// 活动内容选择器

    public static final String D_TRAN_ITEM_SELECTOR = "tran_item_selector";// 导航4页上所用的选择器

    public static final String D_ILLEGAL_ITME_BG_SELECTOR = "illegal_itme_bg_selector";// 回复详情页附件图片等管理背景选择器
    public static final String D_ROW_ITEM_ONE_SELECTOR = "row_item_one_selector";// 在进群页面和离开群页面用到的选择器
    public static final String D_ANSWER_HEAD_VIEW_SELECTOR = "answer_head_view_selector";// 回复详情页附件图片等管理背景选择器

    public static final String D_DETAIL_BOTTOM_SELECTOR = "detail_bottom_selector";

    /**
     * The keys from here down are named in their comments as background and font colours; the v3_
     * part of the name is kept in the value.
     */
    public static final String C_V3_MAIN_BG = "v3_main_bg";// 默认的整体屏幕背景
    public static final String C_V3_MAIN_BG_TWO = "v3_main_bg_two";// 默认的主要背景色

    public static final String C_V3_NAV_BG = "v3_nav_bg";// 默认的nav背景色

    public static final String C_V3_ITEM_N = "v3_item_n";// 默认的item未选中背景色

    public static final String C_V3_FONT_W_CONTENT = "v3_font_w_content";// 默认白色字体

    public static final String C_V3_FONT_L_CONTENT = "v3_font_l_content";// 默认浅白色字体

    public static final String C_V3_FONT_HINT = "v3_font_hint";// 默认hint文字

    public static final String C_V3_TAB_BOTTOM_BG = "v3_tab_bottom_bg";// 默认tab底部背景色
    public static final String C_COMPERE_GROUP_BACKGROUND = "compere_group_background";
    public static final String C_MSG_EDITOR_BACKGROUD = "msg_editor_backgroud";

}
