/*
 * Static text helpers for the app: regex checks for mail, phone, digit and name input, masking,
 * length counting, MD5 and hex encoding, list joining and splitting, path and URL trimming, and
 * number and duration formatting. Rich-text builders scan a string with the shared pattern
 * constants and attach click spans (which call back into a ColorClickedSpan listener with the
 * matched text) or face image spans sized from the target TextView. Several switch-based helpers
 * map server type codes to Chinese display labels, falling back to an empty string for codes they
 * do not list. No state is shared between calls, so the methods can be called in any order.
 */
package com.obrinor.app.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.view.View;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.component.span.ColorClickedSpan;
import com.obrinor.app.component.view.CenteredImageSpan;
import com.obrinor.app.component.view.FrescoImgView;
import com.obrinor.app.component.widget.FaceUtils;
import com.obrinor.app.model.SimpleMessage;
import com.obrinor.app.model.feed.FeedItem;

import java.io.File;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    public static final String PATTERN_STRING = "(#[^#@]+#)|(@[^@\\s]+\\s)|(((http|ftp|https)://)[^\\s]+)|(\\[([^\\[\\]]*)\\])";
    /**
     * Same alternatives as PATTERN_STRING minus the link branch, so URLs stay plain text.
     */
    public static final String PATTERN_STRING_NO_LINK = "(#[^#@]+#)|(@[^@\\s]+\\s)|(\\[([^\\[\\]]*)\\])";
    public static final String PATTERN_STRING_LINK = "(((http|ftp|https)://)[^\\s]+)";
    /**
     * Matches one [ ... ] token; group 2 is the text between the brackets.
     */
    public static final String PATTERN_FACE = "(\\[([^\\[\\]]*)\\])";

    public static boolean regexCheckMail(String mails) {
        boolean flag = false;
        try {
            String check = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
            Pattern regex = Pattern.compile(check);
            Matcher matcher = regex.matcher(mails);
            // A null input throws inside the try, is swallowed, and leaves the result false.
            flag = matcher.matches();
        } catch (Exception e) {
        }

        return flag;
    }

    public static boolean regexCheckPhone(String mobiles, String areaCode) {
        boolean flag = false;
        // An empty area code is treated as the default, so the one-argument overload below always
        // takes the 11-digit branch.
        if(TextUtils.isEmpty(areaCode)){
            areaCode="86";
        }

        if(TextUtils.isEmpty(mobiles)) return false;
        if(areaCode.equals("86")) {
            try {
                // Mainland rule: exactly 11 digits starting with 1, e.g. "13800000000" passes and
                // "23800000000" fails.
                Pattern p = Pattern.compile("^1\\d{10}$");
                Matcher m = p.matcher(mobiles);
                flag = m.matches();
            } catch (Exception e) {
            }
        }else {
            try {
                // Any other area code only needs six or more digits and no other characters.
                Pattern p = Pattern.compile("^\\d{6,}$");
                Matcher m = p.matcher(mobiles);
                flag = m.matches();
            } catch (Exception e) {
            }
        }
        return flag;
    }

    public static boolean regexCheckPhone(String mobiles) {
        return regexCheckPhone(mobiles,"");
    }

    public static boolean regexCheckPhoneWithTel(String mobiles) {
        boolean flag = false;
        //	^(1\d{10}|\d{3}-\d{4}-\d{4}|\d{7,8}|(\d{4}|\d{3})-(\d{7,8})|(\d{4}|\d{3})-(\d{7,8})-(\d{4}|\d{3}|\d{2}|\d{1})|(\d{7,8})-(\d{4}|\d{3}|\d{2}|\d{1}))$
        try {
            // Accepts an 11-digit mobile, 3-4-4 dashed numbers, bare 7-8 digit numbers, 3 or 4
            // digit area code plus 7-8 digits, with an optional 1-4 digit extension after a
            // further dash. For example "010-12345678" and "0755-1234567-12" match, "12-3456789"
            // does not.
            Pattern p = Pattern.compile("^(1\\d{10}|\\d{3}-\\d{4}-\\d{4}|\\d{7,8}|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$");
            Matcher m = p.matcher(mobiles);
            flag = m.matches();
        } catch (Exception e) {
        }

        return flag;
    }

    /**
     * 是否纯数字，0开头也行
     *
     * @param number
     * @return
     */
    public static boolean isNum(String number) {
        boolean flag = false;
        // Empty or null is rejected here because the "[0-9]*" pattern would otherwise match an
        // empty string.
        if (TextUtils.isEmpty(number))
            return flag;

        try {
            Pattern pattern = Pattern.compile("[0-9]*");
            Matcher m = pattern.matcher(number);
            flag = m.matches();
        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * 获取手机号码脱敏。
     *
     * @param s
     * @return
     */
    public static String replaceAsteriskPhone(String s) {
        int len = s.length();
        // Strings shorter than 10 are returned unchanged; a null input throws because length() is
        // called first.
        if (!s.equals("") && len >= 10) {
            // Works on the platform-default byte encoding and writes 42, the ASCII code for '*',
            // at indexes 3 to 6; "13812345678" becomes "138****5678".
            byte b[] = s.getBytes();
            b[3] = 42;
            b[4] = 42;
            b[5] = 42;
            b[6] = 42;
            s = new String(b);
        }
        return s;
    }

    /**
     * 获取中文字节长度
     *
     * @param s
     * @return
     */
    public static int getByteCount(String s) {
        int byteLength = 0;
        int length = s.length();

        for (int i = 0; i < length; ) {
            // Values 0-255 count as one byte, anything else as two. The loop advances one UTF-16
            // unit at a time, so a supplementary character read as a code point and then as its
            // low surrogate adds 4 in total.
            int ascii = Character.codePointAt(s, i);

            if (ascii >= 0 && ascii <= 255)
                byteLength++;
            else {
                byteLength += 2;
            }

            i++;
        }

        return byteLength;
    }

    public static String ms2Time(long durationTime, boolean isShowHour) {
        // Splits whole seconds into hours, leftover minutes and seconds, each zero-padded to two
        // digits. For example 3725000 ms gives 1 h, 2 min, 5 s, so "01:02:05"; with isShowHour
        // false and 65000 ms the hour part is omitted, giving "01:05".
        long seconds = durationTime / 1000;
        long hour = seconds / 3600;
        long minute = (seconds - hour * 60 * 60) / 60;
        long second = seconds - hour * 60 * 60 - minute * 60;
        StringBuffer sb = new StringBuffer();
        // Hours appear whenever they are non-zero even if isShowHour is false, so minutes never
        // exceed 59 in the output.
        if (isShowHour || hour > 0) {
            sb.append(hour >= 10 ? hour + "" : "0" + hour);
            sb.append(":");
        }
        sb.append(minute >= 10 ? minute + "" : "0" + minute);
        sb.append(":");
        sb.append(second >= 10 ? second + "" : "0" + second);

        return sb.toString();
    }

    public static List<String> string2list(String src, String spilt) {
        // Returns null, not an empty list, for empty input.
        List<String> list = null;

        if (TextUtils.isEmpty(src))
            return list;
        // The separator is a regex, so characters such as "." or "|" must be escaped by the
        // caller.
        String[] re = src.split(spilt);
        // Arrays.asList gives a fixed-size list backed by the split array, so callers cannot add
        // or remove elements.
        list = Arrays.asList(re);
        return list;
    }

    public static String getFileNameInPath(String path, String seperator) {
        String sub = "";

        if (TextUtils.isEmpty(path))
            return sub;

        String sep = File.separator;

        if (!TextUtils.isEmpty(seperator)) {
            sep = seperator;
        }

        // With no separator found lastIndex is -1 and substring(0) returns the whole path.
        int lastIndex = path.lastIndexOf(sep);

        sub = path.substring(lastIndex + 1);

        if (sub == null)
            sub = "";

        return sub;
    }

    public static String getFileNameInHttpPath(String path) {
        if (TextUtils.isEmpty(path))
            return "";

        String sep = "/";

        int lastIndex = path.lastIndexOf(sep);

        // A slash only at index 0, or no slash at all, falls through and returns the path
        // unchanged.
        if (lastIndex > 0) {
            String sub = path.substring(lastIndex + 1);
            // strip the query string
            String[] re = sub.split("\\?");
            if (re != null && re.length > 0) {
                return re[0];
            } else {
                if (sub == null)
                    sub = "";

                return sub;
            }
        }
        return path;
    }

    public final static String get32MD5(String s) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f'};

        String s1 = null;
        try {
            // getBytes uses the platform default charset, so the hash depends on it for non-ASCII
            // input.
            byte[] strTemp = s.getBytes();

            MessageDigest mdTemp = MessageDigest.getInstance("MD5");

            mdTemp.update(strTemp);

            byte[] md = mdTemp.digest();

            int j = md.length;

            char str[] = new char[j * 2];

            int k = 0;
            for (byte b : md) {
                // >> binds tighter than &, so the sign-extended high nibble is masked to 0-15
                // before indexing; each digest byte becomes two lowercase hex characters, 32 in
                // total.
                str[k++] = hexDigits[b >> 4 & 0xf];
                str[k++] = hexDigits[b & 0xf];
            }

            s1 = new String(str);
        } catch (Exception e) {
        }
        // Stays null if hashing throws, e.g. on a null input.
        return s1;
    }

    /**
     * Same MD5 hex encoding as get32MD5 but with uppercase hex digits.
     */
    public final static String get32MD5Caps(String s) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'A', 'B', 'C', 'D', 'E', 'F'};

        String s1 = null;
        try {
            byte[] strTemp = s.getBytes();

            MessageDigest mdTemp = MessageDigest.getInstance("MD5");

            mdTemp.update(strTemp);

            byte[] md = mdTemp.digest();

            int j = md.length;

            char str[] = new char[j * 2];

            int k = 0;
            for (byte b : md) {
                str[k++] = hexDigits[b >> 4 & 0xf];
                str[k++] = hexDigits[b & 0xf];
            }

            s1 = new String(str);
        } catch (Exception e) {
        }
        return s1;
    }

    public static String list2String(List<String> list, String spilt) {
        String result = "";
        if (list == null || list.isEmpty()) return result;

        StringBuffer sb = new StringBuffer();
        // Each element is prefixed by the separator, giving a leading separator that substring(1)
        // then drops as the first character. For example ["a","b"] with "," builds ",a,b" and
        // returns "a,b".
        for (String s : list) {
            sb.append(spilt);
            sb.append(s);
        }

        return sb.substring(1);
    }


    public static String listTopics2String(List<String> list, String spilt) {
        String result = "";
        if (list == null || list.isEmpty()) return result;

        StringBuffer sb = new StringBuffer();
        // Wraps each item as #item#, so ["run","swim"] with " " returns "#run# #swim#".
        for (String s : list) {
            sb.append(spilt);
            sb.append("#");
            sb.append(s);
            sb.append("#");
        }

        return sb.substring(1);
    }

    public static String formatFeedNum(int num){
        String result;
        if(num<1000){
            result = num+"";
        }else{
            // Integer division truncates, so 1999 gives "1k+" and 1000 gives "1k+".
            int n = num/1000;
            result = n + "k+";
        }
        return result;

    }
    public static String array2String(String[] list, String spilt) {
        String result = "";
        if (list == null || list.length <=0) return result;

        // Same leading-separator join as list2String, for arrays.
        StringBuffer sb = new StringBuffer();
        for (String s : list) {
            sb.append(spilt);
            sb.append(s);
        }

        return sb.substring(1);
    }

    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();

        for (byte b : bytes) {

            // Masking with 0xFF turns negative bytes into 0-255 before formatting; the
            // single-digit case is padded so each byte is two characters, e.g. 0x0A gives "0a".
            String hex = Integer.toHexString(b & 0xFF);

            if (hex.length() == 1) {

                sb.append('0');

            }
            sb.append(hex);

        }
        return sb.toString();
    }

    public static boolean isJsonEmpty(String json) {
        // Only the literal "{}" and "[]" count as empty; "{ }" or whitespace-padded JSON does not.
        return (TextUtils.isEmpty(json) || json.equalsIgnoreCase("{}") || json.equalsIgnoreCase("[]"));
    }

    public static boolean containsEmoji(String source) {
        if (!TextUtils.isEmpty(source)) {
            int len = source.length();
            // Checks each UTF-16 unit separately, so emoji outside the basic plane are caught
            // through their surrogate halves.
            for (int i = 0; i < len; i++) {
                char codePoint = source.charAt(i);
                if (isEmojiCharacter(codePoint)) {
                    //判断到了这里表明，确认有表情字符
                    return true;
                }
            }
        }

        return false;
    }

    private static boolean isEmojiCharacter(char codePoint) {
        // True for control characters below 0x20 other than NUL, tab, LF and CR, for surrogate
        // units 0xD800-0xDFFF, and for 0xFFFE and 0xFFFF. Because a char cannot exceed 0xFFFF the
        // last clause always holds, so a surrogate pair counts as two emoji characters.
        return (codePoint != 0x0) && (codePoint != 0x9) && (codePoint != 0xA) &&
                (codePoint != 0xD) && ((codePoint < 0x20) || (codePoint > 0xD7FF)) &&
                ((codePoint < 0xE000) || (codePoint > 0xFFFD)) && ((codePoint < 0x10000)
                || (codePoint > 0x10FFFF));
    }

    public static String filterEmoji(String source) {
        if (!containsEmoji(source)) {
            return source;//如果不包含，直接返回
        }
        //到这里铁定包含
        StringBuilder buf = null;

        int len = source.length();

        // Keeps only units that isEmojiCharacter rejects, which removes both halves of every
        // surrogate pair.
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);

            if (!isEmojiCharacter(codePoint)) {
                if (buf == null) {
                    buf = new StringBuilder(source.length());
                }

                buf.append(codePoint);
            }
        }

        if (buf == null) {
            return "";//全部都是表情字符
        } else {
            if (buf.length() == len) {//这里的意义在于尽可能少的toString，因为会重新生成字符串
                return source;
            } else {
                return buf.toString();
            }
        }

    }

    public static String getFileSuffix(String filePath) {
        String result = "";
        if (TextUtils.isEmpty(filePath)) return result;
        // Returns the text after the last dot, e.g. "x.tar.gz" gives "gz"; with no dot the whole
        // string comes back.
        String[] re = filePath.split("\\.");
        if (re != null && re.length > 0) {
            result = re[re.length - 1];
        }

        return result;
    }

    public static String formatFrescoImg(FrescoImgView.ImageType type) {
        StringBuffer sb = new StringBuffer();
        // Builds only the URI scheme prefix Fresco expects for each source; types not listed here
        // produce an empty string.
        switch (type) {
            case FILE: {
                sb.append("file://");
                break;
            }
            case ASSETS: {
                sb.append("asset:///");
                break;
            }
            case RES: {
                sb.append("res:///");
                break;
            }
            case CONTENT_PROVIDER: {
                sb.append("content:///");
                break;
            }
        }

        return sb.toString();
    }

    public static SpannableStringBuilder convertSpan(final Context context, final TextView tv, String s, boolean enableLink, final ColorClickedSpan.OnSpanStringClickListener listener) {
        SpannableStringBuilder spannableString;
        if (s == null) {
            return new SpannableStringBuilder("");
        }

        // 匹配 #话题#、@用户、链接（可选）和 [表情]
        Pattern p;
        // enableLink chooses whether URLs are matched and collapsed into a link label.
        if (enableLink) {
            p = Pattern.compile(PATTERN_STRING);
        } else {
            p = Pattern.compile(PATTERN_STRING_NO_LINK);
        }
        CharacterStyle myURLSpan = null;
        spannableString = new SpannableStringBuilder(s);
        Matcher m = p.matcher(s);
        // 链接替换为“查看链接”后减少的字符数，用于修正后续匹配的位置
        int httpCount = 0;
        int start = 0;
        int end = 0;
        // Face images are drawn square at the TextView's text size plus 3 dp.
        int imojiSize = (int) tv.getTextSize() + DisplayUtil.dip2px(3);

        while (m.find()) {
            final String text = m.group();
            myURLSpan = null;

            start = m.start();
            end = m.end();

            if (httpCount > 0) {
                start -= httpCount;
                end -= httpCount;
            }

            if (text.startsWith("http://") || text.startsWith("https://") || text.startsWith("ftp://")) {
                spannableString.replace(start, end, "查看链接");
                // The span must cover only the 4-character replacement label, not the original URL
                // length.
                end = start + 4;
                httpCount += (text.length() - 4);
                // The click listener gets the original URL text, not the displayed label.
                myURLSpan = new ColorClickedSpan(Color.parseColor("#00BBFF"),
                        context).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onSpanClick(text);
                        }
                    }
                });
            } else if (text.startsWith("@") || text.startsWith("#")) {
                // Topic and mention spans keep their text and report the matched string, including
                // the # or @ markers and any trailing whitespace.
                myURLSpan = new ColorClickedSpan(Color.parseColor("#00BBFF"),
                        context).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onSpanClick(text);
                        }
                    }
                });


            } else if (text.startsWith("[")) {
                // The bracket text is mapped through FaceUtils.getFaceQQIcon; only a positive
                // integer result produces an image, otherwise the token is left as plain text with
                // no span.
                String num = FaceUtils.getFaceQQIcon(text);

                try {
                    if (Integer.valueOf(num) <= 0) {
                        continue;
                    }
                } catch (NumberFormatException e) {
                    continue;
                }

                // The drawable is looked up by name as q_<number> in R.mipmap through
                // EdUtils.getResourceId.
                Drawable drawable = context.getResources().getDrawable(EdUtils.getResourceId(R.mipmap.class, "q_"+num));
                drawable.setBounds(0, 0, imojiSize, imojiSize);
                myURLSpan = new CenteredImageSpan(drawable);
            }
            // Exclusive-exclusive flags stop the span from growing when text is typed at either
            // edge.
            spannableString.setSpan(myURLSpan, start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    public static SpannableString convertChatLinkSpan(final Context context, final TextView tv, String s, final ColorClickedSpan.OnSpanStringClickListener listener) {

        SpannableString spannableString;
        if (s == null) {
            return new SpannableString("");
        }

        // Links are matched but not replaced, so match offsets stay valid and are used directly on
        // the SpannableString.
        Pattern p = Pattern.compile(PATTERN_STRING);
        CharacterStyle myURLSpan = null;
        spannableString = new SpannableString(s);
        Matcher m = p.matcher(s);

        int imojiSize = (int) tv.getTextSize() + DisplayUtil.dip2px(3);

        while (m.find()) {
            final String text = m.group();
            myURLSpan = null;

            if (text.startsWith("[")) {
                String num = FaceUtils.getFaceQQIcon(text);
                try {
                    if (Integer.valueOf(num) <= 0) {
                        continue;
                    }
                } catch (NumberFormatException e) {
                    continue;
                }

                Drawable drawable = context.getResources().getDrawable(EdUtils.getResourceId(R.mipmap.class, "q_" + num));
                drawable.setBounds(0, 0, imojiSize, imojiSize);
                myURLSpan = new CenteredImageSpan(drawable);
            }else{
                // Links, topics and mentions all share one clickable span colour here, and each
                // click reports the raw matched text.
                myURLSpan = new ColorClickedSpan(Color.parseColor("#066dcd"),
                        context).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onSpanClick(text);
                        }
                    }
                });
            }


            spannableString.setSpan(myURLSpan, m.start(), m.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    public static SpannableString convertFaceSpan(final Context context, final TextView tv, String s) {

        SpannableString spannableString;
        if (s == null) {
            return new SpannableString("");
        }

        // Only face tokens are converted; topics, mentions and links stay plain.
        Pattern p = Pattern.compile(PATTERN_FACE);
        spannableString = new SpannableString(s);
        Matcher m = p.matcher(s);

        int imojiSize = (int) tv.getTextSize() + DisplayUtil.dip2px(3);

        while (m.find()) {
            final String text = m.group();

            if (text.startsWith("[")) {
                String num = FaceUtils.getFaceQQIcon(text);
                try {
                    if (Integer.valueOf(num) <= 0) {
                        continue;
                    }
                } catch (NumberFormatException e) {
                    continue;
                }

                Drawable drawable = context.getResources().getDrawable(EdUtils.getResourceId(R.mipmap.class, "q_" + num));
                drawable.setBounds(0, 0, imojiSize, imojiSize);
                CenteredImageSpan myURLSpan = new CenteredImageSpan(drawable);

                spannableString.setSpan(myURLSpan, m.start(), m.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    public static String formatFeedType(FeedItem item,int childType){
        String result = "";
        // Types 1, 2, 3 and 7 and any unlisted type yield an empty label.
        switch (item.getType()){
            case 1:{
                result = "";
                break;
            }
            case 2:{
                result = "";
                break;
            }
            case 3:{
                result = "";
                break;
            }
            case 4:{
                // A negative childType gives just "分享"; otherwise the child label is appended,
                // e.g. childType 2 gives "分享视频".
                result = (childType < 0 ? "分享" : "分享" + getFeedTypeStr(childType));
                break;
            }
            case 5:{
                result = "创建圈子";
                break;
            }
            case 6:{
                result = "创建活动";
                break;
            }
            case 7:{
                result = "";
                break;
            }
            case 8:{
                result = "分享个人主页";
                break;
            }
            case 9:{
                result = "分享公众主页";
                break;
            }
            case 10:{
                result = "分享圈子";
                break;
            }
            case 11:{
                result = "分享活动";
                break;
            }

            case 13:{
                result = "上传头像";
                break;
            }
            case 14:{
                result = "上传封面照片";
                break;
            }
            case 15:{
                result = "报名活动";
                break;
            }
        }

        return  result;
    }

    public static String getFeedTypeStr(int childType){
        String result = "";
        // Child types 4 and any unlisted value return an empty string.
        switch (childType) {
            case 1: {// 照片
                result = "照片";
                break;
            }
            case 2: {
                result = "视频";
                break;
            }
            case 3: {
                result = "帖子";
                break;
            }
            case 5: {
                result = "圈子";// 圈子
                break;
            }
            case 6: {
                result = "活动"; // 活动
                break;
            }
            case 7: {
                result = "运动记录"; // 运动记录
                break;
            }
        }
        return result;
    }
    public static CharSequence getMessageTypeStr(Context context,SimpleMessage message) {
        String result = "";
        // Codes without a case, and 7, 8, 36 and 37, produce an empty label.
        switch (message.getType()) {
            case 2:
                result = "回复你的评论";
                break;
            case 3:
                result = "申请加入圈子";
                break;
            case 4:
                result = "邀请你加入圈子";
                break;
            case 5:
                result = "请求加你为好友";
                break;
            case 6:
                result = "接受你的好友请求";
                break;
            case 7:
                result = "";
                break;
            case 8:
                result = "";
                break;
            case 9:
                result = "赞了你的运动记录";
                break;
            case 10:
                result = "赞了你的照片";
                break;
            case 11:
                result = "赞了你的帖子";
                break;
            case 12:
                result = "赞了你的视频";
                break;
            case 13:
                result = "赞了你的动态";
                break;
            case 14:
                result = "在照片提到我";
                break;
            case 15:
                result = "在视频提到我";
                break;
            case 16:
                result = "在帖子提到我";
                break;
            case 17:
                result = "在运动记录提到我";
                break;
            case 18:
                result = "提到我";
                break;
            case 19:
                result = "评论你的运动记录";
                break;
            case 20:
                result = "评论你的照片";
                break;
            case 21:
                result = "评论你的帖子";
                break;
            case 22:
                result = "评论你的视频";
                break;
            case 23:
                result = "评论你的动态";
                break;
            case 24: {
                String acceptText;
                // getAccept of 1 means accepted, any other non-null value means rejected, and null
                // gives the neutral "回复" wording.
                if (message.getAccept() != null) {
                    acceptText = message.getAccept()==1?"接受":"拒绝";
                } else {
                    acceptText = "回复";
                }
                result = acceptText + "你的圈子申请";
                break;
            }
            case 25: {
                String acceptText;
                if (message.getAccept() != null) {
                    acceptText = message.getAccept()==1?"接受":"拒绝";
                } else {
                    acceptText = "回复";
                }
                result = acceptText + "你的圈子邀请";
                break;
            }
            case 26:
                result = "邀请你加入活动";
                break;
            case 27: {
                String acceptText;
                if (message.getAccept() != null) {
                    acceptText = message.getAccept()==1?"接受":"拒绝";
                } else {
                    acceptText = "回复";
                }
                result = acceptText + "你的活动邀请";
                break;
            }
            case 28:
                result = "在评论中提到我";
                break;
            case 31:
                result = "分享你的运动记录";
                break;
            case 32:
                result = "分享你的照片";
                break;
            case 33:
                result = "分享你的帖子";
                break;
            case 34:
                result = "分享你的视频";
                break;
            case 35:
                result = "分享你的动态";
                break;
            case 36:
                result = "";
                break;
            case 37:
                result = "";
                break;
            case 38:
                result = "删除了你的照片";
                break;
            case 39:
                result = "删除了你的视频";
                break;
            case 40:
                result = "删除了你的动态";
                break;
            case 41:
                result = "评论你的活动";
                break;
            case 42:
                result = "回复你的评论";
                break;
            case 43:
                result = "在活动评论中提到我";
                break;
            case 44: {
                String acceptText;
                if (message.getAccept() != null) {
                    // Same accept rule as the circle cases but with "通过" for approval and "处理"
                    // when no decision is recorded.
                    acceptText = message.getAccept()==1?"通过":"拒绝";
                } else {
                    acceptText = "处理";
                }
                result = acceptText + "你的活动报名申请";
                break;
            }
        }
        return result;
    }

    public static String formatRelationType(boolean isPage, int type) {
        String result = "";
        // -2 means not yet related, 0 means already related and -3 means pending; isPage switches
        // between follow and friend wording. Other codes give an empty string.
        switch (type) {
            case -2:{
                result = isPage ? "关注" : "加好友";
                break;
            }
            case -1:{
                result = "";
                break;
            }
            case 0:{
                result = isPage ? "已关注" : "已是好友";
                break;
            }
            case -3:{
                result = "等待验证";
                break;
            }
        }
        return result;
    }

    public static SpannableString formatGroupMemberType(int type) {
        SpannableString str;
        String result;
        // Owner (1) and admin (2) labels get a coloured span over their full length; -3 is plain
        // text and every other code is empty.
        switch (type) {
            case 1:{
                result = "圈主";
                str = new SpannableString(result);
                ColorClickedSpan mySpan = new ColorClickedSpan(Color.parseColor("#00bbff"));
                str.setSpan(mySpan,0,str.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                break;
            }
            case 2:{
                result = "管理员";
                str = new SpannableString(result);
                ColorClickedSpan myAdminSpan = new ColorClickedSpan(Color.parseColor("#00bbff"));
                str.setSpan(myAdminSpan,0,str.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            }
            case 3:{
                result = "";
                str = new SpannableString(result);
                break;
            }
            case -3:{
                result = "等待验证";
                str = new SpannableString(result);

                break;
            }
            default:{
                result = "";
                str = new SpannableString(result);
                break;
            }
        }

        return str;
    }

    /**
     * 复制文本
     * @param context
     * @param content
     */
    public static void copyText(Context context,String content){
        if(TextUtils.isEmpty(content)||context==null) return;
        // Replaces the system clipboard's primary clip with a plain-text clip labelled "text".
        ClipboardManager myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("text", content);
        myClipboard.setPrimaryClip(clipData);
    }

    public static String rawImgUrl(String imgUrl){
        if(TextUtils.isEmpty(imgUrl)) return "";
        // Strips a size suffix like _200x300 (with x or ×) before a 1-4 character extension:
        // "a/b_200x300.jpg" becomes "a/b.jpg". URLs not matching are returned as given.
        String check = "^(.*)_\\d{1,4}[×x]\\d{1,4}(\\.[a-z0-9A-Z]{1,4})$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(imgUrl);
        if(matcher.matches()){
            imgUrl = matcher.group(1).concat(matcher.group(2));
        }

        return imgUrl;
    }

    /**
     * 验证是否合法-去掉数字，字母，汉字，-，_，不含其他字符就合法
     * @param name
     * @return
     */
    public static boolean checkValidity(String name){
        boolean result = false;
        if(TextUtils.isEmpty(name)) return result;
        // Emoji are rejected before stripping, since surrogate units would otherwise survive the
        // removal passes.
        if(containsEmoji(name)) return result;

        String   regEx3  =  "[0-9]";
        Pattern p3 = Pattern.compile(regEx3);
        Matcher m3 = p3.matcher(name);
        // 剔除数字
        CharSequence   result3   =   m3.replaceAll("");

        String regEx2 = "[a-zA-Z]+";
        Pattern p2 = Pattern.compile(regEx2);
        Matcher m2 = p2.matcher(result3);
        // 剔除字母
        CharSequence   result2   =  m2.replaceAll("");

        // The range U+4E00 to U+9FA5 covers the common CJK unified ideographs.
        String   regEx   =   "[\u4e00-\u9fa5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(result2);
        // 剔除汉字
        CharSequence   result1   =   m.replaceAll("");

        String finalResult = result1.toString().replaceAll("_","").replaceAll("-","");
        // Valid only when nothing is left after removing digits, Latin letters, these ideographs,
        // underscores and hyphens; "ab_1-中" passes, "a b" fails because the space remains.
        result = (finalResult.length() > 0 ? false : true);
        return result;

    }

    public static boolean isDigital(String str){
        boolean result = false;
        if(TextUtils.isEmpty(str)) return result;

        String   regEx3  =  "[0-9]";
        Pattern p3 = Pattern.compile(regEx3);
        Matcher m3 = p3.matcher(str);
        // 剔除数字
        CharSequence   result3   =   m3.replaceAll("");

        // All characters were digits exactly when the removal leaves nothing.
        result = result3.length() == 0;

        return result;
    }

    private static boolean isHan(char c) {
       Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        // Counts punctuation and full-width blocks as well as ideographs, so full-width commas and
        // Chinese quotes also weigh two.
        return ub== Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub ==Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub ==Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub ==Character.UnicodeBlock.GENERAL_PUNCTUATION
                || ub ==Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub ==Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    private static boolean isEmoji(int c){
        // Pairs of inclusive lower and upper bounds, read two at a time by the loop below.
        int[] emojiArray = {0x1F601, 0x1F64F, 0x2702, 0x27B0, 0x1F680, 0x1F6C0, 0x24C2, 0x1F251,  0x1F600, 0x1F636, 0x1F681, 0x1F6C5, 0x1F30D ,0x1F567};

        int charUnicode = c;
        boolean isEmoji = false;


        for(int i=0 ;i < emojiArray.length;i+=2){
            int min = emojiArray[i];
            int max = emojiArray[i+1];
            if(charUnicode <= max && charUnicode >= min){
                isEmoji = true;
                break;
            }
        }

        return isEmoji;
    }

    public static int countLength(String str)
    {
        int length = 0;
        char[] ch = str.toCharArray();
        for (char myChar : ch)
        {
            // Han-block characters and isEmojiCharacter hits weigh 2, everything else 1; a
            // surrogate-pair emoji therefore weighs 4.
            if (isHan(myChar))
            {
                length += 2;
            }else if(isEmojiCharacter(myChar)){
                length+=2;
            } else{
                length++;
            }
        }
        return length;
    }

    public static boolean checkPwdValidity(String pwd){
        boolean result = false;
        String toastStr = "";
        if(TextUtils.isEmpty(pwd)) {
            toastStr = "密码不能为空";
        }else{
            int pwdLength = countLength(pwd);
            // Weighted length must be 6 to 16, so three Han characters (6) pass and nine (18)
            // fail.
            if (pwdLength >= 6 && pwdLength <= 16) {
                result = true;
            } else {
                toastStr = "密码长度在6-16个字符之间";
            }
        }

        // On failure the reason is shown as a toast before returning false, so callers need not
        // show their own message.
        if(!TextUtils.isEmpty(toastStr)) UIHelper.showNormToast(toastStr);

        return result;
    }

    public static String getFeedRecommendStr(int recommendType) {
        String result = null;
        // 0 and any unknown type give an empty label.
        switch (recommendType){
            case 0:
                result = "";
                break;
            case 1:
                result = "推荐";
                break;
            case 2:
                result = "推广";
                break;
            case 3:
                result = "精选";
                break;
            case 4:
                result = "置顶";
                break;
            default:
                result = "";
                break;
        }
        return result;
    }

    public static String formatNum(int num) {
        String str = "";
        if (num < 1000) {
            str = num + "";
        } else {
            // Integer division by 100 then division by 10.0 keeps one truncated decimal: 1234
            // gives 12, then "1.2k"; 1000 gives "1.0k".
            str = num / 100 / 10.0 + "k";
        }
        return str;
    }

    public static int getQQFaceDeleteCharLen(int index, Editable text){
        // DOTALL lets the prefix span newlines; the pattern succeeds only when the text before the
        // cursor ends with a complete [ ... ] token.
        Pattern p = Pattern.compile("^.*(\\[([^\\[\\]]*)\\])$", Pattern.DOTALL);
        Matcher m;
        m = p.matcher(text.subSequence(0,index));
        if (m.matches()) {
            String num = m.group(1);
            // Group 1 includes both brackets, so for "hi[smile]" with index 9 the result is 7,
            // letting a backspace remove the whole face token; otherwise one character is removed.
            return num.length();
        }else{
            return 1;
        }
    }
}
