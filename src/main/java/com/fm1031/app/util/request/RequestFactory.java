/*
 * Builds, without sending, every JSON request the app makes to its v33 HTTP API, grouped into
 * static nested classes by feature. Each factory method assembles a parameter map with
 * ParamBuilder's chained put helpers. It then wraps that map, an endpoint literal and a Gson
 * TypeToken in a VolleyJsonHolderRequest; image downloads use a VolleyImageRequest instead. The
 * caller receives only the RequestImpl interface and decides whether to run it with request() or
 * requestAsync(). Many write operations build the map in two stages: first ids and user fields,
 * then a second ParamBuilder pass that appends putLocation.
 */
package com.fm1031.app.util.request;

import com.fm1031.app.model.BranchShopModel;
import com.fm1031.app.model.BusinessDetailModel;
import com.fm1031.app.model.ConsumeModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.Notice;
import com.fm1031.app.model.Prize;
import com.fm1031.app.model.RoadStatistic;
import com.fm1031.app.model.RoutInfo;
import com.fm1031.app.model.StoreModel;
import com.fm1031.app.model.SystemNotice;
import com.fm1031.app.model.TopicAllModel;
import com.fm1031.app.model.TopicMessage;
import com.fm1031.app.model.TopicModel;
import com.fm1031.app.model.TopicPostItemModel;
import com.fm1031.app.model.UserDetailInfo;
import com.fm1031.app.model.WeiMoModel;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Map;

public final class RequestFactory {

    /**
     * Private and empty so the holder cannot be instantiated; every request is reached through a
     * static method of a nested class, such as RequestFactory.Topic.getTopicList.
     */
    private RequestFactory(){

    }

    /**
     * 首页相关操作
     */
    public static final class First{

        /**
         * 获取直播列表
         */
        public static RequestImpl getLiveData(){
            // Only putToken is chained here, and the other two First methods build the same
            // token-only map.
            Map<String, String> params = ParamBuilder.newInstance()
                    .putToken()
                    .build();
            // The anonymous TypeToken subclass ({}) lets Gson read the full generic type
            // JsonHolder<ArrayList<TopicModel>> at runtime, which erasure would otherwise drop.
            // Every JSON factory below relies on this pattern, and the TypeToken argument must
            // match the type argument given to VolleyJsonHolderRequest.
            return new VolleyJsonHolderRequest<ArrayList<TopicModel>>("http://api.radio-service.example:81/v33/Broadcast/Index/",
                    params,
                    new TypeToken<JsonHolder<ArrayList<TopicModel>>>(){});
        }

        /**
         * 资讯（公告）
         */
        public static RequestImpl getInfoData(){
            Map<String, String> params = ParamBuilder.newInstance()
                    .putToken()
                    .build();
            // Endpoint literals are kept exactly as written, including the trailing slash some
            // carry and others lack. Each method owns its full URL, so moving the host or port
            // means editing every literal.
            return new VolleyJsonHolderRequest<ArrayList<Notice>>("http://api.radio-service.example:81/v33/Announce/Index/",
                    params,
                    new TypeToken<JsonHolder<ArrayList<Notice>>>(){});
        }

        /**
         * 获取微卖列表
         */
        public static RequestImpl getWeiMaoData(){
            Map<String, String> params = ParamBuilder.newInstance()
                    .putToken()
                    .build();
            return new VolleyJsonHolderRequest<ArrayList<WeiMoModel>>("http://api.radio-service.example:81/v33/Wemart/lists/",
                    params,
                    new TypeToken<JsonHolder<ArrayList<WeiMoModel>>>(){});
        }
    }

    /**
     * 使用涉及推送消息的操作
     */
    public static final class Message{

        /**
         * 获取所有未读消息数量
         */
        public static RequestImpl totalUnreadNum(){
            // No id parameter is added, unlike pgmUnreadNum below, and the result is parsed as a
            // boxed Integer through JsonHolder<Integer>.
            Map<String, String> params = ParamBuilder.newInstance()
                    .putUserId()
                    .putToken()
                    .build();

            return new VolleyJsonHolderRequest<Integer>("http://api.radio-service.example:81/v33/Message/MessageNum", params, new TypeToken<JsonHolder<Integer>>(){});
        }

