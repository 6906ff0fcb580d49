/*
 * Collects the server locations the app talks to as string constants, so request code names a
 * field instead of spelling out a location. Almost every endpoint is built by appending a path
 * such as "/User/login" to V32_HOST, which is itself NEW_SRC_HOST plus "/v33". Static pages and
 * upload folders are built on SRC_HOST, and a few fields are complete literals tied to no base.
 * Every field is a static final String set from constant expressions, so the compiler folds each
 * concatenation into one string and copies it into the classes that read it. No state changes at
 * run time and no call order matters.
 */
package com.fm1031.app.config;

/**
 * Declares only public static final String fields and no methods, so callers read them as Api.NAME
 * and nothing needs setting up before first use.
 */
public class Api {


    /**
     * HOST and SRC_HOST carry the same literal, and both end in a slash, so a suffix joined to
     * either should begin without one, as userLevelRules does.
     */
    public final static String HOST = "http://www.carradio.example:81/";
    public final static String SRC_HOST = "http://www.carradio.example:81/";
    /**
     * NEW_SRC_HOST has no trailing slash, which is why V32_HOST and every suffix built on it begin
     * their path with "/".
     */
    public final static String NEW_SRC_HOST = "http://api.carradio.example:81";
    /**
     * Base for the versioned API. Java rejects reading a static field by simple name in an
     * initializer placed before its declaration, so this line and NEW_SRC_HOST must stay above
     * every field that uses them. For example, REGISTER_CODE becomes NEW_SRC_HOST + "/v33" +
     * "/User/getRegCode", folded into one string at compile time. Editing the version segment here
     * moves every V32_HOST endpoint at once, but other classes hold inlined copies and pick up the
     * change only when they are recompiled.
     */
    public final static String V32_HOST = NEW_SRC_HOST + "/v33";
    //                公用
    public final static String REGISTER_CODE = V32_HOST + "/User/getRegCode";
    /**
     * Like the other V32_HOST fields, this holds only the controller and action path, and never
     * any query parameters or ids.
     */
    public final static String INDEX_RECOMMEND = V32_HOST + "/Index/Recommend";

    /**
     * Differs from ROUT_VOICE_CONFIG only by the Settings suffix on the same RoadCondition path,
     * so the two are easy to swap by mistake.
     */
    public final static String ROUT_GET_CONFIG = V32_HOST + "/RoadCondition/BroadSettings";

    public final static String ROUT_INFO = V32_HOST + "/Index/Generalize";


    public static final String ROUT_VOICE_CONFIG = V32_HOST + "/RoadCondition/Broad";
    public static final String ROUT_DAREN = V32_HOST + "/RoadCondition/master";
    /**
     * A complete literal on a host of its own, not built from any base constant, so editing HOST,
     * SRC_HOST or V32_HOST leaves it unchanged.
     */
    public static final String ROUT_MESSAGE = "http://carradio.example/f/down/fm103/czmssm.html";
    public static final String ROUT_RANKING = V32_HOST + "/RoadCondition/Ranking";

    //    新闻播报
    public static final String PROGRAM_INDEX = V32_HOST + "/Program/Index";
    public static final String PROGRAM_LISTS = V32_HOST + "/Program/lists";
    public static final String PROGRAM_DETAIL = V32_HOST + "/Program/Info";
    public static final String PROGRAM_ANSWER = V32_HOST + "/Program/answer";
    public static final String PROGRAM_ANSWER_DELETE = V32_HOST + "/Program/delete";
    public static final String PROGRAM_ANSWER_LIST = V32_HOST + "/Program/answerLists";
    public static final String USER_ACTIVITY_ADD = V32_HOST + "/UserActivity/Add";
    public static final String USER_ACTIVITY_LIST = V32_HOST + "/UserActivity/Lists";
    /**
     * 话题列表
     */
    public static final String TOPIC_LISTS = V32_HOST + "/Program/lists";
    /**
     * Not the same endpoint as FAVOR_PROGRAM, which uses the Broadcast controller. The names
     * mirror each other, but the paths differ.
     */
    public static final String PROGRAM_FAVOR = V32_HOST + "/Program/Favor";
    public static final String TOPIC_DETAIL = V32_HOST + "/Topic/detail";
    public static final String TOPIC_POST_LIST = V32_HOST + "/Topic/postList";
    public static final String TOPIC_REPLY_LIST = V32_HOST + "/Topic/replyList";
    public static final String TOPIC_TOPIC_VOTE = V32_HOST + "/Topic/vote";
    public static final String TOPIC_TOPIC_PRAISE = V32_HOST + "/Topic/Praise";
    public static final String TOPIC_TOPIC_CANCEL_PRAISE = V32_HOST + "/Topic/CancelPraise";
    public static final String TOPIC_POST_DETAIL = V32_HOST + "/Topic/postDetail";
    public static final String TOPIC_POST = V32_HOST + "/Topic/post";
    public static final String TOPIC_DELETE_POST = V32_HOST + "/Topic/deletePost";
    public static final String TOPIC_DELETE_REPLY = V32_HOST + "/Topic/deleteReply";
    /**
     * PROGRAM_PREV and PROGRAM_NEXT form a pair under the Program path and differ only in their
     * last segment.
     */
    public static final String PROGRAM_PREV = V32_HOST + "/Program/Prev";
    public static final String PROGRAM_NEXT = V32_HOST + "/Program/Next";
    /**
     * Holds the same string as getFriendLists, declared further down, so both names reach one
     * endpoint.
     */
    public static final String FRIENDS_CIRCLE_LISTS = V32_HOST + "/FriendsCircle/Lists";
    /**
     * 插入用户消费信息
     */
    public static final String ADD_RECHARGE_ORDER = V32_HOST + "/Charge/Add";
    public static final String GET_RECHARGE_CODE = V32_HOST + "/Charge/Code";
    public static final String DO_CONSUME_COMMENT = V32_HOST + "/Charge/Comment";
    /**
     * Ends with a slash, unlike MY_CONSUME_LIST, which names the same TradeLists path without one.
     * Text appended to the two would therefore produce different URLs.
     */
    public static final String CHARGE_TRADE_LISTS = V32_HOST + "/Charge/TradeLists/";
    // 获取电台频率、名称
    public static final String BROADCAST_LIST = V32_HOST +
            "/Broadcast/Index/";

