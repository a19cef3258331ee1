package com.galveria.cso.model;

/**
 * 提醒消息，只在 ApiService 中出现
 */
public class RemindMessage extends BaseBean {
}
