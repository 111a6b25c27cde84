/*
 * Plain reply holder; fastjson fills the three totals by field name.
 */
package com.peltetec.facemoney.domain;

/**
 * Coin totals as text, ready for setText.
 */
public class UserCount extends BaseDate {
	public String totalFm;
	public String signFm;
	public String inviteFm;
}
