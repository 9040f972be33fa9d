/*
 * Holds the current login and token in memory behind a fair read-write lock and writes account
 * records to Realm through LoginDataStore.runTransaction. saveLogin saves the other accounts from
 * the server's user list, then the current account, and when the mobile number has changed it
 * clears the stored token of the previous account or accounts. Inside that transaction the
 * loginInfo field still holds the previous login, because the fields move to the new values, and
 * the old ones into the previous* fields, only after the transaction reports success. The getters
 * take the read lock, so they wait while a save holds the write lock.
 */
package com.alritra.alonesdk.internal.login;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alritra.alonesdk.internal.config.ConfigManager;
import com.alritra.alonesdk.internal.data.info.LoginInfo;
import com.alritra.alonesdk.internal.data.info.ServerUserInfo;
import com.alritra.alonesdk.internal.data.info.TokenInfo;
import com.alritra.alonesdk.internal.data.info.UserListInfo;
import com.alritra.alonesdk.internal.data.local.AloneLoginRecord;
import com.alritra.gamesdk.util.Logger;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Identify the current user and save user records.
 */
public class AccountStore {

  /**
   * The lock is built fair, so threads take it in roughly the order they asked for it.
   */
  private final Lock readLock;
  private final Lock writeLock;
  /**
   * Login info of the last successful save.
   */
  private LoginInfo loginInfo;
  /**
   * Login info replaced by the last successful save.
   */
  private LoginInfo previousLoginInfo;
  /**
   * Token of the last successful save.
   */
  private TokenInfo tokenInfo;
  /**
   * Token info replaced by the last successful save.
   */
  private TokenInfo previousTokenInfo;

  private AccountStore() {
    ReentrantReadWriteLock rwlock = new ReentrantReadWriteLock(true);
    this.readLock = rwlock.readLock();
    this.writeLock = rwlock.writeLock();
  }

  public static AccountStore getInstance() {
    return Holder.instance;
  }

  private static final class Holder {

    private static final AccountStore instance = new AccountStore();
  }

  /**
   * Replaces a non-empty token or password with "***" before logging; the other fields are written
   * as they are.
   */
  private String toDebugString(AloneLoginRecord data) {
    if (data == null) {
      return null;
    }
    return "AloneLoginData{" + "id='" + data.getId() + '\'' + ", name='" + data.getName() + '\'' +
        ", token='" + (TextUtils.isEmpty(data.getToken()) ? "" : "***") + '\'' + ", pwd='"
        + (TextUtils.isEmpty(data.getPwd()) ? "" : "***") + '\'' + ", phone='" + data.getPhone()
        + '\'' + ", time='" + data.getTime() + '\'' + ", snsInfo='" + data.getSnsInfo() + '\''
        + ", picUrl='" + data.getPicUrl() + '\'' + ", auto=" + data.isAuto() + ", type='"
        + data.getType() + '\'' + '}';
  }

  /**
   * copyToRealmOrUpdate inserts the record or overwrites the one with the same primary key.
   */
  private void saveRecord(Realm bgRealm, AloneLoginRecord data) {
    Logger.log("[" + System.currentTimeMillis() + "] [Realm.save] : " + toDebugString(data));
    bgRealm.copyToRealmOrUpdate(data);
  }

