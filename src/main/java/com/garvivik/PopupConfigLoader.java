/*
 * Runs on its own thread to pick one of up to fifty "full" entries from the page's SDK config,
 * using the strategy named by "fullmodel": rotating index, weighted draw, or a time-based pick
 * among the entries present. The choice is written into the shared Wedo1Page fields adIndex and
 * adConfig. The picture for the current screen orientation is then loaded, and the other
 * orientation's picture too when the page asks for it. Any exception is logged and ends the run.
 */
package com.garvivik;

import android.content.res.Configuration;
import android.util.Log;

import java.util.ArrayList;

public class PopupConfigLoader extends Thread {

    public final Wedo1Page page;

    public PopupConfigLoader(Wedo1Page wedo1Page) {
        this.page = wedo1Page;
    }

    @Override
    public void run() {
        try {
            // 根据不同策略获取配置
            String strategyStr = ConfigUtil.getValue(page.sdk.config, "fullmodel");
            int strategy = 0;
            if(strategyStr != null && !strategyStr.isEmpty()) {
                // A non-numeric value throws here and is caught by the outer handler, ending the
                // run; any number other than 1 or 2 falls through to the random branch.
                strategy = Integer.parseInt(strategyStr);
            }
            if(strategy == 1) {
                // 根据索引策略
                for (int i = 0; i < 50; i++) {
                    // Starts from the previous adIndex, wrapping 50 back to 1, so fifty tries
                    // visit every slot once; e.g. adIndex 49 with only full2 set tries 50, then 1,
                    // then 2. If every slot is empty, adConfig keeps its earlier value.
                    page.adIndex++;
                    if (page.adIndex > 50) {
                        page.adIndex = 1;
                    }
                    String config = ConfigUtil.getValue(page.sdk.config, "full" + page.adIndex);
                    if (config != null && !config.isEmpty()) {
                        page.adConfig = config;
                        if (page.sdk.debug) {
                            Log.i("WEDO1", "插屏根据索引获取配置:" + config);
                        }
                        break;
                    }
                }
            } else if(strategy == 2) {
                // 根据权重策略
                long totalWeight = 0L;
                // First pass only sums weights; entries with a missing or unparsable weight are
                // logged and add nothing.
                for(int i = 1; i <= 50; i++) {
                    String config = ConfigUtil.getValue(page.sdk.config, "full" + i);
                    if(config != null && !config.isEmpty()) {
                        String weightStr = ConfigUtil.getField(config, "weight");
                        if(weightStr != null && !weightStr.isEmpty()) {
                            try {
                                totalWeight += Integer.parseInt(weightStr);
                            } catch (Exception e) {
                                if (page.sdk.debug) {
                                    Log.e("WEDO1", "插屏权重数值出错:" + config);
                                }
                            }
                        } else {
                            if (page.sdk.debug) {
                                Log.e("WEDO1", "插屏权重数值出错:" + config);
                            }
                        }
                    }
                }
                if(totalWeight > 0) {
                    // Seed lies in [0, totalWeight); each weight is subtracted until the seed
                    // falls inside one. With weights 3 and 5 and seed 4: 4 >= 3 leaves 1, and 1 <
                    // 5 selects the second entry.
                    long seed = System.currentTimeMillis() % totalWeight;
                    for(int i = 1; i <= 50; i++) {
                        String config = ConfigUtil.getValue(page.sdk.config, "full" + i);
                        if(config != null && !config.isEmpty()) {
                            try {
                                long weight = Integer.parseInt(ConfigUtil.getField(config, "weight"));
                                if(seed >= weight) {
                                    seed -= weight;
                                } else {
                                    page.adIndex = i;
                                    page.adConfig = config;
                                    if(page.sdk.debug) {
                                        Log.i("WEDO1", "根据权重获取配置:" + config);
                                    }
                                    break;
                                }
                            } catch (Exception e) {
                                if(page.sdk.debug) {
                                    Log.i("WEDO1", e.toString());
                                }
                            }
                        }
                    }
                }
            } else {
                ArrayList<Integer> activeIdxs = new ArrayList<Integer>();
                for (int i = 1; i <= 50; i++) {
                    String config = ConfigUtil.getValue(page.sdk.config, "full" + i);
                    if(config != null && !config.isEmpty()) {
                        activeIdxs.add(i);
                    }
                }
                if (activeIdxs.size() == 0) {
                    if (page.sdk.debug) {
                        Log.e("WEDO1", "插屏广告未配置");
                    }
                    // Posting runs ConfigMissingTask on the handler's thread rather than this
                    // worker thread.
                    page.handler.post(new ConfigMissingTask(this));
                    return;
                }
                // Time modulo the count picks a present slot; e.g. slots [2, 7, 9] and a time
                // ending in 5 give 5 % 3 = 2, so index 9.
                page.adIndex = activeIdxs.get((int) (System.currentTimeMillis() % activeIdxs.size()));
                page.adConfig = ConfigUtil.getValue(page.sdk.config, "full" + page.adIndex);
                if (page.sdk.debug) {
                    Log.i("WEDO1", "插屏随机获取配置:" + page.adConfig);
                }
            }

            // The index and weight strategies may leave adConfig unset, so there is nothing to
            // load.
            if(page.adConfig == null || page.adConfig.isEmpty()){
                return;
            }

            String pic = ConfigUtil.getField(page.adConfig, "pic_v");
            // pic_t records which orientation is loaded first: 2 for vertical, 1 for horizontal.
            // If the orientation lookup throws, the vertical default stands.
            int pic_t = 2;
            try {
                if(page.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                    pic = ConfigUtil.getField(page.adConfig, "pic_h");
                    pic_t = 1;
                }
            }catch (Exception e){
                Log.e("WEDO1", e.toString());
            }
            // An empty returned path is treated as failure, and nothing is stored. page.loadedPic
            // is copied right after each loadPicture call, so each call and its copy must stay
            // paired in this order.
            page.picPath = page.loadPicture(pic, page.picListener);
            if(page.picPath.length() > 0){
                if(pic_t == 2){
                    page.verticalPic = page.picPath;
                    page.verticalLoadedPic = page.loadedPic;

                    if(page.needHorizontal) {
                        pic = ConfigUtil.getField(page.adConfig, "pic_h");
                        // The secondary picture is loaded with a null listener, unlike the primary
                        // one, which gets picListener.
                        page.horizontalPic = page.loadPicture(pic, null);
                        page.horizontalLoadedPic = page.loadedPic;
                    }
                }else if(pic_t == 1){
                    page.horizontalPic = page.picPath;
                    page.horizontalLoadedPic = page.loadedPic;

                    if(page.needVertical) {
                        pic = ConfigUtil.getField(page.adConfig, "pic_v");
                        page.verticalPic = page.loadPicture(pic, null);
                        page.verticalLoadedPic = page.loadedPic;
                    }
                }
            }
        }catch (Exception e){
            Log.e("WEDO1", e.toString());
        }
    }
}
