/*
 * Returns an image at once when it is already in the soft-reference memory cache, a saved file or
 * a local path. Otherwise it fetches the image on one background thread and delivers it through a
 * callback. Fetched images are downsampled toward 512 pixels. Depending on the index, they are
 * either cached in memory or saved under ALBUM_PATH with an Md5-derived name, which later index-1
 * calls read back. The list variant fetches every path in order and calls back once with all
 * results.
 */
package com.melvovan.Contact2.Common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoadImgFromUrl {

    /**
     * Directory for saved index-1 images. It ends with a slash, so file names are appended
     * directly.
     */
    public static final String ALBUM_PATH
            = Environment.getExternalStorageDirectory() + "/kid_img/";

    /**
     * 创建一个内存缓存区域 (the worker fills it while the UI thread reads it)
     */
    public Map<String, SoftReference<Drawable>> imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();

    /**
     * 创建一个线程池，线程池的大小是1
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(1);
    /**
     * Handler() binds to the Looper of the thread that constructs this object, so callbacks run
     * there. Construction on a thread without a Looper throws.
     */
    private final Handler handler = new Handler();

    static final int BUFFER_SIZE = 4096;

    /**
     * 获取一个网络图片：可以选择从内存缓存取、文件中取、代用网络取三种方式
     *
     * @param imageUrl 图片的网络地址
     * @param callback 回调接口
     * @param index    0: 内存>网络 ; 1: 文件>网络 ; 2: 本地图片路径>网络
     * @return 已取得的图片，需从网络取得时为 null
     */
    public Drawable loadDrawable(final String imageUrl, final ImageCallback callback, final int index) {
        // A null imageUrl throws NullPointerException at the equals checks.
        Drawable drawable = null;
        if (imageUrl.equals("") || imageUrl.equals("null"))
            return drawable;
        // Target bounds for decodeImage's downsampling.
        final int bmpWidth = 512;
        final int bmpHeight = 512;
        // Only index 0 consults memory, and a cleared reference falls through to a network fetch.
        if (imageCache.containsKey(imageUrl) && index == 0) {
            SoftReference<Drawable> softReference = imageCache.get(imageUrl);
            if (softReference.get() != null) {
                return softReference.get();
            }
        }

        if (index == 1) {
            // This name matches the one saveFile uses below, so a fetched index-1 image is found
            // here next time.
            File file = new File(ALBUM_PATH + ComFun.Md5(imageUrl, true) + ".jpg");
            if (file.exists()) {
                drawable = toDrawable(BitmapFactory.decodeFile(ALBUM_PATH + ComFun.Md5(imageUrl, true) + ".jpg"));
                SoftReference<Drawable> softReference = new SoftReference<Drawable>(drawable);
                if (softReference.get() != null) {
                    return softReference.get();
                }
            }
        } else if (index == 2) {
            // Index 2 treats imageUrl as a local path. If the file is missing, the same string is
            // opened as a URL below.
            File file = new File(imageUrl);
            if (file.exists()) {
                System.out.println("<>"+ALBUM_PATH) ;
                System.out.println("<>"+imageUrl) ;
                drawable = toDrawable(BitmapFactory.decodeFile(imageUrl));
                SoftReference<Drawable> softReference = new SoftReference<Drawable>(drawable);
                if (softReference.get() != null) {
                    return softReference.get();
                }
            }
        }

        // Reached on every cache or file miss and for any other index. The method returns null now
        // and the callback fires later.
        executorService.submit(new Runnable() {
            public void run() {
                try {
                    Bitmap bmp = decodeImage(imageUrl, bmpWidth, bmpHeight);
                    // A failed fetch or decode is neither stored nor delivered, so a later call
                    // fetches again.
                    if (bmp == null)
                        return;
                    Drawable drawable = new BitmapDrawable(bmp);

                    // Index 1 saves to disk and index 0 caches in memory, while other indexes do
                    // neither. An IOException from saveFile jumps to the catch, so that load's
                    // callback is never posted.
                    if (index == 1) {
                        saveFile(bmp, ComFun.Md5(imageUrl, true) +".jpg");
                    } else if (index == 0) {
                        imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
                    }

                    // Posted to the handler's thread so the callback can touch views.
                    handler.post(new Runnable() {
                        public void run() {
                            callback.imageLoaded(drawable);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return null;
    }

    private Drawable toDrawable(Bitmap bitmap) {
        return new BitmapDrawable(bitmap);
    }

    /**
     * 将图片按照某个路径保存到本地文件中
     *
     * @param fileName 路径
     */
    public void saveFile(Bitmap bm, String fileName) throws IOException {
        File dirFile = new File(ALBUM_PATH);
        if (!dirFile.exists()) {
            // Creates only the final directory level.
            dirFile.mkdir();
        }
        File myCaptureFile = new File(ALBUM_PATH + fileName);
        // Overwrites any existing file of the same name and writes JPEG at quality 80.
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        bos.flush();
        bos.close();
    }

    /**
     * 从网络取得一组图片，完成后一次回调
     *
     * @param pathList 图片的网络地址列表
     * @param callback 回调接口
     * @return 固定为 null
     */
    public Drawable loadDrawable(final ArrayList<String> pathList, final ImageCallbackList callback) {
        if (pathList.equals("") || pathList.equals("null"))
            return null;

        final int bmpWidth = 512;
        final int bmpHeight = 512;


        executorService.submit(new Runnable() {
            public void run() {
                // Filled in pathList order with one entry per path, so entry i matches path i. The
                // catch adds null to keep that alignment.
                ArrayList<Drawable> imageDrawable = new ArrayList<Drawable>();
                for (String singlePath : pathList) {
                    try {
                        Bitmap bmp = decodeImage(singlePath, bmpWidth, bmpHeight);
                        Drawable drawable = new BitmapDrawable(bmp);
                        imageDrawable.add(drawable);
                    } catch (Exception e) {
                        imageDrawable.add(null);
                    }
                }
                // One callback after every path has been processed.
                handler.post(new Runnable() {
                    public void run() {
                        callback.imageLoaded(imageDrawable);
                    }
                });
            }
        });

        return null;
    }

    /**
     * 一个回调接口 list
     */
    public interface ImageCallbackList {
        public void imageLoaded(ArrayList<Drawable> drawable);
    }

    /**
     * 一个回调接口
     */
    public interface ImageCallback {
        public void imageLoaded(Drawable imageDrawable);
    }


    /**
     * 将网络路径转成图片
     *
     * @param imageUrl     网络路径
     * @param targetWidth  目标宽度
     * @param targetHeight 目标高度
     */
    public static final Bitmap decodeImage(String imageUrl, int targetWidth, int targetHeight) {
        // The first pass reads only the dimensions, and the second decodes with inSampleSize.
        // Example: 2048x1536 is wider than tall, so scale = 2048 / 512 = 4 and the bitmap is about
        // 512x384. For 800x600, integer division gives 800 / 512 = 1, so it decodes at full size.
        Bitmap b = null;
        InputStream is = null;

        try {
            int scale = 1;
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            is = new URL(imageUrl).openStream();
            // With inJustDecodeBounds set, this fills outWidth and outHeight but consumes the
            // stream, so the URL is opened again for the real decode.
            BitmapFactory.decodeStream(is, null, o);
            is.close();

            if (o.outHeight > o.outWidth) {
                scale = Math.round(o.outHeight / targetHeight); // 大的地方会把他等比例缩放成我们指定的长宽
            } else {
                scale = Math.round(o.outWidth / targetWidth);
            }
            // Images smaller than 512 pixels give 0 here, but inSampleSize must be at least 1.
            if (scale < 1) {
                scale = 1;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;

            is = new URL(imageUrl).openStream();
            b = BitmapFactory.decodeStream(is, null, o2);
            is.close();

        } catch (Exception ex) {
            // Errors are printed, and null is returned unless the second decode already succeeded.
            ex.printStackTrace();
        } finally {
            // Closes the stream when an exception skipped the explicit close.
            try {
                if (is != null)
                    is.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return b;
    }

}
