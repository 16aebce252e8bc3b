// Stand-in for the host app's sign-in service: no account until a test or a try sets one.
package com.netease.tech.baseservice;

/**
 * Holds the last account set.
 */
public class AccountInfoService {

  private AccountInfo accountInfo;

  public AccountInfo getAccountInfo() {
    return accountInfo;
  }

  public void setAccountInfo(AccountInfo accountInfo) {
    this.accountInfo = accountInfo;
  }
}
