/*
 * Draws a note label over a photo: a dot anchored at a point in the image, with a strip beside it
 * holding the note text, a divider and a close button. The anchor is kept in pixels relative to an
 * image of the given width and height. The view places itself with FrameLayout margins so that the
 * dot lines up with that point. Direction 0 puts the strip right of the dot, 1 puts it left, and
 * -1 given to setTextAndDirection picks the side by whether the text fits on the right. While the
 * parent PhotoEditView reports canEditNote, the note can be dragged inside the image and reports
 * its new anchor to the parent as fractions of the image size; a short tap fires the click
 * listener instead.
 */
package com.obrinor.app.component.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.model.PhotoDescription;
import com.obrinor.app.utils.AnimationUtils;
import com.obrinor.app.utils.DisplayUtil;

public class PhotoNoteView extends LinearLayout {
  private Context mContext;
  /**
   * Side of the strip relative to the dot: 0 means text to the right, any other value lays the
   * strip out to the left.
   */
  private int direction;
  private int pointNoteSpace = DisplayUtil.dip2px(1.0f);
  private static int pointRadius = DisplayUtil.dip2px(3.0f);
  private static int noteHeight = DisplayUtil.dip2px(25.0f);
  private static float noteTextSize = DisplayUtil.dip2px(13.0f);
  private static int noteTextColor = Color.parseColor("#ffffff");
  /**
   * Static, but only assigned in the constructor, so measureTextWidth adds 0 padding until the
   * first note has been built.
   */
  private static int notePaddingHorizontal;
  /**
   * Anchor (dot centre) in pixels relative to the image's top-left corner.
   */
  private int noteX, noteY;
  private PhotoEditView parentLayout;
  /**
   * Image size in pixels, used both to keep the anchor inside the image and to turn it into
   * fractions.
   */
  private int width, height;
  private LinearLayout contentLayout;
  private ImageView closeView;
  private View lineView;
  private TextView textView;
  /**
   * Measured text width including padding, later capped to the room beside the dot.
   */
  private int textWidth;
  private OnNoteClickListener onNoteClickListener;

  public interface OnNoteClickListener {
    void onNoteClick(View view, String value);
  }

  public PhotoNoteView(Context context, int x, int y, int direction, String noteText,
      PhotoEditView parent, int width, int height) {
    super(context);

    // Lets children draw beyond their own bounds instead of being cut off at this layout's edges.
    setClipChildren(false);
    setClipToPadding(false);

    this.mContext = context;
    this.parentLayout = parent;
    // Set before create, because create measures text and that measurement reads this padding.
    this.notePaddingHorizontal =
        context.getResources().getDimensionPixelSize(R.dimen.show_note_paddingHorizontal);
    this.width = width;
    this.height = height;
    // Needs parentLayout, width and height already assigned: create clamps against the image size
    // and asks the parent whether editing is allowed.
    this.create(x, y, direction, noteText);
  }

  /**
   * Stores the anchor as fractions of the image, e.g. noteX 250 in a 1000-pixel-wide image gives x
   * 0.25, and prefixes the text with "@".
   */
  public PhotoDescription getPhotoDescription() {
    PhotoDescription note = new PhotoDescription();
    String descripton = textView.getText().toString();

    note.setX(noteX * 1.0 / width);
    note.setY(noteY * 1.0 / height);
    note.setDirection(direction);

    note.setName("@" + descripton);
    return note;
  }

  public void setText(String descripton) {
    this.setTextAndDirection(descripton, -1);
  }

