/*
 * Describes a public page that can appear in search results through ISearchBean. It holds the
 * name, head photo, fans, relation to the viewer, zone, creator, category, introduction, visit
 * count and sport types, plus unread-message and content counters. Most fields sit behind getters
 * and setters, while the counters and two URL fields are public. getId prefers pageId over the
 * inherited id, getCreatorId falls back from the creator object to pId, and clone gives a shallow
 * copy.
 */
package com.obrinor.app.model;

import com.obrinor.app.model.feed.PicInfo;
import com.obrinor.app.model.search.ISearchBean;

import java.util.List;

public class PublicPage extends ISearchBean implements Cloneable {
    private Long pId;
    private String name;
    private PicInfo headPhotoImage;
    private int fansNum;
    private String fansNumStr;
    private boolean isRecommend;
    private boolean isRelated;
    private int relationType;
    private String headPhoto;
    private int zoneId;
    private long creatorUname;
    private String siteUrl;
    private String contact;
    private String backgroundUrl;
    private int approvedLevel;
    private int status;
    private List<SportsItemBean> sportTypes;
    private String ctime;
    private String categoryName;
    private long categoryId;
    private String briefIntroduction;
    private long visitNum;
    private User creator;
    private String zoneName;
    private int pageId;
    /**
     * notice, request, letter and praise feed getAllMsgNum. The content counts and the two URL
     * fields below are not used in any computation here.
     */
    public int notice;
    public int request;
    public int letter;
    public int videosNum;
    public int photosNum;
    public int activityNum;
    public int praise;
    public int articleNum;
    public String webUrl;
    public String localUrl;

    /**
     * pageId wins only when it is positive, and 0 or a negative value falls back to the superclass
     * id. For example, pageId 42 returns 42 whatever super holds, while pageId 0 returns
     * super.getId().
     */
    @Override
    public long getId() {
        if (pageId > 0) {
            return pageId;
        }
        return super.getId();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFansNum() {
        return fansNum;
    }

    public void setFansNum(int fansNum) {
        this.fansNum = fansNum;
    }

    public boolean isRelated() {
        return isRelated;
    }

    public void setRelated(boolean isRelated) {
        this.isRelated = isRelated;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    public void setHeadPhoto(String headPhoto) {
        this.headPhoto = headPhoto;
    }

    public int getZoneId() {
        return zoneId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public long getCreatorUname() {
        return creatorUname;
    }

    public void setCreatorUname(long creatorUname) {
        this.creatorUname = creatorUname;
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public int getApprovedLevel() {
        return approvedLevel;
    }

    public void setApprovedLevel(int approvedLevel) {
        this.approvedLevel = approvedLevel;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public String getBriefIntroduction() {
        return briefIntroduction;
    }

    public void setBriefIntroduction(String briefIntroduction) {
        this.briefIntroduction = briefIntroduction;
    }

    public long getVisitNum() {
        return visitNum;
    }

    public void setVisitNum(long visitNum) {
        this.visitNum = visitNum;
    }

    public User getCreator() {
        return creator;
    }

    public void setCreator(User creator) {
        this.creator = creator;
    }

    public List<SportsItemBean> getSportTypes() {
        return sportTypes;
    }

    public void setSportTypes(List<SportsItemBean> sportTypes) {
        this.sportTypes = sportTypes;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public boolean isRecommend() {
        return isRecommend;
    }

    public void setRecommend(boolean isRecommend) {
        this.isRecommend = isRecommend;
    }

    public int getRelationType() {
        return relationType;
    }

    public void setRelationType(int relationType) {
        this.relationType = relationType;
    }

    public Long getpId() {
        return pId;
    }

    public void setpId(Long pId) {
        this.pId = pId;
    }

    public PicInfo getHeadPhotoImage() {
        return headPhotoImage;
    }

    public String getFansNumStr() {
        return fansNumStr;
    }

    public void setFansNumStr(String fansNumStr) {
        this.fansNumStr = fansNumStr;
    }

    public void setHeadPhotoImage(PicInfo headPhotoImage) {
        this.headPhotoImage = headPhotoImage;
    }

    /**
     * Resolves the creator id in this order: the creator User's id when a creator object is
     * present, else pId when it is non-null (auto-unboxed from Long), else 0. A creator whose own
     * id is 0 still wins over pId.
     */
    public long getCreatorId() {
        if (creator != null) {
            return creator.getId();
        }

        if (pId != null) {
            return pId;
        }

        return 0;
    }

    /**
     * Unlike MessageNum's total, this one includes request. With 2 letters, 1 request, 0 notices
     * and 3 praise it returns 6.
     */
    public int getAllMsgNum() {
        return this.letter + this.request + this.notice + this.praise;
    }

    /**
     * Object.clone copies field by field, so sportTypes, creator, headPhotoImage and other
     * references are shared with the original. If cloning throws, the stack trace is printed and
     * this same instance is returned instead of a copy.
     */
    @Override
    public Object clone() {
        // Starts as this so the method still has a value to return when super.clone throws.
        Object clone = this;
        try {
            clone = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clone;
    }

}
