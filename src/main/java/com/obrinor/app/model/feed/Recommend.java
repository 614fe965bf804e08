/*
 * Empty serializable type with no fields or behaviour.
 */
package com.obrinor.app.model.feed;

import java.io.Serializable;

public class Recommend implements Serializable {
}