        /**
         * 标记未读消息
         * @param mid 消息id
         */
        public static RequestImpl markUnreadMsg(String mid){
            // mid is sent under key "id" to the Message/delete endpoint literal below, with a
            // String result type.
            Map<String, String> params = ParamBuilder.newInstance()
                    .put("id", mid)
                    .putUserId()
                    .putToken()
                    .build();

            return new VolleyJsonHolderRequest<String>("http://api.radio-service.example:81/v33/Message/delete", params, new TypeToken<JsonHolder<String>>(){});
        }

        /**
         * 获取栏目未读消息数量
         * @param pid 栏目id
         */
        public static RequestImpl pgmUnreadNum(String pid){
            // The topic id passed as pid is sent under key "topicId", the same key
            // pgmIgnoreAlUnread and pgmUnreadList use, so these three calls address a topic the
            // same way.
            Map<String, String> params = ParamBuilder.newInstance()
                    .put("topicId", pid)
                    .putUserId()
                    .putToken()
                    .build();

            return new VolleyJsonHolderRequest<Integer>("http://api.radio-service.example:81/v33/Message/ProgramNum", params, new TypeToken<JsonHolder<Integer>>(){});
        }

        /**
         * 忽略栏目所有消息
         * @param pid 栏目id
         */
        public static RequestImpl pgmIgnoreAlUnread(String pid){
            // Builds the same topicId, user id and token map as pgmUnreadNum; only the
            // ProgramIgnore literal and the String result type differ.
            Map<String, String> params = ParamBuilder.newInstance()
                    .put("topicId", pid)
                    .putUserId()
                    .putToken()
                    .build();

            return new VolleyJsonHolderRequest<String>("http://api.radio-service.example:81/v33/Message/ProgramIgnore", params, new TypeToken<JsonHolder<String>>(){});
        }

        /**
         * 获取所有未读消息列表
         */
        public static RequestImpl totalUnreadList(int pageSize){
            // pageSize is an int handed to ParamBuilder.put under lowercase "pagesize"; for
            // example, totalUnreadList(20) puts 20 under "pagesize" alongside the token and user
            // id.
            Map<String, String> params = ParamBuilder.newInstance()
                    .putToken()
                    .putUserId()
                    .put("pagesize", pageSize)
                    .build();

            return new VolleyJsonHolderRequest<ArrayList<TopicMessage>>("http://api.radio-service.example:81/v33/Message/NewLists", params, new TypeToken<JsonHolder<ArrayList<TopicMessage>>>(){});
        }

        /**
         * 获取栏目消息列表
         */
        public static RequestImpl pgmUnreadList(String topicId, int pageSize){
            // Uses the same keys as totalUnreadList plus "topicId", so the list is narrowed to one
            // topic while the page size works the same way.
            Map<String, String> params = ParamBuilder.newInstance()
                    .putToken()
                    .putUserId()
                    .put("topicId", topicId)
                    .put("pagesize", pageSize)
                    .build();

            return new VolleyJsonHolderRequest<ArrayList<TopicMessage>>("http://api.radio-service.example:81/v33/Message/ProgramList", params, new TypeToken<JsonHolder<ArrayList<TopicMessage>>>(){});
        }

        /**
         * 获取互动未读消息数
         */
        public static RequestImpl faqUnreadNum(){
            // faqUnreadNum and faqIgnoreAlUnread share this user-id-plus-token map and differ only
            // in their IntractiveNum and IntractiveIgnore literals and result types.
            Map<String, String> params = ParamBuilder.newInstance()
                    .putUserId()
                    .putToken()
                    .build();

            return new VolleyJsonHolderRequest<Integer>("http://api.radio-service.example:81/v33/Message/IntractiveNum", params, new TypeToken<JsonHolder<Integer>>(){});
        }

