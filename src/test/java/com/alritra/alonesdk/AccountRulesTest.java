/*
 * Checks the rules the account calls rest on, one test at a time. It covers how server JSON is
 * parsed into a Result and how a failed result's code is folded into the caller's code. It also
 * covers the auto-login flag of the login params and the order in which auto-login tries stored,
 * legacy and guest credentials. Last, it checks that saved login records keep their type and that
 * a failed transaction keeps none of its writes.
 */
package com.alritra.alonesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alritra.alonesdk.internal.data.info.LoginInfo;
import com.alritra.alonesdk.internal.data.info.TokenInfo;
import com.alritra.alonesdk.internal.data.local.AloneLoginDataWrapper;
import com.alritra.alonesdk.internal.data.local.AloneLoginRecord;
import com.alritra.alonesdk.internal.data.local.legacy.LegacyLoginRecord;
import com.alritra.alonesdk.internal.data.local.legacy.LegacyRealmManager;
import com.alritra.alonesdk.internal.data.network.Result;
import com.alritra.alonesdk.internal.exception.AloneRuntimeError;
import com.alritra.alonesdk.internal.login.AccountStore;
import com.alritra.alonesdk.internal.login.LoginDataStore;
import com.alritra.alonesdk.internal.login.LoginParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import io.realm.Realm;

