package com.vallanor.impay.data;

import lombok.Getter;

/**
 * The user's profile as UserInfoQuery returns it; the JSON keys are the field names.
 */
@Getter
public class UserInfo {
	private String memo;
	private String authFlag;
	private String remark;
	private String vipCert;
	private String certPid;
	private String email;
	private String realName;
	private String iniPswdFlag;
	private String refferCode;
	private String branchName;
}
