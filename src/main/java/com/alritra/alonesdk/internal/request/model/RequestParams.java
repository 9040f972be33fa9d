/*
 * A mutable pair of a text value and a flag, emitted by RequestClient's observables.
 */
package com.alritra.alonesdk.internal.request.model;

public class RequestParams {

    public String text;

    public boolean flag;

}