    /**
     * 插入话题舆论对话
     */
    public static final String TOPIC_REPLY = V32_HOST + "/Topic/reply";
    /**
     * 黑名单
     */
    public static final String addBlackList = V32_HOST + "/BlackList/Add";
    public static final String delBlackList = V32_HOST + "/BlackList/Delete";
    public static final String blackList = V32_HOST + "/BlackList/Lists";
    public static final String addCarNum = V32_HOST + "/Car/addCarNo";
    public static final String editCarNum = V32_HOST + "/Car/changeCarNo";
    public static final String setDefaultCarNum = V32_HOST + "/Car/defaultcar";
    public static final String randomPhoto = V32_HOST + "/Snapshot/Lists";
    public static final String addRandomPhoto = V32_HOST + "/Snapshot/Add";
    public static final String gsRoadState = V32_HOST + "/Freeway/condition";
    public static final String gsRoadStateShare = V32_HOST + "/Freeway/conditionShare";
    /**
     * shakeApi, myPrize, shakePrizePath and shakePrizeSharePath all use the ShakeOff path. The
     * share variant only adds a Share suffix to the same action name, a pattern that repeats for
     * several pairs in this class.
     */
    public static final String shakeApi = V32_HOST + "/ShakeOff/GetPrize";
    public static final String myPrize = V32_HOST + "/ShakeOff/My";
    public static final String shakePrizePath = V32_HOST
            + "/ShakeOff/Prize";
    public static final String shakePrizeSharePath = V32_HOST
            + "/ShakeOff/PrizeShare";
    /**
     * Ends in a slash, so any text appended directly becomes the next path segment.
     */
    public static final String SHAKEOFF_PRIZE_NUM = V32_HOST + "/ShakeOff/PrizeNum/";
    public static final String shakeAdPath = V32_HOST
            + "/Announce/AnnounceAd";
    public static final String shakeActPath = V32_HOST
            + "/Activity/Detail";
    public static final String SHAKEPRIZE_DETAIL = V32_HOST + "/ShakePrize/Detail/";
    /**
     * The three SHAREK fields and getCoinPath share the ShakePrize path with SHAKEPRIZE_DETAIL. Of
     * these, only SHAKEPRIZE_DETAIL ends with a slash.
     */
    public static final String SHAREK_GOOD_DETAIL = V32_HOST + "/ShakePrize/GetPrizeList";
    public static final String SHAREK_GOOD_DETAIL_SHARE = V32_HOST + "/ShakePrize/GetPrizeListShare";
    public static final String SHAREK_SPON_DETAIL = V32_HOST + "/ShakePrize/SponsorDetail";
    public static final String getCoinPath = V32_HOST + "/ShakePrize/EarnCoins";
    public static final String getCitysInfo = V32_HOST + "/User/citycode";
    /**
     * bindPhoneCheck and getVcode hold the same /User/checkMobile path. bindPhoneVcode and
     * quickPhoneCheck target other actions of the same controller.
     */
    public static final String bindPhoneCheck = V32_HOST + "/User/checkMobile";
    public static final String bindPhoneVcode = V32_HOST + "/User/bindMobile";
    public static final String quickPhoneCheck = V32_HOST + "/User/SendCode";
    /**
     * 活动奖品编号确认
     * <p/>
     * Type	array
     * Value（返回前台奖品的编号Id）
     */
    public static final String barCodeResult = V32_HOST + "/ShakePrize/ActivityConfirm";
    public static final String getActivieFriendsInfo = V32_HOST + "/Nearby/Active";
    public static final String getMyCarFriendsInfo = V32_HOST + "/Nearby/My";
    public static final String getNearCarFriendsInfo = V32_HOST + "/Nearby/Index";
    public static final String setMyLocationPublic = V32_HOST + "/User/ModifyAddress";
    public static final String getPersonInfo = V32_HOST + "/User/UserInfo";
    public static final String myCarFriendDetail = V32_HOST + "/User/UserInfoiPhone";
    public static final String login = V32_HOST + "/User/login";
    public static final String addOftenIllegal = V32_HOST + "/Weizhang/addPeccancyAddressPic";
    public static final String delOftenIllegal = V32_HOST + "/Weizhang/deletePeccancyAddress";
    public static final String register = V32_HOST + "/User/register";
    public static final String resetUserInfo = V32_HOST + "/User/ModifyInfo";
    public static final String getVcode = V32_HOST + "/User/checkMobile";
    /**
     * Ends with a slash, as USER_EDITBACK does, and the trailing separator is part of the
     * constant's value.
     */
    public static final String USER_SHORTDEVICE = V32_HOST + "/User/ShortDevice/";//post 替换device
    public static final String USER_EDITBACK = V32_HOST + "/User/EditBack/";
    public static final String GET_MOBILE_CODE = V32_HOST + "/CarWelfare/sendSms";//post name imei type(ios 1/android 2/wap 3)
    public static final String WECHATKEY = V32_HOST + "/CarWelfare/WechatConfig";//微信hash值
    public static final String CARWELFARE_WEIMALLCONFIG = V32_HOST + "/CarWelfare/WeiMallConfig";//威蜜logo和链接地址
    public static final String CARWELFARE_BUY = V32_HOST + "/CarWelfare/Buy";//post 产品id 客户名称 客户名称 客户电话
    public static final String CARWELFARE_CHECKORDER = V32_HOST + "/CarWelfare/CheckOrder";//post 产品id 客户名称 客户名称 客户电话
    public static final String PRODUCT_REFUND = V32_HOST + "/CarWelfare/DrawBack";//post 产品id 退款原因
    /**
     * generationOrder targets the BuyNew action, which is separate from the Buy action of
     * CARWELFARE_BUY under the same CarWelfare path.
     */
    public static final String generationOrder = V32_HOST + "/CarWelfare/BuyNew";
    public static final String getOrderSuccessInfo = V32_HOST + "/CarWelfare/Finish";
    public static final String USER_AUTHUSER = V32_HOST + "/User/AuthUser";//post stock(汽车证件号) file(图片) UserName(姓名) sex(1男0女) province(所在省) city()
    public static final String CAR_WELFARE_CARDS = V32_HOST + "/CarWelfare/cardLists/";//get page city 1市区2县城
    public static final String GOODLIST = V32_HOST + "/Goods/Lists";
    /**
     * GOODLISTDETAIL and PRODUCT_DETAIL both resolve to /CarWelfare/Detail, while GOODLIST uses a
     * different Goods path.
     */
    public static final String GOODLISTDETAIL = V32_HOST + "/CarWelfare/Detail";
    /**
     * GETBUSINESSINFO and getBusinessInfo are two names for one identical string.
     */
    public static final String GETBUSINESSINFO = V32_HOST + "/CarWelfare/Business";
    public static final String getBusinessInfo = V32_HOST + "/CarWelfare/Business";
    /**
     * Equal to CHARGE_TRADE_LISTS without its trailing slash.
     */
    public static final String MY_CONSUME_LIST = V32_HOST + "/Charge/TradeLists";
    public static final String MY_COUPON_LIST = V32_HOST + "/Coupon/Lists";
    public static final String CHAT_DELETEALL = V32_HOST + "/Chat/DeleteAll";//post delete Uid 置空即可删除所有
    public static final String CHAT_DELETE = V32_HOST + "/Chat/Delete";
    public static final String CLEAR_UNREAD_MSG = V32_HOST + "/Chat/Read";//     *get
    public static final String GETCHATCOUNT = V32_HOST + "/Chat/Number";//get Create时间戳
    public static final String GET_CHAT_SERVER = V32_HOST + "/Chat/Host";//get
    public static final String getSystemMessageUnreadCount = V32_HOST + "/Chat/SysUnRead";
    public static final String getSystemMsgs = V32_HOST + "/Chat/ChatUserList";
    /**
     * USEDCAR_LIST and the USEDCAR fields below it all use the SecondHandCar path and differ only
     * in the action segment.
     */
    public static final String USEDCAR_LIST = V32_HOST + "/SecondHandCar/Exhibition";//get page city 1市区2县城
    public static final String PRODUCT_CONTENT = V32_HOST + "/CarWelfare/Content";//get id
    public static final String PRODUCT_DETAIL = V32_HOST + "/CarWelfare/Detail";
    public static final String USEDCAR_CARLINE = V32_HOST + "/SecondHandCar/CarSeries";//get 旧的车系
    public static final String USEDCAR_CARBRAND = V32_HOST + "/SecondHandCar/CarBrandAndroid";
    public static final String USEDCAR_CARMODEL = V32_HOST + "/SecondHandCar/CarType";
    public static final String USEDCAR_BUYCAR = V32_HOST + "/SecondHandCar/BuyCar";
    public static final String USEDCAR_SELLCAR = V32_HOST + "/SecondHandCar/SellCar";
    public static final String USEDCAR_SHARE = V32_HOST + "/SecondHandCar/SecondCarOnSellShare";//get  id
    public static final String USEDCAR_DETAILS = V32_HOST + "/SecondHandCar/SecondCarOnSell";//get  id
    public static final String USEDCAR_INFO = V32_HOST + "/SecondHandCar/Info";
    public static final String USEDCAR_BUY = V32_HOST + "/SecondHandCar/Buy";//post 需验证通过  姓名	电话	车型分类	意向车型ID	购车时间	购车预算	备注
    public static final String USEDCAR_GETEVALUATE = V32_HOST + "/SecondHandCar/GetEvaluate";//post 获取注册人的卖车信息
    public static final String USEDCAR_ADDEVALUATE = V32_HOST + "/SecondHandCar/AddEvaluate";//post 添加用户卖车信息 address	year	month	car_type_id	car_series_id	car_brand_id	city_id	phone	content
    public static final String USEDCAR_SEARCH_LIST = V32_HOST + "/SecondHandCar/SearchSecondCar";//get  page	pagesize	city_id	status
    /**
     * Unlike its neighbours, this is built on SRC_HOST, so it follows the upload folder base
     * rather than the versioned API. USEDCAR_PIC_SHARE is the same folder with a different last
     * directory.
     */
    public static final String USEDCAR_PIC_HOST = SRC_HOST + "public/upload//second_hand_car/original/";
    public static final String USEDCAR_PIC_SHARE = SRC_HOST + "public/upload//second_hand_car/c/";
    /**
     * getUsedCarDetailInfo and getUsedCarSearchResult use actions distinct from USEDCAR_DETAILS
     * and USEDCAR_SEARCH_LIST, even though the names are close.
     */
    public static final String getUsedCarDetailInfo = V32_HOST + "/SecondHandCar/SecondHandCarDetail";
    public static final String getUsedCarRankingInfo = V32_HOST + "/SecondHandCar/MaintainLists";
    public static final String getUsedCarSearchResult = V32_HOST + "/SecondHandCar/SearchSecondHandCar";
    /**
     * STATE_INSPECTION_URL and INSPECTION_SHARE sit under the Driver path alongside driveLog, each
     * with its own action.
     */
    public static final String STATE_INSPECTION_URL = V32_HOST + "/Driver/AnnualCheckDetail";
    public static final String INSPECTION_SHARE = V32_HOST + "/Driver/AnnualCheckShake";
    public static final String audioRoadList = V32_HOST + "/RoadCondition/listsAudio";
    public static final String getMyCarImg = V32_HOST + "/User/carPicLists";
    public static final String uploadCarImg = V32_HOST + "/User/UploadCarPic";
    public static final String hideMyCarImg = V32_HOST + "/User/setHover";
    public static final String hideMyself = V32_HOST + "/User/setHide";
    public static final String setResetPwd = V32_HOST + "/User/modifyPassword";
    public static final String driveLog = V32_HOST + "/Driver/Add";
    /**
     * driveRule, driveRuleSJZ and userLevelRules are static HTML pages under SRC_HOST, not API
     * actions, so they move with SRC_HOST and ignore V32_HOST.
     */
    public static final String driveRule = SRC_HOST + "/t/down/daijia/djsj.html";//交通驾驶员条例
    public static final String driveRuleSJZ = SRC_HOST + "/t/down/daijia/jmb.html";//驾驶员禁忌本
    public static final String userLevelRules = SRC_HOST + "t/down/fm103/jfxz.html";
    public static final String saveCarLog = V32_HOST + "/Car/modifyLogo";//post Label	品牌(比亚迪)  Series	series(车系)  carNo	stock(车牌号)  saveCarLog	upload(logo)
    public static final String saveMyDriveLicense = V32_HOST + "/Car/SendLicense";
    public static final String addRoad = V32_HOST + "/RoadCondition/add";
    public static final String getRoadsInfo = V32_HOST + "/RoadCondition/lists";
    public static final String freeCarSearch = V32_HOST + "/AvToStop/Search";
    public static final String series = V32_HOST + "/CarType/series";
    public static final String reportQuestion = V32_HOST + "/Questions/Accusation";
    /**
     * getSplashAdInfo has no trailing slash, while splashAdDetail ends with one, so only the
     * latter takes an appended segment directly.
     */
    public static final String getSplashAdInfo = V32_HOST + "/StartAd/GetAd";
    public static final String splashAdDetail = V32_HOST + "/StartAd/Detail/";
    // Get类型
    public static final String DYNIMIC_MODEL = V32_HOST + "/Module/Lists";
    public static final String getAreaRoadsInfo = V32_HOST + "/RoadCondition/listsSquare";
    /**
     * applyJob946, pubInfo946, del946Info and searchInfo share the Recruit path. The digits appear
     * only in the field names and never in the URLs.
     */
    public static final String applyJob946 = V32_HOST + "/Recruit/Lists";
    public static final String pubInfo946 = V32_HOST + "/Recruit/Add";
    public static final String del946Info = V32_HOST + "/Recruit/Delete";
    public static final String searchInfo = V32_HOST + "/Recruit/Search";
    public static final String pubLostInfo = V32_HOST + "/LostProperty/Add";
    public static final String delLostInfo = V32_HOST + "/LostProperty/Delete";
    public static final String listLostInfo = V32_HOST + "/LostProperty/Lists";
    public static final String applyVipCard = V32_HOST + "/VipCard/Add";
    public static final String checkVipCard = V32_HOST + "/VipCard/Check";
    /**
     * cityFreeCar, cityFreeCarOwner, delFreeCarInfo, freeCarSearch and getMapFreeUsersInfo all use
     * the AvToStop path, although they are spread across the class.
     */
    public static final String cityFreeCar = V32_HOST + "/AvToStop/Add";
    public static final String cityFreeCarOwner = V32_HOST + "/AvToStop/Lists";
    public static final String delFreeCarInfo = V32_HOST + "/AvToStop/Delete";
    public static final String editVipInfo = V32_HOST + "/VipCard/Edit";
    public static final String getFaqUserNameTag = V32_HOST + "/Questions/GetUserName";
    public static final String getQuestions = V32_HOST + "/Questions/questionsIndex";
    public static final String setCurMessageRead = V32_HOST + "/Message/ReadNew";
    /**
     * getNewMessageList and setAllMsgIgnore hold the same strings as TOTAL_FAQ_UNREAD_LIST and
     * TOTAL_FAQ_UNREAD_IGNORE_ALL. getNewMsgTag matches TOTAL_MSG_UNREAD_NUM, so each pair names
     * one endpoint twice.
     */
    public static final String getNewMessageList = V32_HOST + "/Message/Lists";
    public static final String setAllMsgIgnore = V32_HOST + "/Message/Ignore";
    public static final String getNewMsgTag = V32_HOST + "/Message/MessageNum";
    /**
     * setResetMyPwd, checkPhoneVcode and inputtelephoneNO2Vcode form the ForgetPass group.
     * setResetPwd above uses /User/modifyPassword instead.
     */
    public static final String setResetMyPwd = V32_HOST + "/ForgetPass/ModifyPass";
    public static final String checkPhoneVcode = V32_HOST + "/ForgetPass/CheckCode";
    public static final String inputtelephoneNO2Vcode = V32_HOST + "/ForgetPass/SendCode";
    public static final String getIllegalInfo = V32_HOST + "/Weizhang/AndroidLists";
    public static final String getNearAuditPlace = V32_HOST + "/Weizhang/kpcld";
    public static final String getRoadsTips = V32_HOST + "/RoadCondition/Road";
    public static final String getNoticsInfo = V32_HOST + "/Announce/lists";
    /**
     * getNoticDetail and getNoticDetailShare differ only by the Share suffix, following the same
     * pattern as the shake and activity pairs.
     */
    public static final String getNoticDetail = V32_HOST + "/Announce/detail";
    public static final String getNoticDetailShare = V32_HOST + "/Announce/detailShare";
    public static final String getPushNoticDetail = V32_HOST + "/Announce/getPicAndTitle";
    public static final String getSystemNoticsInfo = V32_HOST + "/SystemNotice/Lists";
    public static final String getNewMsgDetail = V32_HOST + "/Push/QuestionInfoList";
    public static final String getRecChat = V32_HOST + "/Chat/ChatHistorySecure";
    public static final String imUserInfo = V32_HOST + "/User/InfoIM";
    public static final String getMapCircleUsersInfo = V32_HOST + "/Questions/nearby";
    public static final String getNoticAnswers = V32_HOST + "/Announce/CommentLists";
    public static final String noticeCommentAdd = V32_HOST + "/Announce/CommentAdd";
    public static final String delMyQuestion = V32_HOST + "/Questions/delete";
    public static final String getMapFreeUsersInfo = V32_HOST + "/AvToStop/AroundLists";
    public static final String trafficPolice = V32_HOST + "/TrafficPolice/AddMessage";
    public static final String getReadHintInfo = V32_HOST + "/RedHint/Index";
    /**
     * MARKED_MY_PRIZE shares the RedHint path with getReadHintInfo and getNewApk.
     */
    public static final String MARKED_MY_PRIZE = V32_HOST + "/RedHint/DelPrizeHint";
    public static final String delMyPrivateQuestion = V32_HOST + "/Questions/deleteMessage";
    public static final String pubAnswer = V32_HOST + "/Answer/answer";
    public static final String getAllAnswers = V32_HOST + "/Answer/answerList";
    public static final String delMyAnswer = V32_HOST + "/Answer/delete";
    public static final String ANSWER_ACCEPT = V32_HOST + "/Answer/Accept";
    public static final String getNewApk = V32_HOST + "/RedHint/Download";
    public static final String chanMyPrivateQuestion = V32_HOST + "/Answer/Praise";
    /**
     * xwgBaseUrl and xwgAuditResults are identical complete literals on a separate host that no
     * base constant covers. The Pn query parameter is already inside the string, so any further
     * parameter has to be joined with an ampersand.
     */
    public static final String xwgBaseUrl = "http://203.0.113.10:7011/Accident.ashx?Pn=Accident";
    public static final String xwgAuditResults = "http://203.0.113.10:7011/Accident.ashx?Pn=Accident";
    /**
     * Despite the xwg prefix, this is built on SRC_HOST and not on the literal host of its
     * neighbours.
     */
    public static final String xwgKPGuideUrl = SRC_HOST + "t/down/fm103/kczn.html";
    /**
     * Differs from xwgBaseUrl only in the Pn value.
     */
    public static final String xwgUploadImg = "http://203.0.113.10:7011/Accident.ashx?Pn=AccidentImage";
    public static final String getShareToken = V32_HOST + "/User/getShareToken";
    public static final String oftenIllegalList = V32_HOST + "/Weizhang/peccancyLists";
    /**
     * SJZ_WEIZHANG and WEIZHANG are complete external literals with a trailing slash and no path,
     * and they are independent of every base constant here.
     */
    public static final String SJZ_WEIZHANG = "http://m.hbgajg.com/";
    public static final String WEIZHANG = "http://m.weizhang8.cn/";
    /** 奖品列表 */
    public static final String SHAKE_PRIZES = V32_HOST + "/ShakeOff/Lists";
    /**
     * ALIVE_CURRENT and ALIVE_BACK use the Broadcast path, like BROADCAST_LIST and CUR_PGM_INFO,
     * and differ only in their action names.
     */
    public static final String ALIVE_CURRENT = V32_HOST + "/Broadcast/LiveUrl";
    public static final String ALIVE_BACK = V32_HOST + "/Broadcast/lastUrl";
    public static final String luckyLamp = V32_HOST + "/FlashHeadlight/index";
    public static final String getCompereListInfo = V32_HOST + "/Emcee/android_lists";
    /**
     * Same string as FRIENDS_CIRCLE_LISTS.
     */
    public static final String getFriendLists = V32_HOST + "/FriendsCircle/Lists";
    /**
     * 活动列表
     */
    public static final String ACTIVITY_LIST = V32_HOST + "/Activity/ListsWithUnit";
    /**
     * 活动报名
     */
    public static final String ACTIVITY_APPLY = V32_HOST + "/Activity/Enroll";
    /**
     * 活动报名取消
     */
    public static final String ACTIVITY_CANCEL = V32_HOST + "/Activity/Cancel";
    /**
     * 确认领取
     */
    public static final String ACTIVITY_ENSURE = V32_HOST + "/Activity/Ensure";
    /**
     * 活动奖品列表
     */
    public static final String ACTIVITY_PRIZES = V32_HOST + "/Activity/Select";
    /**
     * 官方公告查看更多详情
     */
    public static final String ANNOUNCE_LIST = V32_HOST + "/Announce/Index/";
    /**
     * 活动详情
     */
    public static final String ACTIVITY_DETAIL = V32_HOST + "/Activity/Detail/";
    /**
     * 活动详情（无底部活动按钮）
     */
    public static final String ACTIVITY_DETALS = V32_HOST + "/Activity/DetailNew/";
    /**
     * 活动详情（无底部活动按钮）摇一摇分享详情
     */
    public static final String ACTIVITY_DETALS_SHARE = V32_HOST + "/Activity/DetailShare/";
    /**
     * 活动相册（已结束活动）
     */
    public static final String ACTIVITY_OVER_DETALS = V32_HOST + "/Activity/Album/";
    /**
     * 活动相册（分享）
     */
    public static final String ACTIVITY_OVER_SHARE = V32_HOST + "/Activity/AlbumShare/";
    /**
     * 获取订单状态
     * <p/>
     * 返回字段	类型	描述
     * OrderId	int	订单id
     * isPay	int	订单支付状态 ：1 已支付 0未支付
     * OrderStatus	int	订单状态
     * 1:订单创建
     * 2:短信确认
     * 3:订单完成
     * 4:订单取消
     * 5:订单已评论
     * IsComment	int	订单评论状态：1 已评论 0未评论
     * <p/>
     * postOrderId	int	订单ID
     */
    public static final String ORDER_STATUS = V32_HOST + "/BusinessOrder/OrderStatus";
    /**
     * 我的保养
     * 预约保养	增加预约信息
     * 参数类型是json !!!!
     */
    public static final String MY_MAINTENANCE = V32_HOST + "/BusinessOrder/AddMaintenance";
    /**
     * 我的维修
     */
    public static final String MY_FIX = V32_HOST + "/BusinessOrder/AddRepair";
    /**
     * 我的预约
     * 预约列表	预约列表
     */
    public static final String MY_RESERVA = V32_HOST + "/BusinessOrder/Appointment";
    /**
     * 预约取消	取消一条预约
     */
    public static final String RESERVANO = V32_HOST + "/BusinessOrder/Cancel";
    /**
     * 预约支付
     */
    public static final String MONEY_PAY = V32_HOST + "/BusinessOrder/HavePayed";
    /**
     * 预约评论
     * <p/>
     * 参数	描述	类型
     * OrderComment	订单ID	int
     * Comment	评论内容	string
     * ServiceStar	服务星级	int
     * TechLevel	技术水平	int
     * CommentLabel	评论标签	array
     * PicsId	图片ID	array
     */
    public static final String APPRAISAL = V32_HOST + "/BusinessOrder/Comment";
    /**
     * 根据商家id获取服务分类列表
     */
    public static final String BUSINESSSERVICELIST = V32_HOST + "/Service/Business";
    /**
     * 修改评论
     */
    public static final String APPRAISALREPAIRSUBMIT = V32_HOST + "/BusinessOrder/AlterComment";
    /**
     * 评论 维修
     */
    public static final String APPRAISALREPAIR = V32_HOST + "/BusinessOrder/CommentPage";
    /**
     * 支付订单
     */
    public static final String ORDER_PAY = V32_HOST + "/BusinessOrder/OutTrade";
    /**
     * 订单详情
     */
    public static final String MY_ORDER_DETAIL = V32_HOST + "/BusinessOrder/OrderDetail";
    /**
     * MY_ORDER and DEL_MAINTAIN_FIX_MSG are plain paths like the other BusinessOrder fields. The
     * parameter formats described in the javadoc above are not enforced by anything in these
     * constants.
     */
    public static final String MY_ORDER = V32_HOST + "/BusinessOrder/MyOrder";
    public static final String DEL_MAINTAIN_FIX_MSG = V32_HOST + "/BusinessOrder/DeleteQuestion";
    /**
     * 预约服务列表
     */
    public static final String APPRAISALSERVICELIST = V32_HOST + "/BusinessOrder/OrderLists";
    // 商家id
    public static final String BUSINESSUSER_DETAIL = V32_HOST + "/BusinessUser/Detail/";
    /**
     * Equal to BUSINESSUSER_DETAIL without the trailing slash. Only the slash form lets an id be
     * appended directly as a new segment.
     */
    public static final String BUSINESSDETAIL = V32_HOST + "/BusinessUser/Detail";
    //	参数————	bussiness_id 商家id
    //	notice_id 公告id
    public static final String BRANCH_DETAIL_CONTENT = V32_HOST + "/BusinessUser/Content";
    // 商家id
    public static final String BUSINESS_URL = V32_HOST + "/BusinessUser/BusinessDetail";
    // 商家id
    public static final String BUSINESS_URL_SHARE = V32_HOST + "/BusinessUser/BusinessDetailShare";
    /**
     * BUSINESS_LIST and nearShops name the same lists path, with and without a trailing slash.
     */
    public static final String BUSINESS_LIST = V32_HOST
            + "/BusinessUser/lists/";
    public static final String nearShops = V32_HOST + "/BusinessUser/lists";
    public static final String nearVipShops = V32_HOST + "/BusinessUser/VipLists";

