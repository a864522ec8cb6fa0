package com.draronia.abbus.bus;

/**
 * 公告、推送消息的网页页面：与 BrowserWebActivity 相同，读取 EXTRA_WEB_URL 和 EXTRA_WEB_TITLE。
 */
public class NoticeWebActivity extends BrowserWebActivity {
}
