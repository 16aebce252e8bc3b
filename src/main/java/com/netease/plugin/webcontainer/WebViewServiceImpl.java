package com.netease.plugin.webcontainer;

import com.netease.plugin.webcontainer.service.WebViewService;

/**
 * Empty implementation of WebViewService that adds no behaviour of its own.
 */
public class WebViewServiceImpl implements WebViewService {
}