    /**
     * Same string as BUSINESS_URL. The concatenation spread across two lines is still one
     * compile-time constant.
     */
    public final static String MERCHANT_BUSINESS_URL = V32_HOST +// 商家广告
            "/BusinessUser/BusinessDetail";

    public final static String MERCHANT_ORDER_DETAIL_URL = V32_HOST
            + "/BusinessOrder/ConsumeDetail";

    public final static String PAY_SHOP_COUPON_INFO = V32_HOST
            + "/Charge/Coupon";

    /**
     * The three TipOff fields differ only in their action segment, following the Lists, Add and
     * Delete pattern used by several groups here.
     */
    public static final String DISCLOSE_LIST = V32_HOST + "/TipOff/Lists";

    public static final String DISCLOSE_ADD = V32_HOST + "/TipOff/Add";

    public static final String DISCLOSE_DELETE = V32_HOST + "/TipOff/Delete";


    //	安心车管家
    public static final String CARINSURANCE_ESTIMATE = V32_HOST
            + "/CarSecure/index/";

    // 广播电台获取当前节目信息
    public static final String CUR_PGM_INFO = V32_HOST
            + "/Broadcast/current";

    // 收听直播和点播
    public static final String PROGRAM_INFO = V32_HOST + "/Broadcast/Info";

