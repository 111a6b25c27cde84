/*
 * A plain fastjson data holder with public fields. A single item and a list reply share this
 * class, so the fields a reply does not fill stay null.
 */
package com.peltetec.facemoney.domain;

import java.util.List;

/**
 * One supply/demand item. type "1" is a need, "2" an offer; createTime is epoch ms as text and
 * distance metres as text. A list reply fills only informations.
 */
public class Information extends BaseDate {
	public String informationId;
	public String createTime;
	public List<String> imgUrls;
	public String distance;
	public String title;
	public String desc;
	public String type;
	public String price;
	public String huanxinGroupId;
	public MUser owner;

	public List<Information> informations;
}
