/*
 * Sends order appraisals to /order/appraise through the BaseManager request path and holds one
 * OrderUnReadObserver. addOrderEvaluate builds the request and hands it to setHttpRequst with the
 * caller's tag. The observer is only stored and returned here; nothing in this class calls
 * orderChangeState.
 */
package com.torlerix.owner.api;

import android.content.Context;

import com.torlerix.owner.util.HttpRequest;

import org.apache.http.message.BasicNameValuePair;

public class OrderManager extends BaseManager {

    public OrderUnReadObserver getObserVer() {
        return obserVer;
    }

    public void setObserVer(OrderUnReadObserver obserVer) {
        this.obserVer = obserVer;
    }

    public interface OrderUnReadObserver {

        public void orderChangeState();
    }

    public OrderManager() {
    }

    private OrderUnReadObserver obserVer;

    public OrderManager(Context context) {
        super(context);
    }

    /**
     * Each score is turned into text by String.valueOf, so 4.5f becomes "4.5" and 5f becomes
     * "5.0". The new request overwrites httpRequest without stopping any previous one.
     */
    public void addOrderEvaluate(String orderId, float score1,
                                 float score2, float score3, String userId, String evluteType, String tag) {
        String api = "/order/appraise";
        httpRequest = new HttpRequest(context, api,
                new BasicNameValuePair("orderid", orderId),
                new BasicNameValuePair("score1", String.valueOf(score1)),
                new BasicNameValuePair("score2", String.valueOf(score2)),
                new BasicNameValuePair("score3", String.valueOf(score3)),
                new BasicNameValuePair("userid", userId),
                new BasicNameValuePair("appraisetype", evluteType)
        );
        setHttpRequst(httpRequest, tag);
    }

}