    public static final String FAVOR_PROGRAM = V32_HOST + "/Broadcast/favor";
    /**
     * Despite the name, this points at the RoadCondition path and not at the Weizhang path used by
     * the violation fields.
     */
    public static final String BREAK_RULES = V32_HOST
            + "/RoadCondition/Url";

    public static final String CIRCLE_INFO = V32_HOST
            + "/Circle/CircleInfo";
    /**
     * CIRCLE_USER and CIRCLE_USER_NEW are identical strings, and both end in a slash.
     */
    public static final String CIRCLE_USER = V32_HOST
            + "/Circle/User/";

    /**
     * Equal to CIRCLE_JOIN without its trailing slash.
     */
    public static final String CIRCLE_JOIN_NEW = V32_HOST
            + "/Circle/Join";
    public static final String CIRCLE_USER_NEW = V32_HOST
            + "/Circle/User/";


    // 手机注册时进行登录（获取圈子Id和用户Id）
    public static final String THIRD_LOGIN = V32_HOST
            + "/User/ThirdLogin";

    // 圈子搜索
    public static final String CIRCLE_SEARCH = V32_HOST
            + "/Circle/Search/";

    // 大咖站出圈子搜索
    public static final String CIRCLE_EMCEECIRCLE = V32_HOST
            + "/Circle/EmceeCircle/";