        /**
         * 忽略互动消息
         */
        public static RequestImpl faqIgnoreAlUnread(){
            Map<String, String> params = ParamBuilder.newInstance()
                    .putUserId()
                    .putToken()
                    .build();

            return new VolleyJsonHolderRequest<String>("http://api.radio-service.example:81/v33/Message/IntractiveIgnore", params, new TypeToken<JsonHolder<String>>(){});
        }

        /**
         * 获取我的问答未读消息列表
         */
        public static RequestImpl faqUnreadList(int pageSize){
            Map<String, String> params = ParamBuilder.newInstance()
                    .putToken()
                    .putUserId()
                    .put("pagesize", pageSize)
                    .build();

            return new VolleyJsonHolderRequest<ArrayList<TopicMessage>>("http://api.radio-service.example:81/v33/Message/IntractiveList", params, new TypeToken<JsonHolder<ArrayList<TopicMessage>>>(){});
        }

        /**
         * 获取系统消息列表
         */
        public static RequestImpl systemMessageList(int page){
            // Paging here is by page number under key "page", while the other Message lists send
            // only "pagesize".
            Map<String, String> params = ParamBuilder.newInstance()
                    .putToken()
                    .putUserId()
                    .put("page", page)
                    .build();

            return new VolleyJsonHolderRequest<ArrayList<SystemNotice>>("http://api.radio-service.example:81/v33/SystemNotice/Lists", params, new TypeToken<JsonHolder<ArrayList<SystemNotice>>>(){});
        }

        /**
         * 获取系统未读消息数量
         */
        public static RequestImpl systemUnreadCount(long lastMessageId){
            // lastMessageId is a long put under "lastId" and sent to a Chat path rather than a
            // Message path; for example, systemUnreadCount(1500L) puts 1500 under "lastId".
            Map<String, String> params = ParamBuilder.newInstance()
                    .putToken()
                    .putUserId()
                    .put("lastId", lastMessageId)
                    .build();
            return new VolleyJsonHolderRequest<Integer>("http://api.radio-service.example:81/v33/Chat/SysUnRead", params, new TypeToken<JsonHolder<Integer>>(){});
        }
    }

    /**
     * 涉及与话题相关的操作
     */
    public static final class Topic{

        /**
         * 根据id获取话题详情
         */
        public static RequestImpl getTopicId(String pid) {
            // The topic id goes under "id" here, not "topicId" as in Message, and the response is
            // a single TopicModel rather than a list.
            Map<String, String> params = ParamBuilder.newInstance()
                    .put("id", pid)
                    .putUserId()
                    .putToken()
                    .build();
            return new VolleyJsonHolderRequest<TopicModel>("http://api.radio-service.example:81/v33/Broadcast/Info", params, new TypeToken<JsonHolder<TopicModel>>(){});
        }

        /**
         * 获取当前节目信息
         */
        public static RequestImpl getCurPgmInfo() {
            // Held as the raw VolleyJsonHolderRequest type so setCheckDataNull can be called
            // before it is returned as the narrower RequestImpl; the generic argument on the
            // constructor call still fixes the parse type.
            VolleyJsonHolderRequest vkr = new VolleyJsonHolderRequest<TopicModel>("http://api.radio-service.example:81/v33/Broadcast/current",
                    ParamBuilder.newInstance()
                            .putToken()
                            .build(),
                    new TypeToken<JsonHolder<TopicModel>>(){});
            // Set before returning, so the flag is in place before the caller can run request() or
            // requestAsync(); only this method and User.getShareToken enable it.
            vkr.setCheckDataNull(true);

            return vkr;
        }

        /**
         * 提交回复
         */
        public static RequestImpl doReply(Map<String, String> params){
            // The caller's map is passed into ParamBuilder.newInstance(params) and only
            // putLocation is appended, so every other reply field comes from the caller's map.
            return new VolleyJsonHolderRequest<String>("http://api.radio-service.example:81/v33/Topic/reply",
                    ParamBuilder.newInstance(params)
                            .putLocation()
                            .build(),
                    new TypeToken<JsonHolder<String>>(){});
        }

