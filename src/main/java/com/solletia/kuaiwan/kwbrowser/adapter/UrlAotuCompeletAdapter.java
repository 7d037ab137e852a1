/*
 * Lists URL suggestions, each row showing a page title, or a no-title text when absent, above its
 * URL. A select icon on each row copies that URL into the MainActivity search box. Rows are
 * recycled through a ViewHolder kept in the view's tag.
 */
package com.solletia.kuaiwan.kwbrowser.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solletia.kuaiwan.kwbrowser.MainActivity;
import com.solletia.kuaiwan.kwbrowser.R;
import com.solletia.kuaiwan.kwbrowser.bean.WebPageUrlBean;

import java.util.List;

/**
 * 
 * 地址自动补齐适配器
 */
public class UrlAotuCompeletAdapter extends BaseAdapter {
	
	
	public List<WebPageUrlBean> list;
	public MainActivity context;


	public UrlAotuCompeletAdapter(List<WebPageUrlBean> list,MainActivity activity) {
		super();
		this.list = list;
		this.context = activity;
	}

	@Override
	public int getCount() {
		
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		
		// No item object or id is exposed: getItem always returns null and getItemId always 0, so
		// callers read the list by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		WebPageUrlBean bean = list.get(position);
		ViewHolder holder  = null;
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_urlautocomletet, null);
			holder = new ViewHolder(convertView);
		    convertView.setTag(holder);
		}else{
			holder  = (ViewHolder) convertView.getTag();
		}
		// 每次绑定都重设监听，使复用的行取到当前位置
		holder.iv_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Fills the search box with the URL and puts the cursor after its last character.
				context.et_searchBox.setText(list.get(position).getUrl());
				context.et_searchBox.setSelection(list.get(position).getUrl().length());
			}
		});
		
		// A null title shows the notitle string resource instead.
		if(bean.getTitle() != null) {
			holder.tv_titile.setText(bean.getTitle());
		}else {
			holder.tv_titile.setText(context.getResources().getString(R.string.notitle));
		}
		holder.tv_url.setText(bean.getUrl());

		return convertView;
	}
	
	class ViewHolder {
		TextView tv_url,tv_titile;
		ImageView iv_select;
		
		public ViewHolder(View convertView){
			tv_url = (TextView) convertView.findViewById(R.id.tv_uac_url);
			tv_titile = (TextView) convertView.findViewById(R.id.tv_uac_titile);
			iv_select = (ImageView) convertView.findViewById(R.id.iv_uac_sele);
		}
	}

}
