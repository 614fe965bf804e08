/*
 * Shows two wheels, province names from a list of Privince and the zone names of the chosen
 * province, each followed by a label. The constructor fills the province names and the first
 * province's zones; initContentView builds the wheels and wires them so that choosing a province
 * reloads the zone wheel and switches the labels for the four names in cityArray. A province and
 * zone given to setSelect before the view is built are preselected. On confirm in REGION_ZONE mode
 * it reports the province name, the zone name and the zone id at the same index.
 */
package com.obrinor.app.component.whilepicker.picker;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrinor.app.component.whilepicker.popup.ConfirmPopup;
import com.obrinor.app.component.whilepicker.weidgits.WheelView;
import com.obrinor.app.model.Privince;
import com.obrinor.app.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A basic province and zone selector
 */
public class RegionPicker extends WheelPicker {
    /**
     * provinceStrs matches lsPrivince by index, so selectedProvinceIndex is used for both;
     * zoneStrs holds only the zones of the province now shown.
     */
    private ArrayList<String> provinceStrs = new ArrayList <String>();
    private ArrayList<String> zoneStrs = new ArrayList <String>();
    private String provinceLabel ="省";
    private String zoneLabel = "市/区";
    private int selectedProvinceIndex = 0;
    private int  selectedZoneIndex = 0;
    private OnDatePickListener onRegionChangeListener;
    TextView provinceTextView;
    TextView zoneTextView;
    WheelView provinceView;
    WheelView zoneView;
    private Mode mode =Mode.REGION_ZONE;
    /**
     * Province names shown with the label "市" alone and a blank zone label.
     */
    private ArrayList<String> cityArray = new ArrayList<>();

    /**
     * The province name is used once by initContentView and then cleared; the zone name is kept
     * and used again on every province change.
     */
    private String selectPriviceName;
    private String selectZoneName;

    private List<Privince> lsPrivince;
    public enum Mode{
        REGION_PRIVINCE,REGION_ZONE
    }

    public RegionPicker(Activity activity,List<Privince> lsPrivince){
        this(activity, Mode.REGION_ZONE,lsPrivince);
    }

    public RegionPicker(Activity activity, Mode mode,List<Privince> lsPrivince) {
        super(activity);
        this.mode =mode;
        this.lsPrivince = lsPrivince;
        cityArray.add("北京");
        cityArray.add("天津");
        cityArray.add("重庆");
        cityArray.add("上海");
        setRegionData(lsPrivince);
    }

    public void setLabel(String provinceLabel, String zoneLabel) {
        this.provinceLabel = provinceLabel;
        this.zoneLabel = zoneLabel;
        if (provinceTextView != null) {
            if (!provinceTextView.getText().toString().equals(provinceLabel)) {
                provinceTextView.setText(provinceLabel);
            }
        }
        if (zoneTextView != null) {
            if (!zoneTextView.getText().toString().equals(zoneLabel)) {
                zoneTextView.setText(zoneLabel);
            }
        }
    }
    //一开始加载了省
    public void setRegionData(List<Privince> lsPrivince) {
        this.lsPrivince = lsPrivince;
        provinceStrs.clear();
        zoneStrs.clear();
        for (int i = 0; i < lsPrivince.size(); i++) {
            provinceStrs.add(lsPrivince.get(i).privinceName);
        }
        //默认取第一个省的区
        Privince.Zone zone = lsPrivince.get(0).array;
        for (int j = 0; j < zone.zoneName.size(); j++) {
            zoneStrs.add(zone.zoneName.get(j));
        }
    }