        /**
         * 获取话题列表（订阅列表）
         */
        public static RequestImpl getTopicList(int page){
            // Paging uses "page" with a fixed "numPerPage" of 1000; for example, getTopicList(2)
            // asks for page 2 with 1000 per page. No user id is added.
            Map<String, String> params = ParamBuilder.newInstance()
                    .putToken()
                    .put("page", page)
                    .put("numPerPage", 1000)
                    .build();

            return new VolleyJsonHolderRequest<ArrayList<TopicModel>>("http://api.radio-service.example:81/v33/Program/lists",
                    params,
                    new TypeToken<JsonHolder<ArrayList<TopicModel>>>(){});
        }

        /**
         * 获取话题详情
         * @param topicId 话题id
         */
        public static RequestImpl getTopTopicDetail(String topicId){

            // First stage: the id, a fixed page size of 12 under camel-case "pageSize", the user
            // id and the token.
            Map<String, String> params = ParamBuilder.newInstance()
                    .put("id", topicId)
                    .put("pageSize", 12)
                    .putUserId()
                    .putToken()
                    .build();

            // Second stage: the finished map is fed back into ParamBuilder.newInstance and
            // putLocation is appended. postPraise, cancelPraise, delPost, delReply, favorPgm and
            // vote follow the same two-pass shape.
            return new VolleyJsonHolderRequest<TopicAllModel>("http://api.radio-service.example:81/v33/Topic/detail",
                    ParamBuilder.newInstance(params)
                            .putLocation()
                            .build(),
                    new TypeToken<JsonHolder<TopicAllModel>>(){});
        }

        /**
         * 获取电台直播地址
         */
        public static RequestImpl getFMLiveUrl(){
            // getFMLiveUrl takes no id, while getFMProgramUrl below adds "programId"; both parse
            // the result as a plain String.
            Map<String, String> params = ParamBuilder.newInstance()
                    .putToken()
                    .build();
            return new VolleyJsonHolderRequest<String>("http://api.radio-service.example:81/v33/Broadcast/LiveUrl",
                    params,
                    new TypeToken<JsonHolder<String>>(){});
        }

        /**
         * 获取回放地址
         * @param pid 栏目id
         */
        public static RequestImpl getFMProgramUrl(String pid){
            Map<String, String> params = ParamBuilder.newInstance()
                    .put("programId", pid)
                    .putToken()
                    .build();
            return new VolleyJsonHolderRequest<String>("http://api.radio-service.example:81/v33/Broadcast/lastUrl",
                    params,
                    new TypeToken<JsonHolder<String>>(){});
        }

        /**
         * 赞话题
         */
        public static RequestImpl postPraise(String postId){
            // postPraise and cancelPraise build identical maps; only the Praise and CancelPraise
            // endpoint literals tell them apart.
            Map<String, String> params =  ParamBuilder.newInstance()
                    .put("postId", postId)
                    .putUserId()
                    .putToken()
                    .build();
            return new VolleyJsonHolderRequest<String>("http://api.radio-service.example:81/v33/Topic/Praise",
                    ParamBuilder.newInstance(params)
                            .putLocation()
                            .build(),
                    new TypeToken<JsonHolder<String>>(){});
        }

        /**
         * 取消赞话题
         */
        public static RequestImpl cancelPraise(String postId){
            Map<String, String> params =  ParamBuilder.newInstance()
                    .put("postId", postId)
                    .putUserId()
                    .putToken()
                    .build();
            return new VolleyJsonHolderRequest<String>("http://api.radio-service.example:81/v33/Topic/CancelPraise",
                    ParamBuilder.newInstance(params)
                            .putLocation()
                            .build(),
                    new TypeToken<JsonHolder<String>>(){});
        }

