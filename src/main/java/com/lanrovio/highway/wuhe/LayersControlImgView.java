/*
 * Compound view that inflates a layout holding one round image button and adds it as its only
 * child. A click on that button is forwarded to the LayersClick listener given by setLayersClick.
 * setImageDrawable swaps the button's icon by status.
 */
package com.lanrovio.highway.wuhe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.lanrovio.highway.R;
import com.lanrovio.highway.wuhe.imageView.RoundImageView;

public class LayersControlImgView extends RelativeLayout implements OnClickListener{

	private RoundImageView layers;
	private LayersClick layersClick;
	public void setLayersClick(LayersClick layersClick){
		this.layersClick = layersClick;
	}
	public LayersControlImgView(Context context,AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public LayersControlImgView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init(){
		try{
			View view = LayoutInflater.from(getContext()).inflate(R.layout.layers_controls_layout, null);
			layers = (RoundImageView)view.findViewById(R.id.layers2);
			layers.setOnClickListener(this);
			addView(view);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layers2:
			// The listener must be set before the first click, or this call dereferences null.
			layersClick.onclick(v);
			break;

		default:
			break;
		}
	}
	public interface LayersClick {
		public void onclick(View view);
	}
	
	public void setImageDrawable(int status){
		// Status 0 shows the f1 icon, and any other value shows f2.
		if(status ==0){
			layers.setImageDrawable(getResources().getDrawable(R.drawable.btn_mapmenu_f1));
		}else{
			layers.setImageDrawable(getResources().getDrawable(R.drawable.btn_mapmenu_f2));
		}
	}
}
