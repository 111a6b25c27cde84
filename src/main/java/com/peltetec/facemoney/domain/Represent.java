/*
 * Public-field reply holder; which of the two lists is filled depends on the request, and the
 * other stays null.
 */
package com.peltetec.facemoney.domain;

import java.util.List;

/**
 * A user's endorsement. The list replies fill representatives (endorsers) or users (search).
 */
public class Represent extends BaseDate {
	public String representId;
	public String name;
	public String imgUrl;
	public String desc;

	public List<MUser> representatives;
	public List<MUser> users;
}