        /**
         * 获取问答列表
         */
        public static RequestImpl getTopicPostList(String topicId, String lastId, int page){
            // This chain adds putUserId but no putToken, sends topicId under "broadcastId" and
            // fixes "pagesize" at 12. The "" + lastId concatenation turns a null lastId into the
            // text "null" instead of leaving the value null.
            Map<String, String> params =  ParamBuilder.newInstance()
                    .putUserId()
                    .put("broadcastId", topicId)
                    .put("lastid", "" + lastId)
                    .put("page", page)
                    .put("pagesize", 12)
                    .build();

            return new VolleyJsonHolderRequest<ArrayList<TopicPostItemModel>>("http://api.radio-service.example:81/v33/Topic/postList",
                    params,
                    new TypeToken<JsonHolder<ArrayList<TopicPostItemModel>>>(){});
        }

        /**
         * 删除一个问答
         */
        public static RequestImpl delPost(String postId){
            // delPost sends only postId, while delReply below adds "replyId" to the same shape;
            // both then take the putLocation pass.
            Map<String, String> params =  ParamBuilder.newInstance()
                    .put("postId", postId)
                    .putUserId()
                    .putToken()
                    .build();

            return new VolleyJsonHolderRequest<String>("http://api.radio-service.example:81/v33/Topic/deletePost",
                    ParamBuilder.newInstance(params)
                            .putLocation()
                            .build(),
                    new TypeToken<JsonHolder<String>>(){});
        }

        /**
         * 删除一个回复
         */
        public static RequestImpl delReply(String postId, String replyId){
            Map<String, String> params =  ParamBuilder.newInstance()
                    .put("postId", postId)
                    .put("replyId", replyId)
                    .putUserId()
                    .putToken()
                    .build();

            return new VolleyJsonHolderRequest<String>("http://api.radio-service.example:81/v33/Topic/deleteReply",
                    ParamBuilder.newInstance(params)
                            .putLocation()
                            .build(),
                    new TypeToken<JsonHolder<String>>(){});
        }

        /**
         * 收藏与取消收藏专题
         */
        public static RequestImpl favorPgm(String pid){
            // Only the id under "id", the user id and the token are put before the location pass;
            // no direction flag is added, so one call serves both favoriting and unfavoriting.
            Map<String, String> params =  ParamBuilder.newInstance()
                    .put("id", pid)
                    .putUserId()
                    .putToken()
                    .build();
            return new VolleyJsonHolderRequest<String>("http://api.radio-service.example:81/v33/Broadcast/favor",
                    ParamBuilder.newInstance(params)
                            .putLocation()
                            .build(),
                    new TypeToken<JsonHolder<String>>(){});
        }

        /**
         * 投票
         * @param vid 投票id
         * @param oid 选项id
         */
        public static RequestImpl vote(String pid, String vid, String oid){
            // pid goes under "broadcastId", vid under "voteId" and oid under "optionId"; for
            // example, vote("7", "3", "12") puts 7, 3 and 12 under those three keys.
            Map<String, String> params =  ParamBuilder.newInstance()
                    .put("broadcastId", pid)
                    .put("voteId", vid)
                    .put("optionId", oid)
                    .putUserId()
                    .putToken()
                    .build();
            return new VolleyJsonHolderRequest<String>("http://api.radio-service.example:81/v33/Topic/vote",
                    ParamBuilder.newInstance(params)
                            .putLocation()
                            .build(),
                    new TypeToken<JsonHolder<String>>(){});
        }

        /**
         * 提交话题
         */
        public static RequestImpl postTopic(Map<String, String> params){

            // The caller's map is passed straight through with no ParamBuilder pass, so unlike
            // doReply this method adds no location, user id or token.
            return new VolleyJsonHolderRequest<String>("http://api.radio-service.example:81/v33/Topic/post",
                                                        params,
                                                        new TypeToken<JsonHolder<String>>(){});
        }
    }

    /**
     * 路况相关操作
     */
    public static final class Road{

