/*
 * A TextView that shows text with emoticons, @mentions, #topics and links as clickable spans, and
 * turns span taps into navigation. setRichText and setRichChatLinkText convert the string through
 * StringUtils and attach a span listener. An @name is resolved by a network request and then opens
 * a user or public page, a #topic opens a feed, and text starting with http opens a link. A shared
 * CustomLinkMovementMethod installed in the constructor also receives the plain-text click and
 * long-click listeners. onTouchEvent for selectable text, and the listener from
 * enableTouchListener, run their own span hit test and share the clickDown and longClick flags
 * with a posted long-press runnable.
 */
package com.obrinor.app.component.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.component.span.ColorClickedSpan;
import com.obrinor.app.component.widget.CustomLinkMovementMethod;
import com.obrinor.app.model.AtInfo;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.net.response.DefHttpDataCallBack;
import com.obrinor.app.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc:支持文本，表情，链接
 *
 */
public class RichTextView extends TextView {
    /**
     * Extra listener called after the built-in navigation in setRichText; setRichChatLinkText does
     * not call it.
     */
    private ColorClickedSpan.OnSpanStringClickListener onSpanStringClickListener;
    /**
     * When false, # spans do nothing instead of opening the topic feed.
     */
    private boolean topicCanClick = true;
    private CustomLinkMovementMethod.TextClickedListener textClickedListener;
    private CustomLinkMovementMethod.TextLongClickedListener textLongClickedListener;

    /**
     * clickDown is true from a down until up, cancel or the long-press firing, which stops a
     * second down from posting another runnable. longClick records that the runnable fired, so the
     * following up does not also click a span.
     */
    private boolean clickDown;
    private boolean longClick;
    /**
     * Posted on down with the system long-press timeout and removed on up or cancel. If it runs
     * first, it marks the press as long and ends it.
     */
    private Runnable longClickRunnable = new Runnable() {
        @Override
        public void run() {
            longClick = true;
            if (textLongClickedListener != null) {
                textLongClickedListener.onTextLongClicked();
            }
            clickDown = false;
        }
    };

    public RichTextView(Context context) {
        this(context, null);
    }

