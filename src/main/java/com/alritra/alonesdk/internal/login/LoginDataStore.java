/*
 * Reads and edits saved login records kept in the default Realm, and reads the newest record from
 * a legacy Realm. Each read is a cold Observable that opens its own Realm on subscription, fills
 * wrapper objects from the matching records, closes the Realm, then emits one value and completes;
 * lookups that find nothing emit an EMPTY wrapper. exportLoginData turns getAllLogins' list into
 * JSON and exportLoginDataSync blocks for that string. Writes change records inside a Realm
 * transaction; cleanToken, cleanPwd and runTransaction run it synchronously, while
 * removeLoginsByPhone does so when its Observable is subscribed. One shared instance is handed out
 * through getInstance.
 */
package com.alritra.alonesdk.internal.login;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alritra.alonesdk.internal.config.ConfigManager;
import com.alritra.alonesdk.internal.data.local.AloneLoginDataWrapper;
import com.alritra.alonesdk.internal.data.local.AloneLoginRecord;
import com.alritra.alonesdk.internal.data.local.legacy.LegacyLoginRecord;
import com.alritra.alonesdk.internal.data.local.legacy.LegacyRealmManager;
import com.alritra.alonesdk.internal.data.local.legacy.SharedLoginDataWrapper;
import com.alritra.alonesdk.internal.data.network.Result;
import com.alritra.gamesdk.util.Logger;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class LoginDataStore {

    /**
     * Full generic type of the login list, captured through an anonymous TypeToken so Gson writes
     * each element as an AloneLoginDataWrapper despite erasure of List's type argument.
     */
    private Type            loginListType = new TypeToken<List<AloneLoginDataWrapper>>() {
    }.getType();
    private Gson gson          = new Gson();

    private LoginDataStore() {
    }

    public static LoginDataStore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Looks up the record whose userId equals id; a missing record or any thrown exception is
     * turned into EMPTY, so subscribers see no onError from the query itself. The finally block
     * closes the Realm and completes the stream on every path.
     */
    public Observable<AloneLoginDataWrapper> getLoginById(final String id) {
        return Observable.create(new Observable.OnSubscribe<AloneLoginDataWrapper>() {
            @Override
            public void call(Subscriber<? super AloneLoginDataWrapper> subscriber) {
                Realm realm = null;
                try {
                    realm = Realm.getDefaultInstance();
                    AloneLoginRecord result = realm.where(AloneLoginRecord.class).equalTo
                            ("userId", id).findFirst();
                    if (result != null) {
                        result.load();
                        AloneLoginDataWrapper dataWrapper = new AloneLoginDataWrapper();
                        // The wrapper is filled here, while the Realm is still open, because
                        // managed records can't be read after the close in finally.
                        dataWrapper.read(result);
                        subscriber.onNext(dataWrapper);
                    } else {
                        subscriber.onNext(AloneLoginDataWrapper.EMPTY);
                    }
                } catch (Exception e) {
                    Logger.error(e.getMessage(), e);
                    subscriber.onNext(AloneLoginDataWrapper.EMPTY);
                } finally {
                    if (realm != null) {
                        realm.close();
                    }
                    subscriber.onCompleted();
                }

            }
        });
    }

    /**
     * Serializes getAllLogins' output with Gson. When currentPkgOnly is set, only logins whose
     * package name equals ConfigManager's current package are kept: with three stored logins of
     * which one matches, the string is a JSON array holding that one wrapper.
     */
    @NonNull public Observable<String> exportLoginData(final boolean currentPkgOnly) {
        return getAllLogins().map(new Func1<List<AloneLoginDataWrapper>, String>() {
            @Override
            public String call(List<AloneLoginDataWrapper> logins) {
                if (logins != null && logins.size() > 0) {
                    if (currentPkgOnly) {
                        List<AloneLoginDataWrapper> currentPkgLogins = new ArrayList<>();
                        for (AloneLoginDataWrapper login : logins) {
                            if (ConfigManager.getInstance().getPkg().equals(login.getPkName())) {
                                currentPkgLogins.add(login);
                            }
                        }
                        // Filtering happens after the emptiness check, so if no stored login
                        // matches the package the result is an empty JSON array, not the empty
                        // string.
                        return gson.toJson(currentPkgLogins, loginListType);
                    } else {
                        return gson.toJson(logins, loginListType);
                    }
                }
                // Only when nothing is stored at all does the caller get an empty string instead
                // of JSON.
                return "";
            }
        });
    }

    /**
     * Runs the transaction and reports success; exceptions thrown inside it roll its writes back
     * and are captured and logged rather than propagated.
     */
    public boolean runTransaction(final Realm.Transaction transaction) {
        final Realm realm = Realm.getDefaultInstance();
        final AtomicReference<Exception> error = new AtomicReference<>();
        final CountDownLatch latch = new CountDownLatch(1);
        try {
            // executeTransaction runs the block synchronously on this thread, so the inner finally
            // has counted the latch down by the time it returns or throws.
            realm.executeTransaction(new Realm.Transaction() {
                @Override public void execute(Realm realm) {
                    try {
                        transaction.execute(realm);
                    } catch (Exception e) {
                        error.set(e);
                        // rethrown so that executeTransaction cancels the partial writes
                        throw e;
                    } finally {
                        latch.countDown();
                    }
                }
            });
        } catch (RuntimeException e) {
            // the transaction's own failure is already kept in error
            if (error.get() == null) {
                // A failure outside the wrapped transaction leaves error null, so it propagates to
                // the caller instead of becoming a false result.
                throw e;
            }
        }

        try {
            if (latch.getCount() > 0) {
                latch.await();
            }
            // Any exception captured from the wrapped transaction is logged and reported as false;
            // otherwise the writes were committed and true is returned.
            Exception e = error.get();
            if (e != null) {
                Logger.error(e.getMessage(), e);
                return false;
            }
            return true;
        } catch (InterruptedException e) {
            Logger.error(e.getMessage(), e);
            return false;
        } finally {
            // Closes the Realm opened at the top on every outcome that reaches this block,
            // including interruption.
            realm.close();
        }
    }

    /**
     * Subscribes and blocks the calling thread until the single JSON string arrives; an error
     * raised while reading the Realm is thrown from here rather than delivered asynchronously.
     */
    public String exportLoginDataSync(boolean currentPkgOnly) {
        return exportLoginData(currentPkgOnly).toBlocking().first();
    }

    /**
     * Emits the record with the greatest time value, or EMPTY if the table has no records. There
     * is no catch here, so a Realm failure reaches the subscriber's onError rather than becoming
     * EMPTY.
     */
    @NonNull
    public Observable<AloneLoginDataWrapper> getLatestLogin() {
        return Observable.create(new Observable.OnSubscribe<AloneLoginDataWrapper>() {
            @Override
            public void call(Subscriber<? super AloneLoginDataWrapper> subscriber) {
                Realm realm = Realm.getDefaultInstance();
                RealmResults<AloneLoginRecord> result = realm.where(AloneLoginRecord
                        .class).findAllSorted("time", Sort.DESCENDING);
                result.load();
                if (result.size() > 0) {
                    AloneLoginRecord r = result.get(0);
                    AloneLoginDataWrapper dataWrapper = new AloneLoginDataWrapper();
                    dataWrapper.read(r);
                    subscriber.onNext(dataWrapper);
                } else {
                    subscriber.onNext(AloneLoginDataWrapper.EMPTY);
                }
                realm.close();
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Blanks the token of the first record whose token equals the argument, inside a synchronous
     * transaction, and logs a warning when none matches; only one record is changed even if
     * several share the token.
     */
    public void cleanToken(final String token) {
        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                AloneLoginRecord result = realm.where(AloneLoginRecord
                        .class).equalTo("token", token).findFirst();
                if (result != null) {
                    result.load();
                    result.setToken("");
                    realm.copyToRealmOrUpdate(result);
                    Logger.info("clean token for " + result.getId());
                } else {
                    Logger.warn("clean token [" + token + "] failed because" +
                            " there has no login record in db about this token");
                }
            }
        });
        realm.close();
    }

    /**
     * Same newest-by-time read as getLatestLogin but against the legacy Realm configuration,
     * emitting a SharedLoginDataWrapper. Any exception, including a failure to open that Realm,
     * yields EMPTY without being logged.
     */
    public Observable<SharedLoginDataWrapper> getLegacyLogin() {
        return Observable.create(new Observable.OnSubscribe<SharedLoginDataWrapper>() {
            @Override
            public void call(Subscriber<? super SharedLoginDataWrapper> subscriber) {
                Realm realm = null;
                try {
                    realm = Realm.getInstance(LegacyRealmManager.getInstance()
                                                  .getAlritraRealm());
                    RealmResults<LegacyLoginRecord> result = realm
                            .where(LegacyLoginRecord.class).findAllSorted("time",
                                    Sort.DESCENDING);
                    result.load();
                    if (result.size() > 0) {
                        LegacyLoginRecord r = result.get(0);
                        SharedLoginDataWrapper dataWrapper =
                                new SharedLoginDataWrapper();
                        dataWrapper.read(r);
                        subscriber.onNext(dataWrapper);
                    } else {
                        subscriber.onNext(SharedLoginDataWrapper.EMPTY);
                    }
                } catch (Exception e) {
                    subscriber.onNext(SharedLoginDataWrapper.EMPTY);
                } finally {
                    if (realm != null) {
                        realm.close();
                    }
                    subscriber.onCompleted();
                }

            }
        });
    }

    /**
     * Like cleanToken, but finds the record by userId and blanks its stored password; an unknown
     * id only logs a warning.
     */
    public void cleanPwd(final String id) {
        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                AloneLoginRecord result = realm.where(AloneLoginRecord
                        .class).equalTo("userId", id).findFirst();
                if (result != null) {
                    result.load();
                    result.setPwd("");
                    realm.copyToRealmOrUpdate(result);
                    Logger.info("clean pwd for " + id);
                } else {
                    Logger.warn("clean pwd for " + id + " failed because there" +
                            " has no login record in db about this uid");
                }
            }
        });
        realm.close();
    }

    /**
     * Emits every stored login as wrappers ordered newest first by time, or an empty list when
     * none exist, so the emitted list is never null; it is built before the Realm closes and
     * emitted after.
     */
    @NonNull
    public Observable<List<AloneLoginDataWrapper>> getAllLogins() {
        return Observable.create(new Observable.OnSubscribe<List<AloneLoginDataWrapper>>() {
            @Override
            public void call(Subscriber<? super List<AloneLoginDataWrapper>> subscriber) {
                Realm realm = Realm.getDefaultInstance();
                RealmResults<AloneLoginRecord> result = realm.where(AloneLoginRecord
                        .class).findAllSorted("time", Sort.DESCENDING);
                result.load();
                List<AloneLoginDataWrapper> list = new ArrayList<>();
                if (result.size() > 0) {
                    for (AloneLoginRecord r : result) {
                        AloneLoginDataWrapper dataWrapper =
                                new AloneLoginDataWrapper();
                        dataWrapper.read(r);
                        list.add(dataWrapper);
                    }
                }
                realm.close();
                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Deletes every record whose phone equals the argument and emits a Result: code 0 when at
     * least one was removed, code 1 with a message naming the phone when none matched.
     */
    public Observable<Result<Void>> removeLoginsByPhone(final String phone) {
        return Observable.create(new Observable.OnSubscribe<Result<Void>>() {
            @Override
            public void call(Subscriber<? super Result<Void>> subscriber) {
                Realm realm = Realm.getDefaultInstance();
                Result<Void> result;
                RealmResults<AloneLoginRecord> records = realm.where(AloneLoginRecord
                        .class).equalTo("phone", phone).findAll();
                records.load();
                if (records.size() > 0) {
                    realm.beginTransaction();
                    // collect the ids first, then delete each record by id inside the transaction
                    SparseArray<String> userIds =
                            new SparseArray<>(records.size());
                    // Ids are copied into a SparseArray keyed 0 to n-1, so the delete loop below
                    // indexes a fixed snapshot rather than the query results it shrinks. With
                    // three matching records, keys 0, 1 and 2 hold their ids and each is looked up
                    // and deleted in turn.
                    for (int i = 0; i < records.size(); i++) {
                        userIds.put(i, records.get(i).getId());
                    }

                    for (int i = 0; i < userIds.size(); i++) {
                        String id = userIds.get(i);
                        AloneLoginRecord r =
                                realm.where(AloneLoginRecord.class).equalTo("userId", id).findFirst();
                        // A record already gone by the time of its lookup is skipped rather than
                        // failing the removal.
                        if (r != null) {
                            r.load();
                            r.deleteFromRealm();
                        }
                    }

                    realm.commitTransaction();

                    result = Result.create(0, "remove success");
                } else {
                    result = Result.create(1, "data not " +
                            "exist with mobile : " + phone);
                }
                realm.close();
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Initialization-on-demand holder: the instance is built when getInstance first touches this
     * class, and the JVM initializes the class only once even under concurrent calls.
     */
    private static final class InstanceHolder {
        private static final LoginDataStore INSTANCE = new LoginDataStore();
    }
}
