/*
 * Turns a PublishBean into a FeedItem built entirely on the device, filling creator, topics, media
 * and source data from local files and from the static state held in UIHelper. The media part
 * depends on the type: 1 builds one PicInfo per image, 2 builds a VideoInfo, 3 copies the title,
 * and any other type adds no media.
 */
package com.obrinor.app.utils;

import android.graphics.BitmapFactory;

import com.obrinor.app.IApplication;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.model.PublishBean;
import com.obrinor.app.model.PublishImgs;
import com.obrinor.app.model.SourceInfo;
import com.obrinor.app.model.Topic;
import com.obrinor.app.model.feed.CreatorInfo;
import com.obrinor.app.model.feed.FeedItem;
import com.obrinor.app.model.feed.PicInfo;
import com.obrinor.app.model.feed.VideoInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 动态组建的组装工厂
 */
public class AssembleFactory {

    public static final HashMap<String, String> localVideoPaths;

    static {
        localVideoPaths = new HashMap<String, String>();
    }

    public static FeedItem assembleFeed(PublishBean vm) {

        // 属性分配
        FeedItem itm = new FeedItem();
        itm.setId(vm.getFeedId());
        itm.setType(vm.getType());
        itm.setSource(vm.getSource());

        // Source 3 with a publish page set takes the creator from that page; every other case uses
        // the logged-in user.
        if (vm.getSource() == 3 && UIHelper.publishPage != null) {
            CreatorInfo dInfo = CreatorInfo.fromPublicPage(UIHelper.publishPage);
            itm.setCreatorInfo(dInfo);
        } else {
            CreatorInfo dInfo = CreatorInfo.fromLoginUser(IApplication.getInstance().getLoginUser());
            itm.setCreatorInfo(dInfo);
        }

        // The display time is a fixed relative-time label, not one computed from a timestamp.
        itm.setShowCtime("1分钟前");
        itm.setPermission(vm.getPermission());
        itm.setSportType(vm.getSportType());

        if (vm.getTopics() != null) {
            List<String> topics = new ArrayList<>();
            // Only topic names are kept, and a null topic list leaves the item's topics unset.
            for (Topic top : vm.getTopics()) {
                topics.add(top.getName());
            }
            itm.setTopics(topics);
        }

        switch (vm.getType()) {
            case 1:
                List<PicInfo> pis = new ArrayList<>();
                for (PublishImgs llp : vm.getImages()) {
                    PicInfo piit = new PicInfo();
                    PicInfo.ImgUrlEntity eb = new PicInfo.ImgUrlEntity();
                    eb.setUrl(llp.localUrl);
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    // Bounds-only decoding fills outWidth and outHeight without allocating pixels;
                    // if the file cannot be decoded, both are set to -1.
                    opt.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(llp.localUrl, opt);

                    eb.setWidth(opt.outWidth);
                    eb.setHeight(opt.outHeight);

                    // One ImgUrlEntity, pointing at the local file, is shared by the middle, large
                    // and thumbnail sizes.
                    piit.setBmiddle(eb);
                    piit.setLarge(eb);
                    piit.setThumbnail(eb);

                    if(vm.getImages() != null && !vm.getImages().isEmpty()){
                        piit.setDescriptions(llp.getDescriptions());
                    }
                    
                    pis.add(piit);
                }

                itm.setPicInfo(pis);
                break;
            case 2:
                VideoInfo vinf = new VideoInfo();
                PicInfo.ImgUrlEntity iuet = new PicInfo.ImgUrlEntity();
                iuet.setUrl(vm.getUploadFilePath());
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = true;
                // The cover size is read from the upload file path with the same bounds-only
                // decode used for the images.
                BitmapFactory.decodeFile(vm.getUploadFilePath(), opt);

                iuet.setWidth(opt.outWidth);
                iuet.setHeight(opt.outHeight);
                vinf.setHeadPicUrl(iuet);
                vinf.setSize(vm.getSize().intValue());
                vinf.setTimeDuration(vm.getTime());
                vinf.setVideoUnique(vm.getVideoUnique());
                vinf.setVideoId(vm.getVideoId());
                vinf.setUrl(vm.getFileUrl());
                // The item is flagged local and given audit status 1. Its URL comes from
                // getFileUrl, while the cover comes from the upload path.
                vinf.setIsLocal(true);
                vinf.setAuditStatus(1);

                itm.setVideoInfo(vinf);
                break;
            case 3:
                itm.setTitle(vm.getTitle());
                break;
        }

        // Source info is attached only for a positive sourceId when no publish page is set. The
        // group name takes priority over the action title; if neither is set, only the id is
        // filled.
        if (UIHelper.sourceId != null && UIHelper.sourceId > 0 && UIHelper.publishPage == null) {
            SourceInfo sourceInfo = new SourceInfo();
            sourceInfo.setId(UIHelper.sourceId);
            if (UIHelper.groupInfo != null) {
                sourceInfo.name = UIHelper.groupInfo.getName();
            } else if (UIHelper.actionInfo != null) {
                sourceInfo.title = UIHelper.actionInfo.title;
            }

            itm.setSourceInfo(sourceInfo);
        }

        itm.setContent(vm.getContent());

        return itm;
    }

}