    public RichTextView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.textViewStyle);
    }

    CustomLinkMovementMethod linkMovementMethod;
    public RichTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The listeners from setTextClickedListener and setTextLongClickedListener are passed on
        // to this movement method.
        linkMovementMethod = CustomLinkMovementMethod.getInstance();
        setMovementMethod(linkMovementMethod);
    }

    /**
     * Null or empty text is ignored and leaves the previous text in place. The context must be an
     * Activity for the cast here, and span taps also cast it to BaseActivity.
     */
    public void setRichText(String richText) {
        if(!TextUtils.isEmpty(richText)) {
            setText(StringUtils.convertSpan((Activity) getContext(), this, richText, true, new ColorClickedSpan.OnSpanStringClickListener() {
                @Override
                public void onSpanClick(final String content) {
                    // An @mention is looked up by the name without the @. On failure or a null
                    // result, the user page opens with id 0 and the name. infoType 1 opens the
                    // user page with the returned id, 3 opens the public page, and any other type
                    // does nothing.
                    if (content.startsWith("@")) {

                        final String name = content.substring(1);
                        RequestImp imp = new RequestImp();
                        try {
                            imp.setRequestBody(new JSONObject().put("name", name));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        NetClient.post("v3/user/atInfo", imp, AtInfo.class, new DefHttpDataCallBack<AtInfo>() {
                            @Override
                            public void onSuccess(AtInfo data) {
                                super.onSuccess(data);
                                if (data == null) {
                                    UIHelper.goUserHome((BaseActivity) getContext(), 0, name);
                                } else if (data.infoType == 1) {
                                    UIHelper.goUserHome((BaseActivity) getContext(), data.getId(), name);
                                } else if (data.infoType == 3) {//跳转公共主页
                                    UIHelper.goPublicPageHome((BaseActivity) getContext(), data.getId());
                                }
                            }

                            @Override
                            public void onFailure(int error, String msg) {
                                super.onFailure(error, msg);
                                UIHelper.goUserHome((BaseActivity) getContext(), 0, name);
                            }
                        });

                    } else if (content.startsWith("#")) {
                        {
                            // Returning here also skips onSpanStringClickListener for blocked
                            // topic taps.
                            if(!topicCanClick) {
                                return;
                            }
                            Bundle bundle = new Bundle();
                            // replace strips every #, so "#news#" becomes "news" for the bundle,
                            // while the full content with its # still goes to goFeedAty.
                            bundle.putString("name", content.replace("#", ""));
                            UIHelper.goFeedAty((BaseActivity) getContext(), 6, content, bundle);
                        }
                    } else if (content.startsWith("http") || content.startsWith("https")) {
                        UIHelper.openLink((Activity) getContext(), content, false);
                    }

                    // Reached for every span type after navigation, except a blocked topic tap.
                    if (onSpanStringClickListener != null)
                        onSpanStringClickListener.onSpanClick(content);
                }
            }));
        }
    }

    /**
     * Same routing as setRichText, but converted through convertChatLinkSpan. It ignores empty
     * span content, never calls onSpanStringClickListener, and opens links with the plain Context.
     */
    public void setRichChatLinkText(String richText) {
        if(!TextUtils.isEmpty(richText)) {
            setText(StringUtils.convertChatLinkSpan(getContext(), this, richText, new ColorClickedSpan.OnSpanStringClickListener() {
                    @Override
                    public void onSpanClick(final String content) {
                        if (!TextUtils.isEmpty(content)) {
                            if (content.startsWith("@")) {

                                final String name = content.substring(1);
                                RequestImp imp = new RequestImp();
                                try {
                                    imp.setRequestBody(new JSONObject().put("name", name));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                NetClient.post("v3/user/atInfo", imp, AtInfo.class, new DefHttpDataCallBack<AtInfo>() {
                                    @Override
                                    public void onSuccess(AtInfo data) {
                                        super.onSuccess(data);
                                        if (data == null) {
                                            UIHelper.goUserHome((BaseActivity) getContext(), 0, name);
                                        } else if (data.infoType == 1) {
                                            UIHelper.goUserHome((BaseActivity) getContext(), data.getId(), name);
                                        } else if (data.infoType == 3) {//跳转公共主页
                                            UIHelper.goPublicPageHome((BaseActivity) getContext(), data.getId());
                                        }
                                    }

                                    @Override
                                    public void onFailure(int error, String msg) {
                                        super.onFailure(error, msg);
                                        UIHelper.goUserHome((BaseActivity) getContext(), 0, name);
                                    }
                                });

                            } else if (content.startsWith("#")) {
                                {
                                    if (topicCanClick) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("name", content.replace("#", ""));
                                        UIHelper.goFeedAty((BaseActivity) getContext(), 6, content, bundle);
                                    }
                                }
                            } else if (content.startsWith("http") || content.startsWith("https")) {
                                UIHelper.openLink(getContext(), content, false);
                            }
                        }


                    }
                }));
        }
    }

    /**
     * Converts emoticons only; empty text is ignored.
     */
    public void setFaceText(String text) {
        if(!TextUtils.isEmpty(text)) {
            setText(StringUtils.convertFaceSpan(getContext(), this, text));
        }
    }

    public void setOnSpanStringClickListener(ColorClickedSpan.OnSpanStringClickListener onSpanStringClickListener){
        this.onSpanStringClickListener = onSpanStringClickListener;
    }

    public void setTopicCanClick(boolean topic){
        topicCanClick = topic;
    }

    /**
     * Kept here for handleTouchEvent and also handed to the movement method, so both paths can
     * report plain-text taps.
     */
    public void setTextClickedListener(CustomLinkMovementMethod.TextClickedListener textClickedListener){
        this.textClickedListener = textClickedListener;
        linkMovementMethod.setOnTextClickListener(textClickedListener);
    }

    public void setTextLongClickedListener(CustomLinkMovementMethod.TextLongClickedListener textClickedListener){
        this.textLongClickedListener = textClickedListener;
        linkMovementMethod.setOnLongTextClickListener(textClickedListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CharSequence text = getText();
        // Only selectable text gets the custom hit test. Its result is not used, so super always
        // processes the event as well.
        if (isTextSelectable() && text != null && text instanceof Spannable) {
            handleTouchEvent(this, (Spannable) text, event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Maps the touch point to a character offset by subtracting total padding, adding scroll, then
     * asking the Layout for line and offset. Example: x 120 with 20 px left padding and no scroll
     * gives x 100 in layout coordinates. Returns true when the point falls on a span.
     */
    private boolean handleTouchEvent(TextView widget, Spannable buffer,
                                 MotionEvent event) {

        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            final ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            // Only the first down of a press starts the long-press timer.
            if(action == MotionEvent.ACTION_DOWN && !clickDown) {
                clickDown = true;
                longClick = false;
                widget.postDelayed(longClickRunnable, ViewConfiguration.getLongPressTimeout());
            }

            if (link.length != 0) {
                ClickableSpan cs = link[0];
                int csStart = buffer.getSpanStart(cs);
                int csEnd = buffer.getSpanEnd(cs);
                // These bounds keep a touch in blank space past the span's last character, or past
                // the end of its line, from counting as a hit.
                if (off >= csStart && off < csEnd && off < layout.getLineEnd(line)) {
                    // A press that already fired the long click does not also click the span.
                    if (action == MotionEvent.ACTION_UP && !longClick) {
                        clickDown = false;
                        widget.removeCallbacks(longClickRunnable);
                        link[0].onClick(widget);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        // On down the span text is selected, which highlights it while pressed.
                        Selection.setSelection(buffer,
                                buffer.getSpanStart(link[0]),
                                buffer.getSpanEnd(link[0]));
                    }
                }
                if (action == MotionEvent.ACTION_UP) {
                    widget.removeCallbacks(longClickRunnable);
                    clickDown = false;
                }
                return true;
            } else {
                // An up outside any span counts as a plain-text tap.
                if(action == MotionEvent.ACTION_UP) {
                    widget.removeCallbacks(longClickRunnable);
                    clickDown = false;
                    if(textClickedListener != null) {
                        textClickedListener.onTextClicked();
                    }
                }
            }
        }

        // Up and cancel both end the press, so a pending long press cannot fire afterwards.
        if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            widget.removeCallbacks(longClickRunnable);
            clickDown = false;
        }

        return false;
    }

    /**
     * false removes any touch listener. true installs a listener that hit-tests spans in any
     * Spanned text, selectable or not; unlike handleTouchEvent, it neither selects the span on
     * down nor reports plain-text taps.
     */
    public void enableTouchListener(boolean enable) {
        if(!enable) {
            setOnTouchListener(null);
            return ;
        }

        setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                TextView widget = (TextView) v;
                Object text = widget.getText();
                if (text instanceof Spanned) {
                    Spanned buffer = (Spanned) text;

                    int action = event.getAction();

                    if (action == MotionEvent.ACTION_UP ||
                            action == MotionEvent.ACTION_DOWN) {
                        int x = (int) event.getX();
                        int y = (int) event.getY();

                        x -= widget.getTotalPaddingLeft();
                        y -= widget.getTotalPaddingTop();

                        x += widget.getScrollX();
                        y += widget.getScrollY();

                        Layout layout = widget.getLayout();
                        int line = layout.getLineForVertical(y);
                        int off = layout.getOffsetForHorizontal(line, x);

                        final ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                        if(action == MotionEvent.ACTION_DOWN && !clickDown) {
                            clickDown = true;
                            longClick = false;
                            widget.postDelayed(longClickRunnable, ViewConfiguration.getLongPressTimeout());
                        }

                        if (link.length != 0) {
                            ClickableSpan cs = link[0];
                            int csStart = buffer.getSpanStart(cs);
                            int csEnd = buffer.getSpanEnd(cs);
                            if (off >= csStart && off < csEnd && off < layout.getLineEnd(line)) {
                                if (action == MotionEvent.ACTION_UP && !longClick) {
                                    clickDown = false;
                                    widget.removeCallbacks(longClickRunnable);
                                    link[0].onClick(widget);
                                }
                            }
                            if (action == MotionEvent.ACTION_UP) {
                                widget.removeCallbacks(longClickRunnable);
                                clickDown = false;
                            }
                            // Returning true consumes the event for span hits, so the view's own
                            // onTouchEvent does not run for it.
                            return true;
                        }else {
                            if(action == MotionEvent.ACTION_UP) {
                                widget.removeCallbacks(longClickRunnable);
                                clickDown = false;
                            }
                        }
                    }

                    if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        widget.removeCallbacks(longClickRunnable);
                        clickDown = false;
                    }
                }
                // Returning false lets the view's onTouchEvent process the event as well.
                return false;
            }
        });
    }
}
