/*
 * Holds the sport metrics that a FeedItem carries in its gpsInfo field. Every metric is kept as
 * display text except the sport type, which is a SportsItemBean. There is no logic beyond private
 * fields with getters and setters, so any formatting, parsing or unit conversion must happen in
 * callers.
 */
package com.obrinor.app.model.feed;

import com.obrinor.app.model.IdBean;
import com.obrinor.app.model.SportsItemBean;

public class GpsInfo extends IdBean {

  /**
   * 运动总距离
   */
  private String distances;

  /**
   * 平均配速
   */
  private String paceSpeed;

  /**
   * 卡路里
   */
  private String calories;

  /**
   * 平均速度(公里/时)
   */
  private String avgSpeed;

  /**
   * 运动类型
   */
  private SportsItemBean sportType;

  /**
   * 品牌
   */
  private String brand;

  /**
   * 品牌链接
   */
  private String brandLink;

  /**
   * 经纬度图片
   */
  private String gpsUrl;

  /**
   * 显示用时文字
   */
  private String showTimed;

  /**
   * Returns the stored text unchanged, or null before setDistances runs. Numeric comparison or
   * arithmetic needs the caller to parse it first.
   */
  public String getDistances() {
    return distances;
  }

  public void setDistances(String distances) {
    this.distances = distances;
  }

  public String getPaceSpeed() {
    return paceSpeed;
  }

  public void setPaceSpeed(String paceSpeed) {
    this.paceSpeed = paceSpeed;
  }

  public String getCalories() {
    return calories;
  }

  public void setCalories(String calories) {
    this.calories = calories;
  }

  public String getAvgSpeed() {
    return avgSpeed;
  }

  public void setAvgSpeed(String avgSpeed) {
    this.avgSpeed = avgSpeed;
  }

  /**
   * Returns the stored SportsItemBean reference itself, so changes made through it are visible to
   * this object.
   */
  public SportsItemBean getSportType() {
    return sportType;
  }

  public void setSportType(SportsItemBean sportType) {
    this.sportType = sportType;
  }

  public String getBrand() {
    return brand;
  }

  public void setBrand(String brand) {
    this.brand = brand;
  }

  public String getBrandLink() {
    return brandLink;
  }

  public void setBrandLink(String brandLink) {
    this.brandLink = brandLink;
  }

  public String getGpsUrl() {
    return gpsUrl;
  }

  public void setGpsUrl(String gpsUrl) {
    this.gpsUrl = gpsUrl;
  }

  public String getShowTimed() {
    return showTimed;
  }

  public void setShowTimed(String showTimed) {
    this.showTimed = showTimed;
  }
}
