/*
 * Turns player events into playback stats requests. Each event method sets `action` and calls
 * sendStats, which builds a parameter map from the time source, the definition, the content
 * holders and the play Bundle, then runs a ProgressStatsTask. Every reporting path is gated by
 * hasStatsTarget, which reads the Bundle passed to setPlayParams, so that Bundle must be set
 * before events arrive. setTimeSource must also be called first, because sendStats, reportLengths
 * and onPlay read the time source without a null check. A one-second tick on uiHandler drives the
 * periodic "time" reports, while `handler` delays buffer permission and pause reports.
 */
package com.lecloud.sdk.api.stats.playback;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lecloud.sdk.api.feedback.LeFeedBack;
import com.lecloud.sdk.api.md.entity.action.ActionInfo;
import com.lecloud.sdk.api.md.entity.live.LiveInfo;
import com.lecloud.sdk.api.md.entity.vod.VideoHolder;
import com.lecloud.sdk.api.reporter.PlaybackReporter;
import com.lecloud.sdk.api.stats.IStats;
import com.lecloud.sdk.api.stats.task.ErrorStatsTask;
import com.lecloud.sdk.api.stats.task.ProgressStatsTask;
import com.lecloud.sdk.api.stats.task.StartStatsTask;
import com.lecloud.sdk.utils.DeviceUtils;
import com.lecloud.sdk.utils.LogContentUtils;

import java.util.HashMap;
import java.util.Map;

public final class PlayStats implements IStats {
    /**
     * Runs tickTask every second; its callbacks are removed on drag, finish, stop and new play
     * params.
     */
    Handler uiHandler;
    /**
     * True while playback time should accumulate into elapsedSinceReport: set by init and block
     * end, cleared by buffering, blocks, errors, a rate switch, finish and stop.
     */
    boolean counting;
    // 是否允许计入buffer等待
    boolean bufferAllowed = true;

    /**
     * action:
     * * init：初始缓冲完成后 上传
     * * play：缓冲完成，第一次 进行播放 上传
     * * block：播放过程中再次出现缓冲 上传
     * * eblock：播放过程中缓冲结束 上传
     * * pa：暂停 上传
     * * finish：视频播放至结束 上传
     * * drag：视频过程中滑动进度条 上传
     * * tg：码率切换 上传
     * * time：第15秒,第75秒,第255秒和之后每隔180秒上传一次
     * * end：离开页面，退出界面
     */
    String action;
    /**
     * Sent as "uuid" in progress, start and error requests.
     */
    private String uuid;
    /**
     * Current rate type; sent as "vt" and used to pick the live stream id through
     * getStreamIdByVtype.
     */
    private String definition;
    /**
     * Play parameters; they decide vod, live or activity and supply "businessline". When it is
     * null, all three type checks return false.
     */
    private Bundle extras;
    /**
     * Built per session in startSession as device id, "_" and current millis; for example device
     * id "d1" at 5000 ms gives "d1_5000".
     */
    private String appRunId;

    /**
     * Receives play start and end lengths in seconds, plus a content id chosen by the setters.
     */
    private PlaybackReporter statsReporter;

    /**
     * 1：正常播放 2：切换
     */
    private int replayType;

    private LiveInfo liveInfo;
    private VideoHolder videoHolder;
    private ActionInfo actionInfo;
    /**
     * Gives position and duration in milliseconds and the mr, gslbr and joint values sent with
     * "play".
     */
    private PlayTimeSource timeSource;

    /**
     * Milliseconds between the time given to setSeekStart and the moment it was called; sent as
     * "addr" with "play".
     */
    private long seekOffset;
    /**
     * Sent as "pr" with "play".
     */
    private long playElapsed;
    private long playStartTime;
    private Context context;

    public PlayStats(Context context) {
        this.context = context;
        this.uiHandler = new Handler();
        this.statsReporter = new PlaybackReporter(context);
    }

