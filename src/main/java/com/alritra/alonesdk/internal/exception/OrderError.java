/*
 * Checked error for a rejected order request. It holds both the order result and the request
 * parameters, so a printed stack trace shows what was sent and what came back.
 */
package com.alritra.alonesdk.internal.exception;

import com.alritra.alonesdk.internal.data.info.OrderInfo;
import com.alritra.alonesdk.internal.data.network.Result;

import java.io.PrintWriter;
import java.util.HashMap;

public class OrderError extends Exception implements AloneSdkError {

    private final Result<OrderInfo> mResult;


    private final HashMap<String, String> mInfos;

    public OrderError(Result<OrderInfo> result, HashMap<String, String> infos) {
        super();
        mResult = result;
        mInfos = infos;
    }

    @Override
    public String getMessage() {
        if (mResult != null) {
            return mResult.getInfo();
        }
        return super.getMessage();
    }

    /**
     * After the normal trace, the parameter map and the result are printed under labels. A null
     * value is printed as an empty line, so the log layout stays the same.
     */
    @Override
    public void printStackTrace(PrintWriter printWriter) {
        super.printStackTrace(printWriter);
        printWriter.println("pay infos : ");
        printWriter.println(mInfos == null ? "" : mInfos.toString());

        printWriter.println("order result : ");
        printWriter.println(mResult == null ? "" : mResult.toString());

    }
}
