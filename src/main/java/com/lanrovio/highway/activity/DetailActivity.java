/*
 * Full-screen image browser that takes a list of file paths and a start index and shows one page
 * per path in a ViewPager. One MyImageView is created per path up front, so page i uses imgList[i]
 * and pathList[i], and the bitmap is loaded through Utils each time a page is instantiated.
 * Tapping an image closes the screen without a result. The delete icon finishes with RESULT_OK and
 * puts the current page's path under "path1".
 */
package com.lanrovio.highway.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanrovio.highway.R;
import com.libs.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 图片浏览
 */
public class DetailActivity extends Activity {

	private ViewPager pager;
	private List<MyImageView> imgList = new ArrayList<MyImageView>();
	private ArrayList<String> pathList;
	private MyAdapter adapter;
	private int position1;
	private ImageView delete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_detail);
		initData();
		initView();
	}

	private void initData() {
		Intent intent = getIntent();
		// Expects the extras "list" (the paths) and "count" (the start index, default 0).
		pathList = intent.getStringArrayListExtra("list");
		position1 = intent.getIntExtra("count", 0);
		Log.d("", "aaaaaaaaa2 list=" + Arrays.toString(pathList.toArray()) + ";pos=" + position1);
	}

	private void initView() {
		pager = (ViewPager) findViewById(R.id.pager);
		adapter = new MyAdapter();
		pager.setAdapter(adapter);
		// imgList must stay the same length as pathList, because getCount reports pathList.size()
		// while instantiateItem indexes imgList.
		for (int i = 0; i < pathList.size(); i++) {
			imgList.add(new MyImageView(this));
		}
		adapter.notifyDataSetChanged();
		pager.setCurrentItem(position1);
		delete = (ImageView) findViewById(R.id.delete);
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Uses the pager's current index, so the returned path is the page on screen.
				String path = pathList.get(pager.getCurrentItem());
				intent.putExtra("path1", path);
				Log.e("path1", "delate finish path=" + path);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private Bitmap compressImageFromFile(String srcPath) {
		return Utils.loadBitmapByPath(DetailActivity.this, srcPath);
	}

	class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pathList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			MyImageView iv = imgList.get(position);
			position1 = position;
			iv.setImageBitmap(compressImageFromFile(pathList.get(position1)));
			((ViewPager) container).addView(iv);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					finish();
				}
			});
			return imgList.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same preallocated view that instantiateItem added, so the view can be
			// reused if the page comes back.
			container.removeView(imgList.get(position));
		}
	}

	
}
