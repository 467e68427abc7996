package com.alralix.awjkdoctor.activity;

/**
 * 患者的网页（个人信息、诊疗记录）：标题取自title，页面取自MyGlobal.webUrl
 */
public class WebPatientActivity extends WebActivity {
}
