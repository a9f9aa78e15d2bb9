/*
 * Keeps one shared instance, built when the class loads, that logs each analytics call and then
 * forwards it to a GATracking tracker. init must run first: it stores the Activity and builds the
 * tracker. Every other public method except getInstance calls through easyTracker, which stays
 * null until init has run.
 */
package com.pelreren.fw;

import android.app.Activity;

import jp.co.sega.skeleton.google.monthly.GATracking;

public class AnalyticsManager {

    /**
     * Created eagerly at class load, so getInstance returns this same object on every call.
     */
    private static AnalyticsManager instance  = new AnalyticsManager();
    
    protected Activity context			= null;
    /**
     * Null until init runs; a second init call replaces it with a new tracker.
     */
    private GATracking easyTracker		= null;

    
    //--------------------------------------------------------------------------------
    // パブリック関数群

    /**
     * <pre>
     * 概要　：　コンストラクタ。
     * </pre>
     */
    protected AnalyticsManager() {
    }
    
    /**
     * <pre>
     * 概要　：　インスタンス取得。
     * </pre>
     */
    public static AnalyticsManager getInstance() {
        return instance;
    }
    
    
    /**
     * <pre>
     * 概要　：　初期化処理。
     * 引数　：　context ... Activity。
     * 戻値　：　常にtrue。
     * </pre>
     */
    public boolean init(Activity context) {

        Log.v("[AnalyticsManager::init]");
        
        // Contextを取得
		this.context = context;

        //トラッカーを生成する
        easyTracker = new GATracking(context);

        // No failure path exists, so callers always get true.
        return true;
    }

    public void trackEvent(String str) {
        Log.v("[AnalyticsManager::trackEvent]"+ str);
        easyTracker.trackEvent(str);
    }
    public void trackView(String str) {
        Log.v("[AnalyticsManager::trackView]"+ str);
        easyTracker.trackView(str);
    }
    public void setCustomDimension(int index, String demension) {
        Log.v("[AnalyticsManager::setCustomDimension]"+ demension);
        easyTracker.setCustomDimension(index, demension);
    }
    public void start() {
        Log.v("[AnalyticsManager::start]");
        easyTracker.start();
    }
    public void stop() {
        Log.v("[AnalyticsManager::stop]");
        easyTracker.stop();
    }
    public void dispatch() {
        Log.v("[AnalyticsManager::stop]");
        easyTracker.dispach();
    }

}
