/*
 * Slides an indicator image from the selected tab toward a tapped tab. When the slide ends, it
 * swaps which tab button is disabled and which indicator is visible. buttons and imageViews are
 * parallel arrays indexed alike, and prevClickId tracks the selected tab, which starts at index 0
 * with its button disabled.
 */
package com.obritix.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

public class TabAnimationHelper {
	private int prevClickId=0;
	private int currentClickId=0;
	private TextView[] buttons;
	private ImageView[] imageViews;
	public TabAnimationHelper(TextView[] buttons,ImageView[] imageViews) {
		this.buttons=buttons;
		this.imageViews=imageViews;
		buttons[prevClickId].setEnabled(false);
	}

	public void startSlip(View v) {
		// The X offset is the gap between left edges: with the tapped tab at 300 px and the
		// selected tab at 100 px, the image moves 200 px right.
		Animation ta = new TranslateAnimation(0, v.getLeft()-buttons[prevClickId].getLeft()
				,
				0, 0);
		ta.setDuration(200);
		ta.setFillAfter(false);
		ta.setFillBefore(false);
		imageViews[prevClickId].startAnimation(ta);
		// A view not found in buttons leaves currentClickId at its previous value.
		for(int i=0;i<buttons.length;i++){
			if(buttons[i]==v){
				currentClickId=i;
				break;
			}
		}
		ta.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationStart(Animation arg0) {
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				//点击的是有效的菜单项的话
				if(currentClickId>=0 && buttons.length>currentClickId){
					//上一个菜单项和当前点击的菜单项状态进行切换  
					buttons[prevClickId].setEnabled(true);
					buttons[currentClickId].setEnabled(false);
					//把点击以前的箭头绘制效果设为不可见
					imageViews[prevClickId].setVisibility(View.INVISIBLE);
					//把当前点击的菜单项的箭头绘制效果设为可见,这时背景是向上的特效
					imageViews[currentClickId].setVisibility(View.VISIBLE);
					prevClickId=currentClickId;
					imageViews[prevClickId].clearAnimation();
				}
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			});
	}
}
