/*
 * Plain data holder for one job seeker's profile: identity, household registration, job sought and
 * job held, education and contact details, with every field a String. The only code is getters and
 * setters. Nothing is validated, converted or defaulted, so an unset field stays null and a getter
 * returns exactly the reference last stored.
 */
package com.example.mi.entity;

/**
 * @所有复杂json信息模板
 */
public class Json {
	/**
	 * Every field starts null, and no setter checks or trims its input. Dates, graduation year,
	 * salary wish and postcode all travel as free text in whatever format callers supply.
	 */
	private String name;//姓名
	private String sex;//性别
	private String birth;//出生日期
	private String idenstyle;//证件类型
	private String iden;//证件号码
	private String regaddress;//户口所在地
	private String regtype;//户籍类别
	/**
	 * The accessor names are built from this field name as it is spelled, getPostcpde and
	 * setPostcpde. Any mapping by property name must use postcpde.
	 */
	private String postcpde;//户籍邮编
	private String address;//当前居住地
	private String jobway;//求职方式
	private String comp;//就业公司名称
	private String post;//就业职位
	private String perflag;//创新企业标志
	private String work;//工作内容
	private String zwlx;//职位类型
	private String hy;//行业
	/**
	 * Held as a String like the other fields; nothing in this class loads or checks the image it
	 * refers to.
	 */
	private String imgfile;//大头贴
	private String edu;//学历
	private String jobcon;//求职意向
	private String stuname;//学校名称
	private String jobyear;//毕业年份
	private String jobpay;//薪酬要求
	private String jobaddr;//意向工作地点
	private String workaddr;//工作地点
	private String phone;//联系电话
	private String email;//电子邮箱
	private String wchar;//微信
	private String qq;//qq
	
	/**
	 * The accessors for hy, zwlx and imgfile come before the others and do not follow field order.
	 * That order has no effect on behavior.
	 */
	public String getHy() {
		return hy;
	}
	public void setHy(String hy) {
		this.hy = hy;
	}
	public String getZwlx() {
		return zwlx;
	}
	public void setZwlx(String zwlx) {
		this.zwlx = zwlx;
	}
	public String getImgfile() {
		return imgfile;
	}
	public void setImgfile(String imgfile) {
		this.imgfile = imgfile;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getBirth() {
		return birth;
	}
	public void setBirth(String birth) {
		this.birth = birth;
	}
	public String getIdenstyle() {
		return idenstyle;
	}
	public void setIdenstyle(String idenstyle) {
		this.idenstyle = idenstyle;
	}
	public String getIden() {
		return iden;
	}
	public void setIden(String iden) {
		this.iden = iden;
	}
	public String getRegaddress() {
		return regaddress;
	}
	public void setRegaddress(String regaddress) {
		this.regaddress = regaddress;
	}
	public String getRegtype() {
		return regtype;
	}
	public void setRegtype(String regtype) {
		this.regtype = regtype;
	}
	public String getPostcpde() {
		return postcpde;
	}
	public void setPostcpde(String postcpde) {
		this.postcpde = postcpde;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getJobway() {
		return jobway;
	}
	public void setJobway(String jobway) {
		this.jobway = jobway;
	}
	public String getComp() {
		return comp;
	}
	public void setComp(String comp) {
		this.comp = comp;
	}
	public String getPost() {
		return post;
	}
	public void setPost(String post) {
		this.post = post;
	}
	public String getPerflag() {
		return perflag;
	}
	public void setPerflag(String perflag) {
		this.perflag = perflag;
	}
	public String getWork() {
		return work;
	}
	public void setWork(String work) {
		this.work = work;
	}
	public String getEdu() {
		return edu;
	}
	public void setEdu(String edu) {
		this.edu = edu;
	}
	public String getJobcon() {
		return jobcon;
	}
	public void setJobcon(String jobcon) {
		this.jobcon = jobcon;
	}
	public String getStuname() {
		return stuname;
	}
	public void setStuname(String stuname) {
		this.stuname = stuname;
	}
	public String getJobyear() {
		return jobyear;
	}
	public void setJobyear(String jobyear) {
		this.jobyear = jobyear;
	}
	public String getJobpay() {
		return jobpay;
	}
	public void setJobpay(String jobpay) {
		this.jobpay = jobpay;
	}
	public String getJobaddr() {
		return jobaddr;
	}
	public void setJobaddr(String jobaddr) {
		this.jobaddr = jobaddr;
	}
	public String getWorkaddr() {
		return workaddr;
	}
	public void setWorkaddr(String workaddr) {
		this.workaddr = workaddr;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	/**
	 * The wchar and qq accessors pass values through unchanged, just as every other pair does.
	 */
	public String getWchar() {
		return wchar;
	}
	public void setWchar(String wchar) {
		this.wchar = wchar;
	}
	public String getQq() {
		return qq;
	}
	public void setQq(String qq) {
		this.qq = qq;
	}
}
