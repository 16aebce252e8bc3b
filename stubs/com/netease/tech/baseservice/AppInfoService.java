// Stand-in for the host app's app information service; the plug-in calls none of its members.
package com.netease.tech.baseservice;

/**
 * Has no members at all.
 */
public class AppInfoService {
}