    /**
     * Removing the pending message first means only the newest one lands, one second later.
     * Callers clear bufferAllowed before calling, so blocks within that second are not reported as
     * "block".
     */
    private void postBufferMessage(Object o) {
        Message m = new Message();
        m.what = 100001;
        m.obj = o;
        handler.removeMessages(100001);
        handler.sendMessageDelayed(m, 1000L);
    }

    /**
     * 100001 applies a delayed bufferAllowed value; 100002 is the delayed pause report posted by
     * onBufferingStart and removed only in onStop.
     */
    private Handler handler = new Handler() {

        @Override
        public final void handleMessage(Message msg) {
            if (msg.what == 100001) {
                bufferAllowed = (Boolean) msg.obj;
                final String s = "允许buffer:" + bufferAllowed;
            } else if (msg.what == 100002) {
                action = "pa";
                sendStats();
            }
        }
    };

    /**
     * Ticks since the last setPlayParams; onPlay does not reset it, so the schedule continues
     * across pauses.
     */
    long tickCount;
    /**
     * Milliseconds of counted playback since the last "time" report; sent in seconds as "pt".
     */
    long elapsedSinceReport;
    /**
     * Reports at tick 15, at tick 75, and then whenever (tick - 75) is a multiple of 180: 255, 435
     * and so on. Ticks below 75 give a negative remainder that is never 0, so they fall through.
     */
    Runnable tickTask = new Runnable() {

        public final void run() {
            // Ticks advance even while counting is false; only the elapsed total depends on
            // counting.
            tickCount++;
            if (counting) {
                elapsedSinceReport += 1000L;
            }
            if (tickCount == 15) {
                action = "time";
                sendStats();
                elapsedSinceReport = 0L;
            } else if (tickCount == 75) {
                action = "time";
                sendStats();
                elapsedSinceReport = 0L;
            } else if ((tickCount - 75) % 180 == 0) {
                action = "time";
                sendStats();
                elapsedSinceReport = 0L;
            }
            // Reschedules itself, so only removeCallbacks stops the loop.
            uiHandler.postDelayed(tickTask, 1000L);
        }
    };

    /**
     * 上报视频时长与已播放时长
     */
    private void reportLengths() {
        // Converts milliseconds to whole seconds and leaves zero or negative values at 0; for
        // example, a duration of 125500 gives 125.
        long videoLength = 0L;
        long videoPlayed = 0L;
        if (timeSource.getDuration() > 0)
            videoLength = timeSource.getDuration() / 1000L;
        if (timeSource.getCurrentPosition() > 0)
            videoPlayed = timeSource.getCurrentPosition() / 1000L;
        statsReporter.reportPlayEnd(videoLength, videoPlayed);
    }

