package com.pelmebex.kaijiangqixingcai;

import com.pelmebex.core.datahandler.ApiUrlBuilder;
import com.pelmebex.core.datahandler.AppConfig;

/**
 * The app as it starts, with its hosts pointed at the stand-in server first, the way the test page
 * (SysInfoFragment) points them at another host.
 */
public class StandinTestApp extends KaijiangqixingcaiApplication {
    @Override
    public void onCreate() {
        String host = Standin.host();
        ApiUrlBuilder.getInstance().forceHttp = true;
        ApiUrlBuilder.getInstance().setBaseHost(host);
        AppConfig config = AppConfig.getInstance();
        config.s0Host = host;
        config.userHost = host;
        config.tradeHost = host;
        config.apiHost = host;
        // uploads go the Qiniu way to the stand-in's /qiniu, which serves them back from there
        config.uploadHost = host + "/qiniu";
        config.uploadUrlPrefix = "http://" + host + "/qiniu/";
        config.mapUrl = "http://" + host + "/amap";
        config.leadImagesUrl = "http://" + host + "/files/lead";
        super.onCreate();
    }
}
