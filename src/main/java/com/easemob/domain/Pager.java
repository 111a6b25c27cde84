/*
 * Plain data record for one ad entry, filled by fastjson from the ad list reply; FaceMoneyFragment
 * reads its id, pic_url and ad_url.
 */
package com.easemob.domain;

public class Pager {

    public String id;
    public String name;
    public String type;
    public String owner_id;
    public String position;
    public String daily_visit_max;
    public String pic_url;
    public String ad_url;
    public String pic_width;
    public String pic_height;
    public String enable;
    public String create_time;
    public Object expire_time;
    public Object keep_second;
    public Object desc;
    public String scan_fm;
}
