/*
 * One user record used in two roles. It is filled from the server's login JSON, whose keys must
 * match the field names exactly. It is also stored as a row of the contacts table, where UserId is
 * the primary key through the xUtils @Id annotation. Points and balance are kept as strings, and
 * only the exam-report flag is a boolean. LoginUserId and SearchCondition have setters and are
 * filled in on the device for saved contacts, so server data and local data share one class.
 */
package com.jg.bmwyxx.model;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * 用户信息，字段名即服务器返回的 JSON 键；也是通讯录表的实体
 */
public class UserInfo implements Serializable {

	/**
	 * Fixed so that saved or passed instances stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/** 用户ID */
	@Id
	private String UserId;
	/** 会话ID */
	private String SId;
	/**
	 * UserName and TrueName come from separate keys, and nothing here derives one from the other.
	 */
	private String UserName;
	private String TrueName;
	private String Email;
	/** 用户状态，"0" 为初始密码 */
	private String UserState;
	/** 积分 */
	private String Integral;
	/** 余额 */
	private String Balance;
	/** 企业名 */
	private String EpsName;
	/** 企业ID */
	private String Enterpriseid;
	/**
	 * The three image URLs also come from separate keys; none of them is built from another here.
	 */
	private String UserUrl;
	private String DefaultUserUrl;
	private String BigUserUrl;
	private String Phone;
	private String WorkPhone;
	private String JobName;
	private String DepartmentName;
	/** 服务器返回的错误 */
	private String Error;
	/** 保存通讯录时的登录用户 */
	private String LoginUserId;
	/** 通讯录搜索用的小写文字 */
	private String SearchCondition;
	/** 是否显示考试报表 */
	private boolean IsShowExamReport;

	public String getUserId() {
		return UserId;
	}

	/**
	 * Changing this changes the contacts table key. GetUserInfo.setUId goes through this setter to
	 * rewrite the stored login user.
	 */
	public void setUserId(String userId) {
		this.UserId = userId;
	}

	public String getSId() {
		return SId;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		this.UserName = userName;
	}

	public String getTrueName() {
		return TrueName;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		this.Email = email;
	}

	public String getUserState() {
		return UserState;
	}

	public void setUserState(String userState) {
		this.UserState = userState;
	}

	public String getIntegral() {
		return Integral;
	}

	public void setIntegral(String integral) {
		this.Integral = integral;
	}

	public String getBalance() {
		return Balance;
	}

	public void setBalance(String balance) {
		this.Balance = balance;
	}

	public String getEpsName() {
		return EpsName;
	}

	public String getEnterpriseid() {
		return Enterpriseid;
	}

	public String getUserUrl() {
		return UserUrl;
	}

	public String getDefaultUserUrl() {
		return DefaultUserUrl;
	}

	public String getBigUserUrl() {
		return BigUserUrl;
	}

	public String getPhone() {
		return Phone;
	}

	public String getWorkPhone() {
		return WorkPhone;
	}

	public String getJobName() {
		return JobName;
	}

	public String getDepartmentName() {
		return DepartmentName;
	}

	public String getError() {
		return Error;
	}

	public void setError(String error) {
		this.Error = error;
	}

	public String getLoginUserId() {
		return LoginUserId;
	}

	public void setLoginUserId(String loginUserId) {
		this.LoginUserId = loginUserId;
	}

	public String getSearchCondition() {
		return SearchCondition;
	}

	public void setSearchCondition(String searchCondition) {
		this.SearchCondition = searchCondition;
	}

	/**
	 * Returns false when the JSON has no IsShowExamReport key, because that is the boolean field's
	 * Java default.
	 */
	public boolean isShowExamReport() {
		return IsShowExamReport;
	}
}
