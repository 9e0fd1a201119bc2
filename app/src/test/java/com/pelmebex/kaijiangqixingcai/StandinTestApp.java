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
        config.mapUrl = "http://" + host + "/amap";
        super.onCreate();
    }
}
