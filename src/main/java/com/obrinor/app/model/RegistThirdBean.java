/*
 * Third-party registration response carrying only a state code.
 */
package com.obrinor.app.model;

import java.io.Serializable;

/**
 * 第三方注册 response model
 *
 *
 * */
public class RegistThirdBean implements Serializable{
       public int state;
}