    /**
     * 按当前action上报播放统计
     */
    final void sendStats() {
        // Builds one request from the current action; the caller must set action first.
        ProgressStatsTask progress = new ProgressStatsTask(context);
        Map<String, String> params = new HashMap<String, String>();
        params.put("ac", action);
        params.put("pay", "0");
        int play = 0;
        // Progress in whole seconds; for example, position 61999 gives "61".
        if (timeSource.getCurrentPosition() > 0)
            play = (int) (timeSource.getCurrentPosition() / 1000L);
        params.put("prg", String.valueOf(play));
        if (action == "play") {
            Uri.Builder builder = new Uri.Builder();
            builder.appendQueryParameter("mr", String.valueOf(timeSource.getMr()));
            builder.appendQueryParameter("gslbr", String.valueOf(timeSource.getGslbr()));
            builder.appendQueryParameter("addr", String.valueOf(seekOffset));
            builder.appendQueryParameter("pr", String.valueOf(playElapsed));
            // substring(1) drops the leading "?" that Uri.Builder emits, leaving
            // "mr=..&gslbr=..&addr=..&pr=..".
            params.put("stc", builder.toString().substring(1));
            params.put("joint", String.valueOf(timeSource.getJoint()));
        }
        if (action == "time") {
            params.put("pt", elapsedSinceReport / 1000L + "");
        }

        // Vod takes priority; every other target, including activity-only targets, is reported as
        // live with ty "1".
        if (isVod()) {
            // 点播
            if (videoHolder != null) {
                params.put("cid", videoHolder.getCid());
                params.put("pid", videoHolder.getPid());
                params.put("vid", videoHolder.getVideoId());
            }
            params.put("ty", "0");
            // Vod sends the raw duration in milliseconds; live always sends "6000".
            params.put("vlen", timeSource.getDuration() + "");
        } else {
            // 直播
            if (liveInfo != null) {
                params.put("lid", liveInfo.getLiveId());
                params.put("sid", liveInfo.getStreamIdByVtype(definition));
            }
            if (actionInfo != null) {
                params.put("zid", actionInfo.getActivityId());
            }
            params.put("ty", "1");
            params.put("vlen", "6000");
        }
        params.put("vt", definition);
        // A missing businessline gives an empty p value, for example "replaytype=2&p=".
        params.put("py", "replaytype=" + replayType + "&p=" + extras.getString("businessline", ""));
        params.put("ap", "1");
        params.put("uuid", uuid);
        params.put("apprunid", appRunId);
        progress.setParams(params);
        progress.executeOnPoolExecutor();
    }

    /**
     * 是否进行统计
     */
    private boolean hasStatsTarget() {
        // Any one of the three Bundle markers enables reporting.
        return isVod() || isAction() || isLive();
    }