    // 热门圈子列表
    public static final String CIRCLE_HOTCIRCLE = V32_HOST + "/Circle/HotCircle/";

    // 我加入的
    public static final String CIRCLE_MY = V32_HOST + "/Circle/CircleLists/";


    // 加入圈子
    public static final String CIRCLE_JOIN = V32_HOST + "/Circle/Join/";

    // 退出圈子
    public static final String CIRCLE_CANCEL = V32_HOST + "/Circle/Cancel/";

    // 获取圈列表
    public static final String CIRCLE_POSTLISTS = V32_HOST
            + "/Circle/PostLists/";

    // 发表圈内容
    public static final String CIRCLE_POST = V32_HOST + "/Circle/Post/";

    // 圈内删除
    public static final String CIRCLE_DELETEPOST = V32_HOST
            + "/Circle/DeletePost/";

    /**
     * Has no trailing slash, unlike most of the Circle fields around it.
     */
    public static final String CIRCLE_DELETE_USER = V32_HOST
            + "/Circle/DeleteUser";

    // 好友圈
    public static final String FRIENDS_LISTS = V32_HOST
            + "/Friends/Lists/";
    /**
     * FRIENDS_LISTS, FRIENDS_DELETE and FRIENDS_ADD all end with a slash and differ only in the
     * action segment.
     */
    public static final String FRIENDS_DELETE = V32_HOST
            + "/Friends/Delete/";
    public static final String FRIENDS_ADD = V32_HOST
            + "/Friends/Add/";
    public static final String GENERALIZE_LISTS = V32_HOST+ "/Generalize/Lists/";

