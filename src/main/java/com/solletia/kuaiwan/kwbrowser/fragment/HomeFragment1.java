/*
 * Shows a grid of home shortcuts: four fixed links, then links stored in the database, then a
 * final "add more" tile that opens the bookmark and history screen. onResume rebuilds `list` in
 * that order each time, so positions 0–3 are fixed, the last position is `addMoreItem`, and stored
 * links sit between them. A long press sets `editFlag`, shows a popup bar under the grid and
 * reveals delete badges on stored tiles. Tapping the bar or pausing the fragment ends edit mode.
 * Outside edit mode, tapping a tile broadcasts its URL to be opened in a new window.
 */
package com.solletia.kuaiwan.kwbrowser.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.solletia.kuaiwan.kwbrowser.BookMarkHisttoryActivity;
import com.solletia.kuaiwan.kwbrowser.MainActivity;
import com.solletia.kuaiwan.kwbrowser.R;
import com.solletia.kuaiwan.kwbrowser.bean.WebPageUrlBean;
import com.solletia.kuaiwan.kwbrowser.constants.Config;
import com.solletia.kuaiwan.kwbrowser.util.DBUtil;
import com.solletia.kuaiwan.kwbrowser.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment1 extends Fragment implements
		AdapterView.OnItemClickListener {

	private GridView gv;
	private Home1LnkAdapter adapter;
	private List<WebPageUrlBean> list;
	/**
	 * Carries only the last lnkName as its title. onResume appends it last, and onItemClick treats
	 * the last position as this tile.
	 */
	WebPageUrlBean addMoreItem;
	DBUtil db;
	
	private PopupWindow pop_menu;
	private TextView menuView;
	
	/**
	 * While true, stored tiles show delete badges and taps open nothing. A long press sets it;
	 * closeEditMode or the popup's dismiss listener clears it.
	 */
	public boolean editFlag=false;

	/**
	 * Icons for the four fixed tiles in order, followed by the add-tile icon. getView indexes
	 * positions 0–3 directly and uses the last element for the final tile.
	 */
	private int[] lnkIconId = { R.drawable.ic_home_lnk1, R.drawable.ic_home_lnk2, R.drawable.ic_home_lnk3,
			R.drawable.ic_home_lnk4, R.drawable.ic_home_lnkadd };
	
	/**
	 * Holds one more entry than lnkUrl; the extra last title belongs to the add tile, so loops
	 * over the fixed links stop at lnkName.length-1.
	 */
	String[] lnkName={"游戏酷站","Flash游戏","快玩游戏","图丽","添加更多"};
	String[] lnkUrl={"http://m.games.example/android/","http://m.games.example/android/flash.html","http://3g.games.example/","http://m.pictures.example/"};
	MainActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = (MainActivity) getActivity();
		View rootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_home1, null);
		
		gv = (GridView) rootView.findViewById(R.id.gv_mygame);
		
		// Starts empty so the adapter set just below has a non-null list; onResume fills it.
		list=new ArrayList<WebPageUrlBean>();
		
		adapter = new Home1LnkAdapter();
		gv.setAdapter(adapter);
		
		db = new DBUtil(getActivity());
		
		addMoreItem=new WebPageUrlBean();
		addMoreItem.setTitle(lnkName[lnkName.length-1]);
		
		gv.setOnItemClickListener(this);
		gv.setOnItemLongClickListener(itemLongClickListener);
		
		//PopWindow
		menuView=new TextView(getActivity());
		menuView.setText("完成");
		menuView.setGravity(Gravity.CENTER);
		menuView.setBackgroundResource(R.drawable.bg_bottombar);
		menuView.setTextColor(Color.WHITE);
		menuView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.text_size_bottombar));
		pop_menu = new PopupWindow(menuView,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The popup does not take focus from the grid and is not dismissed by outside touches, so
		// only the bar or closeEditMode ends edit mode.
		pop_menu.setFocusable(false);
		pop_menu.setBackgroundDrawable(new BitmapDrawable());
		pop_menu.setOutsideTouchable(false);
		pop_menu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// Resets edit mode however the popup goes away, not only through the bar.
				editFlag=false;
				adapter.notifyDataSetChanged();
			}
		});
		menuView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeEditMode();
			}
		});
		
		return rootView;
	}
	
	public void closeEditMode(){
		// Does nothing when edit mode is off, so onPause can call it unconditionally.
		if (pop_menu!=null&&editFlag) {
			pop_menu.dismiss();
			editFlag=false;
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onPause() {
		closeEditMode();
		super.onPause();
	}

	@Override
	public void onResume() {
		list=new ArrayList<WebPageUrlBean>();
		// Rebuilds from scratch on every resume, so stored links added or hidden elsewhere show on
		// return. The fixed links are marked as bookmarks.
		for (int i=0;i<lnkName.length-1;i++) {
			WebPageUrlBean bean = new WebPageUrlBean();
			bean.setBookMark(true);
			bean.setTitle(lnkName[i]);
			bean.setUrl(lnkUrl[i]);
			list.add(bean);
		}
		
		if (db==null) {
			db = new DBUtil(getActivity());
		}
		List<WebPageUrlBean> list_temp = db.getHome1Lnk();
		// The stored links and the add tile are appended, and the grid redrawn, only when the read
		// returns a list.
		if (list_temp!=null) {
			list.addAll(list_temp);
			list.add(addMoreItem);
			adapter.notifyDataSetChanged();
		}
		
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!editFlag) {
			if (activity==null) {
				activity = (MainActivity) getActivity();
			}
			// Every position except the last opens its URL. With 4 fixed links, 2 stored links and
			// the add tile, size is 7: positions 0–5 open links and 6 starts
			// BookMarkHisttoryActivity.
			if(position<list.size()-1) {
				openUrl(true, false, list.get(position).getUrl());
			}else {
				Intent intent = new Intent(activity,
						BookMarkHisttoryActivity.class);
				activity.startActivity(intent);
			}
			
		}
	}
	
	/**
	 * 长按gridview item事件
	 */
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			editFlag=true;
			pop_menu.showAsDropDown(gv);
			adapter.notifyDataSetChanged();
			// Returning false reports the long press as not consumed.
			return false;
		}
	};

	/**
	 * Uses the same action and extras as the history screen's open request. showUrl is not read by
	 * the body.
	 */
	private void openUrl(boolean openNewWindow, boolean showUrl, String url) {
		Intent intent = new Intent("com.solletia.kuaiwan.broswer.openurl");
		intent.putExtra("open_in_new_window", openNewWindow);
		intent.putExtra("url_key", url);
		activity.sendBroadcast(intent);
	}
	
	/**
	 * Shrinks the tile for 200 ms, then holds it invisible for 500 ms before removing the entry.
	 * The entry is hidden from the home screen rather than deleted; it is the one at position when
	 * the badge is tapped.
	 */
	private void deleteGameIcon(View view,final int position) {
		// The bean is taken now and later removed from list as an object rather than by index.
		final WebPageUrlBean bean = list.get(position);
		
		// Scales both axes from full size to zero around the view's centre.
		Animation scaleAnim = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnim.setDuration(200);
		
		final Animation alphaAnim = new AlphaAnimation(0f, 0f);
		alphaAnim.setDuration(500);
		alphaAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				bean.setIsShowInHome(0);
				new DBUtil(getActivity()).updateBookMark(bean);
				list.remove(bean);
				adapter.notifyDataSetChanged();
			}
		});
		
		scaleAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// A finished ScaleAnimation does not keep its end state, so starting the
				// zero-alpha animation here stops the tile from snapping back into view.
				view.startAnimation(alphaAnim);
			}
		});
		
		view.startAnimation(scaleAnim);
	}
	
	/**
	 * 我的游戏Statge
	 */
	class Home1LnkAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			final ViewHolder holder;
			WebPageUrlBean bean = list.get(position) ;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.list_item_gameicon, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Positions 0–3 use the fixed icons and the last position uses the add icon. Stored
			// tiles in between get a bundled icon when the URL contains one of four known
			// substrings; otherwise their icon URL is loaded, with ic_dl_icon as the placeholder.
			if (position < 4) {
				holder.iv_icon.setImageResource(lnkIconId[position]);
			} else if (position < list.size()-1) {
				String url = bean.getUrl();
				// indexOf > 0 requires the substring to appear after the first character, which
				// holds for any URL that begins with a scheme.
				if (url.indexOf("qidian")>0) {
					holder.iv_icon.setImageResource(R.drawable.ic_home_lnk5);
				}else if (url.indexOf("baozoumanhua")>0) {
					holder.iv_icon.setImageResource(R.drawable.ic_home_lnk6);
				}else if (url.indexOf("baidu")>0) {
					holder.iv_icon.setImageResource(R.drawable.ic_home_lnk7);
				}else if (url.indexOf(".taobao.com")>0) {
					holder.iv_icon.setImageResource(R.drawable.ic_home_lnk8);
				}else {
				
					String icon;
					if (position<=2) {
						icon = Config.FILE_HEAD+Utils.GetFaviconUrl(lnkUrl[position]);
					} else {
						icon = bean.getIcon();
					}
					UrlImageViewHelper.setUrlDrawable(holder.iv_icon, icon,
							R.drawable.ic_dl_icon);
				}
			}else {
				holder.iv_icon.setImageResource(lnkIconId[lnkIconId.length-1]);
			}
			
			// Badges appear only on stored tiles (position 4 up to size-2), so fixed links and the
			// add tile cannot be removed.
			if (editFlag&&position<list.size()-1&&position>3) {
				holder.iv_del.setVisibility(View.VISIBLE);
			}else {
				holder.iv_del.setVisibility(View.GONE);
			}
			
			String title = bean.getTitle();
			// Titles are cut to four characters except at position 1; for example, a six-character
			// title shows only its first four.
			if (position==1) {
				
			}else {
				if (title!=null&&title.length()>4) {
					title = title.substring(0,4);
				}
			}
			// A null or empty title falls back to the notitle string.
			if (title==null||title.equals("")) {
				title=getString(R.string.notitle);
			}
			holder.tv_name.setText(title);
			
			// The whole row view is captured so that tapping the badge animates the entire tile,
			// not just the badge.
			final View finalView = convertView;
			holder.iv_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// editFlag is read when the badge is tapped, not when the row was bound.
					if (editFlag) {
						deleteGameIcon(finalView, position);
					}
				}
			});
			return convertView;
		}
		
		/**
		 * Holds a tile's icon, delete badge and name views in the row's tag, so recycled rows skip
		 * the lookups.
		 */
		class ViewHolder {
			ImageView iv_icon;
			ImageView iv_del;
			TextView tv_name;

			public ViewHolder(View convertView) {
				this.iv_icon = (ImageView) convertView
						.findViewById(R.id.iv_gameicon);
				this.iv_del = (ImageView) convertView
						.findViewById(R.id.iv_gameicon_del);
				this.tv_name = (TextView) convertView
						.findViewById(R.id.tv_gameicon_name);
			}
		}
	}
	
}