/**
 * The rules the account jobs rest on: result parsing, code folding, login params, the auto-login
 * order with its clearing of bad credentials, and the stored records.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    private final AloneApi api = AloneSdk.getAloneApi();

    @Test
    public void resultParsingAndItsErrorCodes() {
        // A body holding only "result" parses as a success, with its fields as the data.
        Result<TokenInfo> ok = Result.parse("{\"result\":{\"token\":\"t\"}}", TokenInfo.class);
        assertTrue(ok.isSuccess());
        assertEquals("t", ok.getData().token);

        Result<TokenInfo> both = Result.parse(
                "{\"result\":{\"code\":0,\"token\":\"t\"},\"error\":{\"info\":\"bad\"}}", TokenInfo.class);
        // A body holding both "result" and "error" is a failure with code 10000. The info is taken
        // from the error, and there is no data.
        assertEquals(10000, both.getCode());
        assertEquals("bad", both.getInfo());
        assertNull(both.getData());

        // An error's own code is kept. An empty body gives 10001, and a body that is not JSON
        // gives 10002.
        assertEquals(17, Result.parse("{\"error\":{\"code\":17,\"info\":\"x\"}}", TokenInfo.class).getCode());
        assertEquals(10001, Result.parse("", TokenInfo.class).getCode());
        assertEquals(10002, Result.parse("not json", TokenInfo.class).getCode());
        // Order results read their fields from result.chargeInfo, and chargeData stays a JSON
        // object. Without a chargeInfo there is no data.
        Result<com.alritra.alonesdk.internal.data.info.OrderInfo> order = Result.parseOrderInfo(
                "{\"result\":{\"chargeInfo\":{\"platformOrderId\":\"PO9\",\"chargeType\":\"wxapp\","
                        + "\"chargeData\":{\"prepayid\":\"p\"}}}}");
        assertEquals("PO9", order.getData().platformOrderId);
        assertEquals("p", order.getData().chargeData.optString("prepayid"));
        assertNull(Result.parseOrderInfo("{\"result\":{}}").getData());
        // A code found inside "result" is kept as it is, and a Void result carries no data.
        Result<Void> empty = Result.parse("{\"result\":{\"code\":3,\"info\":\"i\"}}", Void.class);
        assertEquals(3, empty.getCode());
        assertNull(empty.getData());
    }

    @Test
    public void responseFoldsAFailedResultsCodeIntoTheCallers() {
        Result<Void> failed = Result.create(42, "no");
        // The caller's code 3 and the failed result's code 42 become 3042. A result with code 0
        // leaves the caller's 3 unchanged, and a null result throws AloneRuntimeError.
        assertEquals(3042, Response.fromResult(3, failed).code);
        assertEquals(3, Response.fromResult(3, Result.create(0, "")).code);
        try {
            Response.fromResult(3, null);
            fail();
        } catch (AloneRuntimeError expected) {
        }
    }

    @Test
    public void loginParamsAutoFlag() {
        // With null params, and with a map that has no auto flag, the login counts as automatic.
        // Only params built with false turn it off.
        assertTrue(LoginParams.isAutoLogin(null));
        assertTrue(LoginParams.isAutoLogin(LoginParams.smsParams("1", "2", true)));
        assertFalse(LoginParams.isAutoLogin(LoginParams.mobilePwdParams("1", "2", false)));
        HashMap<String, String> other = new HashMap<>();
        other.put("mobile", "1");
        assertTrue(LoginParams.isAutoLogin(other));
    }

    @Test
    public void anInvalidStoredTokenIsClearedAndTheLoginFallsBackToAGuest() throws Exception {
        Host.start();
        LoginInfo first = Host.<LoginInfo>await(c -> api.login(c)).data();
        assertTrue(api.getLoginDataSync(false).contains(first.token));

        Host.start(); // a server that knows no token
        Host.Answer<LoginInfo> second = Host.await(c -> api.login(c));
        assertEquals(0, second.code());
        // Auto-login tries the stored token first and falls back to a guest login only after that.
        assertTrue(Host.server.requests().indexOf("open/v5/user/loginByToken")
                < Host.server.requests().indexOf("open/v5/user/loginBySnsId"));
        // The token the new server refused is removed from the stored login data.
        assertFalse(api.getLoginDataSync(false).contains(first.token));
    }

    @Test
    public void aLegacyPasswordIsTriedBeforeAGuestAndGivenUpWhenWrong() throws Exception {
        Host.start();
        // Seeds a legacy record that holds a phone number and a wrong password but no token.
        seedLegacy("13800001111", "wrong", null);
        Host.Answer<LoginInfo> guest = Host.await(c -> api.login(c));
        assertEquals(0, guest.code());
        // two password tries are refused, the third attempt is the guest login
        assertEquals(3, Host.count("open/v5/user/loginBySnsId"));
        // One token login is tried in this flow.
        assertEquals(1, Host.count("open/v5/user/loginByToken"));
    }

    @Test
    public void aSaveTakesANewLoginTypeAndAFailedOneKeepsNoneOfItsWrites() throws Exception {
        Host.start();
        LoginInfo user = Host.<LoginInfo>await(c -> api.login(c)).data();
        LoginDataStore store = LoginDataStore.getInstance();
        AccountStore.getInstance().saveLogin(user, new TokenInfo(user.token, "wechat", true));
        // A save that names a login type replaces the stored type. A save with an empty type keeps
        // "wechat".
        assertEquals("wechat", store.getLoginById(user.userId).toBlocking().first().getType());
        AccountStore.getInstance().saveLogin(user, new TokenInfo(user.token, "", true));
        assertEquals("wechat", store.getLoginById(user.userId).toBlocking().first().getType());

        AloneLoginRecord partial = new AloneLoginRecord();
        partial.setId("partial-1");
        // runTransaction answers false when the block throws.
        assertFalse(store.runTransaction(realm -> {
            realm.copyToRealmOrUpdate(partial);
            throw new IllegalStateException("a later step fails");
        }));
        // The record written before the exception is not kept, so looking it up gives the EMPTY
        // wrapper.
        assertEquals(AloneLoginDataWrapper.EMPTY, store.getLoginById("partial-1").toBlocking().first());
    }

    private static void seedLegacy(String phone, String pwd, String token) {
        // The record is written straight into the legacy Realm, inside its own transaction, and
        // the instance is closed afterwards.
        Realm realm = Realm.getInstance(LegacyRealmManager.getInstance().getAlritraRealm());
        LegacyLoginRecord record = new LegacyLoginRecord();
        record.setId("legacy-1");
        record.setPhone(phone);
        record.setPwd(pwd);
        record.setToken(token);
        record.setTime(String.valueOf(System.currentTimeMillis()));
        realm.beginTransaction();
        realm.copyToRealm(record);
        realm.commitTransaction();
        realm.close();
    }
}
