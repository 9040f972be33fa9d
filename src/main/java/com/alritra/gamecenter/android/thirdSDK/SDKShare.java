/*
 * Declares link and picture sharing; each takes the game's event payload and answers through an
 * Observable of RequestParams.
 */
package com.alritra.gamecenter.android.thirdSDK;

import com.alritra.alonesdk.internal.event.EventPayload;
import com.alritra.alonesdk.internal.request.model.RequestParams;

import rx.Observable;

/**
 * A share channel for links and pictures.
 */
public interface SDKShare {

    Observable<RequestParams> shareUrl(EventPayload payload);

    Observable<RequestParams> sharePic(EventPayload payload);
}
