/*
 * A compound view with one round image that forwards its clicks to a
 * LayersControlImgView.LayersClick listener and shows one of two voice icons, chosen by
 * setImageDrawable.
 */
package com.lanrovio.highway.wuhe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanrovio.highway.R;
import com.lanrovio.highway.wuhe.imageView.RoundImageView;

public class TalkImgView extends RelativeLayout implements View.OnClickListener {

    private RoundImageView layers;
    private LayersControlImgView.LayersClick layersClick;

    public void setLayersClick(LayersControlImgView.LayersClick _listener) {
        layersClick = _listener;
    }

    public TalkImgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TalkImgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        try {
            // Inflated without a parent, so the root's layout attributes from XML are ignored and
            // addView gives it default ones.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.talk_layout, null);
            layers = (RoundImageView) view.findViewById(R.id.talk_img);
            layers.setOnClickListener(this);
            addView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.talk_img:
                // setLayersClick must have been called before the first click, since the listener
                // has no default.
                layersClick.onclick(v);
                break;
            default:
                break;
        }
    }

    public interface LayersClick {
        public void onclick(final View v);
    }

    public void setImageDrawable(int state) {
        // State 0 shows voice_on; any other value shows voice_off.
        if (state == 0) {
            layers.setImageDrawable(getResources().getDrawable(
                    R.drawable.voice_on));
        } else {
            layers.setImageDrawable(getResources().getDrawable(
                    R.drawable.voice_off));
        }
    }

}
