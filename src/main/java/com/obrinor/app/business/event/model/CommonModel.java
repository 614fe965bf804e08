/*
 * Serializable record of one answer: option id, clause id, entered text.
 */
package com.obrinor.app.business.event.model;

import java.io.Serializable;

public class CommonModel implements Serializable {

    //选项id
    public String answerId;
    //条款id
    public String clauseId;
    //填写内容
    public String answer;
}