    /**
     * The Party fields all end with a slash and differ only in the action segment.
     */
    public static final String PARTY_ADD = V32_HOST + "/Party/Add/";
    public static final String PARTY_DELETE = V32_HOST + "/Party/Delete/";
    public static final String PARTY_SIGN = V32_HOST + "/Party/Sign/";
    public static final String PARTY_LIST = V32_HOST + "/Party/Lists/";
    public static final String TOTAL_MSG_UNREAD_NUM = V32_HOST
            + "/Message/MessageNum";
    /**
     * Uses the NewLists action, which is distinct from the Lists action behind
     * TOTAL_FAQ_UNREAD_LIST and getNewMessageList.
     */
    public static final String TOTAL_MSG_UNREAD_LIST = V32_HOST
            + "/Message/NewLists";


    public static final String WEMART_LIST = V32_HOST + "/Wemart/lists/";

    /**
     * BASE_IMG_URL and PIC_URL are the same literal, which equals SRC_HOST followed by
     * public/upload/. Because it is written out rather than built from SRC_HOST, it will not
     * follow a change to that constant.
     */
    public static final String BASE_IMG_URL = "http://www.carradio.example:81/public/upload/";
    public static final String PIC_URL = "http://www.carradio.example:81/public/upload/";


    /**
     * The FAQ_POST group uses Intractive actions and the TOPIC_POST group uses Program actions.
     * Both groups sit under the Message path with List, Num and Ignore endings.
     */
    public static final String FAQ_POST_UNREAD_LIST = V32_HOST + "/Message/IntractiveList";