        /**
         * 路况排行
         */
        public static RequestImpl roadRanking(int speed, int locationNumber) {
            // speed and locationNumber are ints, and locationNumber is sent under the shorter key
            // "number"; no token is added.
            Map<String, String> params = ParamBuilder.newInstance()
                    .putUserId()
                    .put("speed", speed)
                    .put("number", locationNumber)
                    .build();
            return new VolleyJsonHolderRequest<RoadStatistic>("http://api.radio-service.example:81/v33/RoadCondition/Ranking",
                    params,
                    new TypeToken<JsonHolder<RoadStatistic>>(){});
        }

        /**
         * 获取路况信息
         */
        public static RequestImpl routInfo() {
            // Passes null as the parameter map, so no ParamBuilder chain runs for this call.
            return new VolleyJsonHolderRequest<RoutInfo>("http://api.radio-service.example:81/v33/Index/Generalize",
                    null,
                    new TypeToken<JsonHolder<RoutInfo>>(){});
        }

        /**
         * 接受路况语音播报设置
         */
        public static RequestImpl routVoiceConfig(String settings, String on_off) {
            // Both arguments are Strings: settings is put under the singular key "setting" and
            // on_off under "on_off".
            Map<String, String> params = ParamBuilder.newInstance()
                    .putUserId()
                    .put("setting", settings)
                    .put("on_off", on_off)
                    .build();

            return new VolleyJsonHolderRequest<String>("http://api.radio-service.example:81/v33/RoadCondition/Broad",
                    params,
                    new TypeToken<JsonHolder<String>>(){});
        }
    }

    /**
     * 圈子
     */
    public static final class Circle{

        /**
         * 提交提问
         */
        public static RequestImpl postQuestion(Map<String, String> params){
            // The caller's map gets putUserId and putUserCityCode appended, with no location or
            // token, and is sent to the Questions/iPhoneAsk literal.
            return new VolleyJsonHolderRequest<String>("http://api.radio-service.example:81/v33/Questions/iPhoneAsk",
                    ParamBuilder.newInstance(params)
                            .putUserId()
                            .putUserCityCode()
                            .build(),
                    new TypeToken<JsonHolder<String>>(){});

        }

    }

    /**
     * 抢话费获奖信息
     */
    public static final class ShakeOff{

        /**
         * 我的中奖信息
         */
        public static RequestImpl myPrize(String page, String pageSize){

            // page and pageSize arrive as Strings and are put under "page" and "pagesize"; only
            // putUserId is added.
            Map<String, String> params = ParamBuilder.newInstance()
                    .put("page", page)
                    .put("pagesize", pageSize)
                    .putUserId()
                    .build();
            return new VolleyJsonHolderRequest<ArrayList<Prize>>("http://api.radio-service.example:81/v33/ShakeOff/My",
                    params,
                    new TypeToken<JsonHolder<ArrayList<Prize>>>(){});
        }
    }

    /**
     * 充话费相关操作
     */
    public static final class Charge{

        /**
         * 提交点评
         */
        public static RequestImpl getComment(Map<String, String> params){

            // The caller's map is extended with putDeviceInfo only; no user id or token is chained
            // here.
            return new VolleyJsonHolderRequest<String>("http://api.radio-service.example:81/v33/Charge/Comment",
                    ParamBuilder.newInstance(params)
                            .putDeviceInfo()
                            .build(),
                    new TypeToken<JsonHolder<String>>(){});
        }

        /**
         * 账户消费记录列表
         */
        public static RequestImpl tradeList(String page, String pageSize) {
            // pageSize is a String sent under "numPerPage", matching Topic.getTopicList's key
            // rather than the "pagesize" used by ShakeOff.myPrize.
            Map<String, String> params = ParamBuilder.newInstance()
                    .put("page", page)
                    .put("numPerPage", pageSize)
                    .putUserId().build();

            return new VolleyJsonHolderRequest<ArrayList<ConsumeModel>>("http://api.radio-service.example:81/v33/Charge/TradeLists",
                    params,
                    new TypeToken<JsonHolder<ArrayList<ConsumeModel>>>(){});
        }
    }

    /**
     * 商家相关操作
     */
    public static final class BusinessUser{