  /**
   * Save user records and loading current user.
   *
   * @param login login info to store
   * @param token token info of this login
   */
  public boolean saveLogin(final LoginInfo login, final TokenInfo token) {
    // Held until runTransaction returns, so reads of loginInfo and tokenInfo wait for the whole
    // save.
    writeLock.lock();
    try {
      Logger.log("save data to db");
      Realm.Transaction transaction = new Realm.Transaction() {
        @Override
        public void execute(Realm bgRealm) {
          // Every account except the one logging in is saved from its server info; the current
          // account is saved afterwards from the login itself.
          if (login.userList != null && login.userList.size() > 0) {
            for (int i = 0; i < login.userList.size(); i++) {
              ServerUserInfo serverUserInfo = login.userList.get(i);
              if (!serverUserInfo.id.equals(login.userId)) {
                AloneLoginRecord data = AloneLoginRecord.fromServerUserInfo(serverUserInfo);
                //去重后再保存
                saveRecord(bgRealm, data);
              }
              // Pauses 5 ms after every entry, the skipped current user included, so a list of 10
              // adds about 50 ms while the write lock is held.
              SystemClock.sleep(5);
            }
          }
          // Type and auto come from the token; the block below handles an empty type.
          AloneLoginRecord data = AloneLoginRecord.fromLoginInfo(login);
          data.setType(token.type);
          data.setAuto(token.auto);

          // With an empty token type, an existing record keeps its stored type rather than
          // taking the empty one.
          if (TextUtils.isEmpty(token.type)) {
            AloneLoginRecord loginData =
                bgRealm.where(AloneLoginRecord.class).equalTo("userId", data.getId()).findFirst();
            if (loginData != null) {
              loginData.load();
              data.setType(loginData.getType());
            }
          }

          // A password is kept only for accounts with auto login.
          if (!data.isAuto()) {
            data.setPwd("");
          }
          data.setPkName(ConfigManager.getInstance().getPkg());
          saveRecord(bgRealm, data);

          // loginInfo is still the previous login here. If the previous mobile was non-empty,
          // every record with that phone loses its token, and its password too unless it is auto.
          // Otherwise only the previous user's record loses its token.
          if (loginInfo != null && !TextUtils.equals(loginInfo.mobile, login.mobile)) {
            if (!TextUtils.isEmpty(loginInfo.mobile)) {
              RealmResults<AloneLoginRecord> records =
                  bgRealm
                      .where(AloneLoginRecord.class)
                      .equalTo("phone", loginInfo.mobile)
                      .findAll();
              records.load();
              if (records.size() > 0) {
                // The ids are collected first, and each record is then fetched again by id before
                // it is changed.
                SparseArray<String> userIds = new SparseArray<>(records.size());
                for (int i = 0, size = records.size(); i < size; i++) {
                  userIds.put(i, records.get(i).getId());
                }
                for (int i = 0, size = userIds.size(); i < size; i++) {
                  AloneLoginRecord loginData = bgRealm.where(AloneLoginRecord.class)
                      .equalTo("userId", userIds.get(i))
                      .findFirst();
                  if (loginData != null) {
                    loginData.load();
                    loginData.setToken("");
                    if (!loginData.isAuto()) {
                      loginData.setPwd("");
                    }
                    saveRecord(bgRealm, loginData);
                  }
                }
              }
            } else {
              AloneLoginRecord loginData = bgRealm.where(AloneLoginRecord.class)
                  .equalTo("userId", loginInfo.userId)
                  .findFirst();
              if (loginData != null) {
                loginData.load();
                loginData.setToken("");
                // In this branch only the token is cleared and the password is kept; it writes
                // without going through saveRecord's log.
                bgRealm.copyToRealmOrUpdate(loginData);
              }
            }
          }
        }
      };
      boolean success =
          LoginDataStore.getInstance().runTransaction(transaction);
      // In-memory state changes only after a successful transaction; a failed save leaves the
      // current and previous values as they were.
      if (success) {
        previousTokenInfo = tokenInfo;
        previousLoginInfo = loginInfo;
        tokenInfo = token;
        loginInfo = login;
      }
      return success;
    } finally {
      writeLock.unlock();
    }
  }

  /**
   * Save user list info and its records
   *
   * @param userListInfo user list to store
   * @param token token info
   */
  public boolean saveUserList(final UserListInfo userListInfo, final TokenInfo token) {
    // Saves every listed account, the current one included, and leaves the in-memory login and
    // token unchanged.
    writeLock.lock();
    try {
      Logger.log("updateUserList save data to db");
      Realm.Transaction transaction = new Realm.Transaction() {
        @Override
        public void execute(Realm bgRealm) {
          if (userListInfo.userList != null && userListInfo.userList.size() > 0) {
            for (int i = 0; i < userListInfo.userList.size(); i++) {
              ServerUserInfo serverUserInfo = userListInfo.userList.get(i);
              AloneLoginRecord data = AloneLoginRecord.fromServerUserInfo(serverUserInfo);
              saveRecord(bgRealm, data);
              SystemClock.sleep(5);
            }
          }
        }
      };
      return LoginDataStore.getInstance().runTransaction(transaction);
    } finally {
      writeLock.unlock();
    }
  }

  /**
   * Returns "" until a login has been saved successfully.
   */
  public String getUserId() {
    LoginInfo loginInfo = getLoginInfo();
    if (loginInfo != null) {
      return loginInfo.userId;
    }
    return "";
  }

  public String getAuthorCode() {
    LoginInfo loginInfo = getLoginInfo();
    if (loginInfo != null) {
      return loginInfo.authorCode;
    }
    return "";
  }

  /**
   * Returns the stored object itself; the read lock covers only reading the reference.
   */
  public LoginInfo getLoginInfo() {
    readLock.lock();
    try {
      return loginInfo;
    } finally {
      readLock.unlock();
    }
  }

  public TokenInfo getTokenInfo() {
    readLock.lock();
    try {
      return tokenInfo;
    } finally {
      readLock.unlock();
    }
  }
}
