/*
 * Carries a user id and token; needSetName starts false.
 */
package com.peltetec.facemoney.domain;

public class UserInfo extends BaseDate {
	public String userId;
	public String token;
	public boolean needSetName = false;
}
