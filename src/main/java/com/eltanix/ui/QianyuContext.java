/*
 * Lets an activity supply a grammar context for each request id.
 */
package com.eltanix.ui;

/**
 * 需要输入的activity要实现这个接口，根据不同的requestId,返回对应的语法上下文
 */
public interface QianyuContext {
	Object getQianyuContext(int requestId);
}