        /**
         * 获取商家详情
         */
        public static RequestImpl getDetail(String id){
            // Only the business id is sent; no user id, token or location is chained.
            Map<String, String> params = ParamBuilder.newInstance()
                    .put("id", id)
                    .build();
            return new VolleyJsonHolderRequest<BusinessDetailModel>("http://api.radio-service.example:81/v33/BusinessUser/Detail",
                    params,
                    new TypeToken<JsonHolder<BusinessDetailModel>>(){});
        }

        /**
         * 商家列表
         */
        public static RequestImpl getList(Map<String, String> params) {

            // Like doReply, the caller supplies the filter map and this method appends only
            // putLocation.
            return new VolleyJsonHolderRequest<ArrayList<BranchShopModel>>("http://api.radio-service.example:81/v33/BusinessUser/lists/",
                    ParamBuilder.newInstance(params)
                        .putLocation()
                        .build(),
                    new TypeToken<JsonHolder<ArrayList<BranchShopModel>>>(){});
        }
    }

    /**
     * 用户相关操作
     */
    public static final class User{

        /**
         * 登陆
         */
        public static RequestImpl login(String username, String password) {

            // Credentials go in under "userName" and "password" together with putLocation and
            // putDeviceInfo; no putToken is chained for login.
            Map<String, String> params = ParamBuilder.newInstance()
                    .put("userName", username)
                    .put("password", password)
                    .putLocation()
                    .putDeviceInfo()
                    .build();

            // The model class is written fully qualified because the enclosing nested class is
            // itself named User and would otherwise shadow it.
            return new VolleyJsonHolderRequest<com.fm1031.app.model.User>("http://api.radio-service.example:81/v33/User/login",
                    params,
                    new TypeToken<JsonHolder<com.fm1031.app.model.User>>(){});
        }

        /**
         * 获取注册码
         */
        public static RequestImpl getRegistCode(String username) {
            // Only the username is put, under the same "userName" key that login uses.
            Map<String, String> params = ParamBuilder.newInstance()
                    .put("userName", username)
                    .build();
            return new VolleyJsonHolderRequest<String>("http://api.radio-service.example:81/v33/User/getRegCode",
                    params,
                    new TypeToken<JsonHolder<String>>(){});
        }

        /**
         * 获取用户详细信息
         */
        public static RequestImpl getUserDetailInfo() {
            // putUserCityCode is chained before putUserId, without a token, and the result parses
            // into a single UserDetailInfo.
            Map<String, String> params = ParamBuilder.newInstance()
                    .putUserCityCode()
                    .putUserId()
                    .build();
            return new VolleyJsonHolderRequest<UserDetailInfo>("http://api.radio-service.example:81/v33/User/UserInfo",
                    params,
                    new TypeToken<JsonHolder<UserDetailInfo>>(){});
        }

        /**
         * 获取分享信息
         */
        public static RequestImpl getShareToken() {
            // Built as a raw type, like getCurPgmInfo, so setCheckDataNull can be enabled before
            // the request is returned as a RequestImpl.
            VolleyJsonHolderRequest r = new VolleyJsonHolderRequest<String>("http://api.radio-service.example:81/v33/User/getShareToken",
                    ParamBuilder.newInstance()
                            .putUserId()
                            .putToken()
                            .build(),
                    new TypeToken<JsonHolder<String>>(){});
            r.setCheckDataNull(true);
            return r;
        }
    }

    /**
     * 通用操作
     */
    public static final class Common{

        /**
         * 下载图片
         */
        public static RequestImpl downloadImage(String url){
            // The three downloadImage overloads forward their arguments to the matching
            // VolleyImageRequest constructor; none of them builds a parameter map or a TypeToken.
            return new VolleyImageRequest(url);
        }

        public static RequestImpl downloadImage(String url, int width, int height){
            return new VolleyImageRequest(url, width, height);
        }

        /**
         * cacheTime is a long passed through unchanged as the fourth constructor argument.
         */
        public static RequestImpl downloadImage(String url, int width, int height, long cacheTime) {
            return new VolleyImageRequest(url, width, height, cacheTime);
        }
    }
}