    public static final String FAQ_POST_UNREAD_NUM = V32_HOST + "/Message/IntractiveNum";

    public static final String FAQ_POST_UNREAD_IGNORE_ALL = V32_HOST + "/Message/IntractiveIgnore";

    public static final String TOPIC_POST_UNREAD_LIST = V32_HOST + "/Message/ProgramList";


    public static final String TOPIC_POST_UNREAD_IGNORE_ALL = V32_HOST + "/Message/ProgramIgnore";


    public static final String TOPIC_POST_UNREAD_NUM = V32_HOST + "/Message/ProgramNum";

    /**
     * Uses the plain /Message/delete action with no Program prefix, unlike the rest of its group.
     */
    public static final String TOPIC_POST_UNREAD_DELETE = V32_HOST + "/Message/delete";


    public static final String TOTAL_FAQ_UNREAD_IGNORE_ALL = V32_HOST + "/Message/Ignore";

    public static final String TOTAL_FAQ_UNREAD_LIST = V32_HOST + "/Message/Lists";

    public static final String RECHARGE_TYPE_LIST = V32_HOST + "/Charge/Lists";
    /**
     * THIRD_LOGIN_INFO adds an Info suffix to the THIRD_LOGIN action under the same User path.
     */
    public final static String THIRD_LOGIN_INFO = V32_HOST +
            "/User/ThirdLoginInfo";