    /**
     * 是否是 点播
     */
    private boolean isVod() {
        if (null != extras) {
            String uuid = extras.getString("uuid", null);
            String vuid = extras.getString("vuid", null);
            if (!TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(vuid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否有活动id
     */
    private boolean isAction() {
        if (null != extras) {
            String actionId = extras.getString("actionId", null);
            if (!TextUtils.isEmpty(actionId) && !TextUtils.isEmpty(actionId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否 直播
     */
    private boolean isLive() {
        if (null != extras) {
            String liveId = extras.getString("liveid", null);
            if (!TextUtils.isEmpty(liveId) && !TextUtils.isEmpty(liveId)) {
                return true;
            }
        }
        return false;
    }

    public final void startSession() {
        if (hasStatsTarget()) {
            // Each call starts a new run id that later requests carry as "apprunid".
            appRunId = new StringBuilder(String.valueOf(DeviceUtils.getDeviceId(context))).append("_").append(System.currentTimeMillis()).toString();

            StartStatsTask start = new StartStatsTask(context);
            Map<String, String> params = new HashMap<String, String>();
            params.put("apprunid", appRunId);
            params.put("uuid", uuid);
            start.setParams(params);
            start.executeOnPoolExecutor();
        }
    }

    /**
     * Zero means no offset; otherwise, time 9000 passed at 12000 ms gives 3000.
     */
    public final void setSeekStart(long time) {
        if (time == 0L) {
            seekOffset = 0L;
        } else {
            seekOffset = System.currentTimeMillis() - time;
        }
    }

    /**
     * Resets the tick schedule and buffer flag for a new item; counting and action are left as
     * they were.
     */
    public final void setPlayParams(Bundle params) {
        extras = params;
        elapsedSinceReport = 0L;
        tickCount = 0L;
        bufferAllowed = true;
        uiHandler.removeCallbacks(tickTask);
    }

    /**
     * An activity id takes priority as the content id: setLiveInfo skips setting it when isAction
     * holds.
     */
    public final void setActionInfo(ActionInfo actionInfo) {
        this.actionInfo = actionInfo;

        final String s = "setActionInfo:" + (actionInfo == null);

        if (isAction() && null != actionInfo) {
            this.statsReporter.setContentId(actionInfo.getActivityId());
        }
    }

    public final void setLiveInfo(LiveInfo liveInfo) {
        this.liveInfo = liveInfo;

        final String s = "setLiveInfo:" + (liveInfo == null);

        if (isLive() && !isAction() && null != liveInfo) {
            this.statsReporter.setContentId(liveInfo.getLiveId());
        }
    }

    public final void setVideoInfo(VideoHolder videoHolder) {
        this.videoHolder = videoHolder;
        if (null != videoHolder) {
            // Set whenever a holder is given, regardless of the Bundle type.
            this.statsReporter.setContentId("bcloud" + videoHolder.getVideoId());
        }
    }

    public final void setTimeSource(PlayTimeSource delegate) {
        this.timeSource = delegate;
    }

    public final void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * 404,500等http错误上报
     */
    public final void reportLoadError(Bundle bundle) {
        // Stops counting, then sends the HTTP error with content ids; ep holds the ids as a query
        // string without its leading "?".
        if (hasStatsTarget()) {
            counting = false;

            Map<String, String> params;
            ErrorStatsTask error = new ErrorStatsTask(context);
            if (isVod()) {
                params = new HashMap<String, String>();
                if (videoHolder != null) {
                    params.put("cid", videoHolder.getCid());
                    params.put("pid", videoHolder.getPid());
                    params.put("vid", videoHolder.getVideoId());
                }
                Uri.Builder builder = new Uri.Builder();
                if (videoHolder != null) {
                    builder.appendQueryParameter("uuid", videoHolder.getUU());
                    builder.appendQueryParameter("vu", videoHolder.getVU());
                }
                params.put("ty", "0");
                params.put("ep", builder.toString().replaceFirst("^\\?", ""));
            } else {

                params = new HashMap<String, String>();
                if (liveInfo != null) {
                    params.put("lid", liveInfo.getLiveId());
                    params.put("sid", liveInfo.getStreamIdByVtype(definition));
                }

                Uri.Builder builder = new Uri.Builder();
                if (liveInfo != null) {
                    builder.appendQueryParameter("liveId", liveInfo.getLiveId());
                    builder.appendQueryParameter("streamId", liveInfo.getStreamIdByVtype(definition));
                }
                if (actionInfo != null) {
                    builder.appendQueryParameter("activityId", actionInfo.getActivityId());
                }
                params.put("ep", builder.toString().replaceFirst("^\\?", ""));
                params.put("ty", "1");
            }

            params.put("ap", "1");
            params.put("apprunid", appRunId);
            // Bundle.getInt returns 0 when "status_code" is absent.
            params.put("err", bundle.getInt("status_code") + "");
            params.put("uuid", uuid);

            error.setParams(params);
            error.executeOnPoolExecutor();
        }
    }

    /**
     * 更换码率
     */
    public final void onDefinitionChanged(String definition) {
        // The first value, or the same value again, keeps replayType 1; a real change sets 2 and
        // sends "tg" plus lengths. For example, null→"720p" gives 1, and "720p"→"1080p" gives 2.
        if (hasStatsTarget()) {
            final String s = "切换码率:" + definition;

            boolean seq = this.definition == null;
            boolean id = TextUtils.equals(this.definition, definition);
            this.definition = definition;

            if (!seq && !id) {
                this.replayType = 2;
                counting = false;
                action = "tg";
                sendStats();
                reportLengths();
            } else {
                this.replayType = 1;
            }
        }
    }

    /**
     * 第一次加载
     */
    public final void onInit() {
        // Counting starts even when there is no stats target.
        counting = true;
        if (hasStatsTarget()) {
            action = "init";
            sendStats();
        }
    }

    public final void reportPlayError(Bundle bundle) {
        if (hasStatsTarget()) {
            counting = false;
            // -1 means the Bundle has no stats code, and then nothing is posted.
            if (bundle.getInt("stats_code", -1) != -1) {
                Map<String, String> params = new HashMap<String, String>();
                int err = bundle.getInt("stats_code");
                params.put("ec", String.valueOf(err));
                if (isVod()) {
                    params.put("ty", "0");
                    if (null != videoHolder) {
                        params.put("cvid", videoHolder.getVideoId());
                    }
                } else {
                    params.put("ty", "1");
                    if (null != liveInfo)
                        params.put("cvid", liveInfo.getStreamIdByVtype(definition));
                }
                params.put("uuid", uuid);
                params.put("logcontent", LogContentUtils.buildLogContent(bundle, extras));
                LeFeedBack.postPlayError(context, params);
            }
        }
    }

    /**
     * The "pa" report goes out one second later unless onStop removes it first; buffer end does
     * not cancel it.
     */
    public final void onBufferingStart() {
        counting = false;
        if (hasStatsTarget())
            handler.sendEmptyMessageDelayed(100002, 1000L);
    }

    /**
     * A drag is only reported while counting; the tick stops until the next onPlay.
     */
    public final void onDragStart() {
        if (hasStatsTarget()) {
            if (counting) {
                action = "drag";
                uiHandler.removeCallbacks(tickTask);
                sendStats();
            }
            bufferAllowed = false;
            postBufferMessage(true);
        }
    }

    public final void onBufferEnd() {
        bufferAllowed = false;
        postBufferMessage(true);
    }

    public final void onBlockStart() {
        counting = false;
        // A block within one second after a drag, pause or buffer end is suppressed.
        if (hasStatsTarget() && bufferAllowed) {
            action = "block";
            sendStats();
        }
    }

    public final void onBlockEnd() {
        counting = true;
        // Only an immediately preceding "block" report gets a matching "eblock"; any report in
        // between changes action.
        if (hasStatsTarget() && (action == "block")) {
            action = "eblock";
            sendStats();
        }
    }

    /**
     * 页面初次进入- 播放 play时
     */
    public final void onPlay() {
        if (hasStatsTarget()) {
            // playStartTime is set in onPause. The difference is reported as "pr" with "play".
            // Before any pause, playStartTime is 0 and 0 is reported.
            playElapsed = playStartTime == 0L ? 0L : System.currentTimeMillis() - playStartTime;
            // Restarts the tick one second out without resetting tickCount.
            uiHandler.removeCallbacks(tickTask);
            uiHandler.postDelayed(tickTask, 1000L);

            action = "play";
            sendStats();

            long videoLength = 0L;
            long videoPlayed = 0L;
            if (timeSource.getDuration() > 0)
                videoLength = timeSource.getDuration() / 1000L;
            if (timeSource.getCurrentPosition() > 0)
                videoPlayed = timeSource.getCurrentPosition() / 1000L;

            // Lengths are in whole seconds, computed the same way as in reportLengths.
            statsReporter.reportPlayStart(videoLength, videoPlayed);
        }
    }

    /**
     * 暂停播放
     */
    public final void onPause() {
        if (hasStatsTarget()) {
            // Marks the pause time that the next onPlay turns into playElapsed.
            playStartTime = System.currentTimeMillis();
            bufferAllowed = false;
            postBufferMessage(true);
        }
    }

    /**
     * Only vod sends anything: first "end", then "finish", then the lengths.
     */
    public final void onFinish() {
        if (hasStatsTarget()) {
            counting = false;
            if (isVod()) {
                action = "end";
                uiHandler.removeCallbacks(tickTask);
                sendStats();

                action = "finish";
                uiHandler.removeCallbacks(tickTask);
                sendStats();
                reportLengths();
            }
        }
    }

    /**
     * 页面终止
     */
    public final void onStop() {
        // Dropping the pending "pa" keeps a pause report from following "end".
        if (hasStatsTarget()) {
            handler.removeMessages(100002);
            counting = false;
            action = "end";
            uiHandler.removeCallbacks(tickTask);
            sendStats();

            reportLengths();
        }
    }

    public static void noop() {
    }

}
