/*
 * Configures Glide when the module is loaded and wires in its network loaders. applyOptions sizes
 * the disk cache, memory cache and bitmap pool and sets the decode format. registerComponents
 * routes GlideUrl models through the Volley loader and UrlModel through UrlLoader.
 */
package com.pelmebex.core.base.glidemodule;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

public class GlideModuleConfig implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        //图片磁盘缓存大小
        int diskCacheSize = 1024 * 1024 * 100;
        //应用内部缓存中的图片缓存目录
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "glide_cache", diskCacheSize));

        // The cast binds before the division: maxMemory is cast to int and then divided by 8. With
        // a 256 MB heap this gives 32 MB, which is used once for the memory cache and once for the
        // bitmap pool.
        int memoryCacheSize = (int) Runtime.getRuntime().maxMemory() / 8;//系统分配给应用的最大内存的1/8
        //    设置内存缓存大小
        builder.setMemoryCache(new LruResourceCache(memoryCacheSize));
        //    设置Bitmap池大小
        builder.setBitmapPool(new LruBitmapPool(memoryCacheSize));

        // This matches the ARGB_8888 bitmaps that CircleCropTransformation asks the pool for.
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
            // Both loaders produce InputStreams, so Glide's stream decoders handle their output.
            glide.register(GlideUrl.class, InputStream.class, new VolleyUrlLoader.Factory(context));
            glide.register(UrlModel.class, InputStream.class, new UrlLoader.Factory());
    }
}
