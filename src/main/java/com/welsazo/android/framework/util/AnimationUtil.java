/*
 * Starts view animations of four kinds: rotating, moving, fading and scaling. Each method builds
 * one animation, sets its duration in milliseconds and, except for rotation, a repeat count, then
 * starts it on the view at once.
 */
package com.welsazo.android.framework.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {
	
	
	/**
	 * Direction codes for rotateView; any value other than RORATE_LEFT turns the right way.
	 */
	public static final int RORATE_LEFT=1;
	public static final int RORATE_RIGHT = 2;
	
	 //对图片进行旋转
    public static void rotateView(View view,int direction,long millisecend) {     
        //创建动画，旋转 参数依次是：开始角度，结束角度，尺寸类型，X坐标为显示尺寸的50%，尺寸类型，Y坐标为显示尺寸的50%
        Animation myAnimation_Rotate_Right = new RotateAnimation(0, 350, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
        myAnimation_Rotate_Right.setDuration(millisecend);
        // The left rotation reverses the right one, turning from 350 degrees back to 0 around the
        // view's center.
        Animation myAnimation_Rotate_Left = new RotateAnimation(350, 0, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
        myAnimation_Rotate_Left.setDuration(millisecend);
        if(direction==RORATE_LEFT){
        	view.startAnimation(myAnimation_Rotate_Left);        	
        }else{        	
        	view.startAnimation(myAnimation_Rotate_Right);
        }        
    }
    
    //对图片进行移动
    public static void translateView(View view,float fromXDelta, float toXDelta, float fromYDelta, float toYDelta,long millisecend,int times) {     
    	// Deltas are pixel offsets from the view's own position, so 0 to 100 on X slides it 100
    	// pixels right.
    	Animation myAnimation_Translate = new TranslateAnimation(fromXDelta, toXDelta,
    			fromYDelta, toYDelta);
        //设置动画执行的时间
    	myAnimation_Translate.setDuration(millisecend);
        //设置动画执行次数
    	myAnimation_Translate.setRepeatCount(times);  
    	view.startAnimation(myAnimation_Translate);
    }
    
    //对图片进行透明度变换
    public static void alphaView(View view,float fromAlpha, float toAlpha, long millisecend,int times) {     
        //创建动画，透明度
    	Animation myAnimation_Alpha = new AlphaAnimation(fromAlpha, toAlpha);
        // Alpha goes from 0 (transparent) to 1 (opaque); 1 to 0 with times 1 fades out twice.
        myAnimation_Alpha.setDuration(millisecend);
        myAnimation_Alpha.setRepeatCount(times);  
    	view.startAnimation(myAnimation_Alpha);
    }
    
    //对图片进行缩放
    public static void scaleView(View view,float fromX, float toX, float fromY, 
    		float toY,int pivotXType,float pivotXValue,int pivotYType,float pivotYValue,long millisecend,int times) {     
    	// A pivot type of Animation.RELATIVE_TO_SELF with values of 0.5 scales around the view's
    	// center.
    	Animation myAnimation_Scale = new ScaleAnimation(fromX, toX
    			,fromY, toY,
    			pivotXType,pivotXValue,
    			pivotYType,pivotYValue);
        //设置动画执行的时间
    	myAnimation_Scale.setDuration(millisecend);
        //设置动画执行次数
    	myAnimation_Scale.setRepeatCount(times);  
    	view.startAnimation(myAnimation_Scale);
    }
}
