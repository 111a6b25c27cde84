/*
 * Public-field holder that, unlike the domain replies, is not Serializable.
 */
package com.peltetec.facemoney.domain;

/**
 * JSON body of a new supply/demand item; pictures are the uploaded image urls.
 */
public class PicPargram {
	public String userId;
	public String title;
	public String desc;
	public String lat;
	public String lng;
	public String type;
	public String price;
	public String[] pictures;
}
