/*
 * Single-method callback that hands back a bitmap together with its target ImageView.
 */
package com.melvovan.Contact2.Common;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImgCallBack {
    //立即执行方法 刷新图片
    void resultImgCall(ImageView imageView, Bitmap result);
}