  public void setTextAndDirection(String descripton, int direction) {
    textView.setText(descripton);

    int textWidth = 0;
    // direction 为 0 时，不算宽度,减少计算量
    if (direction != 0) {
      textWidth = measureTextWidth(getContext(), descripton);
    }

    // Picks the side by whether dot plus text overflows the right edge, e.g. width 1000, noteX
    // 900, radius 6, text 150: 1056 > 1000, so the text goes left (1).
    if (direction == -1) {
      if (noteX + pointRadius + textWidth > width) {
        direction = 1;
      } else {
        direction = 0;
      }
    }
    // Forced so the children are rebuilt and this.textWidth re-measured even when the side is
    // unchanged.
    setDirection(direction, true);
    // Keeps the text within the room beside the dot on its side.
    this.textWidth = Math.min(this.textWidth, Math.max(0, direction == 0
        ? width - noteX - pointRadius - pointNoteSpace : noteX - pointRadius - pointNoteSpace));
    textView.setWidth(this.textWidth);
    FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    // For 0 the dot's left edge sits a radius left of noteX. For 1 the offset also subtracts the
    // text width, the close button (noteHeight square), the gap, the radius and the padding, since
    // the strip comes before the dot.
    if (direction == 0) {
      fl.leftMargin = noteX - pointRadius;
    } else if (direction == 1) {
      fl.leftMargin = noteX - this.textWidth - noteHeight -
          pointNoteSpace - pointRadius - notePaddingHorizontal;
    }
    // Centres the note vertically on noteY: with noteY 100 and noteHeight 50, 100 - 25.5 = 74.5,
    // truncated to 74.
    fl.topMargin = (int) (noteY - (noteHeight / 2.0f + 0.5));
    setLayoutParams(fl);
  }

  public void setDirection(int direction) {
    setDirection(direction, false);
  }

  /**
   * Returns early when the side is unchanged and no rebuild is forced. Otherwise it detaches the
   * strip, empties it and adds its children back in an order that mirrors the side.
   */
  private void setDirection(int direction, boolean forceUpdate) {
    if (forceUpdate || this.direction != direction) {
      this.direction = direction;
    } else {
      return;
    }

    removeView(contentLayout);
    contentLayout.removeAllViews();

    LayoutParams textLayoutParams = (LayoutParams) textView.getLayoutParams();
    if (direction == 0) {
      textLayoutParams.leftMargin = pointNoteSpace;
      String note = textView.getText().toString();
      textWidth = measureTextWidth(getContext(), note);
      textView.setWidth(textWidth);
      // End ellipsis on the right-hand side and start ellipsis on the left-hand side, so the part
      // of the text nearest the dot stays visible.
      textView.setEllipsize(TruncateAt.END);
      textView.setLayoutParams(textLayoutParams);

      contentLayout.setBackgroundResource(R.mipmap.show_note_left);
      contentLayout.addView(textView);
      contentLayout.addView(lineView);
      contentLayout.addView(closeView);
      addView(contentLayout);
    } else {
      textLayoutParams.rightMargin = pointNoteSpace;
      String note = textView.getText().toString();
      textWidth = measureTextWidth(getContext(), note);
      textView.setWidth(textWidth);
      textView.setEllipsize(TruncateAt.START);
      textView.setLayoutParams(textLayoutParams);

      contentLayout.setBackgroundResource(R.mipmap.show_note_right);
      contentLayout.addView(closeView);
      contentLayout.addView(lineView);
      contentLayout.addView(textView);
      // Index 0 puts the strip before the dot, which create added as the first child.
      addView(contentLayout, 0);
    }
  }

  @TargetApi(21)
  private void create(final int x, final int y, int direction, final String noteText) {
    // A null text leaves the view with no children and no listeners, and the view fields stay
    // null.
    if (noteText == null) {
      return;
    }

    // 控制全部在图片上
    noteX = (pointRadius + x) > width ? width - pointRadius : x;
    noteY = (noteHeight / 2 + y) > height ? height - noteHeight / 2 : y;

    contentLayout = new LinearLayout(mContext);
    LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        noteHeight);
    contentLayout.setLayoutParams(contentLayoutParams);
    contentLayout.setTag("content");

    // 分隔线
    lineView = new View(mContext);
    LinearLayout.LayoutParams lineLp =
        new LinearLayout.LayoutParams(DisplayUtil.dip2px(0.5f), ViewGroup.LayoutParams.MATCH_PARENT);
    lineView.setLayoutParams(lineLp);
    lineView.setBackgroundResource(R.color.transparent_black_88);

    // 取消按钮
    closeView = new ImageView(mContext);
    LinearLayout.LayoutParams closeLp =
        new LinearLayout.LayoutParams(noteHeight, noteHeight);
    closeLp.gravity = Gravity.CENTER_VERTICAL;
    closeView.setLayoutParams(closeLp);
    closeView.setScaleType(ScaleType.CENTER_INSIDE);
    closeView.setImageResource(R.mipmap.show_note_close);