    /**
     * REPORT_PREFIX and IMG_PREFIX end inside a query string at id=, so an id appended directly
     * becomes that parameter's value. The matching upload fields carry no query.
     */
    public static final String REPORT_PREFIX = "http://audio.carradio.example/get.php?id=";
    public static final String REPORT_UPLOAD = "http://audio.carradio.example/upload.php";
    public static final String IMG_UPLOAD = "http://media.carradio.example/upload.php";
    public static final String IMG_PREFIX = "http://media.carradio.example/get.php?id=";


    public static final String CIRCLE_ADD = V32_HOST + "/Circle/Add/";
    /**
     * DISCORVER and DISCORVER_RECORD share the Discovery path. The field names are used as they
     * stand, and the URLs spell the controller as Discovery.
     */
    public static final String DISCORVER = V32_HOST +
            "/Discovery/Config";//商家广告列表
    public static final String DISCORVER_RECORD = V32_HOST +
            "/Discovery/Record";//商家广告点击统计

    public static final String QUES_INTERLOCUTION_LIST = V32_HOST
            + "/Questions/interlocution";

    public static final String POST_QUESTION = V32_HOST +
            "/Questions/iPhoneAsk";

    /**
     * Ends in a slash so that appended text becomes a path segment of the CarWelfare DetailShare
     * action.
     */
    public static final String SHARE_PREFIX = V32_HOST + "/CarWelfare/DetailShare/";
    public static final String MERCHANT_ADS = V32_HOST +
            "/Service/LongPic";
    /**
     * The literal is split across two lines, but as a constant expression the pieces are joined at
     * compile time into one unbroken string. The same holds for WEB_LCBX, which, unlike most
     * fields, uses https.
     */
    public static final String WEB_KJG = "http://e.eqxiu" +
            ".com/s/x0KeuhVJ";
    public static final String WEB_LCBX = "https://www.jyc99" +
            ".com/WebApp/unionpay/index.aspx";

}
