/*
 * Parses a JSON response string into a ConnBack that holds an int code, a message, a cursor and
 * the result as text. formatResp is the only builder. Null input yields null. Text that fails to
 * parse, or is not a JSON object, yields code 1 with NetConstant.NET_ERROR_MES. Any other input
 * yields an object whose missing or JSON-null fields fall back to 0 or to empty strings.
 */
package com.obrinor.app.net.response;

import com.obrinor.app.net.NetConstant;
import com.obrinor.app.utils.Logger;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Serializable;

public class ConnBack implements Serializable {

    private int code;
    private String msg;
    private String result;
    private String cursor;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String data) {
        this.result = data;
    }

    public String getCursor() {
        return cursor;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public static ConnBack formatResp(String jsonStr) {
        ConnBack back = null;
        if (jsonStr == null) {
            return back;
        }
        JsonObject job = null;
        try {
            JsonParser parser = new JsonParser();
            // The cast throws for a top-level array or primitive, and the catch below turns that
            // into the code 1 network error.
            job = (JsonObject) parser.parse(jsonStr);

            if (job == null) {
                return back;
            }
        } catch (Exception e) {
            Logger.e("http", e.toString());
            back = new ConnBack();
            back.setCode(1);
            back.setMsg(NetConstant.NET_ERROR_MES);
            return back;
        }

        // These defaults stand when a key is missing: code 0, and an empty message, cursor and
        // result.
        int code = 0;
        // 状态描述
        String msg = "";

        String cursor = "";
        // data数据
        String data = "";

        if (job.has("code")) {
            code = job.get("code").getAsInt();
        }
        if (job.has("message") && !job.get("message").isJsonNull()) {
            msg = job.get("message").getAsString();
        }
        if (job.has("cursor") && !job.get("cursor").isJsonNull()) {
            cursor = job.get("cursor").getAsString();
        }

        if (job.has("result")) {
            JsonElement ele = job.get("result");
            if (!ele.isJsonNull()) {
                // Objects and arrays are kept as their JSON text, so {"result":{"a":1}} gives
                // {"a":1}. Primitives go through getAsString, so 5 becomes "5" and a JSON string
                // loses its quotes.
                if (ele.isJsonArray() || ele.isJsonObject()) {
                    data = ele.toString();
                } else {
                    data = ele.getAsString();
                }
            }
        }

        // A non-zero code never leaves without a message: an empty message is replaced by a fixed
        // fallback text.
        if (code != 0 && msg.length() == 0) {
            msg = "未知错误 !";
        }

        back = new ConnBack();
        back.setCode(code);
        back.setMsg(msg);
        back.setCursor(cursor);
        back.setResult(data);

        return back;
    }

}
