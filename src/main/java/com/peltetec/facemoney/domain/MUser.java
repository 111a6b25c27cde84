/*
 * Holds one user record: identity, contact, location, chat and face-service accounts, and a nested
 * represent entry. The list adapter reads distance as meters.
 */
package com.peltetec.facemoney.domain;

public class MUser extends BaseDate {
    public int totalFm;
    public String userId;
    public String realName;
    public String mobile;
    public String homeAddress;
    public String credit_score;
    public String distance;
    public String lng;
    public String lat;

    public String eyeKeyPeopleId;
    public String eyeKeyPeopleName;
    public String huanXinId;
    public String huanXinPwd;
    public String huanXinNickName;

    public String huanxinGroupId;

    public Represent represent;
    public MUser user;
}
