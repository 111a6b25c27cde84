/*
 * Plain public fields describing an app update notice, with no behaviour of its own.
 */
package com.peltetec.facemoney.domain;

public class UpdateInfo {
	public int reply;
	public String message;
	public String id;
	public String type;
	public String android_version;
	public String create_time;
	public String forbidden;
	public String title;
}
