// Stand-in for the host app's signed-in account.
package com.netease.tech.baseservice;

/**
 * Fixed account id, token, user name and state.
 */
public class AccountInfo {

  private final String id;
  private final String token;
  private final String userName;
  private final int state;

  public AccountInfo(String id, String token, String userName, int state) {
    this.id = id;
    this.token = token;
    this.userName = userName;
    this.state = state;
  }

  public String getId() {
    return id;
  }

  public String getToken() {
    return token;
  }

  public String getUserName() {
    return userName;
  }

  public int getState() {
    return state;
  }
}
