/*
 * Defines an EditText that renders @mentions, #topics# and [bracketed] tokens as spans through
 * StringUtils.convertSpan. A TextWatcher watches each single edit at the cursor: a typed special
 * character is reported to OnSpecialCharAppearListener, and typing or deleting a space re-runs
 * update so the whole text is converted again. Paste is intercepted so clipboard text is converted
 * too. A selection listener built in init snaps cursors and ranges so tokens are treated as whole
 * units. patternStr and specialChars are shared state read by these paths.
 */
package com.obrinor.app.component.widget;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.obrinor.app.R;
import com.obrinor.app.component.span.ColorClickedSpan;
import com.obrinor.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <h3>富文本输入框</h3>
 */
public class RichEditText extends EditText {

    private String patternStr;
    /**
     * The characters whose presence makes update and setRichText run span conversion;
     * appendSpecialChar can extend the list.
     */
    private List<CharSequence> specialChars;
    public ColorClickedSpan.OnSpanStringClickListener spanStringClickListener;
    private RichEditText.OnFocusChangeListener onFocusChangeListener;
    private OnSpecialCharAppearListener onSpecialCharAppearListener;
    private Context context;

    public RichEditText(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs,R.attr.editTextStyle);
        this.context = context;
        init();
    }

    public RichEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }


    private void init() {
        specialChars = new ArrayList<>();
        specialChars.add("@");
        specialChars.add("#");
        specialChars.add("[");
        specialChars.add("]");


        // Group 1 matches #text# with no # or @ inside, group 2 matches @ plus non-space
        // characters ending in one whitespace, and group 3 matches [text] with no nested brackets.
        patternStr = "(#[^#@]+#)|(@[^@\\s]+\\s)|(\\[([^\\[\\]]*)\\])";

        addTextChangedListener(new TextWatcher() {
            String beforeChar;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Snapshots the full text so afterTextChanged can tell whether the edit added or
                // removed characters.
                beforeChar = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int start = getSelectionStart();
                if (beforeChar.length() < s.length()) {
                    if (start >= 1) {
                        // Reads the character just typed before the cursor; for example, typing @
                        // at the end of "hi " gives content "@".
                        String content = s.toString().substring(start - 1, start);
                        if (specialChars.contains(content)) {
                            if(onSpecialCharAppearListener!=null){
                                onSpecialCharAppearListener.onSpecialCharAppear(content);
                            }
                        } else if (TextUtils.equals(" ", content) || TextUtils.equals("#", content)) {
                            //添加普通空格之后要检查是否能够生成富文本
                            update( start);
                        }
                    }
                } else if (beforeChar.length() > s.length()) {
                    // After a deletion the cursor sits where the removed text began, so this index
                    // in the old snapshot is the first removed character.
                    String content = beforeChar.substring(start, start + 1);
                    if (TextUtils.equals(" ", content) || TextUtils.equals("#", content)) {
                        //删除普通空格/#之后要检查是否能够生成富文本
                        update( start);
                    }
                }
            }
        });

        setOnFocusChangeListener(new OnFocusChangeListener() {
            int lastOpeStart = -1;
            int lastOpeEnd = -1;
            int moveToStart = -1;
            int moveToEnd = -1;

            @Override
            public void onFocusChange(int selStart, int selEnd) {
                // If either end of the selection lands inside the token expanded last time, the
                // stored expanded range is re-applied instead of scanning again.
                if(selStart > lastOpeStart && selStart <= lastOpeEnd){
                    CharSequence text = getText();
                    if (text instanceof Spannable) {
                        Spannable spanText = (Spannable) text;
                        Selection.setSelection(spanText, moveToStart, moveToEnd);
                    }
                } else if(selEnd > lastOpeStart && selEnd <= lastOpeEnd) {
                    CharSequence text = getText();
                    if (text instanceof Spannable) {
                        Spannable spanText = (Spannable) text;
                        Selection.setSelection(spanText, moveToStart, moveToEnd);
                    }
                } else {
                    String content = getText().toString();
                    // The pattern is recompiled on each call, so a later setPatternStr takes
                    // effect at once.
                    Pattern pattern = Pattern.compile(patternStr);
                    Matcher matcher = pattern.matcher(content);
                    while (matcher.find()) {
                        int start = matcher.start();
                        int end = matcher.end();
                        if (selStart == selEnd) {
                            // Moves a cursor inside a token to its end; for "hi @tom x", the token
                            // "@tom " spans 3..8, so a cursor at 5 moves to 8.
                            if (selStart > start && selStart <= end) {
                                CharSequence text = getText();
                                if (text instanceof Spannable) {
                                    Spannable spanText = (Spannable) text;
                                    Selection.setSelection(spanText, end);
                                }
                            }
                        } else if (selStart > start && selStart <= end) {
                            // A range starting inside a token is widened back to the token's
                            // start, and the token bounds are remembered for the check above.
                            lastOpeStart = start;
                            lastOpeEnd = end;
                            selStart = start;
                            CharSequence text = getText();
                            if (text instanceof Spannable) {
                                Spannable spanText = (Spannable) text;
                                moveToStart = start;
                                moveToEnd = selEnd;
                                Selection.setSelection(spanText, start, selEnd);
                            }
                        } else if (selEnd > start && selEnd <= end) {
                            lastOpeStart = start;
                            lastOpeEnd = end;
                            CharSequence text = getText();
                            if (text instanceof Spannable) {
                                Spannable spanText = (Spannable) text;
                                moveToEnd = end;
                                moveToStart = selStart;
                                Selection.setSelection(spanText, selStart, end);
                            }
                            // Stops at the first token that contains the range end, after widening
                            // the range forward to that token's end.
                            break;
                        }
                    }
                }
            }

            private int getStartIndex(int selStart, int matcherStart, int matcherEnd) {
                int goToStart = matcherStart;
                // Picks the token edge nearer to selStart; when the end is nearer it returns one
                // past it, e.g. sel 7 with token 3..8 gives 9.
                if (Math.abs(selStart - matcherStart) > Math.abs(selStart - matcherEnd)) {
                    goToStart = matcherEnd + 1;
                }
                return goToStart;
            }

            private int getEndIndex(int selEnd, int matcherStart, int matcherEnd) {
                int goToEnd = matcherStart;
                if (Math.abs(selEnd - matcherStart) > Math.abs(selEnd - matcherEnd)) {
                    goToEnd = matcherEnd + 1;
                }
                return goToEnd;
            }
        });
    }


    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean consumed = false;
        switch (id) {
            case android.R.id.paste:
                consumed = true;
                // Uses the android.text clipboard; a null clip leaves the text unchanged but still
                // marks the paste as handled.
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                CharSequence copiedText = clipboard.getText();
                // Selection ends can arrive in either order, so they are sorted before the
                // replace.
                int start = Math.min(getSelectionStart(), getSelectionEnd());
                int end = Math.max(getSelectionStart(), getSelectionEnd());
                Editable editable = getEditableText();
                if (copiedText != null) {
                    // Pasted text goes through the same span conversion as typed text, with the
                    // click listener attached.
                    CharSequence cs = StringUtils.convertSpan(getContext(), RichEditText.this, copiedText.toString(), false, spanStringClickListener);
                    editable.replace(start, end, cs);
                }
                break;
            default:
                consumed = super.onTextContextMenuItem(id);
                break;
        }
        return consumed;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {//光标选择改变的时候的回调
        super.onSelectionChanged(selStart, selEnd);
        if (onFocusChangeListener != null) {

        }
    }


    public ColorClickedSpan.OnSpanStringClickListener getSpanStringClickListener() {
        return spanStringClickListener;
    }

    public void setSpanStringClickListener(ColorClickedSpan.OnSpanStringClickListener spanStringClickListener) {
        this.spanStringClickListener = spanStringClickListener;
    }

    public void setOnFocusChangeListener(RichEditText.OnFocusChangeListener onFocusChangeListener) {
        this.onFocusChangeListener = onFocusChangeListener;
    }


    public interface OnFocusChangeListener {
        public void onFocusChange(int selStart, int selEnd);
    }


    /**
     * Converts the whole text and places the cursor at its end.
     */
    public void update() {
        if (getText() != null) {
            update(getText().length());
        }
    }


    public void update(int selectionIndex) {
        String content = getText().toString();
        // Skips conversion for empty text or text with no special character. Otherwise setText
        // rebuilds all spans from the plain string.
        if (!TextUtils.isEmpty(content) && checkSpecialChar(content)) {
            setText(StringUtils.convertSpan(getContext(), RichEditText.this, content, false, spanStringClickListener));
            // An index of 0 leaves the cursor wherever setText put it.
            if (selectionIndex > 0) {
                setSelection(selectionIndex);
            }
        }
    }

    public void setRichText(String richtext) {
        if (TextUtils.isEmpty(richtext) || !checkSpecialChar(richtext)) {
            setText(richtext);
        } else {
            setText(StringUtils.convertSpan(getContext(), RichEditText.this, richtext, false, spanStringClickListener));
        }
        if (richtext != null) {
            // Puts the cursor after the new text whether or not it was converted; null text skips
            // this step.
            setSelection(richtext.length());
        }
    }

    private boolean checkSpecialChar(String src) {
        for (CharSequence sc : specialChars) {
            if (src.contains(sc)) {
                return true;
            }
        }
        return false;
    }

    public RichEditText appendSpecialChar(CharSequence c){
        // Ignores duplicates and returns this so calls can be chained.
        if(!specialChars.contains(c)){
            specialChars.add(c);
        }
        return this;
    }

    public void setPatternStr(String patternStr) {
        this.patternStr = patternStr;
    }


    public interface OnSpecialCharAppearListener{
        void onSpecialCharAppear(CharSequence specialChar);
    }

    public void setOnSpecialCharAppearListener(OnSpecialCharAppearListener onSpecialCharAppearListener) {
        this.onSpecialCharAppearListener = onSpecialCharAppearListener;
    }

    public void backspace() {
        int selectionStart = getSelectionStart();// 选择框的位置
        Editable text = getEditableText();
        if (text != null && text.length() > 0) {
            // Same deletion rule as the face panel's backspace cell: StringUtils decides how many
            // characters before the cursor to remove.
            int delLen = StringUtils.getQQFaceDeleteCharLen(selectionStart, text);
            text.delete(selectionStart - delLen, selectionStart);
        }
    }
}