    /**
     * Binary search whose comparator drops one leading zero and compares as integers, so items
     * must be numeric strings in ascending order; with ["01","02","03"] and 2, "02" matches and
     * the result is 1. Text "0" turns empty and parseInt throws NumberFormatException.
     */
    private int findItemIndex(ArrayList<String> items, int item) {
        int index = 0;
        index = Collections.binarySearch(items, item, new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                String lhsStr = lhs.toString();
                String rhsStr = rhs.toString();
                if (lhsStr.startsWith("0")) {
                    lhsStr = lhsStr.substring(1);
                }
                if (rhsStr.startsWith("0")) {
                    rhsStr = rhsStr.substring(1);
                }
                return Integer.parseInt(lhsStr) - Integer.parseInt(rhsStr);
            }
        });
        // binarySearch returns a negative insertion point when nothing matches; that case falls
        // back to the first item.
        if (index < 0) {
            index = 0;
        }
        return index;
    }

    public void setSelectedItem(int province, int zone, int day) {
        selectedProvinceIndex = findItemIndex(provinceStrs, province);
        selectedZoneIndex = findItemIndex(zoneStrs, zone);
    }

    public void setSelectedItem(int yearOrMonth, int monthOrDay) {
        if (mode.equals(Mode.REGION_ZONE)) {
        }

    }

    public void setOnRegionChangeListener(OnDatePickListener onRegionChangeListener) {
        this.onRegionChangeListener = onRegionChangeListener;
    }

    @Override
    @SuppressWarnings("deprecation")
    protected View initContentView() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);

        provinceView = new WheelView(activity);
        provinceView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        provinceView.setTextSize(textSize);
        provinceView.setTextColor(textColorNormal, textColorFocus);
        provinceView.setLineVisible(lineVisible);
        provinceView.setLineColor(lineColor);
        provinceView.setOffset(offset);
        layout.addView(provinceView);

        provinceTextView = new TextView(activity);
        provinceTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        provinceTextView.setTextSize(textSize);
        provinceTextView.setTextColor(textColorFocus);
        if (!TextUtils.isEmpty(provinceLabel)) {
            provinceTextView.setText(provinceLabel);
        }
        layout.addView(provinceTextView);

        zoneView = new WheelView(activity);
        zoneView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        zoneView.setTextSize(textSize);
        zoneView.setTextColor(textColorNormal, textColorFocus);
        zoneView.setLineVisible(lineVisible);
        zoneView.setLineColor(lineColor);
        zoneView.setOffset(offset);
        layout.addView(zoneView);

        zoneTextView = new TextView(activity);
        zoneTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        zoneTextView.setTextSize(textSize);
        zoneTextView.setTextColor(textColorFocus);
        if (!TextUtils.isEmpty(zoneLabel)) {
            zoneTextView.setText(zoneLabel);
        }
        layout.addView(zoneTextView);

        provinceView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                Logger.d("dbg","选中的省市："+item);
                selectedProvinceIndex = selectedIndex;

                //点击后，通过省级下标，获得市级model
                Privince privince = lsPrivince.get(selectedIndex);
                Privince.Zone zone = privince.array;

                //直辖市只显示"市"标签
                if (!TextUtils.isEmpty(privince.privinceName) && cityArray.contains(privince.privinceName)) {
                    setLabel("市", "    ");
                }else {
                    setLabel("省", "市/区");//其他为"省 市/区"
                }
                // Refilled in place; a null zone or an empty name list leaves the zone wheel
                // empty, and the confirm check then reports nothing.
                zoneStrs.clear();
                if(zone!=null && zone.zoneName.size() > 0){
                    for (int i = 0; i < zone.zoneName.size(); i++) {
                        zoneStrs.add(zone.zoneName.get(i));
                    }
                }

                //刷新区列表，有预选的区时定位到它
                if (!TextUtils.isEmpty(selectZoneName)) {
                    // getIndex returns 0 when the preset zone is not in this province, so the
                    // first zone is shown.
                    zoneView.setItems(zoneStrs, getIndex(selectZoneName, zoneStrs));
                } else {
                    zoneView.setItems(zoneStrs);
                }

            }
        });
        zoneView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                selectedZoneIndex = selectedIndex;
            }
        });

        // Passes the preset province name along with the items, then clears it so a rebuilt view
        // starts without it.
        if (!TextUtils.isEmpty(selectPriviceName)) {
            provinceView.setItems(provinceStrs, selectPriviceName);
            //clear
            selectPriviceName = "";
        }else {
            provinceView.setItems(provinceStrs);
        }

        return layout;
    }

    /**
     * 把"01"这样的字符串转化为1
     *
     * @param text
     * @return
     */
    private int stringToYearMonthDay(String text) {
        if (text.startsWith("0")) {
            text = text.substring(1);//"01"转换成"1"
        }
        return Integer.parseInt(text);
    }

    @Override
    protected void setContentViewAfter(View contentView) {
        super.setContentViewAfter(contentView);
        super.setOnConfirmListener(new ConfirmPopup.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // The index check covers a zone list that was refilled shorter or left empty after
                // the index was recorded.
                if (onRegionChangeListener != null && selectedZoneIndex < zoneStrs.size()) {
                    String province = provinceStrs.get(selectedProvinceIndex);
                    String zone = zoneStrs.get(selectedZoneIndex);
                    switch (mode) {
                        case REGION_ZONE:
                            // The id comes from zoneId at the zone name's index, so each
                            // province's zoneId and zoneName lists must line up. The listener must
                            // implement OnRegionChangeListener or the cast throws
                            // ClassCastException; in REGION_PRIVINCE mode no case matches and
                            // nothing is reported.
                            String regionID = lsPrivince.get(selectedProvinceIndex).array.zoneId.get(selectedZoneIndex);

                            ((OnRegionChangeListener) onRegionChangeListener).onRegionPicked(province, zone ,regionID);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Has no methods; the confirm handler casts it to OnRegionChangeListener.
     */
    public static interface OnDatePickListener {
    }

    public static interface OnRegionChangeListener extends OnDatePickListener{
        void onRegionPicked(String province, String zone,String regionID);
    }

    /**
     * Only stores the names; they take effect when the content view is built and when a province
     * is chosen.
     */
    public void setSelect(String province,String zone){
        selectZoneName = zone;
        selectPriviceName = province;
    }


    /**
     * Compares trimmed text and returns the first match, so " 海淀 " finds "海淀" at index 3 and
     * returns 3. A null or empty list, an empty name or no match all return 0, the same as a match
     * on the first item.
     */
    private int getIndex(String selectName,ArrayList<String> list){
        if (list == null || list.size() == 0 || TextUtils.isEmpty(selectName)) {
            return 0;
        }
        int index = 0;
        for (int i = 0; i < list.size(); i++) {
            String temp = list.get(i);
            if (selectName.trim().equals(temp.trim())) {
                index = i;
                Logger.d("dbg","总的区："+list.toString()+" 据："+selectName+" 获得索引："+index);
                break;
            }
        }
        return index;
    }
}