    // 显示锚点
    View dot = new View(mContext);
    LinearLayout.LayoutParams dotLayoutParam = new LinearLayout.LayoutParams(pointRadius * 2,
        pointRadius * 2);
    dotLayoutParam.gravity = Gravity.CENTER_VERTICAL;
    dot.setLayoutParams(dotLayoutParam);
    dot.setBackgroundResource(R.mipmap.show_note_spot);
    // The dot is added first, so it is the left child until a left-side layout inserts the strip
    // ahead of it.
    addView(dot);
    AnimationUtils.playHeartbeatAnimation(dot, true);

    // 相框注解
    final TextView textView = new TextView(mContext);
    LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        noteHeight);
    textView.setLayoutParams(textLayoutParams);
    textView.setGravity(Gravity.CENTER);
    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, noteTextSize);
    textView.setTextColor(noteTextColor);
    textView.setSingleLine(true);
    textView.setTag("note");
    // The local shadows the field; the same instance is captured by the text watcher below.
    this.textView = textView;

    int maxWidth = 0;
    if (direction == 0) {
      maxWidth = width - noteX - pointRadius - pointNoteSpace;
    } else {
      maxWidth = noteX - pointRadius - pointNoteSpace;
    }
    // Caps the text to the room between the dot and the image edge on the chosen side; the cap is
    // never negative.
    textView.setMaxWidth(Math.max(0, maxWidth));

    setOrientation(HORIZONTAL);
    setTextAndDirection(noteText, direction);

    if (Build.VERSION.SDK_INT >= 21) {
      setElevation(DisplayUtil.dip2px(2.0f));
    }
    // An empty note hides the text. The watcher below shows it again once any text arrives, but
    // never hides it again.
    if (TextUtils.isEmpty(noteText))
      textView.setVisibility(View.GONE);
    textView.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
          textView.setVisibility(View.VISIBLE);
        }
      }
    });

    // Read-only notes lose the close button and its divider. Its click handler also re-checks
    // canEditNote at click time.
    if (!parentLayout.canEditNote()) {
      hideCloseView();
    }
    closeView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (parentLayout.canEditNote()) {
          parentLayout.removeView(PhotoNoteView.this);
        }
      }
    });

    // 点击
    setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (onNoteClickListener != null) {
          // Uses the text passed at creation, not text set later, and drops one leading "@".
          if (noteText.startsWith("@")) {
            onNoteClickListener.onNoteClick(PhotoNoteView.this, noteText.substring(1));
          } else {
            onNoteClickListener.onNoteClick(PhotoNoteView.this, noteText);
          }
        }
      }
    });

    // 拖动全局节点
    setOnTouchListener(new View.OnTouchListener() {
      private int initX, initY;
      private long initTimeMillis;
      private int currentX, currentY;
      boolean isMoved;
      private boolean isDragStatus;
      private int viewWidth = -1;

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves touches unconsumed while editing is off, so the note does not
        // move.
        if (!parentLayout.canEditNote()) {
          return false;
        }

        int x = (int) (event.getRawX() + 0.5);
        int y = (int) (event.getRawY() + 0.5);

        if (viewWidth == -1) {
          viewWidth = v.getWidth();
        }
        switch (event.getAction()) {
          // Brings the note above its siblings and records where and when the press began, for
          // drag and tap detection.
          case MotionEvent.ACTION_DOWN:
            v.bringToFront();
            isDragStatus = true;
            initX = x;
            initY = y;
            currentX = x;
            currentY = y;
            isMoved = false;
            initTimeMillis = System.currentTimeMillis();
            break;
          // A second finger ends the drag until the next ACTION_DOWN starts a new gesture.
          case MotionEvent.ACTION_POINTER_UP:
          case MotionEvent.ACTION_POINTER_DOWN:
            isDragStatus = false;
            break;
          case MotionEvent.ACTION_MOVE:
            if (!isMoved) {
              // Drag starts past 5 pixels: dx 3, dy 4 gives 25, not moved; dx 4, dy 4 gives 32,
              // moved.
              isMoved = (initX - x) * (initX - x) +
                  (initY - y) * (initY - y) > 25;
            }

            if (isMoved && isDragStatus) {
              // 相对移动的偏移量
              int tOffsetX = x - currentX;
              int tOffsetY = y - currentY;

              // 获取移动后坐标
              int tViewMarginLeft = v.getLeft() + tOffsetX;
              int tViewMarginBottom = v.getBottom() + tOffsetY;
              int tViewMarginRight = v.getRight() + tOffsetX;
              int tViewMarginTop = v.getTop() + tOffsetY;

              // 限制移动范围
              if (tViewMarginLeft < (DisplayUtil.getScreenWidth() - width) / 2) {
                tViewMarginLeft = (DisplayUtil.getScreenWidth() - width) / 2;
                setDirection(0);
              }
              if (tViewMarginTop < (DisplayUtil.getScreenWidth() - height) / 2) {
                tViewMarginTop = (DisplayUtil.getScreenWidth() - height) / 2;
              }
              if (tViewMarginRight > (DisplayUtil.getScreenWidth() + width) / 2) {
                tViewMarginLeft = (DisplayUtil.getScreenWidth() + width) / 2 - v.getWidth();
                setDirection(1);
              }
              if (tViewMarginBottom > (DisplayUtil.getScreenWidth() + height) / 2) {
                tViewMarginTop = (DisplayUtil.getScreenWidth() + height) / 2 - v.getHeight();
              }

              // 设置移动后的位置
              FrameLayout.LayoutParams tLayoutParams = (FrameLayout.LayoutParams) v
                  .getLayoutParams();
              tLayoutParams.leftMargin = tViewMarginLeft;
              tLayoutParams.topMargin = tViewMarginTop;
              v.setLayoutParams(tLayoutParams);

              if (PhotoNoteView.this.direction == 1) {

              }
              currentX = x;
              // currentY only follows the finger while the note is inside the vertical bounds, so
              // vertical movement resumes only once the finger returns.
              if (tViewMarginTop > (DisplayUtil.getScreenWidth() - height) / 2 &&
                  tViewMarginBottom < (DisplayUtil.getScreenWidth() + height) / 2) {
                currentY = y;
              }

            }
            break;
          case MotionEvent.ACTION_UP:
            // 绝对位置指的是坐标相对于图片左顶点
            // 获取移动位置坐标
            int tViewMarginLeft = v.getLeft() - (DisplayUtil.getScreenWidth() - width) / 2;
            int tViewMarginRight = v.getRight() - (DisplayUtil.getScreenWidth() - width) / 2;
            int tViewMarginTop = v.getTop() - (DisplayUtil.getScreenWidth() - height) / 2;
            int tViewMarginBottom = v.getBottom() - (DisplayUtil.getScreenWidth() - height) / 2;

            // 获取绝对坐标
            if (PhotoNoteView.this.direction == 0) {
              noteX = pointRadius + tViewMarginLeft;
              noteY = noteHeight / 2 + tViewMarginTop;
            } else if (PhotoNoteView.this.direction == 1) {
              noteX = tViewMarginRight - pointRadius;
              noteY = tViewMarginBottom - noteHeight / 2;
            }

            // The caller must have set a tag on this view, since its string identifies the note to
            // the parent.
            parentLayout.notifyTagChange(PhotoNoteView.this.getTag().toString(), noteX * 1.0 / width,
                noteY * 1.0 / height, PhotoNoteView.this.direction);
            // 限制滑动误判
            if (!isMoved) {
              // A press under 500 ms that never passed the 5-pixel threshold counts as a tap and
              // runs the click listener.
              if (System.currentTimeMillis() - initTimeMillis < 500)
                v.performClick();
            }
            break;
        }
        return true;
      }
    });
  }

  /**
   * Measures with a throwaway TextView that uses the note's text size, so the result matches what
   * the note draws. The result is rounded and padding is added.
   */
  public static int measureTextWidth(Context context, String text) {
    TextView tTmp = new TextView(context);
    tTmp.setGravity(Gravity.CENTER_VERTICAL);
    tTmp.setTextSize(TypedValue.COMPLEX_UNIT_PX, noteTextSize);
    tTmp.setTextColor(noteTextColor);
    tTmp.setSingleLine(true);
    return (int) (tTmp.getPaint().measureText(text) + 0.5 + notePaddingHorizontal);
  }

  public static int getPointRadius() {
    return pointRadius;
  }

  public static int getNoteHeight() {
    return noteHeight;
  }

  /**
   * Null checks cover notes whose create returned early on null text.
   */
  public void hideCloseView() {
    if (closeView != null) {
      closeView.setVisibility(View.GONE);
    }
    if (lineView != null) {
      lineView.setVisibility(View.GONE);
    }
  }

  public void setOnNoteClickListener(OnNoteClickListener onNoteClickListener) {
    this.onNoteClickListener = onNoteClickListener;
  }
}
