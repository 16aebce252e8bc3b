package com.netease.plugin.webcontainer;

import com.netease.plugin.webcontainer.service.WebViewWrapperService;

/**
 * Empty implementation of WebViewWrapperService that adds no behaviour of its own.
 */
public class WebViewWrapperServiceImpl implements WebViewWrapperService {
}
