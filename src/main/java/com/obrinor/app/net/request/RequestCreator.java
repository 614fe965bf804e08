/*
 * Builds the JSON request bodies for the app's network calls, with one static factory per call.
 * Each factory creates a new RequestImp and a new JSONObject, puts that call's fields, passes the
 * object to setRequestBody and returns the RequestImp. forwardFeed reads the logged-in user from
 * IApplication, and recommentAd and bindPushService read screen and device details; the other
 * factories use only their arguments. A JSONException from any put is printed and swallowed, so
 * the body keeps the fields put before the failure and is still attached. Most optional fields are
 * left out rather than sent empty, and a boxed argument that is null makes org.json drop its key.
 */
package com.obrinor.app.net.request;

import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.obrinor.app.IApplication;
import com.obrinor.app.model.PhotoDescription;
import com.obrinor.app.model.PublicPage;
import com.obrinor.app.model.PublishBean;
import com.obrinor.app.model.PublishImgs;
import com.obrinor.app.model.QQToken;
import com.obrinor.app.model.QQUserInfo;
import com.obrinor.app.model.SinaUser;
import com.obrinor.app.model.Topic;
import com.obrinor.app.model.WXAccessTokenBean;
import com.obrinor.app.model.WXUserInfo;
import com.obrinor.app.model.feed.FeedItem;
import com.obrinor.app.model.feed.GroupInfo;
import com.obrinor.app.utils.AppInfo;
import com.obrinor.app.utils.DisplayUtil;
import com.obrinor.app.utils.StringUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestCreator {

    public static Map<String, String> defaultHeaderSet = null;

    /**
     * Body is userType 1 with the name and, under passwd, the result of
     * StringUtils.get32MD5Caps(pwd) rather than pwd itself; regist and forgetPwd pass the password
     * the same way.
     */
    public static RequestImp login(String name, String pwd) {
        RequestImp requestImp = new RequestImp();
        JSONObject tempParams = new JSONObject();
        try {
            tempParams.put("userType", 1);
            tempParams.put("name", name);
            tempParams.put("passwd", StringUtils.get32MD5Caps(pwd));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestImp.setRequestBody(tempParams);
        return requestImp;
    }

    /**
     * Width and height are put as strings built by concatenation, so getAds(720, 1280) sends "720"
     * and "1280", whereas recommentAd puts its sizes without that conversion.
     */
    public static RequestImp getAds(int width, int height) {
        RequestImp requestImp = new RequestImp();
        JSONObject tempParams = new JSONObject();
        try {
            tempParams.put("width", "" + width);
            tempParams.put("height", "" + height);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestImp.setRequestBody(tempParams);
        return requestImp;
    }

    /**
     * 第三方登陆
     *
     * @param nickName
     * @return
     */
    public static RequestImp loginThird(String nickName) {
        RequestImp requestImp = new RequestImp();
        JSONObject tempParams = new JSONObject();
        try {
            // Only the nickname is sent, with no userType or token, unlike the loginQQ, loginWX
            // and loginSina bodies.
            tempParams.put("nickname", nickName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestImp.setRequestBody(tempParams);
        return requestImp;
    }

    /**
     * 注册
     *
     * @param userType       用户类型
     * @param nickName       昵称
     * @param userName       用户名
     * @param pwd            密码
     * @param validateNumber 短信验证码
     * @return
     */
    public static RequestImp regist(int userType, String nickName, String userName, String pwd, String validateNumber) {
        RequestImp requestImp = new RequestImp();
        JSONObject tempParams = new JSONObject();
        try {
            tempParams.put("userType", userType);
            tempParams.put("nickname", nickName);
            tempParams.put("userName", userName);
            tempParams.put("passwd", StringUtils.get32MD5Caps(pwd));
            // Only null is tested, so a null code leaves validateCode out while an empty string is
            // still sent.
            if (validateNumber != null) {
                tempParams.put("validateCode", validateNumber);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestImp.setRequestBody(tempParams);
        return requestImp;
    }

    /**
     * 查询手机号是否存在
     *
     * @param nickName
     * @param phoneNumber
     * @return
     */
    public static RequestImp validateRegist(String nickName, String phoneNumber) {
        RequestImp requestImp = new RequestImp();
        JSONObject tempParams = new JSONObject();
        try {
            tempParams.put("nickname", nickName);
            // The phone number travels under the userName key, the same key regist uses for its
            // userName argument.
            tempParams.put("userName", phoneNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestImp.setRequestBody(tempParams);
        return requestImp;
    }

    /**
     * 发送邮件
     *
     * @param email
     * @return
     */
    public static RequestImp sendEmail(String email) {
        RequestImp requestImp = new RequestImp();
        JSONObject tempParams = new JSONObject();
        try {
            tempParams.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestImp.setRequestBody(tempParams);
        return requestImp;
    }
    /**
     * Produces the same single-field body as senSms, {"mobile": mobile}; the two builders yield
     * identical objects.
     */
    public static RequestImp sendMobile(String mobile) {
        RequestImp requestImp = new RequestImp();
        JSONObject tempParams = new JSONObject();
        try {
            tempParams.put("mobile", mobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestImp.setRequestBody(tempParams);
        return requestImp;
    }
    /**
     * 验证邮箱验证码
     *
     * @param email
     * @param code
     * @return
     */
    public static RequestImp checkEmail(String email, String code) {
        RequestImp requestImp = new RequestImp();
        JSONObject tempParams = new JSONObject();
        try {
            // Pairs the address with the entered code under email and code; checkSms uses the same
            // code key with mobile.
            tempParams.put("email", email);
            tempParams.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestImp.setRequestBody(tempParams);
        return requestImp;
    }

    /**
     * 发送手机验证码
     *
     * @param phoneNumber
     * @return
     */
    public static RequestImp senSms(String phoneNumber) {
        RequestImp requestImp = new RequestImp();
        JSONObject tempParams = new JSONObject();
        try {
            // The number goes under mobile, the key checkSms also uses for the same number.
            tempParams.put("mobile", phoneNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestImp.setRequestBody(tempParams);
        return requestImp;
    }

    /**
     * 检查短信验证码
     *
     * @param phoneNumber
     * @param smsNumber
     * @return
     */
    public static RequestImp checkSms(String phoneNumber, String smsNumber) {
        RequestImp requestImp = new RequestImp();
        JSONObject tempParams = new JSONObject();
        try {
            tempParams.put("mobile", phoneNumber);
            tempParams.put("code", smsNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestImp.setRequestBody(tempParams);
        return requestImp;
    }

    /**
     * 忘记密码（修改密码）
     *
     * @param userName
     * @param pwd
     * @param validateCode
     * @return
     */
    public static RequestImp forgetPwd(String userName, String pwd, String validateCode) {
        RequestImp requestImp = new RequestImp();
        JSONObject tempParams = new JSONObject();
        try {
            tempParams.put("userName", userName);
            tempParams.put("passwd", StringUtils.get32MD5Caps(pwd));
            // Unlike regist, validateCode has no null check; a null String goes to put(String,
            // Object), which drops the key rather than sending null.
            tempParams.put("validateCode", validateCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestImp.setRequestBody(tempParams);
        return requestImp;
    }

    /**
     * QQ登陆
     *
     * @param
     * @return
     */

    public static RequestImp loginQQ(QQUserInfo loginQQ, QQToken QQToken) {
        RequestImp requestImp = new RequestImp();
        JSONObject tempParams = new JSONObject();
        try {
            // userType is 5; openid, access_token and expires_in come from the QQToken, and
            // nickname and the avatar URL from QQUserInfo. Both arguments must be non-null, since
            // field access on null throws NullPointerException, which the JSONException catch does
            // not intercept.
            tempParams.put("userType", 5);
            tempParams.put("outerId", QQToken.openid);
            tempParams.put("outerName", loginQQ.nickname);
            tempParams.put("logoUrl", loginQQ.figureurl_qq_1);
            tempParams.put("accessToken", QQToken.access_token);
            // expires_in is put with its own type here, whereas boundQQ converts it to a string
            // first.
            tempParams.put("expireTime", QQToken.expires_in);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestImp.setRequestBody(tempParams);
        return requestImp;
    }

    /**
     * Same fields as loginQQ minus logoUrl, with expireTime sent as the string form of expires_in.
     */
    public static RequestImp boundQQ(QQUserInfo loginQQ, QQToken qqtoken2) {
        RequestImp requestImp = new RequestImp();
        JSONObject tempParams = new JSONObject();
        try {
            tempParams.put("userType", 5);
            tempParams.put("outerId", qqtoken2.openid);
            tempParams.put("outerName", loginQQ.nickname);
            tempParams.put("accessToken", qqtoken2.access_token);
            tempParams.put("expireTime", "" + qqtoken2.expires_in);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestImp.setRequestBody(tempParams);
        return requestImp;
    }
    /**
     * 微信登陆
     *
     * @param
     * @return
     */

    public static RequestImp loginWX(WXUserInfo loginWX, WXAccessTokenBean.Success wxtoken) {
        RequestImp requestImp = new RequestImp();
        JSONObject tempParams = new JSONObject();
        try {
            // userType 6 is sent here and in boundWX; unionId is sent alongside openid, and the
            // refresh token is included, which the QQ bodies lack.
            tempParams.put("userType", 6);
            tempParams.put("outerId", loginWX.openid);
            tempParams.put("outerName", loginWX.nickname);
            tempParams.put("sex", loginWX.sex);
            tempParams.put("logoUrl", loginWX.headimgurl);
            tempParams.put("accessToken", wxtoken.access_token);
            tempParams.put("refreshToken", wxtoken.refresh_token);
            tempParams.put("expireTime", wxtoken.expires_in);
            tempParams.put("unionId",loginWX.unionid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestImp.setRequestBody(tempParams);
        return requestImp;
    }
    /**
     * Mirrors loginWX field for field except that headimgurl is not sent as logoUrl; expireTime
     * keeps its own type here, unlike boundQQ and boundSina.
     */
    public static RequestImp boundWX(WXUserInfo loginWX, WXAccessTokenBean.Success wxtoken) {
        RequestImp requestImp = new RequestImp();
        JSONObject tempParams = new JSONObject();
        try {
            tempParams.put("userType", 6);
            tempParams.put("outerId", loginWX.openid);
            tempParams.put("outerName", loginWX.nickname);
            tempParams.put("sex", loginWX.sex);
            tempParams.put("accessToken", wxtoken.access_token);
            tempParams.put("refreshToken", wxtoken.refresh_token);
            tempParams.put("expireTime", wxtoken.expires_in);
            tempParams.put("unionId",loginWX.unionid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestImp.setRequestBody(tempParams);
        return requestImp;
    }

    /**
     * Sina登陆
     *
     * @param
     * @return
     */
    public static RequestImp loginSina(SinaUser sinauser) {
        RequestImp requestImp = new RequestImp();
        JSONObject tempParams = new JSONObject();
        try {
            // userType 2, with every other field read from the single SinaUser argument, which
            // must be non-null.
            tempParams.put("userType", 2);
            tempParams.put("outerId", sinauser.uid);
            tempParams.put("outerName", sinauser.nikeName);
            tempParams.put("logoUrl", sinauser.userIcon);
            tempParams.put("accessToken", sinauser.access_token);
            tempParams.put("refreshToken", sinauser.refresh_token);
            tempParams.put("expireTime", sinauser.expires_in);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestImp.setRequestBody(tempParams);
        return requestImp;
    }

    /**
     * Same as loginSina without logoUrl, and expireTime is turned into a string by concatenation.
     */
    public static RequestImp boundSina(SinaUser sinauser) {
        RequestImp requestImp = new RequestImp();
        JSONObject tempParams = new JSONObject();
        try {
            tempParams.put("userType", 2);
            tempParams.put("outerId", sinauser.uid);
            tempParams.put("outerName", sinauser.nikeName);
            tempParams.put("accessToken", sinauser.access_token);
            tempParams.put("refreshToken", sinauser.refresh_token);
            tempParams.put("expireTime", "" + sinauser.expires_in);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestImp.setRequestBody(tempParams);
        return requestImp;
    }

    /**
     * 设置喜欢的运动
     *
     * @param sportIds 以逗号分隔的ID
     * @return
     */
    public static RequestImp setFavoriteSpoerts(String sportIds) {
        RequestImp requestImp = new RequestImp();
        JSONObject tempParams = new JSONObject();
        try {
            // The comma-separated id list is passed through as one string under sportTypes, not
            // split into a JSON array.
            tempParams.put("sportTypes", sportIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestImp.setRequestBody(tempParams);
        return requestImp;
    }

    /**
     * 获取搜索推荐的好友
     */
    public static RequestImp getSearchRecommendFriends() {
        RequestImp requestImp = new RequestImp();
        JSONObject tempParams = new JSONObject();
        // The body is an empty JSON object, {}; guideSelectFriends builds the same body.
        requestImp.setRequestBody(tempParams);
        return requestImp;
    }

    /**
     * 获取搜索好友的结果
     *
     * @param nikeName 用户输入的昵称
     */
    public static RequestImp getFriendsSearchResult(String nikeName) {
        RequestImp requestImp = new RequestImp();
        JSONObject tempParams = new JSONObject();
        try {
            tempParams.put("nickname", nikeName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestImp.setRequestBody(tempParams);
        return requestImp;
    }

    /**
     * 引导页上传通讯录
     *
     * @param friendsPhones 好友手机号集合
     */
    public static RequestImp asynTxlFriends(List<String> friendsPhones) {
        RequestImp requestImp = new RequestImp();
        JSONObject tempParams = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            // A null or empty list still yields "mobiles": [], so the key is always present.
            if (friendsPhones != null && !friendsPhones.isEmpty()) {
                for (String phone : friendsPhones) {
                    jsonArray.put(phone);
                }
            }
            tempParams.put("mobiles", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestImp.setRequestBody(tempParams);
        return requestImp;
    }

    /**
     * 引导页获取推荐的好友
     */
    public static RequestImp guideSelectFriends() {
        RequestImp requestImp = new RequestImp();
        JSONObject tempParams = new JSONObject();
        requestImp.setRequestBody(tempParams);
        return requestImp;
    }

    /**
     * 引导页完善信息
     */
    public static RequestImp guidePerfectInfo(String gender, String avartarUrl,
                                              String birthDay, String zoneId, double height, double weight,
                                              String nickName, String signName,String backUrl) {
        RequestImp requestImp = new RequestImp();
        JSONObject tempParams = new JSONObject();
        try {
            // Each string field is added only when TextUtils.isEmpty is false, so null and "" both
            // leave the key out.
            if (!TextUtils.isEmpty(gender)) {
                tempParams.put("sex", gender);
            }
            if (!TextUtils.isEmpty(avartarUrl)) {
                tempParams.put("headPhoto", avartarUrl);
            }
            if (!TextUtils.isEmpty(birthDay)) {
                tempParams.put("birthday", birthDay);
            }
            if (!TextUtils.isEmpty(zoneId)) {
                tempParams.put("zone", zoneId);
            }
            // Height and weight are sent only when positive, so 0 or a negative value omits them.
            // An infinite height passes this test and makes put throw JSONException, which skips
            // every field after it, such as nickname and backgroundUrl.
            if (height > 0) {
                tempParams.put("height", height);
            }
            if (weight > 0) {
                tempParams.put("weight", weight);
            }
            if (!TextUtils.isEmpty(nickName)) {
                tempParams.put("nickname", nickName);
            }
            // Only null is tested here, so an empty signName is still sent as an empty
            // briefIntroduction.
            if (signName != null) {
                tempParams.put("briefIntroduction", signName);
            }
            if (!TextUtils.isEmpty(backUrl)) {
                tempParams.put("backgroundUrl", backUrl);
            }



        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestImp.setRequestBody(tempParams);
        return requestImp;
    }

    /**
     * 获取热搜关键字
     *
     * @param filterType 搜索分类
     * @return
     */
    public static RequestImp getHotKeys(int filterType) {
        RequestImp requestImp = new RequestImp();
        JSONObject tempParams = new JSONObject();
        try {
            // Always asks for page 1 with 20 entries; filterType goes under classify. The chain
            // works because put returns the same JSONObject.
            tempParams.put("pageNum", 1).put("pageSize", 20).put("classify", filterType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestImp.setRequestBody(tempParams);
        return requestImp;
    }

    /**
     * 获取搜索关键字提示
     */

    public static RequestImp getSearchAdvise(String searchStr) {
        RequestImp requestImp = new RequestImp();
        JSONObject tempParams = new JSONObject();
        try {
            // A null searchStr leaves keyword out, since put with a null value removes the key,
            // while the paging values are always sent.
            tempParams.put("keyword", searchStr).put("pageNum", 1).put("pageSize", 20);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestImp.setRequestBody(tempParams);
        return requestImp;
    }

    public static RequestImp publish(PublishBean publishBean) {

        RequestImp requestImp = new RequestImp();
        JSONObject tempParams = new JSONObject();
        try {
            // These three keys are put first and unconditionally; every field after them is
            // optional.
            tempParams.put("source", publishBean.getSource())
                    .put("permission", publishBean.getPermission())
                    .put("content", publishBean.getContent());

            if (publishBean.getSportType() != null) {
                tempParams.put("sportType", publishBean.getSportType());
            }
            // The null test comes first so the Long is not unboxed when absent, and only ids above
            // zero are sent, so a sourceId of 0 is treated as none.
            if (publishBean.getSourceId() != null && publishBean.getSourceId() > 0) {
                tempParams.put("sourceId", publishBean.getSourceId());
            }

            // Each image becomes {"url": ..., "descriptions": [...]}, where each description
            // object carries name, direction, x and y; with no images the images key is left out.
            if (publishBean.getImages() != null && !publishBean.getImages().isEmpty()) {
                JSONArray jsonArray = new JSONArray();
                for (PublishImgs img : publishBean.getImages()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("url", img.url);
                    JSONArray array = new JSONArray();
                    if (img.getDescriptions() != null && !img.getDescriptions().isEmpty()) {
                        for (PhotoDescription des : img.getDescriptions()) {
                            JSONObject desObj = new JSONObject();
                            desObj.put("name", des.getName());
                            desObj.put("direction", des.getDirection());
                            desObj.put("x", des.getX());
                            desObj.put("y", des.getY());
                            array.put(desObj);
                        }
                    }
                    // descriptions is put on every image, as an empty array when the image has
                    // none.
                    jsonObject.put("descriptions", array);
                    jsonArray.put(jsonObject);
                }
                tempParams.put("images", jsonArray);
            }

            if (!TextUtils.isEmpty(publishBean.getTitle())) {
                tempParams.put("title", publishBean.getTitle());
            }
            if (!TextUtils.isEmpty(publishBean.getFileUrl())) {
                tempParams.put("fileUrl", publishBean.getFileUrl());
            }
            if (!TextUtils.isEmpty(publishBean.getCoverUrl())) {
                tempParams.put("coverUrl", publishBean.getCoverUrl());
            }
            // size, time and videoId are sent whenever non-null, even when zero, while the string
            // fields around them must also be non-empty.
            if (publishBean.getSize() != null) {
                tempParams.put("size", publishBean.getSize());
            }
            if (publishBean.getTime() != null) {
                tempParams.put("time", publishBean.getTime());
            }
            if (publishBean.getVideoId() != null) {
                tempParams.put("videoId", publishBean.getVideoId());
            }
            if (!TextUtils.isEmpty(publishBean.getVideoUnique())) {
                tempParams.put("videoUnique", publishBean.getVideoUnique());
            }

            // Only each Topic's name is sent, giving a plain string array such as ["run","swim"].
            if (publishBean.getTopics() != null && publishBean.getTopics().size() > 0) {
                JSONArray jsonArray1 = new JSONArray();
                for (Topic s : publishBean.getTopics()) {
                    jsonArray1.put(s.getName());
                }
                tempParams.put("topics", jsonArray1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestImp.setRequestBody(tempParams);
        return requestImp;
    }

    public static RequestImp applyFriend(long uname) {
        RequestImp requestImp = new RequestImp();
        JSONObject tempParams = new JSONObject();
        try {
            // The uname argument is sent under the key funame.
            tempParams.put("funame", uname);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestImp.setRequestBody(tempParams);
        return requestImp;
    }

    public static RequestImp praise(long id, int type) {
        RequestImp requestImp = new RequestImp();
        JSONObject tempParams = new JSONObject();
        try {
            // id and type are sent as given, with no check on the type value.
            tempParams.put("id", id).put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestImp.setRequestBody(tempParams);
        return requestImp;
    }

    public static RequestImp comment(long fId, long pId, String content, Long pageId) {
        RequestImp requestImp = new RequestImp();
        JSONObject tempParams = new JSONObject();
        try {
            // feedId, parentId and content are always sent; pageId is added only when non-null and
            // above zero, so comment(5, 0, "hi", null) sends just the first three.
            tempParams.put("feedId", fId).put("parentId", pId).put("content", content);
            if (pageId != null && pageId > 0) {
                tempParams.put("pageId", pageId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestImp.setRequestBody(tempParams);
        return requestImp;
    }

    public static RequestImp actionComment(long fId, long pId, String content) {
        RequestImp requestImp = new RequestImp();
        JSONObject tempParams = new JSONObject();
        try {
            // Same shape as comment, but the target id goes under activityId and there is no
            // pageId.
            tempParams.put("activityId", fId).put("parentId", pId)
                    .put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestImp.setRequestBody(tempParams);
        return requestImp;
    }

    public static RequestImp recommentAd(int placeType) {
        RequestImp requestImp = new RequestImp();
        JSONObject tempParams = new JSONObject();
        try {
            // Height is derived from the screen width, not the screen height: a width of 1080
            // gives a requested height of 540.
            tempParams.put(("width"), DisplayUtil.getScreenWidth())
            .put("height", DisplayUtil.getScreenWidth() / 2).put("showPlace", placeType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestImp.setRequestBody(tempParams);
        return requestImp;
    }

    //話話組創建
    public static RequestImp createGroup(Long cId, String name, String info, String logo, long type, int per) {
        RequestImp requestImp = new RequestImp();
        JSONObject tempParams = new JSONObject();
        try {
            // A null cId leaves id out; otherwise id is sent along with the same fields as when it
            // is absent.
            if (cId != null) {
                tempParams.put("id", cId);
            }
            tempParams.put("name", name)
                    .put("info", info)
                    .put("logo", logo)
                    .put("type", type)
                    .put("permission", per);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestImp.setRequestBody(tempParams);
        return requestImp;
    }

    public static RequestImp joinGroup(long groupId, @Nullable String reason) {
        RequestImp requestImp = new RequestImp();
        JSONObject tempParams = new JSONObject();
        try {
            tempParams.put("groupId", groupId);
            // isEmpty covers both null and "", so an absent reason sends only groupId.
            if (!TextUtils.isEmpty(reason)) {
                tempParams.put("reason", reason);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestImp.setRequestBody(tempParams);
        return requestImp;
    }

    public static RequestImp justId(long id) {
        RequestImp requestImp = new RequestImp();
        JSONObject tempParams = new JSONObject();
        // Builds {"id": id} for any call whose body is only one id.
        try {
            //only id
            tempParams.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestImp.setRequestBody(tempParams);
        return requestImp;
    }


    public static RequestImp forwardFeed(String content, int source, FeedItem feedItem, GroupInfo groups, PublicPage publicPages) {
        RequestImp requestImp = new RequestImp();
        JSONObject tempParams = new JSONObject();
        try {
            // parentUserId comes from the logged-in user, so getLoginUser() must be non-null here
            // or getId() throws NullPointerException outside the JSONException catch; permission
            // is always 0.
            tempParams.put("comment", content)
                    .put("source", source)
                    .put("parentUserId", IApplication.getInstance().getLoginUser().getId())
                    .put("permission", 0);
            // sourceId needs both the source code and the matching argument: source 2 takes the
            // group's id, source 3 the public page's id, and any other source sends none even if
            // an object is passed.
            if (groups != null && source == 2) {
                tempParams.put("sourceId", groups.getId());
            }
            if (publicPages != null && source == 3) {
                tempParams.put("sourceId", publicPages.getId());
            }
            if (feedItem != null) {
                tempParams.put("parentFeedId", feedItem.getId());
                // rootId points at the start of a forward chain: forwarding feed 10, which itself
                // retweets feed 7, sends parentFeedId 10 and rootId 7, while forwarding an
                // original feed 10 sends 10 for both.
                if (feedItem.getRetweetFeed() != null) {
                    tempParams.put("rootId", feedItem.getRetweetFeed().getId());
                } else {
                    tempParams.put("rootId", feedItem.getId());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestImp.setRequestBody(tempParams);
        return requestImp;
    }

    public static RequestImp shareToFeed(String content, int source, GroupInfo groups, PublicPage publicPages, Long shareId, Integer shareType) {
        RequestImp requestImp = new RequestImp();
        JSONObject tempParams = new JSONObject();
        try {
            // shareId and shareType are boxed, so a null one makes put remove that key instead of
            // sending null.
            tempParams.put("content", content)
                    .put("source", source)
                    .put("shareId", shareId)
                    .put("shareType", shareType);
            // The key here is sourceIds, not sourceId as in forwardFeed, filled the same way from
            // source 2 or 3.
            if (groups != null && source == 2) {
                tempParams.put("sourceIds", groups.getId());
            }
            if (publicPages != null && source == 3) {
                tempParams.put("sourceIds", publicPages.getId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestImp.setRequestBody(tempParams);
        return requestImp;
    }

    public static RequestImp sendMsg(int sendType, Long sId, String msg, int receiveType, Long rId) {
        RequestImp requestImp = new RequestImp();
        JSONObject tempParams = new JSONObject();
        try {
            // sId and rId are Long, so a null one is left out of the body, while the send and
            // receive types are always present.
            tempParams.put("sendType", sendType);
            tempParams.put("sendId", sId);
            tempParams.put("receiveType", receiveType);
            tempParams.put("receiveId", rId)
                    .put("content", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestImp.setRequestBody(tempParams);
        return requestImp;
    }

    public static RequestImp chatList(int sendType, Long sId, int receiveType, long rid, String cursor) {
        RequestImp requestImp = new RequestImp();
        JSONObject tempParams = new JSONObject();
        try {
            tempParams.put("sendType", sendType);
            tempParams.put("sendId", sId);
            tempParams.put("receiveType", receiveType);
            // Asks for 20 messages starting at cursor; a null cursor drops the key, and the
            // primitive rid is always sent.
            tempParams.put("receiveId", rid)
                    .put("pageSize", 20)
                    .put("cursor", cursor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestImp.setRequestBody(tempParams);
        return requestImp;
    }

    public static RequestImp removeMsg(int filter, Long uname, Integer userType, Long id) {
        RequestImp requestImp = new RequestImp();
        JSONObject tempParams = new JSONObject();
        try {
            // classify is always sent; uname, userType and id are each added only when non-null,
            // so removeMsg(1, null, null, null) sends just {"classify": 1}.
            tempParams.put("classify", filter);
            if (uname != null) {
                tempParams.put("uname", uname);
            }
            if (userType != null) {
                tempParams.put("userType", userType);
            }
            if (id != null) {
                tempParams.put("id", id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestImp.setRequestBody(tempParams);
        return requestImp;
    }

    public static RequestImp bindPushService(String registerId) {
        RequestImp requestImp = new RequestImp();
        JSONObject tempParams = new JSONObject();
        try {
            // Device and app details are read when the body is built: the device id and version
            // name from AppInfo and the OS level from Build.VERSION.SDK_INT, with platform fixed
            // to android and appId fixed to 24.
            tempParams.put("registrationId", registerId)
                    .put("deviceId", AppInfo.getUniqueDeviceID())
                    .put("platform", "android")
                    .put("platformVersion", Build.VERSION.SDK_INT)
                    .put("appId", 24)
                    .put("appVersion", AppInfo.getVersionName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestImp.setRequestBody(tempParams);
        return requestImp;
    }

    public static RequestImp updateFeed(long id, int type, String title, String content, Long sportType, List<String> topics) {
        RequestImp requestImp = new RequestImp();
        JSONObject tempParams = new JSONObject();
        try {
            tempParams.put("id", id)
                    .put("type", type);
            // title is optional, but content is put unconditionally.
            if (!TextUtils.isEmpty(title)) {
                tempParams.put("title", title);
            }
            tempParams.put("content", content);
            if (sportType != null) {
                tempParams.put("sportType", sportType);
            }
            // topics is always sent, as an empty array when the list is null or empty, unlike
            // publish, which leaves that key out.
            JSONArray array = new JSONArray();
            if (topics != null && topics.size() > 0) {
                for (String s : topics) {
                    array.put(s);
                }
            }
            tempParams.put("topics", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestImp.setRequestBody(tempParams);
        return requestImp;
    }

}
